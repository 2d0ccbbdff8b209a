/*
 * Computes lower, middle and upper band series from the bar data in oringalData, inherited from
 * TiCalculator, using the day count and standard-deviation multiplier of a BBollParameter.
 * GetTIdata first rewrites the parameter's BB labels, then lets MultiCalculator.calculateBB fill
 * five fresh lists and keeps three of them. Every call returns the same resultData array, so a
 * caller still holding an earlier result sees its slots replaced.
 */
package com.talrotia.chart.ui.ti;

import com.talrotia.chart.ui.ti.parameter.BBollParameter;

import java.util.ArrayList;
import java.util.List;

public class BBollCalculator extends TiCalculator {


    public BBollParameter para = null;
    private ArrayList[] resultData = new ArrayList[3];
    /**
     * Default names follow the resultData order: index 0 lower, 1 middle, 2 upper.
     */
    private String[] subTiName = {"Lower", "Middle", "Upper"};

    public BBollCalculator(BBollParameter para) {

        this.para = para;
    }

    @Override
    public String[] getSubTiName() {
        // A non-empty name array from the parameter overwrites the field, so a later null or empty
        // array leaves the last replacement in place.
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
        // Only the high and low lists are tested, for presence and equal length; if either test
        // fails, null is returned before any label is touched.
        if ((null == oringalData.getHighList())
                || (null == oringalData.getLowList())
                || (oringalData.getHighList().size() != oringalData.getLowList().size()))
            return null;

        // The BB entries are removed before the three labels are set, and this happens on every
        // call.
        para.RemovePara("BB");
        para.setPara("BB", "Upper BB:", "Upper");
        para.setPara("BB", "Middle BB:", "Middle");
        para.setPara("BB", "Lower BB:", "Lower");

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
        // Of the five lists calculateBB fills, only lower, middle and upper are kept, in the order
        // of subTiName; the other two are dropped.
        resultData[0] = pLowerList;
        resultData[1] = pMiddleList;
        resultData[2] = pUpperList;
        return resultData;
    }


}
