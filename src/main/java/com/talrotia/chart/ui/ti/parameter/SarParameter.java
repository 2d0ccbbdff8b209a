/*
 * Holds the two acceleration-factor settings of the parabolic SAR indicator as mutable fields. The
 * no-argument constructor keeps the defaults, and the two-argument constructor stores both values
 * exactly as given.
 */
package com.talrotia.chart.ui.ti.parameter;

import com.talrotia.chart.ui.ti.TiParameter;

/**
 * Parabolic SAR acceleration factor: start (and step) minSpeed, cap maxSpeed; defaults 0.02 and 0.2.
 */
public class SarParameter extends TiParameter {

    /**
     * Package-private, so code in this package can read these fields without the getters.
     */
    double minSpeed = 0.02;
    double maxSpeed = 0.2;

    public SarParameter() {
        super();
    }

    public SarParameter(double minSpeed, double maxSpeed) {
        super();

        this.minSpeed = minSpeed;
        this.maxSpeed = maxSpeed;
    }

    public double getMinSpeed() {
        return minSpeed;
    }

    public void setMinSpeed(double minSpeed) {
        this.minSpeed = minSpeed;
    }

    public double getMaxSpeed() {
        return maxSpeed;
    }

    public void setMaxSpeed(double maxSpeed) {
        this.maxSpeed = maxSpeed;
    }
}
