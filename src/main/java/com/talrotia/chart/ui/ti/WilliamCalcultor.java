/*
 * Produces the Williams' %R line and its moving average from the high, low and close series in
 * oringalData, using a WillianParameter. GetTIdata rebuilds the parameter's "Will" labels and
 * hands the series to MultiCalculator.calculateWilliam. On success it places the %R list, and the
 * SMA list if the SMA is shown, into an array field that every call returns.
 */
package com.talrotia.chart.ui.ti;

import com.talrotia.chart.ui.ti.parameter.WillianParameter;

import java.util.ArrayList;
import java.util.List;

public class WilliamCalcultor extends TiCalculator {
	public WillianParameter para = null;
    private ArrayList<Double>[] TiData = new ArrayList[2];
    private String[] subTiName = new String[]{"Will", "WSma"};

    public WilliamCalcultor(WillianParameter para) {
        this.para = para;
    }

    public String[] getSubTiName() {
        String[] subTiNameTemp = para.getSubTiName();
        if (subTiNameTemp != null && subTiNameTemp.length > 0) {
            subTiName = subTiNameTemp;
        }

        return subTiName;
    }

    public TiParameter getBasicPara() {
        return para;
    }


    @Override
    public ArrayList[] GetTIdata() {
        // Returns null when the parameter or the high or low series is missing, or when high and
        // low differ in length.
        if (para == null || this.oringalData == null || oringalData.getHighList() == null
                || oringalData.getLowList() == null || (oringalData.getHighList().size() != oringalData.getLowList().size())) {
            return null;
        }

        int n_diff = para.getN_diff();
        int smaDay = para.getSmaDay();
        boolean bShowSma = para.getShowSma();

        para.RemovePara("Will");

        // With n_diff 14 and smaDay 5 the labels read "14 Williams' %R:" and "5-SMA:".
        para.setPara("Will", para.getN_diff() + " Williams' %R:", "Will");
        para.setPara("Will", smaDay + "-SMA:", "WSma");

        List<Double> highList = oringalData.getHighList();
        List<Double> lowList = oringalData.getLowList();
        List<Double> clsList = oringalData.getCloseList();


        ArrayList<Double> willList = new ArrayList<>();
        ArrayList<Double> smaList = new ArrayList<>();

        boolean bRet = MultiCalculator.calculateWilliam(highList, lowList, clsList, willList, smaList, n_diff, smaDay, bShowSma);

        if (bRet) {
            TiData[0] = willList;
            if (para.getShowSma())
                TiData[1] = smaList;
            else
                TiData[1] = null;
        }
        return TiData;
    }

}
