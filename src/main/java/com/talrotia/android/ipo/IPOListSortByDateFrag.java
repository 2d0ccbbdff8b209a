/*
 * Shows upcoming IPO events one month at a time, with left and right arrows to move between
 * months. On each resume, getData resets the collections, fetches the upcoming IPO list on a
 * background thread and sends message 0. structData then files each record under up to four dates:
 * listing as kind 1, application start as kind 2, application end as kind 3 and result date as
 * kind 4. This builds a sorted set of "yyyy/MM" months, a map from month to dates and a map from
 * date to events. _refreshUI finds the current month's index and sets the arrows, and onClick
 * moves that index and gives the adapter the dates for the new month.
 */
package com.talrotia.android.ipo;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.dorravio.android.R;
import com.talrotia.android.adapter.IpoListSortByDateAdapter;
import com.talrotia.android.baseclass.RefreshContentFragment;
import com.talrotia.android.formatter.IpoFormatter;
import com.talrotia.components.TransTextView;
import com.talrotia.global.ConnectionTool;
import com.talrotia.global.DateCommonUtil;
import com.talrotia.global.MQS;
import com.talrotia.storage.struct.DataStruct;
import com.talrotia.storage.struct.marketstruct.IpoData;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

/**
 * IPO List 之Sort by Date界面
 */
public class IPOListSortByDateFrag extends RefreshContentFragment implements View.OnClickListener{
	private View view;
	private LayoutInflater mInflater;
	private LinearLayout ipo_list_ll,list_ll,ipo_nodata,loading;
	private ListView ipo_list;
	private ImageView ipo_calendar_left,ipo_calendar_right;
	private TransTextView ipo_calendar;
	// 年月
	private TreeSet<String> YYMM = new TreeSet<String>();

	/**
	 * An indexed copy of YYMM, rebuilt in _refreshUI so the arrows can move by position.
	 */
	private ArrayList<String> YYMMarr = new ArrayList<String>();
	/**
	 * The index in YYMMarr of the month being shown; maxCount is the size of YYMMarr, so valid
	 * indexes run from 0 to maxCount - 1.
	 */
	private int currentid;
	private int maxCount;

	private String currentMonth;
	private IpoListSortByDateAdapter adapter;
	private ArrayList<HashMap<String, Object>> listItem;

	// 年月-新股一览
	private Map<String, TreeSet<String>> ym2md = new HashMap<String, TreeSet<String>>();
	// 日期-新股一览
	private Map<String,ArrayList<IpoData>> md2data=new HashMap<String,ArrayList<IpoData>>();

	/**
	 * 收到消息相应的刷新
	 */
	@Override
	public void _refreshUI(Message msg) {
		// The loading panel is hidden for every message.
		loading.setVisibility(View.GONE);
		switch (msg.what) {
		case 0:
			// Month data is built only when the fetch returned rows; otherwise the no-data panel
			// is shown.
			if(listItem!=null && listItem.size()>0){
				// 将数据进行格式化
				structData();
				// The current month was added to YYMM in clearAll, so it is always in this list,
				// even with no events, and currentid always finds it.
				YYMMarr= new ArrayList<String>(YYMM);
				maxCount = YYMMarr.size();
				// For example, with three months where the current month is at index 1, both
				// arrows are shown; at index 0, only the right arrow is shown.
				for (int i=0; i<maxCount; i++) {
					if (currentMonth.equals(YYMMarr.get(i))) {
						// 获取当前月
						currentid = i;
					}
				}
				// 控制左右按钮的显示
				ipo_calendar_left.setVisibility(currentid > 0 ? View.VISIBLE : View.GONE);
				ipo_calendar_right.setVisibility(currentid + 1 < maxCount ? View.VISIBLE : View.GONE);
				ipo_list_ll.setVisibility(View.VISIBLE);
				// The adapter gets the date set for the month plus the full date-to-events map;
				// ym2md.get returns null when no event falls in the current month.
				adapter.setData(ym2md.get(currentMonth), md2data);
			}else{
				ipo_nodata.setVisibility(View.VISIBLE);
			}
			break;

		default:
			break;
		}
	}

	@Override
	public void _refresh(List<DataStruct> list) {
	}

	/**
	 * 清空所有变量
	 */
	private void clearAll() {
		// YYMM is seeded again with currentMonth, which is the month last shown after arrow
		// navigation, so a later resume keeps that month in the list.
		YYMM.clear();
		YYMM.add(currentMonth);
		YYMMarr.clear();
		ym2md.clear();
		md2data.clear();
	}

	/**
	 * 放到前台时尝试建立连接取数据
	 */
	public void onResume() {
		super.onResume();
		// A resume refetches and rebuilds all month state through clearAll.
		getData();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		mInflater = inflater;
		view =  inflater.inflate(R.layout.ipo_list, null, false);
		// 加载布局
		initViews();
		return view;
	}

