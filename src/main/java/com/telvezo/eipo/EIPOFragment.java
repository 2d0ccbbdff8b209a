/*
 * Shows two tabs of IPO data: stocks open for subscription, grouped into current, future and
 * closed sections, and the user's submitted applications. selectView highlights a tab, shows a
 * fullscreen loading overlay and sends a TradeApi request. The request's handler parses the JSON
 * reply into subStockList or appList and posts the tab index to updateUI. updateUI fills or
 * refreshes that tab's adapter, hides the overlay and clears isRefreshing. While isRefreshing is
 * set, selectView does nothing, so tab switches are ignored until the pending load ends.
 */
package com.telvezo.eipo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dorravio.android.R;
import com.talrotia.android.ipo.IPOMainFM;
import com.talrotia.global.ConnectionTool;
import com.talrotia.global.MQS;
import com.talrotia.utilities.LogUtil;
import com.telvezo.struct.IPOApplicationStruct;
import com.telvezo.struct.IPOStockStruct;
import com.telvezo.util.TradeApi;
import com.telvezo.util.Util;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

/**
 * Handles its own tab clicks as the OnClickListener; onCreateView wires up the views, onStop
 * releases the loading gate and onDestroy stops the shared download tasks.
 */
public class EIPOFragment extends Fragment implements View.OnClickListener {
	/**
	 * Equals EIPO_TAB_SUB_IDX, so a fresh process opens on the subscription tab.
	 */
	static final int DEFAULT_CURENT_IDX = 1;
	/**
	 * Broadcast action that makes mBroadcastReceiver reload only the applications list, without
	 * the overlay or the isRefreshing gate.
	 */
	public static final String EIPO_TAB_APP_CHANGE = "eipo_app_change";
	/**
	 * Broadcast action that makes mBroadcastReceiver rerun selectView on the tab stored in
	 * app_cur.
	 */
	public static final String EIPO_TAB_APP_REFRESH = "eipo_fresh";
	/**
	 * The tab indexes double as the Message.what values posted to updateUI, so each response
	 * handler and each updateUI case must use the same constant.
	 */
	static final int EIPO_TAB_APP_IDX = 2;
	static final int EIPO_TAB_SUB_IDX = 1;
	/**
	 * Static, so the chosen tab is shared by all instances and outlives the fragment; onCreateView
	 * reopens whichever tab was last selected.
	 */
	static int curent_idx = DEFAULT_CURENT_IDX;
	View view;
	TextView btn_eipo_tab_sub;
	TextView btn_eipo_tab_app;
	FrameLayout frame_eipo_tab_sub;
	FrameLayout frame_eipo_tab_app;
	LinearLayout fullscreen_loading_style;
	ListView app_list_view, sub_list_view;
	TextView no_data_eipo_tab_app;
	TextView no_data_eipo_tab_sub;
	String sessionId = null;
	ArrayList<IPOApplicationStruct> appList = null;
	/**
	 * Raw list that mixes String section markers with IPOStockStruct rows, as built by
	 * getJsonIPOSSub; null means the last reply had a non-success return code.
	 */
	List subStockList = null;
	/**
	 * Both adapters are created on the first successful load and then reused, with new data
	 * swapped in before notifyDataSetChanged.
	 */
	EIPOApplicationAdapter appAdapter = null;
	EIPOSubStockAdapter subAdapter = null;
	/**
	 * Tab last requested by selectView, read by the refresh broadcast; -1 until the first
	 * selection.
	 */
	private int app_cur = -1;
	/**
	 * Set after a tab request is sent and cleared by updateUI, by the error paths or by
	 * stopLoading; while it is set, selectView ignores every call.
	 */
	boolean isRefreshing = false;
	IPOMainFM ipoMainFM;

	/**
	 * Keeps the owner, which is passed on to both adapters.
	 */
	public EIPOFragment(IPOMainFM ipoMainFM) {
		this.ipoMainFM = ipoMainFM;
	}

