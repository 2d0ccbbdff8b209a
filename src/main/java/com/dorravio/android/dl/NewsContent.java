/*
 * Shows one news article. onCreate reads the "newsID" and "times" extras, shows a loading layout,
 * and getData fetches and parses the article on a background thread. The worker stores the parsed
 * map in hs and then posts a message. mHandler, on the main thread, swaps the loading layout for
 * the content and fills in the date, body and headline. The handler reads hs only after the worker
 * has set it, and that ordering is what the message provides. The lifecycle overrides only log.
 */
package com.dorravio.android.dl;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talrotia.global.ConnectionTool;
import com.dorravio.android.R;
import com.talrotia.android.formatter.NewsFormatter;

import java.util.HashMap;

public class NewsContent extends Activity {
	TextView newsContent_Date;
	TextView newsContent_Content;
	TextView newsContent_Headline;
	NewsFormatter nf;
	LinearLayout fullscreen_loading_style;
	LinearLayout newsContent;
	/**
	 * Parsed article map, written by the worker thread in getData just before the handler message
	 * is sent.
	 */
	HashMap<String, Object> hs;
	String timestamp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.newscontent);
		Bundle bundle = getIntent().getExtras();
		String newsID = bundle.getString("newsID");
		timestamp =  bundle.getString("times");

		newsContent_Date = (TextView) findViewById(R.id.newsContent_Date);
		newsContent_Content = (TextView) findViewById(R.id.newsContent_Content);
		newsContent_Content.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.empty));
		newsContent_Headline = (TextView) findViewById(R.id.newsContent_Headline);
		fullscreen_loading_style = (LinearLayout) findViewById(R.id.fullscreen_loading_style);
		newsContent = (LinearLayout) findViewById(R.id.newsContent);
		nf = new NewsFormatter();
		getData(newsID);

		// Returning true consumes every touch on the date and headline, so those touches go no
		// further.
		newsContent_Date.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		
		newsContent_Headline.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
	}

	/**
	 * A Handler created in a field initializer binds to the thread constructing the activity, the
	 * main thread, so the view updates run there.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			fullscreen_loading_style.setVisibility(View.GONE);
			newsContent.setVisibility(View.VISIBLE);
			newsContent_Date.setText(timestamp);
			// Reads the "content" and "headline" entries of hs. A missing key sets the text to
			// null.
			newsContent_Content.setText((String) hs.get("content"));
			newsContent_Headline.setText((String) hs.get("headline"));
			

		}
	};

	private void getData(final String newsID_) {
		// Hides the article and shows the loading layout until the handler reverses both.
		newsContent.setVisibility(View.GONE);
		fullscreen_loading_style.setVisibility(View.VISIBLE);

		new Thread() {

			public void run() {
				super.run();
				// The request URL is the newsurl_dl_content resource with the id appended as the
				// newsid query parameter.
				hs = nf.getContentFromJson_News(ConnectionTool
						.onlyTestForNewsGetFromHttpServer(getResources()
								.getString(R.string.newsurl_dl_content)
								+ "?newsid="
								+ newsID_ ));
				mHandler.sendMessage(mHandler.obtainMessage());

			}
		}.start();

	}
	

	@Override
	protected void onStart() {
		super.onStart();
		Log.v("error", "NewsContent onStart");
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.v("error", "NewsContent onResume");
	}

	@Override
	protected void onPause() {
		super.onPause();
		Log.v("error", "NewsContent onPause");
	}

	@Override
	protected void onStop() {
		super.onStop();
		Log.v("error", "NewsContent onStop");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.v("error", "NewsContent onDestroy");
	}



}
