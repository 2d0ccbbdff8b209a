/*
 * Hosts the dividend screen, where two title tabs switch a child area between DividendLatestFrag
 * and DividendPersonalFrag. Static fields publish this instance along with the title bar, popup
 * bar, shade, edit box, voice button and back button. DividendPersonalFrag uses them to wire and
 * toggle the search popup, so this fragment's views must exist before that fragment's initViews
 * runs. showVoice starts the platform speech recognizer. onActivityResult turns the first match
 * into a stock code, either directly from digits or through the VoiceHandler lookups, and passes
 * it to DividendPersonalFrag.instance.onChange.
 */
package com.talrotia.android.dividend;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Message;
import android.speech.RecognizerIntent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.dorravio.android.R;
import com.talrotia.android.ashare.AShareTool;
import com.talrotia.android.baseclass.BaseFragment;
import com.talrotia.components.TransTextView;
import com.talrotia.global.MQS;
import com.talrotia.global.VoiceHandler;
import com.talrotia.storage.struct.DataStruct;

import java.util.ArrayList;
import java.util.List;

public class DividendMainFM extends BaseFragment implements View.OnClickListener {

	/**
	 * Tab to open on the next onCreateView. It is reset to 0 right after use, so setting it to 1
	 * affects only one creation.
	 */
	public static int nowIndex = 0;
	private TransTextView dividend_latest;
	private TransTextView diviend_personal;
	private View view;
	private TransTextView[] btn_titles;
	public static DividendMainFM instance;
	public static RelativeLayout titlebar;
	public static LinearLayout popup_bar;
	public static LinearLayout popup_shade_other;
	public static EditText edit;
	public static ImageView voice;
	public static TransTextView back;
	/**
	 * Index of the tab whose child is showing. Starting at -1 forces the first changeMenu call to
	 * build a child.
	 */
	private int lastBtn;
	/**
	 * Same value as Activity.RESULT_OK.
	 */
	private int RESULT_OK = -1;

	@Override
	public void _refreshUI(Message msg) {

	}

	@Override
	public void _refresh(List<DataStruct> _quotes) {

	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		instance = this;
		MQS.currentMainFragment = this;
		view = inflater.inflate(R.layout.dividend_main, null, false);
		initViews();
		lastBtn = -1;
		// Opening on the latest tab resets the personal code to "1", so a code searched earlier
		// does not carry over into the personal tab.
		if (nowIndex == 0)
			DividendPersonalFrag.currentCode = "1";
		changeMenu(nowIndex);
		nowIndex = 0;
		return view;
	}

	private void initViews() {
		dividend_latest = (TransTextView) view.findViewById(R.id.dividend_latest);
		diviend_personal = (TransTextView) view.findViewById(R.id.dividend_personal);
		btn_titles = new TransTextView[] { dividend_latest, diviend_personal };
		titlebar = (RelativeLayout) view.findViewById(R.id.title_bar);
		popup_bar = (LinearLayout) view.findViewById(R.id.popup_bar);
		popup_shade_other = (LinearLayout) view.findViewById(R.id.broker_popup_shade_other);
		edit = (EditText) view.findViewById(R.id.popup_edit);
		voice = (ImageView) view.findViewById(R.id.popup_voice);
		back = (TransTextView) view.findViewById(R.id.popup_back);
		dividend_latest.setOnClickListener(this);
		diviend_personal.setOnClickListener(this);
		AShareTool.changeBlueTitleMenu(btn_titles, nowIndex);
	}

	@Override
	public void changeMenu(int index) {
		// Tapping the active tab again does nothing. Otherwise a new child is created each time,
		// so going back to the latest tab reloads it from page 1.
		if (lastBtn != index) {
			switch (index) {
			case 0:
				childFM = new DividendLatestFrag();
				break;
			case 1:
				childFM = new DividendPersonalFrag();
				break;
			}
			lastBtn = index;
			MQS.switchFragment(this, R.id.dividend_main_content, childFM);
		}
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.dividend_latest:
			AShareTool.changeBlueTitleMenu(btn_titles, 0);
			changeMenu(0);
			break;
		case R.id.dividend_personal:
			AShareTool.changeBlueTitleMenu(btn_titles, 1);
			changeMenu(1);
			break;
		}
	}

	/** 擷取音訊並進行語音辨識 **/
	public void showVoice() {
		PackageManager pm = MQS.overall_activity.getPackageManager();
		// Checks that some activity can handle speech recognition; if none can, only a toast is
		// shown.
		List<ResolveInfo> activities = pm.queryIntentActivities(new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH), 0);
		if (activities.size() != 0) {
			// Marks the request as pending so onActivityResult acts on it once. This relies on the
			// personal fragment having been created.
			DividendPersonalFrag.instance.isRecoding = true;
			Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
			intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
			intent.putExtra(RecognizerIntent.EXTRA_PROMPT, R.string.recognition_lanage);
			startActivityForResult(intent, MQS.REQUEST_CODE);
		} else {
			Toast.makeText(MQS.overall_context, R.string.recognition_cannotUse, Toast.LENGTH_LONG).show();
		}
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// REQUEST_CODE is the request code passed to startActivityForResult in showVoice.
		if (requestCode == MQS.REQUEST_CODE && resultCode == RESULT_OK) {
			if (DividendPersonalFrag.instance.isRecoding) {
				DividendPersonalFrag.instance.isRecoding = false;
				String mCode = "";

				ArrayList<String> matches = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);

				// Spaces are removed, so a spoken "0 0 5" becomes "005".
				String return_Recording = matches.get(0).replaceAll("[ ]", "");
				try {
					// Digits are parsed and written back, which drops leading zeros ("005" becomes
					// "5"). Text that is not a number, or a number longer than five digits such as
					// "123456", falls into the catch and is looked up as a name.
					int transcode = Integer.parseInt(return_Recording);

					return_Recording = String.valueOf(transcode);
					if (return_Recording.length() > 5) {
						throw new Exception();
					}
					mCode = return_Recording;
				} catch (Exception e) {
					// Lookups run in order: keyword file, then HK file, then CN file. The first
					// non-empty result wins, and if all three are empty a toast is shown and mCode
					// stays empty.
					if (return_Recording != null && !return_Recording.equals("")) {
						String search_code = VoiceHandler.getSearchKeywordFile(return_Recording);
						if (search_code != null && !search_code.equals("")) {
							mCode = search_code;
						} else {
							String search_code1 = VoiceHandler.getSearchFile_HK(return_Recording);
							if (search_code1 != null && !search_code1.equals("")) {
								mCode = search_code1;
							} else {
								String search_code2 = VoiceHandler.getSearchFile_CN(return_Recording);
								if (search_code2 != null && !search_code2.equals("")) {
									mCode = search_code2;
								} else {
									Toast.makeText(MQS.overall_context, R.string.recognition_cannotRecoding,
											Toast.LENGTH_LONG).show();
								}
							}
						}
					}
				}
				// The personal view is reloaded only when some code was found.
				if (!mCode.equals("")) {
					DividendPersonalFrag.instance.onChange(mCode);
				}
			}
		}
	}
}
