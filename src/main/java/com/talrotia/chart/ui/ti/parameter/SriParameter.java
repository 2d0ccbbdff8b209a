/*
 * Holds three settings: a day count, default 14, an SMA flag, default true, and an SMA day count,
 * default 5. The three-argument constructor takes them in the order day, flag, SMA days and sets
 * each through its setter.
 */
package com.talrotia.chart.ui.ti.parameter;

import com.talrotia.chart.ui.ti.TiParameter;

public class SriParameter extends TiParameter {

    int day = 14;
    boolean bShowSma = true;
    int smaDay = 5;


    public SriParameter() {
        super();
    }

    public SriParameter(int iDay, boolean bShow, int smaday) {
        super();

        setDay(iDay);
        setShowSma(bShow);
        setSmaDay(smaday);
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
