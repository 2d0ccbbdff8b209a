/*
 * Shows a map centred on a fixed point at zoom 11 and adds site markers once a background thread
 * has parsed the site list. That thread stores the result in list and sends an empty message; the
 * handler then builds a MyOverlay from it and dismisses the progress dialog. onDestroy clears
 * pending messages and nulls myDialog so a late message does nothing. ConnectionTool.userProductId
 * decides which of the two header buttons is visible.
 */
package com.dorravio.android;

import android.app.ProgressDialog;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.dorravio.android.xml.MapSiteMenuList;
import com.dorravio.android.xml.MapSiteVO;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;

import java.util.List;

/***
 * 地图
 */
public class CompanySite extends MapActivity {

	/**
	 * MapActivity requires this; false reports that no route is drawn.
	 */
	protected boolean isRouteDisplayed() {
		return false;
	}

	private MapView mMapView;
	private MapController mMapController;
	private GeoPoint mGeoPoint;
	List<MapSiteVO> list;
	ProgressDialog myDialog;
	Button newsContent_returnbutton;
	ImageView home_return;
	String frompage;
	Handler mHandler = new Handler() {
		
		public void handleMessage(Message msg) {
			// Null only after onDestroy, so a message from a thread that finishes late leaves the
			// map alone.
			if (myDialog == null) {
				return;
			}
			addOverlay();
			myDialog.dismiss();
		};
	};
	
	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		frompage=this.getIntent().getStringExtra("from");
		setContentView(R.layout.companysite);

		mMapView = (MapView) findViewById(R.id.mapview01);

		mMapController = mMapView.getController();
		mMapView.setEnabled(true);
		mMapView.setClickable(true);
		mMapView.setBuiltInZoomControls(true);

		// GeoPoint takes latitude and longitude as integers in millionths of a degree.
		mGeoPoint = new GeoPoint(22369382,
				114117579);

		// 设置地图中心点
		mMapController.animateTo(mGeoPoint);
		mMapController.setCenter(mGeoPoint);

		// 设置缩放级别
		mMapController.setZoom(11);

		// The dialog is cancelable; dismissing it does not stop the parse, and the overlay is
		// still added.
		myDialog = ProgressDialog.show(this, null, "Loading...", true, true);

		new Thread() {
			
			@Override
			public void run() {
				// Written on this thread and read by addOverlay on the main thread after the
				// message arrives.
				list = new MapSiteMenuList().parse();
				mHandler.sendEmptyMessage(0);
			}
		}.start();

		newsContent_returnbutton = (Button) findViewById(R.id.newsContent_returnbutton);
		newsContent_returnbutton.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				((ScrollableTabActivity) CompanySite.this.getParent()).forMoreBackPage();
			}
		});
		home_return=(ImageView)findViewById(R.id.home_return);
		home_return.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				
				((ScrollableTabActivity) CompanySite.this.getParent()).setCurrentTab(0);
				
			}
		});
		// A non-empty product id shows the back button; null or "" shows the home button, which
		// switches the parent to tab 0.
		if(ConnectionTool.userProductId!=null&&!ConnectionTool.userProductId.equals("")){
			newsContent_returnbutton.setVisibility(View.VISIBLE);
			home_return.setVisibility(View.GONE);
		}else{
			home_return.setVisibility(View.VISIBLE);
			newsContent_returnbutton.setVisibility(View.GONE);
		}
		
	}

	@Override
	protected void onDestroy() {
		mHandler.removeCallbacksAndMessages(null);
		if (myDialog != null) {
			myDialog.dismiss();
			myDialog = null;
		}
		super.onDestroy();
	}

	private void addOverlay() {

		Drawable marker = getResources().getDrawable(
				R.drawable.location_marker_blue);

		MyOverlay itemizedoverlay = new MyOverlay(marker, CompanySite.this,list);
		mMapView.getOverlays().add(itemizedoverlay);
		mMapView.invalidate();
	}
	
	
}
