/*
 * Backs a news list with three parallel lists of time, headline and id filled from row maps, and
 * binds them into relatednewslist rows through a reused ViewHolder. initData can be called again
 * to replace the contents. The lists stay index-aligned because each row adds exactly one entry to
 * each of them.
 */
package com.dorravio.android;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.talrotia.global.MQS;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MyAdapter extends BaseAdapter
{
	private LayoutInflater mInflater;

	private List<String> times = new ArrayList<String>();
	private List<String> headlines = new ArrayList<String>();
	private List<String> newsIDs = new ArrayList<String>();

	public MyAdapter(Context context)
	{
		mInflater = LayoutInflater.from(context);
	}

	/**
	 * Clears and refills the lists without sending any change notification, so a list already on
	 * screen needs notifyDataSetChanged afterwards. With isRT true, a row's headline_s text
	 * replaces headline when MQS.checkLan("sc") is true and that key exists; with isRT false,
	 * headline is always used.
	 */
	public void initData(ArrayList<HashMap<String, Object>> listItem, boolean isRT)
	{
		times.clear();
		headlines.clear();
		newsIDs.clear();
		
		
		if (isRT != true)
		{
			for (HashMap<String, Object> hs : listItem)
			{
				times.add((String) hs.get("timestamp"));
				headlines.add((String) hs.get("headline"));
				newsIDs.add((String) hs.get("newsid"));

			}
		}
		else
		{
			for (HashMap<String, Object> hs : listItem)
			{
				times.add((String) hs.get("timestamp"));
				if(MQS.checkLan("sc") && hs.containsKey("headline_s"))
				{
					headlines.add((String) hs.get("headline_s"));
				}
				else
				{
					headlines.add((String) hs.get("headline"));
				}
				newsIDs.add((String) hs.get("newsid"));

			}
		}
	}

	public int getCount()
	{
		return times.size();
	}

	public Object getItem(int position)
	{
		// Joins id and time with a bar, e.g. newsid "123" and timestamp "10:30" give "123|10:30".
		return newsIDs.get(position) + "|" + times.get(position);
	}

	public long getItemId(int position)
	{
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent)
	{
		ViewHolder holder = null;
		if (convertView == null)
		{

			convertView = mInflater.inflate(R.layout.relatednewslist, null);
			holder = new ViewHolder();

			holder.timestamp = (TextView) convertView.findViewById(R.id.newsList_Date);
			holder.headline = (TextView) convertView.findViewById(R.id.newsList_HeadLine);
			holder.newsID = (TextView) convertView.findViewById(R.id.newsList_NewsID);

			convertView.setTag(holder);
		}
		else
		{

			holder = (ViewHolder) convertView.getTag();
		}

		// A row map missing any of the three keys stores null, and toString here then throws.
		holder.timestamp.setText(times.get(position).toString());
		holder.headline.setText(headlines.get(position).toString());
		holder.newsID.setText(newsIDs.get(position).toString());

		return convertView;
	}

	private class ViewHolder
	{
		TextView timestamp;
		TextView headline;
		TextView newsID;
	}

}
