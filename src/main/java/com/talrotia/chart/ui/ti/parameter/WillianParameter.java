/*
 * Holds the settings WilliamCalcultor reads: n_diff, default 14, smaDay, default 5, and the SMA
 * flag, default true. n_diff appears in the %R label, smaDay appears in the SMA label, and the
 * flag decides whether the SMA list is returned.
 */
package com.talrotia.chart.ui.ti.parameter;

import com.talrotia.chart.ui.ti.TiParameter;

public class WillianParameter extends TiParameter {
    private int n_diff = 14;
    private int smaDay = 5;
    private boolean bShowSma = true;

    public WillianParameter() {
        super();
    }

    public WillianParameter(int n_diff, int smaDay, boolean bShowSma) {
        this.n_diff = n_diff;
        this.smaDay = smaDay;
        this.bShowSma = bShowSma;
    }

    public int getN_diff() {
        return n_diff;
    }

    public void setN_diff(int n_diff) {
        this.n_diff = n_diff;
    }

    public int getSmaDay() {
        return smaDay;
    }

    public void setSmaDay(int smaDay) {
        this.smaDay = smaDay;
    }

    public boolean getShowSma() {
        return this.bShowSma;
    }

    public void setShowSma(boolean bShow) {
        this.bShowSma = bShow;
    }

}
