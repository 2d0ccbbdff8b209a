/*
 * Shows a paged list of the newest dividend entries, loading the first page when it is first
 * resumed and appending later pages when the list footer is tapped. getData fetches a page on a
 * background thread and parses it with DividendFormatter into a page number, a page count and
 * rows, then appends the rows to listItem and sends message 0. _refreshUI then hides the loading
 * view and shows the content. It relabels the footer as "more", or removes the footer once the
 * last page has arrived. The isFinish flag lets only one fetch run at a time.
 */
package com.talrotia.android.dividend;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.dorravio.android.R;
import com.talrotia.android.adapter.DividendAdapter;
import com.talrotia.android.baseclass.RefreshContentFragment;
import com.talrotia.android.formatter.DividendFormatter;
import com.talrotia.components.TransTextView;
import com.talrotia.global.ConnectionTool;
import com.talrotia.global.MQS;
import com.talrotia.storage.struct.DataStruct;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DividendLatestFrag extends RefreshContentFragment{
	private LinearLayout loading;
	private LinearLayout personal_title;
	private LinearLayout dividend_content;
	
	private ListView dividend_list;
	
	/**
	 * pageNo is the last page loaded as the server reports it, and totalPage is the server's page
	 * count. With pageNo 2 and totalPage 3 the footer stays; once pageNo reaches 3 it is removed.
	 */
	private int pageNo;
	private int totalPage;
	//The flag is judge onclick more button or not,if click will be false,until response change be true
	private boolean isFinish;
	
	private View foot;
	private View view;
	
	private TransTextView tv;
	private ArrayList<HashMap<String, Object>> listItem;
	private DividendAdapter adapter;
	private LayoutInflater mInflater;

	public void _refresh(List<DataStruct> _quotes) {
		
	}

	public void _refreshUI(Message msg) {
		// Clearing the busy flag here, before any other check, lets the footer start a new fetch
		// even when the last parse returned nothing.
		isFinish=true;
		loading.setVisibility(View.GONE);
		switch (msg.what) {
		case 0:
			if(listItem!=null){
				dividend_content.setVisibility(View.VISIBLE);
				if(pageNo<totalPage)
					tv.setText(MQS.overall_resources.getString(R.string.more));
				else
					dividend_list.removeFooterView(foot);
				adapter.setData(listItem);
				dividend_list.setEnabled(true);
			}
			break;

		default:
			break;
		}
	}
	@Override
	public void onResume() {
		super.onResume();
		// Fetches only while no rows are held, so coming back to a filled list neither reloads nor
		// duplicates page 1.
		if(listItem==null||listItem.size()==0){
			getData(pageNo);
		}
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		this.mInflater = inflater;
		view = inflater.inflate(R.layout.dividend_content, null, false);
		initViews();
		 
		loading.setVisibility(View.VISIBLE);
		dividend_content.setVisibility(View.GONE);
		return view;
	}
	
	private void initViews(){
		loading = (LinearLayout)view.findViewById(R.id.fullscreen_loading_style);
		personal_title = (LinearLayout) view.findViewById(R.id.personal_title);
		dividend_content = (LinearLayout)view.findViewById(R.id.diviend_content_ll);
		dividend_list = (ListView) view.findViewById(R.id.dividend_list);
		
		
		personal_title.setVisibility(View.GONE);
		listItem = new ArrayList<HashMap<String,Object>>();
		adapter = new DividendAdapter(mInflater, false);
		createFooterView();
		dividend_list.setAdapter(adapter);
		pageNo=1;
		isFinish=true;
	}
	
	/**
	 * The page index is appended to the dividend_newest URL string. A call made while a fetch is
	 * still running, such as a second footer tap, is dropped by the isFinish guard.
	 */
	private void getData(final int pageIndex){
		if(isFinish){
			isFinish=false;
			new Thread(){
				public void run() {
					super.run();
					DividendFormatter df = new DividendFormatter();
					ArrayList<Object> totalList = df.formatDividendNewsest(ConnectionTool.GetFromHttpServerForFree(MQS.overall_resources.getString(R.string.dividend_newest) + pageIndex));
					// Fewer than three parts means nothing usable was parsed. Message 0 still goes
					// out so the loading view is hidden and isFinish is reset.
					if(totalList.size()>=3){
						pageNo = Integer.parseInt((String) totalList.get(0));
						totalPage = Integer.parseInt((String) totalList.get(1));
						// Rows are appended rather than replaced, so the list grows page by page.
						listItem.addAll((ArrayList<HashMap<String, Object>>) totalList.get(2));
					}
					mHandler.sendEmptyMessage(0);
				};
			}.start();
		}
	}
	
	/**
	 * The footer's tap shows a loading label, disables the list until _refreshUI re-enables it,
	 * and asks for pageNo+1.
	 */
	private void createFooterView(){
		foot = mInflater.inflate(R.layout.dividend_foot, null);
		tv = (TransTextView) foot.findViewById(R.id.foot_tv);
		tv.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				tv.setText(MQS.overall_resources.getString(R.string.dividend_loading));
				dividend_list.setEnabled(false);
				getData(pageNo+1);
			}
		});
		// This runs before setAdapter in initViews, an order that older Android versions require
		// for list footers.
		dividend_list.addFooterView(foot);
	}
	

}
