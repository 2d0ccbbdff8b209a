/*
 * Shows a list of stock codes with live quotes, either as a plain watch list or, when
 * SettingHandler.portfolioType is "1", as a server-held portfolio whose rows also carry shares
 * held, average price, fee, date, profit/loss and market value. onResume loads the codes:
 * synchronously from MQS.aShareWatchListCode, or on a worker thread from the sync URL. It then
 * subscribes to quotes or starts a polling timer, depending on SettingHandler.updateType. Quote
 * pushes enter through _refresh, are merged into the static resultMap off the UI thread, and come
 * back as message codes that _refreshUI switches on to rebind MyAdapter and the totals bar. The
 * add/edit popup, drag reordering and edit-mode deletes change codes, resultMap and
 * mPorfolioStatus locally, then send HTTP GET calls on worker threads and report the outcome
 * through those same message codes.
 */
package com.talrotia.android.portfolio;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.dorravio.android.R;
import com.talrotia.android.MenuFragment;
import com.talrotia.android.ashare.AShareTool;
import com.talrotia.android.baseclass.RefreshContentFragment;
import com.talrotia.android.formatter.IQPortfolioFormatter;
import com.talrotia.components.TouchInterceptor;
import com.talrotia.components.TransTextView;
import com.talrotia.global.ConnectionTool;
import com.talrotia.global.MQS;
import com.talrotia.global.PortfolioCaculateUtil;
import com.talrotia.global.SettingHandler;
import com.talrotia.global.TCPCommunicate;
import com.talrotia.storage.struct.DataStruct;
import com.talrotia.storage.struct.QuoteQueue;
import com.talrotia.storage.struct.QuoteStruct;
import com.talrotia.storage.struct.portfliostruct.PorDataStruct;
import com.talrotia.utilities.ColorArrowUtil;
import com.talrotia.utilities.StockFormatter;
import com.talrotia.utilities.StringUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Most portfolio-only behaviour (detail rows, expansion arrows, drag and delete icons) also
 * requires WatchListMainFM.pageIndex to be 3; elsewhere rows behave as plain quote rows that open
 * the quote screen.
 */
public class ASharePortfolioFrag extends RefreshContentFragment implements View.OnClickListener{
	private View view;
	LinearLayout closeAll;
	LinearLayout openAll;
	private LinearLayout loadingLayout;
	private LinearLayout totalLayout;
	private TouchInterceptor listView;
	/**
	 * Display order of the codes, and the list the fragment mutates (drag, delete, add, sync); the
	 * adapter only sees a copy made by setCodes, so every change here must be followed by setCodes
	 * and notifyDataSetChanged.
	 */
	List<String> codes = new ArrayList<String>();
	List<String> specialCodes = new ArrayList<String>();
	/**
	 * Quote field ids sent with every subscribe and unsubscribe call; they are copied into
	 * fieldList by initField before onResume first uses them.
	 */
	private String[] fieldId = { "2", "3", "4", "34", "36", "40", "315", "327"};
	private List<String> fieldList = new ArrayList<String>();
	private MyAdapter adapter;
	/**
	 * Message that copies codes into the adapter, rebinds the list, recomputes the totals and
	 * reveals the list if the loading view is still up.
	 */
	private final int NOTIFY_ADAPTER = 1;
	TransTextView tv_total_mkt_val;
	TransTextView tv_total_pl_per;
	TransTextView total_mkt_val;
	TransTextView total_pl_per;
	ArrayList<HashMap<String, String>> listItem;
	ArrayList<HashMap<String, String>> listItem_first;
	TransTextView timestamp_textview;
	View footer;
	ArrayList<Object> totalList;
	ArrayList<String> codeNames;
	PopupWindow mAddWindow;
	AddViewHolder avh;
	ProgressDialog mPrgDlg;
	private List<String> deleteCodes = new ArrayList<String>();
	ArrayList<String> mEditCodes = new ArrayList<String>();
	ArrayList<String> mAddCodes = new ArrayList<String>();
	boolean isNeedRequest = true;
	/**
	 * Message codes from here on are posted to mHandler from worker threads and dispatched in
	 * _refreshUI; ADD_NEW_CODE is not a message but the index passed to showAddWindow to mean a
	 * new entry instead of a list row.
	 */
	public final int SUCCESS_GET_LIST = 1000;
	final int ISSAVING = 1001;
	final int SUCCESS_ADD  = 1002;
	final int DONE = 1003;
	final int SUCCESS_DEL = 1004;
	final int FAIL_ADD = 1005;
	final int CORRECT_CODE = 1006;
	final int BAD_CODE = 1007;
	final int SUCCESS_EDIT = 1008;
	final int DONE_EDIT = 1009;
	final int ERROR_CODE = 1020;
	final int ADD_NEW_CODE = -100;
	final int REFRESH_BOTTOM_DATA = 1010;
	/**
	 * Set by a drag drop or a delete tap; edit_finish reads it to decide whether the new order or
	 * the watch list must be saved.
	 */
	private boolean hasEdit;
	/**
	 * Endpoints read from string resources in initURL; url_userInfo is a query suffix starting
	 * with "&", so it is always appended after a query that already holds "?".
	 */
	String url_SyncPorfolio;
	String url_DeletePorfolio;
	String url_UpdatePorfolio;
	String url_UpdateOrder;
	String url_AddPorfolio;
	String url_userInfo;
	/**
	 * Only used in polling modes "2" and "3"; initTimer recreates both objects and destoryTimer
	 * cancels them on pause.
	 */
	private Timer portfolioTimer;
	private TimerTask portfolioTask;
	/**
	 * Per-code quote and holding data keyed by the full code string; worker threads (MyRunnable,
	 * Thread4Porfolio, sync) write it while getView reads it.
	 */
	public static Map<String, PorDataStruct> resultMap = new HashMap<String, PorDataStruct>();
	/**
	 * Snapshot of codes taken when edit mode starts, so a failed server delete can restore the
	 * previous list.
	 */
	private List<String> tempList = new ArrayList<String>();
	/**
	 * Rows parsed from the sync response, each a map with the keys code, priceAvg, shrHld,
	 * handingfee and date.
	 */
	public static ArrayList<HashMap<String, String>> listItem4iqPortfolio;
	/**
	 * Per-code expansion flag and order index; in portfolio mode a key here also marks the code as
	 * already in the portfolio for the duplicate check on save and for Compare.
	 */
	public static HashMap<String, PorfolioStatus> mPorfolioStatus = new HashMap<String, PorfolioStatus>();
	static String whichType = null;
	
