/*
 * Shows a disclaimer before the main tab activity. Confirming starts ScrollableTabActivity and
 * finishes this screen; the trade notice is hidden only when the "fromNT" extra equals "true".
 * Back opens a dialog whose confirm runs goToLogout: with a login on it reinitialises
 * ConnectionTool and restarts the tab activity, otherwise it finishes and kills the whole process.
 */
package com.dorravio.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.talrotia.processor.ProcessorController;

public class Disclaimer extends Activity {
	Button disclaimer1_confirm;
	TextView disclaimer_trade;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String fromNT=this.getIntent().getStringExtra("fromNT");
		setContentView(R.layout.disclaimer1);
		disclaimer1_confirm=(Button)this.findViewById(R.id.disclaimer1_confirm);
		disclaimer1_confirm.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startActivity(new Intent(Disclaimer.this,ScrollableTabActivity.class));
				finish();
			}
		});
		disclaimer_trade=(TextView)this.findViewById(R.id.disclaimer_trade);
		// A missing extra or any other value shows the notice.
		if(fromNT!=null&&fromNT.equals("true")){
			disclaimer_trade.setVisibility(View.GONE);
		}else{
			disclaimer_trade.setVisibility(View.VISIBLE);
		}
		
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag=false;
		// Back never leaves directly; it always goes through the confirmation dialog.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			this.openLogoutDialogForBack();
			flag=true;
		}else{
			flag=super.onKeyDown(keyCode, event);
		}
		
		return flag;
	}
	 public void openLogoutDialogForBack() {
			AlertDialog.Builder builder = new AlertDialog.Builder(Disclaimer.this);
			// Not cancelable, so only the two buttons close it; the cancel button does nothing
			// else.
			builder.setTitle((CharSequence) this.getResources().getText(R.string.message))
					.setMessage(this.getResources().getText(R.string.logout_logout_req))
					.setCancelable(false)
					.setPositiveButton(this.getResources().getText(R.string.confirm),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									Disclaimer.this.goToLogout();
								}
							})
					.setNegativeButton((CharSequence) this.getResources().getText(R.string.cancel),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									
								}
							});
			AlertDialog alert = builder.create();
			alert.show();
		}
		private void goToLogout() {
			
			Intent intent = new Intent();
			// Both branches clear ProcessorController's static activity references after
			// ConnectionTool cleanup.
			if(ConnectionTool.isLoginOn){
				ConnectionTool.initDL(Disclaimer.this);
				intent.setClass(Disclaimer.this, ScrollableTabActivity.class);
				this.startActivity(intent);
				Disclaimer.this.finish();
				ConnectionTool.destory2();
				ProcessorController.activity = null ;
				ProcessorController .parentActivity = null;
			}else{
				Disclaimer.this.finish();
				ConnectionTool.destory();
				ProcessorController.activity = null ;
				ProcessorController .parentActivity = null;
				// Ends the app process, so it must come after every cleanup step above it.
				android.os.Process.killProcess(android.os.Process.myPid());
			}

		}
}
