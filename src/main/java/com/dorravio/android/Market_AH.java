/*
 * Shows a list of paired share prices fetched from a URL. onCreate sizes the header row by screen
 * width, adds a non-selectable tip footer and starts the first load. getData fetches and formats
 * on a background thread, then signals the handler, which swaps the loading view for the list and
 * attaches a new MarketAHAdapter. Tapping a row stores its code in ConnectionTool.searching_code
 * and jumps to a quote through the grandparent activity. The parent's refresh button reruns
 * getData.
 */
package com.dorravio.android;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TableRow;
import android.widget.TextView;

import com.dorravio.android.market.MarketFormatter;

import java.util.ArrayList;
import java.util.HashMap;

public class Market_AH extends Activity{

	TableRow 	tablerow_fortest;
	ListView 	market_ah_listview;
	LinearLayout fullscreen_loading_style;
	ImageView 	refresh;

	/**
	 * Read from resources in onCreate and fetched again by each getData call.
	 */
	String urlString;
	/**
	 * Replaced as a whole by the background thread on each load, and read by the handler when it
	 * builds the adapter.
	 */
	ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String,Object>>();
	MarketFormatter mf;

	/**
	 * Created as a field while the activity is constructed on the main thread, so handleMessage
	 * runs there and may touch views.
	 */
	Handler mHander=new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			fullscreen_loading_style.setVisibility(View.GONE);
			market_ah_listview.setVisibility(View.VISIBLE);
			market_ah_listview.setAdapter(new MarketAHAdapter(Market_AH.this, listItem,sreemWidth));
		}};

	/**
	 * Set in onCreate before the first getData call, because the handler passes it to the adapter.
	 */
	int sreemWidth;
	LinearLayout footer;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.market_ah);
		tablerow_fortest = (TableRow) findViewById(R.id.tablerow_fortest);
		market_ah_listview = (ListView)findViewById(R.id.market_ah_listview);
		fullscreen_loading_style = (LinearLayout)findViewById(R.id.fullscreen_loading_style);
		// The refresh button lives in the parent's layout, so the parent must be a
		// com.dorravio.android.dl.MarketMain for this cast; the button is made visible for this
		// page.
		refresh = (ImageView) ((com.dorravio.android.dl.MarketMain)getParent()).findViewById(R.id.refresh);
		refresh.setVisibility(View.VISIBLE);
		urlString = getResources().getString(R.string.ahurl);
		mf = new MarketFormatter();
		footer=new LinearLayout(this);    
		addFooter();    
		// Added with isSelectable false, so the footer is not clickable as a row.
		market_ah_listview.addFooterView(footer, null, false);  
		//代码显示长度动态效果
		Display display = getWindowManager().getDefaultDisplay();
		// The header cells take 3/7, 1/7, 1/7 and 2/7 of this width: a 700 px screen gives 300,
		// 100, 100 and 200 px.
		sreemWidth = display.getWidth();
		
		((TextView)tablerow_fortest.getChildAt(0)).setWidth(sreemWidth*3/7);
		((TextView)tablerow_fortest.getChildAt(1)).setWidth(sreemWidth*1/7);
		((TextView)tablerow_fortest.getChildAt(2)).setWidth(sreemWidth*1/7);
		((TextView)tablerow_fortest.getChildAt(3)).setWidth(sreemWidth*2/7);
		
		getData();
		market_ah_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) {

				// The adapter's item is taken as the code string. It is left in
				// ConnectionTool.searching_code for the quote screen, which is reached through the
				// grandparent activity.
				final String code = (String)((Adapter) parent.getAdapter()).getItem(position);
				ConnectionTool.searching_code= code;

				ConnectionTool.jumpToQuote(Market_AH.this.getParent().getParent());

			}});
		
		refresh.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Each tap starts a new fetch thread.
				getData();
			}});
	}

	/**
	 * The list is hidden and the loading view shown while a fetch runs; the handler reverses both.
	 */
	private void getData(){
		market_ah_listview.setVisibility(View.GONE);
		fullscreen_loading_style.setVisibility(View.VISIBLE);
		new Thread(){
			public void run(){
				super.run();
				// Fetching and formatting run off the main thread; only an empty message goes back
				// to the handler.
				listItem = mf.formatBlueRedChips(ConnectionTool.onlyTestForNewsGetFromHttpServer(urlString));
				mHander.sendMessage(mHander.obtainMessage());
			};
		}.start();
	}
	/**
	 * Builds the footer's single grey tip at text size 13, and must run before addFooterView.
	 * Gravity is set twice, and the final CENTER is the one that applies.
	 */
	public void addFooter(){
		//动态添加content
		footer.setOrientation(LinearLayout.HORIZONTAL);		
		footer.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
		TextView footerTv=new TextView(this);
		footerTv.setTextSize(13);
		footerTv.setTextColor(this.getResources().getColor(R.color.Grey));
		footerTv.setText(getResources().getString(R.string.tip_market_dl15min2));
		footer.addView(footerTv, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.FILL_PARENT));
		footer.setGravity(Gravity.CENTER);
	}
}
