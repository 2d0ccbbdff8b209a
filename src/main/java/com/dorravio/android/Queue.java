/*
 * Shows a live quote screen for one stock code and keeps it updated from a TCP quote feed.
 * onResume calls sendRequest, which drops the previous subscription, blanks every view and
 * subscribes the code with the field IDs from fid. Incoming QuoteQueue batches wait in the static
 * quoteQueueList, and each handler message other than 113 or 201 applies one of them through
 * _refresh, which fills the price, change, ten bid/ask depths, a buy/sell bar and the five latest
 * trades. After onCreate, a background thread waits for layout, and message 113 then sizes a
 * sliding panel that uncovers depths 6 to 10.
 */
package com.dorravio.android;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.talrotia.processor.ProcessorController;
import com.talrotia.storage.struct.QuoteQueue;
import com.talrotia.storage.struct.QuoteStruct;
import com.talrotia.storage.struct.fieldstruct.BidAskSummaryMap;
import com.talrotia.storage.struct.fieldstruct.BidAskSummaryStruct;
import com.talrotia.storage.struct.fieldstruct.BuySellBarStruct;
import com.talrotia.storage.struct.fieldstruct.TransQueueStruct;
import com.talrotia.storage.struct.fieldstruct.TransStruct;
import com.talrotia.utilities.ColorArrowUtil;
import com.talrotia.utilities.StockFormatter;
import com.talrotia.utilities.StringUtil;
import com.telvezo.Activity.BidAskTicket;
import com.telvezo.util.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The activity must be hosted so that getParent() is a QuoteMain_Flip and getParent().getParent()
 * is a ScrollableTabActivity, because _refresh and the buy/sell listeners cast to those types.
 */
public class Queue extends Activity {

	/**
	 * Shared hand-off point for incoming quote batches: it is recreated empty in onCreate, and
	 * mHandler removes entries from the front one per message.
	 */
	public static ArrayList<QuoteQueue> quoteQueueList;
	
	/**
	 * Cap on transStructList, and so on the trade rows filled. With 5, only the five most recent
	 * trades are kept.
	 */
	int translength = 5;
	
	/**
	 * Code currently shown. The click listeners and _refresh compare against it, and it changes
	 * only after a request is sent successfully.
	 */
	String _code = "1";
	
	/**
	 * Codes passed to the remove command. It is empty until the first successful sendRequest and
	 * holds only the current code afterwards.
	 */
	List<String> _codes = new ArrayList<String>();
	
	/**
	 * Filled from fid by initFields and used for both the add and the remove command, so the
	 * fields unsubscribed match the fields subscribed.
	 */
	List<String> fieldIDs = new ArrayList<String>();	
	
	/**
	 * Rolling buffer of received trades, oldest first, shown newest first by updateLastText.
	 */
	List<TransStruct> transStructList = new ArrayList<TransStruct>();
	List<TextView> transViews = new ArrayList<TextView>();
	
	/**
	 * Display width in pixels, read in onCreate and used to size the buy/sell bar segments.
	 */
	int screen_width = 0;
	TextView codename,nominal,updown,updown_num,bid,ask;//bid=bid price; ask=ask price.
	TextView Tempbid1,Tempbid1_1,Tempask1,Tempask1_1,
					 Tempbid2,Tempbid2_1,Tempask2,Tempask2_1,
					 Tempbid3,Tempbid3_1,Tempask3,Tempask3_1,
					 Tempbid4,Tempbid4_1,Tempask4,Tempask4_1,
					 Tempbid5,Tempbid5_1,Tempask5,Tempask5_1;
	TextView Tempbid6,Tempbid6_1,Tempask6,Tempask6_1,
					 Tempbid7,Tempbid7_1,Tempask7,Tempask7_1,
					 Tempbid8,Tempbid8_1,Tempask8,Tempask8_1,
					 Tempbid9,Tempbid9_1,Tempask9,Tempask9_1,
					 Tempbid10,Tempbid10_1,Tempask10,Tempask10_1;
	TextView pecent3,pecent4,pecent5,pecent6,pecent7,pecent8,//pecent7 and pecent8 are TV
		Templast1_1,Templast1_2,Templast1_3,Templast1_4,
		Templast2_1,Templast2_2,Templast2_3,Templast2_4,
		Templast3_1,Templast3_2,Templast3_3,Templast3_4,
		Templast4_1,Templast4_2,Templast4_3,Templast4_4,
		Templast5_1,Templast5_2,Templast5_3,Templast5_4;
	ImageView arrow_img;
	ImageView image_bid,image_ask;
	
	
	/**
	 * Field IDs requested for the quote. _refresh reads these same keys from each QuoteStruct
	 * field map.
	 */
	String[] fid = {"2", "3", "4", "34",
					"36", 
					"40", "53", 
					"52", "81",
					"88",
					"82", "84", "85", 
					"201", "241" };

	/**
	 * Forty depth views in depth order, four per depth: bid, bid _1, ask, ask _1.
	 */
	List<TextView> bidaskViews = new ArrayList<TextView>();
	/**
	 * Depth index 0 to 9 mapped to its four views. For example, key 2 holds bidaskViews entries 8
	 * to 11, which are Tempbid3, Tempbid3_1, Tempask3 and Tempask3_1.
	 */
	HashMap<Integer,TextView[]> bidaskViewsMap = new HashMap<Integer,TextView[]>();
	/**
	 * Trade row 0 to 4 mapped to its four Templast views. Row 0 is the top row and gets the newest
	 * trade.
	 */
	HashMap<Integer,TextView[]> lastViewsMap = new HashMap<Integer,TextView[]>();

	ScrollView tempScorll;
	TableLayout Temptable3;
	
