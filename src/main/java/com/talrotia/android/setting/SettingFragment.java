/*
 * Builds a settings screen of spinners for language, arrow colour, plus/minus buttons, update
 * type, portfolio type, session timeout and chart mode. Each spinner starts from values held in
 * SettingHandler, and user changes are written back through SettingHandler.saveSettingParams.
 * onCreateView arms the "IsFirst" flags in initParams before initViews sets the starting
 * selections and registers listeners, so each spinner's first selection callback is skipped
 * instead of saved. A language change reloads the fragment and, for trade users, notifies the
 * server. Timeout changes restart the session timer. Replies from both calls arrive on the shared
 * handler, and a success code saves all settings.
 */
package com.talrotia.android.setting;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import com.dorravio.android.R;
import com.dorravio.android.gcm.ServerUtilities;
import com.talrotia.android.MainActivity;
import com.talrotia.android.MenuFragment;
import com.talrotia.android.ashare.AShareTool;
import com.talrotia.android.baseclass.RefreshContentFragment;
import com.talrotia.android.home.LogoutInterface;
import com.talrotia.global.ConnectionTool;
import com.talrotia.global.MQS;
import com.talrotia.global.SettingHandler;
import com.talrotia.storage.struct.DataStruct;
import com.talrotia.utilities.LogUtil;
import com.telvezo.util.TradeApi;
import com.telvezo.util.Util;

import java.util.List;
import java.util.Map;

/**
 * UI content of setting
 *
 */
public class SettingFragment extends RefreshContentFragment {

	private Spinner setting_language;
	private Spinner setting_color;
	private Spinner setting_plusandminus;
	private TextView setting_update_title;
	private Spinner setting_update;
	private Button setting_logout;
	private Button setting_disclaimer;
	private Button setting_modifyPwd;
	/**
	 * Reused for every spinner backed by a string-array resource, so after initViews it refers
	 * only to the portfolio adapter.
	 */
	private ArrayAdapter<CharSequence> adapter;
	private View settingView;

	private Button backButton;

	/**
	 * Each flag is set true by initParams and cleared by the first onItemSelected of its spinner.
	 * That first call follows the initial setSelection, and skipping it keeps restored values from
	 * being saved again; for language, it also stops an endless reload of the fragment.
	 */
	boolean setting_languageIsFirst;
	boolean setting_colorIsFirst;
	boolean setting_plusandminusIsFirst;
	boolean setting_updateIsFirst;
	boolean setting_timeoutIsFirst;
	boolean setting_portfolioIsFirst;
	boolean setting_chartModeIsFirst;

	private Spinner setting_portfolio;
	private Spinner setting_timeout;
	private Spinner setting_chartMode;
	private Button timeout_plus;
	private Button timeout_minus;

	private TextView setting_portfolio_textview;
	private TextView setting_timeout_textview;

	private View plusAndMisnusOption;
	private View updateOption;
	private View portfolioOption;
	private View timeoutOption;
	private LayoutInflater inflater;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Kept so the disclaimer click handler can inflate its dialog layout later.
		this.inflater = inflater;
		settingView = inflater.inflate(R.layout.setting, null);

		// Must run before initViews, because the listeners registered there read these flags on
		// their first callback.
		initParams();
		initViews(settingView);

