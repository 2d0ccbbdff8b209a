/*
 * Holds two pairs of day counts plus an integer type: the K and D days and the pK and pD days,
 * both pairs defaulting to 18 and 5, with the type defaulting to 0.
 */
package com.talrotia.chart.ui.ti.parameter;

import com.talrotia.chart.ui.ti.TiParameter;

public class StcParameter extends TiParameter {
    int iPC_K_Day = 18;
    int iPC_D_Day = 5;
    int iType = 0;

    int iPC_pK_Day = 18;
    int iPC_pD_Day = 5;

    public StcParameter() {
        super();
    }

    /**
     * Arguments map in order to K days, D days, type, pK days and pD days, so the type sits
     * between the two pairs.
     */
    public StcParameter(int kday, int dday, int type, int kpday, int dpday) {
        super();
        this.iPC_K_Day = kday;
        this.iPC_D_Day = dday;
        this.iType = type;

        this.iPC_pK_Day = kpday;
        this.iPC_pD_Day = dpday;
    }

    public int getKDay() {
        return iPC_K_Day;
    }

    public int getDDay() {
        return iPC_D_Day;
    }

    public int getpKDay() {
        return iPC_pK_Day;
    }

    public int getpDDay() {
        return iPC_pD_Day;
    }

    public int getType() {
        return iType;
    }

    public void setKDay(int iDay) {
        this.iPC_K_Day = iDay;
    }

    public void setDDay(int iDay) {
        this.iPC_D_Day = iDay;
    }

    public void setpKDay(int iDay) {
        this.iPC_pK_Day = iDay;
    }

    public void setpDDay(int iDay) {
        this.iPC_pD_Day = iDay;
    }

    public void setType(int type) {
        this.iType = type;
    }


}