	ImageView queue_moreimg;
	RelativeLayout below5lines;
	RelativeLayout queue_parent;
	TextView queue_more;
	TableRow tablerow_pecent0,tablerow_templast0,tablerow_templast3;
	int table4width;
	/**
	 * True while the panel below depth 5 is slid down. Each short tap flips it.
	 */
	boolean below5lines_down = false;
	/**
	 * Distance in pixels the panel slides, computed once in ajust10depthsScroll and read by the
	 * animations and the touch handler.
	 */
	int below5lines_endIncrease = 0;
	/**
	 * X position of the last ACTION_DOWN on the panel. On ACTION_UP it gives distanceX, the
	 * horizontal drag distance.
	 */
	float currentTouchX = 0.0f ;
	float distanceX = 0.0f;
	
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.queue);
		
		// Reset on every creation, so batches queued for an earlier instance are dropped.
		quoteQueueList = new ArrayList<QuoteQueue>();
		
		arrow_img = (ImageView) this.findViewById(R.id.arrow_img);
		
		nominal = (TextView) this.findViewById(R.id.nominal);
		updown = (TextView) this.findViewById(R.id.updown);
		updown_num = (TextView) this.findViewById(R.id.updown_num);
		
		ask = (TextView) this.findViewById(R.id.ask);
		bid = (TextView) this.findViewById(R.id.bid);
		Tempbid1 = (TextView) this.findViewById(R.id.Tempbid1);
		Tempbid1_1 = (TextView) this.findViewById(R.id.Tempbid1_1);
		Tempask1 = (TextView) this.findViewById(R.id.Tempask1);
		Tempask1_1 = (TextView) this.findViewById(R.id.Tempask1_1);
		Tempbid2 = (TextView) this.findViewById(R.id.Tempbid2);
		Tempbid2_1 = (TextView) this.findViewById(R.id.Tempbid2_1);
		Tempask2 = (TextView) this.findViewById(R.id.Tempask2);
		Tempask2_1 = (TextView) this.findViewById(R.id.Tempask2_1);
		Tempbid3 = (TextView) this.findViewById(R.id.Tempbid3);
		Tempbid3_1 = (TextView) this.findViewById(R.id.Tempbid3_1);
		Tempask3 = (TextView) this.findViewById(R.id.Tempask3);
		Tempask3_1 = (TextView) this.findViewById(R.id.Tempask3_1);
		Tempbid4 = (TextView) this.findViewById(R.id.Tempbid4);
		Tempbid4_1 = (TextView) this.findViewById(R.id.Tempbid4_1);
		Tempask4 = (TextView) this.findViewById(R.id.Tempask4);
		Tempask4_1 = (TextView) this.findViewById(R.id.Tempask4_1);
		Tempbid5 = (TextView) this.findViewById(R.id.Tempbid5);
		Tempbid5_1 = (TextView) this.findViewById(R.id.Tempbid5_1);
		Tempask5 = (TextView) this.findViewById(R.id.Tempask5);
		Tempask5_1 = (TextView) this.findViewById(R.id.Tempask5_1);
		
		
		Tempbid6 = (TextView) this.findViewById(R.id.Tempbid6);
		Tempbid6_1 = (TextView) this.findViewById(R.id.Tempbid6_1);
		Tempask6 = (TextView) this.findViewById(R.id.Tempask6);
		Tempask6_1 = (TextView) this.findViewById(R.id.Tempask6_1);
		Tempbid7 = (TextView) this.findViewById(R.id.Tempbid7);
		Tempbid7_1 = (TextView) this.findViewById(R.id.Tempbid7_1);
		Tempask7 = (TextView) this.findViewById(R.id.Tempask7);
		Tempask7_1 = (TextView) this.findViewById(R.id.Tempask7_1);
		Tempbid8 = (TextView) this.findViewById(R.id.Tempbid8);
		Tempbid8_1 = (TextView) this.findViewById(R.id.Tempbid8_1);
		Tempask8 = (TextView) this.findViewById(R.id.Tempask8);
		Tempask8_1 = (TextView) this.findViewById(R.id.Tempask8_1);
		Tempbid9 = (TextView) this.findViewById(R.id.Tempbid9);
		Tempbid9_1 = (TextView) this.findViewById(R.id.Tempbid9_1);
		Tempask9 = (TextView) this.findViewById(R.id.Tempask9);
		Tempask9_1 = (TextView) this.findViewById(R.id.Tempask9_1);
		Tempbid10 = (TextView) this.findViewById(R.id.Tempbid10);
		Tempbid10_1 = (TextView) this.findViewById(R.id.Tempbid10_1);
		Tempask10 = (TextView) this.findViewById(R.id.Tempask10);
		Tempask10_1 = (TextView) this.findViewById(R.id.Tempask10_1);
		pecent3 = (TextView) this.findViewById(R.id.pecent3);
		pecent4 = (TextView) this.findViewById(R.id.pecent4);
		pecent5 = (TextView) this.findViewById(R.id.pecent5);
		pecent6 = (TextView) this.findViewById(R.id.pecent6);
		pecent7 = (TextView) this.findViewById(R.id.pecent7);
		pecent8 = (TextView) this.findViewById(R.id.pecent8);
		Templast1_1 = (TextView) this.findViewById(R.id.Templast1_1);
		Templast1_2 = (TextView) this.findViewById(R.id.Templast1_2);
		Templast1_3 = (TextView) this.findViewById(R.id.Templast1_3);
		Templast1_4 = (TextView) this.findViewById(R.id.Templast1_4);
		Templast2_1 = (TextView) this.findViewById(R.id.Templast2_1);
		Templast2_2 = (TextView) this.findViewById(R.id.Templast2_2);
		Templast2_3 = (TextView) this.findViewById(R.id.Templast2_3);
		Templast2_4 = (TextView) this.findViewById(R.id.Templast2_4);
		Templast3_1 = (TextView) this.findViewById(R.id.Templast3_1);
		Templast3_2 = (TextView) this.findViewById(R.id.Templast3_2);
		Templast3_3 = (TextView) this.findViewById(R.id.Templast3_3);
		Templast3_4 = (TextView) this.findViewById(R.id.Templast3_4);
		Templast4_1 = (TextView) this.findViewById(R.id.Templast4_1);
		Templast4_2 = (TextView) this.findViewById(R.id.Templast4_2);
		Templast4_3 = (TextView) this.findViewById(R.id.Templast4_3);
		Templast4_4 = (TextView) this.findViewById(R.id.Templast4_4);
		Templast5_1 = (TextView) this.findViewById(R.id.Templast5_1);
		Templast5_2 = (TextView) this.findViewById(R.id.Templast5_2);
		Templast5_3 = (TextView) this.findViewById(R.id.Templast5_3);
		Templast5_4 = (TextView) this.findViewById(R.id.Templast5_4);
		
		Temptable3 = (TableLayout) this.findViewById(R.id.Temptable3);
		this.image_bid =(ImageView)this.findViewById(R.id.image_bid);
		this.image_ask =(ImageView)this.findViewById(R.id.image_ask);
		
		// Gives every TextView cell in Temptable3 3px of bottom padding, except columns 3 and 5.
		// Every child of the table is cast to TableRow, so the table must hold only rows at this
		// point.
		for(int i=0;i<Temptable3.getChildCount();i++){
			TableRow tr = (TableRow)Temptable3.getChildAt(i);
			for(int j=0;j<tr.getChildCount();j++){
				if(tr.getChildAt(j) instanceof TextView && j!=3 && j!=5)
					((TextView)tr.getChildAt(j)).setPadding(0,0,0,3);
			}
		}
		
		//Set the Image for BS trader
		if(ConnectionTool.isContainTrade){
			image_bid.setImageResource(R.drawable.btn_buy_v2);
			image_ask.setImageResource(R.drawable.btn_sell_v2);

			// Buy button: opens an order ticket pre-filled with the current code and the bid price
			// text.
			image_bid.setOnClickListener(new View.OnClickListener(){
				public void onClick(View v){
					// Nothing happens before a code is set or while the bid is blank, for example
					// right after clearAll.
					if(_code.equals("") || bid.getText().equals("")){
						return;
					}
					// A bid text that is not a plain number, such as formatted text, lands in the
					// catch and is only logged.
					try{
						double bidPrice = Double.parseDouble(bid.getText().toString());
						
						Intent i = new Intent();
						// The ticket is built against the parent activity and shown as a popup by
						// the grandparent ScrollableTabActivity rather than started directly.
						i.setClass(getParent(), BidAskTicket.class);
						Bundle extras = new Bundle();
						extras.putString("STOCK_CODE", _code); //stock code
						extras.putString("BID_ASK",    "B");             //buy:B ; sell:A
						extras.putBoolean("SET_NOMINAL_PRICE", false);
						extras.putString("ALLOW_ACTION",  "C");
						extras.putDouble("PRICE", bidPrice);          //price
						extras.putBoolean("FLOAT_WIN", true);
						extras.putBoolean("RT_QUOTE", false);
						extras.putString("ORDER_ACTION",  "N");
						
						i.putExtras(extras);
						((ScrollableTabActivity)(getParent().getParent())).showPopupWindow(i);
					}catch(NumberFormatException NFE){
						Log.e("Quote", "NumberFormatException, when click image_bid. "+ "_code="+_code+ ", bid price ="+bid.getText());
					}
				}
			});

			// Sell button: the same flow as the buy button, but it uses the ask price and BID_ASK
			// "A".
			image_ask.setOnClickListener(new View.OnClickListener(){
				public void onClick(View v){
					if(_code.equals("") || ask.getText().equals("")){
						return;
					}
					try{
						double askPrice = Double.parseDouble(ask.getText().toString());
						
						Intent i = new Intent();
						i.setClass(getParent(), BidAskTicket.class);
						Bundle extras = new Bundle();
						extras.putString("STOCK_CODE", _code); //stock code
						extras.putString("BID_ASK",    "A");             //buy:B ; sell:A
						extras.putBoolean("SET_NOMINAL_PRICE", false);
						extras.putString("ALLOW_ACTION",  "C");
						extras.putDouble("PRICE", askPrice);           //price
						extras.putBoolean("FLOAT_WIN", true);
						extras.putBoolean("RT_QUOTE", false);
						extras.putString("ORDER_ACTION",  "N");
						
						i.putExtras(extras);
						((ScrollableTabActivity)(getParent().getParent())).showPopupWindow(i);
					}catch(NumberFormatException NFE){
						Log.e("Quote", "NumberFormatException, when click image_ask. "+ "_code="+_code+ ", ask price ="+ask.getText());
					}
				}
			});
			
		}else {	    
			//For no BS trader 
			image_bid.setImageResource(R.drawable.btn_bid_dl); 
			image_ask.setImageResource(R.drawable.btn_ask_dl); 
		}

		
		//Group the bid/ask TextViews of each depth together
		//===========================================================
		bidaskViews.add(Tempbid1);
		bidaskViews.add(Tempbid1_1);
		bidaskViews.add(Tempask1);
		bidaskViews.add(Tempask1_1);
		
		bidaskViews.add(Tempbid2);
		bidaskViews.add(Tempbid2_1);
		bidaskViews.add(Tempask2);
		bidaskViews.add(Tempask2_1);
		
		bidaskViews.add(Tempbid3);
		bidaskViews.add(Tempbid3_1);
		bidaskViews.add(Tempask3);
		bidaskViews.add(Tempask3_1);
		
		bidaskViews.add(Tempbid4);
		bidaskViews.add(Tempbid4_1);
		bidaskViews.add(Tempask4);
		bidaskViews.add(Tempask4_1);
		
		bidaskViews.add(Tempbid5);
		bidaskViews.add(Tempbid5_1);
		bidaskViews.add(Tempask5);
		bidaskViews.add(Tempask5_1);
		
		bidaskViews.add(Tempbid6);
		bidaskViews.add(Tempbid6_1);
		bidaskViews.add(Tempask6);
		bidaskViews.add(Tempask6_1);
		
		bidaskViews.add(Tempbid7);
		bidaskViews.add(Tempbid7_1);
		bidaskViews.add(Tempask7);
		bidaskViews.add(Tempask7_1);
		
		bidaskViews.add(Tempbid8);
		bidaskViews.add(Tempbid8_1);
		bidaskViews.add(Tempask8);
		bidaskViews.add(Tempask8_1);
		
		bidaskViews.add(Tempbid9);
		bidaskViews.add(Tempbid9_1);
		bidaskViews.add(Tempask9);
		bidaskViews.add(Tempask9_1);
		
		bidaskViews.add(Tempbid10);
		bidaskViews.add(Tempbid10_1);
		bidaskViews.add(Tempask10);
		bidaskViews.add(Tempask10_1);
		
		// Slices the flat list into ten groups of four, so updateSummaryText can address one depth
		// by index.
		for (int i=0;i<10;i++) {
			bidaskViewsMap.put(i, 
					   new TextView[]{
							   bidaskViews.get(i*4),	   bidaskViews.get(i*4+1),
							   bidaskViews.get(i*4+2), bidaskViews.get(i*4+3)});
		}
		//===========================================================
		
		transViews.add(Templast1_1);
		transViews.add(Templast1_2);
		transViews.add(Templast1_3);
		transViews.add(Templast1_4);
		
		transViews.add(Templast2_1);
		transViews.add(Templast2_2);
		transViews.add(Templast2_3);
		transViews.add(Templast2_4);
		
		transViews.add(Templast3_1);
		transViews.add(Templast3_2);
		transViews.add(Templast3_3);
		transViews.add(Templast3_4);
		
		transViews.add(Templast4_1);
		transViews.add(Templast4_2);
		transViews.add(Templast4_3);
		transViews.add(Templast4_4);
		
		transViews.add(Templast5_1);
		transViews.add(Templast5_2);
		transViews.add(Templast5_3);
		transViews.add(Templast5_4);
		
		// The same slicing for the five trade rows held in transViews.
		for (int i=0;i<5;i++) {
			lastViewsMap.put(i, 
					   new TextView[]{
							   transViews.get(i*4),	   transViews.get(i*4+1),
							   transViews.get(i*4+2), transViews.get(i*4+3)});
		}		
		// Index positions in this array drive the styling loop below: 0 is codename (never
		// assigned, and skipped by the loop), 4 to 25 are depths 1 to 5, 26 to 31 are the pecent
		// views, 32 to 51 are the trade rows and 52 to 71 are depths 6 to 10.
		View[] fvalue ={codename,nominal,
				updown,updown_num,
				Tempbid1,Tempbid1_1,Tempask1,Tempask1_1,
				Tempbid2,Tempbid2_1,Tempask2,Tempask2_1,
				Tempbid3,Tempbid3_1,Tempask3,
				Tempbid3_1,Tempask3,Tempask3_1,
				Tempbid4,Tempbid4_1,Tempask4,Tempask4_1,
				Tempbid5,Tempbid5_1,Tempask5,Tempask5_1,pecent3,pecent4,pecent5,pecent6,pecent7 ,pecent8 ,
				Templast1_1,Templast1_2,Templast1_3,Templast1_4,
				Templast2_1,Templast2_2,Templast2_3,Templast2_4,
				Templast3_1,Templast3_2,Templast3_3,Templast3_4,
				Templast4_1,Templast4_2,Templast4_3,Templast4_4,
				Templast5_1,Templast5_2,Templast5_3,Templast5_4,
				Tempbid6,Tempbid6_1,Tempask6,Tempask6_1,
				Tempbid7,Tempbid7_1,Tempask7,Tempask7_1,
				Tempbid8,Tempbid8_1,Tempask8,Tempask8_1,
				Tempbid9,Tempbid9_1,Tempask9,Tempask9_1,
				Tempbid10,Tempbid10_1,Tempask10,Tempask10_1};
		// Starts at 1, and the null check skips any view that is missing from the layout.
		for(int i=1; i<fvalue.length; i++){
			if(fvalue[i] != null && fvalue[i] instanceof TextView){				
				// Indexes 30 and 31 are pecent7 and pecent8, which keep their layout colour.
				if(i != 30 && i != 31)	
					((TextView) fvalue[i]).setTextColor( (int) this.getResources().getColor(R.color.black));
					// This line and the one below sit outside the colour test because there are no
					// braces, so they apply to indexes 30 and 31 too.
					if(i >= 4) //Bid price and ask price, size_1 is bold
						((TextView) fvalue[i]).getPaint().setFakeBoldText(true);				
					// Size 15 applies only to the bid/ask depth cells, 4 to 25 and 52 onward, and
					// not to the trade rows.
					if((i >= 4 && i <= 25) || (i >= 52) )
						((TextView) fvalue[i]).setTextSize(15);
			}			
		}
		// Must run before any sendRequest, which happens in onResume after onCreate, or the field
		// list sent would be empty.
		initFields();
		Display display =  getWindowManager().getDefaultDisplay();
		screen_width = display.getWidth();


		//ajust10depthsScroll for Android
		below5lines = (RelativeLayout)this.findViewById(R.id.below5lines);
		tempScorll = (ScrollView)this.findViewById(R.id.TempScorll);
		queue_parent = (RelativeLayout)this.findViewById(R.id.queue_parent);
		tablerow_pecent0 = (TableRow)this.findViewById(R.id.tablerow_pecent0);
		tablerow_templast0 = (TableRow)this.findViewById(R.id.tablerow_templast0);
		tablerow_templast3 = (TableRow)this.findViewById(R.id.tablerow_templast3);
		
		
		queue_more = (TextView)this.findViewById(R.id.queue_more);
		// The label takes 1.2/5 of the screen width. For example, 480px gives 115px.
		queue_more.setWidth((int)(ConnectionTool.ScreenWidth *1.2/5));
		queue_moreimg = (ImageView)this.findViewById(R.id.queue_moreimg);
		// On screens wider than 480px the image is stretched horizontally only. For example, 720px
		// gives a 1.5x X scale.
		if(ConnectionTool.ScreenWidth > 480){//scale for 480
			Matrix matrix=queue_moreimg.getImageMatrix();
			if(matrix==null){
				matrix=new Matrix();
				matrix.reset();
			}
			matrix.postScale(ConnectionTool.ScreenWidth/480f,1f);
			queue_moreimg.setImageMatrix(matrix);
		}
		
		// The layout is not measured yet in onCreate, so sizing is deferred to the polling thread
		// and message 113.
		wait_for_height.start();
	}

	// Waits until the rows are laid out, then asks the handler to adjust the 10 depths scroll
	Thread wait_for_height = new Thread(){
		@Override
		public void run() {
			// The row views of depth 5 and depth 10 are the TableRows measured in
			// ajust10depthsScroll.
			View v5 = (View)Tempbid5.getParent();	
			View v10 = (View)Tempbid10.getParent();
			while(true){
				// Any zero height, top or bottom means layout has not finished. The thread sleeps
				// 100ms and checks again, and it keeps polling for as long as any value stays
				// zero.
				if ( (Tempbid5.getHeight() == 0 ) ||(Tempbid5.getTop()+v5.getTop() == 0) || (v10.getBottom() == 0)||(queue_parent.getBottom() == 0) ||(tempScorll.getTop() == 0)){
					try {
						sleep(100);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}else{
					break;
				}
			}
			// View sizes are changed on the UI thread via the handler, not from this worker
			// thread.
			mHandler.sendEmptyMessage(113);
		}
	};
	
	/**
	 * Switches the subscription to a new code. An empty code, or no network, leaves the current
	 * subscription and _code unchanged.
	 */
	public void sendRequest(String code, String requestType) {
		if (code.equals(""))
			return;
		
		//Call checkNetwork() everytime sending command.
		if (!ConnectionTool.checkNetwork()) {
			// On a failed network check the error is reported and nothing is cleared.
			ProcessorController.processorNetError(1);
			return;
		}
		
		List<String> codes = new ArrayList<String>();
		codes.add(code);

		// The old code's fields are unsubscribed first. On the first call _codes is empty, so the
		// remove command carries no codes.
		ConnectionTool.tcpConnectController.getTCPSender().sendRemoveQuoteCommand(_codes, fieldIDs);
		
		//Clear all data
		this.clearAll();

		// The views are blanked before the add command, so no values from the previous code stay
		// on screen.
		ConnectionTool.tcpConnectController.getTCPSender().sendAddQuoteCommand("1", codes, fieldIDs, requestType);
		
		// _code is updated only after the add command, and from then on _refresh accepts only this
		// code.
		_code = code;
		_codes.clear();
		_codes.add(_code);
		
	}
	
	/**
	 * Blanks the quote views and empties the trade buffer, so the next code starts with no
	 * leftover trades. The bar segments are made INVISIBLE rather than GONE, so they keep their
	 * layout space.
	 */
	private void clearAll(){
		transStructList.clear();		
		for(TextView tv: bidaskViews ){
			tv.setText("");
		}			
		for(TextView tv: transViews ){
			tv.setText("");
		}
		arrow_img.setVisibility(View.GONE);
		nominal.setText("");
		updown.setText("");
		updown_num.setText("");
		ask.setText("");
		bid.setText("");
		pecent3.setVisibility(View.INVISIBLE);
		pecent4.setVisibility(View.INVISIBLE);
		pecent5.setVisibility(View.INVISIBLE);
		pecent6.setVisibility(View.INVISIBLE);
		pecent7.setText("");
		pecent8.setText("");
	}
	
	/**
	 * Unsubscribes the current code when a controller and sender exist. Any exception is printed
	 * and swallowed, so onPause cannot fail here.
	 */
	public void removeRequest() {
		try{
		if(ConnectionTool.tcpConnectController!=null && ConnectionTool.tcpConnectController.getTCPSender() != null) {
		ConnectionTool.tcpConnectController.getTCPSender().sendRemoveQuoteCommand(_codes, fieldIDs);
		}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Called once from onCreate. A second call would append duplicate IDs to fieldIDs.
	 */
	private void initFields() {
		for (int i = 0; i < fid.length; i++) {
				fieldIDs.add(fid[i]);
		}
	}
	
	/**
	 * Fits the panel below depth 5 into the screen and wires the tap that slides it down to reveal
	 * depths 6 to 10. It relies on measured view positions, so it runs only after wait_for_height.
	 */
	private void ajust10depthsScroll(){
		 RelativeLayout.LayoutParams rl  = (RelativeLayout.LayoutParams)below5lines.getLayoutParams();
		 RelativeLayout.LayoutParams rls  = (RelativeLayout.LayoutParams)tempScorll.getLayoutParams();
		 RelativeLayout.LayoutParams layoutParams  = (RelativeLayout.LayoutParams)queue_moreimg.getLayoutParams();
		 View v5 =  (View)Tempbid5.getParent();
		 View v6 =  (View)Tempbid6.getParent();
		 View v10 = (View)Tempbid10.getParent();
		// Height the panel needs: the top of the bar table plus the bar row plus the bottom of
		// trade row 3, minus half a depth row.
		int below_rows4height = 
			((View)tablerow_pecent0.getParent()).getTop() + 
		   	  tablerow_pecent0.getHeight() + 
		   	  tablerow_templast3.getBottom() - 
		   	  v5.getHeight()/2;
		int above_rows5height = v5.getBottom();
		// Space available between the top of the scroll area and the bottom of the parent.
		int height = queue_parent.getBottom() - 
				tempScorll.getTop();
		int height_v10 = v10.getBottom();
		// Height of the bar table's top, the bar row and the first trade row, which must stay
		// visible below the depths.
		int height_t = 	((View)tablerow_pecent0.getParent()).getTop() +
						tablerow_pecent0.getHeight() +
						   tablerow_templast0.getHeight();
		// The slide is the gap from depth 5 to depth 10 when it fits, and otherwise the space that
		// is left. For example, height 800, height_t 200, depth-10 bottom 500 and depth-5 bottom
		// 250 give 250; with height 600 they give 600-200-250 = 150.
		if((height - height_t) > height_v10)
			below5lines_endIncrease = height_v10 - v5.getBottom();
		else
			below5lines_endIncrease = height - height_t - v5.getBottom(); 
		// When the panel does not fit under five full depths, the scroll area is cut to depth 5
		// and the panel overlaps half of that row, so the slide grows by that half row.
		if(below_rows4height + above_rows5height  > height ){
			rls.height = v5.getBottom();
			rl.topMargin = v5.getBottom() - v5.getHeight()/2;
			below5lines_endIncrease = below5lines_endIncrease + v5.getHeight()/2;
			
		}else{
			// Otherwise the panel starts exactly at depth 5 and the scroll area reaches depth 6,
			// which the panel hides.
			rl.topMargin = (int)(v5.getBottom());
			rls.height = v6.getBottom();
			// Adds a spacer of half a row height to the end of the depth table, 10px wide.
			Temptable3.addView(new TextView(this),
                    new TableLayout.LayoutParams(10,v5.getHeight()/2));			
		}
		below5lines.setLayoutParams(rl);
		tempScorll.setLayoutParams(rls);
		
		
				
		// Both animations capture below5lines_endIncrease now, so they must be built after it is
		// final.
		final TranslateAnimation ta_down = new TranslateAnimation(0,0,0,below5lines_endIncrease);
		final TranslateAnimation ta_up = new TranslateAnimation(0,0,below5lines_endIncrease,0);
		
		// Both animations last 500ms. The real layout is moved in the end listeners, because a
		// TranslateAnimation shifts only the drawing and not the view's layout position.
		ta_down.setDuration(500);
		ta_down.setFillEnabled(true);
		ta_up.setDuration(500);
		ta_up.setFillEnabled(true);
		
		ta_down.setAnimationListener(new Animation.AnimationListener(){
			public void onAnimationStart(Animation animation) {
			}
			public void onAnimationRepeat(Animation animation) {
			}
			// Commits the slide: the top margin moves down by the same distance the animation
			// drew, and the label switches to the close state.
			public void onAnimationEnd(Animation animation) {
				RelativeLayout.LayoutParams rl = (RelativeLayout.LayoutParams)below5lines.getLayoutParams();
				 rl.topMargin = rl.topMargin + below5lines_endIncrease;
				 below5lines.setLayoutParams(rl);
				 below5lines.setEnabled(true);
				 queue_moreimg.setImageResource(R.drawable.curtain_10depths_close);
				 queue_more.setText(Queue.this.getResources().getString(R.string.queue10depths_close));
			}
		});

		ta_up.setAnimationListener(new Animation.AnimationListener(){
			public void onAnimationStart(Animation animation) {
			}
			public void onAnimationRepeat(Animation animation) {
			}
			// After sliding back up, the scroll area shrinks by the slide distance and scrolls to
			// the top, so depths 6 to 10 are hidden again.
			public void onAnimationEnd(Animation animation) {
				 below5lines.setEnabled(true);
				 RelativeLayout.LayoutParams rls  = (RelativeLayout.LayoutParams)tempScorll.getLayoutParams();
				 rls.height = rls.height - below5lines_endIncrease;
				 tempScorll.fullScroll(ScrollView.FOCUS_UP);
				 tempScorll.setLayoutParams(rls);
				 queue_moreimg.setImageResource(R.drawable.curtain_10depths_open);
				 queue_more.setText(Queue.this.getResources().getString(R.string.queue10depths_open));
			}
		});

		// Toggles the panel on a tap. It returns false, so the event is not consumed and the
		// view's own handling still runs.
		below5lines.setOnTouchListener(new View.OnTouchListener(){
			@Override
			public boolean onTouch(android.view.View v, MotionEvent e) {
				Log.e("below5lines_down", "below5lines_down");
				switch(e.getAction()){
				case MotionEvent.ACTION_DOWN:
					currentTouchX = e.getX();
					break;
				case MotionEvent.ACTION_UP:
					// A release more than 100px sideways from the press counts as a swipe and is
					// ignored. For example, 40px toggles and 150px does nothing.
					distanceX = Math.abs(e.getX() - currentTouchX);		
					if(distanceX > 100){
						break;
					}
					RelativeLayout.LayoutParams rls  = (RelativeLayout.LayoutParams)tempScorll.getLayoutParams();
					// Disabling the view stops this listener from getting touches until an
					// animation's end listener enables it again, so taps during a slide are
					// ignored.
					below5lines.setEnabled(false);
					// Sliding down first grows the scroll area, so rows 6 to 10 are already
					// visible as the panel moves away.
					if(!below5lines_down){
						below5lines_down = true;
						rls.height = rls.height + below5lines_endIncrease;
						tempScorll.setLayoutParams(rls);
						below5lines.startAnimation(ta_down);
					}else{
						// Sliding up first moves the margin back and then animates from
						// +endIncrease to 0, so the panel appears to start where it was.
						below5lines_down = false;
						RelativeLayout.LayoutParams rl = (RelativeLayout.LayoutParams)below5lines.getLayoutParams();
						rl.topMargin =  rl.topMargin - below5lines_endIncrease;
						below5lines.setLayoutParams(rl);
						below5lines.startAnimation(ta_up);
					}
					break;
				default:
					break;
				}
				return false;
			}	
		});
	}	
	
	/**
	 * Returns the summary string as given. The bid and ask number cells pass through it.
	 */
	private String formatSummary(String summary){
		String returnValue = summary;
		return returnValue;
	}
	
	/**
	 * Updates only the depths 0 to 9 that the map contains, so a depth missing from an update
	 * keeps its previous text.
	 */
	private void updateSummaryfor81and241(BidAskSummaryMap bidMap) {
		TextView[] currentTvs;
		for(int i=0;i<10;i++){
		if(bidMap.containKey(i)) {	
				// A present key with a null struct is treated as an empty struct, which changes no
				// text.
				BidAskSummaryStruct	struct = bidMap.getStruct(i)	==null?
						new  BidAskSummaryStruct():bidMap.getStruct(i);
				 currentTvs = bidaskViewsMap.get(i);  
				 updateSummaryText(struct,currentTvs);
		}
		}
	}
	/**
	 * Writes each non-null value to its cell: bid volume, bid number, ask volume, ask number. A
	 * null value leaves the old text.
	 */
	private void updateSummaryText(BidAskSummaryStruct summary,TextView[] tvs){
		if(summary.getBidVolume()!=null)
			 tvs[0].setText(summary.getBidVolume());
		 if(summary.getBidNumber()!=null)
			 tvs[1].setText(formatSummary(summary.getBidNumber()));
		 if(summary.getAskVolume()!=null)
			 tvs[2].setText(summary.getAskVolume());
		 if(summary.getAskNumber()!=null)
			 tvs[3].setText(formatSummary(summary.getAskNumber()));
	}
	/**
	 * Appends the new trades to the buffer and redraws the trade rows newest first.
	 */
	private void updateLastText(TransQueueStruct transQueueStruct) {

		// get transStructList
		for (int i = 0; i < transQueueStruct.size(); i++) {
			// At the cap, the oldest trade is dropped before each append. For example, 5 stored
			// plus 3 new leaves the newest 5: the last 2 old ones and the 3 new ones.
			if (transStructList.size() >= translength) {
				transStructList.remove(0);
			}
			transStructList.add((TransStruct) transQueueStruct.getTransQueueStruct().get(i));
		}

		// display to TextView
		int j = 0;
		// Walks the buffer backwards, so the newest trade goes to row 0. With fewer than five
		// trades, the lower rows keep their text until clearAll.
		for (int i = transStructList.size() - 1; i >= 0; i--) {
			TransStruct ts = transStructList.get(i);
			TextView[] currentTvs = lastViewsMap.get(j); 
			currentTvs[0].setText(ts.getTime() + " "+ts.getTransType());
			currentTvs[1].setText(ts.getBidAskFlag());
			currentTvs[2].setText(String.valueOf(StringUtil.formatLongWithBMK(ts.getVolume())));
			currentTvs[3].setText(String.valueOf(StockFormatter.format3decimals(3, ts.getPrice().doubleValue())));
			
			// The colour comes from the flag: "A" uses R.color.bid, "B" uses R.color.ask, and any
			// other flag stays black.
			int color = getResources().getColor(R.color.black);
			if( ts.getBidAskFlag().equals("A") )		color = getResources().getColor(R.color.bid);
			else if( ts.getBidAskFlag().equals("B") )	color = getResources().getColor(R.color.ask); 
			
			currentTvs[0].setTextColor(color);
			currentTvs[1].setTextColor(color);
			currentTvs[2].setTextColor(color);
			currentTvs[3].setTextColor(color);
			
			// The price of the top row, the latest trade, is always shown in red, over the flag
			// colour.
			if(j == 0)	currentTvs[3].setTextColor(Color.RED);
			j++;
		}

	}

	/**
	 * Applies one queued batch to the screen. Only entries whose code equals _code are used, and
	 * only fields present in the map are touched; a present key with a null value blanks its view.
	 */
	private void _refresh(QuoteQueue quoteQueue) {
				
				((ScrollableTabActivity) (getParent().getParent())).hideByChgStock(_code);
				
				// hideByChgStock is called with the current code before any entry is read, even
				// when no entry matches it.
				List<QuoteStruct> list = quoteQueue.getQueue();

				for (QuoteStruct qs : list) {
					if (qs.getCode().equals(_code)) {
						Map<String, Object> fieldValueMap = qs.getFieldValueMap();

						//Changes
						if (fieldValueMap.containsKey("34")) {
							// The nominal price also picks its colour and arrow from field 40 via
							// ColorArrowUtil. array[2] is used as the arrow's visibility.
							nominal.setText((fieldValueMap.get("34")) == null ? "" : StockFormatter.formatnormal(String.valueOf((Double)fieldValueMap.get("34"))));
							//Change text color and Arrow
							int[] array = ColorArrowUtil.getCurrentColorArrowInt(this,fieldValueMap.get("40"),R.color.black);
							nominal.setTextColor(array[0]);
							arrow_img.setBackgroundResource(array[1]);
							arrow_img.setVisibility(array[2]);
						}
						// Shown as a bracketed percentage to 3 decimals, for example (1.250%).
						if (fieldValueMap.containsKey("36"))
							updown.setText((fieldValueMap.get("36")) == null ? "" : "(" +StockFormatter.format3decimals(3, ((Double) fieldValueMap.get("36")).doubleValue())+ "%)");
						// Positive values get a leading "+". Zero and negative values are shown as
						// formatted.
						if (fieldValueMap.containsKey("40"))
							updown_num.setText((fieldValueMap.get("40")) == null ? "" : ((Double)fieldValueMap.get("40")).doubleValue()>0 ? "+"+StockFormatter.format3decimals(3, ((Double) fieldValueMap.get("40")).doubleValue()) : StockFormatter.format3decimals(3, ((Double) fieldValueMap.get("40")).doubleValue()));
						//Change Bid , Ask
						if (fieldValueMap.containsKey("53"))
							bid.setText((fieldValueMap.get("53")) == null ? "" : StockFormatter.formatnormal(String.valueOf((Double)fieldValueMap.get("53"))));
						if (fieldValueMap.containsKey("52"))
							ask.setText((fieldValueMap.get("52")) == null ? "" : StockFormatter.formatnormal(String.valueOf((Double)fieldValueMap.get("52"))));
							

						// Fields 81 and 241 both feed the same ten depth rows. A value that is not
						// a BidAskSummaryMap blanks all forty depth views.
						if (fieldValueMap.containsKey("81")) {
							if (fieldValueMap.get("81")!=null && fieldValueMap.get("81") instanceof BidAskSummaryMap) {
								BidAskSummaryMap bidMap = (BidAskSummaryMap) fieldValueMap.get("81");
								updateSummaryfor81and241(bidMap);
						}else{
							for(TextView tv: bidaskViews ){
								tv.setText("");
							}
						}
					}
					if(fieldValueMap.containsKey("241")){
						if(fieldValueMap.get("241")!=null && fieldValueMap.get("241") instanceof BidAskSummaryMap) {
							BidAskSummaryMap bidMap = (BidAskSummaryMap) fieldValueMap.get("241");
							updateSummaryfor81and241(bidMap);
						}else{
							for(TextView tv : bidaskViews){
								tv.setText("");
							}
						}
					}

						// Sizes the four bar segments. A missing or wrong-typed value hides them
						// and blanks both percentage labels.
						if (fieldValueMap.containsKey("88")) {
							if (fieldValueMap.get("88")!=null && fieldValueMap.get("88") instanceof BuySellBarStruct) {
								BuySellBarStruct buySellBarStruct = (BuySellBarStruct) fieldValueMap.get("88");
								// Usable width is the screen minus 24dp. For example, 480px at
								// density 1.5 gives 444; bidPer 0.6 gives 266.4, and bidAMPer 0.5
								// gives about 133px.
								double bidwidth = (screen_width - 24 * ConnectionTool.density) * buySellBarStruct.getBidPer();
								double askwidth = (screen_width - 24 * ConnectionTool.density) * buySellBarStruct.getAskPer();
								double bidAMwidth = (bidwidth * buySellBarStruct.getBidAMPer());
								double bidPMwidth = (bidwidth * buySellBarStruct.getBidPMPer());
								double askAMwidth = (askwidth * buySellBarStruct.getAskAMPer());
								double askPMwidth = (askwidth * buySellBarStruct.getAskPMPer());
								//pecent7 and pecent8 are TV
								pecent8.setText(String.valueOf(Math.round(buySellBarStruct.getBidPer()*100))+"%");
								pecent7.setText(String.valueOf(Math.round(buySellBarStruct.getAskPer()*100))+"%");
								System.out.println((int)bidAMwidth+" "+(int)bidPMwidth+" "+(int)askAMwidth+" "+(int)askPMwidth);
								// The segment order left to right is ask AM, ask PM, bid PM, bid
								// AM. The widths are truncated to int.
								pecent3.setWidth((int)askAMwidth);
								pecent4.setWidth((int)askPMwidth);
								pecent5.setWidth((int)bidPMwidth);
								pecent6.setWidth((int)bidAMwidth);
								pecent3.setVisibility(View.VISIBLE);
								pecent4.setVisibility(View.VISIBLE);
								pecent5.setVisibility(View.VISIBLE);
								pecent6.setVisibility(View.VISIBLE);
						}else{
							pecent3.setVisibility(View.INVISIBLE);
							pecent4.setVisibility(View.INVISIBLE);
							pecent5.setVisibility(View.INVISIBLE);
							pecent6.setVisibility(View.INVISIBLE);
							//pecent7 and pecent8 are TV
							pecent7.setText("");
							pecent8.setText("");
						}
					}

					// Trades are appended only when field 82 holds a TransQueueStruct. Otherwise
					// the trade rows are left as they were.
					if ((fieldValueMap.containsKey("82"))
							&& fieldValueMap.get("82") != null
							&& fieldValueMap.get("82") instanceof TransQueueStruct) {
						TransQueueStruct transQueueStruct = (TransQueueStruct) fieldValueMap.get("82");
						this.updateLastText(transQueueStruct);
					}		
					try{
						// Stores the shown stock only when fields 84, 2 and 201 are all present.
						// The code, field 84 and field 201 are parsed as integers, and 1 is added
						// to field 201.
						if (fieldValueMap.containsKey("84") && fieldValueMap.containsKey("2") && fieldValueMap.containsKey("201")){
						// A null field 84 becomes "", which Integer.parseInt rejects, so that case
						// ends in the catch below.
						String ms = fieldValueMap.get("84") == null ? "" :String.valueOf((Long) fieldValueMap.get("84"));
						//Store the quote being displayed
						Util.updateStockInfo(Integer.parseInt(_code), CodeNameProcess.processCodeName(fieldValueMap.get("2"),fieldValueMap.get("3"),fieldValueMap.get("4")),0.0, Integer.parseInt(ms),(Integer.parseInt((String) fieldValueMap.get("201")) + 1),(String) fieldValueMap.get("85"));
						}
					}catch(NumberFormatException NFE){
						Log.e(getClass().getName(), "Code error");
					}
					
					//Do nothing if updateType is 1
					//Reset the pressed flag of the flip tab
					if(ConnectionTool.updateType.equals("0") &&  ((QuoteMain_Flip)(getParent())).isPressed == true){
						((QuoteMain_Flip)(getParent())).isPressed = false;
					}					
					
				}
			}
	}

	/**
	 * Created with the activity, so it runs on the UI thread. Message 201 re-requests the searched
	 * code, 113 sizes the panel, and any other message applies one queued batch.
	 */
	public Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
				if (msg.what == 201) {
					sendRequest(ConnectionTool.searching_code, "1");
				} else if (msg.what == 113) {
					ajust10depthsScroll();
				} else {

					// Each message consumes at most one batch, oldest first. Extra messages on an
					// empty queue do nothing.
					if (quoteQueueList.size() > 0) {

						_refresh(quoteQueueList.get(0));
						quoteQueueList.remove(0);
					}

				}

		}
	};

	// Resume and Pause for add and remove the request.
	@Override
	protected void onResume() {
		// Every resume resubscribes the searched code, with request type "2" when updateType is
		// "1" and type "1" otherwise.
		super.onResume();
		//Add quote reuest when resume
		if (ConnectionTool.updateType.equals("1")) sendRequest(ConnectionTool.searching_code, "2");
		else{
			sendRequest(ConnectionTool.searching_code, "1");
		}
	}

	@Override
	protected void onPause() {
		//remove quote request one pause
		super.onPause();
		// The subscription is removed on pause only when updateType is "1". In other modes it
		// stays active while paused.
		if (ConnectionTool.updateType.equals("1")) removeRequest();
	}

}
