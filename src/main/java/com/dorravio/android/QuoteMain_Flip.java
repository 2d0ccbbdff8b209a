/*
 * Hosts four child activity pages in a ViewFlipper and, above them, an index bar that rotates
 * which index panels are visible. A horizontal fling swaps pages, and the dots under the flipper
 * show the current one. sendRequest subscribes to fixed codes through the shared TCP sender.
 * Entries placed in the static quoteQueueList are drained one per handler message by _refresh,
 * which either fills the index bar or forwards the whole queue to the current child page's own
 * static list and handler. State is shared through ConnectionTool statics such as updateType,
 * contain502, i_login, showWhich_login, isPaused_login and the derived codes. onResume starts the
 * rotation and subscribes according to updateType; onPause stops the timers and, in mode "1",
 * removes the subscriptions.
 */
package com.dorravio.android;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.app.LocalActivityManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.talrotia.components.MyRelativeLayout;
import com.talrotia.components.MyScrollView;
import com.talrotia.processor.ProcessorController;
import com.talrotia.storage.struct.QuoteQueue;
import com.talrotia.storage.struct.QuoteStruct;
import com.talrotia.storage.struct.fieldstruct.FieldInfoList;
import com.talrotia.storage.struct.fieldstruct.FieldInfoStruct;
import com.talrotia.utilities.ColorArrowUtil;
import com.talrotia.utilities.StockFormatter;
import com.talrotia.utilities.StringUtil;
import com.telvezo.Activity.BidAskTicket;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * ActivityGroup so each page can be a full activity whose decor view is embedded in the flipper
 * through the LocalActivityManager, keyed by a string id.
 */
public class QuoteMain_Flip extends ActivityGroup {
	/**
	 * nominal and change take fields "34" and "40" of HSIS.HSI, turnover takes field "37" of
	 * HSIS.AOI, and codename is filled by CodeNameProcess for any other code.
	 */
	TextView change, turnover, codename, nominal;
	private ViewFlipper flipper;
	private LocalActivityManager activityManager;
	/**
	 * Five index panels, of which mHandler shows exactly two for each rotation state it handles.
	 */
	LinearLayout hsi_linearlayout, aoi_linearlayout, cei_linearlayout, qizhi_linearlayout, hqi_linearlayout;
	TextView index_hsi_title, index_aoi_title, index_cei_title, index_qizhi_title, index_hqi_title, index_cei_nominal, index_cei_change, index_qizhi_nominal, index_qizhi_change,
			index_hqi_nominal, index_hqi_change;
	/**
	 * Last request type given to sendRequest. _refresh reuses it when it subscribes to the derived
	 * HSI./HHI. codes after the lookup reply arrives.
	 */
	private String requestTypefor;
	ImageView index_imageview;
	Button newsContent_returnbutton;
	/**
	 * hhi and hsi hold the numbers picked by format_HHI_SSI ("" when parsing fails). Prefixed with
	 * "HHI." and "HSI.", they form the codes that _refresh matches for the hqi and qizhi panels.
	 */
	String code_hsi, code_aoi, code_cei, code_qizhi_hqi_first, hhi, hsi;
	LinearLayout pageControl;
	private LinearLayout.LayoutParams contentViewLayoutParams;
	/**
	 * Each code list is paired with the field ID list of the same name. Both are always passed
	 * together to sendAddQuoteCommand and sendRemoveQuoteCommand.
	 */
	List<String> code_hsis, code_aois, code_ceis, code_qizhi_hqi_firsts, code_qizhi, code_hqi;
	List<String> fieldIDs_hsi, fieldIDs_aoi, fieldIDs_cei, fieldIDs_qizhi, fieldIDs_hqi, fieldIDs_code_qizhi_hqi_first;
	/**
	 * Flipper slot last chosen by the gesture handlers, in the range 0 to 3. generatePageControl
	 * highlights this dot; changeToNewsContent does not change it.
	 */
	int currentIndex;
	/**
	 * Set by every handler message and consumed by the next sendRequest, which then blanks the
	 * index bar in update type "0".
	 */
	private boolean fromHandler = false;
	/**
	 * Number of dots drawn. It matches the four children added to the flipper in onCreate.
	 */
	private final int FLIPPER_SIZE = 4;
	private int playState = 1;// 1:显示为pause, 2:显示为play
	/**
	 * quoteTask and quoteTimer drive the timed refresh for update types "2" and "3". timer below
	 * drives the 2-second panel rotation; the two are started and stopped separately.
	 */
	TimerTask quoteTask;
	Timer quoteTimer;
	private Timer timer;
	private GestureDetector detector;
	View view0, view1, view2, view3, view_news;
	/**
	 * Public and static so other code can append incoming queues. mHandler removes entries from
	 * index 0 only, one per message.
	 */
	public static ArrayList<QuoteQueue> quoteQueueList;
	LinearLayout tip_submenu_dl;
	TextView tip_submenu_streaming;

	/**
	 * Toolbar images. changeToNewsContent hides search, add_protfolio and refresh while a news
	 * item is shown, and the return paths show them again.
	 */
	ImageView scrollmenu_Quote_searchImage, add_protfolio, refresh;
	ImageView scrollmenu_Quote_quote, scrollmenu_Quote_queue, scrollmenu_Quote_chart, scrollmenu_Quote_relatenews;
	RelativeLayout.LayoutParams add_protfolio_Layout;

