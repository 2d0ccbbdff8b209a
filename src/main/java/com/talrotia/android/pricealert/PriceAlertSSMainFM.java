/*
 * Shows a user's price alerts in two tabs and lets the user create, change and delete them through
 * popup windows. Tab switches, resumes and successful saves call changPage, which starts
 * Thread4GetAlerts to download and filter the list. Worker threads build Bundles under the key
 * constants and send Messages to mHandler, carrying the what codes that _refreshUI switches on to
 * update listitem, listitem_names, the progress dialog and toasts. Stock names are looked up
 * afterwards and matched to rows by position. The static instance, mInflater, typenames,
 * mAddWindow and mToast let the static popup and listener code reach this fragment, so
 * onCreateView must run before any popup opens.
 */
package com.talrotia.android.pricealert;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.dorravio.android.R;
import com.talrotia.android.MenuFragment;
import com.talrotia.android.ashare.AShareTool;
import com.talrotia.android.baseclass.BaseFragment;
import com.talrotia.android.formatter.PriceAlertFormatter;
import com.talrotia.components.TransTextView;
import com.talrotia.global.ConnectionTool;
import com.talrotia.global.MQS;
import com.talrotia.storage.struct.DataStruct;
import com.talrotia.storage.struct.pricealertstruct.PriceAlertStruct;
import com.talrotia.utilities.StockFormatter;
import com.talrotia.utilities.StringUtil;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;

/**
 * The fragment is also the click listener for the new-alert and tab buttons wired up in initViews.
 */
public class PriceAlertSSMainFM extends BaseFragment implements View.OnClickListener {
	
	/**
	 * Bundle keys shared by the worker threads that fill Messages and _refreshUI, which reads them
	 * back; both sides must use these same constants.
	 */
	final String NAMES = "names";
	final String MSG = "msg";
	final String POSITION = "pos";
	final String ALERT_ID = "alertID";
	final String TIME = "time";
	
	/**
	 * Alert cap checked in two places: onClick blocks the new window once MQS.matchingAlertCount
	 * reaches 20. Thread4SaveAlert counts each filled field as one alert, so 18 existing alerts
	 * plus 3 filled fields gives 21 > 20 and FAIL_ADD_ALERT_LIMIT.
	 */
	static final int MAXSIZE = 20;
	
	/**
	 * SS (0) and MATCHING (1) are the page indexes and also the positions in btn_titles. pageIndex
	 * starts at 1, so the MATCHING tab is shown first.
	 */
	static final int SS = 0;
	int pageIndex = 1;
		
	/**
	 * listitem and listitem_names are parallel lists matched by position. Names arrive later from
	 * Thread4GetStockNames, so the adapter reads a name only when both sizes agree.
	 */
	ArrayList<PriceAlertStruct> listitem = new ArrayList<PriceAlertStruct>();
	ArrayList<String> listitem_names =  new ArrayList<String>();
	/**
	 * Maps the alert type codes found in server data to display strings, filled in initParams. It
	 * is static so the static showAlertView can label the modify window.
	 */
	static HashMap<String, String> typenames = new HashMap<String, String>();
	
	/**
	 * Set in onCreateView and passed to MyAdapter.
	 */
	private static LayoutInflater mInflater;
	
	MyAdapter mAdapter;
	SimpleDateFormat mDateFormat;
	SimpleDateFormat mTimeFormat;
	TimeZone mTimeZone;
	ProgressDialog mPrgDlg;
	
	/**
	 * Lets the static listeners start inner thread classes through instance.new; it is only set
	 * once onCreateView has run.
	 */
	private static PriceAlertSSMainFM instance;
	
	/**
	 * what codes for mHandler messages. They share one switch in _refreshUI with BAD_CODE,
	 * CBBC_CODE and CORRECT_CODE (100 to 102), so every value must stay distinct from those.
	 */
	static final int GET_LIST = 1001;
	static final int NO_DATAS = 1002;
	static final int SUCCESS_GET_NAMES = 1003;
	static final int SHOWPROCESS = 1004;
	static final int FAIL_DEL_ALERT = 1005;
	static final int SUCCESS_DEL_ALERT = 1006;
	static final int FAIL_MODIFY_ALERT = 1007;
	static final int SUCCESS_MODIFY_ALERT = 1008;
	public static final int FAIL_ADD_ALERT = 1009;
	public static final int SUCCESS_ADD_ALERT = 1010;
	public static final int FAIL_ADD_ALERT_LIMIT = 1011;
	static final int DISMISS_PRO = 1012;
	
	/**
	 * Bundle key under which a popup's PriceViewHolder travels so _refreshUI can update that
	 * popup's name field and call price row.
	 */
	static final String NAME_VIEW = "newmView";
	
	/**
	 * Window kinds, stored as the Character tag of each popup's content view. NEW has an editable
	 * code, ADD a locked code with the call price row visible, and MODIFY a single value field
	 * plus a delete button.
	 */
	public static final char MODIFY = 'M';
	public static final char ADD = 'A';
	public static final char NEW = 'N';
	
	/**
	 * Results of a single stock-name lookup; they are message what codes as well.
	 */
	static final int BAD_CODE = 100;
	static final int CBBC_CODE = 101;
	static final int CORRECT_CODE = 102;
	static final String CODES = "codes";
	static final String NAME = "name";
	
	/**
	 * Page index of the tab whose rows open the modify window.
	 */
	static final int MATCHING = 1;
	
	/**
	 * Ordered {alerted_btn, monitoring_btn} so the SS and MATCHING indexes select the highlighted
	 * tab.
	 */
	private TransTextView[] btn_titles;
	
	private View view;
	Button new_alert;
	TransTextView monitoring_btn,alerted_btn;
    ListView alert_listview;
    Button return_morepage;
    TransTextView alert_title_value;
    
    LinearLayout fullscreen_loading_style;
    
    /**
     * Kept static and reused: showAlertView receives the previous window and returns the one now
     * shown.
     */
    static PopupWindow mAddWindow;
    static Toast mToast;
    
	/**
	 * No-op; this fragment gets its data from its own threads, not through this path.
	 */
	@Override
	public void _refresh(List<DataStruct> datas) {}
	
