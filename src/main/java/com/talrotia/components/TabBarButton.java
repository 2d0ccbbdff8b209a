package com.talrotia.components;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.RadioButton;

import com.talrotia.android.MenuFragment;
import com.talrotia.global.MQS;

/**
 * One button of the bottom bar: an icon above its label, with a background that marks the
 * checked button.
 */
public class TabBarButton extends RadioButton {
	public TabBarButton(Context context) {
		super(context);
	}

	public TabBarButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * @param label the text under the icon
	 * @param iconId the drawable of the icon
	 * @param checkedBgId the background drawable of the checked button, 0 for the plain checked colour
	 * @param padding the space between icon and label, in dp; the icon and text sizes follow the
	 *            bar's height (MenuFragment.ICON_HEIGHT, TEXT_HEIGHT, PADDING_HEIGHT)
	 */
	public void setState(String label, int iconId, int checkedBgId, int padding) {
		setText(label);
		setTextSize(TypedValue.COMPLEX_UNIT_PX, MenuFragment.TEXT_HEIGHT);
		setTextColor(Color.WHITE);
		// The transparent button drawable hides the radio circle and leaves only the icon and
		// label.
		setButtonDrawable(new ColorDrawable(Color.TRANSPARENT));
		Drawable icon = MenuFragment.handleMenuIcon(iconId);
		if (icon == null) {
			// A null from handleMenuIcon falls back to the plain resource drawable.
			icon = getResources().getDrawable(iconId);
		}
		// the icon takes half of the bar's height, keeping its proportions
		int h = MenuFragment.ICON_HEIGHT;
		// An 80x40 icon with ICON_HEIGHT 60 gives w = 120. A drawable with no positive intrinsic
		// height gets a square h by h.
		int w = icon.getIntrinsicHeight() > 0 ? h * icon.getIntrinsicWidth() / icon.getIntrinsicHeight() : h;
		// setCompoundDrawables draws with the drawable's own bounds, so they must be set first.
		icon.setBounds(0, 0, w, h);
		setCompoundDrawables(null, icon, null, null);
		// The dp value becomes pixels and is truncated: 4 dp at density 1.5 gives 6 px.
		setCompoundDrawablePadding((int) (padding * MQS.density));
		setPadding(0, MenuFragment.PADDING_HEIGHT, 0, MenuFragment.PADDING_HEIGHT);
		StateListDrawable bg = new StateListDrawable();
		bg.addState(new int[] { android.R.attr.state_checked },
				checkedBgId != 0 ? getResources().getDrawable(checkedBgId) : new ColorDrawable(0xFF1E5AA0));
		// The empty state set matches every state and StateListDrawable takes the first match, so
		// this entry must stay after the checked one.
		bg.addState(new int[0], new ColorDrawable(0xFF202020));
		setBackgroundDrawable(bg);
	}
}
