/*
 * Keeps app-wide display, update and notification settings in static fields. The fields are loaded
 * from SharedPreferences and written back as pipe-separated strings. The "Settings" value carries
 * seven fields in the order lan|color|update|button|timeout|portfolio|chart, and
 * "SettingNotification" carries five. Read and save must keep these orders in step. prefLan is
 * cached by whichever method first finds it null. Because getSettingParamsFromPref runs first
 * during initSettingParams, later reads that would open "PrefAll" reuse the "PrefLan" object
 * instead. globalLan codes 0, 1 and 2 map to tc, sc and en, and changeLan applies the matching
 * locale to the app resources.
 */
package com.talrotia.global;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.text.TextUtils;
import android.util.Log;

import com.talrotia.utilities.LogUtil;

import java.util.Locale;

public class SettingHandler{
	private static final String TAG = "SettingHandler";
	private static SharedPreferences prefLan = null;
	public static Locale language;
	public static String globalLan = "0";
	public static String arrowColor = "0";
	public static String portfolioType = "0";
	public static String buttonType = "1";
	public static String updateType = "1";
	public static String chartMode = "1";
	
	//分紅、IPO、新聞提示設定
	public static String notificat_tb_dividend = "0";
	public static String notificat_tb_ipo = "0";
	public static String notificat_tb_new = "0";
	//分紅-除權日、派息日提示設定
	public static String notificat_ex_day = "0";
	public static String notificat_pay_day = "0";
	
	public final static int TIMEOUT_MIN = 1;
	public final static int TIMEOUT_MAX = 100;
	/**
	 * Values loaded from preferences are clamped to TIMEOUT_MIN..TIMEOUT_MAX. Values saved through
	 * saveSettingParams are not clamped.
	 */
	public static int timeoutIndex = 15;
	
	/**
	 * Loads every setting from MQS.overall_context, which must already be set.
	 */
	public SettingHandler(){
		super();
		initSettingParams(MQS.overall_context);
	}
	
	/**
	 * An unrecognised lan code returns false.
	 */
	public static boolean checkLan(String lan){
		boolean flag = false;
		if(globalLan!=null){
			if(lan.equals("tc")){
				flag = globalLan.equals("0");
			}else if(lan.equals("sc")){
				flag = globalLan.equals("1");
			}else if(lan.equals("en")){
				flag = globalLan.equals("2");
			}
		}
		return flag;
	}
	/**
	 * An unrecognised globalLan falls through to the initial "sc".
	 */
	public static String getLan(){
		String lan = "sc";
		if(globalLan.equals("0")){
			lan = "tc";
		}else if(globalLan.equals("1")){
			lan = "sc";
		}else if(globalLan.equals("2")){
			lan = "en";
		}
		return lan;
	}
	
	public static void initSettingParams(Context context){
		// The device locale is consulted only when globalLan is empty. zh_TW and zh_HK map to 0,
		// zh_CN maps to 1, and anything else maps to 2.
		if(TextUtils.isEmpty(globalLan)){
			if(Locale.getDefault().toString().equals("zh_TW")||Locale.getDefault().toString().equals("zh_HK"))globalLan = "0";
			else if(Locale.getDefault().toString().equals("zh_CN"))globalLan = "1";
			else globalLan = "2";
		}
		// Resets every field except globalLan to its default, so fields missing from preferences
		// end up with defaults rather than stale values.
		arrowColor = "0";
		updateType = "1";
		buttonType = "1";
		portfolioType =  "0";
		timeoutIndex = 15;
		chartMode = "1";
		//Notification
		notificat_tb_dividend = "0";
		notificat_tb_ipo = "0";
		notificat_tb_new = "0";
		notificat_ex_day = "0";
		notificat_pay_day = "0";
		getSettingParamsFromPref(context);
		getNotificationParamsFromPref(context);
	}

