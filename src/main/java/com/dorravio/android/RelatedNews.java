/*
 * Lists news headlines for the quote code in ConnectionTool.searching_code and opens a chosen item
 * in the parent's news view. onResume calls sendRequest. sendRequest moves the server quote
 * subscription from the previous code to the current one, then starts a thread that fetches
 * headline JSON over HTTP, converts it with NewsFormatter and posts message 2. mHandler then
 * rebinds the list and hides the loading panel. _code and _codes remember the subscribed code so
 * onPause and the next sendRequest can remove it.
 */
package com.dorravio.android;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.dorravio.android.news.NewsFormatter;
import com.talrotia.processor.ProcessorController;
import com.talrotia.storage.struct.QuoteQueue;
import com.talrotia.storage.struct.QuoteStruct;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class RelatedNews extends Activity {

	ListView listView;
	
	MyAdapter listItemAdapter;

	LinearLayout fullscreen_loading_style;

	private boolean isAuto = false;
	
	ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();
	
	List<String> _codes = new ArrayList<String>();
	
	List<String> fieldIDs = new ArrayList<String>() ;

	String _code = "1";
	
	String currentCode = "";

	ProgressDialog myDialog;

	/**
	 * Static, and replaced with an empty list in every onCreate; message 1 consumes it from the
	 * front.
	 */
	static public ArrayList<QuoteQueue> quoteQueueList;

	public Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:

				// Each message 1 handles one queued update, the oldest first, and does nothing
				// when the queue is empty.
				if (quoteQueueList.size() > 0) {
					_refresh(quoteQueueList.get(0));
					quoteQueueList.remove(0);
				}
				break;
			case 2:
				Runnable r = new Runnable() {
					@SuppressWarnings("deprecation")
					@Override
					public void run() {
						// When the code changed since the last resume, a new adapter is set, which
						// puts the list back at its first row; otherwise the existing adapter is
						// refilled in place.
						if(isNeedScrollToTop){
							isNeedScrollToTop = false;
							listItemAdapter = new MyAdapter(RelatedNews.this);
				            listItemAdapter.initData(listItem, true);
				            listView.setAdapter(listItemAdapter); 
						}else{
							listItemAdapter.initData(listItem, true);
							listItemAdapter.notifyDataSetChanged();
						}

						fullscreen_loading_style.setVisibility(View.GONE);
						listView.setVisibility(View.VISIBLE);
					}
				};
				mHandler.postDelayed(r, 0);
				break;
			case 201:
				sendRequest(ConnectionTool.searching_code,"1");
				break;
			}
		}
	};
	
	boolean isNeedScrollToTop = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.relatednews);
		
		quoteQueueList = new ArrayList<QuoteQueue>();
		nf = new NewsFormatter();
		listView = (ListView) findViewById(R.id.news_listview);

		listItemAdapter = new MyAdapter(this);
		listView.setAdapter(listItemAdapter);
		
		fullscreen_loading_style = (LinearLayout) findViewById(R.id.fullscreen_loading_style);
		fullscreen_loading_style.setVisibility(View.VISIBLE);

		// Language picks the suffix of the news key: "_E" for "en", and "_C" for "sc", "tc" and
		// every other language.
		if(ConnectionTool.checkLan("sc")||ConnectionTool.checkLan("tc")){
			type = "_C";
		}else{
			if(ConnectionTool.checkLan("en")){
				type = "_E";
			}else{
				type = "_C";
			}
		}
		

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {

				// The item's string form must hold at least one "|": part 0 is passed as the news
				// ID and part 1 as the time.
				String str[] = listView.getAdapter().getItem(arg2).toString()
						.split("\\|");
				
				
				Intent intent = new Intent();
				intent.setClass(RelatedNews.this, NewsContent.class);
				Bundle mBundle = new Bundle();
				mBundle.putString("newsID", str[0]);
				mBundle.putString("times", str[1]);
				intent.putExtras(mBundle);
				// The parent activity is cast to QuoteMain_Flip, which performs the switch to the
				// news content view.
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				((QuoteMain_Flip) getParent()).changeToNewsContent(
						"newsContent", intent);
			}

		});	
		// Field IDs 2, 3 and 4 are used for both the add and the remove subscription commands.
		fieldIDs.add("2");
		fieldIDs.add("3");
		fieldIDs.add("4");
	}

	/**
	 * For each update whose code matches the subscribed code, the parent's pressed flag is
	 * cleared, but only when updateType is "0".
	 */
	private void _refresh(QuoteQueue quoteQueue) {
		List<QuoteStruct> list = quoteQueue.getQueue();
		for (QuoteStruct qs : list) {
			if (qs.getCode().equals(_code)) {
				qs.getFieldValueMap();
					if (ConnectionTool.updateType
								.equals("0")) {
							if (((QuoteMain_Flip) getParent()).isPressed)
								((QuoteMain_Flip) getParent()).isPressed = false;
						}
			}
		}
	}


	public void removeRequest(){
		try {
			// Checking both the controller and its sender makes this a no-op before a connection
			// exists; other failures are only logged.
			if(ConnectionTool.tcpConnectController != null && ConnectionTool.tcpConnectController.getTCPSender() != null)
			ConnectionTool.tcpConnectController.getTCPSender()
					.sendRemoveQuoteCommand(_codes, fieldIDs);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void sendRequest(String code,String requestType) {

		// An empty code sends nothing and leaves the previous subscription in place.
		if (code.equals(""))
			return;

		if (!ConnectionTool.checkNetwork()) {
			ProcessorController.processorNetError(1);
			return;
		}
		List<String> codes = new ArrayList<String>();
		codes.add(code);


		// Unsubscribes the previous code first; on the first call _codes is still empty.
		ConnectionTool.tcpConnectController.getTCPSender().sendRemoveQuoteCommand(_codes, fieldIDs);
		
		// isAuto is only ever set to true, in onResume, so after auto update is seen once the
		// loading panel is no longer shown for later requests.
		if(!isAuto)
			clearAll();
		
		ConnectionTool.tcpConnectController.getTCPSender().sendAddQuoteCommand(
				"1", codes, fieldIDs,requestType);

		// Stored after the add so that removeRequest and the next call unsubscribe this code.
		_code = code;
		_codes.clear();
		_codes.add(_code);
		
		final String code_ = code;
		
		new Thread(){
			public void run() {
				super.run();

					Log.e("ConnectionTool.newsurlString",ConnectionTool.newsurlString+"?"+ConnectionTool.newspostString+"&key="+code_ + type);
					// The key parameter joins code and language suffix: code "5" with type "_C"
					// gives "&key=5_C".
					listItem = nf.getHeadlineFromJson(ConnectionTool.onlyTestForNewsGetFromHttpServer(ConnectionTool.newsurlString, ConnectionTool.newspostString+"&key="+code_ + type));
					Message m = new Message();
					m.what = 2;
					mHandler.sendMessage(m);

			};
		}.start();
		
	}

	NewsFormatter nf;
	String type;
	
	private void clearAll() {
		
		listView.setVisibility(View.GONE);
		fullscreen_loading_style.setVisibility(View.VISIBLE);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// TextUtils.equals accepts null. Because currentCode starts as "", any non-empty first
		// code counts as changed and requests a fresh adapter.
		if (!TextUtils.equals(currentCode, ConnectionTool.searching_code)) {
			isNeedScrollToTop = true;
		}
		
		// updateType "1" is sent as request type "2"; any other value is sent as "1".
		if(ConnectionTool.updateType.equals("1")){
			isAuto = true;
			sendRequest(ConnectionTool.searching_code,"2");
		}else{
			sendRequest(ConnectionTool.searching_code,"1");
		}
			
		currentCode = ConnectionTool.searching_code;
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Only auto-update mode drops the subscription on pause; otherwise it stays until the next
		// sendRequest removes it.
		if(ConnectionTool.updateType.equals("1"))
			removeRequest();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		// Every key goes to the grandparent activity, whose answer decides whether the key is
		// consumed.
		boolean result = ((Activity)getParent().getParent()).onKeyDown(keyCode,event); 
     	return result;
	}
}
