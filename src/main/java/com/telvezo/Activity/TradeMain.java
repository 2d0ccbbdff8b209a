/*
 * Hosts four trading screens (order ticket, order status, portfolio, trade history) and an
 * order-detail screen inside one ViewFlipper, each run as an embedded child activity started
 * through the LocalActivityManager under a fixed id. Menu taps, horizontal flings and the back
 * button all lead to changeFlipper, which highlights the menu item, stops loading on the outgoing
 * screen, starts the child on first visit by swapping it in for a placeholder view, shows it and
 * refreshes it. currentAct follows the displayed child and is what the refresh button and fling
 * handling act on. A static table turns server response codes into string resources for
 * getRespString.
 */
package com.telvezo.Activity;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.LocalActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.dorravio.android.ConnectionTool;
import com.dorravio.android.R;
import com.telvezo.util.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class TradeMain extends ActivityGroup {
	
	private static final String TAG = "TradeMain";
	
	/**
	 * Request codes for onActivityResult; they are not flipper positions, e.g.
	 * ACTIVITY_REQUEST_TRADEORDER is 3 while INDEX_REQUEST_TRADEORDER is 0, so the two sets must
	 * not be mixed.
	 */
	public static final int ACTIVITY_REQUEST_TRADESTATUS = 1;
	public static final int ACTIVITY_REQUEST_PORTFOLIO = 2;
	public static final int ACTIVITY_REQUEST_TRADEORDER = 3;
	/**
	 * Flipper child positions, also used as intentList indexes; 0 to 3 form the swipe cycle, while
	 * 4 is reached only through startOrderDetail.
	 */
	private static final int INDEX_REQUEST_TRADEORDER = 0;
	private static final int INDEX_REQUEST_TRADESTATUS = 1;
	private static final int INDEX_REQUEST_PORTFOLIO = 2;
	private static final int INDEX_REQUEST_TRADEHIST = 3;
	private static final int INDEX_REQUEST_ORDERDETAIL = 4;

    private LocalActivityManager activityManager;
	private HorizontalScrollView scrollmenu;
	private List<Intent> intentList;
	private ViewFlipper flipper;
	private Animation anim_leftIn, anim_leftOut, anim_rightIn, anim_rightOut;
	private GestureDetector detector;
	
	/**
	 * Set only by the back button so that the next switch to the status screen skips its reload;
	 * changeFlipper clears it right after that switch.
	 */
	private boolean backToStatus = false;
	/**
	 * Blocks repeated refresh taps until refreshCurrentData has dispatched its message.
	 */
	private boolean isPressed = false;
	/**
	 * Child activity currently shown; refreshCurrentData casts it by the displayed index, so it
	 * must stay in step with flipper.getDisplayedChild().
	 */
	public Activity currentAct = null;
	
	// Menu Items
	private ImageView scrollmenu_left;
	private ImageView scrollmenu_right;

	private ImageView scrollmenu_Trade_tradeorder;
	private ImageView scrollmenu_Trade_tradestatus;
	private ImageView scrollmenu_Trade_portfolio;
	private ImageView scrollmenu_Trade_tradehist;
	
	private RelativeLayout layout_order_items;
	private TextView tv_title;
	private Button back_order_status;
	private ImageView refresh;
    
    /**
     * 30 degrees: a fling counts as horizontal only while the vertical travel is below tan(30°) ≈
     * 0.577 times the horizontal travel.
     */
    private double flipAngle = Math.PI/6; 
    
	
	/**
	 * Server response code to string resource id, filled once when the class loads; several keys
	 * share one message.
	 */
	public static HashMap<String, Integer> respCodeMap = null;
	
	static {
		if (respCodeMap == null) {
			respCodeMap = new HashMap<String, Integer>();
			//response code
			respCodeMap.put("RTN00000", R.string.RTN00000);	
			respCodeMap.put("RTN00001", R.string.RTN00001);	
			respCodeMap.put("RTN00002", R.string.RTN00002);	
			respCodeMap.put("RTN00003", R.string.RTN00003);	
			respCodeMap.put("RTN00004", R.string.RTN00004);	
			respCodeMap.put("RTN00005", R.string.RTN00005);	
			respCodeMap.put("RTN00006", R.string.RTN00006);	
			
			respCodeMap.put("RTN00100", R.string.RTN00100);
			respCodeMap.put("RTN00102", R.string.RTN00102);
			respCodeMap.put("RTN00103", R.string.RTN00103);

			//Failure code
			respCodeMap.put("RTN00201", R.string.RTN00201);
			respCodeMap.put("RTN00202", R.string.RTN00202);
			respCodeMap.put("RTN00203", R.string.RTN00203);
			
			respCodeMap.put("RTN00204", R.string.RTN00204);
			respCodeMap.put("RTN00205", R.string.RTN00205);
			respCodeMap.put("RTN00206", R.string.RTN00206);	
			respCodeMap.put("RTN00207", R.string.RTN00207);	
			
			respCodeMap.put("RTN00208", R.string.RTN00208);
			
			respCodeMap.put("RTN00209", R.string.RTN00209);	
			respCodeMap.put("RTN00210", R.string.RTN00210);
			respCodeMap.put("RTN00211", R.string.RTN00211);
			respCodeMap.put("RTN00212", R.string.RTN00212);
			respCodeMap.put("RTN00213", R.string.RTN00213);	
			
			//Additional failure code
			respCodeMap.put("RTN00214", R.string.RTN00214);
			respCodeMap.put("RTN00215", R.string.RTN00215);
			respCodeMap.put("RTN00216", R.string.RTN00216);
			respCodeMap.put("RTN00217", R.string.RTN00217);
			respCodeMap.put("RTN00218", R.string.RTN00218);
			respCodeMap.put("RTN00219", R.string.RTN00219);
			respCodeMap.put("RTN00220", R.string.RTN00220);
			
			// RTN00221 has no resource of its own and shows the RTN00209 message.
			respCodeMap.put("RTN00221", R.string.RTN00209);
			
			//Internally defined error codes
			respCodeMap.put("unknown", R.string.RTN_UNKNOWN);
			respCodeMap.put("RTN_UNKNOWN", R.string.RTN_UNKNOWN);
			respCodeMap.put("connection", R.string.RTN_UNKNOWN);
			respCodeMap.put("RTN_CONNECTION", R.string.RTN_UNKNOWN);
			respCodeMap.put("timeout", R.string.RTN_TIMEOUT);
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.scrollmenu_trade);
		
		layout_order_items = (RelativeLayout) findViewById(R.id.layout_order_items);
		tv_title = (TextView) findViewById(R.id.TextView01);
		
		scrollmenu = (HorizontalScrollView) findViewById(R.id.scrollmenu);

		scrollmenu_left = (ImageView) findViewById(R.id.scrollmenu_left);
		scrollmenu_right = (ImageView) findViewById(R.id.scrollmenu_right);
		
		scrollmenu_Trade_tradeorder = (ImageView) findViewById(R.id.scrollmenu_Trade_tradeorder);
		scrollmenu_Trade_tradestatus = (ImageView) findViewById(R.id.scrollmenu_Trade_tradestatus);
		scrollmenu_Trade_portfolio = (ImageView) findViewById(R.id.scrollmenu_Trade_portfolio);
		scrollmenu_Trade_tradehist = (ImageView) findViewById(R.id.scrollmenu_Trade_tradehist);
		
		back_order_status = (Button) findViewById(R.id.back_order_status);
		refresh = (ImageView) findViewById(R.id.iv_refresh);
		
		anim_leftIn = AnimationUtils
				.loadAnimation(this, R.anim.push_left_in);
		anim_leftOut = AnimationUtils.loadAnimation(this,
				R.anim.push_left_out);
		anim_rightIn = AnimationUtils.loadAnimation(this,
				R.anim.push_right_in);
		anim_rightOut = AnimationUtils.loadAnimation(
				this, R.anim.push_right_out);
		
		// Child screens are started later through this manager under the ids "tradeorder",
		// "tradestatus", "portfolio", "tradehist" and "orderdetail".
		activityManager = getLocalActivityManager();

		intentList = new ArrayList<Intent>();
		
		// The order ticket starts on the buy side, with real-time quotes and a normal order
		// action, through these extras.
		Intent intentBidAsk = new Intent(this, BidAskTicket.class);
		
		Bundle bundle = new Bundle();
		bundle.putString("BID_ASK", "B");	//default for buy
		bundle.putBoolean("RT_QUOTE", true); //to use RT_QUOTE
		bundle.putString("ORDER_ACTION", "N"); //to use ORDER (NORMAL)
		intentBidAsk.putExtras(bundle);
		
		// The list is built in index order, so each add(index, …) appends; changeFlipper fetches
		// intents with intentList.get(requestCode), so this order must match the INDEX_ constants.
		intentList.add(INDEX_REQUEST_TRADEORDER, intentBidAsk);
		
		//Order Status
		Intent intentTradeStatus = new Intent(this, TradeStatusActivity.class);
		intentList.add(INDEX_REQUEST_TRADESTATUS, intentTradeStatus);

		//Portfolio
		Intent intentClientPortfolio = new Intent(this, ClientPortfolioActivity.class);
		intentList.add(INDEX_REQUEST_PORTFOLIO, intentClientPortfolio);
		
		//Trade History Report
		Intent intentTradeHistReport = new Intent(this, TradeHistActivity.class);
		intentList.add(INDEX_REQUEST_TRADEHIST, intentTradeHistReport);
		
		flipper = (ViewFlipper) findViewById(R.id.flipper);
		
		// Five placeholder views reserve positions 0 to 4, so removeViewAt(i) and addView(view, i)
		// can later swap in a child's decor view without shifting the other positions.
		flipper.addView(new View(this), 0);
		flipper.addView(new View(this), 1);
		flipper.addView(new View(this), 2);
		flipper.addView(new View(this), 3);
		flipper.addView(new View(this), 4);
		
		// Created before resetView because the list touch listeners that changeFlipper attaches
		// forward their events to this detector.
		detector = new GestureDetector(this, new MyGestureListener());

		// Opens the order ticket as the first screen, which starts the "tradeorder" child.
		resetView();
		
		// Set scrollmenu onclick listener
		scrollmenu_left.setOnClickListener(new View.OnClickListener(){
			public void onClick(View arg0) {
				scrollmenu.arrowScroll(View.FOCUS_LEFT);
			}
		});
		
		scrollmenu_right.setOnClickListener(new View.OnClickListener(){
			public void onClick(View arg0) {
				scrollmenu.arrowScroll(View.FOCUS_RIGHT);
			}
		});
		
		// Set each menu listener
		scrollmenu_Trade_tradeorder.setOnClickListener(new View.OnClickListener(){
			public void onClick(View arg0) {
				// A tap on the item already shown does nothing, so the screen is not reloaded.
				if (!isCurrentActivity(INDEX_REQUEST_TRADEORDER)) {
					changeFlipper(INDEX_REQUEST_TRADEORDER);
				}
			}
		});
		
		scrollmenu_Trade_tradestatus.setOnClickListener(new View.OnClickListener(){
			public void onClick(View arg0) {
				if (!isCurrentActivity(INDEX_REQUEST_TRADESTATUS)) {
					changeFlipper(INDEX_REQUEST_TRADESTATUS);
				}
			}
		});
	
		scrollmenu_Trade_portfolio.setOnClickListener(new View.OnClickListener(){
			public void onClick(View arg0) {
				if (!isCurrentActivity(INDEX_REQUEST_PORTFOLIO)) {
					changeFlipper(INDEX_REQUEST_PORTFOLIO);
				}
			}
		});
		
		scrollmenu_Trade_tradehist.setOnClickListener(new View.OnClickListener(){
			public void onClick(View arg0) {
				if (!isCurrentActivity(INDEX_REQUEST_TRADEHIST)) {
					changeFlipper(INDEX_REQUEST_TRADEHIST);
				}
			}
		});
		
		back_order_status.setOnClickListener(new View.OnClickListener(){
			public void onClick(View arg0) {
				// Leaves order detail: the menu bar and refresh come back and the back button
				// hides. backToStatus keeps the status list from reloading; while detail is shown
				// the displayed child is 4, so the check below passes.
				layout_order_items.setVisibility(View.VISIBLE);
				refresh.setVisibility(View.VISIBLE);
				back_order_status.setVisibility(View.GONE);
				tv_title.setText(R.string.menu_trade);
				if (!isCurrentActivity(INDEX_REQUEST_TRADESTATUS)) {
					backToStatus = true;
					changeFlipper(INDEX_REQUEST_TRADESTATUS);
				}
			}
		});
		
		refresh.setOnClickListener(new View.OnClickListener(){
			public void onClick(View arg0) {
				// Ignores taps while a refresh is already being dispatched.
				if (!isPressed) {
					isPressed = true;
					refreshCurrentData();
				}
			}
		});
	}
	
	/**
	 * Starts the "orderdetail" child on the first call and reuses it afterwards; each call hands
	 * the new intent to refresh(). It bypasses changeFlipper, so the menu highlight is unchanged
	 * and the outgoing screen is not told to stop loading.
	 */
	public void startOrderDetail(Intent i_getOrderIntent) {
		if (activityManager.getActivity("orderdetail") == null) {
			flipper.removeViewAt(INDEX_REQUEST_ORDERDETAIL);
			View view = activityManager.
			startActivity("orderdetail", i_getOrderIntent).getDecorView();
			flipper.addView(view, INDEX_REQUEST_ORDERDETAIL);
		} 
		flipper.setDisplayedChild(INDEX_REQUEST_ORDERDETAIL);
		
		currentAct = activityManager.getActivity("orderdetail");
		((OrderDetailsActivity)currentAct).refresh(i_getOrderIntent);					
		
		// Detail mode hides the menu and refresh and shows the back button, which undoes this.
		layout_order_items.setVisibility(View.GONE);
		refresh.setVisibility(View.GONE);
		back_order_status.setVisibility(View.VISIBLE);
		tv_title.setText(R.string.ordTicketDetail_title);
	}
	
	/**
	 * Public way back to the order ticket, the same screen onCreate opens first.
	 */
	public void resetView() {
		changeFlipper(INDEX_REQUEST_TRADEORDER);
	}

	/**
	 * Sets all four items to their normal image so that changeMenu can then mark a single one as
	 * selected.
	 */
	private void initMenu() {
		scrollmenu_Trade_tradeorder.setImageResource(R.drawable.btn_order_normal);
		scrollmenu_Trade_tradestatus.setImageResource(R.drawable.btn_status_normal);
		scrollmenu_Trade_portfolio.setImageResource(R.drawable.btn_overview_normal);
		scrollmenu_Trade_tradehist.setImageResource(R.drawable.btn_record_normal);
	}
	
	private void changeMenu(int requestCode) {
		ImageView currentItem = null;
		// Each switch first hides the keyboard and closes the quote ticket through static helpers
		// on other classes.
		Util.GLOBAL_ACTIVITY.hideKeyBoard();
		RTQuoteActivity.closeTicket();
		initMenu();
		if (requestCode == INDEX_REQUEST_TRADEORDER) {
			scrollmenu_Trade_tradeorder.setImageResource(R.drawable.btn_order_selected);
			currentItem = scrollmenu_Trade_tradeorder;
			
			// On the order ticket, refresh is shown only for product ids "1" and "3";
			// userProductId must be non-null for equals to be called on it.
			if(!ConnectionTool.userProductId.equals("1") && !ConnectionTool.userProductId.equals("3"))
				refresh.setVisibility(View.GONE);
			else
				refresh.setVisibility(View.VISIBLE);
		} else if (requestCode ==INDEX_REQUEST_TRADESTATUS) {
			scrollmenu_Trade_tradestatus.setImageResource(R.drawable.btn_status_selected);
			currentItem = scrollmenu_Trade_tradestatus;
			refresh.setVisibility(View.VISIBLE);
		} else if (requestCode == INDEX_REQUEST_PORTFOLIO) {
			scrollmenu_Trade_portfolio.setImageResource(R.drawable.btn_overview_selected);
			currentItem = scrollmenu_Trade_portfolio;
			refresh.setVisibility(View.VISIBLE);
		} else if (requestCode == INDEX_REQUEST_TRADEHIST) {
			scrollmenu_Trade_tradehist.setImageResource(R.drawable.btn_record_selected);
			currentItem = scrollmenu_Trade_tradehist;
			refresh.setVisibility(View.VISIBLE);
		}
		
		// Scroll the menu so that the selected item is fully visible
		if (currentItem != null) {
			// Width is 0 before the first layout, e.g. on the call from onCreate, so the menu is
			// not scrolled then.
			if (currentItem.getWidth() > 0) {
				// Visible window in content coordinates, shifted by the left arrow's width.
				// Example: left 40, right 440, scrollX 100, arrow 40 gives min 100 and max 500; an
				// item at left 80 scrolls to 80, and one ending at 560 scrolls to 160.
				int minVisibilityX = (scrollmenu.getLeft() + scrollmenu.getScrollX()) - scrollmenu_left.getWidth();
				int maxVisibilityX = (scrollmenu.getRight() + scrollmenu.getScrollX()) - scrollmenu_left.getWidth();
				
				if (minVisibilityX > currentItem.getLeft() || currentItem.getRight() > maxVisibilityX) {
					if (currentItem.getLeft() < minVisibilityX) {
						scrollmenu.scrollTo(
								currentItem.getLeft() - minVisibilityX + scrollmenu.getScrollX(),
								0);
					} else if (maxVisibilityX < currentItem.getRight()) {
						scrollmenu.scrollTo(
								currentItem.getRight() - maxVisibilityX + scrollmenu.getScrollX(),
								0);
					}
				}
			}
		}
	}
	
	/**
	 * While order detail (position 4) is shown, every menu index counts as not current.
	 */
	private boolean isCurrentActivity(int requestCode) {
		return requestCode == flipper.getDisplayedChild();
	}
	
	/**
	 * Sends message 201 to the displayed child's refHandler. The cast is chosen by position, and
	 * position 4 has no case, so nothing is sent from order detail.
	 */
	private void refreshCurrentData() {
		if (currentAct != null) {
			switch (flipper.getDisplayedChild()) {
			case 0: ((BidAskTicket)currentAct).refHandler.sendEmptyMessage(201);
				break;
			case 1: ((TradeStatusActivity)currentAct).refHandler.sendEmptyMessage(201);
				break;
			case 2: ((ClientPortfolioActivity)currentAct).refHandler.sendEmptyMessage(201);
				break;
			case 3: ((TradeHistActivity)currentAct).refHandler.sendEmptyMessage(201);
				break;
			}
			// Cleared only after the message is queued, so taps during dispatch are dropped.
			isPressed = false;
		}
	}
	
	/**
	 * A leftward fling moves to the next screen, wrapping 3 + 1 = 4 to 0. The animations set here
	 * stay on the flipper, so later menu taps reuse the last fling's direction.
	 */
	private void changeFlipperLeft(int requestCode){
		flipper.setInAnimation(anim_leftIn);
		flipper.setOutAnimation(anim_leftOut);
		int updateIdx = requestCode + 1;
		if(updateIdx > 3) {
			updateIdx = 0;
		}
		changeFlipper(updateIdx);
	}
	
	/**
	 * A rightward fling moves to the previous screen, wrapping 0 - 1 = -1 to 3.
	 */
	private void changeFlipperRight(int requestCode){
		flipper.setInAnimation(anim_rightIn);
		flipper.setOutAnimation(anim_rightOut);
		int updateIdx = requestCode - 1;
		if(updateIdx < 0) {
			updateIdx = 3;
		}
		changeFlipper(updateIdx);
	}
	
	/**
	 * Order matters: stopLoadingCurrentActivity reads the displayed child, so it must run before
	 * setDisplayedChild while the outgoing screen is still shown.
	 */
	private void changeFlipper(int requestCode) {
		changeMenu(requestCode);	
		stopLoadingCurrentActivity();
		// A ticket that was just started is not refreshed; resetBidAskTicketInfo runs on every
		// visit either way.
		boolean isRefresh = true;
		if (requestCode == INDEX_REQUEST_TRADEORDER) {
			if (activityManager.getActivity("tradeorder") == null) {
				isRefresh = false;
				// Swaps the placeholder at this position for the new child's window content.
				flipper.removeViewAt(requestCode);
				View view = activityManager.
				startActivity("tradeorder", intentList.get(requestCode)).getDecorView();
				flipper.addView(view, requestCode);
			} 
			flipper.setDisplayedChild(requestCode);
			
			currentAct = activityManager.getActivity("tradeorder");
			if (isRefresh) {
				((BidAskTicket)activityManager.getActivity("tradeorder")).refreshOrderTicket();
			}
			((BidAskTicket)currentAct).resetBidAskTicketInfo();
			
		} else if (requestCode == INDEX_REQUEST_TRADESTATUS) {
			//Save status on back navigating on trade ticket
			if ((currentAct != null) && (currentAct instanceof BidAskTicket) ) {
				((BidAskTicket)currentAct).saveBidAskTicketInfo();
			}
			
			// The ticket's state is saved first when leaving it; then, on the first visit, the
			// status child is started and placed at its fixed position.
			if (activityManager.getActivity("tradestatus") == null) {
				flipper.removeViewAt(requestCode);
				View view = activityManager.
				startActivity("tradestatus", intentList.get(requestCode)).getDecorView();
				// The list would consume touches, so this listener also feeds them to the detector
				// to allow swiping over it; returning false keeps normal list scrolling and
				// clicks.
				if (view.findViewById(R.id.lv_trade_sts) != null) {
					(
							(ListView)view.findViewById(R.id.lv_trade_sts)
					).setOnTouchListener(new View.OnTouchListener() {
	
						public boolean onTouch(View v, MotionEvent event) {
							detector.onTouchEvent(event);
							return false;
						}
						
					});
				}
				flipper.addView(view, requestCode);
			} 
			currentAct = activityManager.getActivity("tradestatus");
			flipper.setDisplayedChild(requestCode);
			// Reloaded on every switch except the one made by the back button from order detail.
			if (!backToStatus) {
				((TradeStatusActivity)activityManager
						.getActivity("tradestatus")).refreshTradeStatus(true);
			} 
			// Cleared here so that only that one switch skips the reload.
			backToStatus = false;
		} else if (requestCode == INDEX_REQUEST_PORTFOLIO) {
			//Save status on back navigating on trade ticket
			if ((currentAct != null) && (currentAct instanceof BidAskTicket) ) {
				((BidAskTicket)currentAct).saveBidAskTicketInfo();
			}
			// Same lazy start and swipe forwarding as the status screen, for the portfolio list.
			if (activityManager.getActivity("portfolio") == null) {
				flipper.removeViewAt(requestCode);
				View view = activityManager
				.startActivity("portfolio", intentList.get(requestCode)).getDecorView();
				if (view.findViewById(R.id.lv_client_portfolio) != null) {
					(
							(ListView)view.findViewById(R.id.lv_client_portfolio)
					).setOnTouchListener(new View.OnTouchListener() {

						public boolean onTouch(View v, MotionEvent event) {
							detector.onTouchEvent(event);
							return false;
						}
						
					});
				}
				flipper.addView(view, requestCode);
			} 

			currentAct = activityManager.getActivity("portfolio");
			// Unlike the status screen, the portfolio is reloaded on every switch.
			flipper.setDisplayedChild(requestCode);
			((ClientPortfolioActivity)activityManager
					.getActivity("portfolio")).refreshClientPortfolio(true);

		} else if (requestCode == INDEX_REQUEST_TRADEHIST) {
			//Save status on back navigating on trade ticket
			if ((currentAct != null) && (currentAct instanceof BidAskTicket) ) {
				((BidAskTicket)currentAct).saveBidAskTicketInfo();
			}
			// Same lazy start and swipe forwarding for the trade history list, which is also
			// reloaded on every switch.
			if (activityManager.getActivity("tradehist") == null) {
				flipper.removeViewAt(requestCode);
				View view = activityManager
				.startActivity("tradehist", intentList.get(requestCode)).getDecorView();
				if (view.findViewById(R.id.lv_trade_hist) != null) {
					(
							(ListView)view.findViewById(R.id.lv_trade_hist)
					).setOnTouchListener(new View.OnTouchListener() {

						public boolean onTouch(View v, MotionEvent event) {
							detector.onTouchEvent(event);
							return false;
						}
						
					});
				}
				flipper.addView(view, requestCode);
			} 

			currentAct = activityManager.getActivity("tradehist");
			flipper.setDisplayedChild(requestCode);
			((TradeHistActivity)activityManager
					.getActivity("tradehist")).refreshTradeHist(true);
		}
		//hide ime
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// Hides the soft keyboard using the flipper's window token once the new screen is shown.
		imm.hideSoftInputFromWindow(flipper.getWindowToken(), 0);
	}
	
	public void stopLoadingCurrentActivity() {
		// Tells the outgoing list screen (1 to 3) to stop loading; the order ticket and order
		// detail have no loading to stop. A screen can only be displayed after it was started, so
		// each lookup finds its child.
		switch (flipper.getDisplayedChild()) {
		case 1: ((TradeStatusActivity)activityManager
				.getActivity("tradestatus")).stopLoading();
			break;
		case 2: ((ClientPortfolioActivity)activityManager
				.getActivity("portfolio")).stopLoading();
			break;
		case 3: ((TradeHistActivity)activityManager
				.getActivity("tradehist")).stopLoading();
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (Log.isLoggable(TAG, Log.VERBOSE)) {
			Log.v(TAG, "onActivityResult: requestCode=" + requestCode + ", resultCode=" + resultCode);
		}
		
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK results are acted on; other result codes are ignored.
		if(requestCode==ACTIVITY_REQUEST_TRADESTATUS){
			//Trade status menu
			if (resultCode == RESULT_OK) {
				refreshTradeStatus();
			}
		}else if(requestCode==ACTIVITY_REQUEST_PORTFOLIO){
			//Portfolio menu
			if (resultCode == RESULT_OK) {
				refreshClientPortfolio();
			}
		} else if (requestCode == ACTIVITY_REQUEST_TRADEORDER) {
			if (resultCode == RESULT_OK) {
				// A real-time price passed back as RT_PRICE is pushed into the order ticket.
				Bundle b = data.getExtras();
				if (b != null) {
					if (b.containsKey("RT_PRICE")) {
						((BidAskTicket)activityManager.getActivity("tradeorder"))
						.updatePrice(b.getDouble("RT_PRICE"));
					}
				}
			}
		}
	}
	
	/**
	 * Requires the status screen to have been started through changeFlipper first.
	 */
	public void refreshTradeStatus() {
		((TradeStatusActivity)activityManager.getActivity("tradestatus"))
				.refreshTradeStatus(true);
	}
	
	/**
	 * Requires the portfolio screen to have been started through changeFlipper first.
	 */
	public void refreshClientPortfolio() {
		((ClientPortfolioActivity)activityManager.getActivity("portfolio"))
				.refreshClientPortfolio(true);
	}
	
    @Override
    public boolean onTouchEvent(MotionEvent event) {
    	// Touches that no child consumes reach the detector here, so swipes also work outside the
    	// lists.
    	return detector.onTouchEvent(event);
    }
	
    private class MyGestureListener extends GestureDetector.SimpleOnGestureListener { 
        /**
         * The 50 is replaced in the constructor; only the velocity floor of 200 pixels per second
         * stays fixed.
         */
        private int FLING_MIN_DISTANCE = 50; 
        private int FLING_MIN_VELOCITY = 200; 
        
        public MyGestureListener() {
        	Display currentDisplay = getWindowManager().getDefaultDisplay();
        	// The minimum swipe is one sixth of the display width, e.g. 120 pixels on a
        	// 720-pixel-wide display.
        	FLING_MIN_DISTANCE = currentDisplay.getWidth()/6;
        }
        
        @Override 
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, 
                float velocityY) { 
        	boolean isDone = false;
        	//하위 Activity가 현재 Activity일 경우, 현재 Activity에서 TouchGesture발생시 Action skip
        	if (e1 != null && e2 != null && !(currentAct instanceof OrderDetailsActivity)) {
                // Absolute travel between the down event and the event that ended the fling.
                float yOffSet = Math.abs(e1.getY() - e2.getY());
                float xOffset = Math.abs(e1.getX() - e2.getX());
                // Skips steep gestures. Example: with 200 px of horizontal travel, the vertical
                // travel must stay below about 115.5 px.
                if (!(yOffSet >= (Math.tan(flipAngle) * xOffset))) {
		            // Right-to-left motion (start X greater than end X) moves to the next screen.
		            if ((e1.getX() - e2.getX()) > FLING_MIN_DISTANCE && Math.abs(velocityX) > FLING_MIN_VELOCITY) { 
		            	if (Log.isLoggable(TAG, Log.VERBOSE)) {
		            		Log.v(TAG, "onFling, changeFlipperLeft, " + flipper.getDisplayedChild());
		            	}
		            	changeFlipperLeft(flipper.getDisplayedChild());
		            	isDone = true;
		            } else if ((e2.getX() - e1.getX()) > FLING_MIN_DISTANCE && Math.abs(velocityX) > FLING_MIN_VELOCITY) { 
		            	if (Log.isLoggable(TAG, Log.VERBOSE)) {
		            		Log.v(TAG, "onFling, changeFlipperRight, " + flipper.getDisplayedChild());
		            	}
		           		// Left-to-right motion moves to the previous screen.
		           		changeFlipperRight(flipper.getDisplayedChild());
		            	isDone = true;
		            }
              } 
        	}
        	// True only when a screen switch happened.
        	return isDone; 
        } 

        @Override 
            public boolean onDown(MotionEvent e) { 
            // SimpleOnGestureListener returns false here by default; returning true makes the
            // detector report the down event as handled.
            return true; 
        } 
    } 
    
    /**
     * Looks up the code's resource id; an unmapped or null code falls back to the RTN_UNKNOWN
     * text, e.g. "RTN00221" gives the RTN00209 text.
     */
    public static String getRespString(String code, Resources res) {
    	String rtnMsg = null;

    	Integer rtnCode = (Integer)respCodeMap.get(code);
		
		if (rtnCode != null) {
			rtnMsg = res.getText(rtnCode).toString();
		}
		
		// Reached when the code has no entry in the map.
		if (rtnMsg == null) {
			rtnMsg = res.getText(R.string.RTN_UNKNOWN).toString(); // in case of unknown code, set as RTN_UNKNOWN
		}
		
   	return rtnMsg;
    }
}
