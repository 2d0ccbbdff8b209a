/*
 * Renders a price chart onto a SurfaceView. The main price plot at the top is overlaid by the "up"
 * indicator drawers, and each "down" indicator drawer gets its own stacked sub-plot below it. All
 * plots share one x mapper, and each plot has its own y mapper. Painting runs on a dedicated
 * HandlerThread: repaintChart queues paintTask, which locks the canvas and runs drawChart (layout
 * if flagged, y-range config, background, axes and grid, series), then drawOverlay (info text,
 * crossline), and finally calls computeScroll on the owning ChartBmpMainFM. init must run before
 * repaints do anything. Drawers built by setTiList hold no data until setChartData runs again.
 */
package com.talrotia.aoschart;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.SurfaceHolder;
import android.view.SurfaceHolder.Callback;
import android.view.SurfaceView;

import com.talrotia.android.chart.ChartBmpMainFM;
import com.talrotia.aoschart.ChartTool.DummyIndexList;
import com.talrotia.aoschart.ChartTool.NumberAxisMapper;
import com.talrotia.aoschart.ChartTool.VerticalChartLayoutModel;
import com.talrotia.aoschart.PlotDrawer.MainDrawer;
import com.talrotia.aoschart.PlotDrawer.TiDrawer;
import com.talrotia.aoschart.PlotDrawer.VolDrawer;
import com.talrotia.chart.ui.ti.OriginalData;
import com.talrotia.chart.ui.ti.TiParameter;
import com.talrotia.utilities.StringUtil;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

public class TiChart {
	private OriginalData chartData;
	public VerticalChartLayoutModel layoutModel;
	public NumberAxisMapper xMapper;
	/**
	 * One mapper per plot: index 0 serves the main plot and the up indicators, and index i + 1
	 * serves down indicator i, so the down list may hold at most four drawers.
	 */
	public NumberAxisMapper[] yMappers;
	MainDrawer mainDrawer;
	ArrayList<TiDrawer<?>> upTiDrawerList;
	ArrayList<TiDrawer<?>> downTiDrawerList;

	/**
	 * NaN means no crossline; drawCrossline returns early while either value is NaN.
	 */
	double crossX = Double.NaN, crossY = Double.NaN;
	/**
	 * Pixels taken off each sub-plot's height in layout, leaving space between stacked plots.
	 */
	public static int gap = 8;

	/**
	 * Static, so the size is shared by every TiChart instance.
	 */
	public static int width,height;
	/**
	 * -1 means the info overlay shows the last item.
	 */
	private int showInfoIndex = -1;
	private Paint linePaint = ChartTool.createLinePaint(Color.BLACK,true, null);
	private Paint infoTxtPaint = ChartTool.createTextPaint(Color.BLACK,true,12);
	Paint rAxisPaint;    //Y軸
	Paint dAxisPaint;
	Paint fillPaint,gridPaint;
	NumberFormat axisValueFmt = new DecimalFormat("0.000");

	// following is bg color
	int bg = 0xFFcccccc;
	int plotBg = Color.BLACK; // 主圖和輔助圖背景色

	HandlerThread repaintThread;
	Handler repaintHandler;
	ChartBmpMainFM cbm;
	public TiChart(ChartBmpMainFM chartBmpMainFM){
		cbm = chartBmpMainFM;
		initChart();
	}
	SurfaceView chartView;
	public void init(SurfaceView surfaceView){
		// The finally block posts the canvas even if drawing throws, and computeScroll runs after
		// every frame.
		paintTask = new Runnable() {
			public void run() {
				if (surfaceHolder != null) {
					Canvas c = surfaceHolder.lockCanvas();
					if (c != null) {
						try {
							drawChart(c);
							drawOverlay(c);
						} finally {
							surfaceHolder.unlockCanvasAndPost(c);
							cbm.computeScroll();
						}
					}
				}

			}
		};

		repaintThread = new HandlerThread("ChartRepaint");
		repaintThread.start();
		// The handler posts to this thread's looper, so paint tasks run one at a time.
		repaintHandler = new Handler(repaintThread.getLooper());

		chartView = surfaceView;
		surfaceHolder = surfaceView.getHolder();
		surfaceHolder.addCallback(new Callback() {

			public void surfaceDestroyed(SurfaceHolder holder) {
			}

			// The size is read only here, since surfaceChanged ignores its arguments.
			public void surfaceCreated(SurfaceHolder holder) {
				setChartSize(chartView.getWidth(), chartView.getHeight());
				repaintChart();
			}

			public void surfaceChanged(SurfaceHolder holder,
					int format, int width, int height) {
			}
		});
		
	}

