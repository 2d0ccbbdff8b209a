/*
 * Runs the startup screen: it prepares shared application state in background threads and moves on
 * to MainActivity once enough steps have reported done. onCreate resets the static counters and
 * starts a timer thread and rootThread. rootThread either shows a disclaimer (message 88) or
 * starts splashTread, which in turn starts the trade-day fetch and the device and init thread.
 * Each finished step posts THREAD_DONE to mHandler, which counts it on the UI thread against
 * total_done and then unregisters the receiver, finishes and starts MainActivity with the jump2
 * extra. The version-check dialogs and handleCheckVersionOnClick drive the same counter and exit.
 */
package com.talrotia.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.support.v4.app.FragmentActivity;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.dorravio.android.R;
import com.talrotia.global.ConnectionTool;
import com.talrotia.global.InitClass;
import com.talrotia.global.MQS;
import com.talrotia.global.SettingHandler;
import com.talrotia.global.VoiceHandler;
import com.talrotia.processor.ProcessorController;
import com.talrotia.utilities.BrokerNameSender;
import com.talrotia.utilities.ExtractIP;
import com.talrotia.utilities.LoadConfig;
import com.talrotia.utilities.LogUtil;

import java.util.List;
import java.util.Map;

/**
 * Splash screen that gates entry to MainActivity until every startup step has reported
 * THREAD_DONE. Counters and flags are static, so they outlive a single instance and are reset by
 * hand when a Welcome is created and when navigation happens.
 */
