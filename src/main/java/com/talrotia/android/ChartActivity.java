/*
 * Hosts a chart screen. It starts with ChartBmpMainFM, tagged "TiChart" and given the launching
 * intent's extras, and switchToProStick can replace it with ProSticksChartFM on the back stack. An
 * orientation listener is enabled on resume unless SettingHandler.chartMode is "1" and disabled on
 * pause. While enabled, it finishes the activity once the device leaves the landscape angle
 * ranges. The static instance field points at this activity only between onStart and onStop, and
 * onDestroy resets MQS.isLandscape.
 */
package com.talrotia.android;

import android.content.Context;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.OrientationEventListener;
import android.widget.Toast;

import com.dorravio.android.R;
import com.talrotia.android.baseclass.BaseFragment;
import com.talrotia.android.chart.ChartBmpMainFM;
import com.talrotia.android.chart.ProSticksChartFM;
import com.talrotia.global.MQS;
import com.talrotia.global.SettingHandler;

public class ChartActivity extends FragmentActivity implements BaseFragment.BaseBackHandlerInterface{
    public static final String ARGS_KEY_FutureType = "isForFuture";
    public static final String ARGS_KEY_Interval = "interval";
    public static final String ARGS_KEY_Code = "code";
    public static FragmentActivity instance;
    MyOrientationEventListener mOrientationEventListener;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chart);
        Bundle bundle = getIntent().getExtras();
        // The listener is only created here; it is enabled or disabled in onResume and onPause.
        mOrientationEventListener = new MyOrientationEventListener(this,	SensorManager.SENSOR_DELAY_NORMAL);
		// When orientation can be detected, nothing is done beyond creating the listener.
		if(mOrientationEventListener.canDetectOrientation())
		{	
		}
		else 
		{
			Toast.makeText(this, "Can't Detect Orientation!", Toast.LENGTH_LONG).show();
		}
        ChartBmpMainFM chartFm = new ChartBmpMainFM();
        chartFm.setArguments(bundle);
        FragmentManager mng = getSupportFragmentManager();
        FragmentTransaction trans = mng.beginTransaction();
        // The "TiChart" tag is what storeArgToTiChart uses to find this fragment again.
        trans.replace(R.id.main_content, chartFm,"TiChart");
        trans.commit();
    }
    
    @Override
   	protected void onResume() {
   		super.onResume();
   		// "1".equals also handles a null chartMode, which counts as a value other than "1" and
   		// enables the listener.
   		if("1".equals(SettingHandler.chartMode))
   		{
   			changeOrientationEventListenerState(false);
   		}
   		else
   		{
   			changeOrientationEventListenerState(true);
   		}
   	}
    
    @Override
    protected void onPause() {
        super.onPause();
        // Disabled while paused, so the sensor isn't read and finish isn't triggered in the
        // background.
        changeOrientationEventListenerState(false);
    }
    
    public void switchToProStick(Bundle bundle) {
        ProSticksChartFM proSticksChartFm = new ProSticksChartFM();
        proSticksChartFm.setArguments(bundle);
        FragmentManager mng = getSupportFragmentManager();
        FragmentTransaction trans = mng.beginTransaction();
        trans.replace(R.id.main_content, proSticksChartFm);
        // Adding to the back stack lets Back return to the "TiChart" fragment instead of closing
        // the activity.
        trans.addToBackStack(null);
        trans.commit();
    }

    /**
     * Merges newbundle into the "TiChart" fragment's arguments; if no fragment has that tag,
     * nothing happens.
     */
    public void storeArgToTiChart(Bundle newbundle) {
        Fragment frag = getSupportFragmentManager().findFragmentByTag("TiChart");
        if(null!=frag) {
            if(frag.getArguments()!=null) {
                // putAll overwrites keys already present and keeps the rest.
                frag.getArguments().putAll(newbundle);
            } else {
                frag.setArguments(newbundle);
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        instance = this;
    }

    @Override
    protected void onStop() {
        super.onStop();
        instance = null;
    }
    
    /**
     * Set selected fragment.
     *
     * @param selectedFragment the selected fragment
     */
    @Override
    public void setBaseSelectedFragment(BaseFragment selectedFragment) {

    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        MQS.isLandscape = false;
    }

    /**
     * Does nothing if the listener has not been created.
     */
    private void changeOrientationEventListenerState(boolean isEnable)
	{
		if(mOrientationEventListener != null)
		{
			if(isEnable){
				mOrientationEventListener.enable();
			}else{
				mOrientationEventListener.disable();
			}
		}
	}
    
    public class MyOrientationEventListener extends OrientationEventListener  
    {
    	  
        public MyOrientationEventListener(Context context,int rate) 
        {     
            super(context,rate);    
        }  
  
        @Override  
        public void onOrientationChanged(int orientation) 
        {  
            // Angles 45-135 and 225-315 count as landscape and are ignored; any other angle from 0
            // up, such as 0 or 180, finishes the activity. The unknown-orientation value -1 fails
            // the >= 0 test and is ignored too.
            if((orientation >= 45 && orientation<=135) || (orientation >= 225 && orientation <= 315))
            {	
            	//just check landscape mode here
            }
            else if(orientation>=0)
            {
            	finish();
            }  
        }  
    }  
}
