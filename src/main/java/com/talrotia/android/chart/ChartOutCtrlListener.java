package com.talrotia.android.chart;

import com.talrotia.aoschart.ChartStyleHolder;
import com.talrotia.chart.ui.ti.OriginalData;
import com.talrotia.chart.ui.ti.TiParameter;

import java.util.HashMap;
import java.util.List;

/**
 * This listener receive events from chart view and call controller to command 
 * model to change it and update chart view which will read the updated data of 
 * model.
 */
public interface ChartOutCtrlListener {
    /**
     * Update the chart data.
     */
    public void updateChartData(ChartModel model, int position, boolean isMoveToRaw);

    
    /**
     * Update the crossing of Candle/HighLow/...
     */
    public void updateCrossValue(double x, double y);

    /**
     * Change stock code.
     */
    public void changeCode(String code);

    /**
     * Change interval.
     */
    public void changeInterval(String interval);

    /**
     * Set the main shape.
     */
    public void setMainShapeType(String mainShape);
    
    /**
     *  Called by view to ask controller to refresh.
     */
    public void refresh();

    /**
     * Update the xRange
     */
    public void updateXRange(double min, double max);

    /**
     * Update the index of data to show on info view
     */
    public void updateInfoItem(int index);

    /**
     * Update the code info
     */
    public void updateCodeInfo(ChartModel model, HashMap<String, String> infoMap);

    /**
     * Replace model and notify all listener to update view.
     */
    public void changeNewChartData(ChartModel model, OriginalData chartData);
    /**
     * Update TI styles. 
     */ 
    public void tiStyleChg(ChartStyleHolder styleHolder);
    
    /**
     * Update TI parameters. 
     */
    public void tiParamChg(List<TiParameter> list);
    /**
     * Add ti to main.
     * @param isUp
     * @param tiParam
     */
     public void addTi(boolean isUp, TiParameter tiParam) ;
     /**
      * Remove Ti from main
      * @param isUp
      * @param tiParam
      */
     public void removeTi (boolean isUp, TiParameter tiParam);
     
}
