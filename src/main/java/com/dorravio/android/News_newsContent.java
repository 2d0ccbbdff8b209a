/*
 * Shows one article opened from News_news inside NewsMain. onCreate reads the "newsid" and
 * "timestamp" extras and shows the timestamp at once. It then starts a thread that posts "newsid="
 * plus the id to R.string.newscontent and parses the reply into hs. mHandler hides the loading
 * view and fills headline and body. It also points the grandparent NewsCommMain's second return
 * button at NewsMain.backToLastParentView.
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

//使用handler通信机制
public class News_newsContent extends Activity {
	
	//类变量
	TextView newsContent_Date,newsContent_Content,newsContent_Headline;//显示新闻内容的控件
	LinearLayout fullscreen_loading_style;
	LinearLayout newsContent;
	
	String urlString;
	/**
	 * The id is appended per request, e.g. "newsid=123".
	 */
	String postString = "newsid=";
	
    HashMap<String, Object> hs ;//解析得到的JSON新闻内容放在这里
    
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.newscontent);
		

		Bundle bundle = this.getIntent().getExtras();
		// Keys are lowercase "newsid" and "timestamp", as News_news puts them.
		final String newsID=bundle.getString("newsid");
		final String timestamp=bundle.getString("timestamp");

		newsContent_Date=(TextView)findViewById(R.id.newsContent_Date);
		newsContent_Content=(TextView)findViewById(R.id.newsContent_Content);
		newsContent_Content.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.empty));
		urlString=getResources().getString(R.string.newscontent);
		newsContent_Headline=(TextView)findViewById(R.id.newsContent_Headline);
		fullscreen_loading_style=(LinearLayout)findViewById(R.id.fullscreen_loading_style);
		newsContent=(LinearLayout)findViewById(R.id.newsContent);
		
		// The date comes only from the extra; mHandler never overwrites it.
		newsContent_Date.setText(timestamp);//这里是传过来的timestamp
		
        getData(newsID);
        //点击newsContent_returnbutton2返回上一页
		((NewsCommMain)this.getParent().getParent()).newsContent_returnbutton2.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
	        //返回上一页的parent
	             ((NewsMain)News_newsContent.this.getParent()).backToLastParentView();
			}
		});
	}
	
	 private void getData(String newsID_){
		 final String newsID=newsID_;
		 newsContent.setVisibility(View.GONE);
		 fullscreen_loading_style.setVisibility(View.VISIBLE);
			 Thread thread=new Thread() 
		 	{
		 		public void run() {
		 			super.run();   
		 			NewsFormatter nf=new NewsFormatter();
		 			// hs is assigned before the message is sent, so mHandler reads the finished
		 			// result.
		 			hs=nf.getContentFromJson_News(ConnectionTool.onlyTestForNewsGetFromHttpServer(urlString,postString+newsID));		
		 			mHandler.sendMessage(mHandler.obtainMessage());
		 		}			
		 	};	
			thread.start();
	 }
	
    Handler mHandler=new Handler()
    {
    	@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			fullscreen_loading_style.setVisibility(View.GONE);
			newsContent.setVisibility(View.VISIBLE);
			//显示内容
			newsContent_Content.setText((String)hs.get("content"));
			newsContent_Headline.setText((String)hs.get("headline"));
		}    	
    };
	
}
