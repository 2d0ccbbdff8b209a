/*
 * Renders a one-day minute chart as a Drawable: a filled hill of close prices over a trading-day
 * time axis, dashed grid lines, time labels below, four price labels at the right and an optional
 * previous-close line. Setters only store input and raise flags, and draw does the work in order:
 * layout when the bounds changed, parse data when new data was set, fit the y range to the closes
 * and previous close, then grid, series and previous-close line. Times become x positions through
 * timeModel, which setTimeInfo configures together with the x value range and tick list. Nothing
 * is drawn while the bounds have zero width or height.
 */
package com.talrotia.aoschart;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;

import com.dorravio.android.R;
import com.talrotia.chart.ui.ti.OriginalData;
import com.talrotia.global.MQS;
import com.talrotia.storage.staticdata.TradingTimeInfo;
import com.talrotia.utilities.StringUtil;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class SmallChartForMinute extends Drawable {
   private List<Integer> timeTicks;
   private Paint bgFillPaint;
   private Paint hillLinePaint;
   private Paint gridlinePaint;
   private Paint prevClosePaint;
   private Paint axisTxtPaint;
   private Paint borderlinePaint;
   private ChartTool.OneDayTimeModel timeModel;
   private TradingTimeInfo chartTimeInfo;
   private OriginalData chartData;
   /**
    * Set by setChartData; while true, drawChart rebuilds xData and yData from chartData before
    * drawing.
    */
   private boolean needParseData;
   private int bg;
   private int plotBg;
   /**
    * Price label format; setPrevClose switches it between three decimals and none.
    */
   private DecimalFormat df;
   /**
    * True when the bounds differ from chartArea, the rectangle taken at the last layout; a null
    * chartArea also counts as different.
    */
   boolean needLayout;
   Rect chartArea;
   /**
    * Model order of each data point's time, parallel by index to yData.
    */
   private List<Integer> xData;
   private List<? extends Number> yData;
   /**
    * NaN means no previous close: no line is drawn and the y range is not widened to include it.
    */
   private double prevClose;
   private GradientDrawable hillFill;
   public ChartTool.VerticalChartLayoutModel layoutModel = new ChartTool.VerticalChartLayoutModel(1);
   public ChartTool.NumberAxisMapper xMapper;
   public ChartTool.NumberAxisMapper[] yMappers;

   public SmallChartForMinute() {
      this.bg = -3355444;
      this.plotBg = -7829368;
      this.prevClose = 0.0D / 0.0;
      this.layoutModel.setPlotCount(1);
      this.xMapper = new ChartTool.NumberAxisMapper();
      this.yMappers = new ChartTool.NumberAxisMapper[]{new ChartTool.NumberAxisMapper()};
      this.bg = this.plotBg = MQS.overall_resources.getColor(R.color.chart_miniChartBg);
      this.bgFillPaint = ChartTool.createFillPaint(this.bg, false);
      this.hillLinePaint = ChartTool.createLinePaint(MQS.overall_resources.getColor(R.color.chart_miniChartClose), true, null);
      this.gridlinePaint = ChartTool.createLinePaint(-7829368, false, new DashPathEffect(new float[]{2.0F, 3.0F}, 1.0F));
      this.prevClosePaint = ChartTool.createLinePaint(MQS.overall_resources.getColor(R.color.chart_miniChartPrevClose), true, null);
      this.hillFill = ChartTool.createHillG(new int[]{MQS.overall_resources.getColor(R.color.chart_miniChartCloseHillStart), MQS.overall_resources.getColor(R.color.chart_miniChartCloseHillEnd)});
      this.axisTxtPaint = ChartTool.createTextPaint(-12303292, true, 15.0F);
      this.borderlinePaint = ChartTool.createLinePaint(-12303292, false, null);
      this.timeModel = new ChartTool.OneDayTimeModel();
      this.df = new DecimalFormat("0.000");
      // Must follow the creation of timeModel and xMapper, since it configures both; null gives
      // the default sessions 930 to 1200 and 1300 to 1600.
      this.setTimeInfo(null);
      // Starts empty; filled on the first draw after chart data is set.
      this.xData = new ArrayList<>(75);
   }

   public void setChartData(OriginalData chartData) {
      this.chartData = chartData;
      this.needParseData = true;
   }

   /**
    * Commas are removed first, so "1,234.5" parses as 1234.5. With a "|", the part after it,
    * prefixed by "|", must equal MQS.zeroDP; then the part before it is used and labels show no
    * decimals, otherwise prevClose stays NaN. Without "|" the value is used only when
    * StringUtil.isNumeric accepts it and it is not "-". Any earlier value is cleared first, so
    * empty or rejected input removes the line.
    */
   public void setPrevClose(String preClose) {
      boolean value = false;
      this.prevClose = 0.0D / 0.0;
      if (!TextUtils.isEmpty(preClose)) {
         if (preClose.contains(",")) {
            preClose = preClose.replace(",", "");
         }

         if (preClose.contains("|")) {
            String s = "|" + preClose.split("\\|")[1];
            if (MQS.zeroDP.equals(s)) {
               value = true;
               this.prevClose = Double.parseDouble(preClose.split("\\|")[0]);
            }
         } else if (StringUtil.isNumeric(preClose) && !preClose.equals("-")) {
            this.prevClose = Double.parseDouble(preClose);
         }
      }

      if (value) {
         this.df = new DecimalFormat("0");
      } else {
         this.df = new DecimalFormat("0.000");
      }

   }

   /**
    * Each session bound present is parsed with Integer.parseInt in the same form as the defaults,
    * e.g. "0930" gives 930, and a non-numeric string throws; a missing bound keeps its default.
    * The x value range runs from 0 to one past the last model order.
    */
   public void setTimeInfo(TradingTimeInfo timeInfo) {
      this.chartTimeInfo = timeInfo;
      int amOpen = 930;
      int amClose = 1200;
      int pmOpen = 1300;
      int pmClose = 1600;
      if (timeInfo != null) {
         if (timeInfo.getAmOpen() != null) {
            amOpen = Integer.parseInt(timeInfo.getAmOpen());
         }

         if (timeInfo.getAmClose() != null) {
            amClose = Integer.parseInt(timeInfo.getAmClose());
         }

         if (timeInfo.getPmOpen() != null) {
            pmOpen = Integer.parseInt(timeInfo.getPmOpen());
         }

         if (timeInfo.getPmClose() != null) {
            pmClose = Integer.parseInt(timeInfo.getPmClose());
         }
      }

      this.timeModel.setTimeInfo(5, amOpen, amClose, pmOpen, pmClose);
      this.timeTicks = ChartTool.OneDayTimeModel.getTickUnitForMiniChart(new int[][]{{amOpen, amClose}, {pmOpen, pmClose}});
      this.xMapper.setValueRange((double)0.0F, (double)(this.timeModel.getModelEndOrder() + 1));
   }

   protected void drawChart(Canvas canvas) {
      if (this.needLayout) {
         this.layout(canvas);
      }

      if (this.chartArea.width() > 0 && this.chartArea.height() > 0) {
         if (this.needParseData) {
            this.initDrawChartData();
         }

         // The index range starts as the x value range widened by one on each side, but whenever
         // data exists it becomes every index of yData, e.g. 0 to 9 for ten closes.
         double[] xRangeD = this.xMapper.getValueRange();
         int[] range = new int[]{(int)(xRangeD[0] - (double)1.0F), (int)(xRangeD[1] + 1.5D)};
         if (this.yData != null) {
            range[0] = 0;
            range[1] = this.yData.size() - 1;
         }

         // The y range is fitted over indices clipped to the rounded x value range, e.g. an x
         // range of 0 to 67 with ten closes gives 0 to 9.
         this.configChart(canvas, new int[]{Math.max(range[0], (int)Math.round(xRangeD[0])), Math.min(range[1], (int)Math.round(xRangeD[1]))});
         // Grid first, series next and the previous-close line last, so that line lies on top of
         // the hill.
         this.drawAxisAndGrid(canvas);
         this.drawSerie(canvas, range);
         this.drawFg(canvas);
      }
   }

   private void initDrawChartData() {
      this.xData.clear();
      this.yData = null;
      // With no data or an empty set, xData stays empty and yData null, so drawSerie draws
      // nothing.
      if (this.chartData != null && this.chartData.size() > 0) {
         List<String> timeList = this.chartData.getTimeList();
         int size = this.chartData.size();

         // the last four characters of each time key are HHmm
         for(int di = 0; di < size; ++di) {
            String timeStr = timeList.get(di);
            // A time key shorter than four characters makes substring throw.
            this.xData.add(this.timeModel.getModelOrder(Integer.parseInt(timeStr.substring(timeStr.length() - 4))));
         }

         this.yData = this.chartData.getCloseList();
      }
   }

   /**
    * Copies the bounds into chartArea, which setBounds compares against, and reserves room around
    * the plot: 4 px left and top, the width of "0000.000" plus 8 px on the right for price labels,
    * and one text line plus 6 px below for time labels. The y pixel range is given bottom first,
    * the x range left to right.
    */
   private void layout(Canvas canvas) {
      this.chartArea = this.copyBounds();
      this.layoutModel.setPlotCount(1);
      this.layoutModel.setLeft(this.chartArea.left + 4);
      this.layoutModel.setRight(this.chartArea.right - 8 - ChartTool.strWidth(this.axisTxtPaint, "0000.000"));
      this.layoutModel.setTop(0, this.chartArea.top + 4);
      this.layoutModel.setBottom(0, this.chartArea.bottom - ChartTool.strHeight(this.axisTxtPaint, "12") - 6);
      this.xMapper.setPixelRange(this.layoutModel.left(0), this.layoutModel.right(0));
      this.yMappers[0].setPixelRange(this.layoutModel.bottom(0), this.layoutModel.top(0));
   }

   private void configChart(Canvas canvas, int[] range) {
      double[] yRange = ChartTool.findRange(range[0], range[1], this.yData, null);
      if (!Double.isNaN(this.prevClose)) {
         ChartTool.extendRange2IncludeValue(yRange, this.prevClose);
      }

      // When correctRange returns false, the range is padded by 10% of its span on each side, e.g.
      // 10 to 20 becomes 9 to 21.
      if (!ChartTool.correctRange(yRange)) {
         double absLen = yRange[1] - yRange[0];
         yRange[0] -= absLen * 0.1D;
         yRange[1] = yRange[0] + 1.2D * absLen;
      }

      this.yMappers[0].setValueRange(yRange[0], yRange[1]);
   }

   private void drawBg(Canvas canvas) {
      this.bgFillPaint.setColor(this.bg);
      canvas.drawRect(this.chartArea, this.bgFillPaint);
      this.bgFillPaint.setColor(this.plotBg);
      canvas.drawRect((float)this.layoutModel.left(0), (float)this.layoutModel.top(0), (float)this.layoutModel.right(0), (float)this.layoutModel.bottom(0), this.bgFillPaint);
   }

   private void drawAxisAndGrid(Canvas canvas) {
      int txtH = ChartTool.strHeight(this.axisTxtPaint, "12");
      float yNumberTop = (float)(this.layoutModel.bottom(0) + txtH + 2);

      for(int plot = 0; plot < this.layoutModel.getPlotCount(); ++plot) {
         canvas.drawRect((float)this.layoutModel.left(plot), (float)this.layoutModel.top(plot), (float)this.layoutModel.right(plot), (float)this.layoutModel.bottom(plot), this.borderlinePaint);
      }

      for(int tick = 0; tick < this.timeTicks.size(); ++tick) {
         int t = this.timeTicks.get(tick);
         // Ticks are scaled by 100 before lookup, so a tick of 10 becomes 1000, the same HHmm form
         // initDrawChartData passes to getModelOrder.
         float pX = this.xMapper.toPixel(Integer.valueOf(this.timeModel.getModelOrder(t * 100)));

         for(int i = 0; i < this.layoutModel.getPlotCount(); ++i) {
            canvas.drawLine(pX, (float)this.layoutModel.top(i), pX, (float)this.layoutModel.bottom(i), this.gridlinePaint);
         }

         String tStr = String.valueOf(t);
         // The label is centred on its grid line but never starts left of x 0.
         canvas.drawText(tStr, Math.max(0.0F, pX - ChartTool.strWidth(this.axisTxtPaint, tStr) / 2), yNumberTop, this.axisTxtPaint);
      }

      int labelMinTopY = this.layoutModel.top(0) + txtH / 2 + 4;
      int labelMaxTopY = this.layoutModel.bottom(0) + txtH;
      double[] yRange = this.yMappers[0].getValueRange();
      int labelCount = 4;
      // Four labels split the y range into three equal gaps, e.g. 9 to 21 gives 9, 13, 17 and 21.
      double valueGap = (yRange[1] - yRange[0]) / (double)(labelCount - 1);

      for(int t = 0; t < labelCount; ++t) {
         double value = yRange[0] + (double)t * valueGap;
         float pY = this.yMappers[0].toPixel(Double.valueOf(value));
         canvas.drawLine((float)this.layoutModel.left(0), pY, (float)this.layoutModel.right(0), pY, this.gridlinePaint);
         String tStr = this.df.format(value);
         float yNumberLeft = (float)(this.layoutModel.right(0) + 4);
         // Each label's baseline sits half a text height below its line, clamped between just
         // under the plot top and one text height below the plot bottom.
         canvas.drawText(tStr, yNumberLeft, Math.min((float)labelMaxTopY, Math.max((float)labelMinTopY, (float)(txtH / 2) + pY)), this.axisTxtPaint);
      }

   }

   private void drawSerie(Canvas canvas, int[] indexRange) {
      if (this.yData != null) {
         int baseY = this.layoutModel.bottom(0);
         // The gradient is stretched over the whole plot rectangle, and the plot bottom is passed
         // as the hill's base.
         this.hillFill.setBounds(this.layoutModel.left(0), this.layoutModel.top(0), this.layoutModel.right(0), this.layoutModel.bottom(0));
         ChartTool.drawHillSerie(canvas, this.xMapper, this.xData, this.yMappers[0], this.yData, indexRange, this.hillLinePaint, this.hillFill, baseY);
      }

   }

   private void drawFg(Canvas canvas) {
      if (!Double.isNaN(this.prevClose)) {
         float pY = this.yMappers[0].toPixel(Double.valueOf(this.prevClose));
         canvas.drawLine((float)this.layoutModel.left(0), pY, (float)this.layoutModel.right(0), pY, this.prevClosePaint);
      }

   }

   public void setAlpha(int alpha) {
   }

   public void setColorFilter(ColorFilter cf) {
   }

   public int getOpacity() {
      return 0;
   }

   /**
    * Setting the same bounds again leaves needLayout false, so no new layout runs.
    */
   public void setBounds(int left, int top, int right, int bottom) {
      super.setBounds(left, top, right, bottom);
      this.needLayout = !this.getBounds().equals(this.chartArea);
   }

   public void draw(Canvas canvas) {
      this.drawChart(canvas);
   }
}
