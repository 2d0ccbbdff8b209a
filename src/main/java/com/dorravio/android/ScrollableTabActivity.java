/*
 * Hosts a bottom tab bar whose buttons each run one activity, through the LocalActivityManager,
 * inside a shared content layout, and shows an order-ticket popup and a keypad popup above that
 * bar. onCreate reads ConnectionTool.menuList and fills parallel per-tab lists through
 * initTitleList and addTab. commit turns those lists into buttons, and setCurrentTab(0) fires
 * onCheckedChanged, which calls startGroupActivity. The for...Page methods swap the hosted view
 * with slide animations without changing the checked tab. Lifecycle callbacks start and stop a
 * static APIMsgThread, enable an orientation listener that opens Chart, and disconnect when the
 * app leaves the foreground, while the Handler turns message codes 0 to 3 into logout, reconnect
 * and network-error dialogs.
 */
package com.dorravio.android;

import android.app.ActivityGroup;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.LocalActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.talrotia.components.TabBarButton;
import com.talrotia.processor.ProcessorController;
import com.talrotia.utilities.Formatter;
import com.talrotia.utilities.MenuStruct;
import com.telvezo.Activity.BidAskTicket;
import com.telvezo.Activity.BidAskTicketForQuote;
import com.telvezo.Activity.RTQuoteActivity;
import com.telvezo.Activity.TradeMain;
import com.telvezo.msg.APIMsgThread;
import com.telvezo.util.Util;

import java.util.ArrayList;
import java.util.List;

/** This class is the one with the checked-change listener of the custom tab host;
 * the bottom RadioGroup switches the activities shown in the content layout.
 * */
public class ScrollableTabActivity extends ActivityGroup implements RadioGroup.OnCheckedChangeListener {
	/**
	 * Set to 3 and 0 in onCreate or by setDefaultShade; addTab calls pass their own shade numbers.
	 */
	private int defaultOnShade;
	private int defaultOffShade;
	private RadioGroup bottomRadioGroup; // the bottom tab bar; the checked-change listener is set on it
	private LinearLayout contentViewLayout; // after removeAllViews, the activity's view is added in it
	private RadioGroup.LayoutParams buttonLayoutParams;	// the layout of the n-th button
	private LinearLayout.LayoutParams contentViewLayoutParams; // the layout of the hosted activity views
	public LocalActivityManager activityManager; // manages the hosted activities
	/**
	 * intentList, states, titleList and clsNames are parallel lists indexed by tab position;
	 * commit reads entry i of each for button i, so they must be filled in the same order and to
	 * the same length.
	 */
	private List<Intent> intentList; // the intents for diff activity
	private List<int[]> states; // one int[3] per tab: icon, off shade, on shade
	private List<String> titleList;	// tab titles
	/**
	 * Each entry is used both as the button's tag and as the LocalActivityManager id when that
	 * tab's activity starts.
	 */
	private List<String> clsNames;
	public Window subWindow;
	/**
	 * Both stay -1 until the first tab is checked; onCheckedChanged restarts the page only when
	 * the newly checked id differs from the previous one.
	 */
	private int previousId = -1;
	private int currentId = -1;
	/**
	 * Set by Handler message 0 and cleared when its dialog is confirmed; while true, Handler
	 * message 1 starts no reconnect.
	 */
	private boolean isDuplicated = false;
	/**
	 * True between onResume and onPause; the duplicate, maintenance and network dialogs and the
	 * reconnect screen are only shown while it is true.
	 */
	private boolean isTop = true;
	/**
	 * Both are set when the orientation listener opens Chart, so onStop neither disconnects nor
	 * stops the message thread; onResume resets them.
	 */
	boolean isChartView = false;
	boolean isTradeLand = false;
	
	/**
	 * True while the open ticket came from an intent carrying IS_QUOTE, which lets showPopupWindow
	 * update that ticket instead of building a new one.
	 */
	public boolean preQuote = false;
	
	private int orientation;

	View fullscreenLoading;
	/**
	 * Static so that it is still set when onDestroy runs after a confirmed back-key logout;
	 * onDestroy then clears BidAskTicket.bidAskInfo and resets it.
	 */
	private static boolean isLogout = false;
	/***  Order page  ***/
	public BidAskTicket bat;
	public  PopupWindow popupWindow;
	public View poputView;
	public BidAskTicketForQuote ticket;
	public  PopupWindow mKeyboard;
	public void setBidAskTicket(BidAskTicket bat){
		this.bat = bat;
	}
	