	@Override
	public void _refreshUI(Message msg) {
		Bundle data = msg.getData();
		switch (msg.what) {
		case GET_LIST:
			
			// The map is keyed by the page index that was current while the fetch ran. If the user
			// switched tabs in between, get(pageIndex) returns null and the list stays empty.
			@SuppressWarnings("unchecked")
			HashMap<Integer, ArrayList<PriceAlertStruct>> tempMap = (HashMap<Integer, ArrayList<PriceAlertStruct>>) data.getSerializable("datas");
			ArrayList<PriceAlertStruct> tempList = tempMap.get(pageIndex);
			listitem.clear();
			if (tempList!=null && tempList.size()>0){
				listitem.addAll(tempList);
            	// codes is comma-joined in the same sorted order as listitem, so the names that
            	// come back line up with rows by position.
            	String codes = data.getString(CODES);
            	new Thread4GetStockNames(codes).start();
            }
			mAdapter.notifyDataSetChanged();
			showListView(true);
			break;
		case NO_DATAS:
			listitem.clear();
			mAdapter.notifyDataSetChanged();
			showListView(true);
			break;
		case SUCCESS_GET_NAMES:
			ArrayList<String> temp_names = data.getStringArrayList(NAMES);
			if (temp_names!=null && temp_names.size()>0) {
				listitem_names.clear();
				listitem_names.addAll(temp_names);
				mAdapter.notifyDataSetChanged();
			}
			break;
		// One dialog is reused: an existing one is dismissed and then shown again with the new
		// message, and a new one cannot be cancelled by the user.
		case SHOWPROCESS:
			if (mPrgDlg!=null) {
				mPrgDlg.dismiss();
			}else {
				mPrgDlg = new ProgressDialog(MQS.overall_activity);
				mPrgDlg.setCancelable(false);
			}
			String message = msg.getData().getString(MSG);
			mPrgDlg.setMessage(message);
			mPrgDlg.show();
			break;
		case FAIL_DEL_ALERT:
			if (mPrgDlg!=null) {
				mPrgDlg.dismiss();
			}
			showToast(MQS.overall_resources.getString(R.string.alert_msg_fail_del));
			break;
		case SUCCESS_DEL_ALERT:
			if (mPrgDlg!=null) {
				mPrgDlg.dismiss();
			}
			// Removes the row at the position recorded when the delete started, taking the same
			// index from both lists to keep them aligned. Decrementing the count frees one slot
			// against MAXSIZE.
			int position = data.getInt(POSITION);
			listitem.remove(position);
			listitem_names.remove(position);
			MQS.matchingAlertCount--;
			mAdapter.notifyDataSetChanged();
			break;
		case FAIL_MODIFY_ALERT:
			if (mPrgDlg!=null) {
				mPrgDlg.dismiss();
			}
			showToast(MQS.overall_resources.getString(R.string.alert_msg_fail_modify));
			break;
		case SUCCESS_MODIFY_ALERT:
			if (mPrgDlg!=null) {
				mPrgDlg.dismiss();
			}
			// Re-fetches the current page so the edited value is shown as the server now holds it.
			changPage(pageIndex);
			break;
		// Clearing the name also blocks saving, because BtnClickListener rejects a save whose name
		// is empty.
		case BAD_CODE:
			PriceViewHolder pvh = (PriceViewHolder) data.getSerializable(NAME_VIEW);
			pvh.tb_callprice.setVisibility(View.GONE);
			pvh.name.setText("");
			showToast(MQS.overall_resources.getString(R.string.alert_msg_bad_code));
			break;
		// Showing the call price row matters because BtnClickListener reads the call price field
		// only while this row is shown.
		case CBBC_CODE:
			String name_cbbc = data.getString(NAME);
			PriceViewHolder pvh2 = (PriceViewHolder) data.getSerializable(NAME_VIEW);
			pvh2.tb_callprice.setVisibility(View.VISIBLE);
			pvh2.name.setText(name_cbbc);
			break;
		case CORRECT_CODE:
			String name = data.getString(NAME);
			PriceViewHolder pvh3 = (PriceViewHolder) data.getSerializable(NAME_VIEW);
			pvh3.tb_callprice.setVisibility(View.GONE);
			pvh3.name.setText(name);
			break;
		case FAIL_ADD_ALERT:
			if (mPrgDlg!=null) {
				mPrgDlg.dismiss();
			}
			showToast(MQS.overall_resources.getString(R.string.alert_msg_fail_add));
			break;
		case SUCCESS_ADD_ALERT:
			if (mPrgDlg!=null) {
				mPrgDlg.dismiss();
			}
			showToast(MQS.overall_resources.getString(R.string.alert_msg_success_add));
			changPage(pageIndex);
			break;
		case FAIL_ADD_ALERT_LIMIT:
			if (mPrgDlg!=null) {
				mPrgDlg.dismiss();
			}
			// The limit message is formatted with the current alert count.
			showToast(MQS.overall_resources.getString(R.string.alert_msg_limitnum,MQS.matchingAlertCount));
			break;
		// Thread4GetAlerts sends this at the end of every run, including failed fetches, so the
		// loading view always gives way to the list.
		case DISMISS_PRO:
			showListView(true);
			break;
		default:
			break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		changPage(pageIndex);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		MQS.currentMainFragment = this;
		instance = PriceAlertSSMainFM.this;
		mInflater = inflater;
		view = mInflater.inflate(R.layout.pricealert_main,null,false);
		initViews();
		initParams();
		return view;
	}
	
	/**
	 * The return button is hidden and the tab for the starting pageIndex is highlighted.
	 */
	void initViews(){
		alert_title_value=(TransTextView)view.findViewById(R.id.alert_title_value);
		fullscreen_loading_style=(LinearLayout)view.findViewById(R.id.fullscreen_loading_style);
		return_morepage= (Button)view.findViewById(R.id.return_morepage);
		return_morepage.setVisibility(View.GONE);
		return_morepage.setOnClickListener(this);
		alert_listview=(ListView)view.findViewById(R.id.alert_listview);
		new_alert = (Button)view.findViewById(R.id.new_alert);
		new_alert.setOnClickListener(this);
		alerted_btn=(TransTextView)view.findViewById(R.id.alerted_btn);
		alerted_btn.setOnClickListener(this);
		monitoring_btn=(TransTextView)view.findViewById(R.id.monitoring_btn);
		monitoring_btn.setOnClickListener(this);
		btn_titles=new TransTextView[]{alerted_btn,monitoring_btn};
		AShareTool.changeBlueTitleMenu(btn_titles,pageIndex);
	}
	
	@SuppressLint("SimpleDateFormat")
	void initParams(){
		mTimeZone = TimeZone.getTimeZone("Hongkong");
		mTimeFormat = new SimpleDateFormat("HH:mm");
		mTimeFormat.setTimeZone(mTimeZone);
		mDateFormat = new SimpleDateFormat("dd/MM");
		mDateFormat.setTimeZone(mTimeZone);
		mAdapter = new MyAdapter(mInflater);
		alert_listview.setAdapter(mAdapter);
		alert_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,	int position, long arg3) {
				// Row taps depend on the tab. On SS the tapped code becomes MQS.searchCode and the
				// quote menu opens. On MATCHING the modify window opens, but only once names have
				// loaded for that row.
				switch (pageIndex) {
				case SS:
					PriceAlertStruct pas = listitem.get(position);
					MQS.searchCode = pas.getCode();
					MQS.setIsACode();
					MenuFragment.changeMainMenu(MenuFragment.QUOTE);
					break;
				case MATCHING:
					if (listitem_names.size()>position) {
						pas = listitem.get(position);
						mAddWindow = showAlertView(mAddWindow,position,pas.getId(),pas.getCode(), 
								listitem_names.get(position),pas.getValue(),pas.getAlerttype(),MODIFY);
					}
					break;
				}
				
			}
		});
		// Fills the code-to-label map; the same keys are overwritten on each call.
		Resources rs = MQS.overall_resources;
		typenames.put("36", rs.getString(R.string.alert_chg_per));
		typenames.put("38", rs.getString(R.string.alert_volume));
		typenames.put("40", rs.getString(R.string.alert_chg));
		typenames.put("52", rs.getString(R.string.alert_ask));
		typenames.put("53", rs.getString(R.string.alert_bid));
		typenames.put("202", rs.getString(R.string.alert_perchgtocallprice));
	}

	/**
	 * true shows the list and hides the loading view, false the reverse.
	 */
	void showListView(boolean flag){
		if (flag) {
			fullscreen_loading_style.setVisibility(View.GONE);
			alert_listview.setVisibility(View.VISIBLE);
		}else {
			fullscreen_loading_style.setVisibility(View.VISIBLE);
			alert_listview.setVisibility(View.GONE);
		}
		
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.new_alert:
			if (MQS.matchingAlertCount>=MAXSIZE) {
				showToast(MQS.overall_resources.getString(R.string.alert_msg_limit));
			}else {
				mAddWindow = showAlertView(mAddWindow,0,null, null, null,null,null,NEW);
			}
			break;
		case R.id.alerted_btn:
			if (pageIndex != SS) {
				AShareTool.changeBlueTitleMenu(btn_titles,SS);
				changPage(SS);
			}
			break;
		case R.id.monitoring_btn:
			if (pageIndex != MATCHING) {
				AShareTool.changeBlueTitleMenu(btn_titles,MATCHING);
				changPage(MATCHING);
			}
			
			break;
		}
	}
	
	/**
	 * Reuses alertView when its content tag matches type_window; otherwise it dismisses it and
	 * builds a new window. It fills the fields for that kind and stores alertId, position and
	 * alert_type as tags on the code view for BtnClickListener to read back. The window is shown
	 * at the bottom, anchored to the activity's bottomBar, and the caller must keep the returned
	 * window for the next call.
	 */
	public static PopupWindow showAlertView(PopupWindow alertView,int position,String alertId,String code,String name,String value,String alert_type,char type_window) {
		if (alertView==null) {
			alertView = getPopupWindow(type_window);
		}else {
			// The tag is the Character that getPopupWindow set.
			char flag = (Character) alertView.getContentView().getTag();
			if (flag != type_window) {
				alertView.dismiss();
				alertView = getPopupWindow(type_window);
			}
		}
		View view = alertView.getContentView();
		TextView tv_code = (TextView) view.findViewById(R.id.alert_code);
		TextView tv_name = (TextView) view.findViewById(R.id.alert_name);
		switch (type_window) {
		case MODIFY:
			String alert = "";
			TextView alert_text = (TextView) view.findViewById(R.id.alert_text);
			EditText alert_value = (EditText) view.findViewById(R.id.alert_value);
			// Type "38" allows whole numbers only; other types also accept a decimal point. The
			// stored value is normalised through FormatKMB and DecimalFormat with grouping commas
			// removed, so "2.5M" becomes 2500000.0 and is shown as "2500000".
			if (alert_type != null){
				alert = typenames.get(alert_type);
				if (alert_type.equals("38")) {
					alert_value.setInputType(InputType.TYPE_CLASS_NUMBER);
				}else{
					alert_value.setInputType(InputType.TYPE_NUMBER_FLAG_DECIMAL|InputType.TYPE_CLASS_NUMBER);
				}
				DecimalFormat formatter = new DecimalFormat();
				Double number = FormatKMB(value);
				if (number != null) {
					value = formatter.format(number).replace(",", "");
				}
			}
			// An alert type missing from typenames leaves an empty label instead of null.
			if (alert==null) {
				alert = "";
			}
			alert_text.setText(alert);
			alert_value.setText(value==null?"":value);
			break;
		case NEW:
		case ADD:
			// On every show of a NEW or ADD window the call price row starts hidden and all entry
			// fields are cleared.
			LinearLayout callprice_view  = (LinearLayout) view.findViewById(R.id.tb_callprice);
			callprice_view.setVisibility(View.GONE);
			EditText bid = (EditText) view.findViewById(R.id.alert_bid);
			EditText ask = (EditText) view.findViewById(R.id.alert_ask);
			EditText chg = (EditText) view.findViewById(R.id.alert_chg);
			EditText chg_per = (EditText) view.findViewById(R.id.alert_chg_per);
			EditText volume = (EditText) view.findViewById(R.id.alert_volume);
			EditText tb_callprice = (EditText) view.findViewById(R.id.alert_perchgtocallprice);
			bid.setText("");ask.setText("");chg.setText("");chg_per.setText("");volume.setText("");tb_callprice.setText("");
			break;
		}
		
		// The code is shown formatted, and the tags below are what BtnClickListener uses to save,
		// modify or delete.
		tv_code.setText(code==null?"":StockFormatter.formatCode(code));
		tv_code.setTag(R.id.alert_tag_id, alertId);
		tv_code.setTag(R.id.alert_tag_position, position);
		tv_code.setTag(R.id.alert_tag_alert_type, alert_type);
		tv_name.setText((name==null?"":name));
		alertView.showAtLocation((View) MQS.overall_activity.findViewById(R.id.bottomBar), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
		return alertView;
	}
	
	/**
	 * Inflates the layout for the window kind and tags it with that kind. It collects the widgets
	 * into one PriceViewHolder that the button listener and name lookup share. NEW wires code
	 * editing and a lookup when the code field loses focus; ADD locks the code; MODIFY wires only
	 * the value field and the delete button.
	 */
	static PopupWindow getPopupWindow(char type){
		PriceViewHolder npvh = new PriceViewHolder();
		int layout = R.layout.price_new_alert_window;
		switch (type) {
		case NEW:
		case ADD:
			layout = R.layout.price_new_alert_window;
			break;
		case MODIFY:
			layout = R.layout.price_modify_alert_window;
		}
		View addView = LayoutInflater.from(MQS.overall_context).inflate(layout, null);
		addView.setTag(type);
		// The window is focusable so its EditTexts can take keyboard input.
		PopupWindow pw = new PopupWindow(addView, LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT,true);
		BtnClickListener bcl = new BtnClickListener(pw,npvh);
		FocusListener fl = new FocusListener();
		TouchListenerView tl = new TouchListenerView();
		npvh.code = (TextView) addView.findViewById(R.id.alert_code);
		npvh.name = (TextView) addView.findViewById(R.id.alert_name);
		npvh.save = (Button) addView.findViewById(R.id.alert_save);
		npvh.close = (Button) addView.findViewById(R.id.alert_close);
		npvh.save.setOnClickListener(bcl);
		npvh.close.setOnClickListener(bcl);
		switch (type) {
		case NEW:
			npvh.bid = (EditText) addView.findViewById(R.id.alert_bid);
			npvh.ask = (EditText) addView.findViewById(R.id.alert_ask);
			npvh.chg = (EditText) addView.findViewById(R.id.alert_chg);
			npvh.chg_per = (EditText) addView.findViewById(R.id.alert_chg_per);
			npvh.volume = (EditText) addView.findViewById(R.id.alert_volume);
			npvh.tb_callprice = (TableRow) addView.findViewById(R.id.tb_callprice);
			npvh.callprice = (EditText) addView.findViewById(R.id.alert_perchgtocallprice);
			npvh.code.setEnabled(true);
			
			// The code watcher limits input to five characters and rejects a leading zero.
			npvh.code.addTextChangedListener(new MyTextWatcher((EditText) npvh.code));
			npvh.code.setOnTouchListener(tl);
			// The holder is tagged on the code view so the focus listener below can reach this
			// popup's name field.
			npvh.code.setTag(npvh);
			npvh.code.setOnFocusChangeListener(new View.OnFocusChangeListener() {
				 @Override
				 public void onFocusChange(View v, boolean hasFocus) {
					 if(!hasFocus){
						 try {
							 Editable code = ((EditText)v).getText();
							 // An empty code starts no lookup.
							 if (code == null || code.toString().equals("") || (code.length()==0&&Integer.valueOf(code.toString())==0)) {
							 }else {
								 PriceViewHolder npvh = (PriceViewHolder) v.getTag();
								 String name = (String) npvh.name.getText();
								 String _name = (String) npvh.name.getTag();
								 // look the stock name up again unless it is already known for this code
								 if (name == null || name.equals("") || _name == null || !name.equals(_name)) {
									// The lookup result returns as BAD_CODE, CBBC_CODE or
									// CORRECT_CODE carrying this holder.
									instance.new Thread4GetStockName(code.toString(),npvh).start();
								 }
							 }
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				 }
			 });
			npvh.bid.addTextChangedListener(new MyTextWatcher(npvh.bid));
			npvh.bid.setOnFocusChangeListener(fl);
			npvh.bid.setOnTouchListener(tl);
			npvh.ask.addTextChangedListener(new MyTextWatcher(npvh.ask));
			npvh.ask.setOnFocusChangeListener(fl);
			npvh.ask.setOnTouchListener(tl);
			npvh.chg.addTextChangedListener(new MyTextWatcher(npvh.chg));
			npvh.chg.setOnFocusChangeListener(fl);
			npvh.chg.setOnTouchListener(tl);
			npvh.chg_per.addTextChangedListener(new MyTextWatcher(npvh.chg_per));
			npvh.chg_per.setOnFocusChangeListener(fl);
			npvh.chg_per.setOnTouchListener(tl);
			npvh.volume.addTextChangedListener(new MyTextWatcher(npvh.volume));
			npvh.volume.setOnFocusChangeListener(fl);
			npvh.volume.setOnTouchListener(tl);
			npvh.callprice.addTextChangedListener(new MyTextWatcher(npvh.callprice));
			npvh.callprice.setOnFocusChangeListener(fl);
			npvh.callprice.setOnTouchListener(tl);
			break;
		case ADD:
			npvh.bid = (EditText) addView.findViewById(R.id.alert_bid);
			npvh.ask = (EditText) addView.findViewById(R.id.alert_ask);
			npvh.chg = (EditText) addView.findViewById(R.id.alert_chg);
			npvh.chg_per = (EditText) addView.findViewById(R.id.alert_chg_per);
			npvh.volume = (EditText) addView.findViewById(R.id.alert_volume);
			npvh.tb_callprice = (TableRow) addView.findViewById(R.id.tb_callprice);
			npvh.tb_callprice.setVisibility(View.VISIBLE);
			npvh.callprice = (EditText) addView.findViewById(R.id.alert_perchgtocallprice);
			npvh.code.setEnabled(false);
			npvh.code.setTextColor(Color.GRAY);
			npvh.bid.addTextChangedListener(new MyTextWatcher(npvh.bid));
			npvh.bid.setOnFocusChangeListener(fl);
			npvh.bid.setOnTouchListener(tl);
			npvh.ask.addTextChangedListener(new MyTextWatcher(npvh.ask));
			npvh.ask.setOnFocusChangeListener(fl);
			npvh.ask.setOnTouchListener(tl);
			npvh.chg.addTextChangedListener(new MyTextWatcher(npvh.chg));
			npvh.chg.setOnFocusChangeListener(fl);
			npvh.chg.setOnTouchListener(tl);
			npvh.chg_per.addTextChangedListener(new MyTextWatcher(npvh.chg_per));
			npvh.chg_per.setOnFocusChangeListener(fl);
			npvh.chg_per.setOnTouchListener(tl);
			npvh.volume.addTextChangedListener(new MyTextWatcher(npvh.volume));
			npvh.volume.setOnFocusChangeListener(fl);
			npvh.volume.setOnTouchListener(tl);
			npvh.callprice.addTextChangedListener(new MyTextWatcher(npvh.callprice));
			npvh.callprice.setOnFocusChangeListener(fl);
			npvh.callprice.setOnTouchListener(tl);
			break;
		case MODIFY:
			npvh.code.setEnabled(false);
			npvh.code.setTextColor(Color.GRAY);
			npvh.alert_text = (TextView) addView.findViewById(R.id.alert_text);
			npvh.alert_value = (EditText) addView.findViewById(R.id.alert_value);
			npvh.del = (Button) addView.findViewById(R.id.alert_del);
			npvh.del.setOnClickListener(bcl);
			npvh.alert_value.addTextChangedListener(new MyTextWatcher(npvh.alert_value));
			npvh.alert_value.setOnFocusChangeListener(fl);
			npvh.alert_value.setOnTouchListener(tl);
			break;
		}
		// Sets a background drawable so the popup answers outside touches and the back key.
		pw.setBackgroundDrawable(new BitmapDrawable());
		// Lets the soft keyboard appear for the popup's fields.
		pw.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
		pw.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_UNSPECIFIED);
		return pw;
	}

	/**
	 * One instance per popup handles save, delete and close. It reads code, name and tags from the
	 * holder captured at build time.
	 */
	static class BtnClickListener implements View.OnClickListener{
		PopupWindow mPW;
		PriceViewHolder mNPVH;
		public BtnClickListener(PopupWindow pw,PriceViewHolder npvh) {
			mPW = pw;
			mNPVH = npvh;
		}
		@Override
		public void onClick(View v) {
			View contentView = mPW.getContentView();
			String callprice = "";
			TextView tv_code = mNPVH.code;
			String code = tv_code.getText().toString();
			String alertId = (String) tv_code.getTag(R.id.alert_tag_id);
			// Unboxes the position tag that showAlertView always sets before showing.
			int position = (Integer) tv_code.getTag(R.id.alert_tag_position);
			String alertType = (String) tv_code.getTag(R.id.alert_tag_alert_type);
			TextView tv_name = mNPVH.name;
			String name = tv_name.getText().toString();
			switch (v.getId()) {
			case R.id.alert_save:
				// The window kind from the content tag chooses the save path.
				char type = (Character) contentView.getTag();
				// Saving needs both a code and a name. The name is only filled by a successful
				// lookup, so an unknown code cannot be saved.
				if (code==null||code.equals("")||name==null||name.equals("")) {
					showToast(MQS.overall_resources.getString(R.string.alert_msg_bad_code));
					break;
				}
				switch (type) {
				case ADD:
				case NEW:
					EditText et_bid = mNPVH.bid;
					String bid = et_bid.getText().toString();
					EditText et_ask = mNPVH.ask;
					String ask = et_ask.getText().toString();
					EditText et_chg = mNPVH.chg;
					String chg = et_chg.getText().toString();
					EditText et_chg_per = mNPVH.chg_per;
					String chg_per = et_chg_per.getText().toString();
					EditText et_volume = mNPVH.volume;
					String volume = et_volume.getText().toString();
					LinearLayout tb_callprice = mNPVH.tb_callprice;
					// The call price is read only while its row is visible, which means after a
					// CBBC_CODE lookup.
					if (tb_callprice.isShown()){
						EditText et_callprice = mNPVH.callprice;
						callprice = et_callprice.getText().toString();
					}
					// Rejects the save when every entry field is empty.
					if (bid==null||(bid.equals("")&&(ask==null||ask.equals(""))&&(chg==null||chg.equals(""))&&(chg_per==null||chg_per.equals(""))&&(volume==null||volume.equals(""))&&(callprice==null||callprice.equals("")))){
						showToast(MQS.overall_resources.getString(R.string.alert_msg_data_empty));
						break;
					}
					// Hands the save to PriceAlertSSMainFMBtnClickListenerClosure, built with this
					// listener, and closes the popup without waiting for the result.
					new PriceAlertSSMainFMBtnClickListenerClosure(this).start();
					mPW.dismiss();
					break;
				case MODIFY:
					// A modify sends one type/value pair; the alert type comes from the tag stored
					// by showAlertView.
					EditText et_value = (EditText) contentView.findViewById(R.id.alert_value);
					String value = et_value.getText().toString();
					instance.new Thread4ModifyAlert(alertId,code,alertType,value).start();
					mPW.dismiss();
					break;
				default:
					break;
				}
				break;
			case R.id.alert_del:
				// Uses the position tag so SUCCESS_DEL_ALERT removes the matching row.
				instance.new Thread4DelAlert(position,alertId).start();
				mPW.dismiss();
				break;
			case R.id.alert_close:
				mPW.dismiss();
				break;
			}
		}
	}
	
	/**
	 * Builds one add request in which each non-empty field appends its type code and its value at
	 * the same index. For example, bid "5" and volume "1000" give
	 * "&alerttype=53,38,&value=5,1000,".
	 */
	class Thread4SaveAlert extends Thread{
		BaseFragment frag;
		PriceViewHolder mPvh;
		
		public Thread4SaveAlert(BaseFragment frag, PriceViewHolder mPvh) {
			this.frag = frag;
			this.mPvh = mPvh;
		}
		
		public void run() {
			super.run();
			String code = mPvh.code.getText().toString();
			// Integer.valueOf drops leading zeros, so "00005" becomes "5"; a non-numeric code
			// throws inside this thread.
			code = Integer.valueOf(code).toString();
			String url_base = MQS.overall_resources.getString(R.string.alert_url_add);
			url_base = url_base+"?pid="+MQS.gcm_pid+"&uid="+ConnectionTool.uid+"&code="+code;
			String alerttype = "&alerttype=";
			String value = "&value=";
			int count = 0;
			String bid = mPvh.bid.getText().toString();
			if (bid!=null && !bid.equals("")) {
				alerttype = alerttype+"53"+",";
				value = value+bid+",";
				count += 1;
			}
			String ask = mPvh.ask.getText().toString();
			if (ask!=null && !ask.equals("")) {
				alerttype = alerttype+"52"+",";
				value = value+ask+",";
				count += 1;
			}
			String chg = mPvh.chg.getText().toString();
			if (chg!=null && !chg.equals("")) {
				alerttype = alerttype+"40"+",";
				value = value+chg+",";
				count += 1;
			}
			String chg_per = mPvh.chg_per.getText().toString();
			if (chg_per!=null && !chg_per.equals("")) {
				alerttype = alerttype+"36"+",";
				value = value+chg_per+",";
				count += 1;
			}
			String volume = mPvh.volume.getText().toString();
			if (volume!=null && !volume.equals("")) {
				alerttype = alerttype+"38"+",";
				value = value+volume+",";
				count += 1;
			}
			String callpricce = mPvh.callprice.getText().toString();
			if (callpricce!=null && !callpricce.equals("")) {
				alerttype = alerttype+"202";
				value = value+callpricce;
				count += 1;
			}
			
			// Checks that the new alerts, added to the known count, stay within MAXSIZE before any
			// request is sent.
			int matchcount = MQS.matchingAlertCount;
			if ((count+matchcount)>MAXSIZE) {
				frag.mHandler.sendEmptyMessage(FAIL_ADD_ALERT_LIMIT);
			}else {
				String str = ConnectionTool.GetFromHttpServerForFree(url_base+alerttype+value);
				if (str!=null && !str.equals("")) {
					PriceAlertFormatter paf = new PriceAlertFormatter();
					HashMap<String, String> result = paf.formatAddMsges(str);
					// Only resultCode "0" counts as success. A parser result that is null or empty
					// sends no message.
					if (result!=null && result.size()>0) {
						String resultCode = result.get("resultCode");
						if (resultCode!=null && resultCode.equals("0")) {
							frag.mHandler.sendEmptyMessage(SUCCESS_ADD_ALERT);
						}else {
							frag.mHandler.sendEmptyMessage(FAIL_ADD_ALERT);
						}
					}
				}else {
					frag.mHandler.sendEmptyMessage(FAIL_ADD_ALERT);
				}
			}
				
		};
	
	}
	
	/**
	 * One Toast is reused, so a new message replaces the text of the one showing instead of
	 * queueing another.
	 */
	static void showToast(String msg){
		if (mToast == null) {
			mToast = Toast.makeText(MQS.overall_context, msg, Toast.LENGTH_SHORT);
		}
		mToast.setText(msg);
		mToast.show();
	}
	
	/**
	 * Cleans the input of whichever popup field it is attached to, chosen by view id. Calling
	 * setText here fires the watcher again, and each rewrite produces text that passes the same
	 * checks, so the loop stops.
	 */
	static class MyTextWatcher implements TextWatcher{
		EditText mET;
		public MyTextWatcher(EditText mET) {
			this.mET = mET;
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,int count) {}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,int after) {}
		
		@Override
		public void afterTextChanged(Editable s) {
			switch (mET.getId()) {
			case R.id.alert_code:
				// A code is kept to five characters, and one starting with '0' is cleared with a
				// toast.
				if (s.length() > 5){
					mET.setText(s.subSequence(0, 5));
				}
				if (s.length()>0 && s.charAt(0)=='0') {
					mET.setText("");
					showToast(MQS.overall_resources.getString(R.string.code_0));
				}
				mET.setSelection(mET.getText().length());
				break;
			case R.id.alert_value:
			case R.id.alert_bid:
			case R.id.alert_ask:
			case R.id.alert_chg:
			case R.id.alert_chg_per:
			case R.id.alert_perchgtocallprice:
				String str = s.toString();
				// Numeric fields: "00" becomes "0", a leading "." becomes "0.", and "05" becomes
				// "5". Decimals are cut to three digits: in "1.23456" the part from the dot has
				// length 6 > 4, so it becomes "1.234".
				if (str.startsWith("00")) {
					str = "0";
					mET.setText(str);
					mET.setSelection(str.length());
				}else if (str.startsWith(".")) {
					str = "0.";
					mET.setText(str);
					mET.setSelection(str.length());
				}else if (str.startsWith("0")&& str.length()>=2 && !str.startsWith("0.")){
					str = str.substring(1,str.length());
					mET.setText(str);
					mET.setSelection(str.length());
				}else {
					int dotIndex = str.indexOf(".");
					if (dotIndex != -1) {
						if (str.substring(dotIndex, str.length()).length()>4) {
							str = str.substring(0, dotIndex+4);
							mET.setText(str);
				 			mET.setSelection(str.length());
				 			break;
						}
					}
					// Length caps: 10 characters ending in "." drop the dot; 11 characters with no
					// dot, or ending in ".", are cut to 10; 12 characters containing a dot are cut
					// to 11.
					switch (str.length()) {
					case 10:
						if (str.endsWith(".")) {
							str = s.subSequence(0, 9).toString();
							mET.setText(str);
							mET.setSelection(str.length());
						}
						break;
					case 11:
						if (str.endsWith(".")||dotIndex==-1) {
							str = s.subSequence(0, 10).toString();
							mET.setText(str);
							mET.setSelection(str.length());
						}
						break;
					case 12:
						if (dotIndex!=-1) {
							str = s.subSequence(0, 11).toString();
							mET.setText(str);
							mET.setSelection(str.length());
						}
						break;
					}
				}
				break;
			case R.id.alert_volume:
				// Volume is capped at ten characters.
				if (s.length()>10) {
					mET.setText(s.subSequence(0, 10));
					mET.setSelection(10);
				}
				break;
			}
		}
		
	}
	
	/**
	 * Moves the cursor to the end of a field when it gains focus.
	 */
	static class FocusListener implements View.OnFocusChangeListener{
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			if (hasFocus) {
				EditText et = (EditText) v;
				et.setSelection(et.getText().length());
			}
		}
	}
	
	/**
	 * Clearing and then requesting focus on every touch fires the focus listeners again even when
	 * the field already had focus. Returning false lets normal touch handling continue.
	 */
	static class TouchListenerView implements View.OnTouchListener { 
	    public boolean onTouch(View v, MotionEvent event) { 
	    	v.clearFocus(); 
            v.requestFocus(); 
	        return false; 
	    } 
	}
	
	/**
	 * Downloads all of the user's alerts, keeps those whose status belongs to the current page and
	 * builds PriceAlertStructs from them, sorted newest first. It posts GET_LIST with the
	 * comma-joined codes, or NO_DATAS, and may update MQS.matchingAlertCount. It always ends with
	 * DISMISS_PRO.
	 */
	class Thread4GetAlerts extends Thread{
		public void run() {
			super.run();
			String url = MQS.overall_resources.getString(R.string.alert_searchMsg);
			url = url+"?uid="+ConnectionTool.uid+"&type=1";
			String str = ConnectionTool.GetFromHttpServerForFree(url);
			// -1 means no count was computed, so MQS.matchingAlertCount is left unchanged.
			int matchcount = -1;
			if (str!=null && !str.equals("")) {
				PriceAlertFormatter paf = new PriceAlertFormatter();
				HashMap<String, Object> map = paf.formatSearchMsges(str);
				if (map!=null && map.size()>0) {
					String resultCode = (String) map.get("resultCode");
					if (resultCode!=null && !resultCode.equals("")) {
						if (resultCode.equals("0")) {
							ArrayList<HashMap<String, String>> list = (ArrayList<HashMap<String,String>>) map.get("list");
							if (list!=null && list.size()>0) {
								ArrayList<PriceAlertStruct> temp_SS = new ArrayList<PriceAlertStruct>();
								matchcount = 0;
								for (HashMap<String, String> item : list) {
									// The MATCHING page keeps at most 20 alerts.
									if (pageIndex==MATCHING && temp_SS.size()==20) {
										break;
									}
									if (item!=null && item.size()>0) {
										PriceAlertStruct pas = new PriceAlertStruct();
										boolean flag2continue = false;//状态为U或M且temp_SS的size为20时，跳出此次循环去执行下一次
										String status = item.get("status");
										if (status != null && !status.equals("")) {
											switch (pageIndex) {
											// On SS, items with these statuses become rows and
											// every other item adds to matchcount. On MATCHING,
											// only U and M items are both counted and listed.
											case SS:
												if (status.equalsIgnoreCase("SS")||status.equalsIgnoreCase("SF")||status.equalsIgnoreCase("NS")
														||status.equalsIgnoreCase("CM")||status.equalsIgnoreCase("PS")) {
													temp_SS.add(pas);
												}else {
													matchcount += 1;
												}
												break;
											case MATCHING:
												if (status.equalsIgnoreCase("U")||status.equalsIgnoreCase("M")) {
													if (temp_SS.size()==20) {
														flag2continue = true;
													}else {
														matchcount += 1;
														temp_SS.add(pas);
													}
												}
												break;
											}
										}
										if (!flag2continue) {
											pas.setId(item.get("aid"));
											
											String alerttype = item.get("alerttype");
											pas.setAlerttype(alerttype);
											// Integer.valueOf drops leading zeros from the stock
											// code, so "00700" becomes "700".
											pas.setCode(Integer.valueOf(item.get("stock")).toString());
											pas.setPid(item.get("pid"));
											pas.setStatus(status);
											switch (pageIndex) {
											case SS:
												pas.setTriggerTime(item.get("triggerTime"));
												String triggerValue = item.get("triggerValue");
												// Trigger values of types other than "38" are
												// formatted to three decimals; for type "38" the raw
												// text is kept, and a null or empty value becomes
												// "".
												if (alerttype!=null && !alerttype.equals("38")) {
													if (triggerValue!=null && !triggerValue.equals("")) {
														triggerValue = StockFormatter.format3decimals(3, Double.valueOf(triggerValue));
													}else{
														triggerValue = "";
													}
												}else if (alerttype!=null) {
													if (triggerValue==null || triggerValue.equals("")) {
														triggerValue = "";
													}
												}
												pas.setTriggerValue(triggerValue);
												break;
											}
											pas.setTime(item.get("time"));
											String value = item.get("value");
											if (alerttype!=null) {
												// Values of type "38" go through the volume
												// formatter; all other types are formatted to three
												// decimals. A null or empty value becomes "".
												if (!alerttype.equals("38")) {
													if (value!=null && !value.equals("")) {
														value = StockFormatter.format3decimals(3, Double.valueOf(value));
													}else{
														value = "";
													}
												}else if (value!=null && !value.equals("")) {
													value = StringUtil.bigNumVolumeFormatEx4Double(Double.valueOf(value), 3, true, 10000);
												}else {
													value = "";
												}
											}
											pas.setValue(value);
										}
									}
								}
								// Results are keyed by pageIndex. With two or more items the list
								// is sorted first, so the joined codes follow row order; one item
								// needs no sort.
								HashMap<Integer, ArrayList<PriceAlertStruct>> datas = new HashMap<Integer, ArrayList<PriceAlertStruct>>();
								String codes = "";
								if (temp_SS.size()>1) {
									Collections.sort(temp_SS, new MyCompare(pageIndex));
									datas.put(pageIndex, temp_SS);
									for (PriceAlertStruct pas : temp_SS) {
										codes = codes + "," + pas.getCode();
									}
									if (codes!=null && codes.startsWith(",")) {
										codes = codes.substring(1);
									}
								}else if (temp_SS.size()==1) {
									datas.put(pageIndex, temp_SS);
									codes = temp_SS.get(0).getCode();
								}
								if (!datas.isEmpty()) {
									Bundle data = new Bundle();
									data.putSerializable("datas", datas);
									data.putString(CODES, codes);
									Message msg = new Message();
									msg.setData(data);
									msg.what = GET_LIST;
									mHandler.sendMessage(msg);
								}else{
									mHandler.sendEmptyMessage(NO_DATAS);
								}
							}
						}else if (resultCode.equals("-1")) {
							mHandler.sendEmptyMessage(NO_DATAS);
						}else if (resultCode.equals("-3")) {
							mHandler.sendEmptyMessage(NO_DATAS);
						}
					}
				}
			}
			if (matchcount != -1) {
				MQS.matchingAlertCount = matchcount;
			}
			mHandler.sendEmptyMessage(DISMISS_PRO);
		};
	}
	
	/**
	 * Serializable so it can travel in a Bundle through putSerializable. It holds one popup's
	 * widgets; fields that the window kind does not use stay null.
	 */
	static class PriceViewHolder implements Serializable{
		private static final long serialVersionUID = 1L;
		TextView code,alert_text,name;
		EditText bid,ask,chg,chg_per,volume,callprice,alert_value;
		Button del,save,close;
		TableRow tb_callprice;
	}

	/**
	 * Looks up one code through the free_quote URL. It prefers NameEng when MQS.checkLan("en") is
	 * true and Name otherwise, falling back to NameEng when the chosen one is empty. Type "BULL"
	 * or "BEAR" sends CBBC_CODE, any other type CORRECT_CODE, and no data sends BAD_CODE.
	 */
	class Thread4GetStockName extends Thread {
		String mCode;
		PriceViewHolder mPvh;
		
		public Thread4GetStockName(String code,PriceViewHolder pvh) {
			mCode = code;
			mPvh = pvh;
		}
		
		@Override
		public void run() {
			super.run();
			String url_ = MQS.overall_resources.getString(R.string.free_quote);
			PriceAlertFormatter paf = new PriceAlertFormatter();
			HashMap<String, String> stock_data = paf.formatStockData4Names_Type(ConnectionTool.GetFromHttpServerForFree(url_+ "?code="+mCode));
			if (stock_data!=null && stock_data.size()!=0) {
				String type = stock_data.get("Type");
				String name = null;
				if (MQS.checkLan("en")){
					name = stock_data.get("NameEng");
				}else {
					name = stock_data.get("Name");
				}
				if (name == null || name.equals("")) {
					name = stock_data.get("NameEng");
				}
				Bundle data = new Bundle();
				data.putString(NAME, name);
				data.putSerializable(NAME_VIEW, mPvh);
				Message msg = new Message();
				msg.setData(data);
				if (type.equals("BULL")||type.equals("BEAR")) {
					msg.what = CBBC_CODE;
					mHandler.sendMessage(msg);
				}else {
					msg.what = CORRECT_CODE;
					mHandler.sendMessage(msg);
				}
			}else {
				Bundle data = new Bundle();
				data.putSerializable(NAME_VIEW, mPvh);
				Message msg = new Message();
				msg.setData(data);
				msg.what = BAD_CODE;
				mHandler.sendMessage(msg);
			}
		}
		
	}
	
	/**
	 * Resolves all row codes to names in one call to MQS.getStocksNames. It sends
	 * SUCCESS_GET_NAMES only when names come back; otherwise listitem_names keeps its earlier
	 * contents.
	 */
	class Thread4GetStockNames extends Thread{
		String codes = "";
		
		public Thread4GetStockNames(String codes) {
			this.codes = codes;
		}
		
		public void run() {
			super.run();
			if (codes!=null && !codes.equals("")) {
				ArrayList<String> names = MQS.getStocksNames(codes);
				if (names!= null && names.size()>0) {
					Bundle data = new Bundle();
					data.putStringArrayList(NAMES, names);
					Message msg = new Message();
					msg.setData(data);
					msg.what = SUCCESS_GET_NAMES;
					mHandler.sendMessage(msg);
				}
			}
			
		}
	}
	
	/**
	 * Shows the progress dialog first, then calls the delete URL for alertId. Result 0 sends
	 * SUCCESS_DEL_ALERT with the row position. -3 logs and then falls through to the -1 failure
	 * branch; any other parsed result sends no message.
	 */
	class Thread4DelAlert extends Thread {
		
		int position;
		String alertId;

		public Thread4DelAlert(int position, String alertId) {
			this.position = position;
			this.alertId = alertId;
		}
		
		public void run() {
			super.run();
			Bundle data = new Bundle();
    		data.putString(MSG, MQS.overall_resources.getString(R.string.alert_msg_deling));
    		Message msg = new Message();
    		msg.setData(data);
    		msg.what = SHOWPROCESS;
			mHandler.sendMessage(msg);
			String url = MQS.overall_resources.getString(R.string.alert_url_del)+"?aid="+alertId;
			String str = ConnectionTool.GetFromHttpServerForFree(url);
			if (str!=null && !str.equals("")) {
				PriceAlertFormatter paf = new PriceAlertFormatter();
				int result = paf.formatDelMsg(str);
				switch (result) {
				case 0:
					data = new Bundle();
					data.putInt(POSITION, position);
					msg = new Message();
					msg.setData(data);
					msg.what = SUCCESS_DEL_ALERT;
					mHandler.sendMessage(msg);
					break;
				case -3:
					System.err.println("PriceAlert: fail to del alert,cause:url's aid is null");
				case -1:
					mHandler.sendEmptyMessage(FAIL_DEL_ALERT);
					break;
				}
			}else{
				mHandler.sendEmptyMessage(FAIL_DEL_ALERT);
			}
		}
	}
	
	/**
	 * Sends one modified type/value pair for an existing alert, after showing the progress dialog.
	 */
	class Thread4ModifyAlert extends Thread{
		
		String alertId,code,alertType,value;
		
		public Thread4ModifyAlert(String alertId,String code,String alertType,String value) {
			this.alertId = alertId;
			// The code is normalised when the thread is constructed, on the calling thread, so
			// "00005" becomes "5".
			this.code = Integer.valueOf(code).toString();
			this.alertType = alertType;
			this.value = value;
		}
		
		public void run() {
			super.run();
			Bundle data = new Bundle();
    		data.putString(MSG, MQS.overall_resources.getString(R.string.alert_msg_modifying));
    		Message msg = new Message();
    		msg.setData(data);
    		msg.what = SHOWPROCESS;
			mHandler.sendMessage(msg);
			String url_base = MQS.overall_resources.getString(R.string.alert_url_modify);
			String url = url_base+"?aid="+alertId+"&uid="+ConnectionTool.uid+"&pid="+MQS.gcm_pid
					+"&alerttype="+alertType+"&code="+code+"&value="+value;
			String str = ConnectionTool.GetFromHttpServerForFree(url);
			if (str!=null && !str.equals("")) {
				PriceAlertFormatter paf = new PriceAlertFormatter();
				HashMap<String, String> result = paf.formatModifyMsges(str);
				if (result!=null && result.size()>0) {
					String resultCode = result.get("resultCode");
					if (resultCode!=null && resultCode.equals("0")) {
						mHandler.sendEmptyMessage(SUCCESS_MODIFY_ALERT);
					}else {
						mHandler.sendEmptyMessage(FAIL_MODIFY_ALERT);
					}
				}
			}else {
				mHandler.sendEmptyMessage(FAIL_MODIFY_ALERT);
			}
		}
	}
	
	/**
	 * Switches to the page, empties the list, sets the column title and shows the loading view
	 * before the fetch starts. Thread4GetAlerts reads pageIndex while it runs, so this value must
	 * be set first.
	 */
	void changPage(int index){
		pageIndex=index;
		listitem.clear();
		mAdapter.notifyDataSetChanged();
		switch (pageIndex) {
		case SS:
			alert_title_value.setText(MQS.overall_resources.getString(R.string.alert_title_triggeringvalue_one));
			break;
		case MATCHING:
			alert_title_value.setText(MQS.overall_resources.getString(R.string.alert_title_triggeringvalue_two));
			break;
		}
		showListView(false);
		new Thread4GetAlerts().start();
	}
	
	/**
	 * Orders alerts newest first by trigger time on SS and creation time on MATCHING, both parsed
	 * as longs. compare(item at 1000, item at 2000) returns 1, which puts the 2000 item first;
	 * equal times return 0.
	 */
	class MyCompare implements Comparator<PriceAlertStruct>{
		public MyCompare (int type){
			this.type = type;
		}
		
		
		int type;

		@Override
		public int compare(PriceAlertStruct pas1, PriceAlertStruct pas2) {
			long date1 = 0;
			long date2 = 0;
			int result = 0;
			switch (type) {
			case SS:
				date1 = Long.valueOf(pas1.getTriggerTime());
				date2 = Long.valueOf(pas2.getTriggerTime());
				break;
			case MATCHING:
				date1 = Long.valueOf(pas1.getTime());
				date2 = Long.valueOf(pas2.getTime());
				break;
			}
			if (date2>date1) {
				result = 1;
			}else if (date2<date1) {
				result = -1;
			}
			return result;
		}
		
	}
	
	/**
	 * Renders listitem rows; getItem and getItemId both return the position.
	 */
	class MyAdapter extends BaseAdapter{
		
		LayoutInflater mInflater;
		public MyAdapter(LayoutInflater mInflater) {
			this.mInflater = mInflater;
		}

		@Override
		public int getCount() {
			return listitem.size();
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
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder vh = null;
			if (convertView==null) {
				convertView = mInflater.inflate(R.layout.pricealert_listitem, null);
				// Minimum row height is 40 scaled by MQS.resize and MQS.density.
				convertView.setMinimumHeight((int)(40*MQS.resize*MQS.density));
				vh = new ViewHolder();
				vh.time = (TransTextView)convertView.findViewById(R.id.alert_item_time);
				vh.date = (TransTextView)convertView.findViewById(R.id.alert_item_date);
				vh.code = (TransTextView)convertView.findViewById(R.id.alert_item_code);
				vh.name = (TransTextView)convertView.findViewById(R.id.alert_item_name);
				vh.type = (TransTextView)convertView.findViewById(R.id.alert_item_type);
				vh.value = (TransTextView)convertView.findViewById(R.id.alert_item_value);
				vh.arrow = (ImageView)convertView.findViewById(R.id.alert_item_arrow);
				convertView.setTag(vh);
			}else{
				vh = (ViewHolder) convertView.getTag();
			}
			String time = "",name = "",value = "";
			PriceAlertStruct pas = listitem.get(position);
			// SS rows show trigger time and trigger value with the arrow hidden; MATCHING rows
			// show creation time and set value with the arrow visible.
			switch (pageIndex) {
			case SS:
				time = pas.getTriggerTime();
				value = pas.getTriggerValue();
				vh.arrow.setVisibility(ImageView.INVISIBLE);
				break;
			case MATCHING:
				time = pas.getTime();
				value = pas.getValue();
				vh.arrow.setVisibility(ImageView.VISIBLE);
				break;
			}
			String code = pas.getCode();
			// A name is shown only while the names list is aligned with the rows.
			if (listitem_names!=null && (listitem_names.size()==listitem.size())){
				name = listitem_names.get(position);
			}
			String type = pas.getAlerttype();
			try {
				// The time string is read as epoch milliseconds; one that does not parse is
				// skipped by the catch.
				Date mDate = new Date(Long.valueOf(time));
				time = mTimeFormat.format(mDate);
				vh.time.setText(time);
				String date = mDateFormat.format(mDate);
				vh.date.setText(date);
			} catch (Exception e) {
				e.printStackTrace();
			}
			vh.code.setText(StockFormatter.formatCode(code));
			vh.name.setText(name);
			// A type code missing from typenames is shown as the raw code.
			if (typenames.containsKey(type)) {
				type = typenames.get(type);
			}
			vh.type.setText(type);
			vh.value.setText(value);
			return convertView;
		}
		
	}
	
	/**
	 * Caches one list row's views, stored as the row view's tag.
	 */
	class ViewHolder{
		TransTextView time,date,code,name,type,value;ImageView arrow;
	}
	
	/**
	 * Strips commas and applies an upper-case K, M or B multiplier: "1,200" gives 1200.0 and
	 * "1.2M" gives 1200000.0. Null or "" gives null, and other non-numeric text throws
	 * NumberFormatException.
	 */
	public static Double FormatKMB(String data) {
		Double d = null;
		if (data != null){
			String s = data.replaceAll(",", "");
			if (s.equals("")) {
				d = null;
			}else if (s.endsWith("K")) {
				d = Double.parseDouble(s.substring(0, s.length() - 1)) * 1000.0;
			} else if (s.endsWith("M")) {
				d = Double.parseDouble(s.substring(0, s.length() - 1)) * 1000000.0;
			} else if (s.endsWith("B")) {
				d = Double.parseDouble(s.substring(0, s.length() - 1)) * 1000000000.0;
			}else {
				d = Double.parseDouble(s);
			}
		}
		
		return d;
	}

}