	/**
	 * Order matters: setContentView must run before any findViewById, and initParams must fill the
	 * code lists before onResume calls sendRequest.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.e("error", "QuoteMain_Flip onCreate");
		super.onCreate(savedInstanceState);
		// Recreated on every creation, so any entries left from an earlier instance are discarded.
		quoteQueueList = new ArrayList<QuoteQueue>();
		setContentView(R.layout.flip_quote);

		detector = new GestureDetector(this, new MyGestureDetector());
		flipper = (ViewFlipper) findViewById(R.id.ViewFlipper01);
		activityManager = getLocalActivityManager();
		newsContent_returnbutton = (Button) findViewById(R.id.newsContent_returnbutton);
		pageControl = (LinearLayout) findViewById(R.id.pageControl);
		codename = (TextView) findViewById(R.id.codename);
		currentIndex = 0;

		// Raw touches on the flipper go to the gesture detector. Because onDown returns true, the
		// listener consumes ACTION_DOWN and keeps receiving the rest of the gesture.
		flipper.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				return detector.onTouchEvent(event);
			}
		});

		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		initParams();
		contentViewLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
		scrollmenu_Quote_searchImage = (ImageView) findViewById(R.id.scrollmenu_Quote_searchImage);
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
		// Starts in the same layout as rotation state 1: only the HSI and AOI panels are visible.
		cei_linearlayout.setVisibility(LinearLayout.GONE);
		qizhi_linearlayout.setVisibility(LinearLayout.GONE);
		hqi_linearlayout.setVisibility(LinearLayout.GONE);

		// Each panel gets 2.4/5 = 48% of the screen width. For example, 480 px gives (int)230.4 =
		// 230 px, so the two visible panels fill 96%.
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams((int) (ConnectionTool.ScreenWidth * 2.4 / 5.0), LinearLayout.LayoutParams.WRAP_CONTENT);
		hsi_linearlayout.setLayoutParams(layoutParams);
		aoi_linearlayout.setLayoutParams(layoutParams);
		cei_linearlayout.setLayoutParams(layoutParams);
		qizhi_linearlayout.setLayoutParams(layoutParams);
		hqi_linearlayout.setLayoutParams(layoutParams);

		// playState 1 means rotating. Pausing stores isPaused_login globally, which lets onResume
		// restore the play icon and the same panels instead of restarting the rotation.
		index_imageview.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (playState == 1) {
					ConnectionTool.isPaused_login = true;
					playState = 2;
					index_imageview.setImageResource(R.drawable.indexbar_play);
					stopTimer();
				} else {
					ConnectionTool.isPaused_login = false;
					playState = 1;
					index_imageview.setImageResource(R.drawable.indexbar_pause);
					startTimer();
				}
			}
		});

		tip_submenu_dl = (LinearLayout) findViewById(R.id.tip_submenu_dl);
		tip_submenu_streaming = (TextView) findViewById(R.id.tip_submenu_streaming);
		tip_submenu_dl.setVisibility(LinearLayout.GONE);
		tip_submenu_streaming.setVisibility(LinearLayout.VISIBLE);

		scrollmenu_Quote_searchImage.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				// When BidAskTicket reports an open popup, the parent's popup is dismissed first.
				// This cast requires the parent to be a ScrollableTabActivity.
				if (BidAskTicket.isPoputWindow) {
					ScrollableTabActivity keypad = (ScrollableTabActivity) getParent();
					keypad.dismissPopupWindow();
				}
				startActivity(new Intent(QuoteMain_Flip.this, Keyboard_Activity.class));
			}
		});

		// Watchlist button
		add_protfolio = (ImageView) findViewById(R.id.add_protfolio);

		add_protfolio.setOnClickListener(new addPortfolioListener());

		refresh = (ImageView) findViewById(R.id.refresh);
		add_protfolio_Layout = (RelativeLayout.LayoutParams) add_protfolio.getLayoutParams();
		// Update type "0" is the only mode in which onResume shows the refresh button, so the
		// watchlist button is placed left of it. In other modes it aligns right with TextView01.
		if (ConnectionTool.updateType.equals("0")) {
			add_protfolio_Layout.addRule(RelativeLayout.LEFT_OF, R.id.refresh);

		} else {
			add_protfolio_Layout.addRule(RelativeLayout.ALIGN_RIGHT, R.id.TextView01);
		}
		refresh.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				if (BidAskTicket.isPoputWindow) {
					ScrollableTabActivity keypad = (ScrollableTabActivity) getParent();
					keypad.dismissPopupWindow();
				}
				// isPressed is set before the request is sent, so further taps do nothing while it
				// stays true.
				if (!isPressed) {
					isPressed = true;
					updateCurrentData();
				}
			}
		});

		newsContent_returnbutton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				backToLastParentView();
			}
		});
		// Slot 0 hosts Quote under the id "quote". _refresh and updateCurrentData compare
		// getCurrentId against these ids to route data to a page.
		Intent intent = new Intent(QuoteMain_Flip.this, Quote.class);
		View view = activityManager.startActivity("quote", intent).getDecorView();
		flipper.addView(view, 0);
		// Empty placeholders keep slots 1 to 3 present, so removeViewAt in the fling handlers
		// always has a view to remove at those indices.
		flipper.addView(new View(QuoteMain_Flip.this), 1);
		flipper.addView(new View(QuoteMain_Flip.this), 2);
		flipper.addView(new View(QuoteMain_Flip.this), 3);
		generatePageControl();
	}

	/**
	 * After a 1 s delay, fires every 2 s and advances ConnectionTool.i_login through 1..3 when
	 * contain502 is set, otherwise through 1..2. For example, without contain502, 2 becomes 3 and
	 * is reset to 1, so message 1 is sent. Each call creates a new Timer.
	 */
	private void startTimer() {
		timer = new Timer();
		timer.scheduleAtFixedRate(new TimerTask() {
			public void run() {
				ConnectionTool.i_login++;
				if (ConnectionTool.contain502 && ConnectionTool.i_login > 3) {
					ConnectionTool.i_login = 1;
				}
				if (!ConnectionTool.contain502 && ConnectionTool.i_login > 2) {
					ConnectionTool.i_login = 1;
				}
				// The counter goes out as msg.what so the visibility changes run in mHandler
				// rather than on the timer thread.
				Message message = new Message();
				message.what = ConnectionTool.i_login;
				mHandler.sendMessage(message);
			}
		}, 1000, 2000);
	}

