/*
 * Hosts the landscape trade screen. onCreate sets the shared MQS.isLandscape flag, puts a
 * TradeLandscapeFM fragment into the main view and builds an orientation listener without enabling
 * it. Each onResume posts a message that runs one second later. Its handler turns the listener on
 * or off according to SettingHandler.chartMode and only then lets Back finish the screen. While
 * the listener is on, it finishes the activity once the device leaves a sideways angle. onPause
 * and onDestroy both drop the pending message, and onDestroy clears the landscape flag.
 */
package com.telvezo.tradeland;

import android.content.Context;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.OrientationEventListener;
import android.widget.Toast;

import com.dorravio.android.R;
import com.talrotia.android.baseclass.BaseFragment;
import com.talrotia.global.MQS;
import com.talrotia.global.SettingHandler;

public class TradeLandscapeActivityForFM extends FragmentActivity implements BaseFragment.BaseBackHandlerInterface{
	
	MyOrientationEventListener mOrientationEventListener;
	/**
	 * Stays false until the first delayed handler message has run, so a Back press within a second
	 * of the first resume does not finish the screen.
	 */
	boolean canReturn = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.trade_land_main);
		MQS.isLandscape = true;
		// The listener is only created here; the delayed handler is what enables it.
		mOrientationEventListener = new MyOrientationEventListener(this, SensorManager.SENSOR_DELAY_NORMAL);
        if (!mOrientationEventListener.canDetectOrientation()) {
            Toast.makeText(this, "Can't Detect Orientation!", Toast.LENGTH_LONG).show();
        }
		TradeLandscapeFM fragment = new TradeLandscapeFM();
		FragmentManager mng = getSupportFragmentManager();
		FragmentTransaction trans = mng.beginTransaction();
		trans.replace(R.id.trade_land_main_view, fragment, "tradeLand");
		trans.commit();
	}
 	
	@Override
	protected void onStart() {
		super.onStart();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}

 	@Override
 	protected void onDestroy() {
 		super.onDestroy();
 		MQS.isLandscape = false;
 		// Dropping the pending message keeps the handler from enabling the listener or changing
 		// canReturn after destruction.
 		orientationHandler.removeMessages(0);
 	}
 	
 	@Override
 	public boolean onKeyDown(int keyCode, KeyEvent event) {
 		if (event.getKeyCode()==KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
 			// Before canReturn is set, key-down for Back returns false without reaching the
 			// superclass, so this method does not close the screen.
 			if (canReturn) {
 				finish();
			} else {
				return false;
			}
 		}
 		return super.onKeyDown(keyCode, event);
 		
 	}

	@Override
	public void setBaseSelectedFragment(BaseFragment backHandledFragment) {
		
	}
 	
	Handler orientationHandler = new Handler() {

		public void handleMessage(Message msg) {
			// A chartMode of "1" keeps the listener off, so turning the device does not close the
			// screen; any other value, null included, turns it on.
			if ("1".equals(SettingHandler.chartMode)) {
				changeOrientationEventListenerState(false);
			} else {
				changeOrientationEventListenerState(true);
			}
			canReturn = true;
		};
	};

	private void changeOrientationEventListenerState(boolean isEnable) {
		if (mOrientationEventListener != null) {
			if (isEnable)
				mOrientationEventListener.enable();
			else
				mOrientationEventListener.disable();

		}
	}
 	
 	@Override
 	protected void onResume() {
 		super.onResume();
 		// The one-second delay gives the screen time to settle before device turns can close it.
 		orientationHandler.sendEmptyMessageDelayed(0, 1000);
 	}
 	
 	@Override
 	protected void onPause() {
 		super.onPause();
 		orientationHandler.removeMessages(0);
 		// Disabling the listener while paused keeps sensor callbacks from finishing the activity
 		// in the background.
 		changeOrientationEventListenerState(false);
 	}
 	
 	//======================================Listener===================================================
 	
 	public class MyOrientationEventListener extends OrientationEventListener{
 		
 		public MyOrientationEventListener( Context context , int rate ) {
			super(context , rate);
 		}
 		
 		@Override
			public void onOrientationChanged(int orientation) {
				// Angles from 45 to 135 and from 225 to 315 count as sideways and are ignored. Any
				// other non-negative angle, such as 10 or 180, finishes the screen while the
				// landscape flag is set. A negative value such as
				// OrientationEventListener.ORIENTATION_UNKNOWN (-1) fails the >= 0 test and is
				// ignored.
				if (((orientation >= 45) && (orientation <= 135)) || ((orientation >= 225) && (orientation <= 315))) {
					// device still held sideways

				} else if (orientation >= 0) {
					if (MQS.isLandscape) {
					finish();
					}
				}

			}
 	}
}
