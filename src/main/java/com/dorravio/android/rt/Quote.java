/*
 * Shows a quote for the code held in ConnectionTool.searching_code, inside a nested tab activity.
 * sendRequest clears the fields and fetches the quote on a background thread. DLQuoteFormatter
 * parses it into resultMap, then an empty message to mHandler runs _refresh on the UI thread.
 * _refresh fills the views, saves the search as a recent stock and updates the parent
 * QuoteMain_Flip. When trading is enabled, the bid and ask images open a BidAskTicket popup priced
 * from the displayed value. onCreate must run first, because fvalue, dlq and lan are set there.
 */
package com.dorravio.android.rt;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.TextPaint;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.dorravio.android.CodeNameProcess;
import com.dorravio.android.ConnectionTool;
import com.dorravio.android.R;
import com.dorravio.android.ScrollableTabActivity;
import com.dorravio.android.quote.DLQuoteFormatter;
import com.talrotia.storage.struct.RecentSearchStruct;
import com.talrotia.utilities.CodeTypeFormatter;
import com.talrotia.utilities.ColorArrowUtil;
import com.talrotia.utilities.StockFormatter;
import com.telvezo.Activity.BidAskTicket;
import com.telvezo.util.Util;

import java.util.HashMap;

/**
 * The getParent casts assume this activity sits in a QuoteMain_Flip, whose own parent is a
 * ScrollableTabActivity.
 */
public class Quote extends Activity {
	
	
	
	/**
	 * Sent as the lang request parameter: "schi" when ConnectionTool.checkLan("sc") is true,
	 * otherwise "chi".
	 */
	String lan;
	ImageView rotate;
	/**
	 * Spins the rotate image on each resume; the listener makes the image visible only while the
	 * animation runs.
	 */
	Animation ani;
	
	DLQuoteFormatter dlq;
	/**
	 * Written by the worker thread in sendRequest and read by _refresh after the handler message;
	 * each request replaces the whole map.
	 */
	HashMap<String, String> resultMap;
	TextView turnover, NoofTr, ask, bid, high, low, previousclose, open, volume, boardlot, spread, peratio, q52whigh, q52wlow, listprice, marketcap, yield, currency, updown, updown_num, nominal;
	/**
	 * Label views whose captions _refresh changes to match the code type.
	 */
	TextView listprice_t, marketcap_t, peratio_t, yield_t;
	CodeTypeFormatter cf;
	TableLayout Temptable2;
	ImageView arrow_img;
	String imei;
	String searchcode = "";
	ImageView image_bid, image_ask;
	TextView codename;
	TextView quotecount;
	/**
	 * Type from the last response; it stays from an earlier refresh when the key is absent, and
	 * becomes "Stock" when empty. It picks which labels and values fill the yield and P/E rows.
	 */
	private String codetype;
	/**
	 * The order matters: index 0 is nominal, which the colouring loop skips, and indices 5 onward
	 * (high and after) get bold styling; clearAll also walks this array.
	 */
	View[] fvalue;
	/**
	 * Label plus a colon, so a count of 12 shows as the label text followed by ":12".
	 */
	String quotecount_title;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.e("error", "QUOTE onCreate");

		super.onCreate(savedInstanceState);
		setContentView(R.layout.quote);
		NoofTr = (TextView) findViewById(R.id.NoofTr);
		ask = (TextView) findViewById(R.id.ask);
		bid = (TextView) findViewById(R.id.bid);
		boardlot = (TextView) findViewById(R.id.boardlot);
		high = (TextView) findViewById(R.id.high);
		low = (TextView) findViewById(R.id.low);
		arrow_img = (ImageView) findViewById(R.id.arrow_img);
		nominal = (TextView) findViewById(R.id.nominal);
		open = (TextView) findViewById(R.id.open);
		peratio = (TextView) findViewById(R.id.peratio);
		previousclose = (TextView) findViewById(R.id.previousclose);
		q52whigh = (TextView) findViewById(R.id.q52whigh);
		q52wlow = (TextView) findViewById(R.id.q52wlow);
		spread = (TextView) findViewById(R.id.spread);
		turnover = (TextView) findViewById(R.id.turnover);
		updown = (TextView) findViewById(R.id.updown);
		updown_num = (TextView) findViewById(R.id.updown_num);
		volume = (TextView) findViewById(R.id.volume);
		yield = (TextView) findViewById(R.id.yield);
		currency = (TextView) findViewById(R.id.currency);
		listprice = (TextView) findViewById(R.id.listprice);
		marketcap = (TextView) findViewById(R.id.marketcap);
		Temptable2 = (TableLayout) findViewById(R.id.Temptable2);
		yield_t = ((TextView) findViewById(R.id.yield_t));
		peratio_t = ((TextView) findViewById(R.id.peratio_t));
		listprice_t = ((TextView) findViewById(R.id.listprice_t));
		marketcap_t = ((TextView) findViewById(R.id.marketcap_t));

