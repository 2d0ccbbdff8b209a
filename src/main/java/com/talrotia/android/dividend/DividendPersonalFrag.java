/*
 * Shows the dividend history of one stock, chosen by the static currentCode, and lets the user
 * change the stock through voice or a popup search bar with an on-screen keyboard. getData clears
 * the rows and fetches that code's data on a background thread. It parses the data with
 * DividendFormatter into a name and rows, then sends message 0. _refreshUI then writes the
 * formatted code and name into the header and hands the rows to the adapter. onChange is the
 * keyboard listener callback, and DividendMainFM's voice result also calls it; it stores the new
 * code and reloads.
 */
package com.talrotia.android.dividend;

import android.os.Bundle;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.dorravio.android.R;
import com.talrotia.android.adapter.DividendAdapter;
import com.talrotia.android.baseclass.RefreshContentFragment;
import com.talrotia.android.formatter.DividendFormatter;
import com.talrotia.components.KeyboardPopupWindow;
import com.talrotia.components.TransTextView;
import com.talrotia.global.ConnectionTool;
import com.talrotia.global.MQS;
import com.talrotia.storage.struct.DataStruct;
import com.talrotia.utilities.StockFormatter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DividendPersonalFrag extends RefreshContentFragment implements View.OnClickListener,KeyboardPopupWindow.OnChangeListener {

	/**
	 * Set in onCreateView. DividendMainFM reaches this fragment through it for voice search.
	 */
	public static DividendPersonalFrag instance;
	private LinearLayout loading;
	private LinearLayout dividend_content;
	private ListView dividend_list;
	private ImageView dividend_search;

	private View view;
	private View mirco;
	private TransTextView code_name;
	private DividendAdapter adapter;
	private LayoutInflater mInflater;
	private KeyboardPopupWindow keyboard;
	private String currentName;
	/**
	 * Static, so the chosen code outlives this fragment's recreation. DividendMainFM resets it to
	 * "1" when the screen opens on the latest tab.
	 */
	public static String currentCode = "1";
	/**
	 * Set by DividendMainFM.showVoice and cleared when the recognizer result is handled.
	 */
	public boolean isRecoding = false;

	private ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();

	public void _refresh(List<DataStruct> _quotes) {

	}

	public void _refreshUI(Message msg) {
		loading.setVisibility(View.GONE);
		switch (msg.what) {
		case 0:
			// The header reads as the formatted code, a tab, a space, then the name.
			code_name.setText(StockFormatter.formatCode(currentCode)+'\t'+" "+currentName);
			dividend_content.setVisibility(View.VISIBLE);
			adapter.setData(listItem);
			break;
		default:
			break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloads on every resume, whereas the latest list loads only while it is empty.
		getData();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		instance=this;
		this.mInflater = inflater;
		view = inflater.inflate(R.layout.dividend_content, null, false);
		initViews();
		
		loading.setVisibility(View.VISIBLE);
		dividend_content.setVisibility(View.GONE);
		return view;
	}

	private void initViews(){
		loading = (LinearLayout)view.findViewById(R.id.fullscreen_loading_style);
		dividend_content = (LinearLayout)view.findViewById(R.id.diviend_content_ll);
		code_name = (TransTextView) view.findViewById(R.id.code_name);
		dividend_list = (ListView) view.findViewById(R.id.dividend_list);
		mirco = view.findViewById(R.id.microphone);
		dividend_search = (ImageView) view.findViewById(R.id.dividend_search);
		adapter = new DividendAdapter(mInflater, true);
		dividend_list.setAdapter(adapter);
		
		MQS.hideSoftInput(DividendMainFM.edit);
		mirco.setOnClickListener(this);
		dividend_search.setOnClickListener(this);
		DividendMainFM.edit.setOnClickListener(this);
		DividendMainFM.voice.setOnClickListener(this);
		DividendMainFM.back.setOnClickListener(this);
		DividendMainFM.popup_shade_other.setOnClickListener(this);
	}
	
	private void getData(){
		loading.setVisibility(View.VISIBLE);
		dividend_content.setVisibility(View.GONE);
		listItem.clear();
		currentName = "";
		// The code is captured for the request. If currentCode changes while the fetch runs, the
		// result is discarded and no message is sent, so an older response cannot overwrite a
		// newer search; the newer request then hides the loading view.
		final String requestCode = currentCode;
		new Thread(){
			public void run() {
				super.run();
				DividendFormatter df = new DividendFormatter();
				ArrayList<Object> totalList = df.formatDividendPersonal(ConnectionTool.GetFromHttpServerForFree(MQS.overall_resources.getString(R.string.dividend_personal) + requestCode));
				if(!requestCode.equals(currentCode)){
					return;
				}
				if(totalList.size()>=3){
					currentName = (String) totalList.get(1);
					// The parsed list replaces the held list instead of being appended to it.
					listItem = (ArrayList<HashMap<String, Object>>) totalList.get(2);
				}
				mHandler.sendEmptyMessage(0);
			};
		}.start();
	}
	
	private void showPopupBar(boolean isShow) {
		if (isShow) {
			DividendMainFM.titlebar.setVisibility(View.GONE);
			DividendMainFM.popup_bar.setVisibility(View.VISIBLE);
			DividendMainFM.popup_shade_other.setVisibility(View.VISIBLE);
			// A new keyboard is built on each show and bound to the shared edit box, with this
			// fragment as its listener.
			keyboard = new KeyboardPopupWindow(this, DividendMainFM.edit, false, true);
			DividendMainFM.edit.requestFocus();
			keyboard.showAtLocation(getView(), Gravity.BOTTOM, 0, 0);
		} else {
			DividendMainFM.titlebar.setVisibility(View.VISIBLE);
			DividendMainFM.popup_bar.setVisibility(View.GONE);
			DividendMainFM.popup_shade_other.setVisibility(View.GONE);
			DividendMainFM.edit.setText("");
			// keyboard stays null until the popup has been shown once.
			if (keyboard != null) {
				keyboard.dismiss();
			}
		}
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.microphone:
		case R.id.popup_voice:
			DividendMainFM.instance.showVoice();
			break;
		case R.id.dividend_search:
			// Registers for back presses; onBackPressed closes the popup, unregisters and returns
			// true.
			backHandlerInterface.setSelectedFragment(this);
			showPopupBar(true);
			break;
		case R.id.broker_popup_shade_other:
		case R.id.popup_back:
			showPopupBar(false);
			break;
		}
	}

	public void onChange(String code) {
		currentCode = code;
		getData();
	}

	public void onDismiss() {
		showPopupBar(false);
	}

	public boolean onBackPressed() {
		showPopupBar(false);
		backHandlerInterface.setSelectedFragment(null);
		return true;
	}
}