	/**
	 * Calling this with no timer running does nothing. It is called from onStop, onPause and the
	 * pause click.
	 */
	private void stopTimer() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		Log.e("error", "QuoteMain_Flip onStart");
		// Makes this instance the activity that ProcessorController holds while it is started.
		ProcessorController.activity = this;
	}

	@Override
	protected void onStop() {
		super.onStop();
		stopTimer();
		Log.e("error", "QuoteMain_Flip onStop");
	}

	/**
	 * Sets the fixed codes and their field IDs. The qizhi and hqi lists start empty and are filled
	 * only once the lookup reply for "13" with field "108" has been parsed.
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

		fieldIDs_hsi.add("34");
		fieldIDs_hsi.add("40");

		fieldIDs_aoi.add("37");

		fieldIDs_cei.add("34");
		fieldIDs_cei.add("40");

		fieldIDs_code_qizhi_hqi_first.add("108"); // Add HHI/HSI

		code_hsis.add(code_hsi);
		code_aois.add(code_aoi);
		code_ceis.add(code_cei);
		code_qizhi_hqi_firsts.add(code_qizhi_hqi_first);
	}

	/**
	 * Replaces slot 3 with the activity started under the given id and shows it. It swaps the
	 * toolbar for the return button, which backToLastParentView later reverses.
	 */
	public void changeToNewsContent(String id, Intent intent) {
		View remove_view = flipper.getChildAt(3);
		Animation animation = AnimationUtils.loadAnimation(this, R.anim.push_left_out);
		remove_view.startAnimation(animation);
		// The outgoing view is removed straight after its animation starts, before the new view is
		// built and inserted at the same index.
		flipper.removeViewAt(3);
		View view = activityManager.startActivity(id, intent).getDecorView();
		Animation animation3 = AnimationUtils.loadAnimation(this, R.anim.push_left_in);
		view.startAnimation(animation3);
		newsContent_returnbutton.setVisibility(Button.VISIBLE);
		scrollmenu_Quote_searchImage.setVisibility(LinearLayout.GONE);
		add_protfolio.setVisibility(LinearLayout.GONE);
		refresh.setVisibility(LinearLayout.GONE);
		flipper.addView(view, 3);
		flipper.setDisplayedChild(3);
	}

	/**
	 * Restarts "relatednews" so it becomes the current activity id again, and _refresh therefore
	 * routes data to it. It then puts back view_news, the view cached when that page was reached
	 * by fling, so view_news must already be set.
	 */
	public void backToLastParentView() {
		Intent intent = new Intent(QuoteMain_Flip.this, RelatedNews.class);

		activityManager.startActivity("relatednews", intent);
		View remove_view = flipper.getChildAt(3);
		Animation animation2 = AnimationUtils.loadAnimation(this, R.anim.push_right_out);
		remove_view.startAnimation(animation2);
		flipper.removeViewAt(3);
		Animation animation3 = AnimationUtils.loadAnimation(this, R.anim.push_right_in);

		view_news.startAnimation(animation3);
		flipper.addView(view_news, 3);
		flipper.setDisplayedChild(3);
		newsContent_returnbutton.setVisibility(Button.GONE);
		scrollmenu_Quote_searchImage.setVisibility(LinearLayout.VISIBLE);
		add_protfolio.setVisibility(LinearLayout.VISIBLE);
		// The refresh button returns only in update type "0", which matches onResume.
		if (ConnectionTool.updateType.equals("0")) {
			refresh.setVisibility(LinearLayout.VISIBLE);
		}
	}

	/**
	 * Sends the three fixed subscriptions. It then either asks once for the "13" lookup or, when
	 * derived codes already exist, parses them again from the cached lookup reply and subscribes
	 * to them with the same request type.
	 */
	private void sendRequest(String requestType) {
		// A handler message has run since the last request, so in manual mode the bar is blanked
		// before new values arrive.
		if (fromHandler) {
			if (ConnectionTool.updateType.equals("0")) {
				clearIndexBar();
			}
			fromHandler = false;
		}
		requestTypefor = requestType;
		// With no network, nothing is sent and processorNetError(1) is reported, but
		// requestTypefor has already been updated.
		if (!ConnectionTool.checkNetwork()) {
			ProcessorController.processorNetError(1);
		} else {
			ConnectionTool.tcpConnectController.getTCPSender().sendAddQuoteCommand("1", code_hsis, fieldIDs_hsi, requestType);
			ConnectionTool.tcpConnectController.getTCPSender().sendAddQuoteCommand("1", code_aois, fieldIDs_aoi, requestType);
			ConnectionTool.tcpConnectController.getTCPSender().sendAddQuoteCommand("1", code_ceis, fieldIDs_cei, requestType);
			// needRequest is cleared here, so the lookup is requested only once until something
			// sets it again. The reply is handled by the "13" branch of _refresh.
			if (ConnectionTool.needRequest) {
				ConnectionTool.tcpConnectController.getTCPSender().sendAddQuoteCommand("1", code_qizhi_hqi_firsts, fieldIDs_code_qizhi_hqi_first,
						requestType);
				ConnectionTool.needRequest = false;
			} else if (ConnectionTool.code_hqi_two != null || ConnectionTool.code_qizhi_two != null) {
				// Reads the first entry of the lookup reply cached in ConnectionTool.fi by
				// _refresh.
				String s = ((FieldInfoStruct) ConnectionTool.fi.getList().get(0)).getValue();
				Log.e("YYYYYYYYYYY", s);
				hhi = format_HHI_SSI(s, "HHI");
				hsi = format_HHI_SSI(s, "HSI");
				Log.e("bbbbbbbbb", hhi + "|" + hsi);
				ConnectionTool.code_qizhi_two = "HSI." + hsi;
				ConnectionTool.code_hqi_two = "HHI." + hhi;

				// The lists are cleared first so each request sends the current code and both
				// field IDs once.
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
	}

	/**
	 * Blanks all eight value views. Text colours set by _refresh are left as they are.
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

	}

	/**
	 * Unsubscribes all six code/field pairs, including the derived ones, which may still be empty
	 * lists. Any exception is printed, so onPause still finishes.
	 */
	private void removeRequest() {
		try {
			if (null != ConnectionTool.tcpConnectController && null != ConnectionTool.tcpConnectController.getTCPSender()) {
				ConnectionTool.tcpConnectController.getTCPSender().sendRemoveQuoteCommand(code_hsis, fieldIDs_hsi);
				ConnectionTool.tcpConnectController.getTCPSender().sendRemoveQuoteCommand(code_aois, fieldIDs_aoi);
				ConnectionTool.tcpConnectController.getTCPSender().sendRemoveQuoteCommand(code_ceis, fieldIDs_cei);

				ConnectionTool.tcpConnectController.getTCPSender().sendRemoveQuoteCommand(code_qizhi_hqi_firsts, fieldIDs_code_qizhi_hqi_first);

				ConnectionTool.tcpConnectController.getTCPSender().sendRemoveQuoteCommand(code_qizhi, fieldIDs_qizhi);
				ConnectionTool.tcpConnectController.getTCPSender().sendRemoveQuoteCommand(code_hqi, fieldIDs_hqi);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * msg.what 1 to 3 sets the panel rotation state, 101 and 102 blank the bar, and any other
	 * value, such as the what 0 of a bare message, drains one queue entry.
	 */
	public Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			fromHandler = true;
			// The state is saved in showWhich_login so that onResume, when paused, can resend it
			// and show the same panels.
			if (msg.what == 1 || msg.what == 2 || msg.what == 3) {
				ConnectionTool.showWhich_login = msg.what;
				// With contain502 there are three states: 1 shows HSI+AOI, 2 shows HSI+qizhi, 3
				// shows CEI+hqi.
				if (ConnectionTool.contain502) {
					if (msg.what == 1) {
						hsi_linearlayout.setVisibility(LinearLayout.VISIBLE);
						aoi_linearlayout.setVisibility(LinearLayout.VISIBLE);
						cei_linearlayout.setVisibility(LinearLayout.GONE);
						qizhi_linearlayout.setVisibility(LinearLayout.GONE);
						hqi_linearlayout.setVisibility(LinearLayout.GONE);
					} else if (msg.what == 2) {
						hsi_linearlayout.setVisibility(LinearLayout.VISIBLE);
						aoi_linearlayout.setVisibility(LinearLayout.GONE);
						cei_linearlayout.setVisibility(LinearLayout.GONE);
						qizhi_linearlayout.setVisibility(LinearLayout.VISIBLE);
						hqi_linearlayout.setVisibility(LinearLayout.GONE);
					} else if (msg.what == 3) {
						hsi_linearlayout.setVisibility(LinearLayout.GONE);
						aoi_linearlayout.setVisibility(LinearLayout.GONE);
						cei_linearlayout.setVisibility(LinearLayout.VISIBLE);
						qizhi_linearlayout.setVisibility(LinearLayout.GONE);
						hqi_linearlayout.setVisibility(LinearLayout.VISIBLE);
					}
				} else {
					// Without contain502 there are two states: 1 shows HSI+AOI and 2 shows
					// HSI+CEI. A 3 leaves the panels as they were.
					if (!ConnectionTool.contain502) {

						if (msg.what == 1) {
							hsi_linearlayout.setVisibility(LinearLayout.VISIBLE);
							aoi_linearlayout.setVisibility(LinearLayout.VISIBLE);
							cei_linearlayout.setVisibility(LinearLayout.GONE);
							qizhi_linearlayout.setVisibility(LinearLayout.GONE);
							hqi_linearlayout.setVisibility(LinearLayout.GONE);
						} else if (msg.what == 2) {
							hsi_linearlayout.setVisibility(LinearLayout.VISIBLE);
							aoi_linearlayout.setVisibility(LinearLayout.GONE);
							cei_linearlayout.setVisibility(LinearLayout.VISIBLE);
							qizhi_linearlayout.setVisibility(LinearLayout.GONE);
							hqi_linearlayout.setVisibility(LinearLayout.GONE);
						}
					}
				}
			} else if (msg.what == 101) {
				clearIndexBar();
			} else if (msg.what == 102) {
				clearIndexBar();
			} else {
				// Only the head entry is processed per message. It is processed in a Runnable
				// posted to the same handler, so it runs after messages already queued.
				if (quoteQueueList.size() > 0) {
					Runnable work = new Runnable() {
						public void run() {
							try {
								_refresh((QuoteQueue) quoteQueueList.get(0));
								// The entry is removed after _refresh succeeds; if _refresh
								// throws, the entry is dropped so later updates can proceed.
								quoteQueueList.remove(0);
							} catch (Exception e) {
								Log.e("QuoteMain_Flig_error", "no data");
								if (!quoteQueueList.isEmpty()) {
									quoteQueueList.remove(0);
								}
							}

						}
					};
					mHandler.post(work);
				}
			}
		}
	};

	/**
	 * Goes through every QuoteStruct in the queue and dispatches on its code: the fixed index
	 * codes fill their panels, the lookup reply triggers the derived subscriptions, and any other
	 * code updates codename and hands the whole queue to the current child page.
	 */
	private void _refresh(QuoteQueue quoteQueue) {
		List<QuoteStruct> list = quoteQueue.getQueue();
		for (QuoteStruct qs : list) {
			String code = qs.getCode();
			System.out.println(code + " @@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@");
			Map<String, Object> fieldValueMap = qs.getFieldValueMap();
			if (code.equals(code_hsi)) {

				if (fieldValueMap.containsKey("34")) {
					// Field "34" is formatted with 2 decimals. Its colour comes from the value of
					// field "40" through ColorArrowUtil, with black as the fallback resource.
					nominal.setText(fieldValueMap.get("34") == null ? "" : StockFormatter.format3decimals(2, (Double) fieldValueMap.get("34")));
					int color = ColorArrowUtil.getCurrentColorInt(QuoteMain_Flip.this, String.valueOf((Double) fieldValueMap.get("40")), R.color.black);
					nominal.setTextColor(color);
				}
				if (fieldValueMap.containsKey("40")) {
					// "+" is prepended only when field "40" is positive. For example, 12.5 gets
					// "+" before the formatted value, while 0 and negatives get only the
					// formatter's output; null gives "".
					change.setText(fieldValueMap.get("40") == null ? "" : ((Double) fieldValueMap.get("40")) > 0 ? "+"
							+ StockFormatter.format3decimals(2, (Double) fieldValueMap.get("40")) : StockFormatter.format3decimals(2,
									(Double) fieldValueMap.get("40")));
				}

			} else if (code.equals(code_aoi)) {
				if (fieldValueMap.containsKey("37")) {
					// Field "37" is read as a Long. With English selected it uses
					// bigNumVolumeFormatEx1, otherwise bigNumVolumeFormatEx with the base context.
					if (ConnectionTool.checkLan("en")) {
						turnover.setText(fieldValueMap.get("37") == null ? "" : StringUtil.bigNumVolumeFormatEx1((Long) fieldValueMap.get("37")));
					} else {
						turnover.setText(fieldValueMap.get("37") == null ? "" : StringUtil.bigNumVolumeFormatEx((Long) fieldValueMap.get("37"),
								getBaseContext()));
					}
				}
			} else if (code.equals(code_cei)) {
				if (fieldValueMap.containsKey("34")) {
					index_cei_nominal.setText(fieldValueMap.get("34") == null ? ""
							: com.talrotia.utilities.StockFormatter.format3decimals(2, (Double) fieldValueMap.get("34")));
					// Without field "40", the colour stays -1, the int form of opaque white.
					int color = -1;
					if (fieldValueMap.get("40") != null) {
						color = ColorArrowUtil.getCurrentColorInt(QuoteMain_Flip.this, String.valueOf(fieldValueMap.get("40")), R.color.black);
					}
					index_cei_nominal.setTextColor(color);

				}
				if (fieldValueMap.containsKey("40")) {
					index_cei_change.setText(fieldValueMap.get("40") == null ? "" : ((Double) fieldValueMap.get("40")) > 0 ? "+"
							+ StockFormatter.format3decimals(2, (Double) fieldValueMap.get("40")) : StockFormatter.format3decimals(2,
									(Double) fieldValueMap.get("40")));
				}
			} else if (code.equals("13") && qs.getFieldValueMap().containsKey("108")) {
				if (fieldValueMap.containsKey("108")) {
					// Cached globally so sendRequest can derive the codes again later without
					// asking for the lookup once more.
					ConnectionTool.fi = (FieldInfoList) fieldValueMap.get("108");
					String s = ((FieldInfoStruct) ConnectionTool.fi.getList().get(0)).getValue();
					hhi = format_HHI_SSI(s, "HHI");
					hsi = format_HHI_SSI(s, "HSI");
					ConnectionTool.code_qizhi_two = "HSI." + hsi;
					ConnectionTool.code_hqi_two = "HHI." + hhi;

					// The derived code and fields "34" and "40" are appended, then both are
					// subscribed with the type of the last sendRequest.
					code_qizhi.add(ConnectionTool.code_qizhi_two);
					code_hqi.add(ConnectionTool.code_hqi_two);
					fieldIDs_qizhi.add("34");
					fieldIDs_qizhi.add("40");
					fieldIDs_hqi.add("34");
					fieldIDs_hqi.add("40");

					if (hhi != null) {
						ConnectionTool.tcpConnectController.getTCPSender().sendAddQuoteCommand("1", code_qizhi, fieldIDs_qizhi, requestTypefor);
					}
					if (hhi != null) {
						ConnectionTool.tcpConnectController.getTCPSender().sendAddQuoteCommand("1", code_hqi, fieldIDs_hqi, requestTypefor);
					}
				}
			} else if (hsi != null && code.equals("HSI." + hsi)) {
				if (fieldValueMap.containsKey("34")) {
					index_qizhi_nominal.setText(fieldValueMap.get("34") == null ? ""
							: com.talrotia.utilities.StockFormatter.format3decimals(2, (Double) fieldValueMap.get("34")));
					int color = -1;
					if (fieldValueMap.get("40") != null) {
						color = ColorArrowUtil.getCurrentColorInt(QuoteMain_Flip.this, String.valueOf(fieldValueMap.get("40")), R.color.black);
					}
					index_qizhi_nominal.setTextColor(color);
				}
				if (fieldValueMap.containsKey("40")) {
					index_qizhi_change.setText(fieldValueMap.get("40") == null ? "" : ((Double) fieldValueMap.get("40")) > 0 ? "+"
							+ StockFormatter.format3decimals(2, (Double) fieldValueMap.get("40")) : StockFormatter.format3decimals(2,
									(Double) fieldValueMap.get("40")));
				}
			} else if (hhi != null && code.equals("HHI." + hhi)) {
				if (hhi != null && code.equals("HHI." + hhi)) {
					if (fieldValueMap.containsKey("34")) {
						index_hqi_nominal.setText(fieldValueMap.get("34") == null ? ""
								: com.talrotia.utilities.StockFormatter.format3decimals(2, (Double) fieldValueMap.get("34")));
						int color = -1;
						if (fieldValueMap.get("40") != null) {
							color = ColorArrowUtil.getCurrentColorInt(QuoteMain_Flip.this, String.valueOf(fieldValueMap.get("40")), R.color.black);
						}
						index_hqi_nominal.setTextColor(color);
					}
					if (fieldValueMap.containsKey("40")) {
						index_hqi_change.setText(fieldValueMap.get("40") == null ? "" : ((Double) fieldValueMap.get("40")) > 0 ? "+"
								+ StockFormatter.format3decimals(2, (Double) fieldValueMap.get("40")) : StockFormatter.format3decimals(2,
										(Double) fieldValueMap.get("40")));
					}
				}
			} else {

				// The code name is set only when fields "2", "3" and "4" are all present. Field
				// "1" is cast to String and may be absent.
				if (fieldValueMap.containsKey("2") && fieldValueMap.containsKey("3") && fieldValueMap.containsKey("4")) {
					CodeNameProcess.processCodeName(codename, fieldValueMap.get("2"), fieldValueMap.get("3"), fieldValueMap.get("4"),
							(String) fieldValueMap.get("1"));
				}

				// The queue is added to the static list of the page whose id is current, and that
				// page's handler is then woken. "relatednews" gets what=1 and the others a default
				// message; any other id drops the data.
				Activity curactivity = activityManager.getCurrentActivity();
				if (curactivity != null) {
					Log.e("getCurrentId()", activityManager.getCurrentId());
					if (activityManager.getCurrentId().equals("quote")) {
						Quote target = ((Quote) curactivity);
						Handler mhandler = target.mHandler;
						Quote.quoteQueueList.add(quoteQueue);
						Log.e("Quote.quoteQueueList", Quote.quoteQueueList.size() + " Quote");
						mhandler.sendMessage(mhandler.obtainMessage());
					} else if (activityManager.getCurrentId().equals("queue")) {
						Queue target = ((Queue) curactivity);
						Handler mhandler = target.mHandler;
						Queue.quoteQueueList.add(quoteQueue);
						mhandler.sendMessage(mhandler.obtainMessage());
					} else if (activityManager.getCurrentId().equals("relatednews")) {
						RelatedNews target = ((RelatedNews) curactivity);
						Handler mhandler = target.mHandler;
						RelatedNews.quoteQueueList.add(quoteQueue);
						Message message = new Message();
						message.what = 1;
						mhandler.sendMessage(message);
					} else if (activityManager.getCurrentId().equals("broker")) {
						Quote_Broker1 target = ((Quote_Broker1) curactivity);
						Handler mhandler = target.mHandler;
						Quote_Broker1.quoteQueueList.add(quoteQueue);
						Log.e("Quote_Broker1.quoteQueueList", Quote_Broker1.quoteQueueList.size() + " #");
						mhandler.sendMessage(mhandler.obtainMessage());
					}
				}
			}

		}

	}

	boolean isPressed = false;

	/**
	 * Resubscribes with request type "1" and then sends 201 to the current page's handler. Both
	 * the refresh button and the timed refresh task call this.
	 */
	private void updateCurrentData() {
		sendRequest("1");
		Activity curactivity = activityManager.getCurrentActivity();
		if (curactivity != null) {
			if (activityManager.getCurrentId().equals("quote")) {
				Quote target = ((Quote) curactivity);
				target.mHandler.sendEmptyMessage(201);
			} else if (activityManager.getCurrentId().equals("queue")) {
				Queue target = ((Queue) curactivity);
				target.mHandler.sendEmptyMessage(201);
			} else if (activityManager.getCurrentId().equals("relatednews")) {
				RelatedNews target = ((RelatedNews) curactivity);
				target.mHandler.sendEmptyMessage(201);
			} else if (activityManager.getCurrentId().equals("broker")) {
				Quote_Broker1 target = ((Quote_Broker1) curactivity);
				target.mHandler.sendEmptyMessage(201);
			}
		}
	}

	// Picks the smallest contract number listed for the given type; "" if parsing fails
	private String format_HHI_SSI(String s, String type) {
		// The substring starts just past the "2$" + type + ":" marker, which is 6 characters for a
		// 3-letter type, and ends 10 characters after the last occurrence of type. The type prefix
		// is stripped, the text is split on ",0|", and the smallest entry is kept in slot 0. For
		// example, ["1106","1105","1107"] yields "1105". Any parse or index failure returns "".
		String result = "";
		try {
			String s_hsi_hhi = s.substring(s.indexOf("2$" + type + ":") + 6, s.lastIndexOf(type) + 10);

			String[] s_hhi_hsi_array = s_hsi_hhi.replace(type + ".", "").split(",0\\|");
			for (int i = 0; i < s_hhi_hsi_array.length; i++) {
				int a = Integer.parseInt(s_hhi_hsi_array[0]);
				if (a > Integer.parseInt(s_hhi_hsi_array[i])) {
					s_hhi_hsi_array[0] = String.valueOf(Integer.parseInt(s_hhi_hsi_array[i]));
				}
			}
			return String.valueOf(s_hhi_hsi_array[0]);
		} catch (Exception e) {
			return result;
		}

	}

	/**
	 * Handles only horizontal flings of more than 100 px and more than 200 px/s. A left fling
	 * moves to the next slot and a right fling to the previous one, wrapping between 3 and 0.
	 */
	class MyGestureDetector extends GestureDetector.SimpleOnGestureListener {
		private int FLING_MIN_DISTANCE = 100;
		private int FLING_MIN_VELOCITY = 200;

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			// Mostly vertical flings return false, so vertical scrolling in the pages is not taken
			// as a page change.
			if (Math.abs(e1.getY() - e2.getY()) > Math.abs(e1.getX() - e2.getX())) {
				return false;
			} else {
				// A left fling is one where the finger moves left: e1.x 400 to e2.x 250 is 150 >
				// 100, so it goes to the next slot.
				if (e1.getX() - e2.getX() > FLING_MIN_DISTANCE && Math.abs(velocityX) > FLING_MIN_VELOCITY) {
					flipper.setInAnimation(AnimationUtils.loadAnimation(QuoteMain_Flip.this, R.anim.push_left_in));
					flipper.setOutAnimation(AnimationUtils.loadAnimation(QuoteMain_Flip.this, R.anim.push_left_out));

					changeFlipperLeft(flipper.getDisplayedChild());
					generatePageControl();
					Log.e("flipper.getDisplayedChild()", String.valueOf(flipper.getDisplayedChild()));
					return true;
				} else if (e2.getX() - e1.getX() > FLING_MIN_DISTANCE && Math.abs(velocityX) > FLING_MIN_VELOCITY) {
					flipper.setInAnimation(AnimationUtils.loadAnimation(QuoteMain_Flip.this, R.anim.push_right_in));
					flipper.setOutAnimation(AnimationUtils.loadAnimation(QuoteMain_Flip.this, R.anim.push_right_out));

					changeFlipperRight(flipper.getDisplayedChild());
					generatePageControl();
					Log.e("flipper.getDisplayedChild()", String.valueOf(flipper.getDisplayedChild()));
					return true;
				}
			}
			return false;
		}

		@Override
		public boolean onDown(MotionEvent e) {
			return true;
		}

		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {

			Log.e("Item Click", "Item Click");
			return super.onSingleTapConfirmed(e);
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			return super.onScroll(e1, e2, distanceX, distanceY);
		}

		/**
		 * Target slot is (depart + 1) mod 4. The placeholder or old view at that slot is removed,
		 * the page's activity is started under its id, and its decor view is reinserted and shown.
		 * Any other depart inserts an empty LinearLayout at the unchanged currentIndex.
		 */
		public void changeFlipperLeft(int depart) {
			View view;
			if (depart == 0) {
				currentIndex = 1;
				flipper.removeViewAt(currentIndex);
				Intent intent = new Intent(QuoteMain_Flip.this, Queue.class);
				view = activityManager.startActivity("queue", intent).getDecorView();
				// Scrolling children take the touches themselves, so the shared detector is
				// attached to them to keep flings working over them.
				if (view.findViewById(R.id.TempScorll) != null) {
					((MyScrollView) view.findViewById(R.id.TempScorll)).setGestureDetector(detector);
				}
				if (view.findViewById(R.id.below5lines) != null) {
					((MyRelativeLayout) view.findViewById(R.id.below5lines)).setGestureDetector(detector);
				}
			} else if (depart == 1) {
				currentIndex = 2;
				flipper.removeViewAt(currentIndex);
				Intent intent = new Intent(QuoteMain_Flip.this, Quote_Broker1.class);
				view = activityManager.startActivity("broker", intent).getDecorView();
				if (view.findViewById(R.id.quote_broker_queuebid) != null) {
					((ListView) view.findViewById(R.id.quote_broker_queuebid)).setOnTouchListener(new View.OnTouchListener() {
						public boolean onTouch(View v, MotionEvent event) {
							return detector.onTouchEvent(event);
						}
					});
				}

				if (view.findViewById(R.id.quote_broker_queueask) != null) {
					((ListView) view.findViewById(R.id.quote_broker_queueask)).setOnTouchListener(new View.OnTouchListener() {
						public boolean onTouch(View v, MotionEvent event) {
							return detector.onTouchEvent(event);
						}
					});
				}

			} else if (depart == 2) {
				currentIndex = 3;
				flipper.removeViewAt(currentIndex);
				Intent intent = new Intent(QuoteMain_Flip.this, RelatedNews.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				view = activityManager.startActivity("relatednews", intent).getDecorView();

				if (view.findViewById(R.id.news_listview) != null) {
					Log.e("MotionEvent event", "MotionEvent event");
					((ListView) view.findViewById(R.id.news_listview)).setOnTouchListener(new View.OnTouchListener() {
						public boolean onTouch(View v, MotionEvent event) {
							return detector.onTouchEvent(event);
						}
					});
				}
				// Cached so backToLastParentView can put the news list back after a news item has
				// replaced slot 3.
				QuoteMain_Flip.this.view_news = view;
			} else if (depart == 3) {
				// Leaving slot 3 may leave a news item on screen, so the toolbar hidden by
				// changeToNewsContent is restored here.
				currentIndex = 0;
				newsContent_returnbutton.setVisibility(Button.GONE);
				scrollmenu_Quote_searchImage.setVisibility(LinearLayout.VISIBLE);
				add_protfolio.setVisibility(LinearLayout.VISIBLE);
				if (ConnectionTool.updateType.equals("0")) {
					refresh.setVisibility(LinearLayout.VISIBLE);
				}
				flipper.removeViewAt(currentIndex);
				Intent intent = new Intent(QuoteMain_Flip.this, Quote.class);
				view = activityManager.startActivity("quote", intent).getDecorView();
			} else {
				view = new LinearLayout(QuoteMain_Flip.this);
			}
			flipper.addView(view, currentIndex);
			flipper.setDisplayedChild(currentIndex);
		}

		@SuppressWarnings("static-access")
		public void changeFlipperRight(int depart) {
			// Target slot is (depart + 3) mod 4, so 0 goes to 3, 1 to 0, 2 to 1 and 3 to 2.
			// Leaving slot 3 restores the toolbar here as well.
			if (depart == 0) {
				currentIndex = 3;
				flipper.removeViewAt(currentIndex);
				Intent intent = new Intent(QuoteMain_Flip.this, RelatedNews.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				View view = activityManager.startActivity("relatednews", intent).getDecorView();
				if (view.findViewById(R.id.news_listview) != null) {
					Log.e("MotionEvent event", "MotionEvent event");
					((ListView) view.findViewById(R.id.news_listview)).setOnTouchListener(new View.OnTouchListener() {
						public boolean onTouch(View v, MotionEvent event) {
							return detector.onTouchEvent(event);
						}
					});
				}
				flipper.addView(view, currentIndex);
				flipper.setDisplayedChild(currentIndex);
				QuoteMain_Flip.this.view_news = view;
			} else if (depart == 1) {
				currentIndex = 0;
				flipper.removeViewAt(currentIndex);
				Intent intent = new Intent(QuoteMain_Flip.this, Quote.class);
				View view = activityManager.startActivity("quote", intent).getDecorView();
				flipper.addView(view, currentIndex);
				flipper.setDisplayedChild(currentIndex);
			} else if (depart == 2) {
				currentIndex = 1;
				flipper.removeViewAt(currentIndex);
				Intent intent = new Intent(QuoteMain_Flip.this, Queue.class);
				View view = activityManager.startActivity("queue", intent).getDecorView();
				if (view.findViewById(R.id.TempScorll) != null) {
					((MyScrollView) view.findViewById(R.id.TempScorll)).setGestureDetector(detector);
				}
				if (view.findViewById(R.id.below5lines) != null) {
					((MyRelativeLayout) view.findViewById(R.id.below5lines)).setGestureDetector(detector);
				}
				flipper.addView(view, currentIndex);
				flipper.setDisplayedChild(currentIndex);
			} else if (depart == 3) {
				currentIndex = 2;
				newsContent_returnbutton.setVisibility(Button.GONE);
				scrollmenu_Quote_searchImage.setVisibility(LinearLayout.VISIBLE);
				add_protfolio.setVisibility(LinearLayout.VISIBLE);
				if (ConnectionTool.updateType.equals("0")) {
					refresh.setVisibility(LinearLayout.VISIBLE);
				}
				flipper.removeViewAt(currentIndex);
				Intent intent = new Intent(QuoteMain_Flip.this, Quote_Broker1.class);
				View view = activityManager.startActivity("broker", intent).getDecorView();
				if (view.findViewById(R.id.quote_broker_queuebid) != null) {
					((ListView) view.findViewById(R.id.quote_broker_queuebid)).setOnTouchListener(new View.OnTouchListener() {
						public boolean onTouch(View v, MotionEvent event) {
							return detector.onTouchEvent(event);
						}
					});
				}

				if (view.findViewById(R.id.quote_broker_queueask) != null) {
					((ListView) view.findViewById(R.id.quote_broker_queueask)).setOnTouchListener(new View.OnTouchListener() {
						public boolean onTouch(View v, MotionEvent event) {
							return detector.onTouchEvent(event);
						}
					});
				}
				flipper.addView(view, currentIndex);
				flipper.setDisplayedChild(currentIndex);
			}
		}
	}

	// 画出圆点界面
	private void generatePageControl() {
		// All dots are rebuilt on each call. For example, currentIndex 2 gives unfocused,
		// unfocused, focused, unfocused.
		pageControl.removeAllViews();
		for (int i = 0; i < FLIPPER_SIZE; i++) {
			ImageView imageView = new ImageView(this);
			if (currentIndex == i) {
				imageView.setImageResource(R.drawable.page_indicator_focused);
			} else {
				imageView.setImageResource(R.drawable.page_indicator);
			}
			pageControl.addView(imageView);
		}
	}

	/**
	 * When paused, shows the play icon and resends the saved rotation state through the handler,
	 * with any value other than 1 or 2 sent as 3; otherwise it starts the rotation. It then
	 * subscribes according to updateType.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		Log.e("error", "QuoteMain_Flip onResume");
		if (ConnectionTool.isPaused_login) {
			index_imageview.setImageResource(R.drawable.indexbar_play);
			if (ConnectionTool.showWhich_login == 1) {
				mHandler.sendEmptyMessage(1);
			} else if (ConnectionTool.showWhich_login == 2) {
				mHandler.sendEmptyMessage(2);
			} else {
				mHandler.sendEmptyMessage(3);
			}
			playState = 2;
		} else {
			startTimer();
		}

		refresh.setVisibility(LinearLayout.GONE);

		if (ConnectionTool.updateType.equals("1")) {
			sendRequest("2");
		} else if (ConnectionTool.updateType.equals("0")) {
			if (!activityManager.getCurrentId().equals("newsContent")) {
				refresh.setVisibility(LinearLayout.VISIBLE);
			}
			sendRequest("1");
			// In manual mode the bar is blanked through the handler after the request, so values
			// shown come from replies to this request.
			mHandler.sendEmptyMessage(101);

		} else if (ConnectionTool.updateType.equals("2")) { // 3秒刷新
			initTimer();
			quoteTimer.scheduleAtFixedRate(quoteTask, 0, 3000);
		} else if (ConnectionTool.updateType.equals("3")) { // 5秒刷新
			initTimer();
			quoteTimer.scheduleAtFixedRate(quoteTask, 0, 5000);
		}
		// searchcode starts as "", so the first resume with a non-empty searching code resets
		// codename to the placeholder text.
		if (!searchcode.equals(ConnectionTool.searching_code)) {
			codename.setText(getResources().getString(R.string.quote_codename));
			searchcode = ConnectionTool.searching_code;

		}
	}

	String searchcode = "";

	/**
	 * Shows one-button dialogs when the code is invalid, already in the watch list, or the list
	 * holds 20 or more codes. Otherwise it asks for confirmation and adds searching_code only on
	 * the positive button.
	 */
	private class addPortfolioListener implements View.OnClickListener {
		public void onClick(View v) {
			if (BidAskTicket.isPoputWindow) {
				ScrollableTabActivity keypad = (ScrollableTabActivity) getParent();
				keypad.dismissPopupWindow();
			}
			AlertDialog.Builder builder = new AlertDialog.Builder(QuoteMain_Flip.this);

			if (!ConnectionTool.isValidCode) {
				builder.setTitle(null).setMessage(getResources().getString(R.string.invalid_cannot_add)).setCancelable(false)
						.setPositiveButton(getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
							}
						});
				AlertDialog alert = builder.create();
				alert.show();
			} else {
				if (ConnectionTool.watchListCode.contains(ConnectionTool.searching_code)) {
					builder.setTitle(null).setMessage(getResources().getString(R.string.code_exist)).setCancelable(false)
							.setPositiveButton(getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
								}
							});
					AlertDialog alert = builder.create();
					alert.show();
				} else {
					// At 20 codes the add is refused. At 19 it is allowed, which brings the list
					// to 20.
					if (ConnectionTool.watchListCode.size() >= 20) {
						builder.setTitle(null).setMessage(getResources().getString(R.string.max_code_reach)).setCancelable(false)
								.setPositiveButton(getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int id) {
									}
								});
						AlertDialog alert = builder.create();
						alert.show();
					} else {
						builder.setTitle(getResources().getString(R.string.add)).setMessage(getResources().getString(R.string.add_confirm))
								.setCancelable(false)
								.setPositiveButton(getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int id) {
										ConnectionTool.addWatchList(ConnectionTool.searching_code);
									}
								}).setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int id) {
									}
								});
						AlertDialog alert = builder.create();
						alert.show();
					}
				}
			}
		}
	}

	/**
	 * The rotation always stops. Mode "1" also unsubscribes, and modes "2" and "3" cancel the
	 * timed refresh; mode "0" does nothing more.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		stopTimer();
		Log.e("error", "QuoteMain_Flip onPause");
		if (ConnectionTool.updateType.equals("1"))
			removeRequest();
		else if (ConnectionTool.updateType.equals("2") || ConnectionTool.updateType.equals("3")) {
			destoryTimer();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.e("error", "QuoteMain_Flip onDestroy");
	}

	// Periodic refresh for the timed update modes
	private void initTimer() {
		// Any earlier task and timer are cancelled first, so only one timed refresh runs.
		// Timer(true) runs its thread as a daemon. Each tick sends 102 to blank the bar and then
		// calls updateCurrentData.
		destoryTimer();
		quoteTimer = new Timer(true);
		quoteTask = new TimerTask() {
			@Override
			public void run() {
				mHandler.sendEmptyMessage(102);
				updateCurrentData();
			}
		};
	}

	/**
	 * Cancels and clears both the task and the timer. When neither is set, the call does nothing.
	 */
	private void destoryTimer() {
		if (quoteTask != null) {
			quoteTask.cancel();
			quoteTask = null;
		}
		if (quoteTimer != null) {
			quoteTimer.cancel();
			quoteTimer = null;
		}
	}

}