	public void destory() {
		repaintThread.quit();
		// With the handler null, repaintChart does nothing and post runs tasks on the calling
		// thread.
		repaintHandler = null;
	}

	private void initChart() {
		// Five plot slots, matching the five y mappers.
		layoutModel = new VerticalChartLayoutModel(5);
		upTiDrawerList = new ArrayList<TiDrawer<?>>(1);
		downTiDrawerList = new ArrayList<TiDrawer<?>>(4);
		xMapper = new NumberAxisMapper();
		yMappers = new NumberAxisMapper[] { new NumberAxisMapper(),
				new NumberAxisMapper(), new NumberAxisMapper(),
				new NumberAxisMapper(), new NumberAxisMapper() };
		
		rAxisPaint = ChartTool.createTextPaint(Color.BLACK,true,12);  
		dAxisPaint = ChartTool.createTextPaint(Color.BLACK,true,12);
		fillPaint = ChartTool.createFillPaint(Color.BLACK,false);  //畫背景色 XY
		gridPaint = ChartTool.createLinePaint(0xFFCCCCCC, false, new DashPathEffect(new float[] {2, 3}, 1));
		
		mainDrawer = new MainDrawer();
	}

	private ChartStyleHolder styleHolder;
	SurfaceHolder surfaceHolder;
	/**
	 * Width only grows and height only shrinks. For example, a first call of 800x600 sets both,
	 * and a later 700x650 changes neither. Any change sets needLayout so the next drawChart
	 * recomputes the plot rectangles.
	 */
	protected void setChartSize(int w, int h) {
		if(width == 0 || width < w){
			width = w;
			needLayout = true;
		}
		if(height == 0 || height > h){
			height = h;
			needLayout = true;
		}
	}

	public void setTiList(List<TiParameter> upTiParamList,
			List<TiParameter> downTiParamList) {
		setUpTiList(upTiParamList);
		setDownTiList(downTiParamList);
	}
	
	/**
	 * Rebuilt under the list's lock so a frame in progress never sees a half-filled list. Each up
	 * drawer gets the main drawer's dataArea object itself, so layout's update of that rectangle
	 * also places these drawers.
	 */
	public void setUpTiList(List<TiParameter> upTiParamList){
		synchronized (upTiDrawerList) {
			upTiDrawerList.clear();
			for(int i = 0; i < upTiParamList.size(); i++){
				upTiDrawerList.add(PlotDrawer.createTiDrawer(upTiParamList.get(i), linePaint, infoTxtPaint));
				PlotDrawer.setTiColor(upTiDrawerList.get(i), styleHolder);
			}
			for(int i = 0; i < upTiDrawerList.size(); i++){
				upTiDrawerList.get(i).dataArea = mainDrawer.dataArea;
			}
		}
	}
	
	/**
	 * Down drawers keep their own dataArea, which layout assigns per sub-plot.
	 */
	public void setDownTiList(List<TiParameter> downTiParamList){
		synchronized (downTiDrawerList) {
			downTiDrawerList.clear();
			for(int i = 0; i < downTiParamList.size(); i++){
				downTiDrawerList.add(PlotDrawer.createTiDrawer(downTiParamList.get(i), linePaint, infoTxtPaint));
				PlotDrawer.setTiColor(downTiDrawerList.get(i), styleHolder);
			}
		}
	}

	

