/*
 * Hosts the dual quote screen and passes data and stock codes to its two children through their
 * handlers. It inflates the layout and places an index bar child and a quote child in their
 * containers. The title bar can swap with a search popup bar that owns an on-screen keyboard. A
 * code typed there, or spoken and resolved through the voice lookups, reaches the quote child as
 * CHANGE_CODE. While the fragment is resumed, a timer may poll the quote child every few seconds,
 * depending on SettingHandler.updateType.
 */
package com.talrotia.android.quote;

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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.dorravio.android.R;
import com.talrotia.android.baseclass.BaseFragment;
import com.talrotia.android.baseclass.RefreshContentFragment;
import com.talrotia.components.KeyboardPopupWindow;
import com.talrotia.components.TransTextView;
import com.talrotia.global.MQS;
import com.talrotia.global.SettingHandler;
import com.talrotia.global.VoiceHandler;
import com.talrotia.storage.struct.DataStruct;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class QuoteDualSSMainFM extends BaseFragment implements View.OnClickListener , KeyboardPopupWindow.OnChangeListener {

	/**
	 * Static handle set in onCreateView to the most recently created instance, so other code can
	 * reach it.
	 */
	public static QuoteDualSSMainFM instance;
	private View view;
	
	/**
	 * Message code handled in _refreshUI to open the search popup bar.
	 */
	public static final int SHOWPOP = 1010;
	
	private ImageView single_quote, refresh;
	private RelativeLayout titlebar;
	private LinearLayout popup_bar, popup_shade_other;
	private EditText edit;
	private ImageView voice;
	private TransTextView back;	
	/**
	 * Created anew on each showPopupBar(true) and dismissed when the bar closes.
	 */
	private KeyboardPopupWindow keyboard;	

	/**
	 * Set just before the speech activity starts. onActivityResult acts only while it is true and
	 * then clears it, so a result that arrives without a started recognition is ignored.
	 */
	private boolean isRecoding = false;
	/**
	 * -1 is the value of Activity.RESULT_OK, the code a successful recognition returns.
	 */
	private int RESULT_OK = -1;
	
	private RefreshContentFragment indexBarFM;
	
	private RefreshContentFragment childFM;
	/**
	 * Both exist only between onResume and onPause, and only when updateType is "2" or "3".
	 */
	private Timer quoteTimer;
	private TimerTask quoteTask;

	@Override
	public void _refresh(List<DataStruct> dataList) {
		// An empty list is dropped without touching MQS.isRefresh or the children.
		if (dataList.size() == 0) {
			return;
		}
		MQS.isRefresh = true;
		
		if (childFM != null) {
			// Both children get the same list under message code REFRESH_DATA. Each child is skipped
			// if it has not been created yet.
			childFM.mHandler.sendMessage(Message.obtain(childFM.mHandler, RefreshContentFragment.REFRESH_DATA, dataList));
		}
		if (indexBarFM != null) {
			indexBarFM.mHandler.sendMessage(Message.obtain(indexBarFM.mHandler, RefreshContentFragment.REFRESH_DATA, dataList));
		}
	}

	@Override
	public void _refreshUI(Message msg) {
		switch (msg.what) {
		case SHOWPOP:
			// Registers this fragment for back presses so onBackPressed can close the bar;
			// onBackPressed clears the registration again.
			backHandlerInterface.setBaseSelectedFragment(this);
			showPopupBar(true);
			break;
		default:
			break;
		}
	}
	
	/**
	 * A java.util.Timer cannot be rescheduled after cancel, so any old timer and task are
	 * discarded and new ones are built; the caller must schedule the task. The daemon flag keeps
	 * the timer thread from holding the process open.
	 */
	private void initTimer(){
		destoryTimer();
		quoteTimer = new Timer(true);
		quoteTask = new TimerTask() {
			@Override
			public void run() {
				// Runs on the timer thread and only sends message 201, the same one the refresh
				// button sends, so the child does the work on its handler's thread.
				childFM.mHandler.sendEmptyMessage(201);
			}
		};
	}
	
	private void destoryTimer(){
		if(quoteTask != null) {
			quoteTask.cancel();
			quoteTask = null;
		}
		if(quoteTimer != null){
			quoteTimer.cancel();
			quoteTimer = null;
		}
	}
	
	
	@Override
	public void onResume() {
		super.onResume();
		MQS.currentMainFragment = this;
		// Polling depends on updateType: "2" fires every 3000 ms and "3" every 5000 ms, both
		// starting at once with delay 0. Any other value starts no timer.
		if(SettingHandler.updateType.equals("2")){
			initTimer();
			quoteTimer.scheduleAtFixedRate(quoteTask, 0, 3000);
		}else if(SettingHandler.updateType.equals("3")){
			initTimer();
			quoteTimer.scheduleAtFixedRate(quoteTask, 0, 5000);
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Mirrors the check in onResume so that only a timer that was started gets cancelled.
		if(SettingHandler.updateType.equals("2")||SettingHandler.updateType.equals("3")){
			destoryTimer();
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		instance = this;
		view = inflater.inflate(R.layout.quote_dual, null, false);
		initViews();	
		
		// New children are made for each created view, so the handler targets always belong to the
		// current layout.
		childFM = new QuoteDualSSFrag();
		indexBarFM = new IndexBarFM();
		
		MQS.addFragment(this, R.id.indexbar_content, indexBarFM);
		MQS.addFragment(this, R.id.content, childFM);	
		return view;
	}
	
	private void initViews(){
		single_quote = (ImageView)view.findViewById(R.id.single_quote);
		refresh = (ImageView)view.findViewById(R.id.refresh);
		titlebar = (RelativeLayout)view.findViewById(R.id.title_bar);
		popup_bar = (LinearLayout)view.findViewById(R.id.popup_bar);
		popup_shade_other = (LinearLayout)view.findViewById(R.id.broker_popup_shade_other);
		edit = (EditText)view.findViewById(R.id.popup_edit);
		MQS.hideSoftInput(edit);
		voice = (ImageView)view.findViewById(R.id.popup_voice);
		back = (TransTextView)view.findViewById(R.id.popup_back);
		
		single_quote.setOnClickListener(this);
		// With updateType "0" a manual refresh button is shown and wired; otherwise it is hidden
		// and gets no listener.
		if(SettingHandler.updateType.equals("0")){
			refresh.setVisibility(View.VISIBLE);
			refresh.setOnClickListener(this);
		}else{
			refresh.setVisibility(View.GONE);
		}
		edit.setOnClickListener(this);
		voice.setOnClickListener(this);
		back.setOnClickListener(this);
		popup_shade_other.setOnClickListener(this);
	}
	
	private void showPopupBar(boolean flag) {			 
		 if (flag) {
			 titlebar.setVisibility(View.GONE);
			 popup_bar.setVisibility(View.VISIBLE);
			 popup_shade_other.setVisibility(View.VISIBLE);
			 // The keyboard types into edit and reports back through this fragment's
			 // OnChangeListener methods, onChange and onDismiss.
			 keyboard = new KeyboardPopupWindow(this, edit, false, true);
			 edit.requestFocus();			 
			 keyboard.showAtLocation(getView(), Gravity.BOTTOM, 0, 0);	
		 } else {
			 titlebar.setVisibility(View.VISIBLE);
			 popup_bar.setVisibility(View.GONE);
			 popup_shade_other.setVisibility(View.GONE);
			 // Clearing the text makes the next opening start empty.
			 edit.setText("");
			 if (keyboard != null) {
				 keyboard.dismiss();
			 }
		 }
		 // The quote child is told in both cases, so it can follow the bar's state.
		 childFM.onShowPopupBar();
	}
	
	private void showVoice() {
		// check android support function or not.
		final PackageManager pm = MQS.overall_activity.getPackageManager();
		// Asks the package manager whether any activity handles speech recognition; if none does,
		// a toast is shown instead of starting the intent.
		List<ResolveInfo> list = pm.queryIntentActivities(new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH), 0);
		if (list.size() != 0) {
			isRecoding = true;

			Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
			intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
			intent.putExtra(RecognizerIntent.EXTRA_PROMPT, R.string.recognition_lanage);
			startActivityForResult(intent, MQS.REQUEST_CODE);
		} else {
			Toast.makeText(MQS.overall_context, R.string.recognition_cannotUse, Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == MQS.REQUEST_CODE && resultCode == this.RESULT_OK && isRecoding) {

			isRecoding = false;
			String mCode = "";
			List<String> resultString = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
			// Only the top result is used, with spaces removed, so "0 0 5" becomes "005".
			String matches = resultString.get(0).replaceAll("[ ]", "");

			try {
				// A numeric result is normalised through int parsing, so "00388" becomes "388". A
				// result that is not an int, or that has more than five digits such as "123456",
				// lands in the catch block and is treated as a name.
				int transcode = Integer.parseInt(matches);
				matches = String.valueOf(transcode);
				// a spoken number longer than 5 digits is not a stock code
				if (matches.length() > 5) {
					throw new Exception();
				}
				mCode = matches;
			} catch (Exception e) {
				// The three lookups run in order and stop at the first non-empty code. If all
				// three fail, a toast is shown and mCode stays empty.
				if (matches != null && !matches.equals("")) {
					// search all language keyword file
					String StockCode = VoiceHandler.getSearchKeywordFile(matches);
					if (StockCode != null && !StockCode.equals("")) {
						mCode = StockCode;
					} else {
						// search traditional chinese name
						StockCode = VoiceHandler.getSearchFile_HK(matches);
						if (StockCode != null && !StockCode.equals("")) {
							mCode = StockCode;
						} else {
							// search simple chinese name
							StockCode = VoiceHandler.getSearchFile_CN(matches);
							if (StockCode != null && !StockCode.equals("")) {
								mCode = StockCode;
							} else {
								Toast.makeText(MQS.overall_context, R.string.recognition_cannotRecoding, Toast.LENGTH_LONG).show();
							}
						}
					}
				}
			}
		
			// An empty code means nothing was recognised, so the quote child is not asked to
			// change.
			if (!mCode.equals("")) {
				onChange(mCode);
			}
		}		
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
			case R.id.popup_back:
			case R.id.broker_popup_shade_other:
				showPopupBar(false);
				break;
			case R.id.popup_voice:
				showVoice();
				break;
			case R.id.single_quote:
				// Replaces this screen in main_content with a new single-quote fragment.
				MQS.switchFragment(MQS.overall_activity, R.id.main_content, new QuoteSSMainFM());
				break;
			case R.id.refresh:
				childFM.mHandler.sendEmptyMessage(201);
				break;
		}
	}

	@Override
	public void onChange(String code) {
		Message msg = new Message();
		// CHANGE_CODE carries the chosen stock code to the quote child.
		msg.what = QuoteDualSSFrag.CHANGE_CODE;
		msg.obj = code;
		childFM.mHandler.sendMessage(msg);
	}
	
	@Override
	public void onDismiss() {
		// Closing the keyboard also closes the whole search bar.
		showPopupBar(false);
	}
	
	@Override
	public boolean onBackPressed() {
		showPopupBar(false);
		backHandlerInterface.setBaseSelectedFragment(null);
		// Always returns true, so the back press counts as handled here even when the bar was
		// already closed.
		return true;
	}

}
