/*
 * Shows a list of stock codes with live quotes, either as the local watch list (portfolioType "0")
 * or as a holdings portfolio synced with a server (portfolioType "1") that adds shares held,
 * average price and fee, and derives cost, P/L, P/L percent and market value. onResume loads the
 * codes and subscribes to quotes; incoming quotes are applied to the static resultMap by
 * MyRunnable on an executor, which posts NOTIFY_ADAPTER so _refreshUI can rebind the list and
 * recompute the totals. Network calls run on plain threads and report back only through mHandler
 * message codes. The edit mode started by edit_mywatch takes snapshots of codes, resultMap and
 * mPorfolioStatus, and edit_finish uploads deletes, order and edited holdings. codes, resultMap
 * and mPorfolioStatus are read and written from both the UI thread and worker threads.
 */
package com.talrotia.android.portfolio;

import android.app.DatePickerDialog;
import android.app.DatePickerDialog.OnDateSetListener;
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
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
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

import java.math.BigDecimal;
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

public class PortfolioFrag extends RefreshContentFragment implements OnClickListener {
	/**
	 * Per-code quote and holdings data, keyed by stock code; being static, it outlives the
	 * fragment view. Entries are created blank by initResultMap or from the sync, filled by
	 * MyRunnable, and read by the adapter, the totals and the save and edit paths.
	 */
	public static Map<String, PorDataStruct> resultMap = new HashMap<String, PorDataStruct>();

	/**
	 * Rows from the last portfolio sync; getSyncPorfolio clears and refills it, and
	 * initPortfolioCodes reads the keys "code", "priceAvg", "shrHld", "handingfee" and "date" from
	 * each row.
	 */
	public static ArrayList<HashMap<String, String>> listItem4iqPortfolio;
	private MyAdapter adapter;
	private TouchInterceptor listView;
	ArrayList<HashMap<String, String>> listItem_first;
	ArrayList<Object> totalList;
	ArrayList<HashMap<String, String>> listItem;
	LinearLayout openAll, closeAll;
	View footer;

	TransTextView tv_total_mkt_val, total_mkt_val;
	TransTextView tv_total_pl_per, total_pl_per;
	TransTextView timestamp_textview;

	private View view;
	private LinearLayout loadingLayout;
	private LinearLayout totalLayout;
	/**
	 * Ordered codes that drive display order, drag reordering and the uploaded order; the adapter
	 * keeps its own copy, so setCodes must follow any change before notifyDataSetChanged.
	 */
	List<String> codes = new ArrayList<String>();
	String timestamp = "--";
	List<String> specialCodes = new ArrayList<String>();
	/**
	 * Set by a drop or a delete in edit mode; edit_finish saves the watch list or uploads the
	 * portfolio order only when this is true.
	 */
	private boolean hasEdit;
	/**
	 * Quote fields requested for every code; MyRunnable reads the name from 2, 3 or 4 depending on
	 * language, the nominal from 34, the change percent from 36 and the change from 40.
	 */
	private String[] fieldId = { "2", "3", "4", "34", "36", "40" };
	private List<String> fieldList = new ArrayList<String>();
	private TimerTask portfolioTask;
	private Timer portfolioTimer;
	/**
	 * Message code for rebinding the list and recomputing totals; the timer task uses 201 for a
	 * quote poll.
	 */
	private final int NOTIFY_ADAPTER = 1;
	/**
	 * Codes removed in edit mode; they wait here for the server delete or quote unsubscribe and
	 * are cleared afterwards.
	 */
	private List<String> deleteCodes = new ArrayList<String>();
	/**
	 * Codes whose holdings were changed through the popup during edit mode, uploaded in one batch
	 * by edit_finish; mAddCodes holds only the code just added so SUCCESS_ADD can subscribe it
	 * alone.
	 */
	ArrayList<String> mEditCodes = new ArrayList<String>();
	ArrayList<String> mAddCodes = new ArrayList<String>();

	AddViewHolder avh;
	/**
	 * Result of getStocksNames, written by worker threads and read by CORRECT_CODE, where index 0
	 * or 1 is taken by language; size greater than one means the lookup found the code.
	 */
	ArrayList<String> codeNames = new ArrayList<String>();
	/**
	 * When the name field is empty and this is true, saving a new entry looks up the name before
	 * adding; a lookup that returned null sets it back to true.
	 */
	boolean isNeedRequest = true;
	String url_SyncPorfolio;
	String url_UpdatePorfolio, url_UpdateOrder;
	String url_AddPorfolio;
	String url_DeletePorfolio;
	String url_userInfo;
	static String whichType = null;

	PopupWindow mAddWindow;
	ProgressDialog mPrgDlg;

	/**
	 * what values posted to mHandler by worker threads and handled in _refreshUI.
	 */
	public final int SUCCESS_GET_LIST = 1000;
	final int ISSAVING = 1001;
	final int SUCCESS_ADD = 1002;
	final int DONE = 1003;
	final int SUCCESS_DEL = 1004;
	final int FAIL_ADD = 1005;
	final int CORRECT_CODE = 1006;
	final int BAD_CODE = 1007;
	final int SUCCESS_EDIT = 1008;
	/**
	 * Passed to showAddWindow and the save listener in place of a row position to mean a new
	 * entry; being negative it cannot collide with a list position.
	 */
	final int ADD_NEW_CODE = -100;
	final int REFRESH_BOTTOM_DATA = 1010;
	/**
	 * Snapshots taken when edit mode starts, restored by edit_finish if the server delete fails.
	 */
	private List<String> tempList = new ArrayList<String>();
	private Map<String, PorDataStruct> tempResultMap = new HashMap<String, PorDataStruct>();
	private Map<String, PorfolioStatus> tempStatusMap = new HashMap<String, PorfolioStatus>();

	// moves the dragged code to its new position in the list
	private TouchInterceptor.DropListener mDropListener = new TouchInterceptor.DropListener() {
		@Override
		public void drop(int from, int to) {
			// The code is removed first, so the target index refers to the shortened list; a
			// target past its end appends. Example: [A,B,C] with drop(0,2) gives [B,C] after
			// removal, 2 is not less than 2, so A is appended: [B,C,A].
			if (from != to) {
				hasEdit = true;
				String code = codes.get(from);
				codes.remove(from);
				if (to < codes.size()) {
					codes.add(to, code);
				} else {
					int index = codes.size();
					codes.add(index, code);
				}
				// The adapter shows its own copy, so it must be given the reordered list before
				// the rebind.
				adapter.setCodes(codes);
				adapter.notifyDataSetChanged();
			}
		}
	};

	/**
	 * Static per-code expand flag and server order for the portfolio; its keys also serve as the
	 * membership test when saving a new code, and Compare sorts by the stored order. onPause
	 * clears it.
	 */
	public static HashMap<String, PorfolioStatus> mPorfolioStatus = new HashMap<String, PorfolioStatus>();

