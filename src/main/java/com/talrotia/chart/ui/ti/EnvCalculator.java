/*
 * Computes an upper, middle and lower envelope around the close series, using an integer EMA
 * length and a double envelope value from the EnvParameter. GetTIdata requires high, low and close
 * lists, registers a title and three labels under the Env key, and passes only the close list to
 * MultiCalculator.calculateEnv. It checks the boolean result of that call and returns the shared
 * resultData only when the call succeeds.
 */
package com.talrotia.chart.ui.ti;

import com.talrotia.chart.ui.ti.parameter.EnvParameter;

import java.util.ArrayList;
import java.util.List;

public class EnvCalculator extends TiCalculator {


    public EnvParameter para = null;
    private ArrayList[] resultData = new ArrayList[3];
    /**
     * The order matches resultData: index 0 upper, 1 middle, 2 lower.
     */
    private String[] subTiName = {"Upper BB", "Middle BB", "Lower BB"};

    public EnvCalculator(EnvParameter para) {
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
        // High and low must exist for this check to pass, although only the close list is used
        // below.
        if ((null == oringalData.getHighList()) || (null == oringalData.getLowList()) || null == oringalData.getCloseList())
            return null;

        para.RemovePara("Env");
        // Title entry with an empty third argument, set before the three per-line labels.
        para.setPara("Env", "Envelopes ", "");
        para.setPara("Env", "Upper BB:", "Upper BB");
        para.setPara("Env", "Middle BB:", "Middle BB");
        para.setPara("Env", "Lower BB:", "Lower BB");

        List<Double> pClose = oringalData.getCloseList();


        ArrayList<Double> pUpperList = new ArrayList<Double>();
        ArrayList<Double> pMiddileList = new ArrayList<Double>();
        ArrayList<Double> pLowerList = new ArrayList<Double>();

        boolean bRet = false;
        int iEma = para.getEma();
        // The envelope value is a double despite its i prefix, so a fractional setting reaches
        // calculateEnv as it is.
        double iEnv = para.getEnv();

        bRet = MultiCalculator.calculateEnv(
                pClose,
                pUpperList,
                pMiddileList,
                pLowerList,
                iEma,
                iEnv
        );


        // On failure null is returned, so the previous call's lists are not returned again.
        if (bRet) {
            resultData[0] = pUpperList;
            resultData[1] = pMiddileList;
            resultData[2] = pLowerList;
        } else {
            return null;
        }

        return resultData;
    }

}
