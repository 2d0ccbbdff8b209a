/*
 * Shows the home screen: it inflates the home layout and wires five image buttons to one click
 * handler. Settings, login, TV and promotion each switch the main menu through
 * MenuFragment.changeMainMenu. The website button first checks at runtime whether the Google Maps
 * classes are present. If they are, it starts CompanySiteActivity from the activity held in MQS;
 * if not, it shows a short toast. Both refresh callbacks are empty because this screen shows no
 * streamed data.
 */
package com.talrotia.android.home;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.dorravio.android.R;
import com.talrotia.android.ChannelFragment;
import com.talrotia.android.MenuFragment;
import com.talrotia.android.PromotionFragment;
import com.talrotia.android.baseclass.BaseFragment;
import com.talrotia.global.MQS;
import com.talrotia.storage.struct.DataStruct;

import java.util.List;

/**
 * The class HomeFragment
 */
public class HomeFragment extends BaseFragment implements View.OnClickListener {

	private ImageView loginView, channel, promotion, websiteView;
	private View homeView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The layout is inflated with no parent, so the container's layout params are not applied
		// to the root; the view is kept in homeView for initViews.
		homeView = inflater.inflate(R.layout.home, null);
		initViews(homeView);
		return homeView;
	}

	private void initViews(View parentView) {
		loginView = (ImageView) parentView.findViewById(R.id.home_login);
		channel = (ImageView) parentView.findViewById(R.id.home_tv);
		promotion = (ImageView) parentView.findViewById(R.id.home_promotion);
		websiteView = (ImageView) parentView.findViewById(R.id.home_website);

		// The settings button is not kept in a field, because only its click listener is needed.
		parentView.findViewById(R.id.home_setting).setOnClickListener(this);
		loginView.setOnClickListener(this);
		channel.setOnClickListener(this);
		promotion.setOnClickListener(this);
		websiteView.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// All five buttons share this listener and the view id picks the action; an id not listed
		// here does nothing.
		switch (v.getId()) {
		case R.id.home_setting:
			new PromotionFragment();
			MenuFragment.changeMainMenu(MenuFragment.SETTING);
			break;
		case R.id.home_login:
			new LoginFragment();
			MenuFragment.changeMainMenu(MenuFragment.LOGIN);
			break;
		case R.id.home_tv:
			new ChannelFragment();
			MenuFragment.changeMainMenu(MenuFragment.CHANNEL);
			break;
		case R.id.home_website:
			// The company site page needs the Google Maps library
			boolean hasMap = true;
			// Class.forName loads the maps class by name, and any exception, such as the class
			// being absent on the device, leaves hasMap false.
			try {
				Class.forName("com.google.android.maps.MapActivity");
			} catch (Exception e) {
				hasMap = false;
			}
			if(!hasMap) {
				Toast.makeText(MQS.overall_context, MQS.overall_resources.getString(R.string.google_map_nouse), Toast.LENGTH_SHORT).show();
			}else {
				// The intent is built and started from the global activity in MQS, not from this
				// fragment's host.
				Intent intent = new Intent(MQS.overall_activity,CompanySiteActivity.class);
				MQS.overall_activity.startActivity(intent);
			}
			break;
		case R.id.home_promotion:
			new PromotionFragment();
			MenuFragment.changeMainMenu(MenuFragment.PROMOTION);
			break;
		}
	}

	/**
	 * Left empty, since no list or message drives this screen.
	 */
	@Override
	public void _refresh(List<DataStruct> info) {
		
	}

	@Override
	public void _refreshUI(Message msg) {
		
	}

}
