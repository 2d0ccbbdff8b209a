/*
 * Callback contract that receives a wheel and the index of a clicked item.
 */
package com.telvezo.components.wheelkeyboard;

public interface OnWheelClickedListener {

    void onItemClicked(WheelView wheel, int itemIndex);
}
