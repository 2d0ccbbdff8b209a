/*
 * Shows a list of promotion links. onCreateView hides the list behind a loading panel and parses
 * the site menu on a background thread. It then signals mHandler, which builds MyAdapter on the
 * main thread and reveals the list. The adapter shows the map's "Others" entries followed by
 * arrayList, the entries initListAndSendPost builds from two resource string arrays. Clicking a
 * "page" row opens its URL in the external browser or in an in-app PromotionContentFragment.
 * sendPostToServer sends each URL a token made from the account id, a timestamp and an MD5 digest.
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
import com.talrotia.global.ConnectionTool;
import com.talrotia.global.MQS;
import com.talrotia.global.SettingHandler;
import com.talrotia.storage.struct.DataStruct;
import com.talrotia.utilities.MD5formatter;
import com.telvezo.util.TradeApi;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * 推广菜单列表
 */
public class PromotionFragment extends BaseFragment {
	/**
	 * Entries appended after the "Others" items in MyAdapter; initListAndSendPost clears and
	 * refills it.
	 */
	ArrayList<BSMenuListVO> arrayList = new ArrayList<BSMenuListVO>();
	private String[] text_arries;// 存放文本数组
	private String[] value_arries;// 存放内容数组
	ListView promotion_listview;
	LinearLayout fullscreen_loading_style;
	ImageView home_return;
	View view;
	/**
	 * Written by the parsing thread and read in mHandler, which only runs after that thread has
	 * assigned it and sent its message.
	 */
	HashMap<String, ArrayList<BSMenuListVO>> bs_menumap;
	