	/**
	 * Android re-creates fragments through this no-argument constructor, which leaves ipoMainFM
	 * null for the adapters.
	 */
	public EIPOFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// initView must run before selectView, which touches the tab buttons and frames.
		// selectView is called with isFormClick false so the stored tab reloads even though
		// curent_idx already equals it.
		view = inflater.inflate(R.layout.eipo_main, null);
		initView();
		selectView(curent_idx, false);
		initListener();
		return view;
	}

	private void initView() {
		// The session id is read once here and reused by every request this fragment sends.
		sessionId = ConnectionTool.loginDataMap.get("sessionId");
		btn_eipo_tab_sub = (TextView) view.findViewById(R.id.btn_eipo_tab_sub);
		btn_eipo_tab_app = (TextView) view.findViewById(R.id.btn_eipo_tab_app);
		frame_eipo_tab_sub = (FrameLayout) view.findViewById(R.id.frame_eipo_tab_sub);
		frame_eipo_tab_app = (FrameLayout) view.findViewById(R.id.frame_eipo_tab_app);
		fullscreen_loading_style = (LinearLayout) view.findViewById(R.id.fullscreen_loading_style);
		app_list_view = (ListView) view.findViewById(R.id.app_list_view);
		sub_list_view = (ListView) view.findViewById(R.id.sub_list_view);
		no_data_eipo_tab_app = (TextView) view.findViewById(R.id.no_data_eipo_tab_app);
		no_data_eipo_tab_sub = (TextView) view.findViewById(R.id.no_data_eipo_tab_sub);
	}

	/**
	 * 点击不同tab,修改界面颜色并请求数据
	 * idx : current tab position (1. 可申購中  2. 已提交申購)
	 * isFormClick : 是否是点击事件
	 */
	private void selectView(int positon, boolean isFormClick) {
		// Proceeds when the tab changes or the call is not a click. Example: with curent_idx 1, a
		// click on tab 1 gives 1 != 1 false and !true false, so it is ignored; a click on tab 2
		// reloads.
		if (curent_idx != positon || !isFormClick) {
			// 未在刷新时显示进度框
			if (!isRefreshing) {
				// Both tabs are reset to grey and both frames hidden first, so only the selected
				// tab's styling is applied again below, and its frame stays hidden until updateUI
				// shows it.
				fullscreen_loading_style.setVisibility(View.VISIBLE);
				btn_eipo_tab_sub.setBackgroundResource(R.drawable.tab_grey_normal_left);
				btn_eipo_tab_app.setBackgroundResource(R.drawable.tab_grey_normal_right);
				btn_eipo_tab_sub.setTextColor(Color.BLACK);
				btn_eipo_tab_app.setTextColor(Color.BLACK);
				frame_eipo_tab_sub.setVisibility(View.GONE);
				frame_eipo_tab_app.setVisibility(View.GONE);
				// curent_idx is updated before the request, so updateUI can tell whether a reply
				// belongs to the tab still selected.
				curent_idx = positon;
				switch (positon) {
					case EIPO_TAB_SUB_IDX: // current position is 可申購中
						btn_eipo_tab_sub.setBackgroundResource(R.drawable.tab_grey_selected_left);
						btn_eipo_tab_sub.setTextColor(Color.WHITE);
						sendGetSubRequest();
						isRefreshing = true;
						app_cur = EIPO_TAB_SUB_IDX;//缓存上次切换界面的值
						break;
					case EIPO_TAB_APP_IDX: // current position is 已提交申購
						btn_eipo_tab_app.setBackgroundResource(R.drawable.tab_grey_selected_right);
						btn_eipo_tab_app.setTextColor(Color.WHITE);
						sendGetIPOApplicationsRequest();
						isRefreshing = true;
						app_cur = EIPO_TAB_APP_IDX;//缓存上次切换界面的值
						break;
				}
			}
		}
	}

	/**
	 * Final step of a load: msg.what is the tab index posted by a response handler, and the view
	 * changes happen only for the tab that is current.
	 */
	Handler updateUI = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case EIPO_TAB_SUB_IDX: // 可申購中

					// A reply for a tab that is not current returns here, before the overlay and
					// isRefreshing reset at the end.
					if (curent_idx == EIPO_TAB_SUB_IDX) {
						frame_eipo_tab_sub.setVisibility(View.VISIBLE);
						// null comes from a non-success return code. A successful reply with no
						// IPOs gives an empty list, which shows the list view with no rows rather
						// than the no-data text.
						if (null == subStockList) {
							no_data_eipo_tab_sub.setVisibility(View.VISIBLE);
							sub_list_view.setVisibility(View.GONE);
						} else {
							no_data_eipo_tab_sub.setVisibility(View.GONE);
							sub_list_view.setVisibility(View.VISIBLE);
							if (null == subAdapter) {
								subAdapter = new EIPOSubStockAdapter(EIPOFragment.this, subStockList, sub_list_view, ipoMainFM);
								sub_list_view.setAdapter(subAdapter);
							} else {
								subAdapter.setSubStockList(subStockList);
								subAdapter.notifyDataSetChanged();
							}
						}
					} else {
						return;
					}
					break;

				case EIPO_TAB_APP_IDX: // 已提交申購

					if (curent_idx == EIPO_TAB_APP_IDX) {
						frame_eipo_tab_app.setVisibility(View.VISIBLE);
						// Same rule as the subscription tab: only a null appList shows the no-data
						// text, and an empty list shows an empty list view.
						if (null == appList) {
							no_data_eipo_tab_app.setVisibility(View.VISIBLE);
							app_list_view.setVisibility(View.GONE);
						} else {
							no_data_eipo_tab_app.setVisibility(View.GONE);
							app_list_view.setVisibility(View.VISIBLE);
							if (null == appAdapter) {
								appAdapter = new EIPOApplicationAdapter(EIPOFragment.this, appList, ipoMainFM);
								app_list_view.setAdapter(appAdapter);
							} else {
								appAdapter.setAppList(appList);
								appAdapter.notifyDataSetChanged();
							}
						}
					} else {
						return;
					}
					break;
			}
			// Reached only through the break statements; clearing the gate lets the next tab
			// switch through.
			fullscreen_loading_style.setVisibility(View.GONE);
			isRefreshing = false;
		}
	};

	private void initListener() {
		btn_eipo_tab_sub.setOnClickListener(this);
		btn_eipo_tab_app.setOnClickListener(this);
		app_list_view.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
								 int visibleItemCount, int totalItemCount) {
			}
		});
	}

	private void sendGetSubRequest() {
		// The reply goes to apiIPOEnquiryMsgHandler, which parses it into subStockList.
		TradeApi.sendIPOEnquiry(this, sessionId, apiIPOEnquiryMsgHandler);
	}

	private void sendGetIPOApplicationsRequest() {
		TradeApi.sendIPOApplications(this, sessionId, "", apiGetIPOApplicationsHandler);
	}

	/**
	 * Parses the subscription reply. Only String payloads are processed, and the isAdded check
	 * stops any work once the fragment is no longer attached to an activity.
	 */
	private Handler apiIPOEnquiryMsgHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (!isAdded()) return;
			if (msg.obj instanceof String) {
				LogUtil.d("msg", "toString = " + msg.obj.toString());
				// When checkErrorMsg reports an error, nothing is posted to updateUI; the loading
				// overlay is hidden and the refresh gate cleared here.
				if (MQS.checkErrorMsg(msg.obj.toString(), false)) {
					fullscreen_loading_style.setVisibility(View.GONE);
					stopLoading();
					return;
				}
				// "RTN00000" is the success code; any other code nulls the list, so updateUI shows
				// the no-data text.
				String returnCode = Util.getJSONData(msg.obj.toString()).get("returnCode");
				if ("RTN00000".equals(returnCode)) {
					subStockList = getJsonIPOSSub(msg.obj.toString());
				} else {
					subStockList = null;
				}
				// updateUI reads subStockList when it handles this message, so the field must be
				// assigned before posting.
				updateUI.sendEmptyMessage(EIPO_TAB_SUB_IDX);
			}
		}
	};

	/**
	 * Mirrors the enquiry handler for the applications tab. On the error path appList keeps its
	 * previous contents and updateUI is not called.
	 */
	private Handler apiGetIPOApplicationsHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (!isAdded()) return;
			if (msg.obj instanceof String) {
				LogUtil.d("msg", "toString = " + msg.obj.toString());
				if (MQS.checkErrorMsg(msg.obj.toString(), false)) {
					fullscreen_loading_style.setVisibility(View.GONE);
					stopLoading();
					return;
				}
				String returnCode = Util.getJSONData(msg.obj.toString()).get("returnCode");
				if ("RTN00000".equals(returnCode)) {
					appList = getJSONApps(msg.obj.toString());
				} else {
					appList = null;
				}
				updateUI.sendEmptyMessage(EIPO_TAB_APP_IDX);
			}
		}
	};

	/**
	 * Flattens the three sections into one list, each non-empty section preceded by its key as a
	 * String marker, in the order current, future, closed. Example: 2 current, 0 future and 1
	 * closed IPO give ["currentIPO", s1, s2, "closeIPO", s3], five entries. An empty reply gives
	 * an empty list, not null.
	 */
	private List getJsonIPOSSub(String responseMsg) {

		List listAll = new ArrayList();
		List<IPOStockStruct> currentIPOlist = getIPOStockListByKey(responseMsg, "currentIPO");
		LogUtil.d("EIPOActivity", "currentIPO :" + currentIPOlist.size());
		if (currentIPOlist != null && currentIPOlist.size() > 0) {
			listAll.add("currentIPO");
			listAll.addAll(currentIPOlist);
		}

		List<IPOStockStruct> futureIPOlist = getIPOStockListByKey(responseMsg, "futureIPO");
		LogUtil.d("EIPOActivity", "futureIPO :" + futureIPOlist.size());
		if (futureIPOlist != null && futureIPOlist.size() > 0) {
			listAll.add("futureIPO");
			listAll.addAll(futureIPOlist);
		}


		List<IPOStockStruct> closeIPOlist = getIPOStockListByKey(responseMsg, "closeIPO");
		LogUtil.d("EIPOActivity", "closeIPO :" + closeIPOlist.size());
		if (closeIPOlist != null && closeIPOlist.size() > 0) {
			listAll.add("closeIPO");
			listAll.addAll(closeIPOlist);
		}

		return listAll;
	}


	/**
	 * Builds one IPOStockStruct per JSON object under key, setting only the fields present in the
	 * map, so absent keys keep the struct's defaults. Returns an empty list when the key yields no
	 * objects.
	 */
	private List<IPOStockStruct> getIPOStockListByKey(String responseMsg, String key) {
		List<IPOStockStruct> ipolist = new ArrayList<IPOStockStruct>();
		ArrayList<HashMap<String, String>> list = Util.getJSONContect(responseMsg, key);

		int size = list.size();
		if (size > 0) {
			for (int i = 0; i < size; i++) {
				HashMap<String, String> dataMap = list.get(i);
				LogUtil.d("getIPOStockListByKey", "key:" + key + "||" + dataMap.toString());
				IPOStockStruct appStruct = new IPOStockStruct();

				if (dataMap.containsKey("allowSubscribe")) {
					appStruct.setAllowSubscribe(dataMap.get("allowSubscribe"));
				}
				if (dataMap.containsKey("announceDate")) {
					appStruct.setAnnounceDate(dataMap.get("announceDate"));
				}
				if (dataMap.containsKey("closeTime")) {
					appStruct.setCloseTime(dataMap.get("closeTime"));
				}
				// The four numeric fields fall back to 0.0 when the value will not parse. Example:
				// "abc" throws NumberFormatException and a null value throws NullPointerException,
				// both caught; "2.5" gives 2.5.
				if (dataMap.containsKey("denomination")) {
					try {
						appStruct.setDenomination(Double.valueOf(dataMap.get("denomination")));
					} catch (Exception e) {
						appStruct.setDenomination(0.0);
					}
				}
				if (dataMap.containsKey("estRefundDate")) {
					appStruct.setEstRefundDate(dataMap.get("estRefundDate"));
				}
				if (dataMap.containsKey("handlingFee")) {
					try {
						double handlingFee = Double.valueOf(dataMap.get("handlingFee"));
						appStruct.setHandlingFee(handlingFee);
					} catch (Exception e) {
						appStruct.setHandlingFee(0.0);
					}
				}
				if (dataMap.containsKey("handlingFeeCcy")) {
					appStruct.setHandlingFeeCcy(dataMap.get("handlingFeeCcy"));
				}
				if (dataMap.containsKey("ipoId")) {
					appStruct.setIpoId(dataMap.get("ipoId"));
				}
				if (dataMap.containsKey("isMarginUse")) {
					appStruct.setIsMarginUse(dataMap.get("isMarginUse"));
				}
				if (dataMap.containsKey("isPostponed")) {
					appStruct.setIsPostponed(dataMap.get("isPostponed"));
				}
				if (dataMap.containsKey("listingDate")) {
					appStruct.setListingDate(dataMap.get("listingDate"));
				}
				if (dataMap.containsKey("offerPriceHigher")) {
					appStruct.setOfferPriceHigher(dataMap.get("offerPriceHigher"));
				}
				if (dataMap.containsKey("offerPriceLower")) {
					appStruct.setOfferPriceLower(dataMap.get("offerPriceLower"));
				}
				if (dataMap.containsKey("priceFixDate")) {
					appStruct.setPriceFixDate(dataMap.get("priceFixDate"));
				}
				if (dataMap.containsKey("publicShare")) {
					try {
						appStruct.setPublicShare(Double.valueOf(dataMap.get("publicShare")));
					} catch (Exception e) {
						appStruct.setPublicShare(0.0);
					}
				}
				if (dataMap.containsKey("startTime")) {
					appStruct.setStartTime(dataMap.get("startTime"));
				}
				if (dataMap.containsKey("stockCcy")) {
					appStruct.setStockCcy(dataMap.get("stockCcy"));
				}
				if (dataMap.containsKey("stockCode")) {
					appStruct.setStockCode(dataMap.get("stockCode"));
				}
				if (dataMap.containsKey("stockNameCn")) {
					appStruct.setStockNameCn(dataMap.get("stockNameCn"));
				}
				if (dataMap.containsKey("stockNameEn")) {
					appStruct.setStockNameEn(dataMap.get("stockNameEn"));
				}
				if (dataMap.containsKey("stockNameTw")) {
					appStruct.setStockNameTw(dataMap.get("stockNameTw"));
				}
				if (dataMap.containsKey("totalShare")) {
					try {
						appStruct.setTotalShare(Double.valueOf(dataMap.get("totalShare")));
					} catch (Exception e) {
						appStruct.setTotalShare(0.0);
					}
				}
				if (dataMap.containsKey("url")) {
					appStruct.setUrl(dataMap.get("url"));
				}
				ipolist.add(appStruct);
			}
			return ipolist;
		} else
			return ipolist;
	}

	/**
	 * Returns a Date set to the moment of the call.
	 */
	Date formdataforAppStock() {
		return new Date();
	}

	/**
	 * Uses the same present-key copying as getIPOStockListByKey, but stores every application
	 * field, amounts included, as the raw string with no numeric parsing.
	 */
	private ArrayList<IPOApplicationStruct> getJSONApps(String responseMsg) {
		ArrayList<IPOApplicationStruct> retList = new ArrayList<IPOApplicationStruct>();
		ArrayList<HashMap<String, String>> list = Util.getJSONContect(responseMsg, "appList");
		int size = list.size();
		for (int i = 0; i < size; i++) {
			HashMap<String, String> dataMap = list.get(i);
			IPOApplicationStruct appStruct = new IPOApplicationStruct();
			if (dataMap.containsKey("allottedShare")) {
				appStruct.setAllottedShare(dataMap.get("allottedShare"));
			}
			if (dataMap.containsKey("appAmt")) {
				appStruct.setAppAmt(dataMap.get("appAmt"));
			}
			if (dataMap.containsKey("clientIntDay")) {
				appStruct.setClientIntDay(dataMap.get("clientIntDay"));
			}
			if (dataMap.containsKey("clientRebateRate")) {
				appStruct.setClientRebateRate(dataMap.get("clientRebateRate"));
			}
			if (dataMap.containsKey("creationDate")) {
				appStruct.setCreationDate(dataMap.get("creationDate"));
			}
			if (dataMap.containsKey("depositAmt")) {
				appStruct.setDepositAmt(dataMap.get("depositAmt"));
			}
			if (dataMap.containsKey("estIntAmt")) {
				appStruct.setEstIntAmt(dataMap.get("estIntAmt"));
			}
			if (dataMap.containsKey("handlingFee")) {
				appStruct.setHandlingFee(dataMap.get("handlingFee"));
			}
			if (dataMap.containsKey("handlingFeeCcy")) {
				appStruct.setHandlingFeeCcy(dataMap.get("handlingFeeCcy"));
			}
			if (dataMap.containsKey("intRate")) {
				appStruct.setIntRate(dataMap.get("intRate"));
			}
			if (dataMap.containsKey("ipoId")) {
				appStruct.setIpoId(dataMap.get("ipoId"));
			}
			if (dataMap.containsKey("isMargin")) {
				appStruct.setIsMargin(dataMap.get("isMargin"));
			}
			if (dataMap.containsKey("loanAmt")) {
				appStruct.setLoanAmt(dataMap.get("loanAmt"));
			}
			if (dataMap.containsKey("marginRatio")) {
				appStruct.setMarginRatio(dataMap.get("marginRatio"));
			}
			if (dataMap.containsKey("quantity")) {
				appStruct.setQuantity(dataMap.get("quantity"));
			}
			if (dataMap.containsKey("refundAmt")) {
				appStruct.setRefundAmt(dataMap.get("refundAmt"));
			}
			if (dataMap.containsKey("remarkCn")) {
				appStruct.setRemarkCn(dataMap.get("remarkCn"));
			}
			if (dataMap.containsKey("remarkEn")) {
				appStruct.setRemarkEn(dataMap.get("remarkEn"));
			}
			if (dataMap.containsKey("remarkTw")) {
				appStruct.setRemarkTw(dataMap.get("remarkTw"));
			}
			if (dataMap.containsKey("reqId")) {
				appStruct.setReqId(dataMap.get("reqId"));
			}
			if (dataMap.containsKey("status")) {
				appStruct.setStatus(dataMap.get("status"));
			}
			if (dataMap.containsKey("stockCcy")) {
				appStruct.setStockCcy(dataMap.get("stockCcy"));
			}
			if (dataMap.containsKey("stockNameCn")) {
				appStruct.setStockNameCn(dataMap.get("stockNameCn"));
			}
			if (dataMap.containsKey("stockNameEn")) {
				appStruct.setStockNameEn(dataMap.get("stockNameEn"));
			}
			if (dataMap.containsKey("stockNameTw")) {
				appStruct.setStockNameTw(dataMap.get("stockNameTw"));
			}
			if (dataMap.containsKey("totalAmountPayment")) {
				appStruct.setTotalAmountPayment(dataMap.get("totalAmountPayment"));
			}
			if (dataMap.containsKey("stockCode")) {
				appStruct.setStockCode(dataMap.get("stockCode"));
			}
			retList.add(appStruct);
		}
		return retList;
	}

	public void registerBoradcastReceiver() {
	}

	private void unRegisterBoradcastReceiver() {
	}

	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// APP_CHANGE only resends the applications request, with no overlay and no tab switch.
			// REFRESH goes through selectView with isFormClick false, reloading the last selected
			// tab unless a load is pending.
			String action = intent.getAction();
			if (EIPO_TAB_APP_CHANGE.equals(action)) {
				sendGetIPOApplicationsRequest();
			} else if (EIPO_TAB_APP_REFRESH.equals(action))
				selectView(app_cur, false);
		}

	};

	@Override
	public void onDestroy() {
		super.onDestroy();
		unRegisterBoradcastReceiver();
		// Util's download collections are static and shared. Every running task is stopped before
		// the map is cleared, then both waiting collections are emptied.
		Set<String> keySet = Util.DOWNLOAD_TASK_LIST.keySet();
		for (String key : keySet) {
			Util.DOWNLOAD_TASK_LIST.get(key).stopDownload();
		}
		Util.DOWNLOAD_TASK_LIST.clear();
		Util.WAITING_DOWNLOAD_LIST.clear();
		Util.WAITING_DOWNLOAD_MAP.clear();
	}

	@Override
	public void onStop() {
		super.onStop();
		// Only clears the gate; the overlay keeps its visibility, and a reply arriving later still
		// passes through the isAdded check.
		stopLoading();
	}

	@Override
	public void onClick(View v) {
		// Both tab clicks go through selectView with isFormClick true, so a tap on the tab already
		// shown does not reload.
		switch (v.getId()) {
			case R.id.btn_eipo_tab_sub:    // 点击 可申購中
				selectView(EIPO_TAB_SUB_IDX, true);
				break;
			case R.id.btn_eipo_tab_app: // 点击 已提交申購
				selectView(EIPO_TAB_APP_IDX, true);
				break;
		}
	}

	public void refreshEIPO() {
		// Reloads applications only when that tab is current. It sets neither the overlay nor
		// isRefreshing, but updateUI still hides the overlay and clears the gate when the reply is
		// shown.
		if (curent_idx == EIPO_TAB_APP_IDX)
			sendGetIPOApplicationsRequest();
	}


	public void stopLoading() {
		// Leaves the views untouched; it only lets selectView accept its next call.
		isRefreshing = false;
	}


}
