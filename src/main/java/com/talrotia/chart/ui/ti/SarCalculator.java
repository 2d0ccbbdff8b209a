/*
 * Computes one SAR series from high and low prices using the maximum and minimum speed values of a
 * SarParameter. GetTIdata needs high and low lists of equal length, labels the single line, and
 * has MultiCalculator.calculateSAR fill a fresh list over the full length of the high list.
 */
package com.talrotia.chart.ui.ti;

import com.talrotia.chart.ui.ti.parameter.SarParameter;

import java.util.ArrayList;
import java.util.List;

public class SarCalculator extends TiCalculator {


    public SarParameter para = null;
    private ArrayList[] resultData = new ArrayList[1];
    private String[] subTiName = {"Sar"};

    public SarCalculator(SarParameter para) {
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
        if ((null == oringalData.getHighList())
                || (null == oringalData.getLowList())
                || (oringalData.getHighList().size() != oringalData.getLowList().size()))
            return null;
        para.RemovePara("Sar");
        para.setPara("Sar", "SAR:", "Sar");

        double fMax = para.getMaxSpeed();
        double fMin = para.getMinSpeed();

        List<Double> pHigh = oringalData.getHighList();
        List<Double> pLow = oringalData.getLowList();

        ArrayList<Double> pSarList = new ArrayList<Double>();

        // The high list's length serves as the count; the earlier check guarantees it equals the
        // low list's length.
        int listLen = pHigh.size();

        // The two speed values come first, maximum before minimum, followed by the price lists,
        // the output list and the count.
        MultiCalculator.calculateSAR(fMax,
                fMin,
                pHigh,
                pLow,
                pSarList,
                listLen
        );
        resultData[0] = pSarList;
        return resultData;
    }


}
