/*
 * Produces the single %B series from the calculateBB pass, driven by the day count and
 * standard-deviation multiplier of a PBParameter. GetTIdata checks the high and low lists,
 * relabels the PB key, runs the calculation into five fresh lists and keeps only the one passed as
 * pbList. The one-slot result array is shared, so each call overwrites what an earlier caller
 * received.
 */
package com.talrotia.chart.ui.ti;

import com.talrotia.chart.ui.ti.parameter.PBParameter;

import java.util.ArrayList;
import java.util.List;

public class PBCalculator extends TiCalculator {


    public PBParameter para = null;
    private ArrayList[] resultData = new ArrayList[1];
    private String[] subTiName = {"%B"};

    public PBCalculator(PBParameter para) {

        this.para = para;
    }

    @Override
    public String[] getSubTiName() {
        // A non-empty name array from the parameter replaces the default and persists even if a
        // later call returns nothing.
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
        // Null is returned before any label changes when high or low is absent or their sizes
        // differ.
        if ((null == oringalData.getHighList())
                || (null == oringalData.getLowList())
                || (oringalData.getHighList().size() != oringalData.getLowList().size()))
            return null;

        para.RemovePara("PB");
        para.setPara("PB", "%B:", "%B");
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
        // The call and its arguments are the same as in the band and width calculators; only the
        // output chosen differs, pbList here against pbList_land for width.
        resultData[0] = pbList;
        return resultData;
    }


}
