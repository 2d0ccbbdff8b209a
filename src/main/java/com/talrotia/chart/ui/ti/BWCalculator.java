/*
 * Produces one band-width series from the same calculateBB pass used for the bands, driven by the
 * day count and standard-deviation multiplier of a BWParameter. GetTIdata checks the high and low
 * lists, relabels the BW key, runs the calculation into five fresh lists and returns only the one
 * passed as pbList_land. The one-slot result array is shared across calls and overwritten each
 * time.
 */
package com.talrotia.chart.ui.ti;

import com.talrotia.chart.ui.ti.parameter.BWParameter;

import java.util.ArrayList;
import java.util.List;

public class BWCalculator extends TiCalculator {


    public BWParameter para = null;
    private ArrayList[] resultData = new ArrayList[1];
    private String[] subTiName = {"BW"};

    public BWCalculator(BWParameter para) {

        this.para = para;
    }

    @Override
    public String[] getSubTiName() {
        // A non-empty name array from the parameter replaces the default and stays even if a later
        // call returns null or an empty array.
        String[] subTiNameTemp = para.getSubTiName();
        if (subTiNameTemp != null && subTiNameTemp.length > 0) {
            subTiName = subTiNameTemp;
        }
        return subTiName;
    }
    @Override
    public TiParameter getBasicPara() {
        return para;
    }

    @Override
    public List[] GetTIdata() {
        if (para == null || oringalData == null)
            return null;
        // Null is returned before any relabelling when high or low is absent or their sizes
        // differ.
        if ((null == oringalData.getHighList())
                || (null == oringalData.getLowList())
                || (oringalData.getHighList().size() != oringalData.getLowList().size()))
            return null;

        para.RemovePara("BW");
        para.setPara("BW", "Band Width:", "BW");

        int days = para.getBollDays();
        double noStdDev = para.getNoStdDev();

        List<Double> pHigher = oringalData.getHighList();
        List<Double> pLower = oringalData.getLowList();
        List<Double> pClose = oringalData.getCloseList();

        ArrayList<Double> pLowerList = new ArrayList<Double>();
        ArrayList<Double> pUpperList = new ArrayList<Double>();
        ArrayList<Double> pMiddleList = new ArrayList<Double>();
        ArrayList<Double> pbList = new ArrayList<Double>();
        ArrayList<Double> pbList_land = new ArrayList<Double>();

        MultiCalculator.calculateBB(pHigher,
                pLower,
                pClose,
                days,
                noStdDev,
                pLowerList,
                pUpperList,
                pbList,
                pbList_land,
                pMiddleList
        );
        // The band lists are computed but discarded; only pbList_land reaches the caller.
        resultData[0] = pbList_land;
        return resultData;
    }


}