	@Override
	public void onResume() {
		super.onResume();
		MQS.currentMainFragment = this;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		MQS.currentMainFragment = this;
		// Inflated with a null parent, so the root layout parameters in the XML are not applied.
		view = inflater.inflate(R.layout.promotion, null);
		promotion_listview = (ListView) view.findViewById(R.id.promotion_listview);
		fullscreen_loading_style = (LinearLayout) view.findViewById(R.id.fullscreen_loading_style);
		/**only show progressBar when loading contents*/
		showListView(false);
		// Parsing runs off the main thread; the empty message is sent only after bs_menumap is
		// assigned.
		new Thread(){
			public void run() {
				bs_menumap=new MapSiteMenuList().parseMenuList();
				mHandler.sendEmptyMessage(0);
			}
		}.start();

		home_return = (ImageView) view.findViewById(R.id.home_return);
		promotion_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Reads the row data back from the text views getView filled, rather than from the
				// adapter list.
				String type = ((TextView)view.findViewById(R.id.type)).getText().toString();
				 String  value = ((TextView)view.findViewById(R.id.value)).getText().toString();
				 String  title = ((TextView)view.findViewById(R.id.title)).getText().toString();
				 // Only "page" rows act on click; rows of other types do nothing.
				 if(type.equals("page")){
					 // these pages open in the external browser, all others in the in-app web view
					 if(value.startsWith("https://www.portal.example/web/app_mobile") || value.startsWith("http://www.portal.example/web/app_mobile") ){
						 Uri uri = Uri.parse(value);  
						 Intent it = new Intent(Intent.ACTION_VIEW, uri); 
						 startActivity(it); 
					 }else{
						 MQS.switchFragment(MQS.overall_activity, R.id.main_content, new PromotionContentFragment(value,title,"promotionfrag",null,false), R.anim.push_right_in, R.anim.push_left_out);
					 }
					
				 }
			}
		});

		return view;
	}

	
	/**
	 * Created without a Looper, so it runs on the thread that built the fragment; the message's
	 * what value is ignored.
	 */
	Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			promotion_listview.setAdapter(new MyAdapter(bs_menumap,arrayList));
			showListView(true);
		}
	};

	
	@Override
	public void _refresh(List<DataStruct> dataStructList) {
		
	}

	@Override
	public void _refreshUI(Message msg) {
		
	}
	
	protected void initListAndSendPost() {
		// Cleared first so calling this again does not duplicate entries.
		arrayList.clear();
		BSMenuListVO object;
		text_arries = MQS.overall_resources.getStringArray(R.array.more_function);
		value_arries = MQS.overall_resources.getStringArray(R.array.more_function_url);

		// Pairs text_arries[i] with value_arries[i], so the URL array must have at least as many
		// entries as the text array.
		for (int i = 0; i < text_arries.length; i++) {
			object = new BSMenuListVO();
			object.setText(text_arries[i]);
			object.setType("page");
			object.setValue(value_arries[i]);
			arrayList.add(object);
		}
		// The process-wide flag makes the posts go out once; later calls only rebuild arrayList.
		if(!ConnectionTool.hasSendpost){
			for (int i = 0; i < text_arries.length; i++) {
				sendPostToServer(value_arries[i]);
			}
			ConnectionTool.hasSendpost = true;
		}
	}
	/**
	 * 发送post到服务器
	 * 
	 * @param url
	 *            服务器的路径
	 */
	protected void sendPostToServer(String url) {
		Date nowTime = new Date(System.currentTimeMillis());
		// The yyyyMMdd-HHmmss pattern gives a 15-character stamp; the token becomes
		// accountId-stamp-MD5(accountId + stamp).
		SimpleDateFormat time = new SimpleDateFormat("yyyyMMdd-HHmmss");
		String currentime = time.format(nowTime);

		String encoderTxt = MD5formatter.getMD5Str(ConnectionTool.accountId
				+ currentime);
		StringBuilder sb = new StringBuilder();

		sb.append("token=").append(ConnectionTool.accountId).append("-")
				.append(currentime).append("-").append(encoderTxt)
				.append("&lang=").append(getLan());
		String params = sb.toString();

		TradeApi.sendRequest(url, params);

	}
	

	/**
	 * Maps the app language to the server's lang value: tc gives big5, en gives eng, anything else
	 * gives gb.
	 */
	private String getLan() {
		String lan;
		if (SettingHandler.checkLan("tc")) {
			lan = "big5";
		} else if (SettingHandler.checkLan("en")) {
			lan = "eng";
		} else {
			lan = "gb";
		}
		return lan;
	}
	
    /**
     * true shows the list and hides the loading panel; false does the reverse.
     */
    private void showListView(boolean b) {
    	if(b){
    		fullscreen_loading_style.setVisibility(View.GONE);
    		promotion_listview.setVisibility(View.VISIBLE);
    	}else{
    		promotion_listview.setVisibility(View.GONE);
    		fullscreen_loading_style.setVisibility(View.VISIBLE);
    	}
    }
    
	/**
	 * Never consumes a key, so every key event is left to the caller.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return false;
	}

	class MyAdapter extends BaseAdapter{
		private LayoutInflater mInflater;
		ArrayList<BSMenuListVO> list;
		HashMap<String, Integer> iconmap;
		public MyAdapter(HashMap<String, ArrayList<BSMenuListVO>> hs,ArrayList<BSMenuListVO> arrayList){
			mInflater = LayoutInflater.from(MQS.overall_context);
			// Starts from the map's "Others" list, or an empty list when the map or that key is
			// missing, then appends arrayList.
			list=((hs!=null&&hs.get("Others")!=null)?hs.get("Others"):new ArrayList<BSMenuListVO>());
			list.addAll(arrayList);
			// Every item type must be one of these three keys, since getView unboxes the lookup
			// straight into setImageResource.
			iconmap = new HashMap<String, Integer>();
			iconmap.put("video", R.drawable.playback_bs);
			iconmap.put("page", R.drawable.star_bs);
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
			return position;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Inflates and caches row views only when no recycled view is given; recycled rows
			// reuse the holder stored as the tag.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.channel_list, null);
				holder = new ViewHolder();
				holder.icon = (ImageView) convertView.findViewById(R.id.icon);
				holder.title = (TextView) convertView.findViewById(R.id.title);
				holder.type = (TextView) convertView.findViewById(R.id.type);
				holder.value = (TextView) convertView.findViewById(R.id.value);
				convertView.setTag(holder);
			} else { 
				holder = (ViewHolder) convertView.getTag();
			}
			BSMenuListVO bsvo=list.get(position);
			holder.icon.setImageResource(iconmap.get(bsvo.getType()));
			holder.title.setText(bsvo.getText());
			holder.type.setText(bsvo.getType());
			holder.value.setText(bsvo.getValue());
			
			return convertView;
		}
		
	}
	class ViewHolder {
		
		ImageView icon;
		TextView title;
		TextView type;
		TextView value;
	}
}
