/*
 * An activity hosted inside a QuoteMain_Flip parent that lists news headlines for the code held in
 * ConnectionTool.searching_code. onResume either flips the parent back to the quote view when that
 * code has changed, or calls sendRequest. sendRequest shows the loading panel and fetches JSON on
 * a background thread into listItem, then signals mHandler to fill the list and clear the parent's
 * isPressed flag. A tapped row is split into a news id and a times value and passed to the parent,
 * which opens NewsContent.
 */
package com.dorravio.android.dl;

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

public class RelatedNews extends Activity{
	ProgressDialog myDialog;
	LinearLayout fullscreen_loading_style;
	ListView listView;
	MyAdapter listItemAdapter;
	/**
	 * Replaced as a whole by the background thread's result in sendRequest, then read by mHandler
	 * when it fills the adapter.
	 */
	ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();
	NewsFormatter nf;
	String currentCode = "";
	/**
	 * Set by onResume when the code changes, so the next load builds a fresh adapter instead of
	 * refreshing the current one.
	 */
	boolean isNeedScrollToTop = false;
	
	private void _refresh(QuoteQueue quoteQueue) {

	}
    
    // Shows the loaded headlines once the request thread has finished
    public Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Runnable r = new Runnable (){
				public void run(){
					// A new adapter rebuilds the list from its first row; otherwise the existing
					// adapter gets the new data in place.
					if (isNeedScrollToTop) {
						isNeedScrollToTop = false;
						listItemAdapter = new MyAdapter(RelatedNews.this);
						listItemAdapter.initData(listItem,false);
						listView.setAdapter(listItemAdapter);
					}else{
						listItemAdapter.initData(listItem,false);
						listItemAdapter.notifyDataSetChanged();
					}
					fullscreen_loading_style.setVisibility(View.GONE);
					listView.setVisibility(View.VISIBLE);
					((QuoteMain_Flip)getParent()).isPressed = false;
				}
			};
			// Posting with zero delay queues the update behind the current message on the
			// handler's looper.
			mHandler.postDelayed(r, 0);
		}			
	};
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
		 super.onCreate(savedInstanceState);
	     setContentView(R.layout.relatednews);
	     nf = new NewsFormatter();
	  
	     listView = (ListView)findViewById(R.id.news_listview);
		 listItemAdapter = new MyAdapter(this);
		 listView.setAdapter(listItemAdapter);
		 fullscreen_loading_style = ((LinearLayout)findViewById(R.id.fullscreen_loading_style));
		 fullscreen_loading_style.setVisibility(View.VISIBLE);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The row's text must have the form "id|times...", e.g. "123|2" gives newsID "123"
				// and times "2"; text without a '|' leaves selectArr with one element, and
				// selectArr[1] then throws.
				String selectItem = listView.getAdapter().getItem(position).toString();
				String[] selectArr = selectItem.split("\\|");
				Intent intent = new Intent();
				intent.setClass(RelatedNews.this, NewsContent.class);
				Bundle mBundle = new Bundle();
				mBundle.putString("newsID", selectArr[0]);
				mBundle.putString("times", selectArr[1]);
				intent.putExtras(mBundle);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				((QuoteMain_Flip)getParent()).changeToNewsContent("newsContent", intent);
			}
		});
		
		// Remembered so onResume can tell whether the search code has changed since the last load.
		currentCode = ConnectionTool.searching_code;
	     
    }
    
	public void sendRequest(){
		// With an empty search code no request runs, and the loading panel stays in whatever state
		// it had.
		if (!ConnectionTool.searching_code.equals("")) {
			clearAll();
			new Thread() {
				public void run() {
					super.run();
					// The query uses currentCode, which onResume keeps in step with searching_code
					// before calling this method.
					listItem = nf.getHeadlineFromJson_News(ConnectionTool.onlyTestForNewsGetFromHttpServer(getResources().getString(R.string.newsurl_dl)+"?code="+currentCode));
					mHandler.sendEmptyMessage(0);
				}
			}.start();
		}
	}

	private void clearAll(){
		listView.setVisibility(View.GONE);
		fullscreen_loading_style.setVisibility(View.VISIBLE);
	}    
	@Override
    protected void onResume() {
		super.onResume();
		// This compares string references, not contents, so a different String object with the
		// same text also takes the changed branch.
		if (currentCode != ConnectionTool.searching_code) {
			isNeedScrollToTop = true;
			currentCode = ConnectionTool.searching_code;
			((QuoteMain_Flip)getParent()).changeFlipperToQuote();
		}else{
			sendRequest();
		}
    }
    
    
    @Override
    protected void onPause(){
    	super.onPause();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	// Key handling goes up two levels, to the parent's own parent, and its result is returned
    	// as this activity's answer.
    	return this.getParent().getParent().onKeyDown(keyCode, event);
	}
}
