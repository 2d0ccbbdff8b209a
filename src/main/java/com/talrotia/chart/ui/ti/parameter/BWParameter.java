/*
 * Stores the same pair of settings as BBollParameter, bollDays default 20 and noStdDev default 2,
 * in a separate type. Its two-argument constructor writes the fields directly rather than through
 * the setters.
 */
package com.talrotia.chart.ui.ti.parameter;

import com.talrotia.chart.ui.ti.TiParameter;

public class BWParameter extends TiParameter {

    int bollDays = 20;
    double noStdDev = 2;

    public BWParameter() {
        super();
    }

    public BWParameter(int bollDays, double noStdDev) {
        super();
        this.bollDays = bollDays;
        this.noStdDev = noStdDev;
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
