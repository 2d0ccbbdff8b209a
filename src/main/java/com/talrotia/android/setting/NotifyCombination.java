/*
 * Keeps a server-side list of monitored stock codes and the on-screen list in step. onResume
 * fetches the list. Handler messages handled in _refreshUI parse it. getCodeNames then looks up
 * names on MQS.executorService and appends codes and names on the UI thread, where MyAdapter reads
 * them. Adding one code, deleting in edit mode and importing a whole source each send an HTTP
 * request from a background task and post the outcome back to _refreshUI as a message code.
 * Messages 1 and 2 show and dismiss the shared progress dialog pd.
 */
package com.talrotia.android.setting;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.dorravio.android.R;
import com.talrotia.android.baseclass.RefreshContentFragment;
import com.talrotia.android.formatter.MonitorFormatter;
import com.talrotia.global.ConnectionTool;
import com.talrotia.global.MQS;
import com.talrotia.storage.struct.DataStruct;
import com.talrotia.utilities.StockFormatter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class NotifyCombination extends RefreshContentFragment{

	private View view;
	private LayoutInflater mInflater;
	private MyAdapter adapter;
	private ListView list;
	private Button returnbutton;
	private Button tb_import;
	private Button tb_editor;
	private Button tb_add;
	private SharedPreferences pref;
	/**
	 * Stock names kept parallel to codes by index; MyAdapter fills row text only while both lists
	 * have the same size.
	 */
	private ArrayList<String> codeNames;
	/**
	 * _codeNames and _codes are snapshots copied in GET_CODENAEMS once a load finishes;
	 * FAIL_DELETE copies them back into the live lists.
	 */
	private ArrayList<String> _codeNames;
	private ArrayList<String> _codes;
	private ProgressDialog pd;
	private EditText ed_code;
	/**
	 * Comma-joined code strings built by deleteOldNotify and addNewNotify and read later by their
	 * background tasks.
	 */
	String del_codes,add_codes;
	String parms;
	/**
	 * Edit mode flag: while true, every row shows its delete button.
	 */
	private boolean isShow = false;
	/**
	 * Import source last stored under the "whichSelect" preference; it is used to preselect the
	 * choice dialog.
	 */
	int witchSelect = 0;
	/**
	 * Codes removed from the list during edit mode; they are sent to the server in one delete
	 * request when edit mode ends.
	 */
	private ArrayList<String> chcheDelCodes =  new ArrayList<String>();
	/**
	 * Set only by SUCCESS_ADD_ONE, so the next getCodeNames appends its single code instead of
	 * clearing the lists first.
	 */
	private boolean isAddOneCode = false;
	MonitorFormatter paf = new MonitorFormatter();
	
	/**
	 * Message codes handled by _refreshUI alongside the plain codes 1 (show progress) and 2
	 * (dismiss progress).
	 */
	private final int GET_CODENAEMS = 1000;
	private final int GET_CODELIST = 1001;
	private final int FAIL_UPDATE = 1002;
	private final int SUCCESS_UPDATE = 1003;
	private final int FAIL_DELETE = 1004;
	private final int SUCCESS_DELETE = 1005;
	private final int FAIL_ADD = 1006;
	private final int SUCCESS_ADD = 1007;
	private final int GET_SYNC = 1008;
	private final int FAIL_ADD_ONE = 1009;
	private final int SUCCESS_ADD_ONE = 1010;
	private final int REFRESH = 1011;
	
	
	/**
	 * Request prefixes built when the fragment is created, using the uid at that moment; a code or
	 * a comma-joined list is appended after "stock=".
	 */
	String monitorDel =  MQS.overall_resources.getString(R.string.monitor_del) + "?pid="+MQS.gcm_pid+"&uid="+ConnectionTool.uid+"&stock=";
	String monitorAdd =  MQS.overall_resources.getString(R.string.monitor_add) + "?pid="+MQS.gcm_pid+"&uid="+ConnectionTool.uid+"&stock=";
	String url_SyncPorfolio;
	String url_userInfo;
	/**
	 * Import source labels; the chosen index is passed on as the type argument of import_data, and
	 * non-streaming users get only index 0.
	 */
	String[] temp;
	/**
	 * Live list of codes shown by MyAdapter; getCount returns its size, so it must change only on
	 * the UI thread.
	 */
	ArrayList<String> codes = new ArrayList<String>();
	List<String> fieldIDs = new ArrayList<String>();
	@Override
	public void _refresh(final List<DataStruct> dataStructList) {
	}
	@Override
	public void _refreshUI(Message msg) {
		
		// Every request outcome arrives here on the handler's thread, so the list updates below
		// never race the adapter.
		switch(msg.what){
		case 1:
			pd = new ProgressDialog(MQS.overall_activity);
			pd.setCancelable(true);
			pd.setMessage(MQS.overall_resources.getString(R.string.notification_update));
			pd.show();
			break;
		case 2:
			try{
				if(pd!= null && pd.isShowing()){
					pd.dismiss();
					pd = null;
				}
			}catch(Exception e){
				
			}

			break;
		// Server list result: the parsed map must have resultCode "0". Each code goes through
		// Integer.valueOf, so "00700" becomes "700". A non-numeric code throws and is skipped, and
		// "0700" after "700" is dropped as a duplicate.
		case GET_CODELIST:
			String strMsg = (String)msg.obj;
			HashMap<String, Object> datas = paf.formatSelectMsges(strMsg);
			if(datas !=null && datas.size() > 0 ){
				String  resultCode = datas.get("resultCode").toString();
				if(resultCode !=null && resultCode.equals("0")){
					@SuppressWarnings("unchecked")
					ArrayList<String> returnCodes = (ArrayList<String>)datas.get("result");
					codes.clear();
					for (String ctr : returnCodes) {
						try {
							String tmp = ""+Integer.valueOf(ctr);
							if(!codes.contains(tmp))
								codes.add(tmp);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					// An empty result skips the name lookup and just dismisses the progress
					// dialog.
					if(codes != null && codes.size() > 0){
						getCodeNames(codes);
					}else{
						mHandler.sendEmptyMessage(2);
					}
				}else{
					mHandler.sendEmptyMessage(2);
				}
			}
			break;
		// Name lookup finished: dismiss progress and snapshot the now complete codes and codeNames
		// into _codes and _codeNames for a later failed delete to restore.
		case GET_CODENAEMS:
			mHandler.sendEmptyMessage(2);
			if (!_codes.isEmpty()) 
				_codes.clear();
			if(!_codeNames.isEmpty())
				_codeNames.clear();
			_codes.addAll(codes);
			_codeNames.addAll(codeNames);
			adapter.notifyDataSetChanged();
 
			break;
		case FAIL_UPDATE:
			mHandler.sendEmptyMessage(2);
			Toast.makeText(MQS.overall_activity, R.string.notification_failure,
					Toast.LENGTH_LONG).show();
			break;
		case SUCCESS_UPDATE:
			mHandler.sendEmptyMessage(2);
			Toast.makeText(MQS.overall_activity, R.string.notification_success,
					Toast.LENGTH_LONG).show();
			break;
		// Messages sent with sendEmptyMessage carry arg1 0, so this branch restores the snapshot
		// before reporting failure.
		case FAIL_DELETE:
			if(msg.arg1 == 0 ){
				codes =  (ArrayList<String>) _codes.clone();
				codeNames = (ArrayList<String>) _codeNames.clone();
				adapter.notifyDataSetChanged();
			}
			mHandler.sendEmptyMessage(FAIL_UPDATE);
			break;
		case SUCCESS_DELETE: // 成功
			// arg1 is the isClear argument of deleteOldNotify: -1 means the delete came from edit
			// mode; 0 or 1 means the old list was cleared ahead of importing that source.
			if(msg.arg1 == -1){ // 是从编辑进入只有清空
				chcheDelCodes.clear();
				adapter.notifyDataSetChanged();
				mHandler.sendEmptyMessage(SUCCESS_UPDATE);
			}else{ //如果是从监听位进入
				// After the old codes are removed on the server, the chosen source is imported and
				// remembered so the next import dialog preselects it.
				import_data(msg.arg1);
				pref.edit().putInt("whichSelect", msg.arg1).commit();
			}
			break;
		case FAIL_ADD:
			codes.clear();
			codeNames.clear();
			adapter.notifyDataSetChanged();
			mHandler.sendEmptyMessage(2);
			break;
		case SUCCESS_ADD:
			getCodeNames(codes);
			break;
		case GET_SYNC:
			addNewNotify(codes);
			break;
		case FAIL_ADD_ONE:
			mHandler.sendEmptyMessage(FAIL_UPDATE);
			break;
		// On resultCode "0" only the new code is looked up, with isAddOneCode set so existing rows
		// stay. Here the local codes list shadows the field, and msg.arg1 5 gives "5".
		case SUCCESS_ADD_ONE:
			String addMsg = (String)msg.obj;
			HashMap<String, String> addDatas = paf.formatAddMsges(addMsg);
			if(addDatas != null && addDatas.size() > 0){
				String  resultCode = addDatas.get("resultCode");
				if(resultCode !=null && resultCode.equals("0")){
					ArrayList<String> codes = new ArrayList<String>();
					codes.add(msg.arg1+"");
					isAddOneCode = true;
					getCodeNames(codes);
					mHandler.sendEmptyMessage(SUCCESS_UPDATE);
				}else{
					mHandler.sendEmptyMessage(FAIL_UPDATE);
				}
			}
			break;
		case REFRESH:
			adapter.notifyDataSetChanged();
			mHandler.sendEmptyMessage(2);
			break;
		}
		
	}

	// 选择方式之后的实现onClick事件
	private View.OnClickListener itemsOnClick = new View.OnClickListener() {

		public void onClick(View v) {
			// The popup closes first on any button, including close, whose own listener is
			// replaced by this one.
			menuWindow.dismiss();
			switch (v.getId()) {
			case R.id.alert_save:
				// ed_code belongs to the popup that was just built, since SelectPicPopupWindow's
				// constructor assigns it.
				String str = ed_code.getText().toString().trim();
				if(str ==null || str.length() == 0){
					Toast.makeText(MQS.overall_activity,
							MQS.overall_resources.getString(R.string.code_empty),
							Toast.LENGTH_LONG).show();
					break;
				}
				// The length and digit checks run before parsing, so a code over five characters
				// or one with other characters is rejected here.
				if(str.length() > 5 || !str.matches("[0-9]+")){
					Toast.makeText(MQS.overall_activity,
							MQS.overall_resources.getString(R.string.code_bad),
							Toast.LENGTH_LONG).show();
					break;
				}
				final int code = Integer.parseInt(str);
				// Codes are compared as numbers, so an existing "00005" blocks input "5".
				for(String ctr : codes){
					int codeInt = Integer.parseInt(ctr);
					if( codeInt == code){
						Toast.makeText(MQS.overall_activity,
								MQS.overall_resources.getString(R.string.notification_haved_code),
								Toast.LENGTH_LONG).show();
						return;
					}
				}
				// The add request runs off the UI thread; its reply goes to SUCCESS_ADD_ONE with
				// the code in arg1, or to FAIL_ADD_ONE on an empty reply.
				MQS.executorService.submit(new Runnable(){

					@Override
					public void run() {
						mHandler.sendEmptyMessage(1);
						String url = monitorAdd+code;
						String str  = ConnectionTool.GetFromHttpServerForFree(url);
						Message msg = new Message();
						if(str !=null && !str.equals("")){
							msg.arg1 = code;
							msg.obj = str;
							msg.what = SUCCESS_ADD_ONE;
							mHandler.sendMessage(msg);
						}else{
							mHandler.sendEmptyMessage(FAIL_ADD_ONE);
						}
					
					}
					
				});
				break;
			default:
				break;
			}
		}

	};
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		mInflater = inflater;
		view = mInflater.inflate(R.layout.notify_combination, null);
		codeNames = new ArrayList<String>();
		_codeNames = new ArrayList<String>();
		_codes = new ArrayList<String>();
		initURL();
		initViews(view);
		return view;
	}
	class MyAdapter extends BaseAdapter {
		Context mContext;
		private LayoutInflater mInflater;

		public MyAdapter(LayoutInflater inflater) {
			this.mInflater = inflater;
		}

		@Override
		public int getCount() {
			return codes.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.notify_list, null);
				holder = new ViewHolder();
				holder.image = (ImageButton) convertView.findViewById(R.id.image1);
				holder.textcodes = (TextView) convertView.findViewById(R.id.text_code);
				holder.texttwo = (TextView) convertView.findViewById(R.id.text_codename);
				convertView.setTag(holder);
			} else {

				holder = (ViewHolder) convertView.getTag();
			}
			if(isShow){
				holder.image.setVisibility(View.VISIBLE);
			}else{
				holder.image.setVisibility(View.GONE);
			}
			// While getCodeNames has cleared the lists but not refilled them, the size check stops
			// the text from being set on a row.
			if(codes !=null && codeNames != null && codes.size() == codeNames.size()){
				holder.textcodes.setText(StockFormatter.formatCode(codes.get(position)));
				holder.texttwo.setText(codeNames.get(position));
			}
			holder.image.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					 
					// Removal is local only: the code joins chcheDelCodes and disappears from both
					// parallel lists at the captured position. The server request is sent when
					// edit mode is left.
					chcheDelCodes.add(codes.get(position).toString());
					codes.remove(position);
	                codeNames.remove(position);
	                adapter.notifyDataSetChanged();
				}
			});
			return convertView;
		}
	}
	private class ViewHolder {
		ImageButton image;
		TextView textcodes;
		TextView texttwo;
	}

	private void initViews(View view) {
		if(!MQS.isStreamingUser()){
			temp = new String []{MQS.overall_resources.getString(R.string.menu_portfolio)};
		}else{
			temp = new String []{MQS.overall_resources.getString(R.string.menu_portfolio),MQS.overall_resources.getString(R.string.notification_iq_oirftolio)};
		};
		
		// Holds the last import source under "whichSelect", written in SUCCESS_DELETE.
		pref = MQS.overall_context.getSharedPreferences("WitchSElect",
				0);
		adapter = new MyAdapter(mInflater);
		list = (ListView) view.findViewById(R.id.list);
		returnbutton = (Button) view.findViewById(R.id.returnbutton);
		tb_editor = (Button) view.findViewById(R.id.editor);
		tb_add = (Button) view.findViewById(R.id.add);
		tb_import = (Button) view.findViewById(R.id.inadd);
		tb_editor.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Entering edit mode resets the pending deletions. Leaving it sends them with
				// isClear -1, so the reply is handled as an edit delete.
				isShow = !isShow;
				if (isShow) {
					tb_editor.setText(MQS.overall_resources.getString(R.string.alert_done));
					chcheDelCodes.clear();
					adapter.notifyDataSetChanged();
				} else {
					tb_editor.setText(MQS.overall_resources.getString(R.string.notification_edit));
					deleteOldNotify(chcheDelCodes,-1);
				}
			}
		});
		tb_add.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 实例化SelectPicPopupWindow
				menuWindow = new SelectPicPopupWindow(MQS.overall_activity,
						itemsOnClick);
				// 显示窗口
				menuWindow.showAtLocation(NotifyCombination.this.list,
						Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0); // 设置layout在PopupWindow中显示的位置
			}
		});

		tb_import.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (pref != null)
					witchSelect = pref.getInt("whichSelect", 0);
				// A stored value of -1 maps to index 1; otherwise the stored index is preselected,
				// and the default is 0.
				int checkIndex = 1;
				if (witchSelect == -1) {
					checkIndex = 1;
				} else {
					checkIndex = witchSelect;
				}
				new AlertDialog.Builder(MQS.overall_activity)
						.setTitle(null)
						.setSingleChoiceItems(
								temp,
								checkIndex,new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,int which) {
										final int selectedIndex = which;

										// Confirming an import first deletes every current code on
										// the server with the chosen index as isClear.
										// SUCCESS_DELETE then imports from that source.
										new AlertDialog.Builder(MQS.overall_activity)
												.setTitle(R.string.checkversion_title)
												.setMessage(R.string.alert_msg)
												.setPositiveButton(R.string.confirm,new DialogInterface.OnClickListener() {
																	@Override
																	public void onClick(DialogInterface dialog,int which) {
																		
																		mHandler.sendEmptyMessage(1);
																		deleteOldNotify(codes,selectedIndex);
																		
																	}
																})
												.setNegativeButton(R.string.cancel,new DialogInterface.OnClickListener() {

																	@Override
																	public void onClick(DialogInterface dialog, int which) {

																	}
																}).show();
										dialog.dismiss();

									}
								})
						.setCancelable(true).show();

			}
		});
		returnbutton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MQS.switchFragment(MQS.overall_activity, R.id.main_content,
						new NotificationFM());
			}
		});
		list.setAdapter(adapter);

	}

	@Override
	public void onResume() {
		super.onResume();
		
		MQS.executorService.submit(new Runnable(){
			@Override
			public void run() {
				mHandler.sendEmptyMessage(1);
				String monitorSelect = MQS.overall_resources.getString(R.string.monitor_select) +"?pid="+MQS.gcm_pid+"&uid="+ConnectionTool.uid;
				String str  = ConnectionTool.GetFromHttpServerForFree(monitorSelect);
				Message msg = new Message();
				if(str !=null && !str.equals("")){
					msg.obj = str;
					msg.what = GET_CODELIST;
					mHandler.sendMessage(msg);
				}else{
					mHandler.sendEmptyMessage(2);
				}
			}
		});
	}

	@Override
	public boolean onBackPressed() {
		MQS.switchFragment(MQS.overall_activity, R.id.main_content,
				new NotificationFM());
		return true;
	}

	/***
	 * 导入自选股票 type：0：表示自己的自选股票
	 * 1：表示IQ的自选股票
	 */
	public void import_data(int type) {
		// Each case ends either by starting a request chain that finishes in getCodeNames, or by
		// dismissing the progress dialog shown when the import was confirmed.
		switch (type) {
		case 0:
			if (!codes.isEmpty()) 
				codes.clear();
			if(!codeNames.isEmpty())
				codeNames.clear();
			// The watch list is cloned before use, so later clears of codes leave
			// MQS.watchListCode intact.
			codes = (ArrayList<String>) MQS.watchListCode.clone();
			addNewNotify(codes);
			break;
		case 1:
			// Source 1 is shown only to streaming users. A non-streaming user takes the early exit and
			// only closes the progress dialog, while the sync branch below runs only when
			// MQS.isStreamingUser() is true.
			if(!MQS.isStreamingUser()){
				mHandler.sendEmptyMessage(2);
				break;
			}
			if (!codes.isEmpty()) 
				codes.clear();
			if(!codeNames.isEmpty())
				codeNames.clear();
			getSyncPorfolioCodes(url_SyncPorfolio,url_userInfo);
			break;
		case 2:
			mHandler.sendEmptyMessage(2);
			break;
		}

	}
	public void deleteOldNotify( final ArrayList<String> codes ,final int isClear ){
		// Codes are joined with commas after leading zeros are stripped: ["00005","00700"] gives
		// "5,700". An empty list gives "" and the request is still sent.
		del_codes ="";
		if(codes != null && codes.size() > 0 ){
			int n = codes.size();
			for(int i=0 ; i<n ; i++){
				if(i == n-1)
					del_codes +=  codes.get(i).replaceAll("^(0+)", "");
				else
					del_codes +=  codes.get(i).replaceAll("^(0+)", "")+",";
			}
		}
		MQS.executorService.submit(new Runnable(){
			@Override
			public void run() {
				String url = monitorDel + del_codes ;
				String str  = ConnectionTool.GetFromHttpServerForFree(url);
				if(str !=null && !str.equals("")){
					MonitorFormatter paf = new MonitorFormatter();
					// resultCode "0" gives SUCCESS_DELETE with arg1 set to isClear; another
					// resultCode or an empty reply gives FAIL_DELETE. A null or empty parsed map
					// posts no message.
					HashMap<String, String> datas = paf.formatAddMsges(str);
					Message msg = new Message();
					msg.arg1 = isClear;
					if(datas != null && datas.size() > 0){
						String  resultCode = datas.get("resultCode");
						if(resultCode !=null && resultCode.equals("0")){
							msg.what = SUCCESS_DELETE ;
							mHandler.sendMessage(msg);
						}else{
							mHandler.sendEmptyMessage(FAIL_DELETE);
						}
					}
				}else{
					mHandler.sendEmptyMessage(FAIL_DELETE);
				}
				
			}
			
		});
		
	}
	public void addNewNotify(final ArrayList<String> codes ){
		// Same joining as deleteOldNotify: ["00005","00700"] becomes "5,700".
		add_codes ="";
		if(codes != null && codes.size() > 0 ){
			int n = codes.size();
			for(int i=0 ; i<n ; i++){
				if(i == n-1)
					add_codes +=  codes.get(i).replaceAll("^(0+)", "");
				else
					add_codes +=  codes.get(i).replaceAll("^(0+)", "")+",";
			}
		}
		MQS.executorService.submit(new Runnable(){
			@Override
			public void run() {
				String url = monitorAdd + add_codes ;
				String str  = ConnectionTool.GetFromHttpServerForFree(url);
				if(str !=null && !str.equals("")){
					MonitorFormatter paf = new MonitorFormatter();
					HashMap<String, String> datas = paf.formatAddMsges(str);
					if(datas != null && datas.size() > 0){
						String  resultCode = datas.get("resultCode");
						if(resultCode !=null && resultCode.equals("0")){
							// Posted to the UI thread, so getCodeNames clears codes and
							// codeNames on the UI thread.
							MQS.overall_activity.runOnUiThread(new Runnable(){
								@Override
								public void run() {
									getCodeNames(codes);
								}
							});
						}else{
							mHandler.sendEmptyMessage(FAIL_UPDATE);
						}
					}
				}else{
					mHandler.sendEmptyMessage(FAIL_UPDATE);
				}
				
			}
			
		});
		
	}
	/**
	 * Appends the synced portfolio codes to codes on the executor thread, then posts GET_SYNC so
	 * addNewNotify registers them. import_data clears codes before this runs, and a null result
	 * leaves codes empty.
	 */
	public void getSyncPorfolioCodes(final String url_SyncPorfolio ,final String url_userInfo) {
		MQS.executorService.submit(new Runnable() {
			@Override
			public void run() {
				
				MonitorFormatter returnFormatter = new MonitorFormatter();
				// The request URL is the sync base plus "?cpcode=1" and the uid and token query
				// built in initURL.
				ArrayList<String>  list = returnFormatter.format4SyncCoed((ArrayList) ConnectionTool.GetFromHttpServer4IqPortf(url_SyncPorfolio+ "?cpcode=1" + url_userInfo));
				if(list!=null){
					codes.addAll(list);
				}
				mHandler.sendEmptyMessage(GET_SYNC);
			}
		});
	}


	private void initURL() {
		url_SyncPorfolio = MQS.overall_resources.getString(R.string.sync_porfolio);
		// Built in onCreateView, so it carries the uid and login token current when the view is
		// created.
		url_userInfo = "&uid="+ConnectionTool.uid+"&token="+ConnectionTool.login_token;
	}
	/**
	 * 根据codes获取股票名称
	 */
	private void getCodeNames(final ArrayList<String> list) {
		// An empty list skips the name request and only refreshes the adapter and dismisses
		// progress.
		if(list == null || list.size() == 0){
			mHandler.sendEmptyMessage(REFRESH);
			return;
		}
		parms ="";
		for (String code : list) {
			// Names are requested by numeric code with a trailing comma: ["0005","700"] gives
			// "5,700,". A non-numeric code throws here.
			parms += Integer.parseInt(code) + ",";

		}
		// The copy must come before the clear below, because callers such as addNewNotify pass the
		// codes field itself; without it the codes would be emptied before being re-added.
		final ArrayList<String> tmp_list = new ArrayList<String>(list);
		if(isAddOneCode){
			isAddOneCode = false;
		}else{
			if (!codes.isEmpty()) 
				codes.clear();
			if(!codeNames.isEmpty())
				codeNames.clear();
		}
		
		MQS.executorService.submit(new Runnable(){
			@Override
			public void run() {
				// The names are fetched on the executor thread; codes and codeNames are then
				// updated on the UI thread, where the adapter reads them.
				final ArrayList<String> names = new ArrayList<String>(MQS.getStocksNames(parms));
				MQS.overall_activity.runOnUiThread(new Runnable(){
					@Override
					public void run() {
						// Codes and names are appended together, so the two lists stay the same
						// length and index-aligned, as long as getStocksNames returns one name per
						// code.
						codes.addAll(tmp_list);
						codeNames.addAll(names);
						adapter.notifyDataSetChanged();
						mHandler.sendEmptyMessage(GET_CODENAEMS);
					}
				});
			}
		});
			
	}
	/**
	 * Bottom popup for entering one code. It writes its EditText into the fragment's ed_code
	 * field, so itemsOnClick reads whichever popup was created last.
	 */
	public class SelectPicPopupWindow extends PopupWindow {

		private Button monitoringSave, monitoringClose;
		private View mMenuView;

		public SelectPicPopupWindow(Activity context, View.OnClickListener itemsOnClick) {
			super(context);
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			mMenuView = inflater.inflate(R.layout.alert_dialog, null);
			ed_code = ((EditText) mMenuView.findViewById(R.id.ed_code));
			monitoringSave = (Button) mMenuView.findViewById(R.id.alert_save);
			monitoringClose = (Button) mMenuView.findViewById(R.id.alert_close);

			// 取消按钮
			monitoringClose.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					// 销毁弹出框
					dismiss();
				}
			});
			// 设置按钮监听
			monitoringSave.setOnClickListener(itemsOnClick);
			// This replaces the listener set just above, and itemsOnClick handles close by
			// dismissing menuWindow.
			monitoringClose.setOnClickListener(itemsOnClick);
			// 设置SelectPicPopupWindow的View
			this.setContentView(mMenuView);

			// 设置SelectPicPopupWindow弹出窗体的宽
			this.setWidth(ViewGroup.LayoutParams.FILL_PARENT);
			// 设置SelectPicPopupWindow弹出窗体的高
			this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

			// 设置SelectPicPopupWindow弹出窗体可点击
			this.setFocusable(true);
			this.setAnimationStyle(R.style.AnimBottom);
			// ARGB colour with alpha 0xb0, so the area around the form is dimmed.
			ColorDrawable dw = new ColorDrawable(0xb0000000);
			this.setBackgroundDrawable(dw);

			// mMenuView添加OnTouchListener监听判断获取触屏位置如果在选择框外面则销毁弹出框
			mMenuView.setOnTouchListener(new View.OnTouchListener() {

				// A finger lifted above the top of pop_layout, that is outside the form, dismisses
				// the popup; every touch is consumed.
				public boolean onTouch(View v, MotionEvent event) {
					int height = mMenuView.findViewById(R.id.pop_layout)
							.getTop();
					int y = (int) event.getY();
					if (event.getAction() == MotionEvent.ACTION_UP) {
						if (y < height) {
							dismiss();
						}
					}
					return true;
				}

			});

		}
	}

	/**
	 * Recreated on each press of the add button and dismissed by itemsOnClick.
	 */
	SelectPicPopupWindow menuWindow; // 弹出框

}
