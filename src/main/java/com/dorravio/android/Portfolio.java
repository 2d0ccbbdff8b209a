/*
 * Shows a list of stock quote rows, either the watch list or the recent searches, under a rotating
 * bar of index and futures panels, and keeps both filled from a quote subscription. onResume
 * rebuilds the index subscription lists and loads the row codes from ConnectionTool. It then, by
 * ConnectionTool.updateType, either subscribes for push, requests once, or starts a periodic timer
 * that posts message 201 to mHandler. mHandler is the single dispatcher: values 1 to 3 switch the
 * visible panels, 201 resends the request, and any other value takes one QuoteQueue for _refresh,
 * which writes the bar or the row's DataStruct in resultMap before the adapter redraws.
 * portfolioCodes, resultMap and _codes are shared by the request, refresh, adapter and edit paths,
 * and edits to portfolioCodes are sent back only when edit mode is left.
 */
package com.dorravio.android;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.talrotia.components.CustomTextView;
import com.talrotia.components.TouchInterceptor;
import com.talrotia.processor.ProcessorController;
import com.talrotia.storage.struct.QuoteQueue;
import com.talrotia.storage.struct.QuoteStruct;
import com.talrotia.storage.struct.RecentSearchStruct;
import com.talrotia.storage.struct.fieldstruct.FieldInfoList;
import com.talrotia.storage.struct.fieldstruct.FieldInfoStruct;
import com.talrotia.utilities.ColorArrowUtil;
import com.talrotia.utilities.StockFormatter;
import com.talrotia.utilities.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The list view is cast to TouchInterceptor in onCreate, so the layout's list must be that class
 * or the cast fails at startup.
 */
public class Portfolio extends ListActivity {
	/**
	 * Periodic refresh task and its timer, created together by initTimer and cancelled together by
	 * destoryTimer; separate from timer, which rotates the index bar.
	 */
	private TimerTask portfolioTask;
	private Timer portfolioTimer;
	ImageView search_recent_btn;// searchrecent
	ImageView mywatchlist_btn;
	ImageView mywatch_searchImage;
	LinearLayout index_linearlayout;// indexbar
	TextView index_hsi_title;
	TextView nominal;
	TextView change;
	TextView index_aoi_title;
	TextView turnover;
	TextView index_cei_title;
	TextView index_cei_nominal;
	TextView index_cei_change;
	TextView index_qizhi_title;
	TextView index_qizhi_nominal;
	TextView index_qizhi_change;
	TextView index_hqi_title;
	TextView index_hqi_nominal;
	TextView index_hqi_change;
	ImageView index_imageview;// indexbar
	LinearLayout fullscreen_loading_style;
	ImageView edit_mywatch;
	ImageView refresh;
	Button edit_finish;
	RelativeLayout.LayoutParams edit_mywatch_Layout;
	RelativeLayout.LayoutParams edit_finish_Layout;

	LinearLayout hsi_linearlayout;
	LinearLayout aoi_linearlayout;
	LinearLayout cei_linearlayout;
	LinearLayout qizhi_linearlayout;
	LinearLayout hqi_linearlayout;

	/**
	 * Set by every message mHandler handles and consumed by the next sendRequest, which may clear
	 * the index bar once because of it.
	 */
	private boolean fromHandler = false;
	/**
	 * Index-bar rotation timer; non-null only between startTimer and stopTimer.
	 */
	private Timer timer;
	/**
	 * 0 shows the recent searches, 1 the watch list; initPortfolioCodes picks its source from it
	 * and getView offers edit controls only when it is 1.
	 */
	int pageIndex;
	String code_hsi;
	String code_aoi;
	String code_cei;
	/**
	 * Code whose field 108 carries the contract list that _refresh parses for the two futures
	 * panels.
	 */
	String code_qizhi_hqi_first;

	/**
	 * Field IDs requested for every list row; initFields copies them into fieldIDs, so this must
	 * be set before that call.
	 */
	String[] fid;
	String _code = "1";
	/**
	 * Codes of the displayed rows in display order; delete and drag change it in place, and
	 * edit_finish sends it back.
	 */
	List<String> portfolioCodes = new ArrayList<String>();
	/**
	 * Snapshot of the codes in the last row subscription, so the next sendRequest or removeRequest
	 * removes exactly those even after portfolioCodes has been reloaded.
	 */
	List<String> _codes = new ArrayList<String>();
	List<String> fieldIDs = new ArrayList<String>();

	/**
	 * Per-index code and field lists, rebuilt by initParams on every onResume; code_qizhi,
	 * code_hqi and their field lists stay empty until a field 108 value arrives.
	 */
	List<String> code_hsis;
	List<String> code_aois;
	List<String> code_qizhi;
	List<String> code_hqi;
	List<String> code_ceis;
	List<String> code_qizhi_hqi_firsts;
	List<String> fieldIDs_hsi;
	List<String> fieldIDs_aoi;
	List<String> fieldIDs_cei;
	List<String> fieldIDs_qizhi;
	List<String> fieldIDs_hqi;
	List<String> fieldIDs_code_qizhi_hqi_first;

	/**
	 * Request type of the last sendRequest, reused when _refresh subscribes the futures codes so
	 * they follow the current update mode.
	 */
	private String requestTypefor;
	/**
	 * Edit-mode flag read by getView to show the delete and drag icons.
	 */
	Boolean isShow = false;
	/**
	 * Static queue of incoming quote batches; onCreate replaces it with an empty list and mHandler
	 * applies one entry per message.
	 */
	public static ArrayList<QuoteQueue> quoteQueueList;
	/**
	 * Row data by code; initResultMap gives every listed code an entry, which getView reads
	 * without a null check.
	 */
	Map<String, DataStruct> resultMap = new HashMap<String, DataStruct>();
	/**
	 * Set by the refresh button so the next sendRequest after a handler message blanks the index
	 * bar; cleared by clearIndexBar and by tab switches.
	 */
	boolean judgeWhetherNeedRefresh = false;
	MyAdapter adapter;
	List<String> arrayText;// gettext
	TextView tip_indexbar_dl15min;// indexbar
	/**
	 * 1 while the index bar rotates, 2 while it is paused; the pause button toggles it.
	 */
	private int m = 1;
	private int sreemWidth;
	TableRow tablerow_fortest;

