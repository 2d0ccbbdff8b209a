/*
 * Stores one integer day interval, default 10, given to the constructor or setDayInterval and
 * returned unchanged by getDayInterval.
 */
package com.talrotia.chart.ui.ti.parameter;

import com.talrotia.chart.ui.ti.TiParameter;

public class RocParameter extends TiParameter {
    int iDayInterval = 10;

    public RocParameter() {
        super();
    }

    public RocParameter(int iDayInterval) {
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