	private static void getSettingParamsFromPref(Context context){
		if(prefLan == null){
			prefLan = context.getSharedPreferences("PrefLan", 0);
		}
		String sh = prefLan.getString("Settings", null);
		// Requires a separator after position 0; a string without one is ignored.
		if((sh!=null) && (sh.indexOf("|")>0)){
			String[] s_array = sh.split("\\|");
			// Fields are assigned in order. A short array throws partway through, and the catch
			// keeps the fields already read. For example, "1|0|1|1|30" sets fields up to the
			// timeout, while portfolioType and chartMode keep their defaults.
			try{
				globalLan = s_array[0];
				arrowColor = s_array[1];
				updateType = s_array[2];
				buttonType = s_array[3];
				// For example, a stored 150 becomes 100 and a stored 0 becomes 1.
				if(Integer.valueOf(s_array[4])>TIMEOUT_MAX){
					timeoutIndex = TIMEOUT_MAX;
				}else if(Integer.valueOf(s_array[4])<TIMEOUT_MIN){
					timeoutIndex = TIMEOUT_MIN;
				}else
					timeoutIndex = Integer.valueOf(s_array[4]);
				portfolioType = s_array[5];
				chartMode=s_array[6];
			}catch (Exception e) {
				Log.d(TAG, "setting array length ="+s_array.length);
			}
		}
		// Runs outside the try, so a non-numeric globalLan throws here. Otherwise the resource
		// locale is refreshed on every load.
		changeLan(context,Integer.parseInt(globalLan));
	}
	
	
	public static void saveSettingParams(int lan,int color,int update,int button,int timeout,int portfolio,int chart_mode){
		if(prefLan == null){
			prefLan = MQS.overall_context.getSharedPreferences("PrefLan", 0);
		}
		globalLan = String.valueOf(lan);
		arrowColor = String.valueOf(color);
		chartMode = String.valueOf(chart_mode);
		// Button, update, portfolio and timeout changes apply only to logged-in users, and some
		// depend further on trade or streaming access. Rejected values keep their current setting,
		// which is still written back.
		if(MQS.isLoginOn){
			if (MQS.isContainTrade) {
				buttonType = String.valueOf(button);
			}
			if (MQS.isStreamingUser()) {
				updateType = String.valueOf(update);
				portfolioType = String.valueOf(portfolio);
			}
			timeoutIndex = timeout;
		}
		if(prefLan!=null){
			// The thread reads the static fields when it runs, so it writes whatever values they
			// hold at that moment.
			new Thread(){
				public void run() {
					super.run();
					LogUtil.d("test__", "SP timeoutIndex = "+timeoutIndex);
					prefLan.edit().putString("Settings", globalLan+"|"+arrowColor+"|"+updateType+"|"+buttonType+"|"+timeoutIndex+"|"+portfolioType+"|"+chartMode).commit();
				};
			}.start();
		}
	}
	
	
	private static void getNotificationParamsFromPref(Context context){
		if(prefLan == null){
			// "PrefAll" is opened only if prefLan is still null.
			prefLan = context.getSharedPreferences("PrefAll", 0);
		}
		notificat_tb_dividend = "0";
		notificat_tb_ipo = "0";
		notificat_tb_new = "0";
		
		notificat_ex_day = "0";
		notificat_pay_day = "0";
		String shNotification = prefLan.getString("SettingNotification", null);
		if((shNotification!=null) && (shNotification.indexOf("|")>0)){
			String[] s_array = shNotification.split("\\|");
			// Exactly five fields are required; otherwise all flags stay "0".
			if(s_array.length==5){
					notificat_tb_dividend = s_array[0];
					notificat_tb_ipo = s_array[1];
					notificat_tb_new = s_array[2];
					
					notificat_ex_day = s_array[3];
					notificat_pay_day = s_array[4];
			}
			
		}
	}
	
	
	public static void saveNotificationSetting(int dividend,int ipo,int news,int ex_day,int pay_day){
		notificat_tb_dividend = String.valueOf(dividend);
		notificat_tb_ipo = String.valueOf(ipo);
		notificat_tb_new = String.valueOf(news);
		
		notificat_ex_day = String.valueOf(ex_day);
		notificat_pay_day = String.valueOf(pay_day);
		
		// When prefLan has never been initialised, the change is kept in memory only.
		if(prefLan!=null){
			new Thread(){
				public void run() {
					super.run();
					prefLan.edit().putString("SettingNotification", notificat_tb_dividend+"|"+notificat_tb_ipo+"|"+notificat_tb_new+"|"+notificat_ex_day+"|"+notificat_pay_day).commit();
				};
			}.start();
		}
	}
	
	public static void initLanBeforeCheckVersion(Context context){
		portfolioType =  "0";
		initMoreParams(context);
	}
	
	public static void initMoreParams(Context context){
		// initSettingParams leaves prefLan set, so registrationId is read from that same
		// preferences object rather than "PrefAll".
		initSettingParams(MQS.overall_context);
		if(prefLan == null){
			prefLan = context.getSharedPreferences("PrefAll", 0);
		}
		MQS.oldRegId = prefLan.getString("registrationId", null);
		// Only a non-empty stored id replaces MQS.regId.
		if(MQS.oldRegId!=null && !MQS.oldRegId.equals(""))
			MQS.regId = MQS.oldRegId;
	}
	
	
	/**
	 * Applies the same locale mapping as changeLan and then re-registers alerts with the server
	 * using the current MQS.regId.
	 */
	public static void changeLanOnlyForSetting(Context context,int lan){
		globalLan = lan+"";
		Log.e("changeLan", globalLan);
		Configuration config = context.getResources().getConfiguration();
		switch(lan){
			case 0:
				config.locale = Locale.TRADITIONAL_CHINESE;
				break;
			case 1:
				config.locale = Locale.SIMPLIFIED_CHINESE;
				break;
			case 2:
				config.locale = Locale.ENGLISH;
				break;
			default:
				config.locale = Locale.TRADITIONAL_CHINESE;
		}
		context.getResources().updateConfiguration(config, context.getResources().getDisplayMetrics());
		
		System.out.println("regId--->>>>>"+MQS.regId);
		ConnectionTool.registerAlert4Server(context,MQS.regId);
	}
	
	/**
	 * 
	 * @param context
	 * @param lan 0 繁体 1简体 2 英文
	 */
	public static void changeLan(Context context,int lan){
		// An out-of-range lan is stored as given, but the locale falls back to Traditional
		// Chinese.
		globalLan = lan+"";
		Configuration config = context.getResources().getConfiguration();
		if(lan == 0){
			config.locale = Locale.TRADITIONAL_CHINESE;
		}else if(lan == 1){
			config.locale = Locale.SIMPLIFIED_CHINESE;
		}else if(lan == 2)config.locale = Locale.ENGLISH;
		else config.locale = Locale.TRADITIONAL_CHINESE;
		context.getResources().updateConfiguration(config, context.getResources().getDisplayMetrics());
	}
}
