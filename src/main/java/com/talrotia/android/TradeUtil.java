/*
 * Static helpers for the trade screens. They map an order-criteria spinner position to a code,
 * parse the trigger price typed by the user and look up the HKEX market's display name for the
 * current language.
 */
package com.talrotia.android;

import android.widget.EditText;
import android.widget.Spinner;

import com.dorravio.android.R;
import com.talrotia.global.ConnectionTool;
import com.talrotia.global.MQS;
import com.talrotia.global.SettingHandler;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.HashMap;

public class TradeUtil {

	/**
	 * A null spinner gives the first entry of OrdCriteriaArray. Selected id 0 gives that same
	 * localized entry, 1 gives "UT", 2 gives "DT" and any other id gives "". Unlike
	 * getOrderCriteria, position 0 here returns localized text rather than "NOW".
	 */
	public static String getOrderCriteriaText(Spinner ordCriteriaSpinner) {
		CharSequence[] strings = MQS.overall_context.getResources().getTextArray(R.array.OrdCriteriaArray);
		String s;
		if(ordCriteriaSpinner == null) {
			s = strings[0].toString();
		} else {
			int curSel = (int) ordCriteriaSpinner.getSelectedItemId();
			s = "";
			switch (curSel) {
				case 0:
					s = strings[curSel].toString();
					break;
				case 1:
					s = "UT";
					break;
				case 2:
					s = "DT";
					break;
			}
		}
		return s;
	}

	public static double getTriggerPrice(EditText et_triggerPrice) {
		// Grouping commas are accepted, so "1,234.5" parses to 1234.5. Parsing stops at the first
		// character it can't read, so "12abc" gives 12. Empty input is treated as "0.0". Text that
		// fails at its first character leaves the result at 0.0.
		NumberFormat pricefmt = new DecimalFormat("#,###,##0.000");
		double triggerPrice = 0.0;
		String tempStr = et_triggerPrice.getText().toString();
		if (tempStr.equals("")) {
			tempStr = "0.0";
		}
		try {
			triggerPrice = pricefmt.parse(tempStr).doubleValue();
		} catch (ParseException e) {
		}
		return triggerPrice;
	}
	public static String getOrderCriteria(int spinnerPos) {
		String s;
		switch (spinnerPos) {
			case 0:
				s ="NOW";
				break;
			case 1:
				s ="UT";
				break;
			case 2:
				s ="DT";
				break;
			default:
				s ="";
		}
		return s;
	}
	public static String getMarketName() {
		String lan = "";
		String hk_market = "";
		if (SettingHandler.checkLan("sc")) {
			lan = "scName";
		} else if (SettingHandler.checkLan("en")) {
			lan = "enName";
		} else {
			lan = "tcName";
		}
		// The whole list is scanned. If several entries have the code HKEX, the last one wins, and
		// with none the result is "".
		int exchangeSize = ConnectionTool.getExchangeList().size();
		for (int i = 0; i < exchangeSize; i++) {
			if ("HKEX".equals(((HashMap) ConnectionTool.getExchangeList().get(i)).get("exchangeCode"))) {
				hk_market = (String) ((HashMap) ConnectionTool.getExchangeList().get(i)).get(lan);
			}
		}
		return hk_market;
	}

}
