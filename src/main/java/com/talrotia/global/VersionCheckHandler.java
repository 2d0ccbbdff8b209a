/*
 * Shows version-check dialogs on MQS.overall_activity for result codes 0 to 3. Code 0 requires an
 * update: the confirm button opens the store page when MQS.isMarketAppInstalled() is true, or
 * shows a toast, and the app exits in every branch. Codes 1 and 2 show a notice whose only button
 * ends the app. Code 3 offers an optional update, and its cancel button resets MQS.showCount and
 * hands control back to Welcome when that is the current activity. The dialog is shown only while
 * MQS.showCount is 0, the same counter AlertMessageHandler uses.
 */
package com.talrotia.global;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.dorravio.android.R;
import com.talrotia.android.Welcome;

/**
 * A handler for checking the version
 */
class VersionCheckHandler extends Handler {
	@Override
	public void handleMessage(Message msg){
		super.handleMessage(msg);
		final Activity currentActivity = MQS.overall_activity;
		if(currentActivity!=null){
			AlertDialog.Builder builder = new AlertDialog.Builder(currentActivity);
			switch (msg.what) {
			case 0: //N
				builder.setTitle(MQS.overall_resources.getText(R.string.checkversion_title))
				.setMessage(MQS.overall_resources.getText(R.string.checkversion_N))
				.setCancelable(false)
				.setPositiveButton(MQS.overall_resources.getText(R.string.confirm),
						new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						if(MQS.isMarketAppInstalled()){
							try{
								// Opens the store listing for this package; if starting the
								// activity throws, a different toast (updateversion_F1) is shown
								// before exiting.
								currentActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + currentActivity.getPackageName())));
								currentActivity.finish();
								System.exit(0);
							}catch(Exception e){
								Toast.makeText(currentActivity, R.string.updateversion_F1, Toast.LENGTH_LONG).show();
								currentActivity.finish();
								System.exit(0);
							}
						}else{
							Toast.makeText(currentActivity, R.string.updateversion_F, Toast.LENGTH_LONG).show();
							currentActivity.finish();
							System.exit(0);
						}	
					}
				});	
				break;    
			case 1:		//8
			case 2:		//9
				int popupMessage;
				// Code 1 uses the RTN00008 text and code 2 the RTN00009 text; both end the app.
				if(msg.what == 1){
					popupMessage = R.string.RTN00008;	
				}else{
					popupMessage = R.string.RTN00009;
				}
				builder.setTitle(MQS.overall_resources.getText(R.string.checkversion_title))
				.setMessage(MQS.overall_resources.getText(popupMessage))
				.setCancelable(false)
				.setPositiveButton(MQS.overall_resources.getText(R.string.end),
						new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						currentActivity.finish();
						System.exit(0);
					}
				});
				break;
			case 3:		// D					
				builder.setTitle(MQS.overall_resources.getText(R.string.checkversion_title))
				.setMessage(MQS.overall_resources.getText(R.string.checkversion_D))
				.setCancelable(false)
				.setPositiveButton(MQS.overall_resources.getText(R.string.confirm),
						new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						if(MQS.isMarketAppInstalled()){
							try{
								// The process exits only if the store page opens; on failure or
								// with no store app, only a toast appears and the app keeps
								// running.
								currentActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + currentActivity.getPackageName())));		
								currentActivity.finish();
								System.exit(0);
							}catch(Exception e){
								Toast.makeText(currentActivity, R.string.updateversion_F1, Toast.LENGTH_LONG).show();
							}
						}else{
							Toast.makeText(currentActivity, R.string.updateversion_F, Toast.LENGTH_LONG).show();
						}
						// Reset so that later alerts pass the showCount check again.
						MQS.showCount = 0;
					}
				})
				.setNegativeButton(MQS.overall_resources.getText(R.string.cancel),
						new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						MQS.showCount = 0;
						if(currentActivity instanceof Welcome)
							Welcome.handleCheckVersionOnClick();
					}
				});
				break;
			}
			// A new dialog is built on every call and is not yet showing, so only MQS.showCount
			// decides whether it appears; a count left above 0 by an earlier alert suppresses it.
			MQS.versionCompany_Alert = builder.create();
			if(!MQS.versionCompany_Alert.isShowing() && MQS.showCount == 0){
				MQS.versionCompany_Alert.show();
				MQS.showCount++;
			}
		}
	}
}
