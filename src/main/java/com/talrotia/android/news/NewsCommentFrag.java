/*
 * Shows a list of the newest commentary entries and, after a tap or a gallery swipe, the entries
 * of one columnist. Each load runs on a new thread that posts its list to mHandler with a request
 * number, and _refreshUI drops any result whose number is not the latest requestSeq. It then
 * switches listView between CommentAdapter and PersonalAdapter and shows or hides the gallery
 * header and back button. Static fields (currentId, hasHead, state, state2, author_topic) keep the
 * chosen author, the current mode and saved scroll positions beyond a single fragment instance,
 * and onResume reloads whichever mode hasHead records.
 */
package com.talrotia.android.news;

import android.os.Bundle;
import android.os.Message;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dorravio.android.R;
import com.talrotia.android.adapter.ImageAdapter;
import com.talrotia.android.baseclass.RefreshContentFragment;
import com.talrotia.android.formatter.CommentFormatter;
import com.talrotia.components.GalleryFlow;
import com.talrotia.global.ConnectionTool;
import com.talrotia.global.MQS;
import com.talrotia.storage.struct.DataStruct;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class NewsCommentFrag extends RefreshContentFragment {

	private Thread myThread;
	
	/**
	 * Index into authors and mImageIds, which is also the gallery position; written by gallery
	 * selection and list taps, read by REQUEST_PRESONAL, onResume and the article click.
	 */
	private static int currentId = 0;
	private View view;
	/**
	 * Set once a gallery drag passes 10 px; only then does ACTION_UP start the settle thread.
	 * Cleared when a personal list is shown and in createHeaderView.
	 */
	private boolean hasMoved;
	private ImageAdapter iAdapter;
	private CommentAdapter cAdapter;
	private ListView listView;
	private GalleryFlow comment_gallery;
	private PersonalAdapter pAdapter;
	private ArrayList<HashMap<String, String>> listItem;
	private LinearLayout data_ll;
	private LayoutInflater mInflater;
	private HashMap<String, String[]> authorMap;
	private LinearLayout loading;
	private float pivotX;//the start x-axis of Touch event
	private int requestSeq;//number of the latest list request; older results are ignored
	
	/**
	 * "ID|title" string built on a newest-list tap; the personal-load thread also synchronizes on
	 * it, so loads started while it holds the same object run one at a time.
	 */
	private static String author_topic;
	/**
	 * True while the personal list with the gallery header is shown; onResume and onBackPressed
	 * branch on it.
	 */
	private static boolean hasHead;
	/**
	 * Scroll position of the newest list, saved before opening an author and restored once on the
	 * next ALL_DATA result, then cleared so later loads start at the top.
	 */
	private static Parcelable state;
	/**
	 * Scroll position of the personal list, saved before opening an article; it is cleared when a
	 * different author is picked from the newest list, so that author's list is not shown at the
	 * old offset.
	 */
	private static Parcelable state2;

	@Override
	public void _refresh(List<DataStruct> dataStructList) {
		
	}

	/**
	 * Gallery images in the same order as authors, so gallery position i stands for authors[i];
	 * both arrays have 19 entries.
	 */
	private Integer[] mImageIds = {
			R.drawable.columnist01,
			R.drawable.iphone3_taodong_icon,
			R.drawable.iphone3_benny_icon,
			R.drawable.iphone3_benny_w_icon,
			R.drawable.iphone3_david_icon,
			R.drawable.iphone3_dennislaw_icon,
			R.drawable.iphone3_majun_icon,
			R.drawable.iphone3_ronald_icon,
			R.drawable.iphone3_sjkwok_icon,
			R.drawable.iphone3_markto_icon,
			R.drawable.iphone3_wslai_icon,
			R.drawable.iphone3_simonlam_icon,
			R.drawable.iphone3_conita_icon,
			R.drawable.iphone3_kenny_icon,
			R.drawable.iphone3_mcsun_icon,
			R.drawable.iphone3_wlchan_icon,
			R.drawable.iphone3_qqzheng_icon,
			R.drawable.iphone3_mwcheung_icon,
			R.drawable.iphone3_ymwong_icon
	};

	/**
	 * Entries are "ID|display name"; getPersonalData needs exactly two parts after splitting on
	 * "|", sends the ID in the URL and passes the name to the formatter. BENNYLEUNG appears twice
	 * with different names, so the name part tells the two gallery entries apart.
	 */
	private String[] authors = {
			"SHEKSIR|"+MQS.overall_resources.getString(R.string.SHEKSIR),
			"TAODONG|"+MQS.overall_resources.getString(R.string.TAODONG),
			"BENNYLEUNG|"+MQS.overall_resources.getString(R.string.BENNYLEUNG),
			"BENNYLEUNG|"+MQS.overall_resources.getString(R.string.BENNYLEUNG1),
			"DAVIDLUI|"+MQS.overall_resources.getString(R.string.DAVIDLUI),
			"LEE|"+MQS.overall_resources.getString(R.string.LEE),
			"MAJUN|"+MQS.overall_resources.getString(R.string.MAJUN),
			"RONALDWAN|"+MQS.overall_resources.getString(R.string.RONALDWAN),
			"KWOK|"+MQS.overall_resources.getString(R.string.KWOK),
			"MARKTO|"+MQS.overall_resources.getString(R.string.MARKTO),
			"LAI|"+MQS.overall_resources.getString(R.string.LAI),
			"SIMONLAM|"+MQS.overall_resources.getString(R.string.SIMONLAM),
			"LAIPING|"+MQS.overall_resources.getString(R.string.LAIPING),
			"SINHING|"+MQS.overall_resources.getString(R.string.SINHING),
			"SUNMINGCHUN|"+MQS.overall_resources.getString(R.string.SUNMINGCHUN),
			"WINGLUK|"+MQS.overall_resources.getString(R.string.WINGLUK),
			"ZHENGQIANQIN|"+MQS.overall_resources.getString(R.string.ZHENGQIANQIN),
			"CHEUNG|"+MQS.overall_resources.getString(R.string.CHEUNG),
			"WONG|"+MQS.overall_resources.getString(R.string.WONG)
	};
	
	private final int ALL_DATA = 0;
	private final int PERSONAL_DATA = 1;
	/**
	 * Posted by the gallery settle thread with no list and no request number, which is why
	 * _refreshUI skips the sequence check for it.
	 */
	private final int REQUEST_PRESONAL = 2;
	
	@Override
	public void _refreshUI(Message msg) {
		if(msg.what != REQUEST_PRESONAL){
			// Stale results are dropped: getData posts with seq 3, the user taps an author and seq
			// becomes 4; when the seq 3 list arrives, 3 != 4, so it is ignored and the personal
			// list is not overwritten.
			if(msg.arg1 != requestSeq){
				return;
			}
			listItem = (ArrayList<HashMap<String, String>>)msg.obj;
		}
		// Also hidden for REQUEST_PRESONAL, but getPersonalData shows it again at once when the
		// author string splits into two parts.
		loading.setVisibility(View.GONE);
		switch(msg.what){
		case ALL_DATA:
			if(listItem != null){
				data_ll.setVisibility(View.VISIBLE);
				NewsMainFM.re_back.setVisibility(View.GONE);
				comment_gallery.setVisibility(View.GONE);
				// Filtering goes through the iterator because removing from listItem inside a
				// for-each loop would throw ConcurrentModificationException; authors missing from
				// authorMap go because CommentAdapter reads their button image from that map.
				Iterator<HashMap<String, String>> iterator = listItem.iterator();
				while (iterator.hasNext()){
				    HashMap<String, String> hs = iterator.next();
					if(!authorMap.containsKey(hs.get("author"))){//drop entries of unknown authors
						iterator.remove();
					}
				}
				hasHead = false;
				listView.setAdapter(cAdapter);
				cAdapter.setData(listItem);
				listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						HashMap<String, String> hs = (HashMap<String, String>)cAdapter.getItem(position);
						String author = hs.get("author");
						// Title is the text up to the first "》" with that mark put back: "《T》body"
						// gives arr[0] = "《T" and hl = "《T》".
						String[] arr = hs.get("hl").split("》");
						String hl = arr[0]+"》";
						if(author != null && hl != null){
							// Linear search for the entry whose ID equals the author and whose
							// name occurs in the title; both checks are needed because one ID maps
							// to two entries. With no match, currentId keeps its old value, but
							// the load still uses author_topic.
							for(int index = 0;index < authors.length;index++){
								String[] arrs = authors[index].split("\\|");
								if(arrs.length == 2 && arrs[0].equals(author) && hl.contains(arrs[1])){
									state2 = null;
									currentId = index;
									iAdapter.setSelection(currentId);
									iAdapter.notifyDataSetChanged();
									break;
								}
							}
							// Saved before the adapter is swapped so the newest list can be
							// restored when the user comes back to it.
							state = listView.onSaveInstanceState();
							// If the title itself contains "|", the split in getPersonalData
							// yields more than two parts and nothing is loaded.
							author_topic = author+"|"+hl;
							getPersonalData(author_topic);
						}
					}
					
				});
				if(state != null){
					listView.onRestoreInstanceState(state);
					state = null;
				}
			}
			break;
		case PERSONAL_DATA:
			if(listItem != null){
				data_ll.setVisibility(View.VISIBLE);
				// Personal mode shows the back button and gallery; the back button's listener
				// reloads the newest list.
				NewsMainFM.re_back.setVisibility(View.VISIBLE);
				comment_gallery.setVisibility(View.VISIBLE);
				iAdapter.setSelection(currentId);
				// Moves the gallery to the author just loaded; its selection listener sets
				// currentId to that same position.
				comment_gallery.setSelection(currentId, true);
				hasHead = true;
				// Cleared so that a later tap on the gallery without a drag does not start the
				// settle thread.
				hasMoved = false;
				listView.setAdapter(pAdapter);
				pAdapter.setData(listItem);
				listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						HashMap<String, String> hs = (HashMap<String, String>)pAdapter.getItem(position);
						String news_id = hs.get("newsid");
						String time = hs.get("time");
						if(news_id != null && time != null){
							// The article screen reads its target from these shared static fields,
							// so they must be set before changeMenu(4); state2 keeps this list's
							// scroll position for the return.
							NewsCommonUtil.news_ID = news_id;
							NewsCommonUtil.news_time = time;
							NewsCommonUtil.author_id = currentId;
							state2 = listView.onSaveInstanceState();
							NewsMainFM.instance.changeMenu(4);
						}
					}
					
				});
				if(state2 != null){
					listView.onRestoreInstanceState(state2);
					state2 = null;
				}
			}
			break;
		case REQUEST_PRESONAL:
			// Reached after the gallery has stayed on one position for 500 ms; authors[currentId]
			// already has the "ID|name" form.
			getPersonalData(authors[currentId]);
			break;
		}
	}

	@Override
	public void onResume(){
		super.onResume();
		// Reloads the mode that was last shown, since the lists are not kept across pauses.
		if(hasHead){
			getPersonalData(authors[currentId]);
		}else{
			getData();
		}
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mInflater = inflater;
		view = inflater.inflate(R.layout.news, null, false);

		initViews();

		return view;
	}
	
	private void initViews() {
		loading = (LinearLayout) view.findViewById(R.id.fullscreen_loading_style);
		data_ll = (LinearLayout)view.findViewById(R.id.data_ll);
		listView = (ListView)view.findViewById(R.id.data_list);
		comment_gallery = (GalleryFlow)view.findViewById(R.id.comment_gallery);
		initAuthorMap();
		createHeaderView();
		cAdapter = new CommentAdapter(mInflater);
		pAdapter = new PersonalAdapter(mInflater);
		// Title buttons are hidden; back button taps reload the newest list.
		NewsMainFM.title_btns.setVisibility(View.GONE);
		NewsMainFM.re_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				getData();
			}
		});
	}
	
	private void getData(){

		comment_gallery.setVisibility(View.GONE);
		loading.setVisibility(View.VISIBLE);
		data_ll.setVisibility(View.GONE);
		// Incremented on the UI thread before the thread starts; the thread keeps its own copy so
		// a newer request makes this result stale.
		final int seq = ++requestSeq;
		new Thread() {
			public void run() {
				CommentFormatter cf = new CommentFormatter();
				// Runs off the UI thread; the list is passed in the message with this request's
				// number and stored in listItem by _refreshUI.
				ArrayList<HashMap<String, String>> list = cf.formatCommentNewest(ConnectionTool
						.GetFromHttpServerForFree(
								MQS.overall_resources.getString(R.string.comment_newest)));
				// The request number travels in arg1, which _refreshUI compares with requestSeq.
				mHandler.sendMessage(mHandler.obtainMessage(ALL_DATA, seq, 0, list));
			}
		}.start();
	}
	
	private void getPersonalData(String target) {
		// Needs exactly two parts; otherwise no thread is started and the loading view and list
		// keep their current visibility.
		final String[] arr = target.split("\\|");
		if(arr.length == 2){
			loading.setVisibility(View.VISIBLE);
			data_ll.setVisibility(View.GONE);
			final int seq = ++requestSeq;
			new Thread() {
				public void run() {
					synchronized(author_topic){
						CommentFormatter cf = new CommentFormatter();
						ArrayList<HashMap<String, String>> list = cf.formatCommentPersonal(ConnectionTool
								.GetFromHttpServerForFree(
										MQS.overall_resources.getString(R.string.comment_personal)+arr[0]),arr[1]);
						mHandler.sendMessage(mHandler.obtainMessage(PERSONAL_DATA, seq, 0, list));
					}
				}
			}.start();
		}
	}

	// create author map
	private void initAuthorMap(){
		authorMap = new HashMap<String, String[]>();
		// Value holds two name forms and the button drawable id as text; CommentAdapter parses
		// index 2 back to an int. MANDYLAM is listed here but not in authors, so its entries stay
		// in the newest list yet have no gallery position.
		authorMap.put("SHEKSIR", new String[]{"石鏡泉","石镜泉",String.valueOf(R.drawable.iphone3_shek_button)});
		authorMap.put("TAODONG", new String[]{"陶冬","陶冬",String.valueOf(R.drawable.iphone3_taodong_button)});
		authorMap.put("BENNYLEUNG", new String[]{"梁業豪","梁业豪",String.valueOf(R.drawable.iphone3_benny_button)});
		authorMap.put("DAVIDLUI", new String[]{"雷賢達","雷贤达",String.valueOf(R.drawable.iphone3_david_button)});
		authorMap.put("LEE", new String[]{"羅國森","罗国森",String.valueOf(R.drawable.iphone3_dennislaw_button)});
		authorMap.put("MAJUN", new String[]{"馬駿","马骏",String.valueOf(R.drawable.iphone3_majun_button)});
		authorMap.put("RONALDWAN", new String[]{"溫天納","温天纳",String.valueOf(R.drawable.iphone3_ronald_button)});
        authorMap.put("KWOK", new String[]{"郭思治","郭思治",String.valueOf(R.drawable.iphone3_sjkwok_button)});
        authorMap.put("MARKTO", new String[]{"涂國彬","涂国彬",String.valueOf(R.drawable.iphone3_markto_button)});
        authorMap.put("LAI", new String[]{"黎偉成","黎伟成",String.valueOf(R.drawable.iphone3_wslai_button)});
        authorMap.put("SIMONLAM", new String[]{"林家亨","林家亨",String.valueOf(R.drawable.iphone3_simonlam_button)});
        authorMap.put("LAIPING", new String[]{"熊麗萍","熊丽萍",String.valueOf(R.drawable.iphone3_conita_button)});
        authorMap.put("SINHING", new String[]{"鄧聲興","邓声兴",String.valueOf(R.drawable.iphone3_kenny_button)});
        authorMap.put("MANDYLAM", new String[]{"林賽盈","林赛盈",String.valueOf(R.drawable.iphone3_mandy_button)});
        authorMap.put("SUNMINGCHUN", new String[]{"孫明春","孙明春",String.valueOf(R.drawable.iphone3_mcsun_button)});
        authorMap.put("WINGLUK", new String[]{"陳永陸","陈永陆",String.valueOf(R.drawable.iphone3_wlchan_button)});
        authorMap.put("ZHENGQIANQIN", new String[]{"鄭倩勤","郑倩勤",String.valueOf(R.drawable.iphone3_qqzheng_button)});
        authorMap.put("CHEUNG", new String[]{"張敏華","张敏华",String.valueOf(R.drawable.iphone3_mwcheung_button)});
        authorMap.put("WONG", new String[]{"黃耀明","黄耀明",String.valueOf(R.drawable.iphone3_ymwong_button)});
	}
	
	// create coverflow header
	private void createHeaderView() {
		// Reflections are made before the adapter is attached so the gallery draws them from its
		// first layout.
		iAdapter = new ImageAdapter(MQS.overall_activity, mImageIds);
		
		iAdapter.createReflectedImages();
		comment_gallery.setAdapter(iAdapter);

		iAdapter.setSelection(currentId);

		comment_gallery
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent, View view,
							int position, long id) {
						// currentId follows the centred item while swiping; the settle thread
						// watches it.
						currentId = position;
						iAdapter.setSelection(position);
					}

					@Override
					public void onNothingSelected(AdapterView<?> arg0) {
					}

				});
		
		comment_gallery.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_DOWN){
					pivotX = event.getX();
				}
				if(event.getAction() == MotionEvent.ACTION_MOVE){
					// A 10 px threshold tells a drag from a tap, so a plain tap leaves hasMoved
					// false.
					if(Math.abs(event.getX() - pivotX) > 10){
						hasMoved = true;
					}
				}
				if(event.getAction() == MotionEvent.ACTION_UP){
					if(hasMoved){
						// At most one settle thread runs; further drags just move currentId, which
						// the running thread keeps sampling.
						if(myThread == null || !myThread.isAlive()){
							// wait until the selection stays unchanged for 500 ms, then load that author
							myThread = new Thread(){
								@Override
								public void run() {
									super.run();
									int current;
									// Samples currentId, sleeps 500 ms and compares: if the
									// gallery moved from 3 to 5 in that time it samples again;
									// once two samples match it posts REQUEST_PRESONAL and ends.
									// An interrupt is only logged and the loop goes on.
									while(true){
										current = currentId;
										try {
											sleep(500);
											if(current == currentId){
												mHandler.sendEmptyMessage(REQUEST_PRESONAL);
												return;
											}
										} catch (InterruptedException e) {
											e.printStackTrace();
										}
									}
								}
							};
							myThread.start();
						}
					}
				}
				// Returns false so the gallery still handles the scroll and click itself.
				return false;
			}
		});
		
		comment_gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				iAdapter.setSelection(position);
				// A direct tap loads at once without waiting for the settle thread.
				getPersonalData(authors[position]);
			}
			
		});
		hasMoved = false;
		// Hidden until a personal list is shown.
		comment_gallery.setVisibility(View.GONE);
	}
	
	@Override
	public boolean onBackPressed() {
		// Back is consumed only in personal mode, where it starts loading the newest list;
		// otherwise false leaves back handling to the caller.
		boolean flag = false;
		if(hasHead){
			flag = true;
			getData();
		}
		return flag;
	}
	
	private class PersonalAdapter extends BaseAdapter {

		private LayoutInflater inflater;
		private ArrayList<HashMap<String, String>> data = new ArrayList<HashMap<String, String>>();

		public PersonalAdapter(LayoutInflater inflater) {
			this.inflater = inflater;
		}
		
		/**
		 * Copies into the adapter's own list, so later changes to listItem do not alter rows until
		 * setData is called again.
		 */
		public void setData(ArrayList<HashMap<String, String>> list){
			data.clear();
			data.addAll(list);
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public Object getItem(int position) {
			return data.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		
		private class ViewHolder{
			TextView comment_time;
			TextView comment_hl;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if(convertView == null){
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.news_listitem, null);
				holder.comment_time = (TextView)convertView.findViewById(R.id.news_time);
				holder.comment_hl = (TextView)convertView.findViewById(R.id.headline);
				
				// getTextSize returns pixels while setTextSize(float) takes sp, so the size is
				// divided by density and scaled by resize: 24 px at density 1.5 and resize 1
				// becomes 16 sp. This runs only for new rows, so recycled views are not shrunk
				// again.
				holder.comment_time.setTextSize(holder.comment_time.getTextSize()/MQS.density*MQS.resize);
				holder.comment_hl.setTextSize(holder.comment_hl.getTextSize()/MQS.density*MQS.resize);
				
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder)convertView.getTag();
			}
			// Any failure while binding a row is logged, and the row keeps whatever text the
			// recycled view had.
			try{
				HashMap<String, String> hs = data.get(position);
				String s = hs.get("newsid");
				String time = hs.get("time");
				holder.comment_time.setText(time);
				holder.comment_hl.setText(hs.get("hl"));
			}catch(Exception e){
				e.printStackTrace();
			}
			return convertView;
		}
	
	}

	private class CommentAdapter extends BaseAdapter {

		private LayoutInflater inflater;
		private ArrayList<HashMap<String, String>> data = new ArrayList<HashMap<String, String>>();

		public CommentAdapter(LayoutInflater inflater) {
			this.inflater = inflater;
		}
		
		/**
		 * Same copy-then-notify behaviour as PersonalAdapter.setData; the list passed is the
		 * filtered listItem.
		 */
		public void setData(ArrayList<HashMap<String, String>> list){
			data.clear();
			data.addAll(list);
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public Object getItem(int position) {
			return data.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		
		private class ViewHolder{
			ImageView comment_image;
			TextView comment_title;
			TextView comment_hl;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if(convertView == null){
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.news_comment_listitem, null);
				holder.comment_image = (ImageView)convertView.findViewById(R.id.comment_image);
				holder.comment_title = (TextView)convertView.findViewById(R.id.comment_title);
				holder.comment_hl = (TextView)convertView.findViewById(R.id.comment_hl);
				
				holder.comment_title.setTextSize(holder.comment_title.getTextSize()/MQS.density*MQS.resize);
				holder.comment_hl.setTextSize(holder.comment_hl.getTextSize()/MQS.density*MQS.resize);
				
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder)convertView.getTag();
			}
			try{
				HashMap<String, String> hs = data.get(position);
				String author = hs.get("author");
				// The button drawable id is stored as text at index 2 of the authorMap entry.
				int imageId = Integer.parseInt(authorMap.get(author)[2]);
				holder.comment_image.setBackgroundResource(imageId);
				// "《T》body" splits into "《T" and "body", giving title "《T》" and body "body"; a
				// headline starting with "》" gives arr[0] = "", so hl is just "》" and the title is
				// left blank.
				String[] arr = hs.get("hl").split("》");
				String hl = arr[0]+"》";
				if(!hl.equals("》")){
					holder.comment_title.setText(hl);
				}else{
					holder.comment_title.setText("");
				}
				if(arr[1] == null || arr[1].equals("")){
					holder.comment_hl.setText("");
				}else{
					holder.comment_hl.setText(arr[1]);
				}
				
			}catch(Exception e){
				e.printStackTrace();
			}
			return convertView;
		}
	
	}

}
