/*
 * Loads one index's list over HTTP and shows it with MarketTop20Adapter. The "type" intent extra
 * chooses the post body. getData hides the list, fetches and formats on a background thread, then
 * posts to mHander, which shows the list and sets a new adapter with the fresh listItem. The
 * parent's refresh button reruns getData, and tapping a row opens the quote screen for that row's
 * code.
 */
package com.dorravio.android;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TableRow;
import android.widget.TextView;

import com.dorravio.android.market.MarketFormatter;

import java.util.ArrayList;
import java.util.HashMap;

public class Market_HSICCI extends Activity {

	ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();
	ListView market_hsicci_listview;
	String postString;
	String urlString;
	int sreemWidth;
	MarketFormatter mf;
	TableRow tablerow_fortest;
	LinearLayout fullscreen_loading_style;
	LinearLayout footer;
	ImageView refresh;

	/**
	 * Runs on the thread that created the activity, so the views and the adapter are touched there
	 * and not on the fetch thread.
	 */
	Handler mHander = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			fullscreen_loading_style.setVisibility(View.GONE);
			market_hsicci_listview.setVisibility(View.VISIBLE);
			// A new adapter is built each time, so every refresh shows the newest listItem.
			market_hsicci_listview.setAdapter(new MarketTop20Adapter(
					Market_HSICCI.this, listItem, sreemWidth, 2));
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.market_hsicci);
		String type = getIntent().getStringExtra("type");
		// A missing "type" extra falls through to the HSI list, because equals is called on the
		// constant.
		if ("cci".equals(type))
			postString = "subtype=CCI";
		else if ("hfi".equals(type))
			postString = "subtype=HFI";
		else
			postString = "subtype=HSI";
		footer = new LinearLayout(this);
		tablerow_fortest = (TableRow) findViewById(R.id.tablerow_fortest);
		market_hsicci_listview = (ListView) findViewById(R.id.market_hsicci_listview);
		fullscreen_loading_style = (LinearLayout) findViewById(R.id.fullscreen_loading_style);
		refresh = (ImageView) ((com.dorravio.android.dl.MarketMain) getParent())
				.findViewById(R.id.refresh);
		refresh.setVisibility(View.VISIBLE);
		urlString = getResources().getString(R.string.hsicci);
		mf = new MarketFormatter();
		Display display = getWindowManager().getDefaultDisplay();
		sreemWidth = display.getWidth();

		((TextView) tablerow_fortest.getChildAt(0)).setWidth(sreemWidth * 1 / 6);
		((TextView) tablerow_fortest.getChildAt(1)).setWidth(sreemWidth * 2 / 6);
		((TextView) tablerow_fortest.getChildAt(3)).setWidth(sreemWidth * 1 / 6);
		((TextView) tablerow_fortest.getChildAt(4)).setWidth(sreemWidth * 1 / 6);

		getData();
		
		market_hsicci_listview
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int arg2, long arg3) {
						// The adapter's item is taken as the stock code; it must be a String, or
						// the cast throws.
						String code = (String) arg0.getAdapter().getItem(arg2);
						ConnectionTool.searching_code = code;
						ConnectionTool.jumpToQuote(Market_HSICCI.this.getParent().getParent());
					}
				});

		refresh.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getData();
			}
		});
		// The footer is added here, before the handler sets the adapter, because the handler's
		// message can only run after onCreate returns on the same thread. Passing false makes the
		// footer unselectable.
		addFooter();
		market_hsicci_listview.addFooterView(footer, null, false);
	}

	private void getData() {
		market_hsicci_listview.setVisibility(View.GONE);
		fullscreen_loading_style.setVisibility(View.VISIBLE);
		new Thread() {
			public void run() {
				super.run();
				// Blocking network call, so it runs on this thread; listItem is replaced before
				// the message is sent, so the handler reads the new list.
				String dataString = ConnectionTool
						.onlyTestForNewsGetFromHttpServer(urlString, postString);
				listItem = mf.formatBlueRedChips(dataString);
				mHander.sendMessage(mHander.obtainMessage());
			}
		}.start();

	}

	public void addFooter() {
		footer.setOrientation(LinearLayout.HORIZONTAL);
		footer.setGravity(Gravity.LEFT | Gravity.CENTER);

		TextView tv_footer = new TextView(this);
		tv_footer.setTextSize(13);
		tv_footer.setTextColor(getResources().getColor(R.color.Grey));
		tv_footer.setText(getResources().getString(R.string.tip_market_dl15min2));

		footer.addView(tv_footer, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
		// This later call replaces the LEFT | CENTER gravity set above.
		footer.setGravity(Gravity.CENTER);
	}

}
