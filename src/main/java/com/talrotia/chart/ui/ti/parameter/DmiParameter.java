/*
 * Holds a day interval, default 14, and a flag for showing ADXR, default false. The accessor names
 * DayInterval and ShowADXR differ from the field names iDMIDay and bShowADXR, and the two-argument
 * constructor goes through the setters.
 */
package com.talrotia.chart.ui.ti.parameter;

import com.talrotia.chart.ui.ti.TiParameter;

public class DmiParameter extends TiParameter {
    int iDMIDay = 14;
    boolean bShowADXR = false;

    public DmiParameter() {
        super();
    }

    public DmiParameter(int iDayInterval, boolean bShow) {
        super();

        setDayInterval(iDayInterval);
        setShowADXR(bShow);
    }

    public int getDayInterval() {
        return iDMIDay;
    }

    public void setDayInterval(int iDayInterval) {
        this.iDMIDay = iDayInterval;
    }

    public boolean getShowADXR() {
        return bShowADXR;
    }

    public void setShowADXR(boolean bShow) {
        this.bShowADXR = bShow;
    }
}
