/*
 * Computes a rate-of-change series and a companion series from closing prices over the day
 * interval of a RocParameter, returning both in a shared two-slot array. Only the close list is
 * required; the parameter's Roc label is rewritten on each call.
 */
package com.talrotia.chart.ui.ti;

import com.talrotia.chart.ui.ti.parameter.RocParameter;

import java.util.ArrayList;
import java.util.List;

public class RocCalculator extends TiCalculator {


    public RocParameter para = null;
    private ArrayList[] resultData = new ArrayList[2];
    private String[] subTiName = {"Roc", "RAvg"};

    public RocCalculator(RocParameter para) {

        this.para = para;
    }

    @Override
    public String[] getSubTiName() {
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
        if (null == oringalData.getCloseList())
            return null;

        para.RemovePara("Roc");
        // One label, for the first series only; an interval of 12 gives "12 ROC".
        para.setPara("Roc", para.getDayInterval() + " ROC", "Roc");

        List<Double> pClose = oringalData.getCloseList();

        ArrayList<Double> pCloseList = new ArrayList<Double>();
        ArrayList<Double> pZeroList = new ArrayList<Double>();

        // Nothing returned by calculateRoc is inspected; the two lists are returned as the call
        // left them.
        MultiCalculator.calculateRoc(
                pClose,
                pCloseList,
                pZeroList,
                para.getDayInterval()
        );

        resultData[0] = pCloseList;
        resultData[1] = pZeroList;


        return resultData;
    }


}
