/*
 * Turns result codes posted to this handler into modal alert dialogs on the activity in
 * MQS.overall_activity, and queues codes that arrive while another alert is up. Each code picks a
 * message and a confirm listener. Every listener clears MQS.alert, resets MQS.showCount and calls
 * MQS.checkErrorMsgMap so the next message can get through the show check. Code 3 also logs out
 * first, and codes 7, 8 and 9 also finish the activity and exit the process. The shared state is
 * the static MQS fields alert, showCount, currErrMsg and errorMsgList, and nothing happens while
 * no current activity is set.
 */
package com.talrotia.global;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.dorravio.android.R;
import com.talrotia.android.home.LogoutInterface;
import com.talrotia.utilities.LogUtil;
import com.telvezo.util.Util;

import java.util.ArrayList;

/**
 * A handler for showing alertDialog
 */
class AlertMessageHandler extends Handler {
	@Override
	public void handleMessage(final Message msg){
		super.handleMessage(msg);
		// Captured as final so the listeners act on the activity that showed the dialog, even if
		// MQS.overall_activity is replaced later.
		final Activity currentActivity = MQS.overall_activity;
		if (currentActivity!=null){
			AlertDialog.Builder builder = new AlertDialog.Builder(currentActivity);				
			switch(msg.what){
			case -1:{
				//trade fail
				String resultMsg = null;
				try {
					// If the conversion throws, the raw text of msg.obj is shown instead, so the
					// user still sees the server message.
					resultMsg = Util.turnUnicode(msg.obj.toString());
				} catch (Exception e) {
					resultMsg = msg.obj.toString();
				}
				builder.setMessage(resultMsg)
				.setCancelable(false)
				.setPositiveButton(R.string.confirm,
						new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {			
						MQS.alert = null;
						//If show error message continuously push back
						MQS.showCount = 0;
						// Clearing alert and showCount before this call lets a message handled
						// next pass the show check below instead of being queued again.
						MQS.checkErrorMsgMap();
					}
				});
				builder.setTitle(R.string.new_order_fail);	
			}
			break;
			case 1:
				builder.setMessage(R.string.RTN00001)
				.setCancelable(false)
				.setPositiveButton(R.string.confirm,
						new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {			
						MQS.alert = null;
						//If show error message continuously push back
						MQS.showCount = 0;
						MQS.checkErrorMsgMap();
					}
				});
				break;
			case 3:
				builder.setMessage(R.string.RTN00003)
				.setCancelable(false)
				.setPositiveButton(R.string.confirm,
						new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// Logout runs before the alert state is cleared, so the queue check
						// happens after logout has started.
						LogoutInterface.goToLogout();
						MQS.alert = null;
						//If show error message continuously push back
						MQS.showCount = 0;
						MQS.checkErrorMsgMap();
					}
				});				 
				break;
			case 7:
				String returnMsg = null;
				try {
					returnMsg = Util.turnUnicode(msg.obj.toString());
				} catch (Exception e) {
					returnMsg = msg.obj.toString();
				}
				builder.setMessage(returnMsg)
				.setCancelable(false)
				.setPositiveButton(R.string.confirm,
						new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {			
						MQS.alert = null;
						//If show error message continuously push back
						MQS.showCount = 0;
						MQS.checkErrorMsgMap();
						// The activity is finished before System.exit ends the whole process, so
						// no later queued message is shown.
						currentActivity.finish();
						System.exit(0);
					}
				});
				break;
			case 8:
				builder.setMessage(R.string.RTN00008)
				.setCancelable(false)
				.setPositiveButton(R.string.end,
						new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {			
						MQS.alert = null;
						//If show error message continuously push back
						MQS.showCount = 0;
						MQS.checkErrorMsgMap();
						currentActivity.finish();
						System.exit(0);
					}
				});
				break;
			case 9:
				builder.setMessage(R.string.RTN00009)
				.setCancelable(false)
				.setPositiveButton(R.string.end,
						new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {			
						MQS.alert = null;
						//If show error message continuously push back
						MQS.showCount = 0;
						MQS.checkErrorMsgMap();
						currentActivity.finish();
						System.exit(0);
					}
				});
				break;
			case 222:
				builder.setMessage(R.string.RTN00222)
				.setCancelable(false)
				.setPositiveButton(R.string.confirm,
						new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {			
						MQS.alert = null;
						//If show error message continuously push back
						MQS.showCount = 0;
						MQS.checkErrorMsgMap();
					}
				});
				break;	
			default:
				break;
			}

			// A new dialog is shown only when none exists, or when the old one is closed and
			// showCount is back to 0; for example, code 1 arriving while a code -1 alert is open
			// is queued instead.
			if(MQS.alert == null || (!MQS.alert.isShowing() && MQS.showCount == 0)){
				MQS.currErrMsg = msg.what;
				MQS.alert = builder.create();
				MQS.alert.show();	
				MQS.showCount++;
			}
			else{
				if(MQS.errorMsgList == null){
					MQS.errorMsgList = new ArrayList<String>();
				}
				LogUtil.d("TEMP", "errorMsgList.size() = " + MQS.errorMsgList.size());
				// The queue key is the code, plus "~" and the text when obj is a non-empty String;
				// for example, what -1 with "Rejected" gives "-1~Rejected", and what 1 with a null
				// obj gives "1".
				String error_msg = String.valueOf(msg.what);
				if(msg.obj instanceof String){
					if(!TextUtils.isEmpty(msg.obj.toString())){
						error_msg += "~" + msg.obj.toString();
					}
				}
				LogUtil.d("TEMP", "error_msg = " + error_msg + ", currErrMsg = " + msg.what + ":" + MQS.currErrMsg);
				// Duplicate keys are dropped, and so is any code equal to the one on screen, so a
				// second code 1 while code 1 is showing is discarded rather than queued.
				if(!MQS.errorMsgList.contains(error_msg) && msg.what != MQS.currErrMsg){
					MQS.errorMsgList.add(error_msg);
				}
			}
		}
	}
}
