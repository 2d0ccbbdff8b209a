/*
 * Stores the int iEma, default 20, and the double iEnv, default 5, exposed through getEma, getEnv,
 * setEma and setEnv. The two-argument constructor writes both fields directly.
 */
package com.talrotia.chart.ui.ti.parameter;

import com.talrotia.chart.ui.ti.TiParameter;

public class EnvParameter extends TiParameter {

    int iEma = 20;
    double iEnv = 5d;

    public EnvParameter() {
        super();
    }

    public EnvParameter(int ema, double env) {
        super();
        this.iEma = ema;
        this.iEnv = env;
    }

    public int getEma() {
        return iEma;
    }

    public double getEnv() {
        return iEnv;
    }

    public void setEma(int ema) {
        this.iEma = ema;
    }

    public void setEnv(double env) {
        this.iEnv = env;
    }

}