		// Only these two labels get the field-name colour here; the others keep the colour set in
		// the layout.
		listprice_t.setTextColor(getResources().getColor(R.color.Quote_FieldName_Text));
		marketcap_t.setTextColor(getResources().getColor(R.color.Quote_FieldName_Text));

		codetype = "Stock";

		// Must follow setContentView, since it sizes the cells already in Temptable2.
		setSpecWidth(Temptable2);
		rotate = (ImageView) findViewById(R.id.rotate);
		// Hidden until the animation starts; the listener sets alpha 200 while it runs and 0 again
		// at its end.
		rotate.setAlpha(0);
		ani = AnimationUtils.loadAnimation(this, R.anim.my_rotate_action);
		ani.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				rotate.setAlpha(200);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				rotate.setAlpha(0);
			}
		});
		cf = new CodeTypeFormatter();

		image_bid = (ImageView) findViewById(R.id.image_bid);
		image_ask = (ImageView) findViewById(R.id.image_ask);
		// Without trading, the images only change drawables and get no click listener.
		if (ConnectionTool.isContainTrade) {
			image_bid.setImageResource(R.drawable.btn_buy_v2);
			image_ask.setImageResource(R.drawable.btn_sell_v2);

			image_bid.setOnClickListener(new View.OnClickListener() {
				double buyPrice;
				public void onClick(View v) {
					// A code and a displayed bid are required. The bid text is parsed as the order
					// price, so text that is not a plain number lands in the catch and is only
					// logged.
					if (!ConnectionTool.searching_code.equals("") && !bid.getText().equals("")) {
						try {
							buyPrice = Double.parseDouble(bid.getText().toString());
							Intent intent = new Intent();
							// The ticket opens as a popup through the grandparent
							// ScrollableTabActivity; "B" marks the bid side and PRICE carries the
							// parsed bid.
							intent.setClass(getParent(), BidAskTicket.class);

							Bundle bundle = new Bundle();
							bundle.putString("STOCK_CODE", ConnectionTool.searching_code);
							bundle.putString("BID_ASK", "B");
							bundle.putBoolean("SET_NOMINAL_PRICE", false);
							bundle.putString("ALLOW_ACTION", "C");
							bundle.putDouble("PRICE", buyPrice);
							bundle.putBoolean("FLOAT_WIN", true);
							bundle.putBoolean("RT_QUOTE", false);
							bundle.putBoolean("IS_QUOTE", true);
							bundle.putString("ORDER_ACTION", "N");
							
							intent.putExtras(bundle);
							((ScrollableTabActivity) getParent().getParent()).showPopupWindow(intent);
						} catch (NumberFormatException e) {
							Log.e("Quote", "NumberFormatException, when click image_bid. _code=" + ConnectionTool.searching_code + ", bid price =" + bid.getText());		
						}
					}
				}
			});

			image_ask.setOnClickListener(new View.OnClickListener() {
				double sellPrice;

				public void onClick(View v) {
					// Mirrors the bid handler, using the ask text as the price and "A" as the
					// side.
					if (!ConnectionTool.searching_code.equals("") && !ask.getText().equals("")) {
						try {
							sellPrice = Double.parseDouble(ask.getText().toString());
							
							Intent intent = new Intent();
							intent.setClass(getParent(), BidAskTicket.class);

							Bundle bundle = new Bundle();
							bundle.putString("STOCK_CODE", ConnectionTool.searching_code);
							bundle.putString("BID_ASK", "A");
							bundle.putBoolean("SET_NOMINAL_PRICE", false);
							bundle.putString("ALLOW_ACTION", "C");
							bundle.putDouble("PRICE", sellPrice);
							bundle.putBoolean("FLOAT_WIN", true);
							bundle.putBoolean("RT_QUOTE", false);
							bundle.putBoolean("IS_QUOTE", true);
							bundle.putString("ORDER_ACTION", "N");
							
							intent.putExtras(bundle);
							((ScrollableTabActivity) getParent().getParent()).showPopupWindow(intent);
						} catch (NumberFormatException e) {
							Log.e("Quote", "NumberFormatException, when click image_ask. _code=" + ConnectionTool.searching_code + ", ask price =" + ask.getText());
						}
					}
				}
			});
		}else {
			image_bid.setImageResource(R.drawable.btn_bid_dl);
			image_ask.setImageResource(R.drawable.btn_ask_dl);
		}
		
		//Set the value fields to black, except the nominal price
		fvalue = new View[] { nominal, updown, updown_num, bid, ask, high, low, previousclose, open, turnover, volume, NoofTr, boardlot, spread, peratio, yield, q52whigh, q52wlow, currency, listprice, marketcap };
	    // Starts at 1 so nominal keeps the colour _refresh derives from the change. Index 5 is
	    // high, so nominal, updown, updown_num, bid and ask keep normal weight.
	    for (int i = 1; i < fvalue.length; i++)
	    if (fvalue[i] != null && fvalue[i] instanceof TextView) {
	    	((TextView) fvalue[i]).setTextColor(getResources().getColor(R.color.black));
	    	if(i>=5){
	        	//fields from high onward: bold, larger, single line
	    		TextPaint tp = ((TextView) fvalue[i]).getPaint();
	    	    tp.setFakeBoldText(true);
	    	    ((TextView) fvalue[i]).setTextSize(17);
	    	    ((TextView) fvalue[i]).setSingleLine();
	        }
	    }	
		
		// Set after the loop so bid and ask end up blue and pink instead of black.
		bid.setTextColor(0xFF0092D1);
		ask.setTextColor(0xFFD62677);

		TelephonyManager mTelephonyMgr = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		imei = mTelephonyMgr.getDeviceId();
		lan = "";

		dlq = new DLQuoteFormatter();
		// Chooses the language sent with every request.
		if (ConnectionTool.checkLan("sc"))
			lan = "schi";
		else
			lan = "chi";

		// These views belong to the parent's layout and are written by _refresh on each refresh.
		codename = (TextView) getParent().findViewById(R.id.codename);
		quotecount = (TextView) getParent().findViewById(R.id.quotecount);
		quotecount_title = getResources().getString(R.string.quotecount) + ":";
	}

	/**
	 * Does nothing while no code is selected.
	 */
	public void sendRequest() {

		if (!ConnectionTool.searching_code.equals("")) {
			// Clears old values first so the previous stock's figures are not shown while the new
			// request is pending.
			clearAll();

			new Thread() {
				@Override
				public void run() {

					// Network work stays off the UI thread. For code 5 in "chi", the query ends in
					// "&code=5&lang=chi&feed=true" after the login timestamp.
					resultMap = dlq.formatDLQuote(ConnectionTool.get(ConnectionTool.quote_url + "?LOGIN_TIMESTAMP=" + ConnectionTool.dl_timestamp + "&code=" + ConnectionTool.searching_code + "&lang=" + lan + "&feed=true").toString());
					// Views cannot be touched from this thread, so the handler message makes
					// _refresh run on the UI thread.
					mHandler.sendEmptyMessage(0);
				}
			}.start();
		}
	}

	/**
	 * Besides emptying every value view, hides the arrow until a new change value decides its
	 * state.
	 */
	private void clearAll() {
		for (View v : fvalue)
			if (v != null && v instanceof TextView)
				((TextView) v).setText("");
		arrow_img.setVisibility(View.GONE);
		nominal.setText("");
		updown.setText("");
		updown_num.setText("");
	    ask.setText("");
	    bid.setText("");
	}

	/**
	 * Runs on the UI thread once resultMap is set. It records the search first. If the code-name
	 * check then fails, it hides the date and leaves the fields empty. Otherwise it fills every
	 * field.
	 */
	private void _refresh() {
		RecentSearchStruct rss = new RecentSearchStruct();

		// The recent-search record stores the name under the simplified or traditional slot,
		// depending on the language setting.
		rss.setCode(ConnectionTool.searching_code);
		if (ConnectionTool.checkLan("sc"))
			rss.setName_sc(StockFormatter.formatNoData(resultMap.get("name")));
		else
			rss.setName_tc(StockFormatter.formatNoData(resultMap.get("name")));
		rss.setName_eng(StockFormatter.formatNoData(resultMap.get("nameeng")));
		rss.setBoardLot(StockFormatter.formatNoData(resultMap.get("lot")));
		// Keeps only the first three characters of the currency; a value shorter than three, or
		// missing, passes null to formatNoData.
		rss.setCurrency(
				StockFormatter.formatNoData((resultMap.get("currency") == null)? null: (resultMap.get("currency").length()>=3)? resultMap.get("currency").substring(0,3): null ));
		rss.setSpreadType(StockFormatter.formatNoData(resultMap
				.get("spreadtype")));
		// The quote type is the first snapshot letter in upper case, e.g. "delay" gives "D".
		rss.setQuoteType(StockFormatter.formatNoData(resultMap.get("snapshot"))==null?null:
						( resultMap.get("snapshot").length() > 0 ?resultMap.get("snapshot").substring(0,1).toUpperCase():null));
		ConnectionTool.saveSearchStock(rss);
		((ScrollableTabActivity) getParent().getParent()).hideByChgStock(rss.getCode());

		// A count of "0" shows the 15-minute-delay text; any other count shows the title plus the
		// count.
		if (resultMap.containsKey("quotecount")) {
			String qc = resultMap.get("quotecount");
			if (qc.equals("0"))
				quotecount.setText(getResources().getString(R.string.dl15min));
			else
				quotecount.setText(quotecount_title + qc);
			ConnectionTool.setUserCount(qc);
		}
		
		if (resultMap.containsKey("snapshot"))
			ConnectionTool.setUserDataType(resultMap.get("snapshot")==null?"D": (resultMap.get("snapshot").length() > 0 ?resultMap.get("snapshot").substring(0,1).toUpperCase():"D"));
		
		// A false result means the code has no usable quote. In both branches isPressed on the
		// parent is reset.
		if (!CodeNameProcess.processCodeName(codename, resultMap.get("name"), resultMap.get("nameeng"), ConnectionTool.searching_code)){
			((QuoteMain_Flip) getParent()).showDate(false);
			if(((QuoteMain_Flip) getParent()).isPressed){
				((QuoteMain_Flip) getParent()).isPressed = false;
			}
		} else {
			// set textview/imageview to relevant values after getting the
			// result map.
			
			if (resultMap.containsKey("nominal")) {
				nominal.setText(StockFormatter.formatnormal(resultMap.get("nominal")));
				// Stays null when chg is missing or not a number, which ColorArrowUtil receives
				// as-is.
				Double chg = null;
				try{
				  if (resultMap.get("chg") != null)
				    chg = Double.parseDouble(resultMap.get("chg"));
				} catch (NumberFormatException e) {
				  //should be null
				}
				// array[0] is the text colour, array[1] the arrow drawable and array[2] the arrow
				// visibility.
				int[] array = ColorArrowUtil.getCurrentColorArrowInt(this, chg, R.color.black);
				nominal.setTextColor(array[0]);
				arrow_img.setBackgroundResource(array[1]);
				arrow_img.setVisibility(array[2]);
			}

			if (resultMap.containsKey("perchg")){
				String chg = StockFormatter.formatChg(resultMap.get("perchg"));
				// Wraps a non-empty percent change in brackets, e.g. "1.25" becomes "(1.25)".
				updown.setText(chg.equals("")?chg: "(" + chg + ")");

			}

			if (resultMap.containsKey("chg"))
				updown_num.setText(StockFormatter.formatChg(resultMap.get("chg")));

			if (resultMap.containsKey("bid"))
				bid.setText(StockFormatter.formatnormal(StockFormatter.formatWhenNull(resultMap.get("bid"))));
			if (resultMap.containsKey("ask"))
				ask.setText(StockFormatter.formatnormal(StockFormatter.formatWhenNull(resultMap.get("ask"))));
			if (resultMap.containsKey("high"))
				high.setText(StockFormatter.format3decimalsFromString(resultMap.get("high")));
			if (resultMap.containsKey("low"))
				low.setText(StockFormatter.format3decimalsFromString(resultMap.get("low")));
			if (resultMap.containsKey("prevcls"))
				previousclose.setText(StockFormatter.format3decimalsFromString(resultMap.get("prevcls")));
			if (resultMap.containsKey("open"))
				open.setText(StockFormatter.format3decimalsFromString(resultMap.get("open")));
			if (resultMap.containsKey("turnover"))
				turnover.setText(StockFormatter.formatWhenNull(resultMap.get("turnover")));
			if (resultMap.containsKey("volume"))
				volume.setText(StockFormatter.formatBigNumVolumeFromString(resultMap.get("volume")));
			if (resultMap.containsKey("NoOfTrans"))
				NoofTr.setText(StockFormatter.formatWhenNull(resultMap.get("NoOfTrans")));
			if (resultMap.containsKey("lot"))
				boardlot.setText(StockFormatter.formatWhenNull(resultMap.get("lot")));

			// Joins the spreads as bid/ask, e.g. "0.01/0.02"; with only the ask present it reads
			// "/0.02".
			String tempSpread = "";

			if (resultMap.containsKey("spreadbid"))
				tempSpread += StockFormatter.formatWhenNull(resultMap.get("spreadbid"));

			if (resultMap.containsKey("spreadask"))
				tempSpread += "/" + StockFormatter.formatWhenNull(resultMap.get("spreadask"));

			spread.setText(tempSpread);

			if (resultMap.containsKey("type"))
				codetype = StockFormatter.formatWhenNull(resultMap.get("type"));

			if (codetype.equals(""))
				codetype = "Stock";

			String yieldname, perationame, listpricename, marketcapname;

			Resources res = getResources();

			// For warrants the yield row shows IV and the P/E row shows the strike; list price and
			// market cap get new labels but empty values.
			if (codetype.equals("Warrant")) {
				yieldname = res.getString(R.string.periv);
				perationame = res.getString(R.string.exercseprice);
				listpricename = res.getString(R.string.availabletradingday);
				marketcapname = res.getString(R.string.effectivegearingratio);
				if (resultMap.containsKey("IV"))
					yield.setText(StockFormatter.format3decimalsFromString(resultMap.get("IV")));
				if (resultMap.containsKey("strike"))
					peratio.setText(StockFormatter.format3decimalsFromString(resultMap.get("strike")));
				listprice.setText("");
				marketcap.setText("");
			} else if (codetype.equals("CBBC")) {
				yieldname = res.getString(R.string.callprice);
				perationame = res.getString(R.string.exercseprice);
				listpricename = res.getString(R.string.availabletradingday);
				marketcapname = res.getString(R.string.gearingratio);
				if (resultMap.containsKey("callprice"))
					yield.setText(StockFormatter.format3decimalsFromString(resultMap.get("callprice")));
				if (resultMap.containsKey("strike"))
					peratio.setText(StockFormatter.format3decimalsFromString(resultMap.get("strike")));
				listprice.setText("");
				marketcap.setText("");
			} else {
				yieldname = res.getString(R.string.yield);
				perationame = res.getString(R.string.peratio);
				listpricename = res.getString(R.string.listprice);
				marketcapname = res.getString(R.string.marketcap);
				// For other types, a "%" is appended to the yield only when the formatted value is
				// non-empty.
				if (resultMap.containsKey("peryield")) {
					String tempPeratio = StockFormatter.format3decimalsFromString(resultMap.get("peryield"));
					yield.setText(tempPeratio.equals("") ? tempPeratio : tempPeratio +"%");
				}
				if (resultMap.containsKey("p/er"))
					peratio.setText(StockFormatter.format3decimalsFromString(resultMap.get("p/er")));
				listprice.setText("");
				marketcap.setText("");
			}
			yield_t.setText(yieldname);
			peratio_t.setText(perationame);
			listprice_t.setText(listpricename);
			marketcap_t.setText(marketcapname);
			if (resultMap.containsKey("currency"))
				currency.setText(StockFormatter.formatWhenNull(resultMap.get("currency")).length() >=3 ? StockFormatter.formatWhenNull(resultMap.get("currency")).substring(0,3):null);
			if (resultMap.containsKey("52weekhigh"))
				q52whigh.setText(StockFormatter.format3decimalsFromString(resultMap.get("52weekhigh")));
			if (resultMap.containsKey("52weeklow"))
				q52wlow.setText(StockFormatter.format3decimalsFromString(resultMap.get("52weeklow")));


			// When compare52price with "H" returns true, the day high is coloured by arrowColor:
			// "0" uses the up colour, any other value the down colour. The low check below swaps
			// the two colours.
			if(!q52whigh.getText().toString().equals("") && !high.getText().toString().equals(""))
			{
				if (StockFormatter.compare52price(high.getText().toString(), q52whigh.getText().toString(), "H"))
				{
					int i = ConnectionTool.arrowColor.equals("0") ? res.getColor(R.color.up) : res.getColor(R.color.down);
					high.setTextColor(i);
				}
				else
					high.setTextColor(getResources().getColor(R.color.black));
			}
			
			if(!q52wlow.getText().toString().equals("") && !low.getText().toString().equals(""))
			{
				if (StockFormatter.compare52price(low.getText().toString(), q52wlow.getText().toString(),"L"))
				{
					int i = ConnectionTool.arrowColor.equals("0") ? res.getColor(R.color.down) : res.getColor(R.color.up);
					low.setTextColor(i);
				}
				else
					low.setTextColor(getResources().getColor(R.color.black));
			}
			
			try{
				// All three keys must be present. The code, lot and spread type are parsed as
				// ints, so a non-numeric code or a missing lot ("" here) throws and is only
				// logged.
				if(resultMap.containsKey("lot") && resultMap.containsKey("name") && resultMap.containsKey("spreadtype")){
					String s= resultMap.get("lot")==null?"": resultMap.get("lot");
					Util.updateStockInfo(Integer.parseInt(ConnectionTool.searching_code),CodeNameProcess.processCodeName(resultMap.get("name"), resultMap.get("nameeng")), 0d, Integer.parseInt(s), Integer.parseInt(resultMap.get("spreadtype")), resultMap.get("currency"));
				}
            } catch(NumberFormatException e) {
              Log.e(this.getClass().getName(), "Code error");
            }
			
			if(((QuoteMain_Flip) getParent()).isPressed){
				((QuoteMain_Flip) getParent()).isPressed = false;
			}			
				
			((QuoteMain_Flip) getParent()).showDate(true);
			
			// The timestamp is shown on the parent with a "* " prefix.
			if(resultMap.containsKey("timestamp"))
				((QuoteMain_Flip) getParent()).tip_quote_updateDate.setText("* " + StockFormatter.formatWhenNull(resultMap.get("timestamp")));
		}
	}

	// function for receiving msg from other threads
	public Handler mHandler = new Handler() {

		// The handler is created with the activity on the UI thread. Any message, whatever its
		// content, triggers a full _refresh.
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			_refresh();
		}
	};

	/**
	 * Lets other classes post to the same handler and so trigger _refresh.
	 */
	public Handler getMHandler() {
		return mHandler;
	}
	protected void onResume() {
		super.onResume();

		Log.e("error", "QUOTE onResume");
		// Restarts the spin on every resume.
		rotate.startAnimation(ani);

		// Only the code "0" is fetched automatically here; other codes are not requested on
		// resume.
		if(ConnectionTool.searching_code.equals("0"))
			 sendRequest();

	}

	protected void onStop(){
		super.onStop();
		Log.e("error", "QUOTE onStop");		
	}
	
	protected void onDestroy() {
		super.onDestroy();
		Log.e("error", "QUOTE onDestroy");
	}
	
	protected void onPause() {
		super.onPause();
		Log.e("error", "QUOTE onPause");		
	}

	/**
	 * Every child of tl must be a TableRow and every cell a TextView, or the casts fail. Each cell
	 * gets a quarter of the screen width, e.g. 480 gives 120.
	 */
	private void setSpecWidth(TableLayout tl) {
		TableRow tr;
		TextView tv;
		for(int i=0;i<tl.getChildCount();i++){
			tr = (TableRow) tl.getChildAt(i);
			for(int j=0;j<tr.getChildCount();j++){
				tv = (TextView) tr.getChildAt(j);
				tv.setWidth(ConnectionTool.ScreenWidth/4);
			}
		}
	}
}
