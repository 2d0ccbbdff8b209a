/*
 * Callback contract that receives a wheel together with its old and new integer values.
 */
package com.telvezo.components.wheelkeyboard;

public interface OnWheelChangedListener {
    void onChanged(WheelView wheel, int oldValue, int newValue);
}
