/*
 * Shows a single news article: onCreate reads the "newsID" extra and calls getData, which hides
 * the article layout behind a full-screen loading view and starts a worker thread. That thread
 * fetches the article through ConnectionTool, parses it with NewsFormatter into the shared map hs,
 * and then posts an empty message to mHandler. mHandler runs on the main thread, swaps the loading
 * view for the article, and fills the date, headline and body from hs. It picks between plain keys
 * and keys ending in "_s" according to ConnectionTool.checkLan("sc").
 */
package com.dorravio.android;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorravio.android.news.NewsFormatter;

import java.util.HashMap;

//使用handler通信机制
public class NewsContent extends Activity {
	
	//类变量
	TextView newsContent_Date,newsContent_Content,newsContent_Headline;//显示新闻内容的控件
	/**
	 * Visible only while getData's request is running; mHandler hides it again.
	 */
	LinearLayout fullscreen_loading_style;
	LinearLayout newsContent;
	
    /**
     * Written once by the worker thread in getData and read only by mHandler after the message
     * arrives, so it is filled before any text is set.
     */
    HashMap<String, Object> hs ;//解析得到的JSON新闻内容放在这里
    
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.newscontent);
		
		// The starting intent must carry a "newsID" string extra.
		Bundle bundle = this.getIntent().getExtras();
		final String newsID=bundle.getString("newsID");
		
		newsContent_Date=(TextView)findViewById(R.id.newsContent_Date);
		newsContent_Content=(TextView)findViewById(R.id.newsContent_Content);
		newsContent_Content.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.empty));
		newsContent_Headline=(TextView)findViewById(R.id.newsContent_Headline);
		fullscreen_loading_style=(LinearLayout)findViewById(R.id.fullscreen_loading_style);
		newsContent=(LinearLayout)findViewById(R.id.newsContent);	
		
		getData(newsID);
		
        // Returning true consumes every touch on the date view, so the touch is not passed on to
        // the view's default handling.
        newsContent_Date.setOnTouchListener(new View.OnTouchListener()
        {			
			public boolean onTouch(View v, MotionEvent event) 
			{				
				return true;
			}
        });
        
        newsContent_Headline.setOnTouchListener(new View.OnTouchListener()
        {			
			public boolean onTouch(View v, MotionEvent event) 
			{				
				return true;
			}
        });
	}
	
	 /**
	  * Hides the article and shows the loading view before the thread starts, so the user sees the
	  * spinner until mHandler swaps them back.
	  */
	 private void getData(String newsID_){
		 final String newsID=newsID_;
		 newsContent.setVisibility(View.GONE);
		 fullscreen_loading_style.setVisibility(View.VISIBLE);
			 Thread thread=new Thread() 
		 	{
		 		public void run() {
		 			super.run();   
		 			NewsFormatter nf=new NewsFormatter();
		 			String urlString=ConnectionTool.newscontenturlString;
		 		    // The request body is ConnectionTool.newscontentpostString followed by "&key="
		 		    // and the id, e.g. "...&key=123" for newsID "123".
		 		    String postString=ConnectionTool.newscontentpostString+"&key="+newsID;
		 			// hs is assigned before sendMessage below, so mHandler never runs ahead of the
		 			// parsed result.
		 			hs=nf.getContentFromJson(ConnectionTool.onlyTestForNewsGetFromHttpServer(urlString,postString));		
		 			// The message carries no what or data; its arrival alone tells mHandler the
		 			// load is done.
		 			mHandler.sendMessage(mHandler.obtainMessage());
		 		}			
		 	};	
			thread.start();
	 }
	
    /**
     * Created in a field initializer while the activity is constructed on the main thread, so it
     * is bound to the main looper and handleMessage may touch views.
     */
    Handler mHandler=new Handler()
    {
    	@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			fullscreen_loading_style.setVisibility(View.GONE);
			newsContent.setVisibility(View.VISIBLE);
			//显示内容
			newsContent_Date.setText((String)hs.get("timestamp"));
			// Date uses "timestamp" in both cases; only headline and body switch between the "_s"
			// keys and the plain keys.
			if(ConnectionTool.checkLan("sc"))
			{
				newsContent_Content.setText((String)hs.get("content_s"),TextView.BufferType.NORMAL);
				newsContent_Headline.setText((String)hs.get("headline_s"));
			}
			else
			{
				newsContent_Content.setText((String)hs.get("content"),TextView.BufferType.NORMAL);
				newsContent_Headline.setText((String)hs.get("headline"));
			}
			
		}    	
    };
//生命周期 
	@Override
	protected void onStart() {
		super.onStart();
		// Each lifecycle callback only logs its name at verbose level under the tag "error".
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