	/**
	 * Totals computed by handleBottomData on a worker thread and read only when
	 * REFRESH_BOTTOM_DATA is handled.
	 */
	private PortfolioCaculateUtil.PortfolioEntity portfolioEntity;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.recent_search_layout, null);
		// URLs and the field list are filled here so they are ready before onResume, which is the
		// first place quote requests are sent with them.
		initURL();
		initField();
		initView();
		return view;
	}
	private void initURL(){
		// Replaces the shared sync list with a new empty one on every view creation.
		listItem4iqPortfolio = new ArrayList<HashMap<String, String>>();
		url_SyncPorfolio =  MQS.overall_resources.getString(R.string.sync_porfolio);
		url_UpdatePorfolio =  MQS.overall_resources.getString(R.string.update_porfolio);
		url_UpdateOrder =  MQS.overall_resources.getString(R.string.update_order);
		url_AddPorfolio =  MQS.overall_resources.getString(R.string.add_porfolio);
		url_DeletePorfolio =  MQS.overall_resources.getString(R.string.delete_porfolio);
		url_userInfo = "&uid="+ConnectionTool.uid+"&token="+ConnectionTool.login_token;
		whichType="6";
	}
	private void initField() {
		for (String id : fieldId) {
			fieldList.add(id);
		}
	}
	@Override
	public void onResume() {
		super.onResume();
		// The refresh button is hidden first and shown again only in manual mode "0".
		WatchListMainFM.refresh.setVisibility(View.GONE);
		initPortfolioCodes();
		if (SettingHandler.updateType.equals("1")) {
			sendQuoteRequest(codes, fieldList, "2");
		}else if(SettingHandler.updateType.equals("0")){
			WatchListMainFM.refresh.setVisibility(View.VISIBLE);
			sendQuoteRequest(codes, fieldList, "1");
		} else if (SettingHandler.updateType.equals("2")) {
			initTimer();
			// 000 is an octal literal for zero, so the first tick fires at once and then every
			// 3000 ms (5000 ms in mode "3").
			portfolioTimer.scheduleAtFixedRate(portfolioTask, 000, 3000);
		} else if (SettingHandler.updateType.equals("3")) {
			initTimer();
			portfolioTimer.scheduleAtFixedRate(portfolioTask, 000, 5000);
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Unsubscribes the current codes and stops polling, so nothing updates while the fragment
		// is paused; clearing mPorfolioStatus drops expansion state, which the next sync rebuilds.
		removeQuoteRequest(codes, fieldList);
		destoryTimer();
		mPorfolioStatus.clear();
	}
	private void initTimer() {
		// Any earlier timer is cancelled first so repeated onResume calls never leave two timers
		// posting ticks.
		destoryTimer();
		portfolioTimer = new Timer(true);
		// The task only posts message 201; the actual quote request is sent when _refreshUI
		// handles it, not on the timer thread.
		portfolioTask = new TimerTask() {
			@Override
			public void run() {
				mHandler.sendEmptyMessage(201);
			}
		};
	}
	private void showListView(boolean b){
		// true shows the list and hides the loading view; false does the reverse.
		if(b){
			loadingLayout.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
		}else{
			listView.setVisibility(View.GONE);
			loadingLayout.setVisibility(View.VISIBLE);
		}
	}
	private void destoryTimer() {
		// A cancelled java.util.Timer cannot schedule again, so both references are nulled and
		// initTimer builds new ones.
		if (portfolioTask != null) {
			portfolioTask.cancel();
			portfolioTask = null;
		}

		if (portfolioTimer != null) {
			portfolioTimer.cancel();
			portfolioTimer = null;
		}
	}
	private void initResultMap(){
		// Rebuilds resultMap with one empty PorDataStruct per code, holding only the code, so
		// later quote pushes have an entry to fill in.
		resultMap.clear();
		for (int i = 0; i < codes.size(); i++) {
			String code = codes.get(i);
			PorDataStruct pds = new PorDataStruct();
			pds.setCode(code);
			resultMap.put(code, pds);
		}
	}
	private void initPortfolioCodes() {
		// Both containers are cleared before either branch reloads them; if portfolioType is
		// neither "0" nor "1", the list stays empty.
		codes.clear();
		resultMap.clear();
		if (SettingHandler.portfolioType.equals("0")) {
			try {
				// addAll throws if the shared watch list is null; the catch leaves codes empty and
				// initResultMap then builds an empty map.
				codes.addAll(MQS.aShareWatchListCode);
			} catch (Exception e) {
				e.printStackTrace();
			}
			initResultMap();
		} else if (SettingHandler.portfolioType.equals("1")) {
			showListView(false);
			// The sync is a blocking HTTP call, so it runs on its own thread and reports back with
			// SUCCESS_GET_LIST, or with NOTIFY_ADAPTER when nothing came back.
			new Thread() {
				@SuppressWarnings("unchecked")
				public void run() {
					super.run();
					getSyncPorfolio(url_SyncPorfolio,url_userInfo);
					if (listItem4iqPortfolio != null && listItem4iqPortfolio.size() > 0) {
						// codes, resultMap and mPorfolioStatus are replaced together so each code
						// in the list has both a data entry and a status entry.
						codes.clear();
						resultMap.clear();
						mPorfolioStatus.clear();
						for (int i = 0; i < listItem4iqPortfolio.size(); i++) {
							HashMap<String, String> map = listItem4iqPortfolio.get(i);
							String code = map.get("code");
							codes.add(code);
							PorDataStruct ds = new PorDataStruct();
							String avg = map.get("priceAvg");
							String hld = map.get("shrHld");
							String fee = map.get("handingfee");
							// Holding fields are copied only when both average price and shares
							// are present; otherwise all four are blank, and getPL and getMV then
							// return blank for that row.
							if(!avg.equals("") && !hld.equals("")){
								// The average is rounded to three decimals for display, while cost
								// is computed from the raw map values; for example 100 shares at
								// 12.5 give cost "1250.0".
								ds.setPriceAvg(map.get("priceAvg").equals("")?"":StockFormatter.format3decimals(3, Double.valueOf(map.get("priceAvg"))));
								ds.setShrHld(map.get("shrHld"));
								ds.setHandingfee(fee);
								ds.setCost(getCost(map.get("shrHld"),map.get("priceAvg")));
							}else{
								ds.setPriceAvg("");
								ds.setShrHld("");
								ds.setHandingfee("");
								ds.setCost("");
							}
							ds.setDate(map.get("date")== null ? "" : map.get("date"));
							resultMap.put(code, ds);
							PorfolioStatus status = new PorfolioStatus();
							status.setCode(code);
							status.setExpanded(false);
							// The order is the row's position in the server response, which
							// Compare uses to sort codes.
							status.setOrder(String.valueOf(i));
							mPorfolioStatus.put(code, status);
						}
						// Since each order equals its list index, sorting keeps the server order;
						// codes without a status entry compare as equal.
						Collections.sort(codes, new Compare());
						mHandler.sendEmptyMessage(SUCCESS_GET_LIST);
					} else {
						mHandler.sendEmptyMessage(NOTIFY_ADAPTER);
					}
				};
			}.start();
		}
	}
	/**
	 * Rebuilds status entries from a fresh sync without touching codes or resultMap; entries are
	 * added or overwritten, and codes missing from the response stay in the map.
	 */
	public static void initPorfolioStatus(String url_SyncPorfolio,String url_userInfo){
		getSyncPorfolio(url_SyncPorfolio,url_userInfo);
		if (listItem4iqPortfolio != null && listItem4iqPortfolio.size() > 0) {
			for (int i = 0; i < listItem4iqPortfolio.size(); i++) {
				HashMap<String, String> map = listItem4iqPortfolio.get(i);
				String code = map.get("code");
				PorfolioStatus status = new PorfolioStatus();
				status.setCode(code);
				status.setExpanded(false);
				status.setOrder(String.valueOf(i));
				mPorfolioStatus.put(code, status);
			}
		}
	}
	@SuppressWarnings("unchecked")
	public static void getSyncPorfolio(String url_SyncPorfolio,String url_userInfo) {
		if (listItem4iqPortfolio != null){
			listItem4iqPortfolio.clear();
		}else{
			listItem4iqPortfolio = new ArrayList<HashMap<String, String>>();
		}
		
		new IQPortfolioFormatter();
		// The request is the sync URL plus "?cpcode=6" plus the uid/token suffix; the response
		// lines are cast to ArrayList before being parsed into row maps.
		ArrayList<HashMap<String, String>> list = IQPortfolioFormatter.format4Sync((ArrayList<String>)ConnectionTool.GetFromHttpServer4IqPortf(url_SyncPorfolio
				+ "?cpcode="
				+ "6"+ url_userInfo));
		if (list != null) {
			listItem4iqPortfolio.addAll(list);
		}
	}
	private void initView() {
		if (view != null) {
			// Edit mode always starts off here: hasEdit is false and WatchListMainFM.isShow is
			// false, so no delete or drag icons are drawn.
			hasEdit = false;
			WatchListMainFM.isShow = false;
			loadingLayout = (LinearLayout)view.findViewById(R.id.fullscreen_loading_style);
			totalLayout = (LinearLayout)view.findViewById(R.id.total_layout);
			listView = (TouchInterceptor) view.findViewById(R.id.listView);
			openAll = (LinearLayout) view.findViewById(R.id.open_all);
			closeAll = (LinearLayout) view.findViewById(R.id.close_all);
			// Only portfolio mode shows the totals bar and the add button in the shared header.
			if (SettingHandler.portfolioType.equals("1")) {
				totalLayout.setVisibility(View.VISIBLE);
				WatchListMainFM.add_protfolio.setVisibility(View.VISIBLE);
			}
			adapter = new MyAdapter();
			listView.setAdapter(adapter);
			tv_total_mkt_val = (TransTextView) view.findViewById(R.id.tv_total_mkt_val);
			tv_total_pl_per = (TransTextView) view.findViewById(R.id.tv_total_pl_per);
			total_mkt_val = (TransTextView) view.findViewById(R.id.total_mkt_val);
			total_pl_per = (TransTextView) view.findViewById(R.id.total_pl_per);
			tv_total_mkt_val.setText(MQS.overall_resources.getString(R.string.allMV));
			tv_total_pl_per.setText(MQS.overall_resources.getString(R.string.allPL_per));
			listItem = new ArrayList<HashMap<String, String>>();
			listItem_first = new ArrayList<HashMap<String, String>>();
			// Drag reordering goes through mDropListener, which only changes codes locally until
			// edit_finish saves the order.
			listView.setDropListener(mDropListener);
			// The shared header buttons and the expand/collapse-all bars all route to onClick,
			// which dispatches by view id.
			WatchListMainFM.edit_mywatch.setOnClickListener(this);
			WatchListMainFM.edit_finish.setOnClickListener(this);
			WatchListMainFM.add_protfolio.setOnClickListener(this);
			WatchListMainFM.refresh.setVisibility(View.GONE);
			openAll.setOnClickListener(this);
			closeAll.setOnClickListener(this);
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
						long arg3) {
					// Edit mode is detected from whether the first visible row shows its drag
					// icon, which getView sets only while WatchListMainFM.isShow is true on page
					// 3.
					if (arg0.getChildAt(0) != null
							&& arg0.getChildAt(0).findViewById(R.id.drag_icon).getVisibility() == View.VISIBLE) {
						//如果是投资组合类型
						if(SettingHandler.portfolioType.equals("1")){
							// In edit mode a row tap toggles the popup, filled with that row's
							// holding; arg2 is the list position and indexes codes in
							// showAddWindow.
							if(mAddWindow!=null){
								if(mAddWindow.isShowing()){
									closeAddWindow();
								}else{
									avh.code.requestFocus();
									showAddWindow(arg2);
								}
							}else{
								showAddWindow(arg2);
							}
						}
					}else{
						// Positions past the end of codes are ignored.
						if(arg2<codes.size()){
							if(SettingHandler.portfolioType.equals("1")&&WatchListMainFM.pageIndex==3){
								// getChildAt counts only visible children, so the list position is
								// offset by the first visible position; the flag is also stored in
								// mPorfolioStatus so a later rebind draws the same state.
								if(adapter.isClosed(arg0.getChildAt(arg2-arg0.getFirstVisiblePosition()))){
									adapter.openView(arg0.getChildAt(arg2
											- arg0.getFirstVisiblePosition()),arg2);
									mPorfolioStatus.get(codes.get(arg2)).setExpanded(true);
								}else{
									adapter.closeView(arg0.getChildAt(arg2
											- arg0.getFirstVisiblePosition()));
									mPorfolioStatus.get(codes.get(arg2)).setExpanded(false);
								}
							}else{
								// Outside the portfolio page a tap opens the quote screen for the
								// tapped code.
								String code = codes.get(arg2);
								MQS.searchCode = code;
								MQS.isAShare = true;
								MQS.jumpToQuote = MQS.isRTUser();
								MenuFragment.changeMainMenu(MenuFragment.QUOTE);
							}
						}
					}
				}
			});
		}
	}
	@Override
	public void _refresh(List<DataStruct> dataStructList) {
		// The runnable copies codes and the pushed data, and the merge runs on the shared executor
		// so parsing stays off the UI thread.
		MyRunnable myRunnable = new MyRunnable(codes,dataStructList);
		MQS.refreshExecutorService.execute(myRunnable);
	}
	@Override
	public void _refreshUI(Message msg) {
		switch (msg.what) {
		case NOTIFY_ADAPTER:
			adapter.setCodes(codes);
			adapter.notifyDataSetChanged();
			// Totals are recomputed after every rebind; null means no cached deleted codes are
			// passed on.
			handleBottomData(null);
			if(listView.getVisibility()==View.GONE){
				showListView(true);
			}
			break;
		case SUCCESS_GET_LIST:
			showListView(true);
			adapter.setCodes(codes);
			adapter.notifyDataSetChanged();
			// Only push mode "1" and manual mode "0" subscribe here; in polling modes the timer
			// started by onResume already sends requests for the new codes.
			if (SettingHandler.updateType.equals("1")) {
				sendQuoteRequest(codes, fieldList, "2");
			}else if(SettingHandler.updateType.equals("0")){
				WatchListMainFM.refresh.setVisibility(View.VISIBLE);
				sendQuoteRequest(codes, fieldList, "1");
			}
			break;
		// Timer tick from initTimer: requests the full code list again.
		case 201:
			sendQuoteRequest(codes, fieldList, "1");
			break;
		case ISSAVING:
			// The popup is closed before the saving dialog appears; the dialog is created once,
			// cannot be cancelled, and is reused for later saves.
			if (mAddWindow != null) {
				mAddWindow.dismiss();
			}
			if (mPrgDlg == null) {
				mPrgDlg = new ProgressDialog(MQS.overall_activity);
				mPrgDlg.setCancelable(false);
				mPrgDlg.setMessage(MQS.overall_resources.getString(R.string.saving));
			}
			mPrgDlg.show();
			break;
		case SUCCESS_ADD:
			if(mPrgDlg!=null){
				mPrgDlg.dismiss();
			}
			adapter.setCodes(codes);
			adapter.notifyDataSetChanged();
			Toast.makeText(MQS.overall_context, MQS.overall_resources.getString(R.string.save_success), Toast.LENGTH_SHORT).show();
			if (SettingHandler.updateType.equals("1")) {
				// Only the newly added code, held alone in mAddCodes, is subscribed; the other
				// codes are already subscribed.
				sendQuoteRequest(mAddCodes, fieldList, "2");
			}else if(SettingHandler.updateType.equals("0")){
				sendQuoteRequest(mAddCodes, fieldList, "1");
			}
			break;
		case DONE:
			// On the add path DONE is posted right after the add worker is started, so the dialog
			// closes and the form resets before the server answers; SUCCESS_ADD or FAIL_ADD comes
			// later.
			if (mPrgDlg != null) {
				mPrgDlg.dismiss();
			}
			if (mAddWindow != null) {
				closeAddWindow();
			}
			initAddViewHolder(avh);
			adapter.notifyDataSetChanged();
			break;
		case SUCCESS_DEL:
			// Sends a remove command for deleteCodes over the TCP sender when one exists; the
			// finally block clears the list and rebinds whether or not the send threw.
			try {
				if(TCPCommunicate.tcpConnectController != null && TCPCommunicate.tcpConnectController.getTCPSender()!=null){
					TCPCommunicate.tcpConnectController.getTCPSender()
						.sendRemoveQuoteCommand(deleteCodes,fieldList);
				}
			} catch (Exception e) {
				showListView(true);
				e.printStackTrace();
			}finally{
				deleteCodes.clear();
				adapter.setCodes(codes);
				adapter.notifyDataSetChanged();
			}
			break;
		case FAIL_ADD:
			// Also used for failed deletes and failed edits; it only closes the dialog and shows
			// the save-failed toast.
			if (mPrgDlg != null) {
				mPrgDlg.dismiss();
			}
			Toast.makeText(MQS.overall_context, MQS.overall_resources.getString(R.string.save_failed), Toast.LENGTH_SHORT).show();
			break;
		case CORRECT_CODE:
			// CORRECT_CODE is only sent when the lookup returned at least two entries: entry 1 is
			// shown when the language is "en", entry 0 otherwise.
			if (MQS.checkLan("en")) {
				avh.name.setText(codeNames.get(1));
			} else {
				avh.name.setText(codeNames.get(0));
			}
			break;
		case BAD_CODE:
			if (mPrgDlg != null) {
				mPrgDlg.dismiss();
			}
			// An invalid code clears both code and name so the lookup runs again when the field
			// next loses focus.
			avh.code.setText("");
			avh.code.requestFocus();
			avh.name.setText("");
			Toast.makeText(MQS.overall_context, MQS.overall_resources.getString(R.string.code_bad), Toast.LENGTH_SHORT).show();
			break;
		case SUCCESS_EDIT:
			if (mPrgDlg != null) {
				mPrgDlg.dismiss();
			}
			Toast.makeText(MQS.overall_context,MQS.overall_resources.getString(R.string.save_success), Toast.LENGTH_SHORT).show();
			break;
		case DONE_EDIT:
			if (mPrgDlg != null) {
				mPrgDlg.dismiss();
			}
			break;
		case ERROR_CODE:
			Toast.makeText(MQS.overall_context,MQS.overall_resources.getString(R.string.code_error), Toast.LENGTH_SHORT).show();
			break;
		case REFRESH_BOTTOM_DATA:
			// A zero total present value shows dashes in black instead of numbers.
			if(portfolioEntity.totalPresentValue == 0){
				total_mkt_val.setText("--");
				total_pl_per.setText("--");
				total_pl_per.setTextColor(Color.BLACK);
			}else{
				String totalMV = "";
				// Values under 1000 are rounded half up to a whole number, for example 999.6 + 0.5
				// = 1000.1, which casts to 1000; larger values use formatTo3DB_KBM.
				if (portfolioEntity.totalPresentValue < 1000) {
					totalMV = (long)(portfolioEntity.totalPresentValue + 0.5) +"";
				}else{
					totalMV = StringUtil.formatTo3DB_KBM(portfolioEntity.totalPresentValue);
				}
				total_mkt_val.setText(totalMV);
				String totalPL = "";
				// Positive totals get a "+" sign, negatives keep their own sign, and exactly zero
				// shows "0"; the text reads total(percent%), coloured by the sign of totalPL.
				if(portfolioEntity.totalPL > 0.0) {
					totalPL = "+" + StringUtil.formatTo3DB_KBM(portfolioEntity.totalPL);
				}else if(portfolioEntity.totalPL < 0.0) {
					totalPL = StringUtil.formatTo3DB_KBM(portfolioEntity.totalPL);
				}else{
					totalPL = "0";
				}
				String PLPer = "";
				if(Double.valueOf(portfolioEntity.totalPL_Per) > 0.0){
					PLPer = "+" + StockFormatter.formatRoundNumber3DB(portfolioEntity.totalPL_Per + "") ;
				}else{
					PLPer = "" + StockFormatter.formatRoundNumber3DB(portfolioEntity.totalPL_Per + "");
				}
				total_pl_per.setText(totalPL + "(" + PLPer + "%)");
				total_pl_per.setTextColor(ColorArrowUtil.getColor(portfolioEntity.totalPL));
			}
			break;
		default:
			break;
		}
	}
	@Override
	public void changeCode(String code) {
		// The code argument is ignored; the whole list is requested again.
		sendQuoteRequest(codes, fieldList, "1");
	}
	/**
	 * The click listener is attached only when a new holder is built. It reads the row's code from
	 * the tag that getView sets on the stock view at each bind.
	 */
	ViewHolder initViewHolder(View convertView, final String code) {
		// The tag is only set by getView after this returns, so a newly inflated view always gets
		// a new holder here.
		ViewHolder holder = (ViewHolder) convertView.getTag();
		if (holder == null) {
			holder = new ViewHolder();
			holder.stock = (LinearLayout)convertView.findViewById(R.id.stock);
			holder.delete_icon = (ImageView) convertView.findViewById(R.id.delete_icon);
			holder.code = (TransTextView) convertView.findViewById(R.id.code);
			holder.arrow = (ImageView) convertView.findViewById(R.id.arrow_img);
			holder.nominal = (TransTextView) convertView.findViewById(R.id.nominal);
			holder.name = (TransTextView) convertView.findViewById(R.id.name);
			holder.change = (TransTextView) convertView.findViewById(R.id.change);
			holder.change_per = (TransTextView)convertView.findViewById(R.id.change_per);
			holder.drag_icon = (ImageView) convertView.findViewById(R.id.drag_icon);
			holder.layout4iq = (LinearLayout)convertView.findViewById(R.id.layout4iq);
			holder.iv_flag = (ImageView)convertView.findViewById(R.id.iv_flag);
			holder.pl = (TransTextView)convertView.findViewById(R.id.tv_pl);
			holder.pl_per = (TransTextView)convertView.findViewById(R.id.tv_pl_per);
			holder.avg_price = (TransTextView)convertView.findViewById(R.id.tv_avg_price);
			holder.cost = (TransTextView)convertView.findViewById(R.id.tv_cost);
			holder.hld_shr = (TransTextView)convertView.findViewById(R.id.tv_hld_shr);
			holder.mv = (TransTextView)convertView.findViewById(R.id.tv_mv);
			if(SettingHandler.portfolioType.equals("1")&&WatchListMainFM.pageIndex==3){
				holder.stock.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if(!WatchListMainFM.isShow){
							MQS.searchCode = (String) v.getTag();
							MQS.isAShare = true;
							MQS.jumpToQuote = MQS.isRTUser();
							MenuFragment.changeMainMenu(MenuFragment.QUOTE);
						}
					}
				});
			}
		}
		return holder;
	}
	private class ViewHolder {
		/**
		 * stock is the tappable quote area whose tag holds the row code; layout4iq is the
		 * expandable holding detail and iv_flag its arrow.
		 */
		LinearLayout stock;
		ImageView delete_icon;
		TransTextView code;
		TransTextView nominal;
		TransTextView name;
		TransTextView change;
		TransTextView change_per;
		ImageView arrow;
		ImageView drag_icon;
		LinearLayout layout4iq;
		ImageView iv_flag;
		TransTextView pl;
		TransTextView pl_per;
		TransTextView avg_price;
		TransTextView cost;
		TransTextView hld_shr;
		TransTextView mv;
	}
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.add_protfolio:
			// The add button opens the popup empty, using ADD_NEW_CODE, or closes it when it is
			// already showing.
			if (mAddWindow != null) {
				if (mAddWindow.isShowing()) {
					closeAddWindow();
				} else {
					avh.code.requestFocus();
					showAddWindow(ADD_NEW_CODE);
				}
			}else{
				showAddWindow(ADD_NEW_CODE);
			}
			break;
		case R.id.open_all:
			// Expand and collapse all work by setting every status flag and rebinding, since
			// getView reads the flags.
			adapter.openAllViews4();
			break;
		case R.id.close_all:
			adapter.closeAllViews4();
			break;
		case R.id.edit_mywatch:
			// Entering edit mode snapshots codes into tempList and clears pending deletes, so a
			// failed delete can be rolled back to this exact list.
			adapter.openAllViews4();
			WatchListMainFM.changeEditState(true,true);
			hasEdit = false;
			tempList.clear();
			tempList.addAll(codes);
			deleteCodes.clear();
			adapter.notifyDataSetChanged();
			break;
		case R.id.edit_finish:
			// Leaving edit mode: the watch list is saved locally, while in portfolio mode the
			// order, deletes and pending edits are each sent to the server on their own thread.
			WatchListMainFM.changeEditState(false,true);
			if (hasEdit) {
				if(!SettingHandler.portfolioType.equals("1")){
					// Watch-list mode: deleted codes leave resultMap, the edited list is saved
					// through MQS.editWatchList and their quotes are unsubscribed.
					for (String code : deleteCodes) {
						resultMap.remove(code);
					}
					MQS.editWatchList(codes, true);
					hasEdit = false;
					if(codes.size()<=0){
						mHandler.sendEmptyMessage(10003);
					}
					removeQuoteRequest(deleteCodes, fieldList);
					deleteCodes.clear();
				}else{
					if(codes.size()!=0){
						new Thread(){
							@Override
							public void run() {
								// Builds one order update for the whole list; for codes A and B
								// the params are "?cpcode=6,6&ccode=A,B&corderno=0,1", with the
								// new order being each code's position in codes.
								String url_cpcode = "?cpcode=";
								String url_code = "&ccode=";
								String url_order = "&corderno=";
								for (int i = 0; i < mPorfolioStatus.size(); i++) {
									String code = codes.get(i);
									PorfolioStatus status = mPorfolioStatus.get(code);
									if(i==mPorfolioStatus.size()-1){
										url_cpcode += "6";
										url_code += code;
										url_order += i;
									}else{
										url_cpcode += "6,";
										url_code += code +",";
										url_order += i+",";
									}
								}
								updatePorfolioOrder(url_cpcode+url_code+url_order);
							};
						}.start();
					}else{
						// With no codes left the totals bar shows dashes instead of posting an
						// order.
						total_mkt_val.setText("---");
						total_pl_per.setText("---(---)");
						total_pl_per.setTextColor(Color.BLACK);
					}
				} 
			}
			if(SettingHandler.portfolioType.equals("1")){
				// Deletes go to the server in one call; on success their quotes are unsubscribed
				// and their data dropped, on failure codes are restored from tempList and status
				// entries are recreated at their old positions.
				if(deleteCodes.size()>0){
					new Thread(){
						@Override
						public void run() {
							if(delPorfolio(deleteCodes)){
								removeQuoteRequest(deleteCodes, fieldList);
								for (String code : deleteCodes) {
									resultMap.remove(code);
								}
								deleteCodes.clear();
							}else{
								codes.clear();
								codes.addAll(tempList);
								for (String code : deleteCodes) {
									if(!mPorfolioStatus.containsKey(code)){
										PorfolioStatus status = new PorfolioStatus();
										status.setCode(code);
										status.setExpanded(false);
										status.setOrder(String.valueOf(tempList.indexOf(code)));
										mPorfolioStatus.put(code, status);
									}
								}
								deleteCodes.clear();
								mHandler.sendEmptyMessage(FAIL_ADD);
								mHandler.sendEmptyMessage(NOTIFY_ADAPTER);
							}	
							// Totals are recomputed on both outcomes, after the list has been
							// restored or trimmed.
							handleBottomData(null);
						};
					}.start();
				}
				// Pending popup edits are copied into parallel arrays on the UI thread before the
				// worker starts, so mEditCodes can be cleared right away.
				if(mEditCodes.size()>0){
					final int size = mEditCodes.size();
					// This local array named codes shadows the field only inside this block;
					// setCodes below uses the field again.
					final String[] codes = new String[size];
					final String[] hlds = new String[size];
					final String[] avgs = new String[size];
					final String[] fees = new String[size];
					final String[] dates = new String[size];
					PorDataStruct ds ;
					for (int i = 0; i < size; i++) {
						ds = resultMap.get(mEditCodes.get(i));
						if (ds != null) {
							codes[i] = ds.getCode();
							hlds[i] = ds.getShrHld();
							avgs[i] = ds.getPriceAvg();
							fees[i] = ds.getHandingfee();
							dates[i] = ds.getDate();
						}
					}
					new Thread(){
						@Override
						public void run() {
							if(!update2Porfolio(MQS.overall_context,url_UpdatePorfolio, url_userInfo, codes, hlds, avgs, fees,dates)){
								mHandler.sendEmptyMessage(FAIL_ADD);
							}
						};
					}.start();
					mEditCodes.clear();
				}
			}
			// Runs on every edit_finish, so the adapter drops the edit-mode icons and shows the
			// current codes.
			adapter.setCodes(codes);
			adapter.notifyDataSetChanged();
			break;
		default:
			break;
		}
	}
	private boolean delPorfolio(List<String> deleteCodes){
		// Returns false without any request when there is nothing to delete; otherwise the server
		// must answer with a first line equal, ignoring case, to "true".
		boolean flag = false;
		if(deleteCodes.size()>0){
			// Unlike the order update, a single cpcode is sent here; codes are comma-joined, for
			// example "&ccode=A,B".
			String url_cpcode = "?cpcode=6";
			String url_code = "&ccode=";
			for (int i = 0; i < deleteCodes.size(); i++) {
				if(i==deleteCodes.size()-1){
					url_code += deleteCodes.get(i);
				}else{
					url_code += deleteCodes.get(i) +",";
				}
			}
			List<String> result = ConnectionTool.GetFromHttpServer4IqPortf(url_DeletePorfolio +url_cpcode+url_code+url_userInfo);
			if(result != null && result.size()>0){
				if(result.get(0).equalsIgnoreCase("true")){
					flag =  true;
				}
			}
		}
		return flag;
	}
	private boolean updatePorfolioOrder(String params){
		boolean flag = false;
		// Same success rule as the delete: true only if the first response line is "true",
		// ignoring case.
		List<String> result = ConnectionTool.GetFromHttpServer4IqPortf(url_UpdateOrder +params+url_userInfo);
		if(result != null && result.size()>0){
			if(result.get(0).equalsIgnoreCase("true")){
				flag =  true;
			}
		}
		return flag;
	}
	private String getCost(String hld_shr,String avg_price){
		// Shares are parsed as a long and the average as a double, for example "100" and "12.5"
		// give "1250.0"; either input blank gives "", and non-integer shares throw
		// NumberFormatException.
		if(!hld_shr.equals("") && !avg_price.equals("")){
			return String.valueOf(Long.valueOf(hld_shr)*Double.valueOf(avg_price));
		}
		return "";
	}
	private String getPL(String nominal,String cost,String hld_shr,String fee){
		String PL = "";
		// PL = price × shares − cost − fee, for example 13 × 100 − 1250 − 5 = "45.0"; it is blank
		// when the price or shares are blank or shares are zero, and a blank cost or fee counts as
		// zero.
		if(!nominal.equals("") && !hld_shr.equals("") && Long.valueOf(hld_shr) != 0){
			double cacul_cost = 0d;
			double cacul_fee = 0d;
			double cacul_nominal = Double.valueOf(nominal);
			if(!cost.equals("")){
				cacul_cost = Double.valueOf(cost);
			}
			if(!fee.equals("")){
				cacul_fee = Double.valueOf(fee);
			}
			PL = String.valueOf(cacul_nominal*Long.valueOf(hld_shr)-cacul_cost-cacul_fee);
		}
		return PL;
	} 
	private String getPL_Per(String pl,String cost){
		// Returns the plain ratio, not a percentage, for example 45 / 1250 = 0.036; setExpandTexts
		// multiplies by 100. It is blank when either value is blank or cost is zero.
		if(!pl.equals("") && !cost.equals("")){
			if(Double.valueOf(cost) != 0d){
				return String.valueOf(Double.valueOf(pl)/Double.valueOf(cost));
			}
		}
		return "";
	}
	private String getMV(String nominal,String hld_shr){
		// Market value = price × shares, for example 13 × 100 = "1300.0"; blank under the same
		// conditions as getPL.
		if(!nominal.equals("") && !hld_shr.equals("") && Long.valueOf(hld_shr) != 0){
			return String.valueOf(Double.valueOf(nominal)*Long.valueOf(hld_shr));
		}
		return "";
	}
	public static boolean add2Porfolio(Context ctx,String url_AddPorfolio,String url_userInfo,String code,String hld_shr,String avg_price,String fee,String date){
		boolean flag = false;
		// Every holding field goes into one GET query with a single cpcode; values and the date
		// are concatenated as given.
		String params = "?cpcode="+"6"+"&ccode="+code+"&choldingshares="+hld_shr+"&cavgprice="+avg_price+"&chandingfee="+fee+"&yyyyMMdd="+date;
		List<String> result = ConnectionTool.GetFromHttpServer4IqPortf(url_AddPorfolio+params+url_userInfo);
		if(result != null && result.size()>0){
			if(result.get(0).equalsIgnoreCase("true")){
				flag =  true;
			}
		}
		return flag;
	}
	private boolean update2Porfolio(Context ctx,String url_UpdatePorfolio,String url_userInfo,String code,String hld_shr,String avg_price,String fee,String date){
		boolean flag = false;
		// Same query as add2Porfolio, sent to the update URL for one code.
		String params = "?cpcode="+"6"+"&ccode="+code+"&choldingshares="+hld_shr+"&cavgprice="+avg_price+"&chandingfee="+fee+"&yyyyMMdd="+date;
		List<String> result = ConnectionTool.GetFromHttpServer4IqPortf(url_UpdatePorfolio+params+url_userInfo);
		if(result != null && result.size()>0){
			if(result.get(0).equalsIgnoreCase("true")){
				flag =  true;
			}
		}
		return flag;
	}
	private boolean update2Porfolio(Context ctx,String url_UpdatePorfolio,String url_userInfo,String[] codes,String[] hld_shrs,String[] avg_prices,String[] fees,String[] dates){
		// Batch update: each parameter is a comma list aligned by index, for example two rows give
		// "?cpcode=6,6&ccode=A,B&choldingshares=100,200" and so on for price, fee and date.
		boolean flag = false;
		String url_cpcode = "?cpcode=";
		String url_code = "&ccode=";
		String url_hld = "&choldingshares=";
		String url_avg = "&cavgprice=";
		String url_fee = "&chandingfee=";
		String url_date = "&yyyyMMdd=";
		String code,hld,avg,fee,date;
		for (int i = 0; i < codes.length; i++) {
			code = codes[i];
			hld = hld_shrs[i];
			avg = avg_prices[i];
			fee = fees[i];
			date = dates[i];
			if(i==codes.length-1){
				url_cpcode += "6";
				url_code += code;
				url_hld += hld;
				url_avg += avg;
				url_fee += fee;
				url_date += date;
			}else{
				url_cpcode += "6,";
				url_code += code +",";
				url_hld += hld+",";
				url_avg += avg+",";
				url_fee += fee+",";
				url_date += date+",";
			}
		}
		String params = url_cpcode+url_code+url_hld+url_avg+url_fee+url_date;
		List<String> result = ConnectionTool.GetFromHttpServer4IqPortf(url_UpdatePorfolio+params+url_userInfo);
		if(result != null && result.size()>0){
			if(result.get(0).equalsIgnoreCase("true")){
				flag =  true;
			}
		}
		return flag;
	}
 	/**
 	 * Three outcomes that callers rely on: null when the request fails, a one-entry list holding
 	 * "" when the response is empty or its first line has no "{", and otherwise the names parsed
 	 * from the first line only.
 	 */
 	public static ArrayList<String> getStocksNames(Context context,String code){
		ArrayList<String> codes = null;
		List<String> list = ConnectionTool.GetFromHttpServer4IqPortf(MQS.overall_resources.getString(R.string.portfolio_rt_for_free)+"?code="+code);
		if(list == null){
			codes = null;
		}else if(list.size() == 0){
			list.add("");
			return (ArrayList<String>)list;
		}else{
			IQPortfolioFormatter iqFormatter = new IQPortfolioFormatter();
			for(String str : list){
				if(str.indexOf("{") < 0){
					list.clear();
					list.add("");
					return (ArrayList<String>)list;
				}
				codes = iqFormatter.format4CodeName(str);
				break;
			}
		}
		return codes;
	}
	void closeAddWindow(){
		if(mAddWindow!=null&&mAddWindow.isShowing()){
			mAddWindow.dismiss();
		}
	}
	void showAddWindow(int index){
		// The popup and its field listeners are built only on the first call and reused
		// afterwards; only the save listener and the field contents are reset on each call.
		if(mAddWindow == null){
			Context ctx = MQS.overall_context.getApplicationContext();
			View addView = LayoutInflater.from(ctx).inflate(R.layout.portfolio_iqlist_addview, null);
			avh = new AddViewHolder();
			avh.code = (EditText)addView.findViewById(R.id.code);
			avh.name = (TextView)addView.findViewById(R.id.name);
			avh.hld_shr = (EditText)addView.findViewById(R.id.holdingshares);
			avh.avg_price = (EditText)addView.findViewById(R.id.avgprice);
			avh.fee = (EditText)addView.findViewById(R.id.fee);
			avh.date = (TextView)addView.findViewById(R.id.date);
			avh.save = (Button)addView.findViewById(R.id.save);
			avh.close = (Button)addView.findViewById(R.id.close);
			View.OnTouchListener onTouch = new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent ev) {
					v.clearFocus();
					v.requestFocus();
					return false;
				}
			};
			avh.code.setOnTouchListener(onTouch);
			avh.hld_shr.setOnTouchListener(onTouch);
			avh.avg_price.setOnTouchListener(onTouch);
			avh.fee.setOnTouchListener(onTouch);
			View.OnFocusChangeListener focusListener = new View.OnFocusChangeListener() {
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					if(hasFocus){
						EditText et = (EditText)v;
						// On focus the cursor is placed after the existing text.
						et.setSelection(et.getText().length());
					}
				}
			};
			avh.hld_shr.setOnFocusChangeListener(focusListener);
			avh.avg_price.setOnFocusChangeListener(focusListener);
			avh.fee.setOnFocusChangeListener(focusListener);
			avh.hld_shr.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start, int before,
						int count) {
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {
				}

				@Override
				public void afterTextChanged(Editable s) {
					int length = s.length();
					// Shares are capped at 10 characters; the setText call runs this watcher
					// again, which stops because the length is then 10.
					if(length>10){
						avh.hld_shr.setText(s.subSequence(0, 10));
						avh.hld_shr.setSelection(10);
					}
				}
			});
			avh.avg_price.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start, int before,
						int count) {
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {
				}

				@Override
				public void afterTextChanged(Editable s) {
					String str = s.toString();
					int index;
					// Average price rules: a leading "00" resets the whole text to "0" (for
					// example "005" becomes "0"), a leading "." becomes "0.", and a leading zero
					// not followed by "." is dropped, so "05" becomes "5".
					if (str.startsWith("00")) {
						str = "0";
						avh.avg_price.setText(str);
						avh.avg_price.setSelection(str.length());
					}else if(str.startsWith(".")){
						str = "0.";
						avh.avg_price.setText(str);
						avh.avg_price.setSelection(str.length());
					}else if(str.startsWith("0") && str.length() >= 2 && !str.startsWith("0.")){
						str = str.substring(1, str.length());
						avh.avg_price.setText(str);
						avh.avg_price.setSelection(str.length());
					} else {
						index = str.indexOf(".");
						// The substring from the dot includes the dot, so more than 4 characters
						// means over three decimals; "1.2345" is cut to "1.234".
						if(index != -1 && str.substring(index, str.length()).length() > 4){
							str = str.substring(0, index+4);
							avh.avg_price.setText(str);
							avh.avg_price.setSelection(str.length());
						}else{
							// Length caps: a 10-character text ending in "." loses the dot (for
							// example "123456789." becomes "123456789"), 11 characters are cut to
							// 10 when ending in "." or holding no dot, and 12 characters holding a
							// dot are cut to 11.
							switch (str.length()) {
							case 10:
								if(str.endsWith(".")){
									str = s.subSequence(0, 9).toString();
									avh.avg_price.setText(str);
									avh.avg_price.setSelection(str.length());
								}
								break;
							case 11:
								if(str.endsWith(".")){
									str = s.subSequence(0, 10).toString();
									avh.avg_price.setText(str);
									avh.avg_price.setSelection(str.length());
								}else if(index == -1){
									str = s.subSequence(0, 10).toString();
									avh.avg_price.setText(str);
									avh.avg_price.setSelection(str.length());
								}
								break;
							case 12:
								if(index != -1){
									str = s.subSequence(0, 11).toString();
									avh.avg_price.setText(str);
									avh.avg_price.setSelection(str.length());
								}
								break;
							default:
								break;
							}
						}
					}
				}
			});
			avh.fee.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start, int before,
						int count) {
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {
				}

				@Override
				public void afterTextChanged(Editable s) {
					String str = s.toString();
					int index;
					// Fee follows the same leading-zero rules as the average price but keeps two
					// decimals.
					if(str.startsWith("00")){
						str = "0";
						avh.fee.setText(str);
						avh.fee.setSelection(str.length());
					}else if(str.startsWith(".")){
						str = "0.";
						avh.fee.setText(str);
						avh.fee.setSelection(str.length());
					}else if(str.startsWith("0") && str.length() >= 2 && !str.startsWith("0.")){
						str = str.substring(1, str.length());
						avh.fee.setText(str);
						avh.fee.setSelection(str.length());
					}else{
						index = str.indexOf(".");
						if(index != -1 && str.substring(index, str.length()).length() > 3){
							// A third decimal after ".00" becomes ".01", so "5.001" becomes
							// "5.01", while any other third decimal is dropped, so "5.129" becomes
							// "5.12".
							if(str.substring(index, index+3).equals(".00")){
								str = str.substring(0, index+2) + "1";
							}else{
								str = str.substring(0, index+3);
							}
							avh.fee.setText(str);
							avh.fee.setSelection(str.length());
						}else{
							switch (str.length()) {
							case 10:
								if(str.endsWith(".")){
									str = s.subSequence(0, 9).toString();
									avh.fee.setText(str);
									avh.fee.setSelection(str.length());
								}
								break;
							case 11:
								if(str.endsWith(".")){
									str = s.subSequence(0, 10).toString();
									avh.fee.setText(str);
									avh.fee.setSelection(str.length());
								}else if(index == -1){
									str = s.subSequence(0, 10).toString();
									avh.fee.setText(str);
									avh.fee.setSelection(str.length());
								}
								break;
							default:
								break;
							}
						}
					}
				}
			});
			avh.code.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start, int before,
						int count) {
					// The code is held to 6 characters; beforeTextChanged shows the too-long
					// toast, and both the change and after-change hooks cut the text back.
					if(s.length()>6){
						avh.code.setText(s.subSequence(0, 6));
						avh.code.setSelection(avh.code.length());
					}
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {
					if(s.length()>6){
						avh.code.setSelection(avh.code.getSelectionEnd());
						Toast.makeText(MQS.overall_context, MQS.overall_resources.getString(R.string.code_max6), Toast.LENGTH_SHORT).show();
					}
				}

				@Override
				public void afterTextChanged(Editable s) {
					if(s.length() == 0){
						avh.name.setText("");
					}else{
						if(s.length()>6){
							avh.code.setText(s.subSequence(0, 6));
							avh.code.setSelection(avh.code.length());
						}
					}
					// A leading '0' empties the field with a toast, so a saved code never starts
					// with zero.
					if(s.length()>0 && s.charAt(0) == '0'){
						avh.code.setText("");
						Toast.makeText(MQS.overall_context, MQS.overall_resources.getString(R.string.code_0), Toast.LENGTH_SHORT).show();
					}
				}
			});
			avh.code.setOnFocusChangeListener(new View.OnFocusChangeListener() {
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					if (!hasFocus) {
						final Editable code = ((EditText)v).getText();
						// When the code field loses focus with a non-zero code and no name yet,
						// the name is looked up for "SH." plus the code on a worker thread; the
						// result arrives as CORRECT_CODE, BAD_CODE or ERROR_CODE.
						if (code.length() != 0 && Integer.valueOf((code.toString()).replace("SH.", "")) != 0
								&& avh.name.getText().equals("")) {
							isNeedRequest = true;
							new Thread(){
								public void run() {
									super.run();
									codeNames = getStocksNames(MQS.overall_context,"SH."+code.toString());
									if(codeNames!= null && codeNames.size()>1) {
										mHandler.sendEmptyMessage(CORRECT_CODE);
									}else if(codeNames == null){
										mHandler.sendEmptyMessage(ERROR_CODE);
									}else if(codeNames.size() == 1) {
										mHandler.sendEmptyMessage(BAD_CODE);
									}
								};
							}.start();
						}
					}
				}
			});
			avh.close.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Close resets the form before dismissing, so the next open starts empty
					// unless a row is loaded.
					initAddViewHolder(avh);
					mAddWindow.dismiss();
				}
			});
			avh.date.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showDatePicker();
				}
			});
			// The fourth argument makes the popup focusable so its text fields can take keyboard
			// input.
			mAddWindow = new PopupWindow(addView,ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT,true);
		}
		// The save listener is replaced on every call because it carries this call's index:
		// ADD_NEW_CODE for a new entry, or the list position of the row being edited.
		avh.save.setOnClickListener(new OnClickListener4Save(index) {
			@Override
			public void onClick(View v) {
				String code = avh.code.getText().toString();
				String name = avh.name.getText().toString();
				String hld = avh.hld_shr.getText().toString();
				String avg = avh.avg_price.getText().toString();
				String fee = avh.fee.getText().toString();
				String date = avh.date.getText().toString();
				boolean isExist = false;
				if(code!=null&&!code.equals("")){
					// A code whose number is zero is rejected before any other check.
					if(Integer.valueOf((code).replace("SH.", "")) == 0){
						Toast.makeText(MQS.overall_context, MQS.overall_resources.getString(R.string.code_0), Toast.LENGTH_SHORT).show();
						avh.code.setText("");
						avh.code.requestFocus();
					}else{
						if(index==ADD_NEW_CODE){
							// For a new entry a code already in the portfolio is rejected at once
							// while the field is editable; isExist only stays true when the field
							// is disabled.
							if(mPorfolioStatus.containsKey("SH."+code)){
								if(avh.code.isEnabled()){
									Toast.makeText(MQS.overall_context, MQS.overall_resources.getString(R.string.code_exist), Toast.LENGTH_SHORT).show();
									initAddViewHolder(avh);
									avh.code.requestFocus();
									return;
								}
								isExist = true;
							}
						}
						// Holding fields are all or nothing: either all three are empty or all
						// three are filled; a missing shares or average value blocks the save,
						// while a missing fee alone gives an empty toast and the save goes on.
						if(!((hld.equals("") && avg.equals("") && fee.equals("")) || (!hld.equals("") && !avg.equals("") && !fee.equals("")))){
							String toast = "";
							if(hld.equals("") && !(avg.equals("") && fee.equals(""))){
								toast = MQS.overall_resources.getString(R.string.hld_empty);
								avh.hld_shr.requestFocus();
							}else if(avg.equals("") && !(hld.equals("") && fee.equals(""))){
								toast = MQS.overall_resources.getString(R.string.avg_empty);
								avh.avg_price.requestFocus();
							}else if(fee.equals("") && !(hld.equals("") && avg.equals(""))){
								toast = "";
							}
							if(!toast.equals("")){
								Toast.makeText(MQS.overall_context, toast, Toast.LENGTH_SHORT).show();
								return;
							}
						}
						if(!hld.equals("") && !avg.equals("")){
							String toast = "";
							// Limits: average up to 9999999.999 and fee up to 99999999.99; zero
							// shares or a zero average are rejected with their own toast.
							if(Double.valueOf(hld) != 0 && Double.valueOf(avg)!= 0){
								//处理avg大小
								if(Double.valueOf(avg) > 9999999.999){
									toast = MQS.overall_resources.getString(R.string.avg_big);
									avh.avg_price.requestFocus();
								}else if(!fee.equals("") && Double.valueOf(fee) > 99999999.99){
									toast = MQS.overall_resources.getString(R.string.fee_big);
									avh.fee.requestFocus();
								}
							}else {
								if(Double.valueOf(hld) == 0){
									toast = MQS.overall_resources.getString(R.string.hld_0);
									avh.hld_shr.requestFocus();
								}else if(Double.valueOf(avg) == 0){
									toast = MQS.overall_resources.getString(R.string.avg_0);
									avh.avg_price.requestFocus();
								}
							}
							if(!toast.equals("")){
								Toast.makeText(MQS.overall_context, toast, Toast.LENGTH_SHORT).show();
								return;
							}
						}
						mHandler.sendEmptyMessage(ISSAVING);
						if(index == ADD_NEW_CODE){
							if(isExist){
								Toast.makeText(MQS.overall_context, MQS.overall_resources.getString(R.string.code_exist), Toast.LENGTH_SHORT).show();
								mHandler.sendEmptyMessage(DONE);
								return;
							}
							// The size limit is counted from resultMap, which holds one entry per
							// portfolio code.
							if(resultMap.size() >= MQS.MAX_PORTFOLIO_NUM){
								Toast.makeText(MQS.overall_context, MQS.overall_resources.getString(R.string.portfolio_full), Toast.LENGTH_SHORT).show();
								mHandler.sendEmptyMessage(DONE);
								return;
							}
							// If the name lookup hasn't run, it is started now on a thread that the
							// add waits on off the UI thread. Fewer than two entries means the code is bad.
							Thread t = null;
							if(name.equals("") && isNeedRequest){
								final String myCode = "SH."+code;
								t = new Thread(){
									public void run() {
										codeNames = getStocksNames(MQS.overall_context,myCode.toString());
									};
								};
								t.start();
							}
							if(!code.equals("")) {
								// Values are normalised before sending: the code gets the "SH."
								// prefix, shares go through Long, and price and fee through
								// Double, so "10" is sent as "10.0".
								code = "SH."+Integer.valueOf(code).toString();
							}
							if(!hld.equals("")) {
								 hld = Long.valueOf(hld).toString();
							}
							if(!avg.equals("")) {
								 avg = Double.valueOf(avg).toString();
							}
							if(!fee.equals("")) {
								 fee = Double.valueOf(fee).toString();
							}
							final Thread lookup = t;
							final Thread4Porfolio addThread = new Thread4Porfolio(MQS.overall_context,url_AddPorfolio,url_userInfo,code,name,hld,avg,fee,date,ADD_NEW_CODE);
							// This thread waits for the lookup, if one was started, and only
							// starts the add when at least two names came back; otherwise it posts
							// BAD_CODE.
							new Thread(){
								public void run() {
									if(lookup != null){
										try {
											lookup.join();
										} catch (InterruptedException e) {
											e.printStackTrace();
										}
										if(codeNames == null||codeNames.size()<2){
											mHandler.sendEmptyMessage(BAD_CODE);
											return;
										}
									}
									addThread.start();
								};
							}.start();
						} else {
							// Editing an existing row changes only local data: cost, PL, PL ratio
							// and market value are recomputed from the last price, and the code is
							// queued in mEditCodes for the batch upload in edit_finish.
							PorDataStruct ds = resultMap.get("SH."+code);
							if (ds != null) {
								ds.setShrHld(hld);
								ds.setPriceAvg(avg);
								ds.setHandingfee(fee);
								ds.setDate(date);
								ds.setCost(getCost(ds.getShrHld(),ds.getPriceAvg()));
								ds.setLpl(getPL(ds.getNominal(),ds.getCost(),ds.getShrHld(),ds.getHandingfee()));
								ds.setLplPre(getPL_Per(ds.getLpl(),ds.getCost()));
								ds.setMv(getMV(ds.getNominal(), ds.getShrHld()));
								mEditCodes.add("SH."+code);
								handleBottomData(null);
							}
						}
						mHandler.sendEmptyMessage(DONE);
					}
				}else{
					Toast.makeText(MQS.overall_context, MQS.overall_resources.getString(R.string.code_empty), Toast.LENGTH_SHORT).show();
					avh.code.requestFocus();
				}
			}
		});
		// cal is reset to now each time the popup opens, so the date shows today unless the row
		// has a stored one.
		cal = Calendar.getInstance();
		Date date = cal.getTime();
		SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");    
		avh.date.setText(sdf.format(date));
		if(index!=ADD_NEW_CODE){
			String code = codes.get(index);
			PorDataStruct ds = resultMap.get(code);
			if (ds != null) {
				String avg = ds.getPriceAvg();
				String fee = ds.getHandingfee();
				
				// Stored values are shown with three decimals for the average and two for the fee;
				// zero or negative values show as blank.
				if(avg!=null&&!avg.equals("")){
					if(Double.valueOf(avg)>0){
						avg = StockFormatter.format3decimals(3, Double.valueOf(avg));
					}else{
						avg = "";
					}
				}
				if(fee!=null&&!fee.equals("")){
					if(Double.valueOf(fee)>0){
						fee = StockFormatter.format3decimals(2, Double.valueOf(fee));
					}else{
						fee = "";
					}
				}
				
				// The code is shown without its "SH." prefix and locked, so an edit cannot change
				// the key under which resultMap stores the row.
				avh.code.setText(code.replace("SH.", ""));
				avh.code.setEnabled(false);
				avh.name.setText(ds.getName());
				avh.hld_shr.setText(ds.getShrHld());
				avh.avg_price.setText(avg);
				avh.fee.setText(fee);
				// The literal "null" is treated like an empty date and replaced with today.
				if(ds.getDate().equals("")||ds.getDate().equals("null")){
					avh.date.setText(sdf.format(date));
				}
				else{
					avh.date.setText(ds.getDate());
				}
			}
		}else{
			// A new entry unlocks the code field and clears all inputs.
			avh.code.setEnabled(true);
			initAddViewHolder(avh);
		}
		mAddWindow.setBackgroundDrawable(new BitmapDrawable());
		mAddWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);  
		mAddWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_UNSPECIFIED);  
		// The popup is anchored at the bottom centre of the activity's bottomBar view.
		mAddWindow.showAtLocation((View) MQS.overall_activity.findViewById(R.id.bottomBar), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}
	class AddViewHolder {
		EditText code;
		TextView name;
		EditText hld_shr;
		EditText avg_price;
		EditText fee;
		TextView date;
		Button save;
		Button close;
	}
	/**
	 * Shared by the popup reset, the date picker's starting date and the picker callback, so a
	 * picked date stays in cal until showAddWindow resets it.
	 */
	private Calendar cal = Calendar.getInstance();
	
	private void updateDate() {
		Date date = cal.getTime();
		SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");    
		avh.date.setText(sdf.format(date));
	}
	void initAddViewHolder(AddViewHolder avh){
		avh.code.setText("");
		avh.name.setText("");
		avh.hld_shr.setText("");
		avh.avg_price.setText("");
		avh.fee.setText("");
		// The form's date comes from cal, not from the clock, so after a picker change a reset
		// keeps the picked date.
		Date date = cal.getTime();
		SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");    
		avh.date.setText(sdf.format(date));
	}
	
	private DatePickerDialog.OnDateSetListener listener = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			cal.set(Calendar.YEAR, year);
			// monthOfYear is 0-based, the same as Calendar.MONTH, so it is stored without
			// adjustment.
			cal.set(Calendar.MONTH, monthOfYear);
			cal.set(Calendar.DAY_OF_MONTH, dayOfMonth);
			updateDate();
		}
	};
	class DateDialog extends DatePickerDialog{

		public DateDialog(Context context,OnDateSetListener callBack, int year, int monthOfYear, int dayOfMonth) {
			super(context,callBack,year, monthOfYear, dayOfMonth);
		}
		
		@Override
		public void onDateChanged(DatePicker view, int year, int month, int day) {
			super.onDateChanged(view, year, month, day);
			
		}
		
	}
	void showDatePicker(){
		// The picker opens at the date currently held in cal.
		new DateDialog(MQS.overall_activity, listener, cal.get(Calendar.YEAR),cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH)).show();
	}
	
	/**
	 * Holds its own copy of the codes; row views read resultMap and mPorfolioStatus on each bind,
	 * so rebinding shows the latest data.
	 */
	class MyAdapter extends BaseAdapter {
		private List<String> codeList = new ArrayList<String>();

		public void setCodes(List<String> codes) {
			codeList.clear();
			codeList.addAll(codes);
		}

		@Override
		public int getCount() {
		    return codeList.size();
		}

		@Override
		public Object getItem(int position) {
			// getItem returns the position itself; rows are looked up by position in codeList.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			if(position < codeList.size()){
				final String code = codeList.get(position);
		        final int inner_position = position;
				ViewHolder holder = null;
		        if (convertView == null) {
		        	convertView = LayoutInflater.from(MQS.overall_context).inflate(R.layout.portfolio_iqlist_item_relative, null);
		        	holder = initViewHolder(convertView,code);
		        	convertView.setTag(holder);
		        }
		        else {
		            holder = (ViewHolder) convertView.getTag();
		        }
		        // Only on the portfolio page is the row code put into the stock tag, which the
		        // click listener from initViewHolder reads; the expansion state comes from
		        // mPorfolioStatus.
		        if(SettingHandler.portfolioType.equals("1")&&WatchListMainFM.pageIndex==3){
			        holder.iv_flag.setVisibility(View.VISIBLE);
			        holder.stock.setTag(code);
		        	if(mPorfolioStatus.containsKey(code)&&mPorfolioStatus.get(code).isExpanded()){
		        		holder.iv_flag.setImageResource(R.drawable.sort_arrow_ascend);
		        		holder.layout4iq.setVisibility(View.VISIBLE);
		        	}else{
			        	holder.iv_flag.setImageResource(R.drawable.sort_arrow_descend);
			        	holder.layout4iq.setVisibility(View.GONE);
		        	}
		        }else{
		        	holder.iv_flag.setImageResource(R.drawable.sort_arrow_descend);
		        	holder.iv_flag.setVisibility(View.GONE);
		        	holder.layout4iq.setVisibility(View.GONE);
		        }
				if (resultMap.containsKey(code)) {
					PorDataStruct ds = resultMap.get(code);
					if (ds != null) {
						String str = "";
						if (ds.getCode() != null && !ds.getCode().equals("")) {
							str = ds.getCode().replace("SH.", "");
						}
						holder.code.setText(str);
						if (MQS.checkLan("en")) {
							// The event text is put before the name, with a space only in English.
							holder.name.setText(ds.getAshareEvent() + " " + ds.getName());
						} else {
							holder.name.setText(ds.getAshareEvent() + ds.getName());
						}
						if (ds.getNominal().equals("")) {
							holder.nominal.setText("");
						}else{
							holder.nominal.setText(ds.getNominal());
						}
						if (ds.getChg().equals("")) {
							holder.change.setText("");
						}else{
							holder.change.setText(ds.getChg());
						}
						if (ds.getChgPercent().equals("")) {
							holder.change_per.setText("");
						}else{
							holder.change_per.setText("("+ds.getChgPercent()+")");
						}
						if (ds.getChg() != null && !ds.getChg().equals("")) {
							if(ds.getChg() != null && !ds.getChg().equals("")) {
								// The returned array holds the text color at 0, the arrow drawable
								// at 1 and the arrow visibility at 2, chosen from the sign of the
								// change.
								int[] array = ColorArrowUtil.getCurrentColorArrowInt(MQS.overall_context, ds.getChg(), R.color.black);
								holder.nominal.setTextColor(array[0]);
								holder.change.setTextColor(array[0]);
								holder.change_per.setTextColor(array[0]);
								holder.arrow.setBackgroundResource(array[1]);
								holder.arrow.setVisibility(array[2]);
							} else {
								holder.nominal.setTextColor(Color.BLACK);
							}
						} else {
							holder.nominal.setTextColor(Color.BLACK);
							holder.arrow.setVisibility(View.INVISIBLE);
						}
						// Runs after the change-based arrow is set, so the limit state has the
						// last say on the arrow.
						AShareTool.checkLimitUpAndDown(ds.getLimitState(), holder.arrow);
						if(WatchListMainFM.isShow && WatchListMainFM.pageIndex==3){
							holder.delete_icon.setVisibility(View.VISIBLE);
							holder.drag_icon.setVisibility(View.VISIBLE);
							holder.iv_flag.setVisibility(View.GONE);
							// A delete tap removes the row from both codes and codeList by
							// position and queues the code in deleteCodes; nothing reaches the
							// server until edit_finish.
							holder.delete_icon.setOnClickListener(new View.OnClickListener() {
								public void onClick(View v) {
									if(SettingHandler.portfolioType.equals("1")){
										mPorfolioStatus.remove(codes.get(inner_position));
										deleteCodes.add(codes.get(inner_position));
									}else{
										deleteCodes.add(code);
									}
									codes.remove(inner_position);
									codeList.remove(inner_position);
									adapter.notifyDataSetChanged();
									// When the last row is removed the totals bar shows dashes
									// right away.
									if(codeList.size()==0){
										total_mkt_val.setText("---");
										total_pl_per.setText("---(---)");
										total_pl_per.setTextColor(Color.BLACK);
									}
									hasEdit = true;
								}
							});
						}else{
							holder.delete_icon.setVisibility(View.GONE);
							holder.drag_icon.setVisibility(View.GONE);
						}
						if(SettingHandler.portfolioType.equals("1")&&WatchListMainFM.pageIndex==3){
				        	// Detail texts are filled only for expanded rows on the portfolio
				        	// page.
				        	if(mPorfolioStatus.containsKey(code)&&mPorfolioStatus.get(code).isExpanded()){
				        		setExpandTexts(holder, ds);
				        	}
	            		}
					}
				}
			}
			return convertView;
		}
		
		String getTotalMV(){
			Double result = 0.0;
			for (int i = 0; i < codes.size(); i++) {
				String code = codes.get(i);
				PorDataStruct ds = resultMap.get(code);
				if(ds != null){
					if(ds.getMv() != null && !ds.getMv().equals("")){
						result = result +Double.valueOf(ds.getMv());
					}
				}
			}
			return StockFormatter.formatRoundNumber2Down(String.valueOf(result));
		}
		public boolean isClosed(View v){
			// isShown is also false when any ancestor is hidden, so a row inside a hidden list
			// counts as closed.
			return !(v.findViewById(R.id.layout4iq).isShown());
		}
		public void closeView(View v){
			// Changes the visible row directly without a rebind; the caller stores the matching
			// flag in mPorfolioStatus.
			v.findViewById(R.id.layout4iq).setVisibility(View.GONE);
			((ImageView)v.findViewById(R.id.iv_flag)).setImageResource(R.drawable.sort_arrow_descend);
		}
		public void closeAllViews4() {
			Set<String> keys = mPorfolioStatus.keySet();  
			for (String key:keys) {
				mPorfolioStatus.get(key).setExpanded(false);
			}
			this.notifyDataSetChanged();
		}
		public void openView(View v,int index){
			v.findViewById(R.id.layout4iq).setVisibility(View.VISIBLE);
			((ImageView)v.findViewById(R.id.iv_flag)).setImageResource(R.drawable.sort_arrow_ascend);
			ViewHolder holder = (ViewHolder)v.getTag();
			if(index<codes.size()){
				String code = codes.get(index);
				PorDataStruct ds = null;
				// Detail texts are filled only when the code has a status entry and data in
				// resultMap.
				if(mPorfolioStatus.containsKey(code)){
					ds = resultMap.get(code);
				}
				if(holder != null && ds != null){
					 setExpandTexts(holder, ds);
				}
			}
		}
		public void openAllViews4() {
			Set<String> keys = mPorfolioStatus.keySet();
			for (String key:keys) {
				mPorfolioStatus.get(key).setExpanded(true);
			}
			this.notifyDataSetChanged();
		}
		void setExpandTexts(ViewHolder holder, PorDataStruct ds){
			String pl = StockFormatter.formatRoundNumber2Down(ds.getLpl());
			int[] array = ColorArrowUtil.getCurrentColorArrowInt(MQS.overall_context, pl, R.color.black);//获取当前颜色
			// The colour is taken from the rounded plain value before sign and grouping are added;
			// zero also gets a "+" sign.
			if (!pl.equals("")) {
				pl = StringUtil.bigNumVolumeFormatEx4Double(Double.valueOf(pl), 3, false,1000);
				if (!pl.startsWith("-")) {
					pl = "+" + pl;
				}
			}
			holder.pl.setText(pl);
			holder.pl.setTextColor(array[0]);
			holder.pl_per.setTextColor(array[0]);
			String pl_per = "";
			// The stored ratio is turned into a percentage, for example 0.036 becomes 3.6 before
			// two-decimal formatting; only positive values get "+".
			if(!ds.getLplPre().equals("")){
				pl_per = StockFormatter.format3decimals(2,
						Double.valueOf(ds.getLplPre()) * 100);
			}
			if (!pl_per.equals("") && Double.valueOf(pl_per) > 0) {
				pl_per = "+" + pl_per;
			}
			holder.pl_per.setText(pl_per);
			String avg = ds.getPriceAvg();
			if(!avg.equals("")&&Double.valueOf(avg)!=0){
				avg = StockFormatter.format3decimals(3, Double.valueOf(avg));
			}else{
				avg = "";
			}
			holder.avg_price.setText(avg);
			String cost = StockFormatter.formatRoundNumber2Down(ds
					.getCost());
			holder.cost
					.setText(cost.equals("") ? ""
							: StringUtil
									.bigNumVolumeFormatEx4Double(
											Double.valueOf(cost),
											3,
											false,
											1000));
			String hld = ds.getShrHld();
			if(hld!=null&&!hld.equals("")){
				// Shares are shown with comma grouping, which requires an integer string.
				hld = StringUtil.bigNumFormatByComma(Long.valueOf(hld));
			}
			holder.hld_shr.setText(hld);
			String mv = StockFormatter.formatRoundNumber2Down(ds.getMv());
			holder.mv.setText(mv.equals("") ? ""
					: StringUtil.bigNumVolumeFormatEx4Double(
							Double.valueOf(mv), 3,
							false, 1000));
		}
	}
	
	class MyRunnable implements Runnable{
		private List<String> codeList;
		private List<DataStruct> dataStructList;
		
		MyRunnable(List<String> codeList, List<DataStruct> dataStructList){
			// Copies are taken so changes to codes or the pushed list while this runs do not break
			// the iteration.
			this.codeList = new ArrayList<String>(codeList);
			this.dataStructList = new ArrayList<DataStruct>(dataStructList);
		}
		
		public void run() {
			for (DataStruct dataStruct : dataStructList) {
				String returnCode;
				Map<String, Object> fieldValueMap;
				if (dataStruct instanceof QuoteQueue) {
					QuoteQueue quoteQueue = (QuoteQueue) dataStruct;
					if (quoteQueue.size() > 0) {
						List<QuoteStruct> list = quoteQueue.getQueue();
						for (QuoteStruct qs : list) {
							returnCode = qs.getCode();
							fieldValueMap = qs.getFieldValueMap();
							// Quotes are kept only for codes currently in the fragment's codes
							// field and written into the existing resultMap entry in place; codes
							// with no entry are skipped.
							if (returnCode != null && !"".equals(returnCode)&& codes.contains(returnCode)) {
								PorDataStruct ds = resultMap.get(returnCode);
								if (ds != null) {
									AShareTool.setReturnCodeData(returnCode, ds,fieldValueMap);
								}
							}
						}
					}
					// Posted once for each quote queue, even an empty one; other data types are
					// skipped without any message.
					mHandler.sendEmptyMessage(NOTIFY_ADAPTER);
				}
			}
		}
	}
	
	/**
	 * Lets each showAddWindow call give the save listener its own index.
	 */
	abstract class OnClickListener4Save implements android.view.View.OnClickListener{
		int index;
		public OnClickListener4Save(int index){
			this.index = index;
		}
	}
	class Compare implements Comparator {
		/**
		 * Sorts ascending by stored order, for example orders 2 and 5 give -3, so the first code
		 * comes first; if either code has no status entry the pair counts as equal.
		 */
		public int compare(Object object1, Object object2){
			int i = 0;
			String Name2 = (String)object1;
			String Name1 = (String)object2;
			if(mPorfolioStatus.containsKey(Name2)&&mPorfolioStatus.containsKey(Name1)){
				int order1 = Integer.valueOf(mPorfolioStatus.get(Name2).getOrder());
				int order2 = Integer.valueOf(mPorfolioStatus.get(Name1).getOrder());
				i = order1-order2;
			}
			return i;
		}
	}

	
	/**
	 * Runs one add (addOrEdit equal to ADD_NEW_CODE) or one edit (addOrEdit equal to 0) against
	 * the server and only changes local state after the server answers "true".
	 */
	class Thread4Porfolio extends Thread{
		Context ctx;
		String url_AddorUpdatePorfolio;
		String url_userInfo;
		String code;
		String name;
		String hld;
		String avg;
		String fee;
		String date;
		int addOrEdit;
		public Thread4Porfolio(Context ctx,String url_AddorUpdatePorfolio,String url_userInfo,String code,String name,String hld,String avg,String fee,String date,int addOrEdit){
			this.ctx = ctx;
			this.url_AddorUpdatePorfolio = url_AddorUpdatePorfolio;
			this.url_userInfo = url_userInfo;
			this.code = code;
			this.name = name;
			this.hld = hld;
			this.avg = avg;
			this.fee = fee;
			this.date = date;
			this.addOrEdit = addOrEdit;
		}
		
		public void run() {
			super.run();
			if(addOrEdit == ADD_NEW_CODE){
				if(add2Porfolio(MQS.overall_context, url_AddorUpdatePorfolio,url_userInfo,code,hld,avg,fee,date)){
					// After a successful add the code is appended to codes with an entry that
					// holds no quote yet, and its order is the new last index; SUCCESS_ADD then
					// rebinds and subscribes it.
					codes.add(code);
					PorDataStruct ds = new PorDataStruct();
					ds.setCode(code);
					ds.setName(name);
					ds.setShrHld(hld);
					ds.setPriceAvg(avg);
					ds.setHandingfee(fee);
					ds.setDate(date);
					resultMap.put(code, ds);
					mAddCodes.clear();
					mAddCodes.add(code);
					PorfolioStatus status = new PorfolioStatus();
					status.setCode(code);
					status.setExpanded(false);
					status.setOrder(String.valueOf(codes.size()-1));
					mPorfolioStatus.put(code, status);
					mHandler.sendEmptyMessage(SUCCESS_ADD);
				} else {
					mHandler.sendEmptyMessage(FAIL_ADD);
				}
			}else if(addOrEdit == 0){
				// The edit branch posts through the single-row update2Porfolio with the fragment's
				// update URL, then recomputes the derived values as the popup edit path does.
				if(update2Porfolio(MQS.overall_context,url_UpdatePorfolio,url_userInfo,code,hld,avg,fee,date)){
					PorDataStruct ds = resultMap.get(code);
					if (ds != null) {
						ds.setShrHld(hld);
						ds.setPriceAvg(avg);
						ds.setHandingfee(fee);
						ds.setDate(date);
						ds.setCost(getCost(ds.getShrHld(),ds.getPriceAvg()));
						ds.setLpl(getPL(ds.getNominal(),ds.getCost(),ds.getShrHld(),ds.getHandingfee()));
						ds.setLplPre(getPL_Per(ds.getLpl(),ds.getCost()));
						ds.setMv(getMV(ds.getNominal(), ds.getShrHld()));
						mHandler.sendEmptyMessage(SUCCESS_EDIT);
					}
				}else{
					mHandler.sendEmptyMessage(FAIL_ADD);
				}
			}
		}
	}
	
	public void handleBottomData(final List<String> cacheDelCodes) {
        new Thread() {
            public void run() {
                // Totals are computed off the UI thread into portfolioEntity, which
                // REFRESH_BOTTOM_DATA then reads; every caller in this class passes null for
                // cacheDelCodes.
                portfolioEntity = PortfolioCaculateUtil.calculatePortfolioData(codes, cacheDelCodes, resultMap);
                mHandler.sendEmptyMessage(REFRESH_BOTTOM_DATA);
            }
        }.start();
	}
	
	private TouchInterceptor.DropListener mDropListener = new TouchInterceptor.DropListener() {
		@Override
		public void drop(int from, int to) {
			// Moves a code within codes: with [A,B,C], drop(0,2) removes A, and since 2 is not
			// below the new size 2 it appends, giving [B,C,A]; drop(2,0) gives [C,A,B].
			if(from!=to){
				// Setting hasEdit is what makes edit_finish send the new order to the server.
				hasEdit = true;
				String code = codes.get(from);
				codes.remove(from);
				if (to < codes.size()) {
					codes.add(to, code);
				} else {
					int index = codes.size();
					codes.add(index, code);
				}
				adapter.setCodes(codes);
				adapter.notifyDataSetChanged();
			}
		}
	};
}
