/*
 * Contract a wheel uses to get its item count, item views and a view for empty slots, and to
 * register observers of data changes.
 */
package com.telvezo.components.wheelkeyboard;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

public interface WheelViewAdapter {
	int getItemsCount();
	View getItem(int index, View convertView, ViewGroup parent);
	View getEmptyItem(View convertView, ViewGroup parent);
	void registerDataSetObserver(DataSetObserver observer);
	void unregisterDataSetObserver(DataSetObserver observer);
}