public class Welcome extends FragmentActivity {
	/**
	 * Static so handleCheckVersionOnClick can unregister it through whichever Welcome is current.
	 */
	private static BroadcastReceiver smsBroadCastReceiver;
	/**
	 * Number of THREAD_DONE messages received so far. It is set back to 0 when a Welcome is created
	 * and when MainActivity is launched, so that each Welcome counts only its own steps.
	 */
	private static int current_done = 0;
	/**
	 * Number of THREAD_DONE messages needed before leaving, set in onCreate: 3 when the
	 * registration id must be waited for, otherwise 2.
	 */
	private static int total_done = 0;
	/**
	 * Ends the timer thread's polling loop. The timer sets it after 2 seconds, and navigation sets
	 * it when the screen is left.
	 */
	private static boolean isIntoProgram = false;
	/**
	 * This flag and the next are always flipped together and kept opposite, so the receiver is
	 * registered at most once and is only unregistered while registered.
	 */
	private static boolean hasRegisted = false;
	private static boolean hasUnRegisred = true;
	/**
	 * Message codes handled by mHandler, alongside the literal codes 0, 1 and 88.
	 */
	final int NETWORK_ERROR = 1000;
	final int THREAD_DONE = 2;
	/**
	 * True when MQS.oldRegId is null or empty; it adds the timer step to total_done.
	 */
	private boolean isNeedWaitRegId = false;
	/**
	 * Extra taken from the launching intent and passed to MainActivity only when it is non-null
	 * and non-empty.
	 */
	private static String jump2 = "";
	/**
	 * Shows a long toast through MQS.overall_context when the message object is a String; any
	 * other object is ignored.
	 */
	private static Handler toastHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.obj instanceof String) {
				Toast.makeText(MQS.overall_context, msg.obj.toString(), Toast.LENGTH_LONG).show();
			}
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set first because showDisclaimer builds its dialog on MQS.overall_activity, and
		// handleCheckVersionOnClick checks that it is a Welcome.
		MQS.overall_activity = this;
		jump2 = getIntent().getStringExtra("jump2");
		setContentView(R.layout.welcome);
		
		SettingHandler.initLanBeforeCheckVersion(this);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		// Must follow setContentView, because the first computation in getResize reads textView1
		// from the welcome layout.
		setResize();
		initMarketIndex();

		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().detectNetwork().build();
		StrictMode.setThreadPolicy(policy);

		mSP = getSharedPreferences("VersionTokenTradeDay", MODE_PRIVATE);
		if(MQS.oldRegId == null || MQS.oldRegId.equals("")){
			isNeedWaitRegId = true;
		}
		if (isNeedWaitRegId) {// one more step: waiting for the registration id
			total_done = 3;
		} else {
			total_done = 2;
		}
		// Both statics may still hold values from an earlier Welcome, so they are reset before any
		// step can post THREAD_DONE.
		current_done = 0;
		isIntoProgram = false;

		// check-time
		new Thread() {
			public void run() {
				// Only runs when waiting for the registration id. It polls every 100 ms, and once
				// 2000 ms have passed it sets isIntoProgram and posts exactly one THREAD_DONE,
				// which also ends the loop. If navigation sets the flag first, the loop ends
				// without posting.
				if (isNeedWaitRegId) {
					long timeOne = System.currentTimeMillis();
					while (isIntoProgram == false) {
						try {
							sleep(100);
							long timeTwo = System.currentTimeMillis();
							if (timeTwo - timeOne >= 2000) {
								isIntoProgram = true;
								LogUtil.e("current_done",
										"isNeedWaitRegId,  isIntoProgram");
								mHandler.sendEmptyMessage(THREAD_DONE);
							}
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
			};
		}.start();
		// startup work off the UI thread
		splashTread = new Thread() {
			@Override
			public void run() {
				smsBroadCastReceiver = new ReturnRegid();
				IntentFilter intentFilter = new IntentFilter();
				intentFilter.addAction("com.receiver.regid");
				// Registers only when the flags say no registration is active, so a second start
				// cannot register twice.
				if (hasUnRegisred) {
					registerReceiver(smsBroadCastReceiver, intentFilter);
					hasUnRegisred = false;
					hasRegisted = true;
				}
				
				new Thread() {
					public void run() {
						super.run();
						// Posts THREAD_DONE only on success. A failed fetch leaves the count short
						// until onActivityResult retries after REQUEST_RECONNECT.
						hasGetTradeDay = ConnectionTool.initTradeDayByHttp(mSP);
						if (hasGetTradeDay) {
							LogUtil.e("current_done", "hasGetTradeDay 2");
							mHandler.sendEmptyMessage(THREAD_DONE);
						}
					};
				}.start();

				new Thread() {
					public void run() {
						super.run();
						TelephonyManager mTelephonyMgr = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
						// The device id is read only once per process; an empty id is replaced by
						// "TAB".
						if (ConnectionTool.imei == null) {
							ConnectionTool.imei = mTelephonyMgr.getDeviceId();
							if (TextUtils.isEmpty(ConnectionTool.imei)) {
								ConnectionTool.imei = "TAB";
							}
						}
						MQS.initClass = new InitClass(getBaseContext());
						VoiceHandler.initSearchKeywordFile(getBaseContext());
						VoiceHandler.initSearchFile_HK(getBaseContext());
						VoiceHandler.initSearchFile_CN(getBaseContext());

						// screen size
						DisplayMetrics dm = new DisplayMetrics();
						getWindowManager().getDefaultDisplay().getMetrics(dm);
						int widthPixels = dm.widthPixels;
						int heightPixels = dm.heightPixels;
						float density = dm.density;
						MQS.screenWidth = widthPixels;
						MQS.screenHeight = heightPixels;
						MQS.density = density;
						LogUtil.d("Morgan", "density=" + MQS.density
								+ "||resize=" + MQS.resize);
						// send the registered id to the server
						ConnectionTool.register2GCM(Welcome.this);
						// wait until the 108 data and init are done
						while (!MQS.isFinish_ini108Data || !MQS.isInitFinish) {
							try {
								sleep(100);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
						LogUtil.e("current_done", "108");
						mHandler.sendEmptyMessage(THREAD_DONE);
					};
				}.start();
			}
		};
		// Runs on the UI thread before rootThread starts, so the IP list, its size and the URLs
		// are set up before the root check and the other startup threads begin.
		ConnectionTool.ipListOriginal = ExtractIP.getAllIP(ConnectionTool.trade_url);
		ConnectionTool.ipListOriginalSize = ConnectionTool.ipListOriginal.size();
		ConnectionTool.resetIpListObtain();
		ConnectionTool.initURL();
		rootThread.start();
		MQS.requestCheckVersion();
		MQS.requestVerifyCompany();
	}

	private Thread rootThread = new Thread() {
		public void run() {
			super.run();
			LogUtil.d("current_done_before", "rootThread : ");
			// On a rooted device sendToserver decides whether splashTread starts at once or waits
			// for the disclaimer to be confirmed.
			if (RootUtil.isDeviceRooted()) {
				// The server call runs on this thread. Message 88 shows its dialog on the
				// handler's thread.
				sendToserver();
			} else {
				splashTread.start();
			}
		}
	};
	
	/**
	 * An empty reply is cached and startup continues. An "error" reply falls back to the cached
	 * text: cached text is shown as a disclaimer, and an empty cache lets startup continue. Any
	 * other reply is shown and cached. Example: the server returned text T earlier and now answers
	 * "error", so T is shown again. Both this method and the disclaimer button call
	 * splashTread.start(), so only one of them may do so per instance.
	 */
	protected void sendToserver() {
		SharedPreferences checkrootmSP = getSharedPreferences("checkroot",
				MODE_PRIVATE);
		Long temp = System.currentTimeMillis();
		String result = ConnectionTool
				.getResult(ConnectionTool.checkRoot_url + "?lang="
						+ SettingHandler.getLan() + "&device=AOS&vendor=ET").toString();
		LogUtil.e("current_done", "sendToserver ROOT use time = " + (System.currentTimeMillis() - temp));
		if (result.isEmpty()) {
			checkrootmSP.edit().putString("checkroot", result)
					.commit();
			splashTread.start();
		} else {
			if ("error".equals(result)) {
				result = checkrootmSP.getString("checkroot", "");
				if(!result.isEmpty()){
					mHandler.obtainMessage(88, result).sendToTarget();
				}else{
					splashTread.start();
				}
			} else {
				mHandler.obtainMessage(88, result).sendToTarget();
				checkrootmSP.edit().putString("checkroot", result)
						.commit();
			}
		}
	}

	/**
	 * The dialog cannot be cancelled, so its confirm button is the only way to start splashTread
	 * after a disclaimer.
	 */
	private void showDisclaimer(String result) {
		View dialogLayout = LayoutInflater.from(this).inflate(
				R.layout.disclaimer, null);
		TextView tv = (TextView) dialogLayout.findViewById(R.id.dicsl_tv);
		tv.setText(result);
		AlertDialog dialog;
		AlertDialog.Builder builder = new AlertDialog.Builder(
				MQS.overall_activity);
		builder.setTitle(MQS.overall_resources.getString(R.string.setting_disclaimer))
				.setCancelable(false).setIcon(R.drawable.ic_launcher_iq)
				.setPositiveButton(MQS.overall_resources.getString(R.string.confirm),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int id) {
								splashTread.start();
								dialog.dismiss();
							}
						}).setView(dialogLayout);
		dialog = builder.create();
		dialog.show();
	}

	/**
	 * Created with the activity on the UI thread, so handleMessage and its changes to current_done
	 * run there in the order messages arrive.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				openDialog();
				break;
			case 1:
				openDialogNegative();
				break;
			case 88:
				showDisclaimer((String) msg.obj);
				break;
			case NETWORK_ERROR:
				openDialogNetError();
				break;
			case THREAD_DONE:
				current_done += 1;
				LogUtil.e("current_done", new StringBuilder().append(current_done).toString());
				// Example: with total_done 3, the third THREAD_DONE meets the count. The screen is
				// left only if MQS.showCount is 0 and the activity is not already finishing.
				// Otherwise the count keeps growing, and handleCheckVersionOnClick can still leave
				// later.
				if (current_done >= total_done && MQS.showCount == 0 && !isFinishing()) {
					// Reset before leaving so a later message or a new Welcome does not start from
					// a stale count.
					current_done = 0;
					isIntoProgram = true;
					if (hasRegisted) {
						try {
							// Exceptions are swallowed so that a receiver that is already
							// unregistered cannot stop navigation.
							unregisterReceiver(smsBroadCastReceiver);
						} catch (Exception e) {
						}
						hasRegisted = false;
						hasUnRegisred = true;
					}
					finish();
					Intent mIntent = new Intent(Welcome.this, MainActivity.class);
					mIntent.putExtra("loginState", false);
					mIntent.putExtra("userType",ConnectionTool.DEFAULT_USER);
					if(jump2!=null&&!jump2.equals("")){
						mIntent.putExtra("jump2", jump2);
					}
					startActivity(mIntent);
				}
			// THREAD_DONE falls through to here, which only breaks.
			default:
				break;
			}
		}
	};

	/**
	 * Mandatory update dialog: its only button opens the store listing when the Play Store package
	 * is present, and every branch finishes this screen.
	 */
	public void openDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(MQS.overall_resources.getText(R.string.checkversion_title))
				.setMessage(
						MQS.overall_resources.getText(R.string.checkversion_N))
				.setCancelable(false)
				.setPositiveButton(
						MQS.overall_resources.getText(R.string.confirm),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int id) {
								if (isMarketAppInstalled()) {
									try {
										startActivity(new Intent(
												Intent.ACTION_VIEW, Uri
														.parse("market://details?id="
																+ getPackageName())));
										finish();
									} catch (Exception e) {
										Toast.makeText(
												Welcome.this,
												R.string.updateversion_F1,
												Toast.LENGTH_LONG).show();
										finish();
									}
								} else {
									Toast
											.makeText(Welcome.this,
													R.string.updateversion_F,
													Toast.LENGTH_LONG)
											.show();
									finish();
								}
							}
						});
		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Optional update dialog. When the store launch throws, when the store is missing, or when the
	 * user cancels, it posts THREAD_DONE so startup can still finish. A successful store launch
	 * finishes the screen instead.
	 */
	public void openDialogNegative() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(MQS.overall_resources.getText(R.string.checkversion_title))
				.setMessage(
						MQS.overall_resources.getText(R.string.checkversion_D))
				.setCancelable(false)
				.setPositiveButton(
						MQS.overall_resources.getText(R.string.confirm),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int id) {
								if (isMarketAppInstalled()) {
									try {
										startActivity(new Intent(
												Intent.ACTION_VIEW, Uri
														.parse("market://details?id="
																+ getPackageName())));
										finish();
									} catch (Exception e) {
										Toast.makeText(
												Welcome.this,
												R.string.updateversion_F1,
												Toast.LENGTH_LONG).show();
										LogUtil.e("current_done", "checkVersion OK");
										mHandler.sendEmptyMessage(THREAD_DONE);
									}
								} else {
									Toast
											.makeText(Welcome.this,
													R.string.updateversion_F,
													Toast.LENGTH_LONG)
											.show();
									LogUtil.e("current_done", "checkVersion OK");
									mHandler.sendEmptyMessage(THREAD_DONE);
								}
							}
						})
				.setNegativeButton(
						MQS.overall_resources.getText(R.string.cancel),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int id) {
								LogUtil.e("current_done", "checkVersion OK");
								mHandler.sendEmptyMessage(THREAD_DONE);
							}
						});
		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Scans all installed packages for the Play Store package name; an empty list returns false.
	 */
	private boolean isMarketAppInstalled() {
		boolean isInstalled = false;
		final PackageManager packageManager = getPackageManager();
		List<PackageInfo> list = packageManager.getInstalledPackages(0);
		for (int i = 0; i < list.size(); i++) {
			PackageInfo packageInfo = list.get(i);
			if (packageInfo.packageName.equals("com.android.vending")) {
				isInstalled = true;
				break;
			} else {
				isInstalled = false;
			}
		}
		return isInstalled;
	}

	/**
	 * Its only button finishes the screen and kills the process, so startup cannot continue after
	 * a network error.
	 */
	void openDialogNetError() {
		Resources res = MQS.overall_resources; 
		new AlertDialog.Builder(this)
				.setMessage(res.getString(R.string.network_error))
				.setCancelable(false)
				.setPositiveButton(res.getString(R.string.confirm),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								finish();
								android.os.Process.killProcess(android.os.Process.myPid());
								System.exit(0);
							}
						}).create().show();
	}

	/**
	 * The ratio is computed once and stored under "resize"; -1 marks a value not yet stored.
	 * Example: a width of 1080 gives 85/765 × 1080 = 120 px, and a textView1 size of 40 px gives a
	 * resize of 3.0.
	 */
	public void setResize() {
		if (MQS.pref_resize == null) {
			MQS.pref_resize = this.getSharedPreferences("resize",
					Activity.MODE_PRIVATE);
		}
		float resize0 = MQS.pref_resize.getFloat("resize", -1f);
		if (resize0 == -1f) {
			resize0 = getResize();
			MQS.pref_resize.edit().putFloat("resize", resize0).commit();
		}
		MQS.resize = resize0;
	}

	/**
	 * Returns the ratio between a target text size of 85/765 of the display width and textView1's
	 * current size in pixels.
	 */
	private float getResize() {
		TextView textView1 = (TextView) findViewById(R.id.textView1);
		float oldSize = textView1.getTextSize();
		float percent = (float) 85 / 765;
		Display display = getWindowManager().getDefaultDisplay();
		float Width = display.getWidth();
		float newSize = percent * Width;
		return newSize / oldSize;
	}

	private AlertDialog disclaimerDialog;
	SharedPreferences mSP;
	Thread splashTread;
	String updateType;
	String arrowColor;
	private String checkVersionResult;
	private Thread checkVersionThread;
	protected boolean _active = true;
	protected int _splashTime = 5000;
	/**
	 * Written by the trade-day threads and read in onActivityResult to skip a retry once a fetch
	 * has succeeded.
	 */
	boolean hasGetTradeDay = false;
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// REQUEST_RECONNECT with RESULT_OK retries the trade-day fetch only if it has not succeeded
		// yet. Result -100 closes this screen.
		if (requestCode == MQS.REQUEST_RECONNECT && resultCode == Activity.RESULT_OK) {
			if (!hasGetTradeDay) {
				new Thread() {
					public void run() {
						super.run();
						hasGetTradeDay = ConnectionTool
								.initTradeDayByHttp(mSP);
						if (hasGetTradeDay) {
							LogUtil.e("current_done", "hasGetTradeDay");
							mHandler.sendEmptyMessage(THREAD_DONE);
						}
					};
				}.start();
			}
			// send the broker name request
			if (ConnectionTool.BmpBrokerSender == null) {
				ConnectionTool.BmpBrokerSender = new BrokerNameSender();
				if (ConnectionTool.BmpProcess == null) {
					ConnectionTool.BmpProcess = new ProcessorController();
					ConnectionTool.BmpProcess.initMap();
				}
				ConnectionTool.BmpProcess.setBrokerNameSender(ConnectionTool.BmpBrokerSender);
			}
			ConnectionTool.BmpBrokerSender.requestBrokerNamesBmp();
		} else if (requestCode == MQS.REQUEST_RECONNECT && resultCode == -100) {
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Back kills the process instead of returning to a previous screen.
	 */
	@Override
	public void onBackPressed() {
		finish();
		android.os.Process.killProcess(android.os.Process.myPid());
	};
	// three index configuration
	private void initMarketIndex() {
		// Only the exact value "Y" enables a flag, and a missing key counts as not "Y".
		// isShow3Index is only ever set to true here, while the other three flags are assigned
		// both ways.
		Map<String, String> map = LoadConfig.readNewsUrl("comm.properties");

		String read_isRememberPwd = map.get("isShowThreeIndex");
		if ("Y".equals(read_isRememberPwd)) {
			MQS.isShow3Index = true;
		}
		String BMPAshare = map.get("containBMPAShare");
		MQS.containBMPAShare = ("Y".equals(BMPAshare));
		String Ashare = map.get("containAShare");
		MQS.containAShare = ("Y".equals(Ashare));
		String delay = map.get("isHourlyDelayIndex");
		MQS.isHourlyDelayIndex =("Y".equals(delay));
	}

	/**
	 * Receiver registered for the "com.receiver.regid" action while this screen runs.
	 */
	class ReturnRegid extends BroadcastReceiver {
		public ReturnRegid() {
		}

		@Override
		public void onReceive(Context context, Intent intent) {
		}
	}
	/**
	 * Static way to leave the screen used when the current activity is a Welcome and enough steps
	 * have finished. Unlike mHandler, it does not check MQS.showCount. It resets the same flags,
	 * unregisters the receiver, finishes and passes on jump2 the same way.
	 */
	public static void handleCheckVersionOnClick() {
		Activity curActivity = MQS.overall_activity;
		if (current_done >= total_done
				&& curActivity instanceof Welcome) {
			current_done = 0;
			isIntoProgram = true;
			if (hasRegisted) {
				try {
					curActivity.unregisterReceiver(smsBroadCastReceiver);
				} catch (Exception e) {
				}
				hasRegisted = false;
				hasUnRegisred = true;
			}
			curActivity.finish();
			LogUtil.d("Welcome", "current_done = " + current_done + ",  total_done = " + total_done);
			Intent mIntent = new Intent(curActivity, MainActivity.class);
			mIntent.putExtra("loginState", false);
			mIntent.putExtra("userType",ConnectionTool.DEFAULT_USER);
			if(jump2!=null&&!jump2.equals("")){
				mIntent.putExtra("jump2", jump2);
			}
			curActivity.startActivity(mIntent);
		}
	}
		}
