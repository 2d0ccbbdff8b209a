/*
 * Shows one news item. onCreate reads the "newsID" and "times" extras, binds the views and calls
 * getData, which hides the content, shows a loading panel and fetches the item on a background
 * thread. That thread parses the reply into hs through NewsFormatter and posts to mHandler, which
 * swaps the panels back and fills the date, content and headline views. The lifecycle overrides
 * only log under the tag "error".
 */
package com.dorravio.android.rt;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorravio.android.ConnectionTool;
import com.dorravio.android.R;
import com.dorravio.android.news.NewsFormatter;

import java.util.HashMap;

public class NewsContent extends Activity {
	NewsFormatter nf;
	String timestamp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.newscontent);

		Bundle bundle = getIntent().getExtras();
		String newsID = bundle.getString("newsID");
		timestamp = bundle.getString("times");

		newsContent_Date = (TextView) findViewById(R.id.newsContent_Date);
		newsContent_Content = (TextView) findViewById(R.id.newsContent_Content);
		newsContent_Content.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.empty));
		newsContent_Headline = (TextView) findViewById(R.id.newsContent_Headline);
		fullscreen_loading_style = (LinearLayout) findViewById(R.id.fullscreen_loading_style);
		newsContent = (LinearLayout) findViewById(R.id.newsContent);

		// nf and every view must be set before getData, because the worker thread uses nf and the
		// handler writes to the views.
		nf = new NewsFormatter();
		getData(newsID);

		// Swallow touches on the date and headline views
		newsContent_Date.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View view, MotionEvent event) {
				return true;
			}
		});

		newsContent_Headline.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View view, MotionEvent event) {
				return true;
			}
		});
	}

	HashMap<String, Object> hs;

	private void getData(final String newsID_) {
		newsContent.setVisibility(View.GONE);
		fullscreen_loading_style.setVisibility(View.VISIBLE);
		new Thread() {
			public void run() {
				super.run();
				// The URL is the newsurl_dl_content string resource followed by "?newsid=" and the
				// id. hs is assigned before the message is sent, so the handler reads it only
				// after it is set.
				hs = nf.getContentFromJson_News(ConnectionTool
								.onlyTestForNewsGetFromHttpServer(getResources()
										.getString(R.string.newsurl_dl_content)
										+ "?newsid=" + newsID_));
				mHandler.sendMessage(mHandler.obtainMessage());
			}
		}.start();
	}

	LinearLayout fullscreen_loading_style;

	/**
	 * It is created without a Looper argument during field initialisation, so messages run on the
	 * thread that constructs the Activity, where views may be changed.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			fullscreen_loading_style.setVisibility(View.GONE);
			newsContent.setVisibility(View.VISIBLE);

			// The date shown comes from the "times" extra, not from the fetched reply.
			newsContent_Date.setText(timestamp);
			newsContent_Content.setText((String) hs.get("content"));
			newsContent_Headline.setText((String) hs.get("headline"));
		}
	};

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

	LinearLayout newsContent;
	TextView newsContent_Date, newsContent_Content, newsContent_Headline;

}
