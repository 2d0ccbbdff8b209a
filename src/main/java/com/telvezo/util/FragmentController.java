/*
 * Declares a single no-argument callback, onDataRefresh, for implementers to refresh data.
 */
package com.telvezo.util;

public interface FragmentController {
    public void onDataRefresh();
}