	/**
	 * 初始化布局变量
	 */
	@SuppressLint("SimpleDateFormat") 
	private void initViews() {
		loading = (LinearLayout) view.findViewById(R.id.fullscreen_loading_style);
		ipo_list_ll = (LinearLayout)view.findViewById(R.id.ipo_list_ll);
		list_ll = (LinearLayout)view.findViewById(R.id.list_ll);
		ipo_nodata = (LinearLayout)view.findViewById(R.id.ipo_nodata);
		ipo_list = (ListView)view.findViewById(R.id.data_list);
		ipo_calendar = (TransTextView)view.findViewById(R.id.ipo_calendar);
		ipo_calendar_left = (ImageView)view.findViewById(R.id.ipo_calendar_left);
		ipo_calendar_right = (ImageView)view.findViewById(R.id.ipo_calendar_right);
		
		IPOMainFM.re_back.setVisibility(View.GONE);
		IPOMainFM.title_btns.setVisibility(View.GONE);
		
		adapter = new IpoListSortByDateAdapter(mInflater);
		ipo_list.setAdapter(adapter);
		// 获取当前年月
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy/MM");     
		Date curDate = new  Date(System.currentTimeMillis());
		currentMonth  =  formatter.format(curDate);
		// Seeded here as well, so the shown month is known before the first fetch completes.
		YYMM.add(currentMonth);
		ipo_calendar.setText(DateCommonUtil.getYYMM(currentMonth));
		ipo_calendar_left.setOnClickListener(this);
		ipo_calendar_right.setOnClickListener(this);
		list_ll.setOnClickListener(this);
		
		// A tap on any row opens menu 1 of IPOMainFM; which row was tapped is not used.
		ipo_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				IPOMainFM.instance.changeMenu(1);
			}
		});
	}

	/**
	 * 取服务器数据
	 */
	private void getData() {
		// Views and collections are reset before the thread starts, so a new fetch never adds to
		// the previous month data.
		loading.setVisibility(View.VISIBLE);
		ipo_list_ll.setVisibility(View.GONE);
		ipo_nodata.setVisibility(View.GONE);
		clearAll();
		new Thread(){
			public void run(){
				super.run();
				IpoFormatter ipof = new IpoFormatter();
				// One fixed URL is used, with no choice by streaming status.
				listItem = ipof.formatUpcomingIpo(ConnectionTool.GetFromHttpServerForFree(MQS.overall_resources.getString(R.string.upcomingipo)));
				mHandler.sendEmptyMessage(0);
			}
		}.start(); 

	}

	/**
	 * 将数据进行格式化
	 */
	private void structData() {
		// Each record can appear under up to four dates, one for each date field that has a value.
		Iterator<HashMap<String, Object>> iterator = listItem.iterator();
		HashMap<String, Object> hs=null;
		while(iterator.hasNext()){
			hs = iterator.next();
			String date;
			date=(String)hs.get("listdate");
			collect(hs,date,1);
			date=(String)hs.get("appstart");
			collect(hs,date,2);
			date=(String)hs.get("append");
			collect(hs,date,3);
			date=(String)hs.get("resdate");
			collect(hs,date,4);
		}
	}


	private void collect(HashMap<String, Object> hs,String date,int kind ) {
		// 将map整合到集合
		if(date!=null && !"".equals(date) && !"--".equals(date)){
			// The month key is the text before the last "/"; for example, "yyyy/MM/dd" gives
			// "yyyy/MM".
			String yymm = date.substring(0, date.lastIndexOf("/"));
			YYMM.add(yymm);
			// The month's date set and the date's event list are created the first time they are
			// used.
			TreeSet<String> ts = ym2md.get(yymm);
			if(ts==null){
				ts=new TreeSet<String>();
				ym2md.put(yymm, ts);
			}
			ArrayList<IpoData> ipod = md2data.get(date);
			if(ipod==null){
				ipod=new ArrayList<IpoData>();
				md2data.put(date,ipod);
			}
			// The TreeSet keeps each date once, but the event list grows with each call, so a
			// record whose two fields share a date adds two entries of different kinds.
			ts.add(date);
			String code =(String)hs.get("code");
			String name =(String)hs.get("name");
			// Every "/" is removed from the name before it is stored in the event.
			ipod.add(new IpoData(kind,code,name.replaceAll("/", "")));
		}
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.ipo_calendar_left:
			// The left arrow works only above index 0. It hides itself on reaching index 0 and
			// shows the right arrow again, because a later month now exists.
			if (currentid > 0) {
				currentid--;
				if (currentid == 0) {
					// 当月至月份最小，日历左使按钮隐藏
					ipo_calendar_left.setVisibility(View.GONE);
				}
				if (currentid + 1 < maxCount) {
					ipo_calendar_right.setVisibility(View.VISIBLE);
				}
				currentMonth = YYMMarr.get(currentid);
				ipo_calendar.setText(DateCommonUtil.getYYMM(currentMonth));
				adapter.setData(ym2md.get(currentMonth), md2data);
			}
			break;
		case R.id.ipo_calendar_right:
			// The right arrow mirrors the left one: it hides itself at the last index and shows
			// the left arrow again.
			if (currentid + 1 < maxCount) {
				currentid++;
				if (currentid + 1 == maxCount) {
					ipo_calendar_right.setVisibility(View.GONE);
				}
				if (currentid > 0) {
					ipo_calendar_left.setVisibility(View.VISIBLE);
				}
				currentMonth = YYMMarr.get(currentid);
				ipo_calendar.setText(DateCommonUtil.getYYMM(currentMonth));
				adapter.setData(ym2md.get(currentMonth), md2data);
			}
			break;
		// A tap on the list container opens the same menu as a row tap.
		case R.id.list_ll:
			IPOMainFM.instance.changeMenu(1);
			break;
		}
	}

}