	/**
	 * Futures contract numbers from format_HHI_SSI; null until first parsed, and an empty string
	 * when parsing fails.
	 */
	String hhi;
	String hsi;
	/**
	 * True once a delete or drag has changed portfolioCodes during the current edit session.
	 */
	boolean hasEdit;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Views and listeners are wired here; no request is sent, since subscriptions start in
		// onResume, which runs after this.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.protfolio_main);
		pageIndex = 1;
		hasEdit = false;
		list = (TouchInterceptor) getListView();
		getText();
		// fid must be set before initFields, which copies it into fieldIDs.
		fid = new String[] { "2", "3", "4", "34", "40", "36", "84", "85", "201" };
		initFields();

		search_recent_btn = (ImageView) findViewById(R.id.search_recent_btn);
		mywatchlist_btn = (ImageView) findViewById(R.id.mywatchlist_btn);
		mywatch_searchImage = (ImageView) findViewById(R.id.mywatch_searchImage);
		edit_mywatch = (ImageView) findViewById(R.id.edit_mywatch);
		edit_finish = (Button) findViewById(R.id.edit_finish);
		refresh = (ImageView) findViewById(R.id.refresh);

		fullscreen_loading_style = (LinearLayout) findViewById(R.id.fullscreen_loading_style);
		index_linearlayout = (LinearLayout) findViewById(R.id.index_linearlayout);
		index_hsi_title = (TextView) findViewById(R.id.index_hsi_title);
		nominal = (TextView) findViewById(R.id.nominal);
		change = (TextView) findViewById(R.id.change);
		index_aoi_title = (TextView) findViewById(R.id.index_aoi_title);
		turnover = (TextView) findViewById(R.id.turnover);

		index_cei_title = (TextView) findViewById(R.id.index_cei_title);
		index_cei_nominal = (TextView) findViewById(R.id.index_cei_nominal);
		index_cei_change = (TextView) findViewById(R.id.index_cei_change);
		index_qizhi_title = (TextView) findViewById(R.id.index_qizhi_title);
		index_qizhi_nominal = (TextView) findViewById(R.id.index_qizhi_nominal);
		index_qizhi_change = (TextView) findViewById(R.id.index_qizhi_change);
		index_hqi_title = (TextView) findViewById(R.id.index_hqi_title);
		index_hqi_nominal = (TextView) findViewById(R.id.index_hqi_nominal);
		index_hqi_change = (TextView) findViewById(R.id.index_hqi_change);
		index_imageview = (ImageView) findViewById(R.id.index_imageview);

		hsi_linearlayout = (LinearLayout) findViewById(R.id.hsi_linearlayout);
		aoi_linearlayout = (LinearLayout) findViewById(R.id.aoi_linearlayout);
		cei_linearlayout = (LinearLayout) findViewById(R.id.cei_linearlayout);
		qizhi_linearlayout = (LinearLayout) findViewById(R.id.qizhi_linearlayout);
		hqi_linearlayout = (LinearLayout) findViewById(R.id.hqi_linearlayout);

		// Start with only the hsi and aoi panels, the same layout that message 1 produces.
		cei_linearlayout.setVisibility(View.GONE);
		qizhi_linearlayout.setVisibility(View.GONE);
		hqi_linearlayout.setVisibility(View.GONE);