	/**
	 * Synchronized on this, like drawChart, so a data swap never interleaves with a frame. X
	 * values are item indexes from a DummyIndexList sized to the item count. The main drawer gets
	 * the lists in the order open, high, low, close, and volume drawers receive the same array.
	 */
	public synchronized void setChartData(OriginalData chartData) {
		this.chartData = chartData ;
		DummyIndexList xData = new DummyIndexList();
		if(chartData!=null){
			xData.setSize(chartData.size());
			mainDrawer.xData = xData;
			mainDrawer.yDatas = new List[] { chartData.getOpenList(),chartData.getHighList(),chartData.getLowList(), chartData.getCloseList() };
			for(int i = 0; i < upTiDrawerList.size(); i++){
				TiDrawer<?> drawer = upTiDrawerList.get(i);
				drawer.xData = xData;
				drawer.yDatas = chartData.getTiData(drawer.tiParam);
			}
			
			for(int i = 0; i < downTiDrawerList.size(); i++){
				TiDrawer<?> drawer =  downTiDrawerList.get(i);
				drawer.xData = xData;
				drawer.yDatas = chartData.getTiData(drawer.tiParam);
				if(drawer instanceof VolDrawer){
					((VolDrawer)drawer).setOhlcData(mainDrawer.yDatas);
				}
			}
		}else{
			// With no data, every drawer gets an empty x list and null y data; VolDrawer receives
			// null because mainDrawer.yDatas was just cleared.
			xData.setSize(0);
			mainDrawer.xData = xData;
			mainDrawer.yDatas = null;
			
			for(int i = 0; i < upTiDrawerList.size(); i++){
				TiDrawer<?> drawer = upTiDrawerList.get(i);
				drawer.xData = xData;
				drawer.yDatas = null;
			}
			
			for(int i = 0; i < downTiDrawerList.size(); i++){
				TiDrawer<?> drawer = downTiDrawerList.get(i);
				drawer.xData = xData;
				drawer.yDatas = null;
				if(drawer instanceof VolDrawer){
					((VolDrawer)drawer).setOhlcData(mainDrawer.yDatas);
				}
			}
		}
	}

	/**
	 * Values are in item-index units.
	 */
	public void setXRange(double xMin, double xMax) {
		xMapper.setValueRange(xMin, xMax);
	}
	public double[] getXRange() {
		return xMapper.getValueRange();
	}

	boolean needLayout;
	
	/**
	 * Locks are taken in the order this, up list, down list; drawOverlay uses the same order.
	 */
	protected synchronized void drawChart(Canvas c) {
		synchronized (upTiDrawerList) {
		synchronized (downTiDrawerList) {
		if (needLayout) {
			layout(c);
		}
		
		double[] range = xMapper.getValueRange();
		// Widens the drawn span by one item on the left and about 1.5 on the right so partly
		// visible bars at the edges still draw. For example, 10.3..20.6 becomes 9..22 by
		// truncation, then is clamped to 0..count-1.
		int itemRange[] = new int[] { (int)(range[0] - 1.0),(int)(range[1] + 1.5)};
		
		if (chartData != null) {
			itemRange[0] = Math.max(itemRange[0], 0);
			itemRange[1] = Math.min(itemRange[1], getItemCount() - 1);
		} else {
			itemRange[0] = 0;
			itemRange[1] = 1;
		}
		
		// The y range is fitted only to the rounded visible items, 10..21 in the example above, so
		// bars drawn past the edges don't stretch the axis.
		configChart(c, new int[] {Math.max(itemRange[0], (int)Math.round(range[0])), Math.min(itemRange[1], (int)Math.round(range[1])) } );
		
		drawBg(c);
		drawAxisAndGrid(c);
		drawSerie(c, itemRange);
		}
		}
	}

