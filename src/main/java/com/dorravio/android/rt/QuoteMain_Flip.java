/*
 * Hosts two pages in a ViewFlipper, a Quote activity at index 0 and a RelatedNews activity at
 * index 1, each started through the LocalActivityManager and embedded by its decor view;
 * horizontal flings swap the pages and redraw the two-dot page indicator. Above the pages, an
 * index bar is filled by an HTTP request run on a background thread, and the result reaches the UI
 * thread as mHandler message 4. A Timer posts messages 1 and 2 to swap the AOI and CEI panels.
 * Static ConnectionTool state (pause flag, shown panel, search code, watch list) keeps the bar's
 * paused state across resumes and drives the add-to-portfolio dialog.
 */
package com.dorravio.android.rt;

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
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.dorravio.android.ConnectionTool;
import com.dorravio.android.Keyboard_Activity;
import com.dorravio.android.R;
import com.dorravio.android.ScrollableTabActivity;
import com.dorravio.android.portfolio.DLPortfolioFormatter;
import com.talrotia.storage.struct.QuoteQueue;
import com.talrotia.utilities.ColorArrowUtil;
import com.talrotia.utilities.StockFormatter;
import com.telvezo.Activity.BidAskTicket;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class QuoteMain_Flip extends ActivityGroup
{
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
	ImageView refresh;
	public TextView codename;
	private GestureDetector detector;
	private ViewFlipper flipper;
	private LocalActivityManager activityManager;
	Button newsContent_returnbutton;
	LinearLayout pageControl;
	/**
	 * Page index treated as displayed (0 quote, 1 news); generatePageControl reads it to pick the
	 * focused dot, so it must be set before that call.
	 */
	int currentIndex;
	/**
	 * Number of indicator dots drawn, matching the two flipper children added in onCreate.
	 */
	private final int FLIPPER_SIZE = 2;
	/**
	 * Decor view of the RelatedNews page, assigned only in the fling handlers;
	 * backToLastParentView puts it back at index 1.
	 */
	View view_news;
	View view0;
	View view1;
	public Handler mHandler;
	/**
	 * 1 while the panel timer runs, 2 while paused; the index image click toggles between them.
	 */
	int m=1;
	/**
	 * Replaced wholesale by the background thread in sendRequest, then read on the UI thread in
	 * _refreshIndexBar once message 4 arrives.
	 */
	ArrayList<HashMap<String, String>> listItemIndexbar;
	ImageView index_imageview;
	DLPortfolioFormatter dlpf;
	Timer timer;
	LinearLayout hsi_linearlayout;
	LinearLayout aoi_linearlayout;
	LinearLayout cei_linearlayout;
	LinearLayout qizhi_linearlayout;
	LinearLayout hqi_linearlayout;
	ImageView scrollmenu_Quote_searchImage;
	ImageView add_protfolio;
	String code_hsi;
	List<String> code_hsis;
	List<String> code_aois;
	List<String> fieldIDs_hsi;
	List<String> fieldIDs_aoi;
	String code_hsi_aoi_cei;
	/**
	 * Last code shown; starts empty, so any non-empty incoming code counts as new and triggers a
	 * reload.
	 */
	String searchcode = "";
	private android.widget.LinearLayout.LayoutParams contentViewLayoutParams;
	TextView tip_quote_updateDate;
	LinearLayout tip_submenu_dl;
	TextView tip_submenu_rt;
	RelativeLayout.LayoutParams add_protfolio_Layout;
	/**
	 * Guards the refresh click so updateCurrentData runs only while this is false.
	 */
	public boolean isPressed = false;
	/**
	 * Static list, recreated on every onCreate.
	 */
	public static ArrayList<QuoteQueue> quoteQueueList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.e("error","QuoteMain_Flip onCreate");
		super.onCreate(savedInstanceState);
		quoteQueueList=new ArrayList<QuoteQueue>();
		setContentView(R.layout.flip_quote);
		// Flings seen by this detector are handled in MyGestureDetector, which swaps the flipper
		// pages.
		detector = new GestureDetector(this, new MyGestureDetector());
		flipper = (ViewFlipper) findViewById(R.id.ViewFlipper01);
		activityManager = getLocalActivityManager();
		newsContent_returnbutton = (Button) findViewById(R.id.newsContent_returnbutton);			
		pageControl = (LinearLayout) findViewById(R.id.pageControl);
		codename=(TextView)findViewById(R.id.codename);

		currentIndex = 0;
		flipper.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				// The detector's result is returned; because onDown returns true, the touch
				// sequence is consumed and a later fling can be recognised.
				return detector.onTouchEvent(event);
			}
		});
		LayoutInflater mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		contentViewLayoutParams=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
		scrollmenu_Quote_searchImage=(ImageView)findViewById(R.id.scrollmenu_Quote_searchImage);
		index_hsi_title=(TextView) findViewById(R.id.index_hsi_title);
		nominal=(TextView) findViewById(R.id.nominal);
		change=(TextView) findViewById(R.id.change);
		index_aoi_title=(TextView) findViewById(R.id.index_aoi_title);
		turnover=(TextView) findViewById(R.id.turnover);
		index_cei_title=(TextView) findViewById(R.id.index_cei_title);
		index_cei_nominal=(TextView) findViewById(R.id.index_cei_nominal);
		index_cei_change=(TextView) findViewById(R.id.index_cei_change);
		index_imageview=(ImageView) findViewById(R.id.index_imageview);
		index_qizhi_title = (TextView) findViewById(R.id.index_qizhi_title);
		index_qizhi_nominal = (TextView) findViewById(R.id.index_qizhi_nominal);
		index_qizhi_change = (TextView) findViewById(R.id.index_qizhi_change);
		index_hqi_title = (TextView) findViewById(R.id.index_hqi_title);
		index_hqi_nominal = (TextView) findViewById(R.id.index_hqi_nominal);
		index_hqi_change = (TextView) findViewById(R.id.index_hqi_change);
		
		hsi_linearlayout=(LinearLayout) findViewById(R.id.hsi_linearlayout);
		aoi_linearlayout=(LinearLayout) findViewById(R.id.aoi_linearlayout);
		cei_linearlayout=(LinearLayout) findViewById(R.id.cei_linearlayout);
		qizhi_linearlayout = (LinearLayout) findViewById(R.id.qizhi_linearlayout);
		hqi_linearlayout = (LinearLayout) findViewById(R.id.hqi_linearlayout);
		// Only the HSI and AOI panels start visible; CEI is shown by message 2, while qizhi and
		// hqi are not made visible anywhere in this class.
		cei_linearlayout.setVisibility(View.GONE);
		qizhi_linearlayout.setVisibility(View.GONE);
		hqi_linearlayout.setVisibility(View.GONE);
		
		tip_quote_updateDate=(TextView) findViewById(R.id.tip_quote_updateDate);
		tip_submenu_dl = (LinearLayout) findViewById(R.id.tip_submenu_dl);
		tip_submenu_rt = (TextView) findViewById(R.id.tip_submenu_streaming);
		// Starts with the streaming tip shown and the dl tip hidden.
		showDate(false);
		
		scrollmenu_Quote_searchImage.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v) {
				if (BidAskTicket.isPoputWindow) {
					((ScrollableTabActivity) getParent())
							.dismissPopupWindow();
				}
				Intent intent = new Intent(QuoteMain_Flip.this, Keyboard_Activity.class);
				intent.putExtra("fromClass", "QuoteMain_Flip");
				// Request code 0; the chosen code comes back in onActivityResult as the
				// "returnCode" extra.
				startActivityForResult(intent, 0);
			}
		});
		
		add_protfolio=(ImageView) findViewById(R.id.add_protfolio);
		add_protfolio.setOnClickListener(new addPortfolioListener());
		
		refresh =(ImageView) findViewById(R.id.refresh);
		refresh.setVisibility(View.VISIBLE);
		add_protfolio_Layout=(RelativeLayout.LayoutParams) add_protfolio.getLayoutParams();
		
		refresh.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v) {
				if (BidAskTicket.isPoputWindow) {
					((ScrollableTabActivity) getParent())
							.dismissPopupWindow();
				}
				if(!isPressed){
					isPressed = true;
					updateCurrentData();
				}
			}
		});
		
		index_imageview.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v) {
				if(m==1){
					// The pause state is stored in ConnectionTool so onResume can restore the play
					// icon and the panel last shown.
					ConnectionTool.isPaused_logout=true;
					m=2;
					index_imageview.setImageResource(R.drawable.indexbar_play);
					stopTimer();
				}
				else{
					ConnectionTool.isPaused_logout=false;
					m=1;
					index_imageview.setImageResource(R.drawable.indexbar_pause);
					startTimer();
				}
			}
		});
		
		//set width...
		android.widget.LinearLayout.LayoutParams params= new android.widget.LinearLayout.LayoutParams((int)(ConnectionTool.ScreenWidth*2.4/5),LinearLayout.LayoutParams.WRAP_CONTENT);
		// One params object sizes all three panels to 2.4/5 of the screen width; for a 1080 px
		// screen, 1080*2.4/5 = 518.4, truncated to 518 px.
		hsi_linearlayout.setLayoutParams(params);
		aoi_linearlayout.setLayoutParams(params);
		cei_linearlayout.setLayoutParams(params);
		// Code label gets 3.5/5 of the screen width, e.g. 756 px on a 1080 px screen.
		codename.setWidth((int)(ConnectionTool.ScreenWidth*3.5/5));
		
		newsContent_returnbutton.setOnClickListener(new Button.OnClickListener(){
			public void onClick(View arg0) {
				backToLastParentView();
			}
		});	
		Intent intent=new Intent(this, Quote.class);
		// The Quote page is started under id "quote"; its decor view fills index 0, and index 1
		// holds an empty placeholder until a fling builds the news page.
		View view = activityManager.startActivity("quote",intent).getDecorView();
		
		flipper.addView(view, 0);
		flipper.addView(new View(this), 1);
		generatePageControl();
		dlpf=new DLPortfolioFormatter();
		listItemIndexbar=new ArrayList<HashMap<String, String>>();
		// Comma list sent as the code parameter of the index-bar request.
		code_hsi_aoi_cei="HSI,AOI,CEI";
		((LinearLayout.LayoutParams)index_aoi_title.getLayoutParams()).weight=0;
	}
	
	private void startTimer(){
		timer=new Timer();
		// Starts after 1000 ms and repeats every 2000 ms on the Timer thread; the panel number
		// goes through mHandler because the views may only be changed on the UI thread.
		timer.scheduleAtFixedRate(new TimerTask() {				
			
			@Override
			public void run() {
				ConnectionTool.i_logout++;
				// Cycles the shared counter 1, 2, 1, 2: from 2 it becomes 3 and is reset to 1.
				if(ConnectionTool.i_logout>2){
					ConnectionTool.i_logout =1;
				}
				Message message= new Message();
				message.what=ConnectionTool.i_logout;
				mHandler.sendMessage(message);
			}
		}, 1000, 2000);
	}
	
	private void stopTimer(){
		// The null check lets both onPause and onStop call this without error.
		if(timer !=null){
			timer.cancel();
			timer=null;
		}
	}

	public QuoteMain_Flip()
	{
		// The handler is built in the constructor, so it exists before onCreate, onResume and any
		// timer can post to it.
		mHandler=new Handler()
		{
			// 1 and 2 alternate the AOI and CEI panels; 4 refreshes the index bar
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if(msg.what==1||msg.what==2){
					// Remembers the panel shown so a paused onResume can show the same one again.
					ConnectionTool.showWhich_logout=msg.what;
					if(msg.what==1){
						cei_linearlayout.setVisibility(View.GONE);
						aoi_linearlayout.setVisibility(View.VISIBLE);
					}else{
						cei_linearlayout.setVisibility(View.VISIBLE);
						aoi_linearlayout.setVisibility(View.GONE);
					}
				}else if(msg.what==4){
					_refreshIndexBar();
				}
			}
		};
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK is handled; any other result leaves the label and pages as they were.
        switch (resultCode) {
            case RESULT_OK:
                String code = data.getStringExtra("returnCode");
                if(!searchcode.equals(code)){
                	codename.setText(getResources().getString(R.string.quote_codename));
                	searchcode=code;
                	// The news page is replaced by a freshly started Quote activity first, because
                	// the cast below expects the manager's current activity to be Quote.
                	if(currentIndex != 0){
                		changeFlipperToQuote();                	
                	}   
                	((Quote)activityManager.getCurrentActivity()).sendRequest();
                }
                break;
        }
	}

	public void changeFlipperToQuote(){
		currentIndex = 0;        	
		// Starting "quote" again makes it the manager's current activity; its decor view replaces
		// child 0 and the dots are redrawn.
		flipper.removeViewAt(currentIndex);
		Intent intent=new Intent(this, Quote.class);
		View view = activityManager.startActivity("quote",intent).getDecorView();
		flipper.addView(view, currentIndex);
		flipper.setDisplayedChild(currentIndex);
		generatePageControl();
	}
	
	public void changeToNewsContent(String id,Intent intent) {
		// Child 1 is replaced by the activity started under the given id, with old and new views
		// animated left; the search, add and refresh buttons are hidden and the return button
		// shown until backToLastParentView.
		View view_old = flipper.getChildAt(1);
		view_old.startAnimation(AnimationUtils.loadAnimation(this,R.anim.push_left_out));
		flipper.removeViewAt(1);
		View view = activityManager.startActivity(id, intent).getDecorView();
		view.startAnimation(AnimationUtils.loadAnimation(this,R.anim.push_left_in));
		newsContent_returnbutton.setVisibility(View.VISIBLE);
		scrollmenu_Quote_searchImage.setVisibility(View.GONE);
		add_protfolio.setVisibility(View.GONE);
		refresh.setVisibility(View.GONE);
		flipper.addView(view, 1);
		flipper.setDisplayedChild(1);
	}
	
	public void backToLastParentView() {
		Intent intent=new Intent(this,RelatedNews.class);
		// Restarting "relatednews" makes it the manager's current activity again, so
		// updateCurrentData and later lookups reach RelatedNews rather than the content page.
		activityManager.startActivity("relatednews", intent);
		
		View view_old = flipper.getChildAt(1);
		view_old.startAnimation(AnimationUtils.loadAnimation(this,R.anim.push_right_out));
		flipper.removeViewAt(1);
		
		// The saved news view returns with the right-in animation, and the toolbar buttons hidden
		// by changeToNewsContent are restored.
		view_news.startAnimation(AnimationUtils.loadAnimation(this,R.anim.push_right_in));
		flipper.addView(view_news, 1);
		flipper.setDisplayedChild(1);
		newsContent_returnbutton.setVisibility(View.GONE);
		scrollmenu_Quote_searchImage.setVisibility(View.VISIBLE);
		add_protfolio.setVisibility(View.VISIBLE);
		refresh.setVisibility(View.VISIBLE);
	}
	
	private void sendRequest() {
		// Fields are blanked on the UI thread right away; the HTTP call runs on a new thread so it
		// cannot block the UI, and message 4 hands the result back.
		clearIndexBar();
		new Thread()
		{
			public void run() 
			{
				// URL is the indexbar_dl string resource plus "?code=HSI,AOI,CEI"; the formatter
				// turns the response into one map per index row.
				listItemIndexbar=dlpf.formatIndexBarContent(ConnectionTool.onlyTestForNewsGetFromHttpServer(getResources().getString(R.string.indexbar_dl)+"?code="+code_hsi_aoi_cei));
				mHandler.sendEmptyMessage(4);
			}
		}.start();
	}
	private void clearIndexBar(){
		nominal.setText("");
		change.setText("");
		turnover.setText("");
		index_cei_nominal.setText("");
		index_cei_change.setText("");
	}
	
	private void _refreshIndexBar(){
		// An empty result leaves the fields blank as cleared by sendRequest.
		if(listItemIndexbar.size()<=0){
			return;
		}
		// Rows are matched by their "Code" value; a row with a missing or unknown code updates
		// nothing.
		for(HashMap<String, String> hs:listItemIndexbar){
			if(hs.containsKey("Code") && hs.get("Code")!=null && hs.get("Code").equals("AOI")){
				if(ConnectionTool.checkLan("en")){
					// In English, turnover goes through StockFormatter with "10" and 3 and gets a
					// "B" suffix; other languages show the raw value plus the localized billion
					// word.
					turnover.setText(hs.get("Turnover")==null?"":StockFormatter.formatLogoutIndexOfAOI(hs.get("Turnover"), "10", 3)+"B");
				}else{
					turnover.setText(hs.get("Turnover")==null?"":hs.get("Turnover")+getResources().getString(R.string.measurement_billion));
				}
			}
			if(hs.containsKey("Code") && hs.get("Code")!=null && hs.get("Code").equals("HSI")){
				nominal.setText(hs.get("Last")==null?"":hs.get("Last"));
				change.setText(hs.get("Change")==null?"":hs.get("Change"));
				// Text color follows the change value via ColorArrowUtil with black as default; a
				// missing or empty change keeps the previous color.
				if(hs.get("Change")!=null && !hs.get("Change").equals( ""))
					nominal.setTextColor(ColorArrowUtil.getCurrentColorInt(this,hs.get("Change"), R.color.black));
			}
			if(hs.containsKey("Code") && hs.get("Code")!=null && hs.get("Code").equals("CEI")){
				index_cei_nominal.setText(hs.get("Last")==null?"":hs.get("Last"));
				index_cei_change.setText(hs.get("Change")==null?"":hs.get("Change"));
				if(hs.get("Change")!=null && !hs.get("Change").equals( ""))
					index_cei_nominal.setTextColor(ColorArrowUtil.getCurrentColorInt(this,hs.get("Change"), R.color.black));
			}
		}
	}

	private void _refresh(QuoteQueue quoteQueue){

	}

	private void updateCurrentData() {
		// Reloads the index bar, then whichever embedded activity is current by id; under any
		// other id, such as one passed to changeToNewsContent, only the bar is refreshed.
		sendRequest();
		Activity activity = activityManager.getCurrentActivity();
		if (activity != null) {
			if (activityManager.getCurrentId().equals("quote")) {
				((Quote) activity).sendRequest();
			}
			else if (activityManager.getCurrentId().equals("relatednews")) {
				((RelatedNews) activity).sendRequest();
			}
		}
	}

	class MyGestureDetector extends GestureDetector.SimpleOnGestureListener 
	{
		/**
		 * Thresholds in pixels and pixels per second; e.g. a fling from x=400 to x=250 moves 150
		 * px left and passes when horizontal speed exceeds 200.
		 */
		private int FLING_MIN_DISTANCE =   100;
		private int FLING_MIN_VELOCITY =200;
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,float velocityY) {
			// fx holds the vertical distance and fy the horizontal one; mostly vertical flings
			// return false so they are not treated as page swipes.
			float fx=Math.abs(e1.getY() - e2.getY());
			float fy=Math.abs(e1.getX() - e2.getX());
			if (fx > fy) {
				return false;
			}
			if (e1.getX() - e2.getX() > FLING_MIN_DISTANCE&& Math.abs(velocityX) > FLING_MIN_VELOCITY) {		
				flipper.setInAnimation(AnimationUtils.loadAnimation(QuoteMain_Flip.this, R.anim.push_left_in));
				flipper.setOutAnimation(AnimationUtils.loadAnimation(QuoteMain_Flip.this, R.anim.push_left_out));
				// The page swap comes before generatePageControl because the dots read the
				// currentIndex set by the swap.
				changeFlipperLeft(flipper.getDisplayedChild());
				generatePageControl();
				Log.e("flipper.getDisplayedChild()",flipper.getDisplayedChild()+"");
				return true;
			} else if (e2.getX() - e1.getX() > FLING_MIN_DISTANCE&& Math.abs(velocityX) > FLING_MIN_VELOCITY) {
				flipper.setInAnimation(AnimationUtils.loadAnimation(QuoteMain_Flip.this, R.anim.push_right_in));
				flipper.setOutAnimation(AnimationUtils.loadAnimation(QuoteMain_Flip.this, R.anim.push_right_out));
				changeFlipperRight(flipper.getDisplayedChild());
				generatePageControl();
				Log.e("flipper.getDisplayedChild()",flipper.getDisplayedChild()+"");
				return true;			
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
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
				float distanceY) {
			return super.onScroll(e1, e2, distanceX, distanceY);
		}
		
		/**
		 * From page 0, builds the news page at index 1; from page 1, rebuilds the quote page at
		 * index 0 and restores the toolbar buttons; with only two pages, left and right give the
		 * same result.
		 */
		public void changeFlipperLeft(int index){
			View view;
			if(index == 0) {
				currentIndex = 1;        	
				flipper.removeViewAt(currentIndex);
				Intent intent=new Intent(QuoteMain_Flip.this, RelatedNews.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				view = activityManager.startActivity("relatednews", intent).getDecorView();
				// The news list forwards its own touches to the same detector, so flings that
				// start over the list can still swap pages.
				if(view.findViewById(R.id.news_listview)!=null)
				{
					Log.e("MotionEvent event", "MotionEvent event");
					((ListView)view.findViewById(R.id.news_listview)).setOnTouchListener(new View.OnTouchListener() {
						public boolean onTouch(View v, MotionEvent event) {
							return detector.onTouchEvent(event);
						}
					});
				}
				// Kept so backToLastParentView can put this news page back after a content view.
				view_news=view;
			}
			else if(index == 1){
				currentIndex = 0;        	
				newsContent_returnbutton.setVisibility(View.GONE);
				scrollmenu_Quote_searchImage.setVisibility(View.VISIBLE);
				add_protfolio.setVisibility(View.VISIBLE);
				refresh.setVisibility(View.VISIBLE);
				flipper.removeViewAt(currentIndex);
				Intent intent=new Intent(QuoteMain_Flip.this, Quote.class);
				view = activityManager.startActivity("quote", intent).getDecorView();
			}
			else				
				view=new LinearLayout(QuoteMain_Flip.this); 
			flipper.addView(view, currentIndex);
			flipper.setDisplayedChild(currentIndex);
		}
		
		/**
		 * Same page logic as changeFlipperLeft; only the animations set in onFling differ.
		 */
		public void changeFlipperRight(int index){
			View view;
			if(index == 0) {
				currentIndex = 1;        	
				flipper.removeViewAt(currentIndex);
				Intent intent=new Intent(QuoteMain_Flip.this, RelatedNews.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				view = activityManager.startActivity("relatednews", intent).getDecorView();
				if(view.findViewById(R.id.news_listview)!=null)
				{
					Log.e("MotionEvent event", "MotionEvent event");
					((ListView)view.findViewById(R.id.news_listview)).setOnTouchListener(new View.OnTouchListener() {
						public boolean onTouch(View v, MotionEvent event) {
							return detector.onTouchEvent(event);
						}
					});
				}
				view_news=view;
			}
			else if(index == 1){
				currentIndex = 0;        	
				newsContent_returnbutton.setVisibility(View.GONE);
				scrollmenu_Quote_searchImage.setVisibility(View.VISIBLE);
				add_protfolio.setVisibility(View.VISIBLE);
				refresh.setVisibility(View.VISIBLE);
				flipper.removeViewAt(currentIndex);
				Intent intent=new Intent(QuoteMain_Flip.this, Quote.class);
				view = activityManager.startActivity("quote", intent).getDecorView();
			}
			else				
				view=new LinearLayout(QuoteMain_Flip.this);
			flipper.addView(view, currentIndex);
			flipper.setDisplayedChild(currentIndex);
		}			
	}	
	
	@Override
	protected void onStart() {
		super.onStart();
		Log.e("error","QuoteMain_Flip onStart");
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.e("error","QuoteMain_Flip onResume");
		// When paused, the play icon is restored and the last panel is posted again so the correct
		// one shows without a timer; otherwise the timer restarts, since onPause stopped it.
		if(ConnectionTool.isPaused_logout){
			index_imageview.setImageResource(R.drawable.indexbar_play);
			if(ConnectionTool.showWhich_logout==1){
				mHandler.sendEmptyMessage(1);
			}else{
				mHandler.sendEmptyMessage(2);
			}
			m=2;
		}else{
			startTimer();
		}
		refresh.setVisibility(View.VISIBLE);
		// The index bar is always reloaded on resume.
		sendRequest();
		// The global search code may have changed in another screen; the label is reset and the
		// new code stored.
		if(!searchcode.equals(ConnectionTool.searching_code)){
			codename.setText(getResources().getString(R.string.quote_codename));
        	searchcode=ConnectionTool.searching_code;
		}
	}

	private void generatePageControl()
	{
		// Dots are rebuilt from scratch each call; e.g. with currentIndex 1, the first dot is
		// plain and the second focused.
		pageControl.removeAllViews();

		for(int i=0;i<FLIPPER_SIZE;++i)
		{
			ImageView imageView=new ImageView(this);
			if(currentIndex==i)
				imageView.setImageResource(R.drawable.page_indicator_focused);
			else
				imageView.setImageResource(R.drawable.page_indicator);
			pageControl.addView(imageView);
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		Log.e("error","QuoteMain_Flip onPause");
		// Stops panel messages while the activity is not in front; onResume starts them again.
		stopTimer();
	}

	@Override
	protected void onStop() {
		super.onStop();
		stopTimer();
		Log.e("error","QuoteMain_Flip onStop");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.e("error","QuoteMain_Flip onDestroy");
	}
	public void showDate(boolean isShow){
		// True shows the dl tip and hides the streaming tip; false does the reverse.
		if(isShow){
			tip_submenu_rt.setVisibility(View.GONE);
			tip_submenu_dl.setVisibility(View.VISIBLE);
		}else{
			tip_submenu_dl.setVisibility(View.GONE);
			tip_submenu_rt.setVisibility(View.VISIBLE);
		}
	} 
	private class addPortfolioListener implements View.OnClickListener{	
		
		public void onClick(View v) {
			if (BidAskTicket.isPoputWindow) {
				((ScrollableTabActivity) getParent()).dismissPopupWindow();
			}
			AlertDialog.Builder builder= new AlertDialog.Builder(QuoteMain_Flip.this);
			AlertDialog alert;
			// Checks run in order: invalid code, already in the watch list, list holding 20 or
			// more, then the confirm dialog; a duplicate code reports "exists" even when the list
			// is full.
			if(!ConnectionTool.isValidCode){
				builder.setTitle(null)
				.setMessage(getResources().getString(R.string.invalid_cannot_add))
				.setCancelable(false)
				.setPositiveButton(getResources().getString(R.string.confirm),  
						new DialogInterface.OnClickListener() {   
		                    public void onClick(DialogInterface dialog, int id) { 
		                    }   
		                });     
				alert=builder.create();
				alert.show();
			}
			else if(ConnectionTool.watchListCode.contains(ConnectionTool.searching_code)){
				builder.setTitle(null)
				.setMessage(getResources().getString(R.string.code_exist))
				.setCancelable(false)
				.setPositiveButton(getResources().getString(R.string.confirm),  
						new DialogInterface.OnClickListener() {   
		                    public void onClick(DialogInterface dialog, int id) { 
		                    }   
		                });     
				alert=builder.create();
				alert.show();
			}else if(ConnectionTool.watchListCode.size()>=20){
				builder.setTitle(null)
				.setMessage(getResources().getString(R.string.max_code_reach))
				.setCancelable(false)
				.setPositiveButton(getResources().getString(R.string.confirm),  
						new DialogInterface.OnClickListener() {   
		                    public void onClick(DialogInterface dialog, int id) { 
		                    }   
		                });     
				alert=builder.create();
				alert.show();
			}
			else{
				builder.setTitle(getResources().getString(R.string.add))
				.setMessage(getResources().getString(R.string.add_confirm))
				.setCancelable(false)
				.setPositiveButton(getResources().getString(R.string.confirm),  
						new DialogInterface.OnClickListener() {   
		                    public void onClick(DialogInterface dialog, int id) { 
		                    	// The code is added only on the positive button; the other empty
		                    	// listeners just close their dialogs.
		                    	ConnectionTool.addWatchList(ConnectionTool.searching_code);
		                    }   
		                }).setNegativeButton(getResources().getString(R.string.cancel),  
						new DialogInterface.OnClickListener() {   
		                    public void onClick(DialogInterface dialog, int id) { 
		                    }   
		                });     
				alert=builder.create();
				alert.show();
			}
		}
	}
}
