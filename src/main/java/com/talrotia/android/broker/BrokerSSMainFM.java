/*
 * Broker screen that hosts an IndexBarFM and a BrokerTransSSFrag child, and lets the user pick a
 * stock or a broker by keyboard, list or speech. The search icon swaps the title bar for a popup
 * bar. Its spinner chooses stock mode (position 0) or broker mode (position 1), which decides
 * whether input goes through KeyboardPopupWindow and onChange or through the broker dialog. Each
 * selection ends as a Message on childFM.mHandler, with a "code" entry in its data bundle and what
 * set to SEARCH_STOCK or SEARCH_BROKER; the refresh button sends REFRESH. On first creation, a
 * background thread sorts the three shared broker name lists by stroke. The broker dialog and
 * voice search are ignored until that sort finishes.
 */
package com.talrotia.android.broker;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Message;
import android.speech.RecognizerIntent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.Toast;

import com.dorravio.android.R;
import com.talrotia.android.baseclass.BaseFragment;
import com.talrotia.android.baseclass.RefreshContentFragment;
import com.talrotia.android.quote.IndexBarFM;
import com.talrotia.components.KeyboardPopupWindow;
import com.talrotia.components.TransTextView;
import com.talrotia.global.MQS;
import com.talrotia.global.VoiceHandler;
import com.talrotia.storage.struct.DataStruct;
import com.talrotia.utilities.Chinese;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class BrokerSSMainFM extends BaseFragment implements View.OnClickListener, KeyboardPopupWindow.OnChangeListener {

	/**
	 * This field is static, so each new view overwrites the title reference that other code reads.
	 */
	public static TransTextView broker_title;
	private View view;
	private View micro;
	private ImageView search;
	private ImageView refresh;
	private RelativeLayout titlebar;
	private LinearLayout popup_bar;
	private LinearLayout popup_shade_other;
	private Spinner spinner;
	private EditText edit;
	private ImageView voice;
	private TransTextView back;
	private IndexBarFM indexBar;
	private KeyboardPopupWindow keyboard;
	private boolean selectBroker;
	private int mBrokerIndex;
	private boolean isRecoding = false;
	private int RESULT_OK = -1;
	// set once the broker name lists have been sorted by stroke
	private static boolean isDone4OrderBrokerNames = false;

	@Override
	public void _refresh(List<DataStruct> data) {
        // Empty data is ignored, so MQS.isRefresh stays unchanged and the index bar gets no
        // message. Null data throws NullPointerException here.
        if(data.size() == 0){
            return;
        }
		MQS.isRefresh = true;
		if (indexBar != null) {
			// The data list is forwarded unchanged as the obj of a REFRESH_DATA message on the
			// index bar's handler.
			indexBar.mHandler.sendMessage(Message.obtain(indexBar.mHandler, RefreshContentFragment.REFRESH_DATA, data));
		}
	}

	@Override
	public void _refreshUI(Message msg) {
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		this.isRecoding = false;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The flag is static, so the sort normally runs once per process. If any of the three
		// lists is still null, the flag stays false and the next onCreate tries again. The lists
		// are sorted in place on this thread, and readers check the flag before using them.
		if (!BrokerSSMainFM.isDone4OrderBrokerNames) {
			new Thread() {
				public void run() {
					StrokeComparator sc = new StrokeComparator();
					if (MQS.brokerTCNames != null && MQS.brokerSCNames != null && MQS.brokerENNames != null) {
						Collections.sort(MQS.brokerTCNames, sc);
						Collections.sort(MQS.brokerSCNames, sc);
						Collections.sort(MQS.brokerENNames, sc);
						BrokerSSMainFM.isDone4OrderBrokerNames = true;
					}
				}
			}.start();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// This fragment is registered as the current main fragment before its views are built.
		MQS.currentMainFragment = this;
		view = inflater.inflate(R.layout.broker_main, null, false);
		initViews();
		// Both children are created again on every onCreateView. childFM is kept in the inherited
		// field so BaseFragment.onDestroyView can remove it.
		childFM = new BrokerTransSSFrag();
		indexBar = new IndexBarFM();
		MQS.addFragment(this, R.id.indexbar_content, indexBar);
		MQS.addFragment(this, R.id.broker_trans, childFM);
		return view;
	}

	private void initViews() {
		// Each time the view is rebuilt, the screen returns to stock mode and the broker dialog's
		// preselected row resets to the first entry.
		this.selectBroker = false;
		this.mBrokerIndex = 0;
		broker_title = (TransTextView) view.findViewById(R.id.broker_title);
		micro = view.findViewById(R.id.microphone);
		search = (ImageView) view.findViewById(R.id.broker_search);
		refresh = (ImageView) view.findViewById(R.id.refresh);
		titlebar = (RelativeLayout) view.findViewById(R.id.title_bar);
		popup_bar = (LinearLayout) view.findViewById(R.id.popup_bar);
		popup_shade_other = (LinearLayout) view.findViewById(R.id.broker_popup_shade_other);
		spinner = (Spinner) view.findViewById(R.id.popup_spinner);
		spinner.setVisibility(View.VISIBLE);
		edit = (EditText) view.findViewById(R.id.popup_edit);
		MQS.hideSoftInput(edit);
		voice = (ImageView) view.findViewById(R.id.popup_voice);
		back = (TransTextView) view.findViewById(R.id.popup_back);

		edit.setOnClickListener(this);
		voice.setOnClickListener(this);
		back.setOnClickListener(this);
		micro.setOnClickListener(this);
		search.setOnClickListener(this);
		refresh.setOnClickListener(this);
		popup_shade_other.setOnClickListener(this);

		// Position 0 is stocks and position 1 is brokers. The listener below and showPopupBar both
		// depend on this order.
		final String[] temp = {

	MQS.overall_resources.getString(R.string.broker_stocks),
				MQS.overall_resources.getString(R.string.broker_brokers) };
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(MQS.overall_activity, R.layout.futures_spinner, temp);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(adapter);
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View selectedView, int position, long id) {
				if (position == 0) {
					selectBroker = false;
				} else {
					selectBroker = true;
					edit.setText("");
					// The keyboard is created only by showPopupBar(true), which also sets this
					// selection. Switching to broker mode therefore assumes the popup bar has been
					// opened.
					keyboard.dismiss();
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.refresh:
			// A refresh reloads the index bar directly and asks the child to reload through its
			// handler.
			indexBar.refreshContent();
			// REFRESH, SEARCH_STOCK and SEARCH_BROKER are handled by the child's handler; REFRESH
			// follows the refresh button.
			childFM.mHandler.sendEmptyMessage(BrokerTransSSFrag.REFRESH);
			break;
		case R.id.popup_voice:
		case R.id.microphone:
			// Before the broker lists are sorted, voice input does nothing and gives no feedback.
			if (BrokerSSMainFM.isDone4OrderBrokerNames) {
				showVoice();
			}
			break;
		case R.id.broker_search:
			// While the popup bar is open, the activity routes back presses to this fragment;
			// onBackPressed gives that routing up again.
			backHandlerInterface.setBaseSelectedFragment(this);
			showPopupBar(true);
			break;
		case R.id.broker_popup_shade_other:
		case R.id.popup_back:
			showPopupBar(false);
			break;
		case R.id.popup_edit:
			if (selectBroker) {
				if (BrokerSSMainFM.isDone4OrderBrokerNames) {
					showBrokers();
				}
			} else {
				// In stock mode, tapping the edit field toggles the keyboard popup at the bottom
				// of this fragment's view.
				if (keyboard.isShowing()) {
					keyboard.dismiss();
				} else {
					keyboard.showAtLocation(getView(), Gravity.BOTTOM, 0, 0);
				}
			}
			break;
		}
	}

	private void showPopupBar(boolean flag) {
		if (flag) {
			titlebar.setVisibility(View.GONE);
			popup_bar.setVisibility(View.VISIBLE);
			popup_shade_other.setVisibility(View.VISIBLE);
			// Reopening restores the spinner to the current mode. A new KeyboardPopupWindow is
			// built on each open, replacing the previous one, with this fragment as its listener.
			spinner.setSelection(selectBroker ? 1 : 0);
			keyboard = new KeyboardPopupWindow(this, edit, false, true);
		} else {
			titlebar.setVisibility(View.VISIBLE);
			popup_bar.setVisibility(View.GONE);
			popup_shade_other.setVisibility(View.GONE);

			// The null check matters because closing can happen before any open, for example on a
			// back press, when no keyboard exists yet.
			edit.setText("");
			if (keyboard != null) {
				keyboard.dismiss();
			}
		}
	}

	private void showBrokers() {
		// The list is chosen by the current language: tc, then sc, otherwise English. Each entry
		// holds the broker code at index 0 and the display name at index 1.
		ArrayList<String[]> arraylist = MQS.checkLan("tc") ? MQS.brokerTCNames :
				(MQS.checkLan("sc") ? MQS.brokerSCNames : MQS.brokerENNames);
		String[] temp = new String[arraylist.size()];
		for (int i = 0; i < temp.length; i++) {
			temp[i] = arraylist.get(i)[1];
		}
		final ArrayList<String[]> list = arraylist;
		// mBrokerIndex preselects the last choice by position, so after a language change it
		// points into a different list.
		new AlertDialog.Builder(MQS.overall_activity).setTitle(null).setSingleChoiceItems(temp, mBrokerIndex,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						mBrokerIndex = which;
						Bundle data = new Bundle();
						Message msg = new Message();
						data.putString("code", list.get(which)[0]);
						msg.setData(data);
						// SEARCH_BROKER selects a broker by code; SEARCH_STOCK (below) selects a stock.
						msg.what = BrokerTransSSFrag.SEARCH_BROKER;
						childFM.mHandler.sendMessage(msg);
						dialog.dismiss();
						showPopupBar(false);
					}
				}).setCancelable(true).show();
	}

	private void showVoice() {
		PackageManager pm = MQS.overall_activity.getPackageManager();
		// Speech recognition starts only when some activity can handle the recognize intent;
		// otherwise a toast is shown.
		List<ResolveInfo> list = pm.queryIntentActivities(new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH), 0);
		if (list.size() != 0) {
			isRecoding = true;
			Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
			intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
			intent.putExtra(RecognizerIntent.EXTRA_PROMPT, R.string.recognition_lanage);
			// The result comes back through onActivityResult under MQS.REQUEST_CODE.
			startActivityForResult(intent, MQS.REQUEST_CODE);
		} else {
			Toast.makeText(MQS.overall_context, R.string.recognition_cannotUse, Toast.LENGTH_LONG).show();
		}
	}

	public void onActivityResult(int requestCode, int resultCode, Intent sIntent) {
		// RESULT_OK is -1, matching Activity.RESULT_OK; isRecoding ignores results that arrive
		// after onDestroy.
		if (requestCode == MQS.REQUEST_CODE && resultCode == RESULT_OK && isRecoding) {
			isRecoding = false;
			String mCode = "";
			boolean isSendMessage = false;
			boolean isContinue;
			// Only the first recognition result is used, and only space characters are removed
			// from it.
			String return_Recording = sIntent.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS).get(0);// 获取识别结果
			return_Recording = return_Recording.replaceAll("[ ]", "");// 清除多余空格
			String search_code = "";
			try {// 判断是否为数字
				// Numeric speech becomes a code in either mode. parseInt normalizes it, so "00700"
				// becomes "700". A value longer than five digits, such as "123456", or any
				// non-numeric text falls through to the name lookups below.
				return_Recording = String.valueOf(Integer.parseInt(return_Recording));
				if (return_Recording.length() > 5) {
					throw new Exception();
				}
				isSendMessage = true;
				mCode = return_Recording;
			} catch (Exception e) {
				// In broker mode, the spoken text must exactly match a display name. The tc list
				// is tried first, then sc, then English, and the first match's code wins. Text
				// matching no name in any list leaves isSendMessage false, and the toast below is
				// shown.
				if (selectBroker) {
					isContinue = true;
					ArrayList<String[]> arraylist = MQS.brokerTCNames;
					String[] temp = new String[arraylist.size()];
					for (int i = 0; i < temp.length; i++) {
						temp[i] = arraylist.get(i)[1];
						if (return_Recording.equals(temp[i])) {
							mCode = arraylist.get(i)[0];
							isSendMessage = true;
							isContinue = false;
							break;
						}
					}
					if (isContinue) {
						arraylist = MQS.brokerSCNames;
						temp = new String[arraylist.size()];
						for (int i = 0; i < temp.length; i++) {
							temp[i] = arraylist.get(i)[1];
							if (return_Recording.equals(temp[i])) {
								mCode = arraylist.get(i)[0];
								isSendMessage = true;
								isContinue = false;
								break;
							}
						}
					}
					if (isContinue) {
						arraylist = MQS.brokerENNames;
						temp = new String[arraylist.size()];
						for (int i = 0; i < temp.length; i++) {
							temp[i] = arraylist.get(i)[1];
							if (return_Recording.equals(temp[i])) {
								mCode = arraylist.get(i)[0];
								isSendMessage = true;
								isContinue = false;
								break;
							}
						}
					}
				} else {
					// In stock mode, three VoiceHandler lookups are tried in order, and the first
					// non-empty result becomes the code.
					if (return_Recording != null && !return_Recording.equals("")) {
						search_code = VoiceHandler.getSearchKeywordFile(return_Recording);
						if (search_code != null && !search_code.equals("")) {
							mCode = search_code;
							isSendMessage = true;
						} else {
							search_code = VoiceHandler.getSearchFile_HK(return_Recording);
							if (search_code != null && !search_code.equals("")) {
								mCode = search_code;
								isSendMessage = true;
							} else {
								search_code = VoiceHandler.getSearchFile_CN(return_Recording);
								if (search_code != null && !search_code.equals("")) {
									mCode = search_code;
									isSendMessage = true;
								}
							}
						}
					}
				}
			}
			if (isSendMessage) {
				Bundle bundle = new Bundle();
				bundle.putString("code", mCode);
				Message msg = new Message();
				msg.setData(bundle);
				// The message type follows the mode at the moment the result arrives, not when
				// recording started.
				msg.what = selectBroker ? BrokerTransSSFrag.SEARCH_BROKER : BrokerTransSSFrag.SEARCH_STOCK;
				childFM.mHandler.sendMessage(msg);
			} else {
				Toast.makeText(MQS.overall_context, R.string.recognition_cannotRecoding, Toast.LENGTH_LONG).show();
			}
		}
	}

	@Override
	public void onChange(String code) {
		Bundle data = new Bundle();
		Message msg = new Message();
		data.putString("code", code);
		msg.setData(data);
		msg.what = BrokerTransSSFrag.SEARCH_STOCK;
		childFM.mHandler.sendMessage(msg);
		showPopupBar(false);
	}

	@Override
	public void onDismiss() {
		keyboard.dismiss();
	}

	/**
	 * Orders the String[] broker entries by their display name at index 1. It is used only to sort
	 * the shared broker name lists once.
	 */
	public class StrokeComparator implements Comparator<String[]> {
		/**
		 * Orders names by comparing characters at the same index; the first differing pair
		 * decides. If either has no stroke count (negative), the raw code point difference is
		 * used; otherwise the stroke count difference is used, and an equal count falls back to the
		 * code point difference. If one name is a prefix of the other, the shorter comes first, e.g. "AB" before
		 * "ABC".
		 */
		public int compare(String[] o1, String[] o2) {
			String key1 = o1[1].toString();
			String key2 = o2[1].toString();
			for (int i = 0; i < key1.length() && i < key2.length(); i++) {
				int codepoint1 = key1.codePointAt(i);
				int codepoint2 = key2.codePointAt(i);
				if (codepoint1 != codepoint2) {
					if (Chinese.stroke(codepoint1) < 0 || Chinese.stroke(codepoint2) < 0) {
						return codepoint1 - codepoint2;
					} else if (Chinese.stroke(codepoint1) != Chinese.stroke(codepoint2)) {
						return Chinese.stroke(codepoint1) - Chinese.stroke(codepoint2);
					} else {
						return codepoint1 - codepoint2;
					}
				}

			}
			return key1.length() - key2.length();
		}
	}

	@Override
	public boolean onBackPressed() {
		// The back press is always consumed, even when the popup bar is already closed. This
		// closes the bar and gives back-press routing back to the activity.
		showPopupBar(false);
		backHandlerInterface.setBaseSelectedFragment(null);
		return true;
	}

}