	private void configChart(Canvas c, int[] range) {
		// configure yMapper range
		double yMaxMin[] = { Double.NaN, Double.NaN };

		mainDrawer.config(c, xMapper, yMappers[0], range, yMaxMin);
		for(int i = 0; i < upTiDrawerList.size(); i++){
			upTiDrawerList.get(i).config(c, xMapper, yMappers[0], range, yMaxMin);
		}
		
		// When correctRange returns false, the span is padded by 10% at each end. For example,
		// 100..200 gives ext 100, a low of 90 and a high of 90 + 120 = 210.
		if (!ChartTool.correctRange(yMaxMin)) {
			double ext = (yMaxMin[1] - yMaxMin[0]);
			yMaxMin[0] = yMaxMin[0] - (ext * 0.1);
			yMaxMin[1] = yMaxMin[0] + 1.2 * ext;
		}
		yMappers[0].setValueRange(yMaxMin[0], yMaxMin[1]);
		
		for(int i = 0; i < downTiDrawerList.size(); i++){
			double yMaxMin1[] = {Double.NaN, Double.NaN};
			downTiDrawerList.get(i).config(c, xMapper, yMappers[i + 1], range, yMaxMin1);
			
			// Sub-plots are padded only below, and volume plots are forced to start at zero.
			if (!ChartTool.correctRange(yMaxMin1)) {
				double ext = (yMaxMin1[1] - yMaxMin1[0]);
				yMaxMin1[0] = yMaxMin1[0] - (ext * 0.1);
			}
			if(downTiDrawerList.get(i) instanceof VolDrawer)
				yMaxMin1[0] = 0D;
			yMappers[i + 1].setValueRange(yMaxMin1[0], yMaxMin1[1]);
		}
	}

	/**
	 * The main series and the up indicators share one clip, the main data area. Each down drawer
	 * is clipped to its own area and uses yMappers[i + 1].
	 */
	private void drawSerie(Canvas c, int[] range) {
		// draw main plot
		c.save();
		c.clipRect(mainDrawer.dataArea);
		mainDrawer.draw(c, xMapper, yMappers[0], range);
		
		synchronized (upTiDrawerList) {
			for(int i = 0; i < upTiDrawerList.size(); i++){
				upTiDrawerList.get(i).draw(c, xMapper, yMappers[0], range);
			}
		}

		c.restore();
		
		// draw ti plot
		synchronized (downTiDrawerList) {
			for(int i = 0; i < downTiDrawerList.size(); i++){
				int pI = i + 1;
				c.save();
				c.clipRect(downTiDrawerList.get(i).dataArea);
				downTiDrawerList.get(i).draw(c, xMapper, yMappers[pI], range);
				c.restore();
			}
		}
	}

