/*
 * Stores three integer periods read through getMacd1, getMacd2 and getDiff, defaulting to 12, 26
 * and 9. The three-argument constructor assigns them in that order without checks, so any int,
 * including zero or a negative, is kept.
 */
package com.talrotia.chart.ui.ti.parameter;

import com.talrotia.chart.ui.ti.TiParameter;

public class MacdParameter extends TiParameter {
    private int iMacd1 = 12;
    private int iMacd2 = 26;
    private int iDiff = 9;

    public MacdParameter() {
        super();
    }

    public MacdParameter(int macd1, int macd2, int diff) {
        super();
        iMacd1 = macd1;
        iMacd2 = macd2;
        iDiff = diff;
    }

    public int getMacd1() {
        return iMacd1;
    }

    public int getMacd2() {
        return iMacd2;
    }

    public int getDiff() {
        return iDiff;
    }

    public void setMacd1(int macd) {
        iMacd1 = macd;
    }

    public void setMacd2(int macd) {
        iMacd2 = macd;
    }

    public void setDiff(int diff) {
        iDiff = diff;
    }

}
