/*
 * Shows headlines related to the shared search code ConnectionTool.searching_code inside a parent
 * QuoteMain_Flip activity. onResume compares that code with currentCode. On a change it records
 * the new code, marks the list for a scroll reset and asks the parent to flip back to the quote
 * view; otherwise it calls sendRequest. sendRequest fetches JSON on a worker thread, turns it into
 * listItem through NewsFormatter and messages mHandler. mHandler then rebinds the adapter on the
 * main thread and hides the loading panel.
 */
package com.dorravio.android.rt;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.dorravio.android.ConnectionTool;
import com.dorravio.android.MyAdapter;
import com.dorravio.android.R;
import com.dorravio.android.news.NewsFormatter;
import com.talrotia.storage.struct.QuoteQueue;

import java.util.ArrayList;
import java.util.HashMap;

public class RelatedNews extends Activity
{
	ProgressDialog myDialog;
	ListView listView;
	@SuppressWarnings("unchecked")
	ArrayList<HashMap<String, Object>> listItem = new ArrayList();
	MyAdapter listItemAdapter;
	LinearLayout fullscreen_loading_style;
	NewsFormatter nf;
	String currentCode = "";//現時個article
	/**
	 * Set when the search code changes, so the next load installs a fresh adapter and the list
	 * starts again at its top instead of keeping its old scroll position.
	 */
	boolean isNeedScrollToTop = false;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.relatednews);

		nf = new NewsFormatter();

		listView = (ListView) findViewById(R.id.news_listview);
		listItemAdapter = new MyAdapter(this);
		listView.setAdapter(listItemAdapter);

		fullscreen_loading_style = (LinearLayout) findViewById(R.id.fullscreen_loading_style);
		fullscreen_loading_style.setVisibility(View.VISIBLE);
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			public void onItemClick(AdapterView<?> adapterView, View view,
					int position, long id)
			{
				// Each item's string form is split on a literal pipe, escaped because split takes
				// a regex. It needs at least two fields or data[1] throws; for example "881|3"
				// gives newsID "881" and times "3".
				String[] data = listView.getAdapter().getItem(position).toString().split("\\|");
				Intent intent = new Intent();
				intent.setClass(RelatedNews.this, NewsContent.class);

				Bundle mBundle = new Bundle();
				mBundle.putString("newsID", data[0]);
				mBundle.putString("times", data[1]);

				intent.putExtras(mBundle);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				((QuoteMain_Flip)getParent()).changeToNewsContent("newsContent",intent);
			}
		});
		
		currentCode = ConnectionTool.searching_code;
	}

	/**
	 * Built with the activity on the main thread, so handleMessage and the runnable it posts run
	 * there and may touch views; the worker thread in sendRequest only sends it message 0.
	 */
	public Handler mHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			Runnable r = new Runnable()
			{
				public void run()
				{
					if (isNeedScrollToTop) {
						isNeedScrollToTop = false;
						listItemAdapter = new MyAdapter(RelatedNews.this);
						listItemAdapter.initData(listItem,false);
						listView.setAdapter(listItemAdapter);
					} else {
						listItemAdapter.initData(listItem,false);
						listItemAdapter.notifyDataSetChanged();//handler会发消息，调用这个listItemAdapter.notifyDataSetChanged();
					}

					fullscreen_loading_style.setVisibility(View.GONE);
					listView.setVisibility(View.VISIBLE);
					
					((QuoteMain_Flip)getParent()).isPressed = false;
				}
			};
			mHandler.postDelayed(r, 0);
		}
	};

	private void _refresh(QuoteQueue queue){
	}

	public void sendRequest() {
		// With no search code there is nothing to fetch, so the loading panel is hidden and the
		// list is shown as it stands.
		if (ConnectionTool.searching_code.equals("")) {
			fullscreen_loading_style.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
		}
		else {
			clearAll();
			new Thread() {
				@Override
				public void run() {
					super.run();

					String url = getResources().getString(R.string.newsurl_dl)+"?code="+currentCode;

					String str = ConnectionTool.onlyTestForNewsGetFromHttpServer(url);

					listItem = nf.getHeadlineFromJson_News(str);

					// send a message to main thread
					mHandler.sendEmptyMessage(0);
				}
			}.start();
		}
	}

	private void clearAll() {
		listView.setVisibility(View.GONE);
		fullscreen_loading_style.setVisibility(View.VISIBLE);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		
		// A changed code triggers no fetch here; the parent switches to the quote view instead,
		// and isNeedScrollToTop makes the next load reset the list.
		if(currentCode!=ConnectionTool.searching_code){
			isNeedScrollToTop=true;
			currentCode = ConnectionTool.searching_code;
			((QuoteMain_Flip)getParent()).changeFlipperToQuote();
		}else{
			sendRequest();
		}
	}

	@Override
	protected void onPause()
	{
		super.onPause();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Key presses are handed to the grandparent activity, whose answer decides whether the
		// event counts as handled.
		return getParent().getParent().onKeyDown(keyCode, event);
	}
}