	/**
	 * Compares codes as integers, so "00005" and "5" match and leave the ticket open; a
	 * non-numeric code in either place throws NumberFormatException. It checks only that the popup
	 * exists, not that it is showing.
	 */
	public void hideByChgStock(String searchCode) {
	    if (popupWindow != null) {
	        TextView tv = (TextView)popupWindow.getContentView().findViewById(R.id.StockCodeValue);
	        if (tv == null) {
	            Log.e("err", "order ticket stock code is null");
	            return;
	        }
	        int stockCode = Integer.parseInt(searchCode);
	        int curStockCode = Integer.parseInt(tv.getText().toString());
	        if (curStockCode != stockCode) {
	            dismissPopupWindow();
	        }
	    }
	}
	
	
	   /**
	    * preQuote is cleared even when nothing is showing; both popups are dismissed only when the
	    * order popup is showing, and any exception is printed and swallowed.
	    */
	   public void dismissPopupWindow( ) {
	       preQuote = false;
           try {
               if(this.popupWindow != null && this.popupWindow.isShowing()){
                   BidAskTicket.isPoputWindow = false;
                   this.popupWindow.dismiss();
                   this.mKeyboard.dismiss();
               }
           } catch(Exception e) {
               e.printStackTrace();
           }
	    }
	   /**
	    * A null or empty code only clears preQuote. Otherwise the trimmed text of the ticket's
	    * EditText is compared with the code after Formatter.format5DigitCode, and both popups
	    * close when they differ.
	    */
	   public void hidePopupWindow( String stockCode) {
		   preQuote = false;
		       if(stockCode!=null&&stockCode.length()>0){
		    	   String s=Formatter.format5DigitCode(stockCode.trim());
			       if(this.popupWindow != null && this.popupWindow.isShowing()){
			    	   EditText ex=(EditText) this.popupWindow.getContentView().findViewById(R.id.EditTextStockCode);
			    	   String codeInView=ex.getText().toString().trim();
			    	   if(!codeInView.equals(s)){
			    		   this.popupWindow.dismiss();
			    		   this.mKeyboard.dismiss();
			    	   }
			       }
		      }
		    }
	  /**
	   * ticket is null until showPopupWindow has run once.
	   */
	  public void setBidAskTicketPrice( double price){
		ticket.setPrice(price);
	  } 
	/**
	 * Builds or reuses the order-ticket popup for the intent. A new window is inflated whenever
	 * none is showing. Its height is set from the source and the screen, and the ticket is either
	 * updated or rebuilt. The window is then shown at the bottom, raised by getButtomHeight so it
	 * sits above the tab bar.
	 */
	public void showPopupWindow(Intent intent){
		Bundle bundle0 = intent.getExtras();
		// Only the presence of the IS_QUOTE key counts, not its value.
		boolean isQuote = bundle0.containsKey("IS_QUOTE");
		String fromSrc;
		if (bundle0.containsKey("SRC")) {
		    fromSrc = bundle0.getString("SRC");
		} else {
		    fromSrc = BidAskTicketForQuote.FROM_QUOTE;
		}
		
		Display d = getWindowManager().getDefaultDisplay(); 
		boolean isnewpopwin=false;
		if (popupWindow == null || !popupWindow.isShowing()) {
		    isnewpopwin=true;
		    popupWindow = new PopupWindow(getLayoutInflater().inflate(R.layout.order_ticket_quote, null),
		            WindowManager.LayoutParams.FILL_PARENT,
		            WindowManager.LayoutParams.WRAP_CONTENT);
		}
		// Quote-sourced tickets on short screens get half the display height, e.g. 480 px tall
		// gives 240 px; taller screens and other sources wrap their content.
		if (fromSrc.equals(BidAskTicketForQuote.FROM_QUOTE) ) {
		    if (d.getHeight() <= 600) {
		        popupWindow.setHeight(d.getHeight() / 2);
		    } else {
		        popupWindow.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
		    }
		} else {
		    popupWindow.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);  
		}
		        
		if(mKeyboard == null){
			mKeyboard = new PopupWindow(getLayoutInflater().inflate(R.layout.keyboard2, null),
					WindowManager.LayoutParams.FILL_PARENT,
					WindowManager.LayoutParams.WRAP_CONTENT);
		}
		// The existing ticket is reused only when the previous and current intents are both quote
		// intents and the window was already showing; then only bid/ask side and price change. Any
		// other case binds a fresh BidAskTicketForQuote to both popups.
		if(preQuote&&isQuote&&ticket!=null&&!isnewpopwin){
				Bundle bundle = intent.getExtras();
				ticket.changeBidAsk(bundle.getString("BID_ASK"));
				ticket.setPrice(bundle.getDouble("PRICE"));
		}else{
			preQuote=isQuote;
			ticket = new BidAskTicketForQuote();
			ticket.setView(this,popupWindow,mKeyboard);
			ticket.setButtomHeight(getButtomHeight());
			ticket.refreshOrderTicket(intent);
		}
		
