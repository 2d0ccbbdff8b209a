/*
 * Holds one boolean flag bWc, true by default, which the one-argument constructor sets through
 * setbWc.
 */
package com.talrotia.chart.ui.ti.parameter;

import com.talrotia.chart.ui.ti.TiParameter;

public class ObvParameter extends TiParameter {

    boolean bWc = true;

    public ObvParameter() {
        super();
    }

    public ObvParameter(boolean bc) {
        super();
        setbWc(bc);
    }

    public void setbWc(boolean bc) {
        this.bWc = bc;
    }

    public boolean getbWc() {
        return bWc;
    }
}