	private PortfolioCaculateUtil.PortfolioEntity portfolioEntity;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// initURL runs before initView so the server paths and user query part exist before any
		// click can use them.
		view = inflater.inflate(R.layout.recent_search_layout, null);
		initURL();
		initField();
		initView();
		return view;
	}

	private void initURL() {
		listItem4iqPortfolio = new ArrayList<HashMap<String, String>>();
		url_SyncPorfolio = MQS.overall_resources.getString(R.string.sync_porfolio);
		url_UpdatePorfolio = MQS.overall_resources.getString(R.string.update_porfolio);
		url_UpdateOrder = MQS.overall_resources.getString(R.string.update_order);
		url_AddPorfolio = MQS.overall_resources.getString(R.string.add_porfolio);
		url_DeletePorfolio = MQS.overall_resources.getString(R.string.delete_porfolio);
		// User id and token are appended to every server request and are captured from
		// ConnectionTool when the view is created.
		url_userInfo = "&uid=" + ConnectionTool.uid + "&token=" + ConnectionTool.login_token;
		if(MQS.isAShare) {
			whichType = "6";
		} else {
			whichType = "1";
		}
	}

	private void initField() {
		for (String id : fieldId)
			fieldList.add(id);
	}

	@Override
	public void onResume() {
		// Codes are reloaded on each resume, then quotes are requested by updateType: "1" sends
		// mode "2", "0" shows the refresh button and sends mode "1", and "2" or "3" poll through
		// the timer every 3 or 5 seconds. For portfolioType "1" the codes fill in on a background
		// thread, so this first request may still see an empty list, and SUCCESS_GET_LIST requests
		// again once the sync finishes.
		super.onResume();
		WatchListMainFM.refresh.setVisibility(View.GONE);
		initPortfolioCodes();
		if (SettingHandler.updateType.equals("1")) {
			sendQuoteRequest(codes, fieldList, "2");
		} else if (SettingHandler.updateType.equals("0")) {
			WatchListMainFM.refresh.setVisibility(View.VISIBLE);
			sendQuoteRequest(codes, fieldList, "1");
		} else if (SettingHandler.updateType.equals("2")) {
			initTimer();
			portfolioTimer.scheduleAtFixedRate(portfolioTask, 0, 1000 * 3);
		} else if (SettingHandler.updateType.equals("3")) {
			initTimer();
			portfolioTimer.scheduleAtFixedRate(portfolioTask, 0, 1000 * 5);
		}
	}

	@Override
	public void onPause() {
		// Expand state is dropped, quotes are unsubscribed and polling stops, so onResume rebuilds
		// all of it.
		super.onPause();
		mPorfolioStatus.clear();
		removeQuoteRequest(codes, fieldList);
		destoryTimer();
	}

	/**
	 * The old timer is cancelled first so only one poll runs; the daemon Timer does not keep the
	 * process alive, and the task only posts 201 so the request itself is made on the handler
	 * thread.
	 */
	private void initTimer() {
		destoryTimer();
		portfolioTimer = new Timer(true);

		portfolioTask = new TimerTask() {
			@Override
			public void run() {
				mHandler.sendEmptyMessage(201);
			}
		};
	}

	private void showListView(boolean b) {
		if (b) {
			loadingLayout.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
		} else {
			listView.setVisibility(View.GONE);
			loadingLayout.setVisibility(View.VISIBLE);
		}
	}

	private void destoryTimer() {
		if (portfolioTask != null) {
			portfolioTask.cancel();
			portfolioTask = null;
		}
		if (portfolioTimer != null) {
			portfolioTimer.cancel();
			portfolioTimer = null;
		}
	}

	/**
	 * Gives every code a blank PorDataStruct holding only the code; a code listed twice ends up
	 * with a single entry.
	 */
	private void initResultMap() {
		resultMap.clear();
		for (int i = 0; i < codes.size(); i++) {
			String code = codes.get(i);
			PorDataStruct pds = new PorDataStruct();
			pds.setCode(code);
			resultMap.put(code, pds);
		}
	}

	@Override
	public void changeCode(String code) {
		super.changeCode(code);
		showListView(false);
		sendQuoteRequest(codes, fieldList, "1");
	}

	private void initPortfolioCodes() {

		codes.clear();
		resultMap.clear();
		if (SettingHandler.portfolioType.equals("0")) {
			// If MQS.watchListCode is null, addAll throws; the exception is printed and codes
			// stays empty.
			try {
				codes.addAll(MQS.watchListCode);
			} catch (Exception e) {
				e.printStackTrace();
			}
			initResultMap();

		} else if (SettingHandler.portfolioType.equals("1")) {
			showListView(false);
			// The sync makes a blocking HTTP request, so it runs on its own thread and hands back
			// through SUCCESS_GET_LIST or NOTIFY_ADAPTER.
			new Thread() {
				@Override
				public void run() {
					super.run();
					getSyncPorfolio(url_SyncPorfolio, url_userInfo);
					if (listItem4iqPortfolio != null && listItem4iqPortfolio.size() > 0) {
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
							// Missing shares or average price blanks all four holding fields so
							// the row shows no cost or P/L. Otherwise cost is shares times price:
							// shrHld "1000" and priceAvg "12.5" give cost "12500.0" through
							// getCost.
							if (avg.equals("") || hld.equals("")) {
								ds.setPriceAvg("");
								ds.setShrHld("");
								ds.setHandingfee("");
								ds.setCost("");
							} else {
								ds.setPriceAvg(map.get("priceAvg").equals("") ? "" : StockFormatter.format3decimals(3, Double.valueOf(map.get("priceAvg"))));
								ds.setShrHld(map.get("shrHld"));
								ds.setHandingfee(fee);
								ds.setCost(getCost(map.get("shrHld"), map.get("priceAvg")));
							}
							ds.setDate(map.get("date") == null ? "" : map.get("date"));
							resultMap.put(code, ds);

							// set expand status
							PorfolioStatus status = new PorfolioStatus();
							status.setCode(code);
							status.setExpanded(false);
							status.setOrder(String.valueOf(i));
							mPorfolioStatus.put(code, status);
						}
						Collections.sort(codes, new Compare());
						mHandler.sendEmptyMessage(SUCCESS_GET_LIST);
					} else {
						// NOTIFY_ADAPTER, so an empty sync still shows the empty list instead of the
						// loading view.
						mHandler.sendEmptyMessage(NOTIFY_ADAPTER);
					}
				}
			}.start();
		}
	}
	/**
	 * Static variant that syncs and rebuilds only the expand and order state, reading each code
	 * from the "Ccode" key.
	 */
	public static void initPorfolioStatus(String url_SyncPorfolio,String url_userInfo){
		getSyncPorfolio(url_SyncPorfolio, url_userInfo);
		if (listItem4iqPortfolio != null && listItem4iqPortfolio.size() > 0) {
			for (int i = 0; i < listItem4iqPortfolio.size(); i++) {
				String code = listItem4iqPortfolio.get(i).get("Ccode");
				PorfolioStatus status = new PorfolioStatus();
				status.setCode(code);
				status.setExpanded(false);
				status.setOrder(String.valueOf(i));
				mPorfolioStatus.put(code, status);
			}
		}
	}
	/**
	 * The static list is cleared before the request, so a null response leaves it empty and
	 * callers take their empty branch. The call blocks on the network, so callers run it off the
	 * UI thread.
	 */
	public static void getSyncPorfolio(String url_SyncPorfolio,String url_userInfo) {
		if (listItem4iqPortfolio != null) {
			listItem4iqPortfolio.clear();
		} else {
			listItem4iqPortfolio = new ArrayList<HashMap<String, String>>();
		}
		new IQPortfolioFormatter();
		ArrayList<HashMap<String, String>> list = IQPortfolioFormatter.format4Sync((ArrayList<String>)ConnectionTool.GetFromHttpServer4IqPortf(url_SyncPorfolio 
				+ "?cpcode=1" + url_userInfo));
		if (list != null) {
			listItem4iqPortfolio.addAll(list);
		}

	}

	/**
	 * Binds views and listeners; the totals bar and add button are shown only for portfolioType
	 * "1", and the adapter starts empty until setCodes is called.
	 */
	private void initView() {
		if (view == null) {
			return;
		}
		hasEdit = false;
		WatchListMainFM.isShow = false;
		loadingLayout = (LinearLayout) view.findViewById(R.id.fullscreen_loading_style);
		totalLayout = (LinearLayout) view.findViewById(R.id.total_layout);
		listView = (TouchInterceptor) view.findViewById(R.id.listView);
		openAll = (LinearLayout) view.findViewById(R.id.open_all);
		closeAll = (LinearLayout) view.findViewById(R.id.close_all);

		if (SettingHandler.portfolioType.equals("1")) {
			totalLayout.setVisibility(View.VISIBLE);
			WatchListMainFM.add_protfolio.setVisibility(View.VISIBLE);
			WatchListMainFM.add_protfolio.setOnClickListener(this);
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

		listView.setDropListener(mDropListener);
		WatchListMainFM.edit_mywatch.setOnClickListener(this);
		WatchListMainFM.edit_finish.setOnClickListener(this);
		openAll.setOnClickListener(this);
		closeAll.setOnClickListener(this);
		WatchListMainFM.add_protfolio.setOnClickListener(this);
		WatchListMainFM.refresh.setVisibility(View.GONE);
		listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// A visible drag icon on the first visible row means edit mode. In that mode a tap
				// in portfolioType "1" opens the popup to edit that row's holdings, or closes it
				// if it is already open.
				if (arg0.getChildAt(0) != null && arg0.getChildAt(0).findViewById(R.id.drag_icon).getVisibility() == View.VISIBLE) {
					if (SettingHandler.portfolioType.equals("1")) {
						if (mAddWindow != null) {
							if (mAddWindow.isShowing()) {
								closeAddWindow();
							} else {
								avh.code.requestFocus();
								showAddWindow(arg2);
							}
						} else {
							showAddWindow(arg2);
						}
					}
				} else {
					// Outside edit mode a portfolio row on page 1 toggles its detail area, and the
					// flag is stored in mPorfolioStatus so getView keeps it after recycling. The
					// child index is the position minus the first visible position: with 5 first
					// and 7 tapped, child 2 is used.
					if (arg2 < codes.size()) {
						if (SettingHandler.portfolioType.equals("1") && WatchListMainFM.pageIndex == 1) {
							if (adapter.isClosed(arg0.getChildAt(arg2 - arg0.getFirstVisiblePosition()))) {
								adapter.openView(arg0.getChildAt(arg2 - arg0.getFirstVisiblePosition()), arg2);
								mPorfolioStatus.get(codes.get(arg2)).setExpanded(true);
							} else {
								adapter.closeView(arg0.getChildAt(arg2 - arg0.getFirstVisiblePosition()));
								mPorfolioStatus.get(codes.get(arg2)).setExpanded(false);
							}
						} else {
							// Any other row jumps to the quote screen for its code.
							String code = codes.get(arg2);
							MQS.searchCode=code;
							MQS.isAShare=false;
							MQS.jumpToQuote=MQS.isRTUser();
							MenuFragment.changeMainMenu(MenuFragment.QUOTE);
						}
					}
				}
			}
		});
	}

	/**
	 * List adapter over a private copy of the codes; getItem returns the position itself, and each
	 * row is bound from resultMap and mPorfolioStatus.
	 */
	class MyAdapter extends BaseAdapter {
		private List<String> codeList = new ArrayList<String>();

		public void setCodes(List<String> codeList) {
			this.codeList.clear();
			this.codeList.addAll(codeList);
		}

		@Override
		public int getCount() {
			return codeList.size();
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
		public View getView(final int position, View convertView, ViewGroup parent) {
			final int inner_position = position;
			final String code = codeList.get(position);
			ViewHolder holder = null;
			// Rows are recycled, and the ViewHolder stored as the tag avoids repeated findViewById
			// calls.
			if (convertView == null) {
				// 自定义的View
				convertView = LayoutInflater.from(MQS.overall_context).inflate(R.layout.portfolio_iqlist_item_relative, null);
				holder = initViewHolder(convertView, code);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// Expand state is applied again on every bind, because a recycled view would otherwise
			// keep another row's detail area.
			if (SettingHandler.portfolioType.equals("1") && WatchListMainFM.pageIndex == 1) {
				holder.iv_flag.setVisibility(View.VISIBLE);
				if (mPorfolioStatus.containsKey(code) && mPorfolioStatus.get(code).isExpanded()) {
					holder.iv_flag.setImageResource(R.drawable.sort_arrow_ascend);
					holder.layout4iq.setVisibility(View.VISIBLE);
				} else {
					holder.iv_flag.setImageResource(R.drawable.sort_arrow_descend);
					holder.layout4iq.setVisibility(View.GONE);
				}
			} else {
				holder.iv_flag.setImageResource(R.drawable.sort_arrow_descend);
				holder.iv_flag.setVisibility(View.GONE);
				holder.layout4iq.setVisibility(View.GONE);
			}

			int item_height = convertView.getHeight();

			// Texts are set only when resultMap has the code.
			if (resultMap.containsKey(code)) {
				PorDataStruct ds = resultMap.get(code);
				holder.code.setText(StockFormatter.formatCode(ds.getCode()));
				holder.name.setText(ds.getName());
				if (ds.getNominal().equals(""))
					holder.nominal.setText("");
				else
					holder.nominal.setText(ds.getNominal());
				if (ds.getChg().equals(""))
					holder.change.setText("");
				else
					holder.change.setText(ds.getChg());
				if (ds.getChgPercent().equals(""))
					holder.change_per.setText("");
				else
					holder.change_per.setText("(" + ds.getChgPercent() + ")");

				// An empty change leaves the nominal black with no arrow; otherwise ColorArrowUtil
				// returns color, arrow drawable and visibility in that order, applied to the
				// price, change and percent.
				if (ds.getChg() == null || ds.getChg().equals("")){
					holder.nominal.setTextColor(Color.BLACK);
					holder.arrow.setVisibility(View.INVISIBLE);
				}else if (ds.getChg() != null && !ds.getChg().equals("")) {
					int[] array = ColorArrowUtil.getCurrentColorArrowInt(MQS.overall_context, ds.getChg(), R.color.black);
					holder.nominal.setTextColor(array[0]);
					holder.change.setTextColor(array[0]);
					holder.change_per.setTextColor(array[0]);
					holder.arrow.setBackgroundResource(array[1]);
					holder.arrow.setVisibility(array[2]);
				} else {
					holder.nominal.setTextColor(Color.BLACK);
				}

				// Edit mode shows delete and drag icons. The delete listener captures the position
				// at bind time and removes that index from both codes and the adapter copy so the
				// two stay aligned.
				if (WatchListMainFM.isShow && WatchListMainFM.pageIndex == 1) {
					holder.delete_icon.setVisibility(View.VISIBLE);
					holder.drag_icon.setVisibility(View.VISIBLE);
					holder.iv_flag.setVisibility(View.GONE);
					
					holder.delete_icon.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							// A portfolio delete drops the status and data at once and queues the
							// code for the server; a watch-list delete only queues it, and
							// edit_finish removes its data.
							if (SettingHandler.portfolioType.equals("1")) {
								mPorfolioStatus.remove(codes.get(inner_position));
								resultMap.remove(codes.get(inner_position));
								deleteCodes.add(codes.get(inner_position));
							} else {
								deleteCodes.add(code);
							}
							codes.remove(inner_position);
							codeList.remove(inner_position);
							adapter.notifyDataSetChanged();
							// With nothing left, the totals fall back to dashes, since no
							// recomputation runs here.
							if (codeList.size() == 0) {
								total_mkt_val.setText("---");
								total_pl_per.setText("---(---)");
								total_pl_per.setTextColor(Color.BLACK);
							}
							hasEdit = true;
						}
					});
				} else {
					holder.delete_icon.setVisibility(View.GONE);
					holder.drag_icon.setVisibility(View.GONE);
				}

				// Expanded portfolio rows get their detail texts, and tapping the stock area opens
				// the quote unless edit mode is on or the code contains "SH.".
				if (SettingHandler.portfolioType.equals("1") && WatchListMainFM.pageIndex == 1) {
					if (mPorfolioStatus.containsKey(code) && mPorfolioStatus.get(code).isExpanded()) {
						setExpandTexts(holder, ds);
					}
					holder.stock.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							if (!WatchListMainFM.isShow) {
								if(!code.contains("SH.")){
									MQS.searchCode = code;
									MenuFragment.changeMainMenu(MenuFragment.QUOTE);
								}
							}
						}
					});
				}
			}

			return convertView;
		}

		/**
		 * Sums every non-empty market value among the current codes, then formats the total.
		 * Example: "1500.0" and "250.5" add up to 1750.5 before formatting.
		 */
		String getTotalMV() {
			Double result = 0d;
			for (int i = 0; i < codes.size(); i++) {
				String code = codes.get(i);
				PorDataStruct ds = resultMap.get(code);
				if (ds != null && ds.getMv() != null && !ds.getMv().equals("")) {
					result += Double.valueOf(ds.getMv());
				}
			}

			return StockFormatter.formatRoundNumber2Down(String.valueOf(result));
		}

		/**
		 * isShown is false when the view or any ancestor is not visible, so this is true when the
		 * detail area is hidden.
		 */
		public boolean isClosed(View v) {
			return !((LinearLayout) v.findViewById(R.id.layout4iq)).isShown();
		}

		/**
		 * Changes only the view; callers must also update mPorfolioStatus or the next rebind
		 * undoes it.
		 */
		public void closeView(View v) {
			v.findViewById(R.id.layout4iq).setVisibility(View.GONE);
			((ImageView) v.findViewById(R.id.iv_flag)).setImageResource(R.drawable.sort_arrow_descend);
		}

		/**
		 * Flips every stored flag and rebinds rather than touching views, so off-screen rows
		 * follow too; codes without a status entry stay collapsed.
		 */
		public void closeAllViews4() {
			Set<String> keys = mPorfolioStatus.keySet();
			for (String key : keys) {
				PorfolioStatus status = mPorfolioStatus.get(key);
				status.setExpanded(false);
			}
			notifyDataSetChanged();
		}

		/**
		 * Detail texts are filled only when the code has a status entry and data in resultMap.
		 */
		public void openView(View v, int index) {
			v.findViewById(R.id.layout4iq).setVisibility(View.VISIBLE);
			((ImageView) v.findViewById(R.id.iv_flag)).setImageResource(R.drawable.sort_arrow_ascend);

			ViewHolder holder = (ViewHolder) v.getTag();
			if (index < codes.size()) {
				String code = codes.get(index);
				PorDataStruct ds = null;
				if (mPorfolioStatus.containsKey(code)) {
					ds = resultMap.get(code);
				}

				if (holder != null && ds != null) {
					setExpandTexts(holder, ds);
				}
			}
		}

		public void openAllViews4() {
			Set<String> keys = mPorfolioStatus.keySet();
			for (String key : keys) {
				PorfolioStatus status = mPorfolioStatus.get(key);
				status.setExpanded(true);
			}
			notifyDataSetChanged();
		}

		void setExpandTexts(ViewHolder holder, PorDataStruct ds) {
			String pl_per = "";

			// P/L
			String pl = StockFormatter.formatRoundNumber2Down(ds.getLpl());
			int[] array = ColorArrowUtil.getCurrentColorArrowInt(MQS.overall_context, pl, R.color.black);

			if (!pl.equals("")) {
				pl = StringUtil.bigNumVolumeFormatEx4Double(Double.valueOf(pl), 3, false, 1000);
				if (!pl.startsWith("-") && !pl.equals("0")) {
					pl = "+" + pl;
				}
			}
			holder.pl.setText(pl);
			holder.pl.setTextColor(array[0]);
			holder.pl_per.setTextColor(array[0]);

			// lplPre is a ratio, scaled here to a percent: 0.036 becomes 3.6 before three-decimal
			// formatting, with "+" added when positive.
			if (!ds.getLplPre().equals("")) {
				pl_per = StockFormatter.format3decimals(3, Double.valueOf(ds.getLplPre()) * 100);
			}
			if (!pl_per.equals("") && Double.valueOf(pl_per) > 0) {
				pl_per = "+" + pl_per;
			}
			holder.pl_per.setText(pl_per);

			// avg_price
			String avg = ds.getPriceAvg();
			// An empty or zero average price is shown blank.
			if (avg.equals("") || Double.valueOf(avg) == 0) {
				avg = "";
			} else {
				avg = StockFormatter.format3decimals(3, Double.valueOf(avg));
			}
			holder.avg_price.setText(avg);

			// cost
			String cost = ds.getCost();
			cost = StockFormatter.formatRoundNumber2Down(cost);
			holder.cost.setText(cost.equals("") ? "" : StringUtil.bigNumVolumeFormatEx4Double(Double.valueOf(cost), 3, false, 1000));

			// shares held
			String hld = ds.getShrHld();
			if (hld != null && !hld.equals("")) {
				// Shares must parse as a long for comma grouping.
				hld = StringUtil.bigNumFormatByComma(Long.valueOf(hld));
			}
			holder.hld_shr.setText(hld);

			// market value
			String mv = ds.getMv();
			mv = StockFormatter.formatRoundNumber2Down(mv);
			holder.mv.setText(mv.equals("") ? "" : StringUtil.bigNumVolumeFormatEx4Double(Double.valueOf(mv), 3, false, 1000));
		}
	}
    
    /**
     * Cached child views of one row, stored as the row's tag.
     */
    private class ViewHolder {
        LinearLayout stock;
        ImageView drag_icon;
        ImageView delete_icon;
        ImageView iv_flag;
        ImageView arrow;
        LinearLayout layout4iq;
        TransTextView code;
        TransTextView name;
        TransTextView nominal;
        TransTextView change;
        TransTextView change_per;
        TransTextView pl, pl_per, avg_price, cost, hld_shr, mv;
    }
	
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The add button toggles the popup; before reopening an existing popup, focus is moved to
		// the code field.
		case R.id.add_protfolio:
			if (mAddWindow != null) {
				if (mAddWindow.isShowing()) {
					closeAddWindow();
				} else {
					avh.code.requestFocus();
					showAddWindow(ADD_NEW_CODE);
				}
			} else {
				showAddWindow(ADD_NEW_CODE);
			}
			break;
		case R.id.open_all:
			adapter.openAllViews4();
			break;
		case R.id.close_all:
			adapter.closeAllViews4();
			break;
		case R.id.edit_mywatch:
			// Entering edit mode expands every row, resets the pending deletes and edit flag, and
			// snapshots the list and both maps. The maps are copied shallowly, so PorDataStruct
			// objects are shared and field edits are not undone by a restore.
			adapter.openAllViews4();
			WatchListMainFM.changeEditState(true, false);
			deleteCodes.clear();
			hasEdit = false;

			tempList.clear();
			tempList.addAll(codes);
			tempResultMap.clear();
			tempResultMap.putAll(resultMap);
			tempStatusMap.clear();
			tempStatusMap.putAll(mPorfolioStatus);
			adapter.notifyDataSetChanged();
			break;
		case R.id.edit_finish:
			WatchListMainFM.changeEditState(false, false);
			// In watch-list mode the edited list is saved through MQS.editWatchList, message 10003
			// is posted when it is empty, and deleted codes are unsubscribed.
			if (hasEdit) {
				if (!SettingHandler.portfolioType.equals("1")) {
					for (String code : deleteCodes) {
						resultMap.remove(code);
					}
					MQS.editWatchList(codes, false);
					hasEdit = false;
					if (codes.size() <= 0) {
						mHandler.sendEmptyMessage(10003);
					}

					removeQuoteRequest(deleteCodes, fieldList);
					deleteCodes.clear();
				} else {
					if (codes.size() != 0) {
						// The full order is uploaded as comma lists with one cpcode "1" per entry
						// and the index as order number. Example: codes [700, 5] give
						// "?cpcode=1,1&ccode=700,5&corderno=0,1". The loop runs once per entry in
						// mPorfolioStatus and reads codes by the same index.
						new Thread() {
							@Override
							public void run() {
								String url_cpcode = "?cpcode=";
								String url_code = "&ccode=";
								String url_order = "&corderno=";
								String code = null;
								PorfolioStatus status = null;
								for (int i = 0; i < mPorfolioStatus.size(); i++) {
									code = codes.get(i);
									status = mPorfolioStatus.get(code);
									if (i == mPorfolioStatus.size() - 1) {
										url_cpcode += "1";
										url_code += code;
										url_order += i;
									} else {
										url_cpcode += "1,";
										url_code += code + ",";
										url_order += i + ",";
									}
								}
								updatePorfolioOrder(url_cpcode + url_code + url_order);
							}
						}.start();
					} else {
						total_mkt_val.setText("---");
						total_pl_per.setText("---(---)");
						total_pl_per.setTextColor(Color.BLACK);
					}
				}
			}

			if (SettingHandler.portfolioType.equals("1")) {
				// Deletes run whether or not hasEdit is set. On success the codes are unsubscribed
				// and their data dropped; on failure the snapshots are restored, a failure toast
				// shows and the list rebinds. Totals are recomputed in both cases.
				if (deleteCodes.size() > 0) {
					new Thread() {
						@Override
						public void run() {

							if (delPorfolio(deleteCodes)) {
								removeQuoteRequest(deleteCodes, fieldList);
								for (String code : deleteCodes) {
									resultMap.remove(code);
								}
								deleteCodes.clear();
							} else {
								// If the server delete fails, the pre-edit list is restored from
								// tempList, and the resultMap and mPorfolioStatus entries from the
								// snapshots taken when editing began.
								codes.clear();
								codes.addAll(tempList);
								resultMap.putAll(tempResultMap);
								mPorfolioStatus.putAll(tempStatusMap);
								deleteCodes.clear();
								mHandler.sendEmptyMessage(FAIL_ADD);
								mHandler.sendEmptyMessage(NOTIFY_ADAPTER);
							}
							handleBottomData(null);
						}
					}.start();
				}

				if (mEditCodes.size() > 0) {
					int size = mEditCodes.size();
					PorDataStruct ds = null;
					// Values are copied into arrays on the UI thread so the upload thread sees
					// fixed data; the local array named codes hides the field in this block, and
					// codes missing from resultMap leave null slots.
					final String[] codes = new String[size];
					final String[] hlds = new String[size];
					final String[] avgs = new String[size];
					final String[] fees = new String[size];
					final String[] dates = new String[size];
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

					new Thread() {
						public void run() {
							if (!update2Porfolio(MQS.overall_context, url_UpdatePorfolio, url_userInfo, codes, hlds, avgs, fees, dates)) {
								mHandler.sendEmptyMessage(FAIL_ADD);
							}
						}
					}.start();
					// The list is cleared right away without waiting for the upload; a failure
					// only shows a toast.
					mEditCodes.clear();
				}
			}
			adapter.notifyDataSetChanged();
			break;
		}
	}

	/**
	 * Sends one request with comma-joined codes, e.g. ["700","5"] gives "?cpcode=1&ccode=700,5".
	 * It returns true only when the first response line equals "true" ignoring case; an empty list
	 * returns false without a request.
	 */
	private boolean delPorfolio(List<String> codes) {
		boolean flag = false;
		if (codes.size() > 0) {
			String url_cpcode = "?cpcode=1";
			String url_code = "&ccode=";
			for (int i = 0; i < codes.size(); i++) {
				if (i == codes.size() - 1) {
					url_code += codes.get(i);
				} else {
					url_code += codes.get(i) + ",";
				}
			}
			List<String> result = ConnectionTool.GetFromHttpServer4IqPortf(url_DeletePorfolio + url_cpcode + url_code + url_userInfo);
			if (result != null && result.size() > 0 && result.get(0).equalsIgnoreCase("true")) {
				flag = true;
			}
		}
		return flag;
	}

	/**
	 * Same success rule as the delete request.
	 */
	private boolean updatePorfolioOrder(String params) {
		boolean flag = false;
		List<String> result = ConnectionTool.GetFromHttpServer4IqPortf(url_UpdateOrder + params + url_userInfo);
		if (result != null && result.size() > 0 && result.get(0).equalsIgnoreCase("true")) {
			flag = true;
		}
		return flag;
	}

	/**
	 * Empty shares or price yields "". Otherwise the BigDecimal product is returned as a double
	 * string: "1000" and "12.5" give "12500.0". Shares must also parse as a long.
	 */
	private String getCost(String hld_shr, String avg_price) {
		String result = "";
		if (hld_shr.equals("") || avg_price.equals("")) {
			result = "";
		} else {
			Double st1 = Double.valueOf(avg_price);
			Long st2 = Long.valueOf(hld_shr);
			result = String.valueOf(st1 * st2);

			BigDecimal price = new BigDecimal(avg_price);
			BigDecimal shr = new BigDecimal(hld_shr);
			result = String.valueOf(price.multiply(shr).doubleValue());
		}
		return result;
	}

	/**
	 * P/L is nominal times shares minus cost minus fee, with an empty cost or fee counted as zero.
	 * Example: nominal 13, shares 1000, cost 12500, fee 50 gives 13000 - 12500 - 50 = "450.0".
	 * Empty nominal or shares, or zero shares, yields "".
	 */
	private String getPL(String nominal, String cost, String hld_shr, String fee) {
		String PL = "";
		if (nominal.equals("") || hld_shr.equals("") || (Long.valueOf(hld_shr) == 0)) {
			PL = "";
		} else {
			BigDecimal nom = new BigDecimal(nominal);
			BigDecimal shr = new BigDecimal(hld_shr);
			BigDecimal co ;
			if(cost.equals("")) {
				co = new BigDecimal(0);
			} else {
				co = new BigDecimal(cost);
			}
			
			BigDecimal decimal;
			if(fee.equals("")) {
				decimal = new BigDecimal(0);
			} else {
				decimal = new BigDecimal(fee);
			}
			PL =String.valueOf(nom.multiply(shr).subtract(co).subtract(decimal).doubleValue());
		}
		return PL;
	}

	/**
	 * Ratio of P/L to cost rounded half up to six places: 450 over 12500 gives "0.036". A zero
	 * cost yields "" before the division can run.
	 */
	private String getPL_Per(String pl, String cost) {
		String result = "";
		if (pl.equals("") || cost.equals("") || Double.valueOf(cost) == 0) {
			result = "";
		} else {
			BigDecimal bigPl;
			if(pl.equals("")){
				bigPl = new BigDecimal(0);
			}else{
				bigPl = new BigDecimal(pl);
			}
			BigDecimal bigCost;
			
			if(cost.equals("")){
				bigCost = new BigDecimal(0);
			}else{
				bigCost = new BigDecimal(cost);
			}
			
			result = String.valueOf(bigPl.divide(bigCost, 6, BigDecimal.ROUND_HALF_UP).doubleValue());
		}
		return result;
	}

	/**
	 * Market value is nominal times shares: 13 and 1000 give "13000.0"; empty inputs or zero
	 * shares yield "".
	 */
	private String getMV(String nominal, String hld_shr) {
		String result = "";
		if (nominal.equals("") || hld_shr.equals("") || (Long.valueOf(hld_shr) == 0)) {
			result = "";
		} else {
			BigDecimal no;
			BigDecimal shr;
			if(nominal.equals("")){
				no = new BigDecimal(0);
			}else{
				no = new BigDecimal(nominal);
			}
			
			if(hld_shr.equals("")){
				shr = new BigDecimal(0);
			}else{
				shr = new BigDecimal(hld_shr);
			}
			result = String.valueOf(no.multiply(shr).doubleValue());
		}
		return result;
	}

	/**
	 * Adds one holding with a single request; the values go into the query as given, with the same
	 * "true" success rule.
	 */
	public static boolean add2Porfolio(Context ctx, String url_AddPorfolio, String url_userInfo, String code, String hld_shr, String avg_price, String fee, String date) {
		boolean flag = false;
		String params = "?cpcode=1&ccode=" + code + "&choldingshares=" + hld_shr + "&cavgprice=" + avg_price + "&chandingfee=" + fee + "&yyyyMMdd=" + date;
		List<String> result = ConnectionTool.GetFromHttpServer4IqPortf(url_AddPorfolio + params + url_userInfo);
		if (result != null && result.size() > 0 && result.get(0).equalsIgnoreCase("true")) {
			flag = true;
		}
		return flag;
	}

	/**
	 * Single-holding update used by the edit branch of Thread4Porfolio.
	 */
	private boolean update2Porfolio(Context ctx, String url_UpdatePorfolio, String url_userInfo, String code, String hld_shr, String avg_price, String fee, String date) {
		boolean flag = false;
		String params = "?cpcode=1&ccode=" + code + "&choldingshares=" + hld_shr + "&cavgprice=" + avg_price + "&chandingfee=" + fee + "&yyyyMMdd=" + date;
		List<String> result = ConnectionTool.GetFromHttpServer4IqPortf(url_UpdatePorfolio + params + url_userInfo);
		if (result != null && result.size() > 0 && result.get(0).equalsIgnoreCase("true")) {
			flag = true;
		}
		return flag;
	}

	/**
	 * Batch update: each parameter is a comma list in the same order, with one cpcode "1" per
	 * code. Example: two codes give "?cpcode=1,1&ccode=700,5&choldingshares=1000,200&..." and so
	 * on for price, fee and date. All arrays must be at least as long as codes.
	 */
	private boolean update2Porfolio(Context ctx, String url_UpdatePorfolio, String url_userInfo, String[] codes, String[] hld_shrs, String[] avg_prices, String[] fees, String[] dates) {
		boolean flag = false;
		String url_cpcode = "?cpcode=";
		String url_code = "&ccode=";
		String url_hld = "&choldingshares=";
		String url_avg = "&cavgprice=";
		String url_fee = "&chandingfee=";
		String url_date = "&yyyyMMdd=";
		for (int i = 0; i < codes.length; i++) {
			String code = codes[i];
			String hld = hld_shrs[i];
			String avg = avg_prices[i];
			String fee = fees[i];
			String date = dates[i];

			if (i == codes.length - 1) {
				url_cpcode += "1";
				url_code += code;
				url_hld += hld;
				url_avg += avg;
				url_fee += fee;
				url_date += date;
			} else {
				url_cpcode += "1,";
				url_code += code + ",";
				url_hld += hld + ",";
				url_avg += avg + ",";
				url_fee += fee + ",";
				url_date += date + ",";
			}
		}
		String params = url_cpcode + url_code + url_hld + url_avg + url_fee + url_date;
		List<String> result = ConnectionTool.GetFromHttpServer4IqPortf(url_UpdatePorfolio + params + url_userInfo);
		if (result != null && result.size() > 0 && result.get(0).equalsIgnoreCase("true")) {
			flag = true;
		}
		return flag;
	}

	/**
	 * Blocking lookup. It returns null when the request fails, and a one-element list holding ""
	 * when the response is empty or its first line lacks "{"; otherwise the first line is parsed.
	 * Callers treat more than one element as a found code, one element as a bad code and null as a
	 * failed lookup.
	 */
	public static ArrayList<String> getStocksNames(Context ctx, String code) {
		ArrayList<String> codeNames = null;
		List<String> list = ConnectionTool.GetFromHttpServer4IqPortf(MQS.overall_resources.getString(R.string.portfolio_rt_for_free)
				+ "?code=" + code);
		if (list == null) {
			list = null;
		} else if (list.size() == 0) {
			list.add("");
			codeNames = (ArrayList<String>) list;
		} else {
			IQPortfolioFormatter iqFormatter = new IQPortfolioFormatter();
			for (String s : list) {
				if (s.indexOf("{") >= 0) {
					codeNames = iqFormatter.format4CodeName(s);
				} else {
					list.clear();
					list.add("");
					codeNames = (ArrayList<String>) list;
					return codeNames;
				}
				break;
			}
		}
		return codeNames;
	}

	void closeAddWindow() {
		if (mAddWindow != null && mAddWindow.isShowing()) {
			mAddWindow.dismiss();
		}
	}

	/**
	 * The popup and its field listeners are built once and reused; the save listener is replaced
	 * on every call so it carries the current index. The date field resets to today on each call.
	 */
	void showAddWindow(final int index) {
		if (mAddWindow == null) {
			Context ctx = MQS.overall_context.getApplicationContext();
			View addView = LayoutInflater.from(ctx).inflate(R.layout.portfolio_iqlist_addview, null);
			avh = new AddViewHolder();
			avh.code = (EditText) addView.findViewById(R.id.code);
			avh.name = (TextView) addView.findViewById(R.id.name);
			avh.hld_shr = (EditText) addView.findViewById(R.id.holdingshares);
			avh.avg_price = (EditText) addView.findViewById(R.id.avgprice);
			avh.fee = (EditText) addView.findViewById(R.id.fee);
			avh.date = (TextView) addView.findViewById(R.id.date);
			avh.save = (Button) addView.findViewById(R.id.save);
			avh.close = (Button) addView.findViewById(R.id.close);
			// Clearing and taking focus again fires the focus listeners on every touch, which runs
			// the cursor move and the name lookup; returning false lets the field still handle the
			// touch.
			OnTouchListener onTouch = new OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					v.clearFocus();
					v.requestFocus();
					return false;
				}
			};
			avh.code.setOnTouchListener(onTouch);
			avh.hld_shr.setOnTouchListener(onTouch);
			avh.avg_price.setOnTouchListener(onTouch);
			avh.fee.setOnTouchListener(onTouch);
			OnFocusChangeListener focusListener = new OnFocusChangeListener() {
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					if (hasFocus) {
						EditText et = (EditText) v;
						et.setSelection(et.getText().length());
					}
				}
			};
			avh.hld_shr.setOnFocusChangeListener(focusListener);
			avh.avg_price.setOnFocusChangeListener(focusListener);
			avh.fee.setOnFocusChangeListener(focusListener);

			avh.hld_shr.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}

				@Override
				public void afterTextChanged(Editable s) {
					// Shares are capped at 10 characters; the setText re-enters the watcher with
					// 10 characters and stops there.
					if (s.length() > 10) {
						avh.hld_shr.setText(s.subSequence(0, 10));
						avh.hld_shr.setSelection(10);
					}
				}
			});

			avh.avg_price.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}

				@Override
				public void afterTextChanged(Editable s) {
					// Cleans up the price as it is typed: "007" becomes "0", "." becomes "0.",
					// "05" becomes "5", and more than three decimals are cut, e.g. "1.2345" to
					// "1.234". Without a dot at most 10 digits remain. Each setText re-enters the
					// watcher, which then finds nothing to change.
					String str = s.toString();
					if (str.startsWith("00")) {
						str = "0";
						avh.avg_price.setText(str);
						avh.avg_price.setSelection(str.length());
					} else if (str.startsWith(".")) {
						str = "0.";
						avh.avg_price.setText(str);
						avh.avg_price.setSelection(str.length());
					} else if (str.startsWith("0") && !(str.length() < 2) && !str.startsWith("0.")) {
						str = str.substring(1, str.length());
						avh.avg_price.setText(str);
						avh.avg_price.setSelection(str.length());
					} else {
						int dotIndex = str.indexOf(".");
						if (dotIndex != -1 && str.substring(dotIndex, str.length()).length() > 4) {
							str = str.substring(0, dotIndex + 4);
							avh.avg_price.setText(str);
							avh.avg_price.setSelection(str.length());
						} else {
							switch (str.length()) {
							case 10:
								if (str.endsWith(".")) {
									str = s.subSequence(0, 9).toString();
									avh.avg_price.setText(str);
									avh.avg_price.setSelection(str.length());
								}
								break;
							case 11:
								if (str.endsWith(".") || dotIndex == -1) {
									str = s.subSequence(0, 10).toString();
									avh.avg_price.setText(str);
									avh.avg_price.setSelection(str.length());
								}
								break;
							case 12:
								if (dotIndex != -1) {
									str = s.subSequence(0, 11).toString();
									avh.avg_price.setText(str);
									avh.avg_price.setSelection(str.length());
								}
								break;
							}
						}
					}
				}
			});

			avh.fee.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}

				@Override
				public void afterTextChanged(Editable s) {
					// Same cleanup with two decimals for the fee. When the cut would leave ".00",
					// the last digit becomes 1: "5.001" gives "5.01", while "5.123" gives "5.12".
					String str = s.toString();
					if (str.startsWith("00")) {
						str = "0";
						avh.fee.setText(str);
						avh.fee.setSelection(str.length());
					} else if (str.startsWith(".")) {
						str = "0.";
						avh.fee.setText(str);
						avh.fee.setSelection(str.length());
					} else if (str.startsWith("0") && !(str.length() < 2) && !str.startsWith("0.")) {
						str = str.substring(1, str.length());
						avh.fee.setText(str);
						avh.fee.setSelection(str.length());
					} else {
						int dotIndex = str.indexOf(".");
						if (dotIndex != -1 && str.substring(dotIndex, str.length()).length() > 3) {
							if (str.substring(dotIndex, dotIndex + 3).equals(".00")) {
								str = str.substring(0, dotIndex + 2) + "1";
							} else {
								str = str.substring(0, dotIndex + 3);
							}
							avh.fee.setText(str);
							avh.fee.setSelection(str.length());
						} else {
							switch (str.length()) {
							case 10:
								if (str.endsWith(".")) {
									str = s.subSequence(0, 9).toString();
									avh.fee.setText(str);
									avh.fee.setSelection(str.length());
								}
								break;
							case 11:
								if (str.endsWith(".") || dotIndex == -1) {
									str = s.subSequence(0, 10).toString();
									avh.fee.setText(str);
									avh.fee.setSelection(str.length());
								}
								break;
							}
						}
					}
				}
			});

			avh.code.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					// Codes are capped at five characters with a toast; a leading '0' clears the
					// field, and an empty code clears the name.
					if (s.length() > 5) {
						avh.code.setText(s.subSequence(0, 5));
						avh.code.setSelection(avh.code.length());
					}
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
					if (s.length() > 5) {
						avh.code.setSelection(avh.code.getSelectionEnd());
						Toast.makeText(MQS.overall_context, MQS.overall_resources.getString(R.string.code_max5), Toast.LENGTH_SHORT).show();
					}
				}

				@Override
				public void afterTextChanged(Editable s) {
					if (s.length() == 0) {
						avh.name.setText("");
					} else if (s.length() > 5) {
						avh.code.setText(s.subSequence(0, 5));
						avh.code.setSelection(avh.code.length());
					}
					if (s.length() > 0 && s.charAt(0) == '0') {
						avh.code.setText("");
						Toast.makeText(MQS.overall_context, MQS.overall_resources.getString(R.string.code_0), Toast.LENGTH_SHORT).show();
					}
				}
			});

			avh.code.setOnFocusChangeListener(new OnFocusChangeListener() {
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					// On losing focus, the name is looked up in the background only for a
					// non-empty, non-zero code with no name yet; the result arrives as
					// CORRECT_CODE or BAD_CODE, or sets isNeedRequest on a null response.
					if (!hasFocus) {
						final Editable code = ((EditText) v).getText();
						if (code.length() == 0 || Integer.valueOf(code.toString()) == 0 || !avh.name.getText().equals("")) {
							return;
						}
						new Thread() {
							@Override
							public void run() {
								super.run();
								codeNames = getStocksNames(MQS.overall_context, code.toString());

								if (codeNames != null && codeNames.size() > 1) {
									mHandler.sendEmptyMessage(CORRECT_CODE);
								} else if (codeNames == null) {
									isNeedRequest = true;
								} else if (codeNames.size() == 1) {
									mHandler.sendEmptyMessage(BAD_CODE);
								}
							}
						}.start();
					}
				}
			});

			avh.close.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					initAddViewHolder(avh);
					mAddWindow.dismiss();
				}
			});

			avh.date.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					showDatePicker();
				}
			});
			// A focusable popup so its text fields can receive keyboard input.
			mAddWindow = new PopupWindow(addView, LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, true);
		}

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
				// Checks run in order: empty code, zero code, then for a new entry a code already
				// in mPorfolioStatus. With the code field enabled this resets the form; otherwise
				// it is flagged and rejected after the progress dialog appears.
				if (code == null || code.equals("")) {
					Toast.makeText(MQS.overall_context, MQS.overall_resources.getString(R.string.code_empty), Toast.LENGTH_SHORT).show();
					avh.code.requestFocus();
				} else if (Integer.valueOf(code) == 0) {
					Toast.makeText(MQS.overall_context, MQS.overall_resources.getString(R.string.code_0), Toast.LENGTH_SHORT).show();
					avh.code.setText("");
					avh.code.requestFocus();
				} else {
					if (index == ADD_NEW_CODE) {
						if (mPorfolioStatus.containsKey(code)) {
							if (avh.code.isEnabled()) {
								Toast.makeText(MQS.overall_context, MQS.overall_resources.getString(R.string.code_exist), Toast.LENGTH_SHORT).show();
								initAddViewHolder(avh);
								avh.code.requestFocus();
								return;
							} else {
								isExist = true;
							}
						}
					}
					// Holdings are optional, but if any of shares, price or fee is filled, shares
					// and price must be too; a missing fee alone passes.
					if ((!hld.equals("") || !avg.equals("") || !fee.equals("")) && (hld.equals("") || avg.equals("") || fee.equals(""))) {
						String toast = "";
						if (hld.equals("") && (!avg.equals("") || !fee.equals(""))) {
							avh.hld_shr.requestFocus();
							toast = MQS.overall_resources.getString(R.string.hld_empty);
						} else if (avg.equals("") && (!hld.equals("") || !fee.equals(""))) {
							avh.avg_price.requestFocus();
							toast = MQS.overall_resources.getString(R.string.avg_empty);
						} else if (fee.equals("") && (!hld.equals("") || !avg.equals(""))) {
							toast = "";
						}
						if (!toast.equals("")) {
							Toast.makeText(MQS.overall_context, toast, Toast.LENGTH_SHORT).show();
							return;
						}
					}
					if (!hld.equals("") && !avg.equals("")) {
						String toast = "";
						// Zero shares or price are refused, and so are a price above 9999999.999
						// and a fee above 99999999.99.
						if (Double.valueOf(hld) != 0 && Double.valueOf(avg) != 0) {
							if (Double.valueOf(avg) > 9999999.999) {
								avh.avg_price.requestFocus();
								toast = MQS.overall_resources.getString(R.string.avg_big);
							} else if (!fee.equals("") && Double.valueOf(fee) > 99999999.99) {
								avh.fee.requestFocus();
								toast = MQS.overall_resources.getString(R.string.fee_big);
							}
						} else {
							if (Double.valueOf(hld) == 0) {
								avh.hld_shr.requestFocus();
								toast = MQS.overall_resources.getString(R.string.hld_0);
							} else if (Double.valueOf(avg) == 0) {
								avh.avg_price.requestFocus();
								toast = MQS.overall_resources.getString(R.string.avg_0);
							}
						}

						if (!toast.equals("")) {
							Toast.makeText(MQS.overall_context, toast, Toast.LENGTH_SHORT).show();
							return;
						}
					}

					mHandler.sendEmptyMessage(ISSAVING);
					if (index == ADD_NEW_CODE) {
						if (isExist) {
							Toast.makeText(MQS.overall_context, MQS.overall_resources.getString(R.string.code_exist), Toast.LENGTH_SHORT).show();
							mHandler.sendEmptyMessage(DONE);
							return;
						}

						// The cap counts entries in resultMap against MQS.MAX_PORTFOLIO_NUM.
						if (resultMap.size() >= MQS.MAX_PORTFOLIO_NUM) {
							Toast.makeText(MQS.overall_context, MQS.overall_resources.getString(R.string.portfolio_full), Toast.LENGTH_SHORT).show();
							mHandler.sendEmptyMessage(DONE);
							return;
						}
						final boolean needName = name.equals("") && isNeedRequest;
						final String myCode = code;
						// Numbers are normalized before sending: shares "0100" become "100", price
						// "12.50" becomes "12.5".
						if (!code.equals(""))
							code = Integer.valueOf(code).toString();
						if (!hld.equals(""))
							hld = Long.valueOf(hld).toString();
						if (!avg.equals(""))
							avg = Double.valueOf(avg).toString();
						if (!fee.equals(""))
							fee = Double.valueOf(fee).toString();
						
						final Thread4Porfolio addThread = new Thread4Porfolio(MQS.overall_context, url_AddPorfolio, url_userInfo, code, name, hld, avg, fee, date, ADD_NEW_CODE);
						// When a name is needed it is fetched first, and a failed lookup stops the
						// add with BAD_CODE; otherwise Thread4Porfolio performs the add.
						Thread t = new Thread() { // try to get code name, then add
									@Override
									public void run() {
										if (needName) {
											codeNames = getStocksNames(MQS.overall_context, myCode.toString());
											if (codeNames == null || codeNames.size() < 2) {
												mHandler.sendEmptyMessage(BAD_CODE);
												return;
											}
										}
										addThread.start();
									}
								};
						t.start();
					} else {
						// Editing an existing row updates its data locally, recomputes cost, P/L
						// and market value, and queues the code for the batch upload at
						// edit_finish.
						PorDataStruct ds = resultMap.get(code);
						if (ds != null) {
							ds.setShrHld(hld);
							ds.setPriceAvg(avg);
							ds.setHandingfee(fee);
							ds.setDate(date);

							ds.setCost(getCost(ds.getShrHld(), ds.getPriceAvg()));
							ds.setLpl(getPL(ds.getNominal(), ds.getCost(), ds.getShrHld(), ds.getHandingfee()));
							ds.setLplPre(getPL_Per(ds.getLpl(), ds.getCost()));
							ds.setMv(getMV(ds.getNominal(), ds.getShrHld()));
							mEditCodes.add(code);
							handleBottomData(null);
						}
					}
					// DONE is posted right away, so the progress dialog closes before an add
					// thread replies; SUCCESS_ADD or FAIL_ADD arrives later.
					mHandler.sendEmptyMessage(DONE);
				}
			}
		});

		cal = Calendar.getInstance();
		Date date = cal.getTime();
		SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
		avh.date.setText(sdf.format(date));
		// Editing prefills the form from resultMap and locks the code field; a zero price or fee
		// is shown blank, and a stored date of "" or "null" is replaced with today.
		if (index != ADD_NEW_CODE) {
			String code = codes.get(index);
			PorDataStruct ds = resultMap.get(code);
			if (ds != null) {
				String avg = ds.getPriceAvg();
				String fee = ds.getHandingfee();
				if (avg != null && !avg.equals("")) {
					if (Double.valueOf(avg) > 0)
						avg = StockFormatter.format3decimals(3, Double.valueOf(avg));
					else
						avg = "";
				}

				if (fee != null && !fee.equals("")) {
					if (Double.valueOf(fee) > 0)
						fee = StockFormatter.format3decimals(2, Double.valueOf(fee));
					else
						fee = "";
				}

				avh.code.setText(code);
				avh.code.setEnabled(false);
				avh.name.setText(ds.getName());
				avh.hld_shr.setText(ds.getShrHld());
				avh.avg_price.setText(avg);
				avh.fee.setText(fee);
				if (ds.getDate().equals("") || ds.getDate().equals("null")) {
					avh.date.setText(sdf.format(date));
				} else {
					avh.date.setText(ds.getDate());
				}
			}
		} else {
			avh.code.setEnabled(true);
			initAddViewHolder(avh);
		}
		// A non-null background lets the popup close on touches outside it.
		mAddWindow.setBackgroundDrawable(new BitmapDrawable());
		mAddWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
		mAddWindow.setSoftInputMode(PopupWindow.INPUT_METHOD_FROM_FOCUSABLE);
		mAddWindow.showAtLocation((View) MQS.overall_activity.findViewById(R.id.bottomBar), Gravity.BOTTOM | Gravity.CENTER, 0, 0);

	}

	/**
	 * Shared calendar read by the date picker and the form reset; showAddWindow replaces it with
	 * the current time.
	 */
	private Calendar cal = Calendar.getInstance();

	private OnDateSetListener listener = new OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			cal.set(Calendar.YEAR, year);
			cal.set(Calendar.MONTH, monthOfYear);
			cal.set(Calendar.DAY_OF_MONTH, dayOfMonth);
			updateDate();
		}
	};

	private void updateDate() {
		Date date = cal.getTime();
		SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
		avh.date.setText(sdf.format(date));
	}

	/**
	 * The date is taken from cal, so it shows the last picked date rather than today.
	 */
	void initAddViewHolder(AddViewHolder avh) {
		avh.code.setText("");
		avh.name.setText("");
		avh.hld_shr.setText("");
		avh.avg_price.setText("");
		avh.fee.setText("");
		Date date = cal.getTime();
		SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
		avh.date.setText(sdf.format(date));
	}

	void showDatePicker() {
		DateDialog add = new DateDialog(MQS.overall_activity, listener, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
		add.show();
	}

	class DateDialog extends DatePickerDialog {
		public DateDialog(Context context, OnDateSetListener callBack, int year, int monthOfYear, int dayOfMonth) {
			super(context, callBack, year, monthOfYear, dayOfMonth);
		}

		@Override
		public void onDateChanged(DatePicker view, int year, int month, int day) {
			super.onDateChanged(view, year, month, day);
		}
	}

	@Override
	public void _refresh(List<DataStruct> dataStructList) {
		MyRunnable myRunnable = new MyRunnable(codes, dataStructList);
        MQS.refreshExecutorService.execute(myRunnable);
	}

	class MyRunnable implements Runnable {
		private List<String> codeList;
		private List<DataStruct> dataStructList;

		MyRunnable(List<String> codeList, List<DataStruct> dataStructList) {
			this.codeList = new ArrayList<String>(codeList);
			this.dataStructList = new ArrayList<DataStruct>(dataStructList);
		}

		@Override
		public void run() {
			// Only QuoteQueue items are handled, and quotes for codes without a resultMap entry
			// are skipped. The name comes from field 2 for "tc" and 3 for "sc", each falling back
			// to 4, and from 4 for "en".
			for (DataStruct dataStruct : dataStructList) {
				if (dataStruct instanceof QuoteQueue) {
					QuoteQueue quoteQueue = (QuoteQueue) dataStruct;
					if (quoteQueue.size() > 0) {
						List<QuoteStruct> list = quoteQueue.getQueue();
						for (QuoteStruct qs : list) {
							String code = qs.getCode();
							PorDataStruct ds = resultMap.get(code);
							if (ds != null) {
								ds.setCode(code);
								Map<String, Object> fieldValueMap = qs.getFieldValueMap();
								if (fieldValueMap.containsKey("2") && MQS.checkLan("tc")) {
									ds.setName(fieldValueMap.get("2") == null ? (fieldValueMap.get("4") == null ? "" : (String) fieldValueMap.get("4")) : (String) fieldValueMap.get("2"));
								}

								if (fieldValueMap.containsKey("3") && MQS.checkLan("sc")) {
									ds.setName(fieldValueMap.get("3") == null ? (fieldValueMap.get("4") == null ? "" : (String) fieldValueMap.get("4")) : (String) fieldValueMap.get("3"));
								}

								if (fieldValueMap.containsKey("4") && MQS.checkLan("en")) {
									ds.setName(fieldValueMap.get("4") == null ? (fieldValueMap.get("4") == null ? "" : (String) fieldValueMap.get("4")) : (String) fieldValueMap.get("4"));
								}

								if (fieldValueMap.containsKey("34")) {
									ds.setNominal(fieldValueMap.get("34") == null ? "" : StockFormatter.formatnormal(String.valueOf(fieldValueMap.get("34"))));
									// Derived values are recomputed only when a new nominal
									// arrives and holdings exist; otherwise P/L, P/L percent and
									// market value are blanked.
									if (ds.priceAvg.equals("") || ds.shrHld.equals("") || ds.shrHld.equals("0")) {
										ds.setLpl("");
										ds.setLplPre("");
										ds.setMv("");
									} else {
										ds.setCost(getCost(ds.getShrHld(), ds.getPriceAvg()));
										ds.setLpl(getPL(ds.getNominal(), ds.getCost(), ds.getShrHld(), ds.getHandingfee()));
										ds.setLplPre(getPL_Per(ds.getLpl(), ds.getCost()));
										ds.setMv(getMV(ds.getNominal(), ds.getShrHld()));
									}
								}

								if (fieldValueMap.containsKey("36")) {
									// Percent change is signed and suffixed: a value of 1.5
									// becomes "+" plus its three-decimal form and "%".
									ds.setChgPercent(fieldValueMap.get("36") == null ? "" : (Double) fieldValueMap.get("36") > 0 ? "+"+ StockFormatter.format3decimals(3, (Double) fieldValueMap.get("36"))+"%" : StockFormatter.format3decimals(3, (Double) fieldValueMap.get("36"))+"%");
								}

								if (fieldValueMap.containsKey("40")) {
									ds.setChg(fieldValueMap.get("40") == null ? "" : (Double) fieldValueMap.get("40") > 0 ? "+"+ StockFormatter.format3decimals(3, (Double) fieldValueMap.get("40")) : StockFormatter.format3decimals(3, (Double) fieldValueMap.get("40")));
								}
							}
						}
					}
					// One rebind is posted for each QuoteQueue, even an empty one.
					mHandler.sendEmptyMessage(NOTIFY_ADAPTER);
				}
			}
		}
	}

	ViewHolder initViewHolder(View convertView, String code) {
		// An existing holder on the tag is reused; otherwise every child view is looked up once.
		ViewHolder holder = (ViewHolder) convertView.getTag();
		if (holder == null) {
			holder = new ViewHolder();
			holder.stock = ((LinearLayout) convertView.findViewById(R.id.stock));
			holder.delete_icon = ((ImageView) convertView.findViewById(R.id.delete_icon));
			holder.code = (TransTextView) convertView.findViewById(R.id.code);
			holder.arrow = (ImageView) convertView.findViewById(R.id.arrow_img);
			holder.nominal = (TransTextView) convertView.findViewById(R.id.nominal);
			holder.name = (TransTextView) convertView.findViewById(R.id.name);
			holder.change = (TransTextView) convertView.findViewById(R.id.change);
			holder.change_per = (TransTextView) convertView.findViewById(R.id.change_per);
			holder.drag_icon = ((ImageView) convertView.findViewById(R.id.drag_icon));
			holder.layout4iq = (LinearLayout) convertView.findViewById(R.id.layout4iq);
			holder.iv_flag = (ImageView) convertView.findViewById(R.id.iv_flag);
			holder.pl = (TransTextView) convertView.findViewById(R.id.tv_pl);
			holder.pl_per = (TransTextView) convertView.findViewById(R.id.tv_pl_per);
			holder.avg_price = (TransTextView) convertView.findViewById(R.id.tv_avg_price);
			holder.cost = (TransTextView) convertView.findViewById(R.id.tv_cost);
			holder.hld_shr = (TransTextView) convertView.findViewById(R.id.tv_hld_shr);
			holder.mv = (TransTextView) convertView.findViewById(R.id.tv_mv);
		}
		return holder;
	}

	@Override
	public void _refreshUI(Message msg) {
		switch (msg.what) {
		case NOTIFY_ADAPTER:
			if (adapter != null) {
				adapter.setCodes(codes);
				adapter.notifyDataSetChanged();
			}
			handleBottomData(null);
			if (listView.getVisibility() == View.GONE) {
				showListView(true);
			}
			break;
		case 201:
			sendQuoteRequest(codes, fieldList, "1");
			break;
		// The adapter's copy of the codes is refreshed by a later NOTIFY_ADAPTER.
		case SUCCESS_GET_LIST:
			showListView(true);
			adapter.notifyDataSetChanged();
			if (SettingHandler.updateType.equals("1")) {
				sendQuoteRequest(codes, fieldList, "2");
			} else if (SettingHandler.updateType.equals("0")) {
				WatchListMainFM.refresh.setVisibility(View.VISIBLE);
				sendQuoteRequest(codes, fieldList, "1");
			}
			break;
		case ISSAVING:
			if (mAddWindow != null)
				mAddWindow.dismiss();
			if (mPrgDlg == null) {
				mPrgDlg = new ProgressDialog(MQS.overall_activity);
				mPrgDlg.setCancelable(false);
				mPrgDlg.setMessage(MQS.overall_resources.getString(R.string.saving));
			}
			mPrgDlg.show();
			break;
		case SUCCESS_ADD:
			if (mPrgDlg != null)
				mPrgDlg.dismiss();
			adapter.notifyDataSetChanged();
			Toast.makeText(MQS.overall_context, MQS.overall_resources.getString(R.string.save_success), Toast.LENGTH_SHORT).show();
			if (SettingHandler.updateType.equals("1")) {
				sendQuoteRequest(mAddCodes, fieldList, "2");
			} else if (SettingHandler.updateType.equals("0")) {
				sendQuoteRequest(mAddCodes, fieldList, "1");
			}
			break;
		case DONE:
			if (mPrgDlg != null)
				mPrgDlg.dismiss();
			if (mAddWindow != null)
				closeAddWindow();
			initAddViewHolder(avh);
			adapter.notifyDataSetChanged();
			break;
		case SUCCESS_DEL:
			// Unsubscribes deleted codes over the TCP sender; errors are printed, and the pending
			// list is cleared and the list rebound in every case.
			try {
				if(TCPCommunicate.tcpConnectController != null && TCPCommunicate.tcpConnectController.getTCPSender() != null)
				TCPCommunicate.tcpConnectController.getTCPSender().sendRemoveQuoteCommand(deleteCodes, fieldList);	
			} catch (Exception e) {
				showListView(true);
				e.printStackTrace();
			} finally {
				deleteCodes.clear();
				adapter.notifyDataSetChanged();
			}
			break;
		case FAIL_ADD:
			if (mPrgDlg != null)
				mPrgDlg.dismiss();
			Toast.makeText(MQS.overall_context, MQS.overall_resources.getString(R.string.save_failed), Toast.LENGTH_SHORT).show();
			break;
		case CORRECT_CODE:
			// English uses the second name in codeNames and other languages the first.
			if (MQS.checkLan("en")) {
				avh.name.setText(codeNames.get(1));
			} else {
				avh.name.setText(codeNames.get(0));
			}
			break;
		case BAD_CODE:
			if (mPrgDlg != null)
				mPrgDlg.dismiss();
			if (mAddWindow != null)
				closeAddWindow();
			avh.code.setText("");
			avh.code.requestFocus();
			avh.name.setText("");
			Toast.makeText(MQS.overall_context, MQS.overall_resources.getString(R.string.code_bad), Toast.LENGTH_SHORT).show();
			break;
		case SUCCESS_EDIT:
			if (mPrgDlg != null)
				mPrgDlg.dismiss();
			Toast.makeText(MQS.overall_context, MQS.overall_resources.getString(R.string.save_success), Toast.LENGTH_SHORT).show();
			break;
		case REFRESH_BOTTOM_DATA:
			// A zero total shows dashes. Below 1000 the value is rounded half up by adding 0.5 and
			// truncating: 999.6 becomes "1000", 12.3 becomes "12". Larger values use
			// formatTo3DB_KBM.
			if (portfolioEntity.totalPresentValue == 0) {
				total_mkt_val.setText("--");
				total_pl_per.setText("--");
				total_pl_per.setTextColor(Color.BLACK);
			} else {
				String totalMV;
				if (portfolioEntity.totalPresentValue < 1000) {
					totalMV = portfolioEntity.totalPresentValue + 0.5 + "";
					totalMV = (long) Double.parseDouble(totalMV) + "";
				} else {
					totalMV = StringUtil.formatTo3DB_KBM(portfolioEntity.totalPresentValue);
				}
				total_mkt_val.setText(totalMV);

				String totalPL;
				if (portfolioEntity.totalPL > 0) {
					totalPL = "+" + StringUtil.formatTo3DB_KBM(portfolioEntity.totalPL);
				} else if (portfolioEntity.totalPL < 0) {
					totalPL = StringUtil.formatTo3DB_KBM(portfolioEntity.totalPL);
				} else {
					totalPL = "0";
				}
				String totalPLRate21 = "";
				if (Double.valueOf(portfolioEntity.totalPL_Per) > 0) {
					totalPLRate21 += "+" + StockFormatter.formatRoundNumber3DB(portfolioEntity.totalPL_Per + "");
				} else {
					totalPLRate21 += StockFormatter.formatRoundNumber3DB(portfolioEntity.totalPL_Per + "");
				}

				total_pl_per.setText(totalPL + "(" + totalPLRate21 + "%)");
				total_pl_per.setTextColor(ColorArrowUtil.getColor(portfolioEntity.totalPL));
			}
			break;
		}
	}

	/**
	 * Totals are computed on a worker thread and handed to REFRESH_BOTTOM_DATA through
	 * portfolioEntity.
	 */
	public void handleBottomData(final List<String> cacheDelCodes) {
		new Thread() {
			@Override
			public void run() {
				portfolioEntity = PortfolioCaculateUtil.calculatePortfolioData(codes, cacheDelCodes, resultMap);
				mHandler.sendEmptyMessage(REFRESH_BOTTOM_DATA);
			}
		}.start();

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
	 * Orders codes by their numeric order value; a code without a status entry compares equal to
	 * any other.
	 */
	class Compare implements Comparator {
		@Override
		public int compare(Object object1, Object object2) {
			String code1 = (String) object1;
			String code2 = (String) object2;

			int i = 0;
			if (mPorfolioStatus.containsKey(code1) && mPorfolioStatus.containsKey(code2)) {
				int order1 = Integer.valueOf(mPorfolioStatus.get(code1).getOrder());
				int order2 = Integer.valueOf(mPorfolioStatus.get(code2).getOrder());
				i = order1 - order2;
			}
			return i;
		}
	}

	/**
	 * Carries the popup index into the save listener.
	 */
	abstract class OnClickListener4Save implements OnClickListener {
		int index = -1;

		public OnClickListener4Save(int index) {
			this.index = index;
		}
	}

	/**
	 * Performs the add or edit request on its own thread. On success the add branch appends the
	 * code, stores its holdings and gives it the last order index; cost and P/L follow once quotes
	 * arrive. This file only constructs it with ADD_NEW_CODE.
	 */
	class Thread4Porfolio extends Thread {
		Context ctx;
		String url_AddorUpdatePorfolio;
		String url_userInfo;
		String code, name, hld, avg, fee, date;
		int addOrEdit;

		public Thread4Porfolio(Context ctx, String url_AddorUpdatePorfolio, String url_userInfo, String code, String name, String hld, String avg, String fee, String date, int addOrEdit) {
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

		@Override
		public void run() {
			super.run();
			PorDataStruct ds;
			if (addOrEdit == ADD_NEW_CODE) {
				if (add2Porfolio(MQS.overall_context, url_AddorUpdatePorfolio, url_userInfo, code, hld, avg, fee, date)) {
					codes.add(code);
					ds = new PorDataStruct();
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
					status.setOrder(String.valueOf(codes.size() - 1));
					mPorfolioStatus.put(code, status);

					mHandler.sendEmptyMessage(SUCCESS_ADD);
				} else {
					mHandler.sendEmptyMessage(FAIL_ADD);
				}
			} else if (addOrEdit == 0) {
				if (update2Porfolio(MQS.overall_context, url_UpdatePorfolio, url_userInfo, code, hld, avg, fee, date)) {
					ds = resultMap.get(code);
					if (ds != null) {
						ds.setShrHld(hld);
						ds.setPriceAvg(avg);
						ds.setHandingfee(fee);
						ds.setDate(date);
						ds.setCost(getCost(ds.getShrHld(), ds.getPriceAvg()));
						ds.setLpl(getPL(ds.getNominal(), ds.getCost(), ds.getShrHld(), ds.getHandingfee()));
						ds.setLplPre(getPL_Per(ds.getLpl(), ds.getCost()));
						ds.setMv(getMV(ds.getNominal(), ds.getShrHld()));
						mHandler.sendEmptyMessage(SUCCESS_EDIT);
					}
				} else {
					mHandler.sendEmptyMessage(FAIL_ADD);
				}
			}
		}
	}
}