	private void drawAxisAndGrid(Canvas c) {
		int plotCount = getPlotCount();
		// x axis
		double vRange[] = xMapper.getValueRange();
		// Clamped so labels stop at the last item.
		vRange[1]=Math.min(getItemCount() - 1, vRange[1]);
		float axisHeight = ChartTool.strHeight(dAxisPaint, "0");

		// Date labels sit just below the main plot, in the strip that layout reserves between it
		// and the first sub-plot.
		float lalf = layoutModel.bottom(0) + 4 + axisHeight;
		
		if(vRange[1] - vRange[0] > 1){
			// Gives about three labels, at item indexes that are multiples of unit. For example,
			// 0..29 gives unit round(9.67) = 10, so labels fall at 0, 10 and 20.
			int unit = (int) Math.round((vRange[1] - vRange[0])/3);

			if(unit > 0){
				int startIdx = (int) Math.floor(vRange[0]);
				int endIdx = (int) Math.ceil(vRange[1]);
				
				for(int i = startIdx; i <= endIdx; i++){
					if(i % unit == 0){
						float x = xMapper.toPixel(i);
						if(x < layoutModel.left(0) || x > layoutModel.right(0)) continue;
						int index = i;
						if(index < 0 || chartData==null || chartData.getTimeList().size() <= index) continue;
						String timeStr = chartData.getTimeList().get(index);
						// longer strings carry a time part
						int len = timeStr.length();
						// Splitting the last eight characters into pairs AB CD EF GH, the label
						// reads "EF:GH CD/AB". Otherwise it is the last two, "/", the two before
						// them, "/", then the first four, so ABCDEFGH becomes "GH/EF/ABCD".
						// Strings need at least four characters.
						if(len > 8){
							StringBuffer sb = new StringBuffer(timeStr.substring(len - 4, len - 2)).append(":").append(timeStr.substring(len - 2));
							sb.append(" ").append(timeStr.substring(len - 6, len - 4)).append("/").append(timeStr.substring(len - 8, len - 6));
							timeStr = sb.toString();
						}else{
							StringBuffer sb = new StringBuffer(timeStr.substring(len - 2)).append("/").append(timeStr.substring(len - 4, len - 2));
							sb.append("/").append(timeStr.substring(0, 4));
							timeStr = sb.toString();
						}
						
						// The label is centred on the gridline but never starts left of the plot,
						// and the gridline crosses every plot.
						c.drawText(timeStr, Math.max(layoutModel.left(0), x - ChartTool.strWidth(dAxisPaint, timeStr) / 2), lalf, dAxisPaint);
						for (int p = 0; p < plotCount; p++) {
							c.drawLine(x, layoutModel.top(p), x, layoutModel.bottom(p), gridPaint);
						}
					}
				}
			}
		}

		
		// right y axis
		// 0
		float markerHeight = ChartTool.strHeight(rAxisPaint, "0");
		NumberAxisMapper yMapper = yMappers[0];
		vRange = yMapper.getValueRange();
		// Quarter steps give up to five gridlines and labels on the main plot.
		double unit = ((vRange[1] - vRange[0])/4.0f);
		for(int j = 0; vRange[0] + j * unit <= vRange[1]; j++){
			double v = vRange[0] + j * unit;
			float y = yMapper.toPixel(v);
			c.drawLine(layoutModel.left(0), y, layoutModel.right(0), y, gridPaint);
			c.drawText(axisValueFmt.format(v), layoutModel.right(0) + 2,
					Math.min(layoutModel.bottom(0), markerHeight / 2 + y), rAxisPaint);
		}
		// 1,...
		for (int i = 1; i < plotCount; i++) {
			yMapper = yMappers[i];
			vRange = yMapper.getValueRange();
			// The step equals the whole span, so each sub-plot gets lines at its low and high
			// only. The 0.0001 tolerance lets the high line survive rounding.
			unit = (vRange[1] - vRange[0]);
			for (int j = 0; vRange[0] + j * unit <= vRange[1] + 0.0001; j++) {
				double v = vRange[0] + j * unit;
				float y = yMapper.toPixel(v);
				c.drawLine(layoutModel.left(i), y, layoutModel.right(i), y, gridPaint);
				
				// for VOL and OBV
				if(downTiDrawerList.get(i-1) instanceof com.talrotia.aoschart.PlotDrawer.ObvDrawer || downTiDrawerList.get(i-1) instanceof com.talrotia.aoschart.PlotDrawer.VolDrawer)
					c.drawText(StringUtil.bigNumVolumeFormatEx1(Double.valueOf(v).longValue()), layoutModel.right(i) + 2,
							Math.min(layoutModel.bottom(i), markerHeight / 2 + y), rAxisPaint);
				else
					c.drawText(axisValueFmt.format(v), layoutModel.right(i) + 2,
							Math.min(layoutModel.bottom(i), markerHeight / 2 + y), rAxisPaint);
			}
		}
	}

	
	/**
	 * Fills the whole surface first, then paints each plot rectangle in plotBg.
	 */
	private void drawBg(Canvas c) {
		c.drawColor(bg);
		// draw plot bg
		fillPaint.setColor(plotBg);
		for(int i = 0; i < layoutModel.getPlotCount(); i++){
			c.drawRect(layoutModel.left(i), layoutModel.top(i), layoutModel.right(i), layoutModel.bottom(i), fillPaint);
		}
	}

