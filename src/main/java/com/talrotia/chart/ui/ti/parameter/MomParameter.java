/*
 * Stores one integer day interval, default 10, set by the one-argument constructor or
 * setDayInterval and read by getDayInterval; no range check is applied.
 */
package com.talrotia.chart.ui.ti.parameter;

import com.talrotia.chart.ui.ti.TiParameter;

public class MomParameter extends TiParameter {

    int iDayInterval = 10;

    public MomParameter() {
        super();
    }

    public MomParameter(int iDayInterval) {
        super();

        this.iDayInterval = iDayInterval;

    }

    public int getDayInterval() {
        return iDayInterval;
    }

    public void setDayInterval(int iDayInterval) {
        this.iDayInterval = iDayInterval;
    }
}
