/*
 * Holds the settings VolCalculator reads: day, default 14, the SMA flag, default true, and smaDay,
 * default 5. The calculator turns smaDay into its average label, so the default gives "5-SMA". The
 * three-argument constructor sets each value through its setter.
 */
package com.talrotia.chart.ui.ti.parameter;

import com.talrotia.chart.ui.ti.TiParameter;

public class VolParameter extends TiParameter {
    int day = 14;
    boolean bShowSma = true;
    int smaDay = 5;

    public VolParameter() {
        super();
    }

    public VolParameter(int day, boolean bShow, int smaDay) {
        super();

        setDay(day);
        setShowSma(bShow);
        setSmaDay(smaDay);
    }

    public void setDay(int day) {
        this.day = day;
    }

    public int getDay() {
        return this.day;
    }

    public void setSmaDay(int smaday) {
        this.smaDay = smaday;
    }

    public int getSmaDay() {
        return this.smaDay;
    }

    public void setShowSma(boolean bShow) {
        this.bShowSma = bShow;
    }

    public boolean getShowSma() {
        return this.bShowSma;
    }
}
