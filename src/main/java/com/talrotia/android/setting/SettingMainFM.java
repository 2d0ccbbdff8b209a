/*
 * Inflates a container layout and at once places a new MoreFrag into its main_content area, with
 * this fragment as the host. It keeps no other state, and its refresh hooks do nothing.
 */
package com.talrotia.android.setting;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dorravio.android.R;
import com.talrotia.android.baseclass.BaseFragment;
import com.talrotia.global.MQS;
import com.talrotia.storage.struct.DataStruct;

import java.util.List;

public class SettingMainFM extends BaseFragment {
	private View moreView;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		moreView = inflater.inflate(R.layout.setting_main, null, false);
		
		MQS.switchFragment(this, R.id.main_content,
				new MoreFrag());
		return moreView;
	}

	@Override
	public void _refresh(List<DataStruct> dataStructList) {

	}

	@Override
	public void _refreshUI(Message msg) {

	}
}
