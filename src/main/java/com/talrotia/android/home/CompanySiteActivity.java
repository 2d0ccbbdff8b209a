/*
 * Shows a map centred on fixed coordinates at zoom level 13 and adds a marker overlay of company
 * sites. onCreate shows a cancelable "Loading..." dialog, and a background thread parses the site
 * list with MapSiteMenuList and then posts an empty message to mHandler. On the main thread,
 * mHandler calls addOverlay to build a MyOverlay from that list with a blue marker, then closes
 * the dialog. The mDestroyed flag, together with the message removal in onDestroy, stops the
 * overlay step once the activity is gone. The return button finishes the activity.
 */
package com.talrotia.android.home;

import android.app.ProgressDialog;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.dorravio.android.R;
import com.talrotia.android.xml.MapSiteMenuList;
import com.talrotia.android.xml.MapSiteVO;
import com.talrotia.global.MQS;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;

import java.util.List;

public class CompanySiteActivity  extends MapActivity{;
    private MapView mMapView;
    private MapController mMapController;
    private GeoPoint mGeoPoint;
    /**
     * Written by the worker thread and read in addOverlay only after the message posted once
     * parsing ends.
     */
    List<MapSiteVO> list;
Button newsContent_returnbutton;

ProgressDialog myDialog;
String frompage;
/**
 * The worker thread can still post after onDestroy has cleared the queue, so the handler checks
 * this flag before touching the map.
 */
private boolean mDestroyed;
	Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if (mDestroyed) {
				return;
			}
			addOverlay();
			myDialog.dismiss();
		}
	};

    @Override
    protected boolean isRouteDisplayed() {
        return false;
    }

    @Override
    protected void onDestroy() {
        mDestroyed = true;
        // A null token removes every pending message and callback for this handler.
        mHandler.removeCallbacksAndMessages(null);
        if (myDialog != null && myDialog.isShowing()) {
            myDialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        frompage=getIntent().getStringExtra("from");
        setContentView(R.layout.companysite);
        mMapView=(MapView)findViewById(R.id.mapview01);
        mMapController=mMapView.getController();
        mMapView.setEnabled(true);
        mMapView.setClickable(true);
        mMapView.setBuiltInZoomControls(true);
        // coordinates in microdegrees
        mGeoPoint=new GeoPoint(
                22292740,114207110);
        mMapController.animateTo(mGeoPoint);
        mMapController.setCenter(mGeoPoint);
        mMapController.setZoom(13);

        // The last argument makes the dialog cancelable; cancelling it does not stop the parsing
        // thread.
        myDialog = ProgressDialog.show(this,null,"Loading...",true,true);
		new Thread(){
			public void run()
			{
				MapSiteMenuList mapSiteMenuList = new MapSiteMenuList();
				// Parsing runs off the main thread; the message below is sent only after list has
				// been assigned.
				list = mapSiteMenuList.parse();
				mHandler.sendEmptyMessage(0);
			}
		}.start();

        @SuppressWarnings("unused")

        Drawable marker = MQS.overall_resources.getDrawable(
                R.drawable.location_marker_blue
        );
        newsContent_returnbutton=(Button)findViewById(R.id.newsContent_returnbutton);
        newsContent_returnbutton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                CompanySiteActivity.this.finish();
            }


        });
        ImageView home_logo=(ImageView)this .findViewById(R.id.home_logo);
    }

    private void addOverlay(){
        Drawable marker = getResources().getDrawable(R.drawable.location_marker_blue
        );
        // The overlay receives the marker, this activity and the parsed site list.
        MyOverlay mo = new MyOverlay(marker, this,list);
        mMapView.getOverlays().add(mo);
        // Redraws the map so the new overlay appears.
        mMapView.invalidate();
    }

}