		return settingView;
	}

	/**
	 * Initialize the views
	 */
	private void initViews(View view) {

		setting_language = (Spinner) view.findViewById(R.id.setting_language);
		setting_color = (Spinner) view.findViewById(R.id.setting_color);
		setting_plusandminus = (Spinner) view
				.findViewById(R.id.setting_plusandminus);
		setting_update = (Spinner) view.findViewById(R.id.setting_update);
		setting_logout = (Button) view.findViewById(R.id.setting_logout);
		setting_disclaimer = (Button) view.findViewById(R.id.setting_disclaimer);
		setting_disclaimer.setVisibility(View.GONE);
		setting_modifyPwd = (Button) view.findViewById(R.id.btn_modifyPwd);

		setting_update_title = (TextView) view
				.findViewById(R.id.setting_update_title);

		setting_portfolio = (Spinner) view.findViewById(R.id.setting_portfolio);
		setting_timeout = (Spinner) view.findViewById(R.id.setting_timeout);
		
		setting_timeout_textview = (TextView) view
				.findViewById(R.id.setting_timeout_textview);
		setting_portfolio_textview = (TextView) view
				.findViewById(R.id.setting_portfolio_textview);
		
		setting_chartMode = (Spinner) view.findViewById(R.id.setting_chart_mode);

		// Every spinner of this kind uses the plain platform item layout for the closed view and
		// the platform dropdown layout for the list.
		adapter = ArrayAdapter.createFromResource(
				MQS.overall_activity, R.array.setting_language,
				android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		setting_language.setAdapter(adapter);
		
		adapter = ArrayAdapter
				.createFromResource(MQS.overall_activity, R.array.setting_color,
						android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		setting_color.setAdapter(adapter);
		
		adapter = ArrayAdapter.createFromResource(
				MQS.overall_activity, R.array.setting_plusandminus,
				android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		setting_plusandminus.setAdapter(adapter);
		
		adapter = ArrayAdapter.createFromResource(
				MQS.overall_activity, R.array.setting_update,
				android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		setting_update.setAdapter(adapter);
		adapter = ArrayAdapter.createFromResource(MQS.overall_activity,
				R.array.setting_portfolio,
				android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		setting_portfolio.setAdapter(adapter);
		
		// Timeout choices are the strings "1" to "100", and position p shows the value p + 1
		// (position 4 shows "5"). SettingHandler.timeoutIndex holds that 1-based value, hence the
		// -1 when restoring and the +1 when a selection arrives.
		String[] arraySpinner = new String[100];
		for (int i = 0; i < arraySpinner.length; i++) {
			arraySpinner[i] = String.valueOf(i + 1);
		}
		ArrayAdapter<String> adapter2 = new ArrayAdapter<String>(
				MQS.overall_activity, R.layout.spinner_center, arraySpinner);
		adapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		setting_timeout.setAdapter(adapter2);

		timeout_plus = (Button) view.findViewById(R.id.timeout_plus);
		timeout_minus = (Button) view.findViewById(R.id.timeout_minus);
		timeout_plus.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Moves up one step, but not past the last position, 99. The setSelection call
				// fires the timeout listener, which restarts the session timer.
				if ((setting_timeout != null)
						&& (setting_timeout.getAdapter() != null)) {
					int curPos = setting_timeout.getSelectedItemPosition();
					if ((curPos + 1) < setting_timeout.getAdapter().getCount()) {
						setting_timeout.setSelection(curPos + 1);
					}
				}
			}
		});
		timeout_minus.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Moves down one step, but not below position 0.
				if ((setting_timeout != null)
						&& (setting_timeout.getAdapter() != null)) {
					int curPos = setting_timeout.getSelectedItemPosition();
					if ((curPos - 1) >= 0) {
						setting_timeout.setSelection(curPos - 1);
					}
				}
			}
		});
		
		// Only the first two chart-mode entries are used. In the second entry, the text from the
		// first "(" to the end is drawn at 10 × MQS.density pixels. That entry must contain "(",
		// because indexOf would otherwise give -1 as the span start.
		String[] tempTwo = MQS.overall_resources.getStringArray(R.array.setting_chart_mode);
		SpannableString[] ssTwo = new SpannableString[] {
				new SpannableString(tempTwo[0]),
				new SpannableString(tempTwo[1]) };
		int startTwo = tempTwo[1].indexOf("(");
		int endTwo = tempTwo[1].length();
		ssTwo[1].setSpan(
				new AbsoluteSizeSpan((int)(10 * MQS.density)),
				startTwo ,
				endTwo,
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		
		ArrayAdapter<SpannableString> adapter4chart = new ArrayAdapter<SpannableString>(
				MQS.overall_activity, R.layout.myspinner4portfolio, ssTwo);
		adapter4chart.setDropDownViewResource(R.layout.myspinner_item);
		setting_chartMode.setAdapter(adapter4chart);

		// Saved settings are numeric strings parsed into spinner positions; a value that is not a
		// number makes parseInt throw. The timeout is already an int, so it is only shifted to
		// 0-based.
		setting_language.setSelection(Integer.parseInt(SettingHandler.globalLan));
		setting_color.setSelection(Integer.parseInt(SettingHandler.arrowColor));
		setting_update.setSelection(Integer.parseInt(SettingHandler.updateType));
		setting_portfolio.setSelection(Integer.parseInt(SettingHandler.portfolioType));
		setting_plusandminus.setSelection(Integer.parseInt(SettingHandler.buttonType));
		setting_timeout.setSelection(SettingHandler.timeoutIndex - 1);
		setting_chartMode.setSelection(Integer.parseInt(SettingHandler.chartMode));

		setting_language
				.setOnItemSelectedListener(new OnItemSelectedListener() {
					public void onItemSelected(AdapterView<?> arg0, View arg1,
							int position, long arg3) {
						if (setting_languageIsFirst) {
							setting_languageIsFirst = false;
						} else {
							LogUtil.e("setting_language onItemSelected", "yes");
							// Saves every spinner's current position, with the new language
							// position and the current timeoutIndex, so the other settings are
							// persisted unchanged.
							SettingHandler
									.saveSettingParams(position,
											setting_color
													.getSelectedItemPosition(),
											setting_update
													.getSelectedItemPosition(),
											setting_plusandminus
													.getSelectedItemPosition(),
											SettingHandler.timeoutIndex,
											setting_portfolio
													.getSelectedItemPosition(), setting_chartMode.getSelectedItemPosition());
							AShareTool.eventReminders = null;
							SettingHandler
									.changeLan(MQS.overall_context, position);
							ServerUtilities.changeLan(MQS.overall_context,
									MQS.regId);
							MenuFragment.changeMenuWhenLanChanged();
							// Replaces this screen with a fresh SettingFragment so the views are
							// rebuilt under the new language. The new instance has its own IsFirst
							// flags, so it does not trigger this branch again.
							MQS.switchFragment(
									MQS.overall_activity,
									R.id.main_content,
									new SettingFragment());
							// For trade users, the server receives the language code from
							// getLanguage and the session id stored at login; the reply goes to
							// the handler below.
							if (MQS.isContainTrade) {
								String sessionId = ConnectionTool.loginDataMap
										.get("sessionId");
								TradeApi.changeLanguage(
										SettingFragment.this, sessionId,
										getLanguage(), handler);
							}
						}
					}

					public void onNothingSelected(AdapterView<?> arg0) {

					}

				});
		setting_color.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				if (setting_colorIsFirst) {
					setting_colorIsFirst = false;
				} else {
					LogUtil.e("setting_color onItemSelected", "yes");
					// Same save as for the other spinners, with only the colour position coming
					// from this event.
					SettingHandler.saveSettingParams(
							setting_language.getSelectedItemPosition(),
							position,
							setting_update.getSelectedItemPosition(),
							setting_plusandminus.getSelectedItemPosition(),
							SettingHandler.timeoutIndex,
							setting_portfolio.getSelectedItemPosition(), setting_chartMode.getSelectedItemPosition());
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {

			}
		});

		setting_plusandminus
				.setOnItemSelectedListener(new OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> arg0, View arg1,
							int position, long arg3) {
						if (setting_plusandminusIsFirst) {
							setting_plusandminusIsFirst = false;
						} else {
							LogUtil.e("setting_plusandminus onItemSelected", "yes");
							SettingHandler.saveSettingParams(
									setting_language.getSelectedItemPosition(),
									setting_color.getSelectedItemPosition(),
									setting_update.getSelectedItemPosition(),
									position,
									SettingHandler.timeoutIndex,
									setting_portfolio.getSelectedItemPosition(), setting_chartMode.getSelectedItemPosition());

						}
					}

					@Override
					public void onNothingSelected(AdapterView<?> arg0) {

					}
				});

		setting_update.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				if (setting_updateIsFirst) {
					setting_updateIsFirst = false;
				} else {
					// Same save as for the other spinners, with only the update-type position
					// coming from this event.
					SettingHandler.saveSettingParams(
							setting_language.getSelectedItemPosition(),
							setting_color.getSelectedItemPosition(),
							position,
							setting_plusandminus.getSelectedItemPosition(),
							SettingHandler.timeoutIndex,
							setting_portfolio.getSelectedItemPosition(), setting_chartMode.getSelectedItemPosition());
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {

			}
		});

		setting_portfolio
				.setOnItemSelectedListener(new OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> arg0, View arg1,
							int position, long arg3) {
						if (setting_portfolioIsFirst) {
							setting_portfolioIsFirst = false;
						} else {
							// Same save as for the other spinners, with only the portfolio
							// position coming from this event.
							SettingHandler.saveSettingParams(
									setting_language.getSelectedItemPosition(),
									setting_color.getSelectedItemPosition(),
									setting_update.getSelectedItemPosition(),
									setting_plusandminus
											.getSelectedItemPosition(),
									SettingHandler.timeoutIndex,
									position, setting_chartMode.getSelectedItemPosition());
						}
					}

					@Override
					public void onNothingSelected(AdapterView<?> arg0) {

					}
				});

		setting_timeout.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				// The timeout is not saved here. It is only stored in timeoutIndex, which every
				// saveSettingParams call passes along, and used to restart the session timer with
				// the shared handler. The timer's responses reach handleRenewSessionResponse.
				if (setting_timeoutIsFirst) {
					setting_timeoutIsFirst = false;
				} else {
					SettingHandler.timeoutIndex = position + 1;
					ConnectionTool.initTimerforSessionExpiredWithPeriod(
							getResources(),
							ConnectionTool.loginDataMap.get("sessionId"),
							handler, 0, SettingHandler.timeoutIndex);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {

			}
		});
		
		setting_chartMode.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				if (setting_chartModeIsFirst) {
					setting_chartModeIsFirst = false;
				} else {
					// Passes true only for position 0, the first chart mode, before saving the new
					// chart-mode position with the others.
					MainActivity.setmOrientationListener(position == 0);
					SettingHandler.saveSettingParams(
							setting_language.getSelectedItemPosition(),
							setting_color.getSelectedItemPosition(),
							setting_update.getSelectedItemPosition(),
							setting_plusandminus.getSelectedItemPosition(),
							SettingHandler.timeoutIndex,
							setting_portfolio.getSelectedItemPosition(),
							position);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {

			}
		});

		// A new disclaimer layout is inflated on each click and shown in a cancelable dialog; the
		// confirm button only closes it.
		setting_disclaimer.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				View dialogLayout = inflater.inflate(R.layout.disclaimer, null);
				AlertDialog.Builder builder = new AlertDialog.Builder(MQS.overall_activity);
				builder.setTitle(MQS.overall_resources.getString(R.string.setting_disclaimer)).setCancelable(true)
						.setIcon(R.drawable.ic_launcher_iq2)
						.setPositiveButton(MQS.overall_resources.getString(R.string.confirm),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
									}

								}).setView(dialogLayout);
				AlertDialog dialog = builder.create();
				dialog.show();

			}
		});

		// Logout is handled entirely by LogoutInterface.
		setting_logout.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				LogoutInterface.show();
			}
		});
		
		backButton = (Button) view.findViewById(R.id.newsContent_returnbutton);
		backButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				MQS.backToMorePage();
			}
		});

		// Opens the password-change screen in the main content area with slide animations.
		setting_modifyPwd.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				MQS.switchFragment(MQS.overall_activity, R.id.main_content,
						new ModifyPwdFrag(), R.anim.push_right_in,
						R.anim.push_left_out);
			}
		});

		plusAndMisnusOption = view
				.findViewById(R.id.setting_plusandminus_option);
		updateOption = view.findViewById(R.id.setting_update_option);
		portfolioOption = view.findViewById(R.id.setting_portfolio_option);
		timeoutOption  = view.findViewById(R.id.setting_timeout_option);


		// The timeout row appears only while logged in.
		timeoutOption.setVisibility(MQS.isLoginOn? View.VISIBLE : View.GONE);

		if (MQS.isLoginOn) {
			handleLoginViews(View.VISIBLE);
		} else {
			handleLoginViews(View.GONE);
		}

	}

	/**
	 * add or remove view(s) by login or not
	 *
	 * @param visibility
	 */
	private void handleLoginViews(int visibility) {
		// The logout button follows the login state. The plus/minus row depends only on trade
		// access, not on login. The update and portfolio rows need both a streaming user and a
		// logged-in state.
		setting_logout.setVisibility(visibility);
		if (MQS.isContainTrade) {
			plusAndMisnusOption.setVisibility(View.VISIBLE);
		} else {
			plusAndMisnusOption.setVisibility(View.GONE);
		}
		if (MQS.isStreamingUser() && visibility == View.VISIBLE) {
			updateOption.setVisibility(View.VISIBLE);
			portfolioOption.setVisibility(View.VISIBLE);
		} else {
			updateOption.setVisibility(View.GONE);
			portfolioOption.setVisibility(View.GONE);
		}
		
	}

	/**
	 * Initialize the parameters
	 */
	private void initParams() {
		setting_languageIsFirst = true;
		setting_colorIsFirst 	= true;
		setting_plusandminusIsFirst = true;
		setting_portfolioIsFirst = true;
		setting_updateIsFirst = true;
		setting_timeoutIsFirst = true;
		setting_chartModeIsFirst = true;
	}

	private String getLanguage() {
		// Maps the stored language position to a code: 0 gives "B", 1 gives "G", 2 gives "E", and
		// any other number falls back to "B".
		int lan = Integer.parseInt(SettingHandler.globalLan);
		if (lan == 0) {
			return "B";
		} else if (lan == 1) {
			return "G";
		} else if (lan == 2) {
			return "E";
		} else {
			return "B";
		}
	}

	@Override
	public boolean onBackPressed() {
		MQS.backToMorePage();
		return true;
	}

	@Override
	public void _refresh(List<DataStruct> dataStructList) {

	}

	@Override
	public void _refreshUI(Message obj) {

	}

	/**
	 * Messages are ignored once the fragment is detached (isAdded is false) or when the payload is
	 * not a String. A reply continues only when MQS.checkErrorMsg returns false for it.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			if(isAdded() && (msg.obj instanceof String)) {
				LogUtil.d("msg", "toString = " + msg.obj.toString());
				if(!MQS.checkErrorMsg(msg.obj.toString(), false)) {
					handleRenewSessionResponse((String)msg.obj);
				}
			}
		}
	};

	//////////////////////////////////////////////////////////////////////////////////////
	/////////////////////////// USE TO HANDLE RENEW SESSION RESPONSE //////////////////////
	//////////////////////////////////////////////////////////////////////////////////////
	private void handleRenewSessionResponse(String result) {
		// Only a JSON reply whose returnCode is exactly "RTN00000" causes a save, using the
		// current position of every spinner and the current timeoutIndex. Any other reply,
		// including one without returnCode, is dropped without effect.
		if (Util.isJSON(result)) {
			Map<String, String> data = Util.getJSONData(result);
			if (data.containsKey("returnCode")) {
				if (data.get("returnCode").equals("RTN00000")) {
					LogUtil.e("setting_plusandminus onItemSelected", "yes");
					SettingHandler.saveSettingParams(
							setting_language.getSelectedItemPosition(),
							setting_color.getSelectedItemPosition(),
							setting_update.getSelectedItemPosition(),
							setting_plusandminus.getSelectedItemPosition(),
							SettingHandler.timeoutIndex,
							setting_portfolio.getSelectedItemPosition(), setting_chartMode.getSelectedItemPosition());

				}
			}
		}
	
	}
}
