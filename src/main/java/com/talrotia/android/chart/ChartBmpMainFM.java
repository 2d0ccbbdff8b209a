/*
 * Draws a price chart for one code and interval, with a main-plot indicator list, a lower
 * indicator list, an info row of time, open, high, low and close, and an on-screen code keypad.
 * onCreateView builds the views and restores the interval, main shape and indicator choices from
 * shared preferences. installListener creates one ChartOutCtrlListener: popups, the keypad, touch
 * gestures and data callbacks all go through it to update the shared curChartModel and then redraw
 * the TiChart. subscribeData loads history on the executor and posts changeNewChartData. Streamed
 * quotes arrive in _refresh and are either merged through updateDataForChart or queued in
 * ssDataBeforHistory until history exists. onResume resets the model and resubscribes, and onStop
 * unsubscribes.
 */
package com.talrotia.android.chart;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Scroller;
import android.widget.TextView;
import android.widget.Toast;

import com.dorravio.android.R;
import com.talrotia.android.ChartActivity;
import com.talrotia.android.ashare.AShareTool;
import com.talrotia.android.baseclass.BaseFragment;
import com.talrotia.android.baseclass.RefreshContentFragment;
import com.talrotia.aoschart.ChartStyleHolder;
import com.talrotia.aoschart.ChartTool;
import com.talrotia.aoschart.TiChart;
import com.talrotia.aoschart.TiConfigManager;
import com.talrotia.aoschart.UIScaleTool;
import com.talrotia.chart.ui.ti.ChartDataFormatter;
import com.talrotia.chart.ui.ti.OriginalData;
import com.talrotia.chart.ui.ti.TiParameter;
import com.talrotia.chart.ui.ti.parameter.BBollParameter;
import com.talrotia.chart.ui.ti.parameter.DmiParameter;
import com.talrotia.chart.ui.ti.parameter.MaParameter;
import com.talrotia.chart.ui.ti.parameter.MacdParameter;
import com.talrotia.chart.ui.ti.parameter.ObvParameter;
import com.talrotia.chart.ui.ti.parameter.RocParameter;
import com.talrotia.chart.ui.ti.parameter.SarParameter;
import com.talrotia.chart.ui.ti.parameter.SriParameter;
import com.talrotia.chart.ui.ti.parameter.StcParameter;
import com.talrotia.chart.ui.ti.parameter.VolParameter;
import com.talrotia.chart.ui.ti.parameter.WillianParameter;
import com.talrotia.global.ConnectionTool;
import com.talrotia.global.MQS;
import com.talrotia.global.SettingHandler;
import com.talrotia.network.http.HTTPConnectController;
import com.talrotia.processor.quoteprocessor.QuoteProcessor;
import com.talrotia.storage.staticdata.TradingTimeInfo;
import com.talrotia.storage.struct.DataStruct;
import com.talrotia.storage.struct.QuoteQueue;
import com.talrotia.storage.struct.QuoteStruct;
import com.talrotia.utilities.StockFormatter;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ChartBmpMainFM extends BaseFragment{
    TiChart chart;
    TextView codeTv, nameTv, intervalTv, mainShpaeTv,tisTv;
    TextView proStickTv; // Protrade sticks chart
    ImageView refreshTv;
    TextView timeTv,vOTv,vHTv,vLTv,vCTv;
    ImageView searchIcon;
    Button kb_hsi,kb_cei,kb_cci,kb_vhs;
    /**
     * Created in installListener. Popups, keypad actions, touch gestures and background data
     * callbacks all reach the chart through this one listener, so it must exist before onResume
     * calls refresh on it.
     */
    ChartOutCtrlListener outCtrlListener;
    /**
     * Hold the code and name labels as they were when the keypad opened, so dismissKeyBoard can
     * put them back if the user leaves without pressing done.
     */
    private String tempCode, tempName;
    private ViewGroup keyBoard;
    /**
     * The single model shared by the UI thread and the executor tasks. Background tasks compare
     * their captured code and interval against it to drop results that belong to an earlier
     * selection.
     */
    private ChartModel curChartModel;
    /**
     * Set only when the current interval is a minute interval (in onResume and changeCode); null
     * for day, week and month intervals.
     */
    private TradingTimeInfo timeInfo;
    
    private TiConfigManager.TiConfig tiConfig;
    /**
     * Read from the fragment arguments. When true, tapping the code opens a futures picker dialog
     * instead of the numeric keypad.
     */
    private boolean isForFuture = false;
    /**
     * Keyed by full index codes such as "HSIS.HSI"; updateCodeAndNameTv looks up the display name
     * here for codes of Index type.
     */
    private Map<String,String> indexNameMap = new HashMap<String,String>();
    /**
     * Formats the open, high, low and close values in the info row with three decimals, e.g.
     * 12.3456 becomes "12.346".
     */
    DecimalFormat infoVFmt = new DecimalFormat("0.000");
    /**
     * Drives the fling after a pan gesture ends; computeScroll reads its position and turns the
     * pixel movement into an x-range shift.
     */
    Scroller scroller = null;
    /**
     * Pixel x of the previous fling step, so each computeScroll step moves the chart only by the
     * distance since the last step.
     */
    private int lastScrollerX;
    /**
     * Obtained lazily on the first touch event and recycled right after a fling is started from
     * it.
     */
    private VelocityTracker mVelocityTracker = null;
    private UIScaleTool scaleTool = new UIScaleTool(1196, 700, 0.5f);
    /**
     * The surface the chart draws on. Besides receiving touches, it is used to post work from
     * background tasks back onto the UI thread.
     */
    private static SurfaceView chartView;
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup 
    		container, Bundle savedInstanceState) {
    	// Reapplies the saved language before inflating, so the strings loaded below come out in
    	// that language; globalLan must hold an integer string or parseInt throws.
    	SettingHandler.changeLan(MQS.overall_context,Integer.parseInt(SettingHandler.globalLan));

        View result= inflater.inflate(R.layout.chart_main, container,false);
        scroller = new Scroller(MQS.overall_context);

        initIndexNames();
        chartView = (SurfaceView)result.findViewById(R.id.chartView); 
        codeTv = (TextView)result.findViewById(R.id.codeTv);
        nameTv = (TextView)result.findViewById(R.id.nameTv);
        intervalTv = (TextView)result.findViewById(R.id.intervalTv);
        mainShpaeTv = (TextView)result.findViewById(R.id.mainShpaeTv);
        tisTv = (TextView)result.findViewById(R.id.tisTv);
        refreshTv = (ImageView) result.findViewById(R.id.refreshTv);
		AShareTool.reSizeView(refreshTv);
        searchIcon = (ImageView)result.findViewById(R.id.search_icon);
		AShareTool.reSizeView(searchIcon);
		kb_hsi = (Button)result.findViewById(R.id.kb_hsi);
		kb_cei = (Button)result.findViewById(R.id.kb_cei);
		kb_cci = (Button)result.findViewById(R.id.kb_cci);
		kb_vhs = (Button)result.findViewById(R.id.kb_vhs);
		// The four index quick keys on the keypad are shown only for streaming users.
		if(MQS.isStreamingUser()){
			kb_hsi.setVisibility(View.VISIBLE);
			kb_cei.setVisibility(View.VISIBLE);
			kb_cci.setVisibility(View.VISIBLE);
			kb_vhs.setVisibility(View.VISIBLE);
		}else{
			kb_hsi.setVisibility(View.GONE);
			kb_cei.setVisibility(View.GONE);
			kb_cci.setVisibility(View.GONE);
			kb_vhs.setVisibility(View.GONE);
		}
        proStickTv = (TextView)result.findViewById(R.id.proSticksChartTv);
        timeTv = (TextView)result.findViewById(R.id.timeTv);
        vOTv = (TextView)result.findViewById(R.id.valueOTv);
        vHTv = (TextView)result.findViewById(R.id.valueHTv);
        vLTv = (TextView)result.findViewById(R.id.valueLTv);
        vCTv = (TextView)result.findViewById(R.id.valueCTv);
        
        keyBoard = (ViewGroup)result.findViewById(R.id.chartKeyboard);
        keyBoard.setVisibility(View.GONE);
        View keyboard_ly = result.findViewById(R.id.keyboard_ly);
        // Returning true claims every touch on the keypad area, so taps between the keys are not
        // passed on to the views underneath.
        keyboard_ly.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        // One list for the main plot and one for the lower plots; the numbers are only initial
        // capacities. The chart is given these same list objects, so later additions and removals
        // on the model lists are what it draws after the list is set again.
        curChartModel = new ChartModel();
        curChartModel.setUpTiParams(new ArrayList<TiParameter>(1));
        curChartModel.setDownTiParams(new ArrayList<TiParameter>(4));
        
        chart = new TiChart(this);
        chart.setTiList(curChartModel.getUpTiParams(), curChartModel.getDownTiParams());
        // The shared indicator parameter objects that getTiParameterByKey hands out and ChartTiPw
        // edits.
        tiConfig = TiConfigManager.getHardCodeConfig();
        
        chart.init(chartView);
        ChartStyleHolder.appPref =MQS.overall_context.getSharedPreferences("Chart", Context.MODE_PRIVATE);
        chart.setStyle(ChartStyleHolder.getCur());
        
        // Runs once the root view has been measured. Base font sizes are multiplied by the
        // measured ratio, e.g. a ratio of 2 turns the 18 info font into 36 and the axis fonts into
        // 32.
        scaleTool.scheduleMeasureByViewOnce(result, new Runnable(){
            @Override
            public void run() {
                chart.setInfoFontSize(18.0f * scaleTool.ratio());
                chart.setXAxisFontSize(16.0f * scaleTool.ratio());
                chart.setYAxisFontSize(16.0f * scaleTool.ratio());
                
                scaleTool.configViewKeepWHRatio(result);
            }
        });
        
        installListener();
        
        // Fallbacks used only when neither the preferences nor the arguments supply a code or
        // interval.
        String code = "1";
        String interval = "I5";
        // The preference store is created lazily and kept in MQS, so the listener methods below
        // can write to it without checking for null again.
        if(MQS.chartParameterForPref == null){
        	MQS.chartParameterForPref =  MQS.overall_context.getSharedPreferences("chartParameterForPref", Context.MODE_PRIVATE);
        }
        interval = MQS.chartParameterForPref.getString(MQS.whichTIIntervalChartSelect, interval);
        String mainTi = MQS.chartParameterForPref.getString(MQS.whichChartMainTypeSelect, "Candle");
        String upTi = MQS.chartParameterForPref.getString(MQS.whichChartUpTiSelect, MQS.smaContentForChartUpTi);
        Set<String> downTis = MQS.chartParameterForPref.getStringSet(MQS.whichChartDownTiSelect, new HashSet<String>());

        // Fills the main and lower indicator lists from the saved keys before the chart data
        // exists; indicator values are computed later, when data arrives.
        readConfig(upTi, downTis);
        Bundle args = getArguments();
        // Arguments override the default code and the saved interval. The bundle is cleared
        // afterwards, so a later onCreateView on the same fragment falls back to the defaults and
        // preferences.
        if(args!=null){
            String str = args.getString("code");
            if(str != null){
                code = str;
            }
            
            str = args.getString("interval");
            if(str != null){
                interval = str;
            }
            
            isForFuture = args.getBoolean("isForFuture", false);
            args.clear();
        }
        // ChartCommand must have its future code list loaded before getTypeForChart, getShortCode
        // and the futures dialog are used for this code.
        if(ChartCommand.getFutureCodeList() == null){
            ChartCommand.initIfNeeded(MQS.overall_context);
        }
        // An empty model takes the chosen code, interval and main shape, and the header labels and
        // chart shape follow; no data is requested here because onResume calls refresh.
        if(curChartModel.getCode() == null || curChartModel.getCode().equals("")){
        	curChartModel.setCode(code);
        	updateCodeAndNameTv(code);
        	curChartModel.setInterval(interval);
        	updateIntervalTv(interval);
        	curChartModel.setMainShape(mainTi);
        	updateMainShapeTv(mainTi);
        	chart.setMainShapeType(curChartModel.getMainShape());
        }
        
        // The pro-stick button is hidden for "SH." codes; subscribeData repeats this check
        // whenever data is reloaded.
        if(code.startsWith("SH.")){
        	proStickTv.setVisibility(View.INVISIBLE);
        }else{
        	proStickTv.setVisibility(View.VISIBLE);
        }
        
        return result;
    }

    /**
     * Rebuilt on each onCreateView, so the names follow the language applied just before.
     */
    private void initIndexNames(){
        indexNameMap.clear();
        indexNameMap.put("HSIS.HSI", MQS.overall_resources.getString(R.string.hsiString));
        indexNameMap.put("HSIS.CEI", MQS.overall_resources.getString(R.string.ceiString));
        indexNameMap.put("HSIS.CCI", MQS.overall_resources.getString(R.string.cciString));
        
        indexNameMap.put("HSIS.FSI", MQS.overall_resources.getString(R.string.hsfString));
        indexNameMap.put("HSIS.USI", MQS.overall_resources.getString(R.string.hsuString));
        indexNameMap.put("HSIS.PSI", MQS.overall_resources.getString(R.string.hspString));
        indexNameMap.put("HSIS.CSI", MQS.overall_resources.getString(R.string.hsciString));
        indexNameMap.put("HSIS.VHS", MQS.overall_resources.getString(R.string.vhsString));
    }
    
    @Override
    public void onDestroyView() {
    	super.onDestroyView();
    	// Releases the chart's drawing resources when the view is torn down; chart is null only if
    	// onCreateView never ran.
    	if(chart!=null){
    		chart.destory();
    	}
    }

    @Override
    public void onResume() {
    	// Reapplies the language, makes sure ChartCommand is initialised, and registers this
    	// fragment as the current main fragment, presumably so streamed updates are routed to
    	// _refresh.
    	SettingHandler.changeLan(MQS.overall_context,Integer.parseInt(SettingHandler.globalLan));
    	ChartCommand.initIfNeeded(MQS.overall_context);
        super.onResume();
        MQS.currentMainFragment=this;
        // Uses the model's current interval, so timeInfo matches what is shown; refresh then
        // clears the data and starts a fresh load.
        if(ChartDataFormatter.isMin(curChartModel.getInterval())){
        	timeInfo = ChartDataFormatter.getTimeInfo(curChartModel.getCode());
        }else{
        	timeInfo = null;
        }
        outCtrlListener.refresh();
    }
    
    @Override
    public void onStop() {
    	super.onStop();
    	// Stops the streaming subscription for the current code and interval; onResume subscribes
    	// again through refresh.
    	unsubscribeData(curChartModel);
    }
    
    private void installListener() {
        // ChartModel listener
        outCtrlListener = new ChartOutCtrlListener(){

            @Override
            public void tiStyleChg(ChartStyleHolder chartStyle) {
            }

            @Override
            public void tiParamChg(List<TiParameter> changedTiList) {
            }

            @Override
            public void changeCode(String code) {
                final ChartModel chartModel = curChartModel;
                if(!code.equals(chartModel.getCode())){
                    String oldInterval = chartModel.getInterval();
                    
                    unsubscribeData(chartModel);
                    chartModel.setCode(code);
                    // setCode may leave a different interval in the model, so the interval label
                    // is refreshed only when it changed.
                    if(!oldInterval.equals(chartModel.getInterval())){
                    	updateIntervalTv(chartModel.getInterval());
                    }
                    updateCodeAndNameTv(code);
                    chart.setChartData(chartModel.getChartData());
                    double []xRange = chartModel.getXRange();
                    chart.setXRange(xRange[0], xRange[1]);
                    double []crossV = chartModel.getCrossValue();
                    chart.setCrossline(crossV[0], crossV[1]);
                    setInfoItem(chartModel.getInfoItem());
                    chart.repaintChart();
                    
                    // Recomputed for the new code because trading times depend on the code; day,
                    // week and month intervals need none.
                    if(ChartDataFormatter.isMin(chartModel.getInterval())){
                    	timeInfo = ChartDataFormatter.getTimeInfo(code);
                    }else{
                    	timeInfo = null;
                    }
                    subscribeData(chartModel);
                }
            }

            @Override
            public void changeInterval(String interval) {
                // Persists the chosen interval first, then swaps the subscription in the same
                // unsubscribe, change, subscribe order as changeCode.
                final ChartModel chartModel = curChartModel;
                if(!interval.equals(chartModel.getInterval())){
                	MQS.chartParameterForPref.edit().putString(MQS.whichTIIntervalChartSelect, interval).commit();
                    unsubscribeData(chartModel);
                    chartModel.setInterval(interval);
                    updateIntervalTv(interval);
                    chart.setChartData(chartModel.getChartData());
                    setInfoItem(chartModel.getInfoItem());
                    double []xRange = chartModel.getXRange();
                    chart.setXRange(xRange[0], xRange[1]);
                    double []crossV = chartModel.getCrossValue();
                    chart.setCrossline(crossV[0], crossV[1]);
                    chart.repaintChart();
                    subscribeData(chartModel);
                }
            }

            @Override
            public void setMainShapeType(String mainShape) {
                final ChartModel chartModel = curChartModel;
                if(!mainShape.equals(chartModel.getMainShape())){
                	MQS.chartParameterForPref.edit().putString(MQS.whichChartMainTypeSelect, mainShape).commit();
                    chartModel.setMainShape(mainShape);
                    updateMainShapeTv(mainShape);
                    chart.setMainShapeType(chartModel.getMainShape());
                    chart.repaintChart();
                }
            }

            @Override
            public void removeTi(boolean isMain, TiParameter ti) {
                final ChartModel chartModel = curChartModel;
                // remove the data first, it still needs the ti in the list
                chartModel.getChartData().removeTiData(ti);
                // Only a lower indicator removal updates the saved set. A removed main indicator
                // is not cleared from preferences, so readConfig restores it next time.
                if(isMain){
                    chartModel.getUpTiParams().remove(ti);
                    chart.setUpTiList(chartModel.getUpTiParams());
                }else{
                	 // The saved set is edited with the key matching the indicator's class; an
                	 // indicator with no key (null) leaves the set unchanged.
                	 Set<String> set = 	MQS.chartParameterForPref.getStringSet(MQS.whichChartDownTiSelect, new HashSet<String>());
                	 String type = getTypeByTiParameter(ti);
                     if(type != null){
                    	 set.remove(type);
                     }
                     MQS.chartParameterForPref.edit().putStringSet(MQS.whichChartDownTiSelect, set).commit();

                    chartModel.getDownTiParams().remove(ti);
                    chart.setDownTiList(chartModel.getDownTiParams());
                }
                chart.setChartData(chartModel.getChartData());
                chart.repaintChart();
            }

            @Override
            public void addTi(boolean isMain, TiParameter ti) {
                final ChartModel chartModel = curChartModel;
                OriginalData chartData = chartModel.getChartData();
                // Indicator values are computed at once when data is loaded, so the new line draws
                // without waiting for the next reload; with no data the next subscribeData
                // computes them.
                if(chartData != null){
                    ChartDataFormatter.calTiData(chartData, ti, chartData.getTiDataMap());
                }
                String type = null; 
                // Only MA, Bollinger and SAR map to a saved main key; any other main indicator
                // stores a null key.
                if(isMain){
                    chartModel.getUpTiParams().add(ti);
                    chart.setUpTiList(chartModel.getUpTiParams());
                    if(ti instanceof MaParameter){
                    	type = MQS.smaContentForChartUpTi;
                    }else if(ti instanceof BBollParameter){
                    	type =  MQS.bbContentForChartUpTi;
                    }else if(ti instanceof SarParameter){
                    	type =  MQS.sarContentForChartUpTi;
                    }
                    MQS.chartParameterForPref.edit().putString(MQS.whichChartUpTiSelect, type).commit();
                }else{
                    // The lower indicator's key is added to the saved set, so readConfig can
                    // rebuild the lower plots in the same selection.
                    chartModel.getDownTiParams().add(ti);
                    chart.setDownTiList(chartModel.getDownTiParams());
                    Set<String> set = 	MQS.chartParameterForPref.getStringSet(MQS.whichChartDownTiSelect, new HashSet<String>());
                    type = getTypeByTiParameter( ti);
               	    set.add( type);
               	    MQS.chartParameterForPref.edit().putStringSet(MQS.whichChartDownTiSelect, set).commit();
               }
                chart.setChartData(chartData);
                chart.repaintChart();
            }
            
            @Override
            public void updateXRange(double min, double max) {
                // Rejects ranges outside [-1, itemCount]; with 100 items a range ending at 101 is
                // ignored. An unchanged range returns early, so repeated move events do not
                // repaint.
                if((min<-1)||(max>chart.getItemCount())){
                    return;
                }
                
                final ChartModel chartModel = curChartModel;
                final double []tempRange = chartModel.getXRange();
                if(tempRange != null && tempRange.length == 2){
                    if(min == tempRange[0] && max==tempRange[1]){
                        return;
                    }
                }
                chartModel.setXRange(min, max);
                double []xRange = chartModel.getXRange();
                chart.setXRange(xRange[0], xRange[1]);
                chart.repaintChart();
            }
            
            @Override
            public void updateCrossValue(double crossX, double crossY) {
                final ChartModel chartModel = curChartModel;
                chartModel.setCrossValue(crossX, crossY);
                if(Double.isNaN(crossX)){
                    chartModel.setInfoItem(-1);
                }else{
                    chartModel.setInfoItem((int)Math.round(crossX));
                }
                double []crossV = chartModel.getCrossValue();
                chart.setCrossline(crossV[0], crossV[1]);
                setInfoItem(chartModel.getInfoItem());
                chart.repaintChart();
            }

            @Override
            public void updateInfoItem(int index) {
                final ChartModel chartModel = curChartModel;
                chartModel.setInfoItem(index);
                setInfoItem(chartModel.getInfoItem());
                chart.repaintChart();
            }

            @Override
            public void refresh() {
                final ChartModel chartModel = curChartModel;
                chartModel.setInfoItem(-1);
                chartModel.setCrossValue(Double.NaN, Double.NaN);
                chartModel.setChartData(null);
                chartModel.setXRange(0, 0);
                subscribeData(chartModel);
            }

            @Override
            public void changeNewChartData(final ChartModel model, OriginalData chartData) {
                model.setChartData(chartData);
                if(chartData != null){
                    double oldLen = 50;
                    int max = Math.max(chartData.size(), 10);
                    model.setXRange(Math.max(-0.5, max - oldLen), max);
                }
                double []xRange = model.getXRange();
                chart.setXRange(xRange[0], xRange[1]);
                chart.setChartData(chartData);
                setInfoItem(model.getInfoItem());
                chart.repaintChart();
            }
            @Override
            public void updateChartData(final ChartModel model,final int beginIndex,final boolean showEnd) {
                OriginalData chartData = model.getChartData();
                chart.setChartData(chartData);
                if(showEnd && chartData != null){
                    double []oldXRange = chart.getXRange();
                    int max = chartData.size();
                    model.setXRange(max-(oldXRange[1]-oldXRange[0]), max);
                    double []xRange = model.getXRange();
                    chart.setXRange(xRange[0], xRange[1]);
                }
                
                chartView.post(new Runnable(){
                    @Override
                    public void run() {
                        setInfoItem(model.getInfoItem());
                        chart.repaintChart();
                    }});
            }

            @Override
            public void updateCodeInfo(ChartModel model, HashMap<String, String> infoMap) {
                updateCodeAndNameTv(model.getCode());
            }
        };
        
        // chart touch listener
        chartView.setOnTouchListener(new View.OnTouchListener(){
            float xSP0, xSP1;
            double xSV0, xSV1;
            int state=-1;
            ChartTool.NumberAxisMapper zoomTempMapper;
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Every event is fed to the velocity tracker so a later fling has a velocity, and
                // any touch on the chart closes the keypad and restores its labels.
                acquireVelocityTracker(event);
                dismissKeyBoard();
                
                // With no data there is nothing to map pixels to, so the event is left to other
                // handlers.
                if((curChartModel.getChartData() == null) || (curChartModel.getChartData().size() == 0)){
                    return false;
                }
                
                // A second finger starts a zoom. Any fling and crossline are stopped, and the data
                // values under both fingers are stored in zoomTempMapper, so later moves can work
                // out which values now sit at the plot edges.
                if (event.getAction() == MotionEvent.ACTION_POINTER_2_DOWN) {
                    abortScroll();
                    
                    if(state == 1){
                        outCtrlListener.updateCrossValue(Double.NaN, Double.NaN);
                    }
                    
                    xSP0 = event.getX(0);
                    xSP1 = event.getX(1);
                    xSV0 = chart.xMapper.toValue(xSP0).doubleValue();
                    xSV1 = chart.xMapper.toValue(xSP1).doubleValue();
                    zoomTempMapper = new ChartTool.NumberAxisMapper();
                    zoomTempMapper.setValueRange(xSV0, xSV1);
                    state = 2;
                    return true;
                }else if(event.getPointerCount()==2){
                    if(event.getAction() == MotionEvent.ACTION_POINTER_UP){
                        state = -1;
                    }else if(state == 2){
                        // The mapper is refitted to the current finger pixels, then the plot's
                        // left and right edge pixels are mapped back to values. The result is
                        // clamped to [-1, max] and kept at least 10 items wide: fingers spread to
                        // twice their distance halve the visible span. An upper edge below 10
                        // becomes 10, and a width under 10 moves lower to upper - 10.
                        double max = Math.max(10,chart.getItemCount());
                        zoomTempMapper.setPixelRange(event.getX(0), event.getX(1));
                        double lowwer = Math.max(-1, zoomTempMapper.toValue(chart.layoutModel.left(0)).doubleValue());
                        double upper = Math.min(max, zoomTempMapper.toValue(chart.layoutModel.right(0)).doubleValue());
                        if(upper < 10){
                            upper = 10;
                        }
                        if((upper-lowwer) < 10){
                            lowwer = upper-10;
                        }
                        outCtrlListener.updateXRange(lowwer, upper); 
                    }
                }
                
                // A first finger inside plot 0 puts the crossline on the nearest item, clamped to
                // the last one, e.g. 57.4 becomes item 57. A touch below plot 0 starts a pan. Any
                // other place leaves the state idle.
                if(event.getAction() == MotionEvent.ACTION_DOWN && state != 2){
                    abortScroll();
                    int pt = event.getPointerCount();
                    switch(pt){
                    case 1:{
                        xSV0 = chart.xMapper.toValue(event.getX()).doubleValue();
                        int index = chart.getPlotIndex((int)event.getX(), (int)event.getY());
                        if(index == 0){
                            int value = Math.min(curChartModel.getChartData().size()-1, new Double(Math.round(xSV0)).intValue());
                            if(value>= 0){
                                outCtrlListener.updateCrossValue(value, curChartModel.getChartData().getCloseList().get(value));
                                state = 1;
                            }
                        }else if(event.getY() > chart.layoutModel.bottom(0)){
                            state = 0;
                        }
                        break;
                    }
                    default:{
                    }
                    }
                    return true;
                }else if(MotionEvent.ACTION_MOVE == event.getAction()){
                    // Panning moves the range opposite to the finger by the value distance moved.
                    // With range [50, 100] over 100 items, a finger moving 5 values right gives
                    // [45, 95]. Moving left would give [55, 105], so moveLen is clamped to 0. xSV0
                    // is remapped after the update because the mapper has changed.
                    if(state == 0){
                        double eXV = chart.xMapper.toValue(event.getX()).doubleValue();
                        double moveLen = eXV-xSV0;
                        double []xRange = chart.xMapper.getValueRange();
                        if((xRange[0] - moveLen) < -1){
                            moveLen = xRange[0]+1;
                        }else if((xRange[1] - moveLen) > chart.getItemCount()){
                            moveLen = xRange[1] - chart.getItemCount();
                        }
                        outCtrlListener.updateXRange(xRange[0] - moveLen,xRange[1] - moveLen);
                        xSV0 = chart.xMapper.toValue(event.getX()).doubleValue();
                        
                    }else if(state == 1){
                        // The crossline follows the finger but stays within both the visible range
                        // and the data: range [10.5, 60] with 50 items limits it to items 11
                        // through 49.
                        xSV0 = chart.xMapper.toValue(event.getX()).doubleValue();
                        double []xRange = chart.xMapper.getValueRange();
                        int value = Math.max(Math.max(0, (int)Math.ceil(xRange[0])), new Double(Math.round(xSV0)).intValue());
                        value = Math.min(Math.min(curChartModel.getChartData().size()-1, (int)xRange[1]),value);
                        if(value >=0){
                            outCtrlListener.updateCrossValue(value, curChartModel.getChartData().getCloseList().get(value));
                        }
                    }
                }else if((MotionEvent.ACTION_UP == event.getAction()) || (MotionEvent.ACTION_CANCEL == event.getAction())){
                    // Lifting after a crossline hides it. Lifting after a pan starts a fling with
                    // the tracked velocity in pixels per second, bounded to ±10000 pixels, which
                    // computeScroll then applies step by step.
                    if(state == 1){
                        outCtrlListener.updateCrossValue(Double.NaN, Double.NaN);
                    }else if(state == 0){
                        // keep scrolling with the fling velocity
                        mVelocityTracker.computeCurrentVelocity(1000);
                        lastScrollerX = (int)event.getX();
                        scroller.fling((int)event.getX(), (int)event.getY(),
                                (int)mVelocityTracker.getXVelocity(), (int)mVelocityTracker.getYVelocity(),
                                -10000, 10000, -10000, 10000);
                        releaseVelocityTracker();
                    }
                    // Clearing the state and the zoom mapper means the next gesture starts from
                    // idle.
                    state = -1;
                    zoomTempMapper = null;
                }
                return false;
            }});
        
        View.OnClickListener onClickL = new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                switch(v.getId()){
                case R.id.search_icon:
                case R.id.codeTv:
                    // In futures mode a picker dialog opens. Otherwise the keypad opens with empty
                    // labels, after saving them so a dismissal can restore them.
                    if (isForFuture) {
                        showFutureSelectDialog(ChartActivity.instance);
                    } else {
                        if (keyBoard.getVisibility() != View.VISIBLE) {
                            tempCode = codeTv.getText() + "";
                            tempName = nameTv.getText() + "";
                            nameTv.setText("");
                            codeTv.setText("");
                            keyBoard.setVisibility(View.VISIBLE);
                        }
                    }
                    
                    break;
                case R.id.intervalTv:
                    dismissKeyBoard();
                    
                    // The popup reports a pick back through outCtrlListener.changeInterval. When
                    // the model reports isNextMonthFut, the popup gets that flag and uses the
                    // shorter 250 base height; sizes are scaled by the measured ratio.
                    ChartIntervalPw intervalPw = new ChartIntervalPw(ChartActivity.instance,
                            curChartModel.getInterval(),
                            outCtrlListener);
                    intervalPw.setChartCode(curChartModel.getCode());
                    boolean isHideDWM = curChartModel.isNextMonthFut();
                    intervalPw.setIsNextMonthFut(isHideDWM);
                    intervalPw.setOutsideTouchable(false);
                    intervalPw.setWidth(Math.round(150.0f * scaleTool.ratio()));
                    if (isHideDWM)
                    	intervalPw.setHeight(Math.round(250.0f*scaleTool.ratio()));
                    else
                    	intervalPw.setHeight(Math.round(400.0f*scaleTool.ratio()));
                    scaleTool.configView(intervalPw.getContentView());
                    intervalPw.showAsDropDown(v);
                    
                    break;
                case R.id.mainShpaeTv:
                    dismissKeyBoard();
                    
                    // The popup reports a choice back through outCtrlListener.setMainShapeType.
                    ChartMainShapePw mainShapePw = new ChartMainShapePw(ChartActivity.instance,
                            curChartModel.getMainShape(),
                            outCtrlListener);
                    mainShapePw.setOutsideTouchable(false);
                    mainShapePw.setWidth(Math.round(200.0f * scaleTool.ratio()));
                    mainShapePw.setHeight(Math.round(240.0f * scaleTool.ratio()));
                    scaleTool.configView(mainShapePw.getContentView());
                    mainShapePw.showAsDropDown(v);
                    break;
                case R.id.tisTv:
                    dismissKeyBoard();
                    
                    // The popup is given the model's own lists and the shared tiConfig, and adds
                    // or removes indicators through outCtrlListener.
                    ChartTiPw tiPw = new ChartTiPw(ChartActivity.instance,
                            curChartModel.getUpTiParams(),
                            curChartModel.getDownTiParams(),
                            outCtrlListener, tiConfig);
                    tiPw.setOutsideTouchable(false);
                    tiPw.setWidth(Math.round(500.0f * scaleTool.ratio()));
                    tiPw.setHeight(Math.round(400.0f * scaleTool.ratio()));
                    scaleTool.configView(tiPw.getContentView());
                    
                    tiPw.showAsDropDown(v);
                    break;
                // Hands the current code, interval and futures flag to the activity, so the
                // pro-stick chart opens on the same selection.
                case R.id.proSticksChartTv:
                	FragmentActivity activity = ChartActivity.instance;
                    if(activity instanceof ChartActivity){
						Bundle extras = new Bundle();
						extras.putString("code", curChartModel.getCode());
						extras.putString("interval", curChartModel.getInterval());
						extras.putBoolean("isForFuture", isForFuture);
						((ChartActivity) activity).switchToProStick(extras);
					}
                	break;
                case R.id.refreshTv:
                	outCtrlListener.refresh();
                	break;
                default:
                }
            }};
            
        searchIcon.setOnClickListener(onClickL);
        codeTv.setOnClickListener(onClickL);
        intervalTv.setOnClickListener(onClickL);
        mainShpaeTv.setOnClickListener(onClickL);
        tisTv.setOnClickListener(onClickL);
        proStickTv.setOnClickListener(onClickL);
        refreshTv.setOnClickListener(onClickL);
        
        initKeyBoard(keyBoard);
        
    }
    protected void showFutureSelectDialog(Context ctx) {
        // The option names and ChartCommand.getFutureCodeList() are read by the same position. A
        // current code missing from the list gives index -1, so no item starts checked.
        String data[] = ChartCommand.getFutureOptionNames(ctx);
        int futureIndex = ChartCommand.getFutureCodeList().indexOf(curChartModel.getCode());
        new AlertDialog.Builder(ctx)
            .setSingleChoiceItems(data, futureIndex, new DialogInterface.OnClickListener(){

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The chosen position is turned back into a code and sent through changeCode,
                    // which ignores a pick equal to the current code.
                    ArrayList<String> futCodeList = ChartCommand.getFutureCodeList();
                    outCtrlListener.changeCode(futCodeList.get(which));
                    dialog.dismiss();
                }})
            .setTitle(null)
            .setCancelable(true)
            .show();
    }

    protected void updateMainShapeTv(String mainShape) {
    	// Reads the model's shape, not the argument, so callers set the model first; an unknown
    	// shape leaves the label as it was.
    	Resources resources = MQS.overall_resources;
        if("Candle".equals(curChartModel.getMainShape())){
        	mainShpaeTv.setText(resources.getString(R.string.chart_optMainShapeCandle));
        }else if("HighLow".equals(curChartModel.getMainShape())){
        	mainShpaeTv.setText(resources.getString(R.string.chart_optMainShapeHighLow));
        }else if("Line".equals(curChartModel.getMainShape())){
        	mainShpaeTv.setText(resources.getString(R.string.chart_optMainShapeLine));
        }else if("Area".equals(curChartModel.getMainShape())){
        	mainShpaeTv.setText(resources.getString(R.string.chart_optMainShapeArea));
        }
    }

    protected void updateIntervalTv(String interval) {
    	// The first matching interval test sets the label; an interval matching none leaves the
    	// old text.
    	Resources resources = MQS.overall_resources;
        if(ChartDataFormatter.is1Min(interval)){
        	intervalTv.setText(resources.getString(R.string.chart_optIntervalMin_1));
        }else if(ChartDataFormatter.is5Min(interval)){
        	intervalTv.setText(resources.getString(R.string.chart_optIntervalMin_5));
        }else if(ChartDataFormatter.is15Min(interval)){
        	intervalTv.setText(resources.getString(R.string.chart_optIntervalMin_15));
        }else if(ChartDataFormatter.is30Min(interval)){
        	intervalTv.setText(resources.getString(R.string.chart_optIntervalMin_30));
        }else if(ChartDataFormatter.is60Min(interval)){
        	intervalTv.setText(resources.getString(R.string.chart_optIntervalMin_60));
        }else if(ChartDataFormatter.isDay(interval)){
        	intervalTv.setText(resources.getString(R.string.chart_optIntervalDaily));
        }else if(ChartDataFormatter.isWeek( interval)){
        	intervalTv.setText(resources.getString(R.string.chart_optIntervalWeekly));
	    }else if(ChartDataFormatter.isMonth(interval)){
	    	intervalTv.setText(resources.getString(R.string.chart_optIntervalMonthly));
	    }
        
    }

    protected void updateCodeAndNameTv(String code) {
        // The refresh icon is shown to non-streaming users always, and to streaming users only for
        // "SH." codes under the BMP A-share type. The code label and name then depend on the chart
        // type of the code.
        HTTPConnectController.ReqTypeOfChart _type = ChartCommand.getTypeForChart(code);
        if(MQS.isStreamingUser()){
        	if(code.startsWith("SH.") && MQS.getAShareType() == MQS.AShare_Type.ASHARE_BMP){
        		refreshTv.setVisibility(View.VISIBLE);
        	}else{
        		refreshTv.setVisibility(View.GONE);
        	}
        }else{
        	refreshTv.setVisibility(View.VISIBLE);
        }
        if(HTTPConnectController.ReqTypeOfChart.Stock.equals(_type)){
            codeTv.setText(StockFormatter.formatCode(code));
            // The stock name is fetched on the executor, since it needs a network call, and is
            // delivered as a REFRESH_NAME message that _refreshUI writes into nameTv.
            MQS.executorService.submit(new Runnable(){

				@Override
				public void run() {
					String name = ConnectionTool.getNameData(code);
                    Message msg = new Message();
        			msg.what = REFRESH_NAME;
        			msg.obj = name;
        			mHandler.sendMessage(msg);
				}});
        }else if(HTTPConnectController.ReqTypeOfChart.Index.equals(_type)){
            // The text after the first dot is shown, e.g. "HSIS.HSI" shows "HSI"; a code with no
            // dot is shown whole.
            int dotindex = code.indexOf(".");
            if(dotindex>=0){
                codeTv.setText(code.substring(dotindex+1));
            }else{
                codeTv.setText(code);
                
            }
            nameTv.setText(indexNameMap.get(code));
        }else if(HTTPConnectController.ReqTypeOfChart.Future.equals(_type)){
            // show the short code
            codeTv.setText(ChartCommand.getShortCode(code));
            nameTv.setText(ChartCommand.getFutureName(code));
        }
        
    }

    private void initKeyBoard(ViewGroup keyBoard) {
        // Index keys write their label, delete edits the label, and done turns the typed text into
        // a code and applies it; digit keys get their own listeners below.
        View.OnClickListener keyBoardL = new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                switch(v.getId()){
                case R.id.kb_hsi:
                case R.id.kb_cei:
                case R.id.kb_cci:
                case R.id.kb_vhs:{
                	codeTv.setText(((Button)v).getText());
                	break;
                }
                // An index label is removed in one press; other text loses its last character, and
                // empty text is left alone.
                case R.id.kb_del:
                    CharSequence str = codeTv.getText();
                    String delCode = str.toString();
                    if( "HSI".equals(delCode) || 
                    	"CEI".equals(delCode) || 
                    	"CCI".equals(delCode) || 
                    	"VHS".equals(delCode)){
                    	codeTv.setText("");
                    }else{
	                    if(str.length() > 0){
	                        codeTv.setText(str.subSequence(0, str.length()-1));
	                    }
                    }
                    break;
                case R.id.kb_done:
                    // Index labels become "HSIS." codes with their localized names. A six-digit
                    // entry gets "SH." prepended, e.g. "600000" becomes "SH.600000", while "5" is
                    // passed on as typed. Only non-index codes are stored in MQS.searchCode.
                    // queryCodeInfo runs after changeCode so it reads the new code. Empty text
                    // shows a toast and leaves the keypad open.
                    String _tmpCode = codeTv.getText().toString().trim();
                    if(!_tmpCode.equals("")){
                        boolean isStock = true;
                        if("HSI".equals(_tmpCode)){
                            nameTv.setText(MQS.overall_resources.getString(R.string.hsiString));
                            _tmpCode = "HSIS."+_tmpCode;
                            isStock = false;
                        }else if("CEI".equals(_tmpCode)){
                            nameTv.setText(MQS.overall_resources.getString(R.string.ceiString));
                            _tmpCode = "HSIS."+_tmpCode;
                            isStock = false;
                        }else if("CCI".equals(_tmpCode)){
                            nameTv.setText(MQS.overall_resources.getString(R.string.cciString));
                            _tmpCode = "HSIS."+_tmpCode;
                            isStock = false;
                        }else if("VHS".equals(_tmpCode)){
                            nameTv.setText(MQS.overall_resources.getString(R.string.vhsString));
                            _tmpCode = "HSIS."+_tmpCode;
                            isStock = false;
                        }else{
                            nameTv.setText("");
							if(_tmpCode.length() == 6){
								_tmpCode = "SH."+_tmpCode;
							}
                        }
                        outCtrlListener.changeCode(_tmpCode);
                        if(isStock){
                        	MQS.searchCode = _tmpCode;
                        }
                        // recover the state
                        keyBoard.setVisibility(View.GONE);
                        queryCodeInfo(curChartModel);
                        
                    }else{
                        Toast.makeText(MQS.overall_context, R.string.invalidCodeInformation, Toast.LENGTH_SHORT).show();
                    }
                    break;
                }
            }};
            
            // Array positions match the digits, so the loop index i is the digit each button
            // types.
            Button []kb_nums = new Button[]{
                    (Button)keyBoard.findViewById(R.id.kb_0),
                    (Button)keyBoard.findViewById(R.id.kb_1),
                    (Button)keyBoard.findViewById(R.id.kb_2),
                    (Button)keyBoard.findViewById(R.id.kb_3),
                    (Button)keyBoard.findViewById(R.id.kb_4),
                    (Button)keyBoard.findViewById(R.id.kb_5),
                    (Button)keyBoard.findViewById(R.id.kb_6),
                    (Button)keyBoard.findViewById(R.id.kb_7),
                    (Button)keyBoard.findViewById(R.id.kb_8),
                    (Button)keyBoard.findViewById(R.id.kb_9),
                    };
            
            for(int i=0; i<kb_nums.length; i++){
            	Button btn = kb_nums[i];
            	final String num = String.valueOf(i);
            	btn.setOnClickListener(new View.OnClickListener(){
            		@Override
					public void onClick(View v) {
            			// Text that starts with "0" is cleared and the pressed digit is not added.
            			// Leading index text such as "HSI" is cleared before digits are typed. The
            			// code is capped at 5 characters, or 6 for the streaming and BMP A-share
            			// types, and a 0 is never typed into empty text.
            			if(codeTv.getText().toString().startsWith("0")){
            				codeTv.setText("");
            			}else{
            				// clear an index name before typing digits
	            			if(codeTv.getText().length()>0 && 
	            					!Character.isDigit(codeTv.getText().toString().charAt(0))){
	            				codeTv.setText("");
	            			}
	            			int st = codeTv.getSelectionStart();
							int end = codeTv.getSelectionEnd();
							if (st == end) {
								int length = 5;
								if (MQS.getAShareType() == MQS.AShare_Type.ASHARE_STREAMING
										|| MQS.getAShareType() == MQS.AShare_Type.ASHARE_BMP) {
									length = 6;
								}
								if (codeTv.getText().length() < length) {
									codeTv.append((num.equals("0") && codeTv
											.getText().length() == 0) ? ""
											: num);
								}
							}else if(st > end){
								((StringBuffer) codeTv.getText()).replace(end, st, num);
							}else if(st < end){
								((StringBuffer) codeTv.getText()).replace(st, end, num);
							}
            			}
            		}
            	});
            }
            
            keyBoard.findViewById(R.id.kb_hsi).setOnClickListener(keyBoardL);
            keyBoard.findViewById(R.id.kb_cei).setOnClickListener(keyBoardL);
            keyBoard.findViewById(R.id.kb_cci).setOnClickListener(keyBoardL);
            keyBoard.findViewById(R.id.kb_vhs).setOnClickListener(keyBoardL);
            keyBoard.findViewById(R.id.kb_del).setOnClickListener(keyBoardL);
            keyBoard.findViewById(R.id.kb_done).setOnClickListener(keyBoardL);
    }

    protected void readConfig(String upTi, Set<String> downTis) {
        // The single saved main key fills the main list. A key with no match adds null, because
        // getTiParameterByKey returns null.
        List<TiParameter> upTiParamList = curChartModel.getUpTiParams();
        upTiParamList.add(getTiParameterByKey(upTi));
        
        // VOL is the default for the bottom graph.
        List<TiParameter> downTiParamList = curChartModel.getDownTiParams();
        // An empty saved set means no lower indicator has been chosen, so VOL is added and its key
        // saved back, so later add and remove calls edit a non-empty set.
        if(downTis.size() == 0){
        	downTiParamList.add(tiConfig.vol);
        	downTis.add(MQS.volContentForChartDownTi);
        	MQS.chartParameterForPref.edit().putStringSet(MQS.whichChartDownTiSelect, downTis).commit();
        }else{
        	for(String str:downTis){
        		downTiParamList.add(getTiParameterByKey(str));
        	}
        }
        chart.setTiList(curChartModel.getUpTiParams(), curChartModel.getDownTiParams());
    }

	/**
	 * Appends MA to the main list, and VOL and MACD to the lower lists, then sets the Candle
	 * shape; it appends rather than replacing, so calling it on filled lists duplicates entries.
	 */
	protected void writeConfig() {
        // MA for top graph.
        List<TiParameter> upTiParamList = curChartModel.getUpTiParams();
        upTiParamList.add(tiConfig.ma);
        
        // VOL, MACD for bottom graph.
        List<TiParameter> downTiParamList = curChartModel.getDownTiParams();
        downTiParamList.add(tiConfig.vol);
        downTiParamList.add(tiConfig.macd);
        
        chart.setTiList(curChartModel.getUpTiParams(), curChartModel.getDownTiParams());
        
        curChartModel.setMainShape("Candle");
    }
    
    // index == -1 shows the last item.
    private void setInfoItem(int index) {
        // The chart receives the raw index, so -1 keeps its own meaning there, while the labels
        // below translate -1 into the last item.
        chart.setShowInfoIndex(index);
        if(index == -1){
            index = chart.getItemCount() - 1;
        }

        OriginalData chartData = curChartModel.getChartData();
        if(chartData != null && index >= 0){
            String timeStr  = chartData.getTimeList().get(index);
            // For the last item the data's latest time is shown instead of its list entry.
            if(index == (chartData.size()-1)){
                // the last item uses the latest time
                timeStr = chartData.getMaxTime();
            }
            // A 12-character stamp is reordered as characters 6-8, 4-6 and 0-4 joined by "/", then
            // two spaces and characters 8-10 ":" 10-12. An 8-character stamp gets only the first
            // three parts.
            if((timeStr!=null) && (timeStr.length() == 12)){
                StringBuffer sb = new StringBuffer(timeStr.substring(6, 8)).append("/")
                        .append(timeStr.substring(4, 6)).append("/")
                        .append(timeStr.substring(0, 4)).append("  ")
                        .append(timeStr.substring(8, 10)).append(":")
                        .append(timeStr.substring(10, 12));
                timeStr = sb.toString();
            }else if(timeStr.length()==8){
            	StringBuffer sb = new StringBuffer(timeStr.substring(6, 8)).append("/")
                        .append(timeStr.substring(4, 6)).append("/")
                        .append(timeStr.substring(0, 4));
                timeStr = sb.toString();
            }

            timeTv.setText(timeStr);
            // All four values come from the same index, so the row always describes one item.
            vOTv.setText(infoVFmt.format(chartData.getOpenList().get(index)));
            vHTv.setText(infoVFmt.format(chartData.getHighList().get(index)));
            vLTv.setText(infoVFmt.format(chartData.getLowList().get(index)));
            vCTv.setText(infoVFmt.format(chartData.getCloseList().get(index)));
        }else{
            timeTv.setText("");
            vOTv.setText("");
            vHTv.setText("");
            vLTv.setText("");
            vCTv.setText("");
        }
    }
    
    private void subscribeData(final ChartModel chartModel) {
        // Runs on the executor. The code and interval are captured once and checked against the
        // model again before each step, so a change of selection while loading abandons the work
        // instead of showing stale data.
        MQS.executorService.execute(new Runnable(){

            @Override
            public void run() {
                final String code = chartModel.getCode();
                final String interval = chartModel.getInterval();
                if((code != null) && !"".equals(code)){
                	if(code.equals(chartModel.getCode())&&interval.equals(chartModel.getInterval())){
                		chartView.post(new Runnable(){
                			@Override
                			public void run() {
                				if(code.equals(chartModel.getCode())&&interval.equals(chartModel.getInterval())){
                					if(code.startsWith("SH.")){
                						proStickTv.setVisibility(View.INVISIBLE);
                					}else{
                						proStickTv.setVisibility(View.VISIBLE);
                					}
                				}
                			}});
                	}
                	
                    HTTPConnectController.ReqTypeOfChart type = ChartCommand.getTypeForChart(code);
                    // Streaming subscription: non-"SH." codes always subscribe; "SH." codes only
                    // under the streaming A-share type.
                    if(MQS.isStreamingUser()){
                        if(code.startsWith("SH.")){
                        	if(MQS.getAShareType() == MQS.AShare_Type.ASHARE_STREAMING){
                            	ChartCommand.subscribeSSData(code, interval,"2");
                            }
                        }else{
                            ChartCommand.subscribeSSData(code, interval,"2");
                        }
                    }
                    if(code.equals(chartModel.getCode())){
                        if(interval.equals(chartModel.getInterval())){
                            // Emptied just before the history request, so only updates arriving
                            // during this load are replayed onto it.
                            chartModel.ssDataBeforHistory.clear();

                            boolean beAdjustWithPrice = false;
                            List<String> data1 = ChartCommand.sendGetData4MiniChart(code, interval, type, beAdjustWithPrice);
                            OriginalData _chartData = ChartDataFormatter.createChartData(code, data1, interval);
                            // Streaming users get empty lists instead of null, so streamed updates
                            // have a data object to append to even when history is missing.
                            if(MQS.isStreamingUser()){
                                if(_chartData == null){
                                    _chartData = new OriginalData();
                                    _chartData.setTimeList(new ArrayList<String>());
                                    _chartData.setOpenList(new ArrayList<Double>());
                                    _chartData.setHighList(new ArrayList<Double>());
                                    _chartData.setLowList(new ArrayList<Double>());
                                    _chartData.setCloseList(new ArrayList<Double>());
                                    _chartData.setVolumeList(new ArrayList<Long>());
                                }
                            }
                            final OriginalData chartData = _chartData;
                            if(code.equals(chartModel.getCode())){
                            	 if(interval.equals(chartModel.getInterval())){
                                     // merge the streamed data received before the history data
                                     synchronized (chartModel) {
                                         // With queued updates, the data is installed now so they
                                         // can be replayed in order as first integrations without
                                         // UI notice. With none, the model's data stays null until
                                         // changeNewChartData, so _refresh keeps queueing instead
                                         // of updating.
                                         if(!chartModel.ssDataBeforHistory.isEmpty()){
                                             chartModel.setChartData(chartData);
                                             // Records the latest history time in
                                             // ChartDataFormatter before replaying, so the
                                             // streamed items can be integrated relative to it.
                                             ChartDataFormatter.httpLastTime = chartData.getMaxTime();
                                             for(int i=0; i<chartModel.ssDataBeforHistory.size(); i++){
                                                 updateDataForChart(code, chartModel.ssDataBeforHistory.get(i), chartModel,
                                                		 false,true);
                                             }
                                             chartModel.ssDataBeforHistory.clear();
                                         }
                                     }
                                     // Indicator values for both lists are computed on the worker
                                     // thread, so the UI thread only installs and draws.
                                     if(chartData != null){
                                         ChartDataFormatter.calTiData(chartData,
                                                 chartModel.getUpTiParams(),
                                                 chartData.getTiDataMap());
                                         ChartDataFormatter.calTiData(chartData,
                                                 chartModel.getDownTiParams(),
                                                 chartData.getTiDataMap());
                                     }

                                     if(code.equals(chartModel.getCode())){
                                         if(interval.equals(chartModel.getInterval())){
                                             // Posted through mHandler and checked again on the UI
                                             // thread, since the selection can still change before
                                             // the post runs.
                                             mHandler.post(new Runnable(){
                                                 @Override
                                                 public void run() {
                                                     if(code.equals(chartModel.getCode())){
                                                         if(interval.equals(chartModel.getInterval())){
                                                             outCtrlListener.changeNewChartData(chartModel, chartData);
                                                         }
                                                     }
                                                 }});
                                         }
                                     }
                            	 }
                        
                            }
                        }
                    }
                }
            }});
    }
    
    private void unsubscribeData(final ChartModel chartModel) {
        // Reads the model's current code and interval, so it must run before either changes;
        // non-streaming users have no subscription to remove.
        if(MQS.isStreamingUser()){
            ChartCommand.unsubscribeSSData(chartModel.getCode(), chartModel.getInterval());
        }
    }
    
    private void queryCodeInfo(final ChartModel chartModel) {
        // Index codes skip the lookup. Any other result is delivered on the UI thread only if the
        // model still holds the same code.
        MQS.executorService.execute(new Runnable(){

            @Override
            public void run() {
                final String code = chartModel.getCode();
                if(code.equals(chartModel.getCode())){
                    if((code != null) && !"".equals(code)){
                        HTTPConnectController.ReqTypeOfChart type = ChartCommand.getTypeForChart(code);
                        if(!HTTPConnectController.ReqTypeOfChart.Index.equals(type)){
                            final HashMap<String, String> info = ChartCommand.getCodeInfo(code);
                            if(code.equals(chartModel.getCode())){
                                chartView.post(new Runnable(){
                                    @Override
                                    public void run() {
                                        if(code.equals(chartModel.getCode())){
                                            outCtrlListener.updateCodeInfo(chartModel, info);
                                        }
                                    }});
                            }
                        }
                    }
                }
            }});
    }
    
	@SuppressWarnings("unchecked")
    @Override
    public void _refresh(List<DataStruct> dataStructList) {
        // When no code-to-field mapping exists yet, the current code and interval are registered
        // through reformToRealFieldID so incoming quotes can be matched to them.
        if(dataStructList.size()>0){
            ChartModel chartModel = curChartModel;
            if((chartModel != null) && RefreshContentFragment.codeFieldMapping.isEmpty()){
                ArrayList<String> reformCodes = new ArrayList<String>(1);
                ArrayList<String> reformFields = new ArrayList<String>(1);
                reformCodes.add(chartModel.getCode());
                reformFields.add(chartModel.getInterval());
                MQS.reformToRealFieldID(reformFields, false, reformCodes);
            }
          
            List<DataStruct> structlist;
            // The pending list is copied and emptied under MQS.lockObject, so the producer can
            // keep adding while the copy is processed here.
            synchronized (MQS.lockObject) {
                structlist = new ArrayList<DataStruct>(dataStructList);
                dataStructList.clear();
            }
            for (DataStruct dataStruct : structlist) {
                if(dataStruct instanceof QuoteQueue){
                    QuoteQueue quoteQueue = (QuoteQueue) dataStruct;
                    if (quoteQueue.size() > 0) {
                        List<QuoteStruct> list = quoteQueue.getQueue();
                        for (QuoteStruct qs : list) {
                            String returnCode = qs.getCode();
                            // Only quotes for the current code that carry a value under the
                            // current interval's field are used; a failure on one quote is printed
                            // and the loop continues.
                            if ((returnCode != null) && returnCode.equals(chartModel.getCode())){
                                Map<String, Object> fieldValueMap = qs.getFieldValueMap();
                                try {
					                if(fieldValueMap.get(chartModel.getInterval())!=null){
					                    // Locks the same model as the merge in subscribeData, so
					                    // each update is either applied to loaded data or queued
					                    // before the replay runs, never lost between the two.
					                    synchronized (chartModel) {
					                        if(chartModel.getChartData()!=null){
					                            updateDataForChart(returnCode, fieldValueMap, chartModel, 
					                            		true, false);
					                        }else{
					                            // keep the data until the history data has loaded
					                            chartModel.ssDataBeforHistory.add(fieldValueMap);
					                        }
					                    }
					                }
					            } catch (Exception e) {
					                e.printStackTrace();
					            }
                            }
                        }
                    }
                }
            }
            QuoteProcessor.refreshScreen();
        }
    }

    private void updateDataForChart(final String returnCode, Map<String,Object> fieldValueMap, final ChartModel chartModel,
    		final boolean notifyUI, boolean isFirstIntegration) {
        OriginalData chartData = chartModel.getChartData();
        String interval = chartModel.getInterval();
        int oldDataSize = chartData.size();
        final boolean endVisible;
        
        if(chart.getXRange()[1] >= oldDataSize){
            endVisible = true;
        }else{
            endVisible = false;
        }
        final int start = Math.max(0, oldDataSize - 2);
        // Minute intervals and day, week or month intervals use separate integration routines; an
        // interval matching neither changes nothing but still triggers a recompute.
        if(ChartDataFormatter.isMin(interval)){
            ChartDataFormatter.setReturnCodeDataForMinute(fieldValueMap, interval, returnCode,
                    chartData ,isFirstIntegration);
        }else if(ChartDataFormatter.isDayWeekMonth(interval)){
            ChartDataFormatter.setReturnCodeDataForDayWeekMonth(fieldValueMap, interval, returnCode,
                    chartData ,isFirstIntegration);
        }
        
        if(chartData != null){
            final OriginalData mChartData = chartData;
            // The indicator recompute and listener call are posted through the chart, so they
            // follow the update on its thread rather than the caller's.
            chart.post(new Runnable(){
                @Override
                public void run() {
                    ChartDataFormatter.calTiData(mChartData,
                            chartModel.getUpTiParams(),
                            mChartData.getTiDataMap());
                    ChartDataFormatter.calTiData(mChartData,
                            chartModel.getDownTiParams(),
                            mChartData.getTiDataMap());
                    outCtrlListener.updateChartData(chartModel, start, endVisible);
                }});
			
        }
    }
    
    /**
     * Message id that updateCodeAndNameTv uses to send a fetched stock name to _refreshUI.
     */
    private static final int REFRESH_NAME = 1;
    
    @Override
    public void _refreshUI(Message msg) {
    	// Writes the fetched stock name into the label; a null name shows as empty.
    	switch(msg.what){
			case REFRESH_NAME:
				String name = (String) msg.obj;
				nameTv.setText((name == null)?"":name);
				break;
		}
    }
    
    private void abortScroll(){
        // Stops a running fling, so a new touch or zoom does not fight the ongoing scroll.
        if(scroller != null && !scroller.isFinished()){
            scroller.abortAnimation();
        }
    }
    
    private void acquireVelocityTracker(MotionEvent event){
        // The tracker is created on demand, because releaseVelocityTracker sets it to null after
        // each fling.
        if(mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(event);
    }
    
    private void releaseVelocityTracker(){
        // clear then recycle returns the tracker to the pool; nulling it makes the next touch
        // obtain a fresh one.
        if(mVelocityTracker != null) {
            mVelocityTracker.clear();
            mVelocityTracker.recycle();
            mVelocityTracker = null;
        }
    }
    
    /**
     * Advances an active fling by one step: the pixel distance since the last step is mapped to a
     * value shift and clamped as in the drag handler, so the left edge stays at or above -1 and
     * the right edge at or below the item count.
     */
    public void computeScroll(){
        if((scroller!=null) && (chart!=null) && (outCtrlListener!=null) && (chart.xMapper != null)){
            if(scroller.computeScrollOffset()){
                int currX = scroller.getCurrX();
                double lastXV = chart.xMapper.toValue(lastScrollerX).doubleValue();
                double eXV = chart.xMapper.toValue(currX).doubleValue();
                double moveLen = eXV-lastXV;
                double []xRange = chart.xMapper.getValueRange();
                if((xRange[0] - moveLen) < -1){
                    moveLen = xRange[0]+1;
                }else if((xRange[1] - moveLen) > chart.getItemCount()){
                    moveLen = xRange[1] - chart.getItemCount();
                }
                outCtrlListener.updateXRange(xRange[0] - moveLen,xRange[1] - moveLen);
                lastScrollerX = currX;
            }
        }
    }
    
    private void dismissKeyBoard(){
        // Closing the keypad without pressing done restores the saved code and name; the done path
        // hides the keypad itself, so its new labels are kept.
        if((keyBoard!=null) && (keyBoard.getVisibility() == View.VISIBLE)){
            keyBoard.setVisibility(View.GONE);
            nameTv.setText(tempName);
            codeTv.setText(tempCode);
        }
    }
    
    private TiParameter getTiParameterByKey(String key){
    	// Maps a saved preference key to the shared parameter object in tiConfig; an unknown or
    	// null key returns null.
    	TiParameter ti = null;
    	if(MQS.smaContentForChartUpTi.equals(key)){
        	ti = tiConfig.ma;
        }else if(MQS.sarContentForChartUpTi.equals(key)){
        	ti = tiConfig.sar;
        }else if(MQS.bbContentForChartUpTi.equals(key)){
        	ti = tiConfig.bb;
        }else if(MQS.dmiContentForChartDownTi.equals(key)){
        	ti = tiConfig.dmi;
        }else if(MQS.macdContentForChartDownTi.equals(key)){
        	ti = tiConfig.macd;
        }else if(MQS.obvContentForChartDownTi.equals(key)){
        	ti = tiConfig.obv;
        }else if(MQS.rocContentForChartDownTi.equals(key)){
        	ti = tiConfig.roc;
        }else if(MQS.rsiContentForChartDownTi.equals(key)){
        	ti = tiConfig.rsi;
        }else if(MQS.stcContentForChartDownTi.equals(key)){
        	ti = tiConfig.stc;
        }else if(MQS.stclContentForChartDownTi.equals(key)){
        	ti = tiConfig.stcl;
        }else if(MQS.volContentForChartDownTi.equals(key)){
        	ti = tiConfig.vol;
        }else if(MQS.willContentForChartDownTi.equals(key)){
        	ti = tiConfig.will;
        }
    	return  ti;
    }
    
    private String getTypeByTiParameter(TiParameter ti){
    	// Reverse mapping for lower indicators only. STC type 1 maps to the stc key and any other
    	// type to the stcl key. Main-plot classes such as MA, Bollinger and SAR return null.
    	String type = null;
    	if(ti instanceof DmiParameter){
    		type = MQS.dmiContentForChartDownTi;
    	}else if(ti instanceof MacdParameter){
    		type = MQS.macdContentForChartDownTi;
    	}else if(ti instanceof ObvParameter){
    		type = MQS.obvContentForChartDownTi;
    	}else if(ti instanceof RocParameter){
    		type = MQS.rocContentForChartDownTi;
    	}else if(ti instanceof SriParameter){
    		type = MQS.rsiContentForChartDownTi;
    	}else if(ti instanceof StcParameter){
    		if((((StcParameter)ti).getType()) == 1){
    			type = MQS.stcContentForChartDownTi;
    		}else{
    			type = MQS.stclContentForChartDownTi;
    		}
    	}else if(ti instanceof VolParameter ){
    		type = MQS.volContentForChartDownTi;
    	}else if(ti instanceof WillianParameter ){
    		type = MQS.willContentForChartDownTi;
    	}
    	return type;
    }
}
