/*
 * Settings screen with four spinners for language, arrow colour, update type and plus/minus
 * layout. Each is filled from a string-array resource and preset from the matching ConnectionTool
 * string, parsed as an index. After a spinner's first callback is swallowed, every later pick
 * sends all four current positions to ConnectionTool.changeSetting. A language pick also calls
 * changeLan, updates the trade session language when trade is present, and notifies the parent.
 * The activity must run inside a ScrollableTabActivity, because the language, logout and return
 * handlers cast getParent() to it.
 */
package com.dorravio.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;

import com.telvezo.util.Util;

public class Setting extends Activity {

	Spinner setting_language;
	Spinner setting_color;
	Spinner setting_plusandminus;
	Spinner setting_update;
	Button setting_logout;
	Button setting_disclaimer;
	Button newsContent_returnbutton;
	ArrayAdapter<String> mAdapter;
	/**
	 * One flag per spinner, true until that spinner's listener has consumed its first
	 * onItemSelected call; each listener reads and clears only its own flag.
	 */
	boolean setting_languageIsFirst;
	boolean setting_colorIsFirst;
	boolean setting_plusandminusIsFirst;
	boolean setting_updateIsFirst;
	LayoutInflater inflater;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.e("Setting", "onCreate");
		setContentView(R.layout.setting);
		// Set before the listeners are attached: the spinner reports its preset selection once
		// when laid out, and that call must not be taken as a user change.
		setting_languageIsFirst = true;
		setting_colorIsFirst = true;
		setting_plusandminusIsFirst = true;
		setting_updateIsFirst = true;
		setting_language = (Spinner) findViewById(R.id.setting_language);
		setting_color = (Spinner) findViewById(R.id.setting_color);
		setting_update = (Spinner) findViewById(R.id.setting_update);
		setting_plusandminus = (Spinner) findViewById(R.id.setting_plusandminus);
		setting_logout = (Button) findViewById(R.id.setting_logout);
		setting_disclaimer = (Button) findViewById(R.id.setting_disclaimer);
		//from res/values/arrays.xml
		mAdapter = new ArrayAdapter<String>(this, R.layout.myspinner,getResources().getStringArray(R.array.setting_language));
		// mAdapter is reassigned for each spinner while every spinner keeps the adapter passed to
		// it, so after these lines the field refers only to the plus/minus adapter.
		mAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		setting_language.setAdapter(mAdapter);
		mAdapter = new ArrayAdapter<String>(this, R.layout.myspinner,getResources().getStringArray(R.array.setting_color));
		mAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		setting_color.setAdapter(mAdapter);
		mAdapter = new ArrayAdapter<String>(this, R.layout.myspinner,getResources().getStringArray(R.array.setting_update));
		mAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		setting_update.setAdapter(mAdapter);
		mAdapter = new ArrayAdapter<String>(this, R.layout.myspinner,getResources().getStringArray(R.array.setting_plusandminus));
		mAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		setting_plusandminus.setAdapter(mAdapter);

		// Each ConnectionTool value must be a decimal string within its array's range; parseInt
		// throws NumberFormatException on anything else, which ends onCreate.
		setting_language.setSelection(Integer.parseInt(ConnectionTool.globalLan));// 0=BIG5 1=GBK 2=En
		setting_color.setSelection(Integer.parseInt(ConnectionTool.arrowColor));
		setting_update.setSelection(Integer.parseInt(ConnectionTool.updateType));
		setting_plusandminus.setSelection(Integer.parseInt(ConnectionTool.plusMinusLayout));
		inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		setting_language.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
				// Swallow the initial callback from the preset selection, then treat every later
				// one as a user choice.
				if (setting_languageIsFirst) {
					setting_languageIsFirst = false;
				} else {
					Log.e("setting_language onItemSelected", "yes");
					// changeSetting always takes all four positions in the order language, colour,
					// update, plus/minus; this spinner supplies its new position and the others
					// are read from their spinners.
					ConnectionTool.changeSetting(position, setting_color.getSelectedItemPosition(), setting_update.getSelectedItemPosition(), setting_plusandminus.getSelectedItemPosition());
					ConnectionTool.changeLan(getBaseContext(), position);
					if (ConnectionTool.isContainTrade) {
						// Changing Language in eTrade
						getSharedPreferences("PrefsETrade", MODE_PRIVATE);
						// The session id comes from the login data map and is cast to String;
						// getLanguage then turns ConnectionTool.globalLan into the one-letter code
						// sent with it.
						String sessionId = (String) ConnectionTool.loginDataMap.get("sessionId");
						Util.changeLanguage(getResources(), sessionId, getLanguage());
					}
					((ScrollableTabActivity) getParent()).forSettingOnly(true);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		setting_color.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
				if (setting_colorIsFirst) {
					setting_colorIsFirst = false;
				} else {
					Log.e("setting_color onItemSelected", "yes");
					// Same pattern as the language listener, with the colour slot taking the new
					// position and no further side effects.
					ConnectionTool.changeSetting(setting_language.getSelectedItemPosition(), position, setting_update.getSelectedItemPosition(), setting_plusandminus.getSelectedItemPosition());
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		setting_update.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
				if (setting_updateIsFirst) {
					setting_updateIsFirst = false;
				} else {
					Log.e("setting_update onItemSelected", "yes");
					ConnectionTool.changeSetting(setting_language.getSelectedItemPosition(), setting_color.getSelectedItemPosition(), position, setting_plusandminus.getSelectedItemPosition());
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		setting_plusandminus.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
				if (setting_plusandminusIsFirst) {
					setting_plusandminusIsFirst = false;
				} else {
					Log.e("setting_plusandminus onItemSelected", "yes");
					ConnectionTool.changeSetting(setting_language.getSelectedItemPosition(), setting_color.getSelectedItemPosition(), setting_update.getSelectedItemPosition(), position);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		setting_disclaimer.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Inflated with no parent, so the disclaimer layout gets no parent layout params;
				// the dialog's positive button only dismisses it.
				View layout = inflater.inflate(R.layout.disclaimer, null);
				AlertDialog.Builder builder = new AlertDialog.Builder(Setting.this);
				builder.setTitle(getResources().getString(R.string.setting_disclaimer))
						.setCancelable(true)
						.setIcon(R.drawable.ic_launcher_iq1)
						.setPositiveButton(getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
							}
						}).setView(layout);
				AlertDialog alert = builder.create();
				alert.show();
			}
		});
		// Logout and return both hand control to the parent tab activity rather than finishing
		// this one.
		setting_logout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				((ScrollableTabActivity) getParent()).openLogoutDialogForBack();
			}
		});
		newsContent_returnbutton = (Button) findViewById(R.id.newsContent_returnbutton);
		newsContent_returnbutton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				((ScrollableTabActivity) getParent()).forMoreBackPage();
			}
		});
	}

	protected void onResume() {
		Log.e("Setting", "onResume");
		super.onResume();
	}

	/**
	 * Maps the stored language index to a code: 0 gives "B", 1 gives "G", 2 gives "E" and any
	 * other number falls back to "B"; for example globalLan "1" yields "G". A non-numeric value
	 * throws from parseInt.
	 */
	private String getLanguage() {
		int lang = Integer.parseInt(ConnectionTool.globalLan);
		if (lang == 0) {
			return "B";
		} else if (lang == 1) {
			return "G";
		} else if (lang == 2) {
			return "E";
		} else
			return "B";
	}
}
