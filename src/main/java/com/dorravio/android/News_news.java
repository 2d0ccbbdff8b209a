/*
 * Lists headlines for one category inside NewsMain. news_type comes from the intent. Each onResume
 * shows the loading view and starts a thread that posts "newstype=" plus news_type to
 * R.string.newsurl and parses the reply into listItem. The handler then builds a MyAdapter1 over
 * it and shows the list. Tapping a row switches the NewsCommMain return buttons and hands NewsMain
 * an intent for News_newsContent carrying "newsid" and "timestamp".
 */
package com.dorravio.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.dorravio.android.news.NewsFormatter;

import java.util.ArrayList;
import java.util.HashMap;

public class News_news extends Activity{
	
	//类变量
	ListView listView;
	String urlString;
	/**
	 * news_type is appended at request time, e.g. "newstype=ipo".
	 */
	String postString = "newstype=";
	LinearLayout fullscreen_loading_style;
	/**
	 * Replaced as a whole by each load; row clicks index it by position, so it must match the
	 * adapter the handler installed.
	 */
	ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();
    NewsFormatter nf; 	
    String news_type;
    //新闻标题返回 
    ImageView newsContent_returnbutton1;
    
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.news_news);	
		
		//判断News内容的种类 
		news_type = this.getIntent().getStringExtra("news_type");
		listView = (ListView)findViewById(R.id.news_listview);
		fullscreen_loading_style = (LinearLayout)findViewById(R.id.fullscreen_loading_style);
		nf = new NewsFormatter();
		urlString = getResources().getString(R.string.newsurl);
		
        //设置List的动作监听
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,long arg3)
			{				
				((NewsCommMain)(News_news.this.getParent().getParent())).newsContent_returnbutton1.setVisibility(View.GONE);
				((NewsCommMain)(News_news.this.getParent().getParent())).newsContent_returnbutton2.setVisibility(View.VISIBLE);
				// The article id is whatever the adapter's item at that position prints as.
				String newsID=listView.getAdapter().getItem(arg2).toString();//点击第几条新闻 
				// Taken from listItem at the same position and passed on, so the article page can
				// show the date before its own load finishes.
				String timestamp = (String) listItem.get(arg2).get("timestamp");
				Intent intent = new Intent(); 
			    Bundle mBundle = new Bundle(); 
			    intent.setClass(News_news.this, News_newsContent.class);
				mBundle.putString("newsid", newsID); 
				mBundle.putString("timestamp", timestamp);
				intent.putExtras(mBundle);
				((NewsMain)News_news.this.getParent()).changeContent("newsContent",intent);
			}
        });
	}

	/**
	 * Reloads on every resume, so coming back to this page fetches the list again.
	 */
	protected void onResume(){
		super.onResume();
		fullscreen_loading_style.setVisibility(View.VISIBLE);
		Thread thread=new Thread() {
			public void run() {
				super.run();
				listItem = nf.getHeadlineFromJson_News(ConnectionTool.onlyTestForNewsGetFromHttpServer(urlString,postString+news_type));				
				Log.w("listItem", listItem.toString());
				// listItem is assigned before the message is sent, so the handler builds the
				// adapter from the new result.
				handler.sendMessage(handler.obtainMessage());			
			}			
		};	
		thread.start();	
	}
	
	/**
	 * Created on the main thread, so the adapter is set and views are shown there; a new adapter
	 * replaces the old one on each load.
	 */
	Handler handler=new Handler(){				
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			MyAdapter1 myAdapter=new MyAdapter1(News_news.this, listItem);
			listView.setAdapter(myAdapter);
			fullscreen_loading_style.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
		}		
	};	
}
