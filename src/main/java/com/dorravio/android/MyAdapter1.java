/*
 * Builds a news list adapter once from the row maps passed to its constructor, keeping times,
 * headlines and ids in parallel lists and binding them into relatednewslist rows through a
 * ViewHolder. The rows are fixed at construction, since no method replaces them.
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

public class MyAdapter1 extends BaseAdapter
{
	private LayoutInflater mInflater;

	private List<String> times = new ArrayList<String>();
	private List<String> headlines = new ArrayList<String>();
	private List<String> newsIDs = new ArrayList<String>();

	public MyAdapter1(Context context, ArrayList<HashMap<String, Object>> items)
	{
		mInflater = LayoutInflater.from(context);

		// Every row takes headline_s when MQS.checkLan("sc") is true and the row has that key, and
		// headline otherwise.
		for (HashMap<String, Object> hs : items)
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

	public int getCount()
	{
		return times.size();
	}

	public Object getItem(int position)
	{
		// Only the news id is returned, with no timestamp attached.
		return newsIDs.get(position);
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

		// A source row missing a key leaves null here, and toString then throws.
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