	protected synchronized void drawOverlay(Canvas c) {
		synchronized (upTiDrawerList) {
		synchronized (downTiDrawerList) {
		drawInfoOverlay(c);
		drawCrossline(c);
		}
		}
	}

	protected void drawInfoOverlay(Canvas c) {
		// draw info and remark
		int infoI =  showInfoIndex;
		if(getItemCount() == 0) return;
		
		// -1 falls back to the last item.
		if ( infoI== -1) {
			infoI = mainDrawer.xData.size() - 1;
			if (infoI == -1) {
				return;
			}
		}
		
		for(int i = 0; i < upTiDrawerList.size(); i++){
			TiDrawer<?> drawer = upTiDrawerList.get(i);
			drawer.drawInfo(c, infoI, drawer.dataArea.left + 4,
					drawer.dataArea.top - 1);
		}
		
		for(int i = 0; i < downTiDrawerList.size(); i++){
			TiDrawer<?> drawer =  downTiDrawerList.get(i);
			drawer.drawInfo(c, infoI, drawer.dataArea.left + 4, drawer.dataArea.top -1);
		}
	}

	/**
	 * crossX is an item index and crossY a main-plot value. The lines are drawn only when x is
	 * strictly inside the main plot: the horizontal line spans the main plot only, and the
	 * vertical one crosses every plot.
	 */
	private void drawCrossline(Canvas c) {
		if (Double.isNaN(crossX) || Double.isNaN(crossY))
			return;
		Paint clinePaint = ChartTool.createLinePaint(0xFFFFFF00, false, null);
		float x = xMapper.toPixel(crossX);
		float y = yMappers[0].toPixel(crossY);
		if(layoutModel.left(0) < x && layoutModel.right(0) > x){
			c.drawLine(layoutModel.left(0), y, layoutModel.right(0), y, clinePaint);
			for(int i = 0; i < layoutModel.getPlotCount(); i++){
				c.drawLine(x, layoutModel.top(i), x, layoutModel.bottom(i), clinePaint);
			}
		}
	}

	private Runnable paintTask;
	/**
	 * Room for the widest label sample plus 8 px is left on the right. The main plot takes half
	 * the height minus the date strip, and the rest is split evenly among the sub-plots. For
	 * example, height 600, strip 20 and three plots give main bottom 290 and each = (600 - 290 -
	 * 20 + 4) / 2 = 147, so plot 1 spans 310..449 and plot 2 spans 457..596.
	 */
	private void layout(Canvas c) {
		int plotCount = getPlotCount();// 1 main 1 ti
		layoutModel.setPlotCount(plotCount);
		layoutModel.setLeft(4);
		layoutModel.setRight(width - ChartTool.strWidth(rAxisPaint, "10000.000M") - 8);
		
		int dAxisPlotHeight = ChartTool.strHeight(dAxisPaint, "2014") + 8;
		
		layoutModel.setTop(0, 4);
		if (plotCount > 1) {
			layoutModel.setBottom(0, (height - dAxisPlotHeight) / 2);
			float each = (float)(height - layoutModel.bottom(0) - dAxisPlotHeight + (gap - 4))/ (plotCount - 1.0f);
			for (int i = 1; i < plotCount; i++) {
				layoutModel.setTop(i, Math.round(layoutModel.bottom(0) + dAxisPlotHeight + (i - 1) * each));
				layoutModel.setBottom(i, Math.round(layoutModel.top(i) + each - gap));
			}
		} else {
			layoutModel.setBottom(0, height - dAxisPlotHeight - 4);
		}
		// x axis mapper
		xMapper.setPixelRange(layoutModel.left(0), layoutModel.right(0));

		int infoTxtHeight = ChartTool.strHeight(infoTxtPaint, "5-SMA:") + 5;
		// y0
		yMappers[0].setPixelRange(layoutModel.bottom(0), layoutModel.top(0) + infoTxtHeight);
		mainDrawer.dataArea.set(layoutModel.left(0), layoutModel.top(0),
				layoutModel.right(0), layoutModel.bottom(0));
		
		// yi
		for (int i = 1; i < plotCount; i++) {
			yMappers[i].setPixelRange(layoutModel.bottom(i), layoutModel.top(i) + infoTxtHeight);
			downTiDrawerList.get(i - 1).dataArea.set(layoutModel.left(i), layoutModel.top(i),
					layoutModel.right(i), layoutModel.bottom(i));
		}
	}