		// Toggles rotation; isPaused_login lives in ConnectionTool, so onResume can restore the
		// paused state and panel later.
		index_imageview.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (m == 1) {
					ConnectionTool.isPaused_login = true;
					m = 2;
					index_imageview.setImageResource(R.drawable.indexbar_play);
					stopTimer();
				} else {
					ConnectionTool.isPaused_login = false;
					m = 1;
					index_imageview.setImageResource(R.drawable.indexbar_pause);
					startTimer();
				}
			}
		});

		tip_indexbar_dl15min = (TextView) findViewById(R.id.tip_indexbar_dl15min);
		tip_indexbar_dl15min.setVisibility(View.GONE);

		quoteQueueList = new ArrayList<QuoteQueue>();
		adapter = new MyAdapter();
		setListAdapter(adapter);

		// Entering edit mode resets hasEdit, so only changes made in this session count.
		edit_mywatch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				changeEditState(true);
				hasEdit = false;
			}
		});

		// Leaving edit mode sends the edited list only when a delete or drag happened.
		edit_finish.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				changeEditState(false);
				if (hasEdit) {
					ConnectionTool.editWatchList(portfolioCodes);
					hasEdit = false;
				}
			}
		});

		// Drag-and-drop reordering of rows goes through mDropListener.
		list.setDropListener(mDropListener);

		// Header columns take 1.70, 1.0, 1.10 and 1.20 fifths of the width, together the full
		// width; for 480 pixels that gives 163, 96, 105 and 115 after the int cast truncates.
		// Header and rows line up while these fractions match those in getView.
		sreemWidth = getWindowManager().getDefaultDisplay().getWidth();
		tablerow_fortest = (TableRow) findViewById(R.id.tablerow_fortest);
		((TextView) tablerow_fortest.getChildAt(0)).setWidth((int) (sreemWidth * 1.70 / 5.0));
		((TextView) tablerow_fortest.getChildAt(1)).setWidth((int) (sreemWidth * 1.0 / 5));
		((TextView) tablerow_fortest.getChildAt(2)).setWidth((int) (sreemWidth * 1.10 / 5.0));
		((TextView) tablerow_fortest.getChildAt(3)).setWidth((int) (sreemWidth * 1.20 / 5.0));
		// Each index panel gets 2.4 fifths of ConnectionTool.ScreenWidth, so the two panels shown
		// at a time fill 4.8 fifths; 480 pixels gives 230 each.
		android.widget.LinearLayout.LayoutParams params = new android.widget.LinearLayout.LayoutParams((int) (ConnectionTool.ScreenWidth * 2.4 / 5.0), LinearLayout.LayoutParams.WRAP_CONTENT);
		hsi_linearlayout.setLayoutParams(params);
		aoi_linearlayout.setLayoutParams(params);
		cei_linearlayout.setLayoutParams(params);
		qizhi_linearlayout.setLayoutParams(params);
		hqi_linearlayout.setLayoutParams(params);
		
		search_recent_btn.setOnClickListener(new View.OnClickListener() {// recent searches
					@Override
					public void onClick(View v) {
						// Acts only on a real tab change; the recent-searches page has no edit
						// mode, so both edit buttons are hidden.
						if (pageIndex != 0) {
							search_recent_btn.setImageResource(R.drawable.tab_recent_selected);
							mywatchlist_btn.setImageResource(R.drawable.tab_watch_normal);
							edit_mywatch.setVisibility(View.GONE);
							edit_finish.setVisibility(View.GONE);
							changePageIndex(0);
							judgeWhetherNeedRefresh = false;
						}
					}
				});
		mywatchlist_btn.setOnClickListener(new View.OnClickListener() {// watch list
					@Override
					public void onClick(View v) {
						// Switching to the watch list also leaves edit mode before the codes are
						// reloaded.
						if (pageIndex != 1) {
							search_recent_btn.setImageResource(R.drawable.tab_recent_normal);
							mywatchlist_btn.setImageResource(R.drawable.tab_watch_selected);
							changeEditState(false);
							changePageIndex(1);
							judgeWhetherNeedRefresh = false;
						}
					}
				});

		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long id) {
				// rows are not clickable while in edit mode
				if (arg0.getChildAt(0) != null) {
					// The first visible row's drag icon stands for edit mode, since every row
					// shows or hides it together in getView.
					View delete_icon_line = arg0.getChildAt(0).findViewById(R.id.drag_icon);
					if (delete_icon_line.getVisibility() == View.VISIBLE)return;
				}
				// The chosen code is handed over through ConnectionTool.searching_code before
				// switching the parent to tab 1, so the parent must be a ScrollableTabActivity.
				String code = portfolioCodes.get(position);				
				ConnectionTool.searching_code = code;
				((ScrollableTabActivity) getParent()).setCurrentTab(1);
			}
		});

		mywatch_searchImage.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						// The result comes back through onActivityResult, which switches tabs on
						// RESULT_OK.
						Intent intent = new Intent(Portfolio.this, Keyboard_Activity.class);
						startActivityForResult(intent, 0);
					}
				});
		refresh.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The index bar is cleared only if a handler message has set fromHandler since the
				// last request.
				judgeWhetherNeedRefresh = true;
				sendRequest(portfolioCodes, "1");
			}
		});

		edit_mywatch_Layout = (RelativeLayout.LayoutParams) edit_mywatch.getLayoutParams();
		edit_finish_Layout = (RelativeLayout.LayoutParams) edit_finish.getLayoutParams();
		// In manual mode "0" the refresh button is visible, so the edit buttons sit left of it; in
		// other modes they align with TextView01.
		if (ConnectionTool.updateType.equals("0")) {
			edit_mywatch_Layout.addRule(RelativeLayout.LEFT_OF, R.id.refresh);
			edit_finish_Layout.addRule(RelativeLayout.LEFT_OF, R.id.refresh);
		} else {
			edit_mywatch_Layout.addRule(RelativeLayout.ALIGN_RIGHT, R.id.TextView01);
			edit_finish_Layout.addRule(RelativeLayout.ALIGN_RIGHT, R.id.TextView01);
		}

		ConnectionTool.changeImageViewMatrix(Portfolio.this, R.drawable.tab_recent_normal, 0, 0, search_recent_btn, mywatchlist_btn);
	}

	/**
	 * After 1 second, then every 2 seconds, advances i_login and wraps it: with contain502 it
	 * cycles 1, 2, 3, otherwise 1, 2. For example, without contain502, 2 becomes 3 and wraps to 1.
	 */
	private void startTimer() {

		timer = new Timer();
		timer.scheduleAtFixedRate(new TimerTask() {
			@Override
			public void run() {
				ConnectionTool.i_login++;
				if (ConnectionTool.contain502) {
					if (ConnectionTool.i_login > 3) {
						ConnectionTool.i_login = 1;
					}
				} else if (!ConnectionTool.contain502) {
					if (ConnectionTool.i_login > 2) {
						ConnectionTool.i_login = 1;
					}
				}

				// Posting through mHandler moves the panel changes off the timer thread onto the
				// handler's thread.
				Message message = new Message();
				message.what = ConnectionTool.i_login;
				Log.e("1111", String.valueOf(message.what));
				mHandler.sendMessage(message);
			}
		}, 1000, 2000);
	}

	private void stopTimer() {
		// After the first call the field is null, so repeated calls do nothing.
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}

	/**
	 * Dispatches three kinds of message: 1 to 3 from the rotation timer, 201 from the refresh
	 * timer, and any other value as a signal to apply one queued batch.
	 */
	public Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			// Set for every message, including 201, whose sendRequest call consumes it at once.
			fromHandler = true;
			// With contain502, 1 shows hsi and aoi, 2 shows hsi and qizhi, and 3 shows cei and
			// hqi; without it, 1 shows hsi and aoi and 2 shows hsi and cei, while 3 changes no
			// panel.
			if (msg.what == 1 || msg.what == 2 || msg.what == 3) {
				ConnectionTool.showWhich_login = msg.what;
				if (ConnectionTool.contain502) {
					if (msg.what == 1) {
						hsi_linearlayout.setVisibility(View.VISIBLE);
						aoi_linearlayout.setVisibility(View.VISIBLE);
						cei_linearlayout.setVisibility(View.GONE);
						qizhi_linearlayout.setVisibility(View.GONE);
						hqi_linearlayout.setVisibility(View.GONE);
					} else if (msg.what == 2) {
						hsi_linearlayout.setVisibility(View.VISIBLE);
						aoi_linearlayout.setVisibility(View.GONE);
						cei_linearlayout.setVisibility(View.GONE);
						qizhi_linearlayout.setVisibility(View.VISIBLE);
						hqi_linearlayout.setVisibility(View.GONE);
					} else if (msg.what == 3) {
						hsi_linearlayout.setVisibility(View.GONE);
						aoi_linearlayout.setVisibility(View.GONE);
						cei_linearlayout.setVisibility(View.VISIBLE);
						qizhi_linearlayout.setVisibility(View.GONE);
						hqi_linearlayout.setVisibility(View.VISIBLE);
					}
				} else if (!ConnectionTool.contain502) {
					if (msg.what == 1) {
						hsi_linearlayout.setVisibility(View.VISIBLE);
						aoi_linearlayout.setVisibility(View.VISIBLE);
						cei_linearlayout.setVisibility(View.GONE);
						qizhi_linearlayout.setVisibility(View.GONE);
						hqi_linearlayout.setVisibility(View.GONE);
					} else if (msg.what == 2) {
						hsi_linearlayout.setVisibility(View.VISIBLE);
						aoi_linearlayout.setVisibility(View.GONE);
						cei_linearlayout.setVisibility(View.VISIBLE);
						qizhi_linearlayout.setVisibility(View.GONE);
						hqi_linearlayout.setVisibility(View.GONE);
					}
				}
			} else if (msg.what == 201) {
				sendRequest(portfolioCodes, "1");
			} else {
				// One message applies one batch; an empty queue leaves everything unchanged.
				if (quoteQueueList.size() > 0) {
					_refresh(quoteQueueList.get(0));
					quoteQueueList.remove(0);
				}
			}
		}
	};

	/**
	 * Rebuilds every index subscription list as new objects; sendRequest and removeRequest read
	 * them, so this must run before either.
	 */
	private void initParams() {
		code_hsi = "HSIS.HSI";
		code_aoi = "HSIS.AOI";
		code_cei = "HSIS.CEI";
		code_qizhi_hqi_first = "13";

		code_hsis = new ArrayList<String>();
		code_aois = new ArrayList<String>();
		code_qizhi = new ArrayList<String>();
		code_hqi = new ArrayList<String>();
		code_ceis = new ArrayList<String>();
		code_qizhi_hqi_firsts = new ArrayList<String>();

		fieldIDs_hsi = new ArrayList<String>();
		fieldIDs_aoi = new ArrayList<String>();
		fieldIDs_cei = new ArrayList<String>();
		fieldIDs_qizhi = new ArrayList<String>();
		fieldIDs_hqi = new ArrayList<String>();
		fieldIDs_code_qizhi_hqi_first = new ArrayList<String>();

		// hsi and cei ask for fields 34 and 40, which _refresh shows as value and change; aoi asks
		// for 37, shown as turnover.
		fieldIDs_hsi.add("34");
		fieldIDs_hsi.add("40");
		fieldIDs_aoi.add("37");
		fieldIDs_cei.add("34");
		fieldIDs_cei.add("40");
		fieldIDs_code_qizhi_hqi_first.add("108");

		code_hsis.add(code_hsi);
		code_aois.add(code_aoi);
		code_ceis.add(code_cei);
		code_qizhi_hqi_firsts.add(code_qizhi_hqi_first);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Only the result code is checked: any RESULT_OK switches to tab 1, whatever the request
		// code.
		switch (resultCode) {

		case RESULT_OK:
			ScrollableTabActivity scrollableTabActivity = (ScrollableTabActivity) this.getParent();
			scrollableTabActivity.setCurrentTab(1);
			break;

		default:
			break;
		}
	};

	private void initTimer() {
		// Cancelling the previous pair first leaves only one periodic task running; a new
		// TimerTask is needed because a task can be scheduled only once.
		destoryTimer();
		// The daemon timer only posts 201, so the request itself runs on the handler's thread.
		portfolioTimer = new Timer(true);
		portfolioTask = new TimerTask() {
			@Override
			public void run() {
				mHandler.sendEmptyMessage(201);
			}
		};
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
	 * The order matters: removeRequest still sees the old codes in _codes, then the codes and
	 * empty rows are reloaded, and only then is a new request sent for the mode. Push "1" sends
	 * type "2", manual "0" sends type "1", and "2" or "3" poll every 3 or 5 seconds starting at
	 * once; any other mode sends nothing.
	 */
	private void changePageIndex(int index) {
		pageIndex = index;
		removeRequest();
		initPortfolioCodes();
		initResultMap();
		if (ConnectionTool.updateType.equals("1")) {// push
			sendRequest(portfolioCodes, "2");
		} else if (ConnectionTool.updateType.equals("0")) {// manual
			sendRequest(portfolioCodes, "1");
		} else if (ConnectionTool.updateType.equals("2")) {// 3s
			initTimer();
			portfolioTimer.scheduleAtFixedRate(portfolioTask, 0, 3 * 1000);
		} else if (ConnectionTool.updateType.equals("3")) {// 5s
			initTimer();
			portfolioTimer.scheduleAtFixedRate(portfolioTask, 0, 5 * 1000);
		}
	}

	private void changeEditState(boolean isShow) {
		this.isShow = isShow;
		if (this.isShow) {
			edit_mywatch.setVisibility(View.GONE);
			edit_finish.setVisibility(View.VISIBLE);
		} else {
			edit_mywatch.setVisibility(View.VISIBLE);
			edit_finish.setVisibility(View.GONE);
		}
		// The redraw makes getView show or hide the delete and drag icons for every row.
		adapter.notifyDataSetChanged();
	}

	public void getText() {
		arrayText = new ArrayList<String>();
	}

	private void removeRequest() {
		try {
			// Unsubscribes the rows and every index subscription, but only when a controller and
			// sender exist; any failure shows the list instead of the loading screen.
			if (ConnectionTool.tcpConnectController != null && ConnectionTool.tcpConnectController.getTCPSender() != null) {
				ConnectionTool.tcpConnectController.getTCPSender().sendRemoveQuoteCommand(_codes, fieldIDs);
				ConnectionTool.tcpConnectController.getTCPSender().sendRemoveQuoteCommand(code_hsis, fieldIDs_hsi);
				ConnectionTool.tcpConnectController.getTCPSender().sendRemoveQuoteCommand(code_aois, fieldIDs_aoi);
				ConnectionTool.tcpConnectController.getTCPSender().sendRemoveQuoteCommand(code_ceis, fieldIDs_cei);
				ConnectionTool.tcpConnectController.getTCPSender().sendRemoveQuoteCommand(code_qizhi_hqi_firsts, fieldIDs_code_qizhi_hqi_first);
				ConnectionTool.tcpConnectController.getTCPSender().sendRemoveQuoteCommand(code_qizhi, fieldIDs_qizhi);
				ConnectionTool.tcpConnectController.getTCPSender().sendRemoveQuoteCommand(code_hqi, fieldIDs_hqi);
			}
		} catch (Exception e) {
			showListView(true);
			e.printStackTrace();
		}
	}

	/**
	 * Matches each QuoteStruct by code. Index codes write the bar directly, "13" with field 108
	 * subscribes the nearest futures, the futures codes fill their panels, and any other code
	 * updates its row only if resultMap has it. An exception, such as a value of an unexpected
	 * type failing a cast, skips the rest of the batch, but the adapter is still notified.
	 */
	private void _refresh(QuoteQueue quoteQueue) {
		try {
			List<QuoteStruct> list = quoteQueue.getQueue();
			for (QuoteStruct qs : list) {
				String code = qs.getCode();
				Map<String, Object> fieldValueMap = qs.getFieldValueMap();
				if (code.equals(code_hsi)) {
					// 34 nominal
					if (fieldValueMap.containsKey("34")) {
						// Colour comes from field 40, the change; with no change it stays -1,
						// which is Color.WHITE.
						nominal.setText(fieldValueMap.get("34") == null ? "" : StockFormatter.format3decimals(2, (Double) fieldValueMap.get("34")));
						int color = -1;
						if (fieldValueMap.get("40") != null) {
							color = ColorArrowUtil.getCurrentColorInt(this, String.valueOf(fieldValueMap.get("40")), R.color.black);
						}
						nominal.setTextColor(color);
					}
					if (fieldValueMap.containsKey("40")) {
						// Positive changes get a leading "+", while zero and negatives keep the
						// formatter's output; the value uses 2 as the formatter's first argument.
						change.setText(fieldValueMap.get("40") == null ? "" : ((Double) fieldValueMap.get("40") > 0 ? "+" + StockFormatter.format3decimals(2, (Double) fieldValueMap.get("40")) : StockFormatter
								.format3decimals(2, (Double) fieldValueMap.get("40"))));
					}
				} else if (code.equals(code_aoi)) {
					if (fieldValueMap.containsKey("37")) {
						if (ConnectionTool.checkLan("en")) {
							// Turnover arrives as a Long; English uses bigNumVolumeFormatEx1 and
							// the other languages bigNumVolumeFormatEx with the context.
							turnover.setText(fieldValueMap.get("37") == null ? "" : StringUtil.bigNumVolumeFormatEx1((Long) fieldValueMap.get("37")));
						} else {
							turnover.setText(fieldValueMap.get("37") == null ? "" : StringUtil.bigNumVolumeFormatEx((Long) fieldValueMap.get("37"), getBaseContext()));
						}
					}
				} else if (code.equals(code_cei)) {
					if (fieldValueMap.containsKey("34")) {
						index_cei_nominal.setText(fieldValueMap.get("34") == null ? "" : StockFormatter.format3decimals(2, (Double) fieldValueMap.get("34")));
						int color = -1;
						if (fieldValueMap.get("40") != null) {
							color = ColorArrowUtil.getCurrentColorInt(this, String.valueOf(fieldValueMap.get("40")), R.color.black);
						}
						index_cei_nominal.setTextColor(color);
					}
					if (fieldValueMap.containsKey("40")) {
						index_cei_change.setText(fieldValueMap.get("40") == null ? "" : ((Double) fieldValueMap.get("40") > 0 ? "+" + StockFormatter.format3decimals(2, (Double) fieldValueMap.get("40")) : StockFormatter
								.format3decimals(2, (Double) fieldValueMap.get("40"))));
					}
				} else if (code.equals("13") && fieldValueMap.containsKey("108")) {
					// field 108 lists the HSI/HHI contracts; subscribe to the nearest one of each
					if (fieldValueMap.containsKey("108")) {
						// The first entry's value is parsed once for HHI and once for HSI, and the
						// codes are stored in ConnectionTool so that sendRequest can derive them
						// again on later requests.
						ConnectionTool.fi = (FieldInfoList) fieldValueMap.get("108");
						String s = ((FieldInfoStruct) ConnectionTool.fi.getList().get(0)).getValue();
						hhi = format_HHI_SSI(s, "HHI");
						hsi = format_HHI_SSI(s, "HSI");
						ConnectionTool.code_qizhi_two = "HSI." + hsi;
						ConnectionTool.code_hqi_two = "HHI." + hhi;
						code_qizhi.add(ConnectionTool.code_qizhi_two);
						code_hqi.add(ConnectionTool.code_hqi_two);
						fieldIDs_qizhi.add("34");
						fieldIDs_qizhi.add("40");
						fieldIDs_hqi.add("34");
						fieldIDs_hqi.add("40");

						if (hsi != null) {
							// The futures subscriptions reuse requestTypefor, so they follow the
							// same update mode as the rest.
							ConnectionTool.tcpConnectController.getTCPSender().sendAddQuoteCommand("1", code_qizhi, fieldIDs_qizhi, requestTypefor);
						}
						if (hhi != null) {
							ConnectionTool.tcpConnectController.getTCPSender().sendAddQuoteCommand("1", code_hqi, fieldIDs_hqi, requestTypefor);
						}

					}
				} else if (null != hsi && code.equals("HSI." + hsi)) {
					if (fieldValueMap.containsKey("34")) {
						index_qizhi_nominal.setText(fieldValueMap.get("34") == null ? "" : StockFormatter.format3decimals(2, (Double) fieldValueMap.get("34")));
						int color = -1;
						if (fieldValueMap.get("40") != null) {
							color = ColorArrowUtil.getCurrentColorInt(this, String.valueOf(fieldValueMap.get("40")), R.color.black);
						}
						index_qizhi_nominal.setTextColor(color);
					}
					if (fieldValueMap.containsKey("40")) {
						index_qizhi_change.setText(fieldValueMap.get("40") == null ? "" : ((Double) fieldValueMap.get("40") > 0 ? "+" + StockFormatter.format3decimals(2, (Double) fieldValueMap.get("40")) : StockFormatter
								.format3decimals(2, (Double) fieldValueMap.get("40"))));
					}
				} else if (null != hhi && code.equals("HHI." + hhi)) {
					if (null != hhi && code.equals("HHI." + hhi)) {
						if (fieldValueMap.containsKey("34")) {
							index_hqi_nominal.setText(fieldValueMap.get("34") == null ? "" : StockFormatter.format3decimals(2, (Double) fieldValueMap.get("34")));
							int color = -1;
							if (fieldValueMap.get("40") != null) {
								color = ColorArrowUtil.getCurrentColorInt(this, String.valueOf(fieldValueMap.get("40")), R.color.black);
							}
							index_hqi_nominal.setTextColor(color);
						}
						if (fieldValueMap.containsKey("40")) {
							index_hqi_change.setText(fieldValueMap.get("40") == null ? "" : ((Double) fieldValueMap.get("40") > 0 ? "+" + StockFormatter.format3decimals(2, (Double) fieldValueMap.get("40")) : StockFormatter
									.format3decimals(2, (Double) fieldValueMap.get("40"))));
						}
					}
				} else {
					// Codes without a resultMap entry are ignored, so quotes for rows that are no
					// longer listed change nothing.
					if (resultMap.containsKey(code)) {
						DataStruct ds = resultMap.get(code);
						ds.setCode(code);
						// The name follows the language: tc uses field 2, sc field 3 and en field
						// 4; a null value in the chosen field falls back to field 4, then to an
						// empty string.
						if (fieldValueMap.containsKey("2") && ConnectionTool.checkLan("tc")) {
							ds.setName(fieldValueMap.get("2") == null ? (fieldValueMap.get("4") == null ? "" : (String) fieldValueMap.get("4")) : (String) fieldValueMap.get("2"));
						}
						if (fieldValueMap.containsKey("3") && ConnectionTool.checkLan("sc")) {
							ds.setName(fieldValueMap.get("3") == null ? (fieldValueMap.get("4") == null ? "" : (String) fieldValueMap.get("4")) : (String) fieldValueMap.get("3"));
						}
						if (fieldValueMap.containsKey("4") && ConnectionTool.checkLan("en")) {
							ds.setName(fieldValueMap.get("4") == null ? (fieldValueMap.get("4") == null ? "" : (String) fieldValueMap.get("4")) : (String) fieldValueMap.get("4"));
						}
						if (fieldValueMap.containsKey("34")) {
							// The value comes from field 34 through formatnormal on its string
							// form.
							ds.setNominal(fieldValueMap.get("34") == null ? "" : StockFormatter.formatnormal(String.valueOf(fieldValueMap.get("34"))));
						}
						if (fieldValueMap.containsKey("36")) {
							// Field 36 becomes change_per with 3 as the formatter's first argument
							// and a "%" suffix, plus a leading "+" when positive.
							ds.setChange_per(fieldValueMap.get("36") == null ? "" : ((Double) fieldValueMap.get("36") > 0 ? "+" + StockFormatter.format3decimals(3, (Double) fieldValueMap.get("36")) + "%"
									: StockFormatter.format3decimals(3, (Double) fieldValueMap.get("36")) + "%"));
						}
						if (fieldValueMap.containsKey("40")) {
							ds.setChange(fieldValueMap.get("40") == null ? "" : ((Double) fieldValueMap.get("40") > 0 ? "+" + StockFormatter.format3decimals(3, (Double) fieldValueMap.get("40"))
									: StockFormatter.format3decimals(3, (Double) fieldValueMap.get("40"))));
						}
						// Only a batch carrying all six of fields 2, 3, 4, 84, 85 and 201 is saved
						// as a recent-search record.
						if (fieldValueMap.containsKey("2") && fieldValueMap.containsKey("3") && fieldValueMap.containsKey("4") && fieldValueMap.containsKey("84")
								&& fieldValueMap.containsKey("85") && fieldValueMap.containsKey("201")) {
							RecentSearchStruct rss = new RecentSearchStruct();
							rss.setCode(code);
							rss.setName_tc((String) fieldValueMap.get("2"));
							rss.setName_sc(((String) fieldValueMap.get("3")));
							rss.setName_eng((String) fieldValueMap.get("4"));
							rss.setBoardLot(String.valueOf((Long) fieldValueMap.get("84")));
							// Keeps the first three characters of field 85; a value shorter than
							// three characters, or null, gives null.
							rss.setCurrency(fieldValueMap.get("85") == null ? null : (((String) fieldValueMap.get("85")).length() >= 3 ? ((String) fieldValueMap.get("85")).substring(0, 3) : null));
							// The spread type is stored as its parsed integer plus one, so "0"
							// becomes "1"; a non-numeric value throws and ends the batch.
							rss.setSpreadType(fieldValueMap.get("201") == null ? null : String.valueOf(Integer.valueOf((String) fieldValueMap.get("201")) + 1));
							rss.setQuoteType("S");
							ConnectionTool.saveSearchStock(rss);
						}
					}
				}
			}
		} catch (Exception e) {
		}
		// The list is shown once data arrives, in case sendRequest had replaced it with the
		// loading screen.
		adapter.notifyDataSetChanged();
		if (list.getVisibility() == View.GONE)
			showListView(true);
	}

	/**
	 * Cuts the text from the "TYPE:TYPE" marker plus four characters, which skips "TYPE:" for a
	 * three-letter type, up to ten characters past the last occurrence of the type. It then strips
	 * "TYPE." prefixes, splits on ",0|" and returns the smallest number. Any parsing failure
	 * returns an empty string.
	 */
	private String format_HHI_SSI(String s, String type) {
		String s1 = "";
		try {
			String s_hsi_hhi = s.substring(s.indexOf(type + ":" + type) + 4, s.lastIndexOf(type) + 10);
			String[] s_hhi_hsi_array = s_hsi_hhi.replace(type + ".", "").split(",0\\|");// 解析
			// keep the smallest contract number in the first slot
			for (int i = 0; i < s_hhi_hsi_array.length; i++) {
				// Slot 0 is read again on each pass, so it always holds the minimum so far; pieces
				// "5", "3", "4" give "3". Returning the parsed int also drops leading zeros, so
				// "07" gives "7".
				int firstValue = Integer.parseInt(s_hhi_hsi_array[0]);
				if (firstValue > Integer.parseInt(s_hhi_hsi_array[i])) {
					s_hhi_hsi_array[0] = String.valueOf(Integer.parseInt(s_hhi_hsi_array[i]));
				}
			}
			return String.valueOf(s_hhi_hsi_array[0]);
		} catch (Exception e) {

		}
		return s1;
	}

	private void sendRequest(List<String> codes, String requestType) {
		// The index bar is blanked only when a handler message came first, the mode is not push
		// and a manual refresh was asked for.
		if (fromHandler) {
			if (!ConnectionTool.updateType.equals("1") && this.judgeWhetherNeedRefresh) {
				clearIndexBar();
			}
			fromHandler = false;
		}
		requestTypefor = requestType;
		// Mode "AUTO" keeps the list visible; every other mode shows the loading screen until
		// _refresh brings data.
		if (ConnectionTool.updateType.equals("AUTO")) {
			showListView(true);
		} else {
			showListView(false);
		}

		// Without a network nothing is sent and _codes keeps its old codes, so a later removal
		// still targets the last real subscription.
		if (!ConnectionTool.checkNetwork()) {
			showListView(true);
			ProcessorController.processorNetError(1);
		} else {
			ConnectionTool.tcpConnectController.getTCPSender().sendAddQuoteCommand("1", code_hsis, fieldIDs_hsi, requestType);
			ConnectionTool.tcpConnectController.getTCPSender().sendAddQuoteCommand("1", code_aois, fieldIDs_aoi, requestType);
			ConnectionTool.tcpConnectController.getTCPSender().sendAddQuoteCommand("1", code_ceis, fieldIDs_cei, requestType);
			// The contract list code "13" is requested once, while needRequest is set; after that,
			// existing futures codes are derived again and resubscribed.
			if (ConnectionTool.needRequest) {
				ConnectionTool.tcpConnectController.getTCPSender().sendAddQuoteCommand("1", code_qizhi_hqi_firsts, fieldIDs_code_qizhi_hqi_first, requestType);
				ConnectionTool.needRequest = false;
			} else {
				if (null != ConnectionTool.code_hqi_two || null != ConnectionTool.code_qizhi_two) {
					String s = ((FieldInfoStruct) ConnectionTool.fi.getList().get(0)).getValue();
					hhi = format_HHI_SSI(s, "HHI");
					hsi = format_HHI_SSI(s, "HSI");
					Log.e("HHI | HSI", hhi + "|" + hsi);
					ConnectionTool.code_qizhi_two = "HSI." + hsi;
					ConnectionTool.code_hqi_two = "HHI." + hhi;

					// Clearing first leaves exactly one code and two fields in each futures list,
					// however often this runs.
					code_qizhi.clear();
					code_hqi.clear();
					fieldIDs_qizhi.clear();
					fieldIDs_hqi.clear();
					code_qizhi.add(ConnectionTool.code_qizhi_two);
					code_hqi.add(ConnectionTool.code_hqi_two);
					fieldIDs_qizhi.add("34");
					fieldIDs_qizhi.add("40");
					fieldIDs_hqi.add("34");
					fieldIDs_hqi.add("40");

					ConnectionTool.tcpConnectController.getTCPSender().sendAddQuoteCommand("1", code_qizhi, fieldIDs_qizhi, requestTypefor);
					ConnectionTool.tcpConnectController.getTCPSender().sendAddQuoteCommand("1", code_hqi, fieldIDs_hqi, requestTypefor);
				}
			}
			// The previous row subscription is removed before the new one is added. _codes then
			// holds only the codes of the current subscription.
			ConnectionTool.tcpConnectController.getTCPSender().sendRemoveQuoteCommand(_codes, fieldIDs);
			ConnectionTool.tcpConnectController.getTCPSender().sendAddQuoteCommand("1", codes, fieldIDs, requestType);
			// A copy is kept, since the caller passes portfolioCodes, which edits and
			// initPortfolioCodes change later.
			_codes.clear();
			_codes.addAll(codes);
		}
	}

	/**
	 * Blanks every index value and resets the refresh flag, so one refresh clears the bar only
	 * once.
	 */
	private void clearIndexBar() {
		nominal.setText("");
		change.setText("");

		turnover.setText("");

		index_cei_nominal.setText("");
		index_cei_change.setText("");

		index_qizhi_change.setText("");
		index_qizhi_nominal.setText("");

		index_hqi_nominal.setText("");
		index_hqi_change.setText("");
		judgeWhetherNeedRefresh = false;
	}

	private void showListView(boolean b) {
		if (b) {
			fullscreen_loading_style.setVisibility(View.GONE);
			list.setVisibility(View.VISIBLE);
		} else {
			list.setVisibility(View.GONE);
			fullscreen_loading_style.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Holds one row's texts, already formatted by _refresh; every field starts as an empty string,
	 * so getView's equals("") checks never meet null before the first quote.
	 */
	class DataStruct {
		String code = "";
		String name = "";
		String nominal = "";
		String change = "";

		String change_per = "";

		public DataStruct() {
		}

		public DataStruct(String code, String name, String nominal, String change, String change_per) {
			this.code = code;
			this.name = name;
			this.nominal = nominal;
			this.change = change;

			this.change_per = change_per;
		}

		private String getCode() {
			return code;
		}

		private void setCode(String code) {
			this.code = code;
		}

		private String getName() {
			return name;
		}

		private void setName(String name) {
			this.name = name;
		}

		private String getNominal() {
			return nominal;
		}

		private void setNominal(String nominal) {
			this.nominal = nominal;
		}

		private String getChange() {
			return change;
		}

		private void setChange(String change) {
			this.change = change;
		}

		private String getChange_per() {
			return change_per;
		}

		private void setChange_per(String change_per) {
			this.change_per = change_per;
		}
	}

	private void initResultMap() {
		// Rows start blank until quotes arrive; duplicate codes share one entry, since the map is
		// keyed by code.
		resultMap.clear();
		for (String code : portfolioCodes) {
			resultMap.put(code, new DataStruct());
		}
	}

	private void initFields() {
		// Appends to fieldIDs rather than replacing it; onCreate calls it once.
		for (int i = 0; i < fid.length; i++) {
			fieldIDs.add(fid[i]);
		}
	}

	private void initPortfolioCodes() {
		// Copies the ConnectionTool list, so deleting or dragging rows changes only portfolioCodes
		// until edit_finish sends it back.
		portfolioCodes.clear();
		if (pageIndex == 0) {
			portfolioCodes.addAll(ConnectionTool.searchCodeHistory);
		} else {
			portfolioCodes.addAll(ConnectionTool.watchListCode);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The processor is pointed at this activity before any request goes out.
		ProcessorController.activity = this;
		// The index lists must exist before sendRequest reads them, and every row needs a
		// DataStruct before getView runs.
		initParams();
		initPortfolioCodes();
		initResultMap();
		// When paused, the play icon is restored and the last shown panel set is posted once;
		// otherwise rotation starts again.
		if (ConnectionTool.isPaused_login) {
			index_imageview.setImageResource(R.drawable.indexbar_play);
			if (ConnectionTool.showWhich_login == 1) {
				mHandler.sendEmptyMessage(1);
			} else if (ConnectionTool.showWhich_login == 2) {
				mHandler.sendEmptyMessage(2);
			} else {
				mHandler.sendEmptyMessage(3);
			}
			m = 2;
		} else {
			startTimer();
		}

		// The refresh button appears only in manual mode "0".
		refresh.setVisibility(View.GONE);
		if (ConnectionTool.updateType.equals("1")) {// push
			sendRequest(portfolioCodes, "2");
		} else if (ConnectionTool.updateType.equals("0")) {// manual
			refresh.setVisibility(View.VISIBLE);
			sendRequest(portfolioCodes, "1");
		} else if (ConnectionTool.updateType.equals("2")) {// 3s
			initTimer();
			portfolioTimer.scheduleAtFixedRate(portfolioTask, 0, 3 * 1000);
		} else if (ConnectionTool.updateType.equals("3")) {// 5s
			initTimer();
			portfolioTimer.scheduleAtFixedRate(portfolioTask, 0, 5 * 1000);
		}
	}

	@Override
	protected void onPause() {
		// Stops rotation, unsubscribes in push mode and cancels polling in the 3- and 5-second
		// modes; manual mode has nothing left running.
		Log.e("error", "Portfolio onPause");
		super.onPause();
		stopTimer();
		if (ConnectionTool.updateType.equals("1")) {// push
			removeRequest();
		} else if (ConnectionTool.updateType.equals("2") || ConnectionTool.updateType.equals("3")) {

			destoryTimer();
		}
		fullscreen_loading_style.setVisibility(View.GONE);
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Does nothing if onPause has already stopped the rotation timer.
		stopTimer();
		Log.e("error", "Portfolio onStop");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.e("error", "Portfolio onDestroy");
	}

	/**
	 * One row per entry of portfolioCodes; getItem and getItemId both return the position.
	 */
	class MyAdapter extends BaseAdapter {
		Context mContext;
		private LayoutInflater mInflater = getLayoutInflater();

		public MyAdapter() {
		}

		public int getCount() {
			return portfolioCodes.size();
		}

		public Object getItem(int position) {

			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(final int position, View convertView, ViewGroup parent) {
			final int inner_position = position;
			ViewHolder holder;
			// New views are inflated and sized once; recycled views reuse the holder kept in their
			// tag.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.portfolio_list_layout, null);
				holder = new ViewHolder();
				holder.delete_icon = (ImageView) convertView.findViewById(R.id.delete_icon);
				holder.code = (TextView) convertView.findViewById(R.id.code);

				holder.nominal = (CustomTextView) convertView.findViewById(R.id.nominal);
				holder.name = (CustomTextView) convertView.findViewById(R.id.name);
				holder.change = (CustomTextView) convertView.findViewById(R.id.change);
				holder.change_per = (CustomTextView) convertView.findViewById(R.id.change_per);
				holder.drag_icon = (ImageView) convertView.findViewById(R.id.drag_icon);
				convertView.setTag(holder);
				holder.name.setWidth((int) (ConnectionTool.ScreenWidth * 1.70 / 5.0));
				holder.nominal.setWidth((int) (ConnectionTool.ScreenWidth * 1.0 / 5));
				holder.change.setWidth((int) (ConnectionTool.ScreenWidth * 1.10 / 5.0));
				holder.change_per.setWidth((int) (ConnectionTool.ScreenWidth * 1.20 / 5.0));
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			String code = portfolioCodes.get(position);
			// Assumes initResultMap has given this code an entry.
			DataStruct ds = resultMap.get(code);

			holder.code.setText(ds.getCode());
			holder.name.setText(ds.getName());
			if (ds.getNominal().equals("")) {
				holder.nominal.setText("");
			} else {
				holder.nominal.setText(ds.getNominal());
			}
			if (ds.getChange().equals("")) {
				holder.change.setText("");
			} else {
				holder.change.setText(ds.getChange());
			}
			if (ds.getChange_per().equals("")) {
				holder.change_per.setText("");
			} else {
				holder.change_per.setText(ds.getChange_per());
			}
			// The value's colour follows the change text; it is white until a change has arrived.
			if (ds.getChange() != null && !ds.getChange().equals("")) {
				if (ds.getChange() != null && !ds.getChange().equals("")) {
					holder.nominal.setTextColor(ColorArrowUtil.getCurrentColorInt(Portfolio.this, ds.getChange(), R.color.black));
				} else {
					holder.nominal.setTextColor(Color.WHITE);
				}
			} else {
				holder.nominal.setTextColor(Color.WHITE);
			}

			// Edit controls appear only on the watch-list page in edit mode, and the percentage
			// column is hidden to make room.
			if (isShow && pageIndex == 1) {
				holder.delete_icon.setVisibility(View.VISIBLE);
				holder.drag_icon.setVisibility(View.VISIBLE);
				holder.change_per.setVisibility(View.GONE);
				holder.delete_icon.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Removes the position captured when the row was bound; the redraw binds
						// every row again, so later clicks use fresh positions, and the resultMap
						// entry is kept.
						portfolioCodes.remove(inner_position);
						adapter.notifyDataSetChanged();
						hasEdit = true;
					}
				});
			} else {
				holder.delete_icon.setVisibility(View.GONE);
				holder.drag_icon.setVisibility(View.GONE);
				holder.change_per.setVisibility(View.VISIBLE);
			}
			return convertView;
		}
	}

	/**
	 * Cache of one row's views, stored in the row's tag by getView.
	 */
	private class ViewHolder {
		TextView code;
		TextView change;
		TextView name;
		TextView nominal;
		TextView change_per;
		ImageView delete_icon;
		ImageView drag_icon;
	}

	private TouchInterceptor.DropListener mDropListener = new TouchInterceptor.DropListener() {
		// Removes the item by value and inserts it at the target: [A,B,C] with drop(0,2) becomes
		// [B,C] and then [B,C,A]. With duplicate codes, remove(Object) takes the first copy.
		public void drop(int from, int to) {
			if (from != to) {
				String item = portfolioCodes.get(from);
				portfolioCodes.remove(item);
				portfolioCodes.add(to, item);
				hasEdit = true;
				adapter.notifyDataSetChanged();
			}
		}
	};

	private TouchInterceptor.RemoveListener mRemoveListener = new TouchInterceptor.RemoveListener() {
		public void remove(int which) {
		}
	};

	/**
	 * Set in onCreate; _refresh's local list exists only inside its try block, so its final
	 * visibility check uses this field.
	 */
	TouchInterceptor list;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returns false for every key without calling the superclass, so the activity's default
		// key handling, Back included, does not run here.
		return false;
	}
}
