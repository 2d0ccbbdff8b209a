/*
 * Shows one news item on a screen hosted inside an Ipo parent activity. onCreate reads the
 * "newsid" and "timestamp" extras, shows the timestamp at once and calls getData. getData hides
 * the content, shows a loading panel and fetches the item on a worker thread. The worker posts
 * "newsid=<id>" to the URL from R.string.newscontent, parses the reply with NewsFormatter into hs,
 * then signals mHandler. On the main thread, mHandler swaps the panels back and fills in the
 * headline and body.
 */
package com.dorravio.android;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorravio.android.news.NewsFormatter;

import java.util.HashMap;

public class Ipo_newsContent extends Activity {

	String urlString;
	/**
	 * Request-body prefix; getData appends the id, so id 123 is sent as "newsid=123".
	 */
	String postString = "newsid=";
	/**
	 * Written by the worker thread before it sends its message, and read only by mHandler after
	 * that message arrives, so the handler sees the parsed map.
	 */
	HashMap<String, Object> hs;
	TextView
			newsContent_Date, newsContent_Content, newsContent_Headline;
	LinearLayout newsContent;
	LinearLayout fullscreen_loading_style;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.newscontent);
		Bundle bundle = getIntent().getExtras();
		String newsID = bundle.getString("newsid");
		String timestamp = bundle.getString("timestamp");

		newsContent_Date = (TextView) findViewById(R.id.newsContent_Date);
		newsContent_Content = (TextView) findViewById(R.id.newsContent_Content);
		urlString = getResources().getString(R.string.newscontent);
		newsContent_Headline = (TextView) findViewById(R.id.newsContent_Headline);
		fullscreen_loading_style = (LinearLayout) findViewById(R.id.fullscreen_loading_style);

		newsContent = (LinearLayout) findViewById(R.id.newsContent);

		newsContent_Date.setText(timestamp);

		// Must come after the findViewById calls, because getData immediately toggles newsContent
		// and fullscreen_loading_style.
		getData(newsID);
		((Ipo) getParent()).iponews_returnbutton
				.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						((Ipo) getParent()).backToLastParentView();
					}
				});
	}

	/**
	 * Built during field initialisation on the main thread, so the no-argument Handler binds to
	 * that thread's looper and handleMessage can touch views.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			fullscreen_loading_style.setVisibility(View.GONE);
			newsContent.setVisibility(View.VISIBLE);
			newsContent_Content.setText((String) hs.get("content"));
			newsContent_Headline.setText((String) hs.get("headline"));
		}
	};

	private void getData(String newsID_) {
		final String newsID = newsID_;
		newsContent.setVisibility(View.GONE);
		fullscreen_loading_style.setVisibility(View.VISIBLE);
		new Thread() {
			@Override
			public void run() {
				super.run();
				NewsFormatter newsformatter = new NewsFormatter();
				hs = newsformatter
						.getContentFromJson_News(ConnectionTool
								.onlyTestForNewsGetFromHttpServer(urlString,
										postString + newsID));

				// The message carries no payload; the handler reads the result from hs.
				mHandler.sendMessage(mHandler.obtainMessage());
			}
		}.start();
	}
}
