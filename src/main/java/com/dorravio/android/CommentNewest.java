/*
 * Lists the newest commentary entries, restricted to a fixed set of known authors, and opens an
 * author's personal page when a row is tapped. onCreate shows the loading panel, builds authorMap,
 * then starts a worker thread that downloads and formats the list into listItem and signals
 * handler. The handler runs on the UI thread, drops rows with unknown authors and installs
 * MyAdapter, which renders each row from listItem plus authorMap. The activity must run inside
 * NewsCommMain, which performs the navigation.
 */
package com.dorravio.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dorravio.android.comment.CommentFormatter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class CommentNewest extends Activity 
{
	ListView comment_listview;
	ArrayList<HashMap<String, String>> listItem;
	LinearLayout fullscreen_loading_style;
	String url;
	CommentFormatter cf;
	/**
	 * Maps an author key from the feed to an array of traditional name, simplified name and
	 * drawable resource id stored as a string.
	 */
	HashMap<String,String[]> authorMap;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.comment_newest);
		comment_listview = (ListView)findViewById(R.id.comment_listview);
		fullscreen_loading_style = (LinearLayout)findViewById(R.id.fullscreen_loading_style);
		cf = new CommentFormatter();
		url=getResources().getString(R.string.comment_newest);
		fullscreen_loading_style.setVisibility(View.VISIBLE);
		initAuthorMap();
		comment_listview.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
			{
				// The position indexes listItem directly, which lines up with the adapter because
				// both read the same filtered list.
				HashMap<String, String> hs = listItem.get(position);
				String author = hs.get("author"); 
				Intent commentpersonal_intent = new Intent(CommentNewest.this,CommentPersonal.class);
				commentpersonal_intent.putExtra("author", author);
				// A missing headline is passed on as an empty string rather than null.
				commentpersonal_intent.putExtra("hl", hs.get("hl")==null?"":hs.get("hl"));
				((NewsCommMain)getParent()).changeContent("CommentPersonal",commentpersonal_intent);
			}
		});
		new Thread()
		{
			@Override
			public void run()
			{
				super.run();
				// A null result means the fetch or formatting produced no list, and the handler
				// then leaves the list without an adapter.
				listItem = cf.formatCommentNewest(ConnectionTool.onlyTestForNewsGetFromHttpServer(url));
				handler.sendMessage(handler.obtainMessage());
			}
		}.start();
	}
	private void initAuthorMap()
	{
		authorMap = new HashMap<String, String[]>();
		authorMap.put("SHEKSIR",new String[]{"石鏡泉","石镜泉",String.valueOf(R.drawable.iphone3_shek_button)});
		authorMap.put("TAODONG",new String[]{"陶冬","陶冬",String.valueOf(R.drawable.iphone3_taodong_button)});
		authorMap.put("BENNYLEUNG",new String[]{"梁業豪","梁业豪",String.valueOf(R.drawable.iphone3_benny_button)});
		authorMap.put("DAVIDLUI",new String[]{"雷賢達","雷贤达",String.valueOf(R.drawable.iphone3_david_button)});
		authorMap.put("LEE",new String[]{"羅國森","罗国森",String.valueOf(R.drawable.ihone3_dennislaw_button)});
		authorMap.put("MAJUN",new String[]{"馬駿","马骏",String.valueOf(R.drawable.iphone3_majun_button)});
		authorMap.put("RONALDWAN",new String[]{"溫天納","温天纳",String.valueOf(R.drawable.iphone3_ronald_button)});
		authorMap.put("KWOK",new String[]{"郭思治","郭思治",String.valueOf(R.drawable.iphone3_sjkwok_button)});
		authorMap.put("MARKTO",new String[]{"涂國彬","涂国彬",String.valueOf(R.drawable.iphone3_markto_button)});
		authorMap.put("LAI",new String[]{"黎偉成","黎伟成",String.valueOf(R.drawable.iphone3_wslai_button)});
		authorMap.put("SIMONLAM",new String[]{"林家亨","林家亨",String.valueOf(R.drawable.iphone3_simonlam_button)});
		authorMap.put("LAIPING",new String[]{"熊麗萍","熊丽萍",String.valueOf(R.drawable.iphone3_conita_button)});
		authorMap.put("SINHING",new String[]{"鄧聲興","邓声兴",String.valueOf(R.drawable.iphone3_kenny_button)});
		authorMap.put("MANDYLAM",new String[]{"林賽盈","林赛盈",String.valueOf(R.drawable.iphone3_mandy_button)});
		authorMap.put("SUNMINGCHUN",new String[]{"孫明春","孙明春",String.valueOf(R.drawable.iphone3_mcsun_button)});
		authorMap.put("WINGLUK",new String[]{"陳永陸","陈永陆",String.valueOf(R.drawable.iphone3_wlchan_button)});
		authorMap.put("ZHENGQIANQIN",new String[]{"鄭倩勤","郑倩勤",String.valueOf(R.drawable.iphone3_qqzheng_button)});
		authorMap.put("CHEUNG",new String[]{"張敏華","张敏华",String.valueOf(R.drawable.iphone3_mwcheung_button)});
		authorMap.put("WONG",new String[]{"黃耀明","黄耀明",String.valueOf(R.drawable.iphone3_ymwong_button)});
	}
	/**
	 * Removes in place every row whose author key is absent from authorMap. For example, an entry
	 * with author "XYZ" is dropped. getView relies on this to look up names and images without a
	 * null check.
	 */
	private void filterList()
	{
		Iterator<HashMap<String, String>> iter = listItem.iterator();
		while (iter.hasNext()) 
		{
			HashMap<String, String> hs = iter.next();
		    if(!authorMap.containsKey(hs.get("author")))
			{
		    	iter.remove();
			}
		}
	}
	Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			// Filtering happens here, before the adapter is attached, so the adapter never sees
			// unfiltered rows.
			if(listItem!=null)
			{
				filterList();
				MyAdapter myAdapter = new MyAdapter();
				comment_listview.setAdapter(myAdapter);
			}
			// The loading panel is hidden even when no data arrived, leaving an empty list
			// visible.
			fullscreen_loading_style.setVisibility(View.GONE);
			comment_listview.setVisibility(View.VISIBLE);
		}
	};
	private class MyAdapter extends BaseAdapter
	{
		LayoutInflater mInflater;
		public MyAdapter()
		{
			mInflater = LayoutInflater.from(CommentNewest.this);
		}
		@Override
		public int getCount()
		{
			return listItem.size();
		}

		@Override
		public Object getItem(int position)
		{
			// Returns the position rather than the row map. The click listener reads the row from
			// listItem instead.
			return position;
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			ViewHolder holder;
			// Inflates only when no recycled row is offered. A recycled row reuses the ViewHolder
			// kept in its tag and skips the findViewById calls.
			if (convertView == null)
			{
				convertView = mInflater.inflate(R.layout.comment_newest_list, null);
				holder = new ViewHolder();
				holder.comment_newest_image = (ImageView)convertView.findViewById(R.id.comment_newest_image);
				holder.comment_author = (TextView)convertView.findViewById(R.id.comment_author);
				holder.comment_hl = (TextView)convertView.findViewById(R.id.comment_hl);
				convertView.setTag(holder);
			}
			else 
			{
				holder = (ViewHolder) convertView.getTag();
			}
			HashMap<String, String> hs = listItem.get(position);
			if(hs!=null)
			{
				String author = hs.get("author");
				int imageId;
				// Index 2 holds the resource id as text. An empty value falls back to a default
				// drawable, and any other value is parsed back to an int. Every entry built in
				// initAuthorMap has a non-empty id.
				if(authorMap.get(author)[2].equals(""))
				{
					imageId = R.drawable.iphone3_shek_button;
				}
				else 
				{
					imageId = Integer.parseInt(authorMap.get(author)[2]);
				}
				holder.comment_newest_image.setBackgroundResource(imageId);
				// Simplified-script mode shows the name at index 1 of the entry. Otherwise the
				// traditional name at index 0 is shown.
				if(ConnectionTool.checkLan("sc"))
				{
					holder.comment_author.setText(authorMap.get(author)[1]);
				}
				else 
				{
					holder.comment_author.setText(authorMap.get(author)[0]);
				}
				holder.comment_hl.setText(hs.get("hl"));
			}
			return convertView;
		}
		/**
		 * Caches a row's three child views so that rebinding a recycled row needs no lookups.
		 */
		class ViewHolder
		{
			ImageView comment_newest_image;
			TextView comment_author;
			TextView comment_hl;
		}
	}

}
