/*
 * Supplies a list of strings to a wheel as text items and shrinks the font as strings get longer.
 * getItem lets the superclass build or reuse the row view, which is inflated from
 * quantity_wheel_layout with quantity_wheel_itemlayout as its text view. It then fetches the
 * string through getItemvalue, picks a dip size from the string's length and sets the text.
 * getItemsCount and getItemText read the same list, so the count and the text stay in step.
 */
package com.telvezo.components.wheelkeyboard;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorravio.android.R;

import java.util.ArrayList;
import java.util.List;

public class QuantityWheelAdapter extends AbstractWheelTextAdapter {
	public static final int MAIN_TYPE = 1;
	public static final int CODE_TYPE = 2;
	public static final int PRO_CODE_TYPE = 3;
	int type;

	List<String> codeList = new ArrayList<String>();

	Context mContext;

	public QuantityWheelAdapter(Context context, List<String> codeList,
			int type) {
		super(context, R.layout.quantity_wheel_layout, NO_RESOURCE);

		mContext = context;
		setItemTextResource(R.id.quantity_wheel_itemlayout);
		this.codeList = codeList;
		this.type = type;
	}

	/**
	 * CODE_TYPE returns "" for an index outside the list. A type value other than the three
	 * constants also yields "".
	 */
	private String getItemvalue(int index) {
		if (type == MAIN_TYPE) {

			return codeList.get(index);
		} else if (type == CODE_TYPE) {
			if (index >= 0 && index < codeList.size()) {
				return codeList.get(index);
			}
		} else if (type == PRO_CODE_TYPE) {
			return codeList.get(index);
		}
		return "";
	}

	@Override
	public View getItem(int index, View cachedView, ViewGroup parent) {
		View view = super.getItem(index, cachedView, parent);
		TextView quantity_wheel_itemlayout = (TextView) view
				.findViewById(R.id.quantity_wheel_itemlayout);
		String codetemp = getItemvalue(index);
		int textLength = codetemp.length();
		// Size tiers by length: 1–4 chars use 18dip, 5–7 use 15dip, 8–11 use 12dip, 12–29 use
		// 10dip and 30 or more use 8dip. For example, a 9-character code is drawn at 12dip. An
		// empty string matches no tier and keeps the view's current size.
		if (textLength > 0 && textLength < 5) {
			quantity_wheel_itemlayout.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
					18);
		}
		if (textLength >= 5 && textLength < 8) {
			quantity_wheel_itemlayout.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
					15);
		} else if (textLength >= 8 && textLength < 12) {
			quantity_wheel_itemlayout.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
					12);
		} else if (textLength >= 12 && textLength < 30) {
			quantity_wheel_itemlayout.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
					10);
		} else if (textLength >= 30) {
			quantity_wheel_itemlayout.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
					8);
		}
		quantity_wheel_itemlayout.setText(codetemp);
		return view;
	}

	@Override
	public int getItemsCount() {
		return codeList.size();
	}

	@Override
	protected CharSequence getItemText(int index) {
		return codeList.get(index);
	}

}