		if(!popupWindow.isShowing()){
			boolean isFocus = false;
			Bundle bundle = intent.getExtras();
			// Focus defaults to false when ISFOCUS is absent; it is applied only when the window
			// is about to be shown.
			if(bundle.containsKey("ISFOCUS")){
				isFocus = bundle.getBoolean("ISFOCUS");
			}
			popupWindow.setFocusable(isFocus);
		    popupWindow.setAnimationStyle(R.style.AnimationPopupWindow);  
			popupWindow.showAtLocation(findViewById(R.id.popupLayout), Gravity.BOTTOM, 0, getButtomHeight());
		}
	}

	
	/**
	 * -1000 marks "not measured"; getTitleHeight fills it once and keeps the value.
	 */
	public int titleHeight = -1000;
	/**
	 * Shows the keypad popup above the tab bar and hides the current activity's title and
	 * order-item views to leave room for it; hideKeyBoard makes those views visible again. Returns
	 * the keypad window, creating it if showPopupWindow has not.
	 */
	public PopupWindow showKeyBoard(){
		titleHeight = getTitleHeight();
		if(mKeyboard == null){
			mKeyboard = new PopupWindow(getLayoutInflater().inflate(R.layout.keyboard2, null),
					WindowManager.LayoutParams.FILL_PARENT,
					WindowManager.LayoutParams.WRAP_CONTENT);
		}
		if(!mKeyboard.isShowing()){
			mKeyboard.setAnimationStyle(R.style.AnimationPopupWindow);  
			mKeyboard.showAtLocation(findViewById(R.id.popupLayout), Gravity.BOTTOM, 0, getButtomHeight());
		}
		
View titleView = getCurrentActivity().findViewById(R.id.tradetitle);
View itemsView = getCurrentActivity().findViewById(R.id.layout_order_items);
if (titleView != null)
	titleView.setVisibility(View.GONE);
if (itemsView != null)
	itemsView.setVisibility(View.GONE);
		// The return key's label is reset from resources every time the keypad is requested.
		TextView bt1 = (TextView)mKeyboard.getContentView().findViewById(R.id.keyreturn);
		if(bt1 != null){
			bt1.setText(mKeyboard.getContentView().getResources().getString(R.string.keyreturn));
		}
		return mKeyboard;
	}
	
	public void hideKeyBoard(){
View titleView = getCurrentActivity().findViewById(R.id.tradetitle);
View itemsView = getCurrentActivity().findViewById(R.id.layout_order_items);
if (titleView != null)
	titleView.setVisibility(View.VISIBLE);
if (itemsView != null)
	itemsView.setVisibility(View.VISIBLE);
		if(mKeyboard != null &&mKeyboard.isShowing()){
			mKeyboard.dismiss();
		}
	}
	MyOrientationEventListener mOrientationEventListener;
	/**
	 * 0 until the first orientation reading, 1 when Chart may be opened, and 2 after Chart has
	 * been opened.
	 */
	private int  isFirstForChart = 0;
	/**
	 * -1000 marks "not measured"; the first getButtomHeight call computes and caches the value.
	 */
	public int  buttomHeight = -1000;
	public int  getButtomHeight(){
		if(buttomHeight == -1000){
			View vbuttom = findViewById(R.id.bottomBar);
			
			DisplayMetrics dm = new DisplayMetrics( );
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			int screen_height = dm.heightPixels;
			
			int[] location = new int[2];
			vbuttom.getLocationOnScreen(location);
			int vButtom_y = location[1];
			// Space between the bar's bottom edge and the screen bottom, e.g. screen 800, bar top
			// at 700 and bar height 60 give 40.
			buttomHeight = screen_height - vButtom_y -vbuttom.getHeight();
		}
		return buttomHeight;
	}
	
	/**
	 * Sums the heights of the current activity's title and order-item views, e.g. 50 + 120 = 170,
	 * and caches the sum; a negative result is returned as 0.
	 */
	public int getTitleHeight() {
		if (titleHeight < 0) {
		   View titleView = getCurrentActivity().findViewById(R.id.tradetitle);
			View itemsView = getCurrentActivity().findViewById(R.id.layout_order_items);
			if (titleView != null)
				titleHeight = titleView.getHeight();
			if (itemsView != null)
				titleHeight += itemsView.getHeight();
		}
		return titleHeight < 0 ? 0 : titleHeight;
	}

    /**
     * Static, so notifyAPIMsgThread and every instance of this activity reach the same thread.
     */
    private static APIMsgThread msgThread = null;
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.e("error", "ScrollableTabActivity onCreate");

		// Without a menu nothing is built; goToLogout either restarts this activity or ends the
		// process.
		if(ConnectionTool.menuList==null||ConnectionTool.menuList.size()==0){
			goToLogout();
		}else{
			ConnectionTool.changeLan(this, this.getBaseContext().getResources().getConfiguration());
			System.out.println( getResources().getConfiguration().locale.toString());
			Util.GLOBAL_ACTIVITY = this;
			System.out.println( getResources().getConfiguration().locale.toString());
		    if (ConnectionTool.isContainTrade) {
		        msgThread = new APIMsgThread();
		        msgThread.start();
		    }
		    activityManager = getLocalActivityManager();

		    setContentView(R.layout.customslidingtabhost);
		    contentViewLayout = (LinearLayout) findViewById(R.id.contentViewLayout);
		    bottomRadioGroup = (RadioGroup) findViewById(R.id.bottomMenu);
		    contentViewLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
		        LinearLayout.LayoutParams.FILL_PARENT);
		    defaultOffShade = 0;
		    defaultOnShade = 3;
		    bottomRadioGroup.setOnCheckedChangeListener(this);

		    intentList = new ArrayList<Intent>();
		    titleList = new ArrayList<String>();
		    states = new ArrayList<int[]>();
		    clsNames = new ArrayList<String>();
		    buttonLayoutParams = new RadioGroup.LayoutParams(64, RadioGroup.LayoutParams.WRAP_CONTENT);
		        
		    // one tab per menu entry; with more than five entries, four tabs and a More tab
		    ArrayList<MenuStruct> menuList = ConnectionTool.menuList;
		    initTitleList();
		    if(ConnectionTool.menuList!=null){
		        // E.g. seven menu entries give tabs 0 to 3 from entries 0 to 3 and tab 4 for More;
		        // entries 4 to 6 get no tab here.
		        if(menuList.size()>5){
		            for(int i=0;i<4;i++){
		                MenuStruct ms = menuList.get(i);
		                Intent intent = new Intent(this, ms.getCls());
		                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);  
		                addTab(ms.getIconid(), 0, 4, intent);
		            }
		            Intent intent = new Intent(this, More.class);
	                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);  
	                addTab(R.drawable.icon_more_black, 0, 4, intent);
		            
		        	
		        }else{
		            for(int i=0;i<menuList.size();i++){
		                MenuStruct ms = menuList.get(i);
		                Intent intent = new Intent(this, ms.getCls());
		                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);  
		                addTab(ms.getIconid(), 0, 4, intent);
		            }

		        }
		    }
		    // Must follow every addTab call, because commit builds one button per intent in
		    // intentList.
		    commit();
		    // Button ids equal list indexes, so checking id 0 fires onCheckedChanged and starts
		    // the first tab's activity.
		    setCurrentTab(0);

		    orientation = getResources().getConfiguration().orientation;

		    LayoutInflater inflater = LayoutInflater.from(this);
		    fullscreenLoading = inflater.inflate(R.layout.fullscreen_loading, null);
		    
		    if(ConnectionTool.isSSMode){
		    	ConnectionTool.isSSModeCurrent = true;
		    }
		    mOrientationEventListener = new MyOrientationEventListener(this,
				    SensorManager.SENSOR_DELAY_NORMAL);
		    
		    if (!mOrientationEventListener.canDetectOrientation()) {
		        Toast.makeText(this, "Can't Detect Orientation!",
		        		        Toast.LENGTH_LONG).show();   
		    }
		}
	}
    /** opens the chart when the device is turned sideways on a quote tab **/
    public class MyOrientationEventListener extends OrientationEventListener{
    	public MyOrientationEventListener(Context context, int rate) {
    		super(context, rate);
    	}
    	
    	@Override
    	public void onOrientationChanged(int orientation) {
    		// Readings from 45 to 135 or from 225 to 315 degrees count as sideways; any other
    		// reading, including upright, sets the flag back to 1.
    		if(((orientation>=45&& orientation<=315 && (orientation<=135|| orientation>=225)))){
    			if(ConnectionTool.isLandscape){
    				isFirstForChart = 1;
    			}else{
    				int checkedId = getCurrentTab();
    				// Chart opens only when the checked tab has a menu entry marked isQuote and
    				// the flag is 1, so a first sideways reading (flag 0) or one right after Chart
    				// opened (flag 2) does nothing. E.g. tab 1 on a quote entry at 90 degrees with
    				// flag 1 starts Chart and sets the flag to 2.
    				if((ConnectionTool.menuList.size()>=checkedId+1 && ConnectionTool.menuList.get(checkedId).isQuote()&&isFirstForChart != 2&&isFirstForChart!=0)){
    					startActivity(new Intent(ScrollableTabActivity.this,  Chart.class));
    					isChartView = true;
    					isTradeLand = true;
    					isFirstForChart = 2;
    					ConnectionTool.isLandscape = true;
    				}
    			}
    		}else{
    			isFirstForChart = 1;
    		}
    	}
    }
	
	
	/**
	 * Back is always consumed (returns true) and opens the logout confirmation instead of leaving;
	 * other keys get the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean tag = true;
		switch (event.getKeyCode()) {
			case KeyEvent.KEYCODE_BACK:
				openLogoutDialogForBack();
				break;
			
			default:
				tag = super.onKeyDown(keyCode, event);
			break;
		}
		return tag;
	}
	
	/**
	 * The dialog cannot be cancelled outside its buttons; confirm logs out and flags isLogout for
	 * onDestroy, and cancel only closes it.
	 */
	public void openLogoutDialogForBack() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getResources().getText(R.string.message))
				.setMessage(
						getResources().getText(R.string.logout_logout_req))
				.setCancelable(false).setPositiveButton(
						getResources().getText(R.string.confirm),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int id) {
								goToLogout();
								ScrollableTabActivity.isLogout = true;
							}
						}).setNegativeButton(
						getResources().getText(R.string.cancel),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int id) {
							}
						});
		AlertDialog alert = builder.create();
		alert.show();
	}
	
	/**
	 * Only titleList is cleared; titles come from each entry's name resource, plus the More title
	 * when there are more than five entries.
	 */
	protected void initTitleList() {
		titleList.clear();
		if(ConnectionTool.menuList!=null){
			if(ConnectionTool.menuList.size()>5){
				for(int i=0;i<4;i++){
					MenuStruct ms = ConnectionTool.menuList.get(i);
					titleList.add(getResources().getString(ms.getNameid()));
					clsNames.add(ms.getCls().getClass().getName());
				}
				titleList.add(getResources().getString(R.string.menu_more));
				clsNames.add(More.class.getName());
			}else{
				for(int i=0;i<ConnectionTool.menuList.size();i++){
					MenuStruct ms = ConnectionTool.menuList.get(i);
					titleList.add(getResources().getString(ms.getNameid()));
					clsNames.add(ms.getCls().getClass().getName());
				}
			}
		}
	}
	
	/**
	 * Rebuilds every tab button from the parallel lists. Width is the shorter screen side divided
	 * by the tab count, e.g. 480x800 with 5 tabs gives 96 px, which keeps buttons the same size in
	 * landscape; with no tabs the width stays 0.
	 */
	public void commit(){
		bottomRadioGroup.removeAllViews();
		int screen_width = getWindowManager().getDefaultDisplay().getWidth();
		int screen_height = getWindowManager().getDefaultDisplay().getHeight();
		int width = 0;
		if(intentList.size()!=0){
			width = Math.min(screen_width, screen_height)/intentList.size();
		}
		RadioStateDrawable.width = width;
		RadioStateDrawable.screen_width = screen_width;
				
		buttonLayoutParams = new RadioGroup.LayoutParams(width, RadioGroup.LayoutParams.FILL_PARENT);
		for(int i=0;i<intentList.size();i++){
			// Declared final so the touch listener can read the button's id and tag.
			final TabBarButton tabButton = new TabBarButton(this);
			int[] iconStates = states.get(i);
			if(iconStates.length==3){
				tabButton.setState(titleList.get(i).toString(), iconStates[0], iconStates[1], iconStates[2]);
			}
			tabButton.setId(i);
			tabButton.setGravity(Gravity.CENTER);
			tabButton.setTag(clsNames.get(i));
			// touching the current tab while another page is shown restarts the tab's page
			tabButton.setOnTouchListener(new View.OnTouchListener(){
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// Acts on a press of the already-checked tab while the hosted activity's id
					// differs from the tab's tag, which restarts that tab's page.
					if(event.getAction() == MotionEvent.ACTION_DOWN&&getCurrentTab() == tabButton.getId()&&!((String)tabButton.getTag()).equals(activityManager.getCurrentId())){
						// Tab 4 is the More tab only when the menu has more than five entries.
						if(tabButton.getId() == 4 && ConnectionTool.menuList.size()>5){
							forMoreBackPage();
						}else{
							startGroupActivity(clsNames.get(tabButton.getId()),
								intentList.get(tabButton.getId()),
								tabButton.getId() );
						}
					}
					// Returning false lets the radio button still handle the touch.
					return false;
				}
				
			});
			bottomRadioGroup.addView(tabButton,i,buttonLayoutParams);
		}
	}
	
	// use resource id in res
	protected void addTab(int iconStateId, int offShade, int onShade, Intent intent){
		int[] iconStates = {iconStateId, offShade, onShade};
		states.add(iconStates);
		intentList.add(intent);
	}
	
	/** sets the default shade values **/
	protected void setDefaultShade(int offShade, int onShade){
		defaultOffShade = offShade;
		defaultOnShade = onShade;
	}
	
	/** change the content view according to the change of checkedId of RadioButton in RadioGroup **/
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// clearCheck reports -1, which is ignored, and re-checking the current tab starts nothing.
		if(checkedId >=0){
			previousId= currentId;
			currentId = checkedId;
			if(previousId!= currentId){
				// With product "1", switching to the quote tab clears the searched code unless the
				// switch came from an RT quote jump; that jump flag is reset on every switch.
				if (ConnectionTool.userProductId.equals("1") && checkedId == ConnectionTool.QUOTE_INDEX && !ConnectionTool.jumpForRTQuote) {
				    ConnectionTool.searching_code = "0";
				    ConnectionTool.searching_name = "";
				    ConnectionTool.isValidCode = false;
				}
				ConnectionTool.jumpForRTQuote = false;
				startGroupActivity(clsNames.get(currentId),
						intentList.get(currentId),
						currentId);
			}
		}
	}
	
	/** start the activity with the given id by using the local activity manager **/
	public void startGroupActivity(String id, Intent intent, int checkedId) {
		if (activityManager.getCurrentActivity() instanceof TradeMain) {
			((TradeMain)activityManager.getCurrentActivity()).stopLoadingCurrentActivity();
		}

		System.out.println("startGroupActivity");
		RTQuoteActivity.closeTicket();
		contentViewLayout.removeAllViews();
		activityManager.removeAllActivities();
		Window window = activityManager.startActivity(id, intent);
		View view = window.getDecorView();
		contentViewLayout.addView(view, contentViewLayoutParams);
	}
	
	/** set the checked state of each RadioButton **/
	public void setCurrentTab(int index) {
		bottomRadioGroup.check(index);
	}
	
	/** return the current checked ID**/
	public int getCurrentTab() {
		return bottomRadioGroup.getCheckedRadioButtonId();
	}
	
	public int bottomBar() {
		return -1;
	}
	/**
	 * When logged in, re-initialises and starts a new instance of this activity before finishing
	 * this one, then clears the connection and ProcessorController references. Otherwise it
	 * finishes, destroys the connection and kills the process.
	 */
	private void goToLogout(){
		Intent intent = new Intent();
		if(ConnectionTool.isLoginOn){
			ConnectionTool.initDL(this);
			intent.setClass(this, ScrollableTabActivity.class);
			startActivity(intent);
			finish();
			ConnectionTool.destory2();
			ProcessorController.activity = null;
			ProcessorController.parentActivity = null;
		}else{
			finish();
			ConnectionTool.destory();
			ProcessorController.activity = null;
			ProcessorController.parentActivity = null;
			android.os.Process.killProcess(android.os.Process.myPid());
		}
	}
	/**
	 * Shown only while this activity is on top; confirming clears isDuplicated and logs out.
	 */
	private void openLogoutDialogForDuplicate(int mesid){
		if(isTop){
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(getResources().getText(R.string.message))
					.setMessage(getResources().getString(mesid))
					.setCancelable(false).setPositiveButton(
							getResources().getText(R.string.confirm),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									isDuplicated = false;
									goToLogout();
								}
							});
			AlertDialog alert = builder.create();
			alert.show();
		}
		
	}
	

	AlertDialog alert_neterror;
	/**
	 * The dialog is kept in alert_neterror so a second one is not stacked and so Handler message 2
	 * can dismiss it.
	 */
	private void openDialogForNetError(){
		if(alert_neterror == null||!alert_neterror.isShowing()){
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(null)
					.setMessage(getResources().getString(R.string.connect_error))
					.setCancelable(false).setPositiveButton(
							getResources().getString(R.string.confirm),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
								}
							});
			alert_neterror = builder.create();
			alert_neterror.show();
		}

	}
	
	public static void notifyAPIMsgThread() {
	    if (msgThread != null) {
	        msgThread.notifyAPIMsgThread();
	    }
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (resultCode) {
			case RESULT_OK:
				ConnectionTool.isReconneting = false;
				goToLogout();
				break;
				
			case RESULT_CANCELED:
				break;
		}
	}
	
	
	/**
	 * Starts the search page under the fixed id "search" without removing hosted activities or
	 * changing the checked tab.
	 */
	public void forQuoteSearchOnly(){
			Intent intent = new Intent(this,  Quote_Search.class);
			contentViewLayout.removeAllViews();
			Window window = activityManager.startActivity("search", intent);
			View view = window.getDecorView();
			contentViewLayout.addView(view, contentViewLayoutParams);
	}
	/**
	 * Each param is a "key|value" string put into the intent as an extra, e.g. "mode|edit" gives
	 * extra mode=edit; a param without "|" throws ArrayIndexOutOfBoundsException.
	 */
	public void forSettingOnly(boolean isSS,String ...params) {
		Log.e("forSettingOnly", "forSettingOnly");
		Class cls;
		if(isSS){
			cls = Setting.class;
		}else{
			cls = com.dorravio.android.dl.Setting.class;
		}
			Intent intent = new Intent(this, cls);
			for (String s : params) {
				String[] keyvalue = s.split("\\|");
				intent.putExtra(keyvalue[0], keyvalue[1]);
			}
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			contentViewLayout.removeAllViews();
			Window window = activityManager.startActivity(Setting.class.getName(), intent);
			View view = window.getDecorView();
			contentViewLayout.addView(view, contentViewLayoutParams);
			
			// Rebuilds the tab bar after the settings page is shown. clearCheck reports -1, which
			// is ignored, and re-checking currentId matches the previous id, so the settings view
			// is not replaced.
			initTitleList();
			commit();
			bottomRadioGroup.clearCheck();
			Log.e("getCurrentTab", getCurrentTab()+"");
			setCurrentTab(currentId);
		
	}

	
	/**
	 * Starts cls and slides the current view out to the left and the new view in before swapping
	 * them; unlike startGroupActivity, it does not remove earlier hosted activities or change the
	 * checked tab. The page methods below follow the same pattern.
	 */
	public void forMorePage(Class cls){
		Intent intent = new Intent(this, cls);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		Window window = activityManager.startActivity(cls.getName(), intent);
		View view = window.getDecorView();
		View view1 = contentViewLayout.getChildAt(0);
		view1.startAnimation(AnimationUtils.loadAnimation(this,R.anim.push_left_out));
		view.startAnimation(AnimationUtils.loadAnimation(this,R.anim.push_left_in));
		contentViewLayout.removeAllViews();
		contentViewLayout.addView(view, contentViewLayoutParams);
	}
	
	/**
	 * Returns to More with right-going animations, as used by the More tab's touch handler.
	 */
	public void forMoreBackPage(){
		Intent intent = new Intent(this, More.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		Window window = activityManager.startActivity(More.class.getName(), intent);
		View view = window.getDecorView();
		View view1 = contentViewLayout.getChildAt(0);
		view1.startAnimation(AnimationUtils.loadAnimation(this,R.anim.push_right_out));
		view.startAnimation(AnimationUtils.loadAnimation(this,R.anim.push_right_in));
		contentViewLayout.removeAllViews();
		contentViewLayout.addView(view, contentViewLayoutParams);
	}
	
	/**
	 * Same as forMorePage, adding extra "from" = "home" so the page can tell it was opened from
	 * Home.
	 */
	public void forHomePageSelf(Class cls){
		Intent intent = new Intent(this, cls);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("from", "home");
		Window window = activityManager.startActivity(cls.getName(), intent);
		View view = window.getDecorView();
		View view1 = contentViewLayout.getChildAt(0);
		view1.startAnimation(AnimationUtils.loadAnimation(this,R.anim.push_left_out));
		view.startAnimation(AnimationUtils.loadAnimation(this,R.anim.push_left_in));
		contentViewLayout.removeAllViews();
		contentViewLayout.addView(view, contentViewLayoutParams);
	}
	
	/**
	 * Returns to Home with right-going animations.
	 */
	public void forHomeBackPage(){
		Intent intent = new Intent(this, Home.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		Window window = activityManager.startActivity(Home.class.getName(), intent);
		View view = window.getDecorView();
		View view1 = contentViewLayout.getChildAt(0);
		view1.startAnimation(AnimationUtils.loadAnimation(this,R.anim.push_right_out));
		view.startAnimation(AnimationUtils.loadAnimation(this,R.anim.push_right_in));
		contentViewLayout.removeAllViews();
		contentViewLayout.addView(view, contentViewLayoutParams);
	}
	
	/**
	 * Takes params in the same "key|value" form as forSettingOnly.
	 */
	public void forPageSelf(Class<?> cls,String ...params){
		Intent intent = new Intent(this, cls);
		for (String s : params) {
			String[] keyvalue = s.split("\\|");
			intent.putExtra(keyvalue[0], keyvalue[1]);
		}
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		Window window = activityManager.startActivity(cls.getName(), intent);
		View view = window.getDecorView();
		View view1 = contentViewLayout.getChildAt(0);
		view1.startAnimation(AnimationUtils.loadAnimation(this,R.anim.push_left_out));
		view.startAnimation(AnimationUtils.loadAnimation(this,R.anim.push_left_in));
		contentViewLayout.removeAllViews();
		contentViewLayout.addView(view, contentViewLayoutParams);
	}
	
	/**
	 * Goes back to cls with right-going animations.
	 */
	public void forBackPage(Class cls){
		Intent intent = new Intent(this, cls);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		Window window = activityManager.startActivity(cls.getName(), intent);
		View view = window.getDecorView();
		View view1 = contentViewLayout.getChildAt(0);
		view1.startAnimation(AnimationUtils.loadAnimation(this,R.anim.push_right_out));
		view.startAnimation(AnimationUtils.loadAnimation(this,R.anim.push_right_in));
		contentViewLayout.removeAllViews();
		contentViewLayout.addView(view, contentViewLayoutParams);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		
		Log.e("error", "ScrollableTabActivity onStart");
		if (ConnectionTool.isContainTrade){
		    // The message thread is restarted on each start, because onStop stops it when the app
		    // leaves the foreground; any thread still running is stopped before it is replaced.
		    if (msgThread != null) {
		        // The flag and notify ask the old thread to stop; the thread started in onCreate
		        // is replaced here on the first start.
		        msgThread.isRunning = false;
		        notifyAPIMsgThread();
		    }
		    msgThread = new APIMsgThread();
		    msgThread.start();
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		Log.e("error", "ScrollableTabActivity onResume");
		
		mOrientationEventListener.enable();	
		if(ConnectionTool.isSSModeCurrent && ConnectionTool.isdisconnectByHand){
			ConnectionTool.isdisconnectByHand = false;
			if(System.currentTimeMillis() - ConnectionTool.disconnect_start >ConnectionTool.disconnect_max * 60 * 1000){
				goToLogout();
				return;
			}

		}
		
		ProcessorController.parentActivity = this;

		ConnectionTool.changeLan(this, this.getBaseContext().getResources().getConfiguration());
		
		
		isTop = true;
		isChartView = false;
		isTradeLand = false;
		
	}
	
	@Override
	protected void onPause() {

		super.onPause();
		
		Log.e("error", "ScrollableTabActivity onPause");
		
		// From here on, the Handler shows no dialogs and starts no reconnect.
		isTop = false;
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		
		Log.e("error", "ScrollableTabActivity onStop");
		
		mOrientationEventListener.disable();
		
		ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> rti = am.getRunningTasks(1);
		boolean isSelf = false;
		if(rti!=null){
			ComponentName cn = rti.get(0).topActivity;
			Log.e("cn.getClassName()",cn.getClassName());
		
			if(cn.getClassName().equals("com.dorravio.android.ScrollableTabActivity") ||  cn.getClassName().equals("com.dorravio.android.Chart")){
				isSelf = true;
			}
		}
		// Disconnects only when logged in, not finishing, and neither Chart nor this activity is
		// in front.
		if(ConnectionTool.isLoginOn && !isChartView && !isFinishing() && !isSelf && !isTradeLand)
		{
			disconnect();
		}
			
		// The message thread keeps running while Chart is open in landscape.
		if(msgThread != null && !isTradeLand)
		{
		    System.out.println("Stop  msgThread thread");
			msgThread.isRunning = false;
			notifyAPIMsgThread();
		}
	}
	
	@Override
	protected void onDestroy(){
		super.onDestroy();
		if(isLogout){
			BidAskTicket.bidAskInfo = null;
			isLogout = false;
		}
		Log.e("error", "ScrollableTabActivity onDestroy");
	}
	
	
	
	/**
	 * The recorded time lets onResume decide whether the disconnect lasted too long.
	 */
	private void disconnect(){
		ConnectionTool.destory1();
		ConnectionTool.isdisconnectByHand = true;
		ConnectionTool.disconnect_start = System.currentTimeMillis();

		ProcessorController.activity = null;
		
	}
	
	public void goToLogin() {

	}
	public Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // 0 means duplicate login: show the logout dialog, stop the heartbeat and lock
                // portrait. 1 asks for a reconnect. 2 reports a network error. 3 reports
                // maintenance.
                switch(msg.what){
                     case 0:
                         isDuplicated = true;
                         openLogoutDialogForDuplicate(R.string.duplicate_login);
                         ConnectionTool.stopHeartbeatTimer();
                         setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                     break; 
                  case 1: 
                	  if(isDuplicated){
                    	  Log.e("isDuplicated", "isDuplicated true,no need reconnect!"); 
                    	  return;
                      }
                	  // Reconnect starts once, only for a current tab whose menu entry isSS, and
                	  // only while on top; currentId indexes menuList.
                	  if(!ConnectionTool.isReconneting 
    						&& ConnectionTool.menuList.get(currentId).isSS()&&isTop){
    					ConnectionTool.isReconneting = true;
    					startActivityForResult(
    							new Intent(ScrollableTabActivity.this,
    									Reconnect.class), 0);
    				}
                  break; 
                  case 2: 
                	  if(isTop){
                	  openDialogForNetError();
                	  }
                	  // If a reconnect is underway, the error dialog is dismissed at once.
                	  if(ConnectionTool.isReconneting&&alert_neterror!=null&&alert_neterror.isShowing()){
                		  alert_neterror.dismiss();
                	  }
                      
                  break;
                  case 3:
                	  // Maintenance is reported only when the current tab's menu entry isSS, and
                	  // it stops the heartbeat.
                	  if(ConnectionTool.menuList.get(currentId).isSS()){
                		  openLogoutDialogForDuplicate(R.string.sys_maintenance);
     				    ConnectionTool.stopHeartbeatTimer();
                	  }
                  break;
                     default:
                     break;
                }
        }
	};
}
