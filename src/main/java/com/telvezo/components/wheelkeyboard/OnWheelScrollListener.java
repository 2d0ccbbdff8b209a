/*
 * Callback pair that reports when a wheel starts scrolling and when it finishes.
 */
package com.telvezo.components.wheelkeyboard;

public interface OnWheelScrollListener {

    void onScrollingStarted(WheelView wheel);

    void onScrollingFinished(WheelView wheel);
}
