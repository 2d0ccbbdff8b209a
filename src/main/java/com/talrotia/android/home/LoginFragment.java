package com.talrotia.android.home;

import android.os.Message;

import com.talrotia.android.baseclass.BaseFragment;
import com.talrotia.storage.struct.DataStruct;

import java.util.List;

/**
 * Login screen and flow.
 */
public class LoginFragment extends BaseFragment {

	/** "1" when the login went through the trade server. */
	public static String currentServer = "";
	/** Quote product from the CAMS reply. */
	public static String productId = "";
	/** Show the disclaimer once after a login. */
	public static boolean showDisclaimer = false;
	/** Hide the trade part of the disclaimer (quote-only login). */
	public static boolean hideTradeMsg = false;

	@Override
	public void _refresh(List<DataStruct> data) {
	}

	@Override
	public void _refreshUI(Message msg) {
	}
}