	// this method can call from others thread
	public void repaintChart() {
		if(repaintHandler != null){
			// Removing first merges any pending repaint into a single frame.
			repaintHandler.removeCallbacks(paintTask);
			repaintHandler.post(paintTask);
		}
	}
	
	/**
	 * Runs r on the paint thread; after destory it runs inline, holding the thread object's lock.
	 */
	public void post(Runnable r){
		if(repaintHandler != null){
			repaintHandler.post(r);
		}else{
			synchronized (repaintThread) {
				r.run();
			}
		}
	}

	/**
	 * Takes effect on the next repaint.
	 */
	public void setCrossline(double x, double y) {
		crossX = x;
		crossY = y;
	}

	public void setStyle(ChartStyleHolder chartStyleHolder) {
		// Kept so drawers created later by setUpTiList or setDownTiList get the same colors; bg
		// and plotBg are read at the next drawBg.
		styleHolder = chartStyleHolder;

		bg = chartStyleHolder.background;
		plotBg = chartStyleHolder.dataAreaBg;
		gridPaint.setColor(chartStyleHolder.gridline);
		rAxisPaint.setColor(chartStyleHolder.axisText);
		dAxisPaint.setColor(chartStyleHolder.axisText);
		
		PlotDrawer.setDrawerColor(mainDrawer, chartStyleHolder);

		for(int i = 0; i < upTiDrawerList.size(); i++){
			PlotDrawer.setTiColor(upTiDrawerList.get(i), chartStyleHolder);
		}
		for(int i = 0; i < downTiDrawerList.size(); i++){
			PlotDrawer.setTiColor(downTiDrawerList.get(i), chartStyleHolder);
		}
	}

	/**
	 * The main plot plus one per down indicator, since up indicators share the main plot.
	 */
	public int getPlotCount() {
		return downTiDrawerList.size()+1;
	}

	/**
	 * Returns 0 for the main plot, i + 1 for down drawer i, and -1 outside every plot.
	 */
	public int getPlotIndex(int x, int y) {
		if (mainDrawer.dataArea.contains(x, y)) {
			return 0;
		} else {
			for (int i = 0; i < downTiDrawerList.size(); i++) {
				if(downTiDrawerList.get(i).dataArea.contains(x,y)){
					return 1 + i;
				}
			}
		}
		return -1;
	}

	public int getItemCount() {
		return mainDrawer.xData != null ? mainDrawer.xData.size() : 0;
	}

	public void setMainShapeType(String stype) {
		// Unknown names keep the current type.
		int t = mainDrawer.mainType;
		if ("Candle".equals(stype))
			t = 0;
		else if ("HighLow".equals(stype))
			t = 1;
		else if ("Line".equals(stype))
			t = 2;
		else if ("Area".equals(stype))
			t = 3;
		mainDrawer.mainType = t;
	}
	public void setShowInfoIndex(int index) {
		showInfoIndex = index;
	}

	public void setInfoFontSize(float a){
		infoTxtPaint.setTextSize(a);
		// Layout depends on text heights and widths, so each font change forces a relayout.
		needLayout = true;
	}
	public void setXAxisFontSize(float a){
		dAxisPaint.setTextSize(a);
		needLayout = true;
	}
	public void setYAxisFontSize(float a){
		rAxisPaint.setTextSize(a);
		needLayout = true;
	}

}
