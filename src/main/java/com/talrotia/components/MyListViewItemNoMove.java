package com.talrotia.components;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * ListView whose rows do not scroll sideways (the plain counterpart of HVListView).
 */
public class MyListViewItemNoMove extends ListView {
	public MyListViewItemNoMove(Context context) {
		super(context);
	}

	/**
	 * The two-argument constructor is the one layout inflation calls.
	 */
	public MyListViewItemNoMove(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
