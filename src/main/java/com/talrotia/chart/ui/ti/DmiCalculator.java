/*
 * Builds the +DI, -DI, ADX and, optionally, ADXR series from close, high and low lists, with the
 * look-back taken from the DmiParameter day interval. GetTIdata rewrites the parameter's Dmi
 * labels, including a title built from that interval, then lets MultiCalculator.calculateDmi fill
 * four fresh lists. Whether ADXR is labelled and whether it is returned both depend on
 * getShowADXR, which is read separately at each point.
 */
package com.talrotia.chart.ui.ti;

import com.talrotia.chart.ui.ti.parameter.DmiParameter;

import java.util.ArrayList;
import java.util.List;

public class DmiCalculator extends TiCalculator {
    public DmiParameter para = null;
    private ArrayList[] resultData = new ArrayList[4];
    private String[] subTiName = {"+DI", "-DI", "ADX", "ADXR"};

    public DmiCalculator(DmiParameter para) {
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
        // All three price lists must be present; their lengths are not compared here.
        if ((null == oringalData.getHighList())
                || (null == oringalData.getLowList())
                || (null == oringalData.getCloseList()))
            return null;


        para.RemovePara("Dmi");
        para.setPara("Dmi", "+DI:", "+DI");
        para.setPara("Dmi", "-DI:", "-DI");
        para.setPara("Dmi", "ADX:", "ADX");
        // The ADXR label is added only when the series will be returned, which matches the null
        // slot set further down.
        if (para.getShowADXR())
            para.setPara("Dmi", "ADXR:", "ADXR");
        // Title entry with an empty third argument; an interval of 14 gives "14 DMI".
        para.setPara("Dmi", para.getDayInterval() + " DMI", "");


        List<Double> cList = oringalData.getCloseList();
        List<Double> hList = oringalData.getHighList();
        List<Double> lList = oringalData.getLowList();

        ArrayList<Double> pPosDI14List = new ArrayList<Double>();
        ArrayList<Double> pNegDI14List = new ArrayList<Double>();
        ArrayList<Double> pADXList = new ArrayList<Double>();
        ArrayList<Double> pADXRList = new ArrayList<Double>();

        // The argument order is close, high, low, which differs from the high, low, close order
        // used by the band calculators; the four output lists and then the interval follow.
        MultiCalculator.calculateDmi(
                cList,
                hList,
                lList,
                pPosDI14List,
                pNegDI14List,
                pADXList,
                pADXRList,
                para.getDayInterval()
        );
        resultData[0] = pPosDI14List;
        resultData[1] = pNegDI14List;
        resultData[2] = pADXList;
        // The slot is cleared explicitly because resultData is reused; without this, an ADXR list
        // from an earlier call would still be returned after ADXR was switched off.
        if (para.getShowADXR())
            resultData[3] = pADXRList;
        else
            resultData[3] = null;

        return resultData;
    }


}
