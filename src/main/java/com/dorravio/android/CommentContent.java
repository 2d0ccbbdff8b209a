/*
 * Shows a single commentary item: the timestamp and author image come straight from the launching
 * intent, while the headline and body are fetched by news id on a worker thread and handed back
 * through a handler. onCreate calls getData, the worker thread stores the parsed map in hs, and
 * mHandler then fills the text views and swaps the loading panel for the content. The activity
 * expects to be hosted inside NewsCommMain, whose return button it rebinds.
 */
package com.dorravio.android;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorravio.android.news.NewsFormatter;

import java.util.HashMap;

public class CommentContent extends Activity
{
	ImageView comment_content_image;
	TextView comment_time;
	TextView comment_hl;
	TextView comment_content;
	LinearLayout fullscreen_loading_style;
	HashMap<String, Object> hs;
	String urlString;
	String postString="newsid=";
	final int MES_READY = 1;
	/**
	 * Indexed directly by the intent's itemid, so the caller must pass a value from 0 to 19, or
	 * setting the image throws. A missing extra falls back to index 0.
	 */
	private int[] mImageIds = new int[]
	{
		R.drawable.iphone3_shek_button,	R.drawable.iphone3_taodong_button,
		R.drawable.iphone3_benny_button, R.drawable.iphone3_benny_button,
		R.drawable.iphone3_david_button, R.drawable.ihone3_dennislaw_button,
		R.drawable.iphone3_majun_button, R.drawable.iphone3_ronald_button,
		R.drawable.iphone3_sjkwok_button, R.drawable.iphone3_markto_button,
		R.drawable.iphone3_wslai_button, R.drawable.iphone3_simonlam_button,
		R.drawable.iphone3_conita_button, R.drawable.iphone3_kenny_button,
		R.drawable.iphone3_mandy_button, R.drawable.iphone3_mcsun_button,
		R.drawable.iphone3_wlchan_button, R.drawable.iphone3_qqzheng_button,
		R.drawable.iphone3_mwcheung_button, R.drawable.iphone3_ymwong_button
	};
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.comment_content);
		String newsid = getIntent().getStringExtra("newsid");
		String timestamp = getIntent().getStringExtra("timestamp");
		int itemid = getIntent().getIntExtra("itemid", 0);
		comment_content_image = (ImageView)findViewById(R.id.comment_content_image);
		comment_time = (TextView)findViewById(R.id.comment_time);
		comment_hl = (TextView)findViewById(R.id.comment_hl);
		comment_content = (TextView)findViewById(R.id.comment_content);
		fullscreen_loading_style = (LinearLayout)findViewById(R.id.fullscreen_loading_style);
		comment_time.setText(timestamp);
		comment_content_image.setImageResource(mImageIds[itemid]);
		urlString = getResources().getString(R.string.newscontent);
		// Runs after urlString is read, because the worker thread builds its request from that
		// field.
		getData(newsid);
		((NewsCommMain)getParent()).newsContent_returnbutton1.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				((NewsCommMain)getParent()).backToLastParentView("CommentContent");
			}
		});
	}
	private void getData(String newsid)
	{
		fullscreen_loading_style.setVisibility(View.VISIBLE);
		comment_content.setVisibility(View.GONE);
		final String newsIdForRequest=newsid;
		Runnable getContent = new Runnable()
		{
			@Override
			public void run()
			{
				// Posts "newsid=" followed by the id, for example newsid=123, and parses the reply
				// into the map that the handler reads by its "headline" and "content" keys.
				hs = new NewsFormatter().getContentFromJson_News(ConnectionTool.onlyTestForNewsGetFromHttpServer(urlString, postString+newsIdForRequest));
				mHandler.sendEmptyMessage(0);
			}
		};
		Thread thread = new Thread(getContent); //Thread 就是運行，Runnable只是一個指令
		thread.start();
	}
	Handler mHandler = new Handler()
	{
		// The handler is created on the UI thread, so this runs there and may touch views. If the
		// fetch gave no map, nothing changes and the loading panel stays visible.
		public void handleMessage(Message msg)
		{
			if(hs!=null)
			{
				comment_content.setText((String) hs.get("content"));
				comment_hl.setText((String) hs.get("headline"));
				fullscreen_loading_style.setVisibility(View.GONE);
				comment_content.setVisibility(View.VISIBLE);
			}
		}
	};
}
