/*
 * Stores two indicator settings: bollDays, default 20, and noStdDev, a double defaulting to 2. The
 * two-argument constructor sets both through the setters, while the no-argument form keeps the
 * defaults.
 */
package com.talrotia.chart.ui.ti.parameter;

import com.talrotia.chart.ui.ti.TiParameter;

public class BBollParameter extends TiParameter {
    int bollDays = 20;
    double noStdDev = 2;

    public BBollParameter() {
        super();
    }

    public BBollParameter(int day, double dev) {
        super();
        setBollDays(day);
        setNoStdDev(dev);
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
