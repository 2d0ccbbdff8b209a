/*
 * Holds settings for five lines, each given by a day count and a boolean flag, plus one integer
 * type shared by all five. Slot k is read through getDayk and getSmak, so slot 1 pairs iDay1 with
 * bSma1. The eleven-argument constructor sets every value through its setter, taking the days
 * first, then the type, then the flags.
 */
package com.talrotia.chart.ui.ti.parameter;

import com.talrotia.chart.ui.ti.TiParameter;

public class MaParameter extends TiParameter {
    /**
     * Default periods are 10, 20, 50, 100 and 250 days, in slot order.
     */
    int iDay1 = 10, iDay2 = 20, iDay3 = 50, iDay4 = 100, iDay5 = 250;
    /**
     * Defaults to 0; no range check is applied to the values it takes.
     */
    int type = 0;
    /**
     * The first four flags default to true and the fifth to false, so a default instance pairs 250
     * days with a false flag.
     */
    boolean bSma1 = true, bSma2 = true, bSma3 = true, bSma4 = true, bSma5 = false;

    public MaParameter() {
        super();
    }

    public MaParameter(int d1, int d2, int d3, int d4, int d5, int type, boolean bSma1, boolean bSma2, boolean bSma3, boolean bSma4, boolean bSma5) {
        super();
        setDay1(d1);
        setDay2(d2);
        setDay3(d3);
        setDay4(d4);
        setDay5(d5);
        setType(type);
        setSma1(bSma1);
        setSma2(bSma2);
        setSma3(bSma3);
        setSma4(bSma4);
        setSma5(bSma5);
    }

    public boolean getSma1() {
        return this.bSma1;
    }

    public boolean getSma2() {
        return this.bSma2;
    }

    public boolean getSma3() {
        return this.bSma3;
    }

    public boolean getSma4() {
        return this.bSma4;
    }

    public boolean getSma5() {
        return this.bSma5;
    }

    public int getDay1() {
        return this.iDay1;
    }

    public int getDay2() {
        return this.iDay2;
    }

    public int getDay3() {
        return this.iDay3;
    }

    public int getDay4() {
        return this.iDay4;
    }

    public int getDay5() {
        return this.iDay5;
    }

    public void setSma1(boolean bSma) {
        this.bSma1 = bSma;
    }

    public void setSma2(boolean bSma) {
        this.bSma2 = bSma;
    }

    public void setSma3(boolean bSma) {
        this.bSma3 = bSma;
    }

    public void setSma4(boolean bSma) {
        this.bSma4 = bSma;
    }

    public void setSma5(boolean bSma) {
        this.bSma5 = bSma;
    }

    public void setDay1(int iDay) {
        this.iDay1 = iDay;
    }

    public void setDay2(int iDay) {
        this.iDay2 = iDay;
    }

    public void setDay3(int iDay) {
        this.iDay3 = iDay;
    }

    public void setDay4(int iDay) {
        this.iDay4 = iDay;
    }

    public void setDay5(int iDay) {
        this.iDay5 = iDay;
    }

    public int getType() {
        return this.type;
    }

    public void setType(int type) {
        this.type = type;
    }

}
