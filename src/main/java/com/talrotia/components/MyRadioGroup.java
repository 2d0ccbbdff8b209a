package com.talrotia.components;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RadioGroup;

/**
 * The bottom bar's radio group. A check is taken only while the group holds buttons, so the
 * clearing of a group that is being rebuilt does not switch screens.
 */
public class MyRadioGroup extends RadioGroup {
	public MyRadioGroup(Context context) {
		super(context);
	}

	public MyRadioGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * False while the group is empty, so a check cleared during a rebuild can be ignored.
	 */
	public boolean canChecked() {
		return getChildCount() > 0;
	}
}
