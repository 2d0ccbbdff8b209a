/*
 * Builds the volume lines of a chart from the volume series in oringalData and the settings of a
 * VolParameter. GetTIdata resets the parameter's "Vol" labels, passes the raw volumes to
 * MultiCalculator.calculateVol to fill a volume list and an average list, and stores both in one
 * array field that it returns.
 */
package com.talrotia.chart.ui.ti;

import com.talrotia.chart.ui.ti.parameter.VolParameter;

import java.util.ArrayList;
import java.util.List;

/**
 * 计算VOL
 */
public class VolCalculator extends TiCalculator {
	public VolParameter para = null;
    /**
     * Slot 0 holds the volume line and slot 1 the average line; the same array object is returned
     * by every GetTIdata call.
     */
    private ArrayList[] resultData = new ArrayList[2];

    private String[] subTiName = new String[]{"Vol", "VAvg"};

    public VolCalculator(VolParameter para) {
        this.para = para;
    }

    public String[] getSubTiName() {
        String[] subTiNameTemp = para.getSubTiName();
        // Names from the parameter replace the defaults only when non-empty, and once replaced
        // they stay in the field.
        if (subTiNameTemp != null && subTiNameTemp.length > 0) {
            subTiName = subTiNameTemp;
        }

        return subTiName;
    }

    public TiParameter getBasicPara() {
        return para;
    }

    /**
     * 返回计算完成的技术方法数据。
     * 返回数组可以是多条曲线的数据
     */
    @Override
    public List[] GetTIdata() {

        ArrayList<Double> volumeList = null;
        ArrayList<Double> avgList = null;

        if (para == null || this.oringalData == null || oringalData.getVolumeList() == null) {
            return null;
        }

        // The labels are removed and set again on each call, so with smaDay 5 the average is
        // labelled "5-SMA".
        para.RemovePara("Vol");
        int day = para.getDay();
        boolean bShowSma = para.getShowSma();
        int smaDay = para.getSmaDay();

        para.setPara("Vol", "Vol:", "Vol");
        para.setPara("Vol", smaDay + "-SMA", "VAvg");

        List<Long> volList = oringalData.getVolumeList();

        volumeList = new ArrayList<>();
        avgList = new ArrayList<>();

        boolean bRet = MultiCalculator.calculateVol(volList, volumeList, avgList, bShowSma, day, smaDay);
        resultData[0] = volumeList;

        // Slot 1 takes the average list only when calculateVol reports success.
        if (bRet) {
            resultData[1] = avgList;
        }
        return resultData;
    }

}
