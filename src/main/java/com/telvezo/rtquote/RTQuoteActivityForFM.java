/*
 * Hosts the real-time quote window and picks the fragment that fills it from the intent extras: an
 * EXCHANGE_CODE other than "HKEX" selects RTChinaQuoteFM, while a missing code or "HKEX" selects
 * RTQuoteFM.
 */
package com.telvezo.rtquote;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;

import com.dorravio.android.R;
import com.talrotia.android.baseclass.BaseFragment;

public class RTQuoteActivityForFM extends FragmentActivity implements BaseFragment.BaseBackHandlerInterface {
	protected void onCreate(Bundle b) { 
		super.onCreate(b);
		
		Intent i = getIntent();
		// The extras are passed unchanged as fragment arguments, so the stock code, name and
		// auction flag reach whichever fragment is chosen.
		final  android.os.Bundle extras = i.getExtras();
		setContentView(R.layout.rt_quote_main);
		FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
		if (extras.containsKey("EXCHANGE_CODE") && !extras.getString("EXCHANGE_CODE").equals("HKEX"))
		{
			RTChinaQuoteFM fragment = new RTChinaQuoteFM();
			fragment.setArguments(extras);
			fragmentTransaction.replace(R.id.main_view, fragment);
			fragmentTransaction.commit();
		}
		else
		{
			RTQuoteFM fragment = new RTQuoteFM();
			fragment.setArguments(extras);
			fragmentTransaction.replace(R.id.main_view, fragment);
			fragmentTransaction.commit();
		}


	}

	protected void onDestroy ()
	{
		super.onDestroy();
	}

	public void setBaseSelectedFragment(BaseFragment backHandledFragment) {
	}
}
