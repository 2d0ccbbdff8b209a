package com.talrotia.android.chart;

import com.talrotia.chart.ui.ti.ChartDataFormatter;
import com.talrotia.chart.ui.ti.OriginalData;
import com.talrotia.chart.ui.ti.TiParameter;
import com.talrotia.network.http.HTTPConnectController;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The chart model class represents the Model in the Model/View/Controller pattern.
 */
public class ChartModel {
    private HashMap<String, String> codeInfoMap;
    private OriginalData chartData;

    private String code;
    private String interval;
    private String mainShape;
    private List<TiParameter> upTiParams;
    private List<TiParameter> downTiParams;
    private int infoItem = -1;
    /**
     * Index range of the shown data; setCode and setInterval reset it to 0 to 1.
     */
    private double[] xRange = new double[] {0, 0};
    /**
     * NaN in both slots means no crosshair is shown.
     */
    private double[] crossValue = new double[] {Double.NaN, Double.NaN};
    private boolean isNextMonthFut = false;
	/**
	 * Public and never touched inside this class.
	 */
	public ArrayList<Map<String, Object>> ssDataBeforHistory = new ArrayList<Map<String, Object>>();

    /**
     * Get the stock code.
     */
    public String getCode() {
        return code;
    }

    /**
     * Set the stock code.
     */
    public void setCode(String code) {
    	// Reset on every call, even when the code does not change, and set again below only for
    	// futures.
    	isNextMonthFut = false;
        // True when the codes differ by reference or by value, so passing null twice does nothing.
        if (code != this.code || (code != null && !code.equals(this.code))) {
            HTTPConnectController.ReqTypeOfChart type = ChartCommand.getTypeForChart(code);
            if (HTTPConnectController.ReqTypeOfChart.Future.equals(type)) {
            	// For a next month future, a day, week or month interval is replaced by "I60",
            	// which has a matching option.
            	isNextMonthFut = getIsNeedDWM(code);
            	if (isNextMonthFut) {
					String interval = getInterval();
					if (ChartDataFormatter.isDayWeekMonth(interval)) {
						interval = "I60";
					}
					this.interval = interval;
				}
            } else if (HTTPConnectController.ReqTypeOfChart.Index.equals(type)) {
                String interval = getInterval();
                // Index codes use I103 to I105 for day, week and month; other codes use I100 to
                // I102. For example "I101" becomes "I104" for an index.
                if ("I100".equals(interval)) interval = "I103";
                else if ("I101".equals(interval)) interval = "I104";
                else if ("I102".equals(interval)) interval = "I105";
                this.interval = interval;
            } else {
                String interval = getInterval();
                if ("I103".equals(interval)) interval = "I100";
                else if ("I104".equals(interval)) interval = "I101";
                else if ("I105".equals(interval)) interval = "I102";
                this.interval = interval;
            }
            // The code is stored only after the interval is mapped, because the mapping reads the
            // interval through getInterval.
            this.code = code;
            // Everything tied to the old code is cleared so the view reloads it for the new one.
            this.codeInfoMap = null;
            setCrossValue(Double.NaN, Double.NaN);
            setInfoItem(-1);
            setChartData(null);
            setXRange(0, 1);
        }
    }

    /**
     * Get the interval parameter.
     */
    public String getInterval() {
        return interval;
    }

    /**
     * Set the interval parameter.
     */
    public void setInterval(String interval) {
        // The same mapping as setCode, keyed on the current code, so a selector sending "I100" for
        // an index stores "I103".
        if (interval != this.interval || (interval != null && !interval.equals(this.interval))) {
            HTTPConnectController.ReqTypeOfChart type = ChartCommand.getTypeForChart(code);
            if (HTTPConnectController.ReqTypeOfChart.Index.equals(type)) {
                if ("I100".equals(interval)) interval = "I103";
                else if ("I101".equals(interval)) interval = "I104";
                else if ("I102".equals(interval)) interval = "I105";
            } else {
                if ("I103".equals(interval)) interval = "I100";
                else if ("I104".equals(interval)) interval =  "I101";
                else if ("I105".equals(interval)) interval = "I102";
            }
            this.interval = interval;
            // Any real change clears the data, crosshair, info item and range so they are fetched
            // again.
            setCrossValue(Double.NaN, Double.NaN);
            setInfoItem(-1);
            setChartData(null);
            setXRange(0, 1);
        }
    }

    /**
     * Get main shape type: "Candle", "HighLow", "Line", "Area".
     */
    public String getMainShape() {
        return mainShape;
    }

    /**
     * Set the main shape type: "Candle", "HighLow", "Line", "Area".
     */
    public void setMainShape(String mainShape) {
        this.mainShape = mainShape;
    }

    /**
     * Get technical index for first panel 
     */
    public List<TiParameter> getUpTiParams() {
        return upTiParams;
    }

    /**
     * Set technical index for first panel
     */
    public void setUpTiParams(List<TiParameter> upTiParams) {
        this.upTiParams = upTiParams;
    }

    /**
     * Get technical index for second panel.
     */
    public List<TiParameter> getDownTiParams() {
        return downTiParams;
    }

    /**
     * Set technical index for second panel.
     */
    public void setDownTiParams(List<TiParameter> downTiParams) {
        this.downTiParams = downTiParams;
    }
    
    /**
     * Get chart data.
     */
    public OriginalData getChartData() {
        return chartData;
    }
    
    /**
     * Set chart data.
     */
    public void setChartData(OriginalData chartData) {
        this.chartData = chartData;
    }
    
    /**
     * Get xRange
     * The range of data index.
     * @return 0:min, 1:max
     */
    public double[] getXRange() {
        // Returns the live array, so changes by the caller reach the model.
        return xRange;
    }

    /**
     * Set xRange
     * @param min   min index of chart data
     * @param max	max index of chart data
     */
    public void setXRange(double min, double max) {
        xRange[0] = min;
        xRange[1] = max;
    }
    
    /**
     * Get crossValue
     * @return 0:the x data index, 1:the y data value
     */
    public double[] getCrossValue() {
        return crossValue;
    }

    /**
     * Set crossValue
     * @param x the x data index
     * @param y the y data value
     */
    public void setCrossValue(double x, double y) {
        crossValue[0] = x;
        crossValue[1] = y;
    }

    /**
     * Get infoItem
     * @return the data index of info view.
     */
    public int getInfoItem() {
        return infoItem;
    }

    /**
     * Set infoItem
     * @param dataIndex the data index of info view.
     */
    public void setInfoItem(int dataIndex) {
        this.infoItem = dataIndex;
    }

    /**
     * Get code info map
     */
    public HashMap<String, String> getCodeInfoMap() {
        return codeInfoMap;
    }

    /**
     * Set code info map
     */
    public void setCodeInfoMap(HashMap<String, String> infoMap) {
        this.codeInfoMap = infoMap;
    }
    
    public boolean isNextMonthFut(){
    	return isNextMonthFut;
    }

   /**
    * True when the short code ends with "*" or the future month is 1.
    */
   private boolean getIsNeedDWM(String code) {
	   // Starts true, so a short code ending in "*" or with a future month of 1 gives true and any
	   // other month gives false.
	   boolean result = true;
		String shortCode = ChartCommand.getShortCode(code);
		if (shortCode != null && shortCode.endsWith("*")) {
			result = true;
		} else if (1 != ChartCommand.getFutMonth(shortCode)) {
			result = false;
		}
		return result;
	}
  
}
