/*
 * Start-up screen that runs a version check before entering the main tab activity. A worker thread
 * resolves the trade server IPs, prepares ConnectionTool URLs, picks a device id and sends the
 * version request. The reply decides whether mHandler shows a forced-update dialog (message 0) or
 * an optional-update dialog (message 1), or whether splashTread starts at once. splashTread clears
 * stored login keys, initialises ConnectionTool and records the screen size, then finishes this
 * activity and opens ScrollableTabActivity. Every path starts splashTread at most once, as a
 * Thread can be started only once.
 */
package com.dorravio.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.Toast;

import com.dorravio.android.checkversion.CheckVersionFomatter;
import com.talrotia.utilities.ExtractIP;

import java.util.HashMap;
import java.util.List;

public class SplashScreen extends Activity {
	protected boolean _active = true;
	protected int _splashTime = 5000; // time to display the splash screen
	SharedPreferences pref;
	Thread splashTread;
	/**
	 * Created with the activity on the main thread, so dialogs requested by the worker thread are
	 * built here; the language is initialised before either dialog is opened.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			ConnectionTool.initLanBeforeCheckVersion(SplashScreen.this);
			switch (msg.what) {
			case 0:
				openDialog();
				break;
			case 1:
				openDialogNegative();
				break;
			}
		}
	};

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.splashscreen);

		pref = getSharedPreferences("PrefsETrade", MODE_PRIVATE);

		// Not started here: the version-check thread or a dialog button starts it once the check
		// allows entry.
		splashTread = new Thread() {
			@Override
			public void run() {
				try {
					// Clear the login data if it exists
					if (pref.contains("sessionId")) {
						// Each key is removed with its own synchronous commit, so stale session
						// and login values from a previous run are gone before the main activity
						// starts.
						pref.edit().remove("sessionId").commit();
					}
					if (pref.contains("language")) {
						pref.edit().remove("language").commit();
					}
					if (pref.contains("clientName")) {
						pref.edit().remove("clientName").commit();
					}
					if (pref.contains("accountId")) {
						pref.edit().remove("accountId").commit();
					}
					if (pref.contains("iqLogin")) {
						pref.edit().remove("iqLogin").commit();
					}
					if (pref.contains("iqPwd")) {
						pref.edit().remove("iqPwd").commit();
					}
					if (pref.contains("tradeDate")) {
						pref.edit().remove("tradeDate").commit();
					}

					ConnectionTool.initDL(SplashScreen.this);
					// Get screen resolution
					DisplayMetrics dm = new DisplayMetrics();
					getWindowManager().getDefaultDisplay().getMetrics(dm);
					int w = dm.widthPixels;
					int h = dm.heightPixels;
					float density = dm.density;
					ConnectionTool.ScreenWidth = w;
					ConnectionTool.ScreenHeight = h;
					ConnectionTool.density = density;

				} finally {
					// The finally block launches the main activity even if clearing or
					// initialisation throws; finish only marks this activity to close, so
					// startActivity after it still works.
					finish();
					Intent mainActivity = new Intent(SplashScreen.this, ScrollableTabActivity.class);
					startActivity(mainActivity);
				}
			}
		};

		Thread t = new Thread() {
			public void run() {
				// The resolved list and its size are stored before resetIpListObtain and initURL,
				// and the request below goes through ipListObtain.
				ConnectionTool.ipListOriginal = ExtractIP.getAllIP(ConnectionTool.trade_url);
				ConnectionTool.ipListOriginalSize = ConnectionTool.ipListOriginal.size();
				ConnectionTool.resetIpListObtain();
				ConnectionTool.initURL();
				CheckVersionFomatter cf = new CheckVersionFomatter();
				try {
					TelephonyManager mTelephonyMgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
					// A device with no phone radio, a thrown exception such as a missing
					// permission, or a null id all leave imei as "TAB".
					if (mTelephonyMgr.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE) { // no device id
						ConnectionTool.imei = "TAB";
					} else {
						ConnectionTool.imei = mTelephonyMgr.getDeviceId();
					}
				} catch (Exception e) {
					ConnectionTool.imei = "TAB";
				}
				if (ConnectionTool.imei == null) {
					ConnectionTool.imei = "TAB";
				}

				String versionName;
				try {
					PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
					versionName = pInfo.versionName;
				} catch (PackageManager.NameNotFoundException e) {
					Log.e(SplashScreen.this.getClass().getName(), "NameNotFound,will use 1.2.0.0");
					// Fallback version name used when the package lookup fails.
					versionName = "1.2.0.0";
				}
				// Payload is "ANP|" + version + "|" + imei; for example version 1.3.0 on a device
				// without a phone radio gives "ANP|1.3.0|TAB".
				String streamData = ExtractIP.getTradeRequestData(ConnectionTool.ipListObtain, ConnectionTool.checkVersion_url, "ANP|" + versionName + "|" + ConnectionTool.imei);
				HashMap hs = cf.formatVersion(streamData);
				// A null errorCode starts the app; "RTN00005" asks for the forced dialog; an empty
				// errorCode with returnCode "RTN00006" asks for the optional dialog; every other
				// reply, "RTN00000" included, starts splashTread, so a failed check never blocks
				// entry.
				if (hs.get("errorCode") != null) {
					if (((String) hs.get("errorCode")).equals("RTN00005")) { // Version Outdated
						// Dialogs are posted through mHandler because this code runs off the main
						// thread.
						mHandler.sendEmptyMessage(0);
					} else if (((String) hs.get("errorCode")).equals("") && (String) hs.get("returnCode") != null && ((String) hs.get("returnCode")).equals("RTN00006")) {
						mHandler.sendEmptyMessage(1);
					} else if (((String) hs.get("errorCode")).equals("") && (String) hs.get("returnCode") != null && ((String) hs.get("returnCode")).equals("RTN00000")) {
						splashTread.start();
					} else { // check version error , continue program;
						splashTread.start();
					}
				} else {
					splashTread.start();
				}
			}
		};
		t.start();
	}

	/**
	 * Optional update: confirm opens the store page for this package and closes the splash, but if
	 * no store app is found or the launch throws it shows a toast and carries on; cancel carries
	 * on. The back key cannot dismiss the dialog.
	 */
	public void openDialogNegative() {

		AlertDialog.Builder builder = new AlertDialog.Builder(SplashScreen.this);
		builder.setTitle(getResources().getText(R.string.checkversion_title)).setMessage(getResources().getText(R.string.checkversion_D)).setCancelable(false)
				.setPositiveButton(getResources().getText(R.string.confirm), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						if (isMarketAppInstalled()) {
							try {
								startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
								SplashScreen.this.finish();
							} catch (Exception e) {
								Toast.makeText(SplashScreen.this, R.string.updateversion_F1, Toast.LENGTH_LONG).show();
								splashTread.start();
							}

						} else {
							Toast.makeText(SplashScreen.this, R.string.updateversion_F, Toast.LENGTH_LONG).show();
							splashTread.start();
						}
					}

				}).setNegativeButton(getResources().getText(R.string.cancel), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						splashTread.start();
					}
				});
		AlertDialog alert = builder.create();
		alert.show();

	}

	/**
	 * Forced update: the only button opens the store page, and every branch finishes the activity,
	 * so splashTread is never started and the app does not continue.
	 */
	public void openDialog() {

		AlertDialog.Builder builder = new AlertDialog.Builder(SplashScreen.this);
		builder.setTitle(getResources().getText(R.string.checkversion_title)).setMessage(getResources().getText(R.string.checkversion_N)).setCancelable(false)
				.setPositiveButton(getResources().getText(R.string.confirm), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						if (isMarketAppInstalled()) {
							try {
								startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
								SplashScreen.this.finish();

							} catch (Exception e) {
								Toast.makeText(SplashScreen.this, R.string.updateversion_F1, Toast.LENGTH_LONG).show();
								finish();
							}

						} else {
							Toast.makeText(SplashScreen.this, R.string.updateversion_F, Toast.LENGTH_LONG).show();
							finish();
						}
					}

				});
		AlertDialog alert = builder.create();
		alert.show();

	}

	/**
	 * Scans the installed packages and stops at the first one named "com.android.vending"; returns
	 * false if none matches.
	 */
	private boolean isMarketAppInstalled()
	{
		boolean isAvailable = false;

		List<PackageInfo> packageInfos = getPackageManager().getInstalledPackages(0);
		for (int n = 0; n < packageInfos.size(); n++) {
			PackageInfo pack = packageInfos.get(n);

			String packname = pack.packageName;
			if (packname.equals("com.android.vending")) {
				isAvailable = true;
				break;
			}
		}

		return isAvailable;
	}

	/**
	 * Any key pressed on this screen ends the activity and kills the whole process, which also
	 * stops both background threads.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		finish();
		android.os.Process.killProcess(android.os.Process.myPid());
		return true;
	}

}
