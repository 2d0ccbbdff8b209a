/*
 * Stores bollDays, default 20, and noStdDev, a double defaulting to 2, with getters and setters.
 * The two-argument constructor assigns the fields directly, taking the day count first and the
 * double second.
 */
package com.talrotia.chart.ui.ti.parameter;

import com.talrotia.chart.ui.ti.TiParameter;

public class PBParameter extends TiParameter {
    int bollDays = 20;
    double noStdDev = 2;

    public PBParameter() {
        super();
    }

    public PBParameter(int day, double dev) {
        super();
        this.bollDays = day;
        this.noStdDev = dev;
    }


    public int getBollDays() {
        return bollDays;
    }

    public void setBollDays(int bollDays) {
        this.bollDays = bollDays;
    }

    public double getNoStdDev() {
        return noStdDev;
    }

    public void setNoStdDev(double noStdDev) {
        this.noStdDev = noStdDev;
    }


}
