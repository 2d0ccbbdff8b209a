/*
 * Computes four MACD series from closing prices using the three periods of a MacdParameter.
 * GetTIdata requires high, low and close lists, rebuilds the Macd labels with a title made from
 * the periods, and has MultiCalculator.calculateMacd fill four fresh lists; a false result yields
 * null. The parameter can be swapped through setParameter, and the next GetTIdata reads the new
 * one, but a name array already taken by getSubTiName stays in place.
 */
package com.talrotia.chart.ui.ti;

import com.talrotia.chart.ui.ti.parameter.MacdParameter;

import java.util.ArrayList;
import java.util.List;

public class MacdCalculator extends TiCalculator {


    public MacdParameter para = null;
    private ArrayList[] resultData = new ArrayList[4];
    /**
     * Four series in resultData order; only the first three get a label below, and Zero gets none.
     */
    private String[] subTiName = {"MACD1", "MACD2", "Diff", "Zero"};

    public MacdCalculator(MacdParameter para) {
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

    /**
     * Replaces the parameter that GetTIdata and getBasicPara read; a null argument makes GetTIdata
     * return null.
     */
    public void setParameter(MacdParameter para_in) {
        this.para = para_in;
    }

    public MacdParameter getParameter() {
        return this.para;
    }

    @Override
    public List[] GetTIdata() {
        if (para == null || oringalData == null)
            return null;
        if ((null == oringalData.getHighList())
                || (null == oringalData.getLowList())
                || (null == oringalData.getCloseList()))
            return null;
        para.RemovePara("Macd");
        para.setPara("Macd", "MACD1:", "MACD1");
        para.setPara("Macd", "MACD2:", "MACD2");
        para.setPara("Macd", "Diff:", "Diff");
        // Title entry built from the periods; periods 12, 26 and 9 give "12&26/9 MACD".
        para.setPara("Macd", para.getMacd1() + "&" + para.getMacd2() + "/" + para.getDiff() + " MACD", "");

        List<Double> pClose = oringalData.getCloseList();
        List<Double> pHigh = oringalData.getHighList();
        List<Double> pLow = oringalData.getLowList();

        ArrayList<Double> pMacd1List = new ArrayList<Double>();
        ArrayList<Double> pMacd2List = new ArrayList<Double>();
        ArrayList<Double> pDiffList = new ArrayList<Double>();
        ArrayList<Double> pZeroList = new ArrayList<Double>();

        boolean bRet = false;
        int iMacd1 = para.getMacd1();
        int iMacd2 = para.getMacd2();
        int iDiff = para.getDiff();

        // Only the close list is passed in, followed by the four output lists and then the periods
        // in the order macd1, macd2, diff.
        bRet = MultiCalculator.calculateMacd(
                pClose,
                pMacd1List,
                pMacd2List,
                pDiffList,
                pZeroList,
                iMacd1,
                iMacd2,
                iDiff
        );
        // On failure null is returned, as when there is no source data.
        if (bRet) {
            resultData[0] = pMacd1List;
            resultData[1] = pMacd2List;
            resultData[2] = pDiffList;
            resultData[3] = pZeroList;
        } else {
            return null;
        }

        return resultData;
    }


}
