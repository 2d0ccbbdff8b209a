/*
 * Lists the entries stored under "FinTV" in the parsed site menu, showing a loading view until
 * parsing done on a worker thread hands back through a main-thread handler. Each row keeps the
 * entry's type and value in TextViews, and the click listener reads them back to choose an action.
 * It opens a "page" value as a URL, dials a "phone" value, and starts Tv with a "video" value. The
 * fragment sets itself as MQS.currentMainFragment on both view creation and resume.
 */
package com.talrotia.android;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dorravio.android.R;
import com.talrotia.android.baseclass.BaseFragment;
import com.talrotia.android.xml.BSMenuListVO;
import com.talrotia.android.xml.MapSiteMenuList;
import com.talrotia.global.MQS;
import com.talrotia.storage.struct.DataStruct;
import com.talrotia.utilities.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ChannelFragment extends BaseFragment{
	View view;
	ListView channel_listview;
	ImageView home_return;
	HashMap<String, ArrayList<BSMenuListVO>> bs_menumap;
	LinearLayout fullscreen_loading_style;
	/**
	 * Runs on the main thread after the worker posts message 0; bs_menumap is set before that
	 * message, and the adapter copes with null.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
				channel_listview.setAdapter(new MyAdapter(bs_menumap));
				showListView(true);
			};
	};
	@Override
	public void onResume() {
		super.onResume();
		MQS.currentMainFragment = this;
	}
	
	@Override
	public  View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		MQS.currentMainFragment = this;
		view = inflater.inflate(R.layout.channel, null);
		channel_listview = (ListView)view.findViewById(R.id.channel_listview);
		fullscreen_loading_style = (LinearLayout)view.findViewById(R.id.fullscreen_loading_style);
		// The list stays hidden behind the loading view until the handler fills it.
		showListView(false);
		// Parsing runs off the main thread; only the handler touches views afterwards.
		new Thread() { @Override public void run() { bs_menumap = new MapSiteMenuList().parseMenuList(); mHandler.sendEmptyMessage(0); } }.start();
		home_return = (ImageView) view.findViewById(R.id.home_return);
		channel_listview.setOnItemClickListener( new AdapterView.OnItemClickListener() {
			public void onItemClick (AdapterView<?> parent, View view, int position, long id) 
			{
				// type and value come from the row's own TextViews, written in getView, so no list
				// lookup by position is needed.
				String type = ((TextView)view.findViewById(R.id.type)).getText().toString();
				String value =  ((TextView)view.findViewById(R.id.value)).getText().toString();
				LogUtil.d("tester",  type+":"+value);
				// An entry whose type is none of page, phone or video does nothing on click.
				if (type.equals("page")) {
					Intent i = new Intent(Intent.ACTION_VIEW);
					i.setData(Uri.parse(value));
					startActivity(i);
				} else if (type.equals("phone")){
					// ACTION_DIAL with a tel: URI opens the dialer with the number filled in; the
					// user still places the call.
					Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"+value));
					startActivity(intent);
				} else if (type.equals("video")){
					Intent intent = new Intent(getActivity(),Tv.class);
					intent.putExtra("url", value);
					startActivity(intent);
				}
			}
		});
		return  view;
	}

	/**
	 * true shows the list and hides the loading view; false does the reverse, so just one of the
	 * two is visible.
	 */
	private void showListView(boolean bln) {
		if(bln){
			fullscreen_loading_style.setVisibility(View.GONE);
			channel_listview.setVisibility(View.VISIBLE);
		}else{
			channel_listview.setVisibility(View.GONE);
			fullscreen_loading_style.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void _refresh(List<DataStruct> dataStruct) {
		
	}

	@Override
	public void _refreshUI(Message msg) {
		
	}

	/**
	 * Returns false so the key event is never consumed here.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return false;
	}
	
	/**
	 * Backs the list with the "FinTV" entries and picks each row's icon from the entry's type.
	 */
	class MyAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		ArrayList<BSMenuListVO> list;
		HashMap<String, Integer> iconmap;
		public MyAdapter(HashMap<String, ArrayList<BSMenuListVO>> menumap) {
			mInflater  = LayoutInflater.from(MQS.overall_context);
			// A null map or a missing "FinTV" key gives an empty list, so getCount returns 0 and
			// no rows are shown.
			list = menumap != null && menumap.get("FinTV") != null ? menumap.get("FinTV") : new ArrayList<BSMenuListVO>();
			iconmap = new HashMap<String, Integer>();
			iconmap.put("video", R.drawable.playback_bs);
			iconmap.put("page", R.drawable.tv_bs); 
			iconmap.put("phone", R.drawable.dialog_bs); 
		}
		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The id is just the position.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// A recycled row keeps its ViewHolder in the tag, so findViewById runs only when a row
			// is first inflated.
			if (convertView == null) {


				convertView = mInflater.inflate(R.layout.channel_list, null);
				holder = new ViewHolder();
				holder.icon =  (ImageView)convertView.findViewById(R.id.icon);
				holder.title = (TextView)convertView.findViewById(R.id.title);

				holder.type = (TextView)convertView.findViewById(R.id.type);
				holder.value = (TextView)convertView.findViewById(R.id.value);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			BSMenuListVO bsvo = list.get(position);
			// iconmap.get returns null for a type other than video, page or phone, and such
			// an entry is shown without an icon.
			Integer iconId = iconmap.get(bsvo.getType());
			holder.icon.setImageResource(iconId != null ? iconId : 0);
			holder.title.setText(bsvo.getText());
			// These hidden fields are what the click listener in onCreateView reads back.
			holder.type.setText(bsvo.getType());
			holder.value.setText(bsvo.getValue());
			return convertView;
		}
	}

	/**
	 * Caches the four child views of one channel_list row.
	 */
	class ViewHolder {
		ImageView icon;
		TextView title;
		TextView type;
		TextView value;
	} 
}
