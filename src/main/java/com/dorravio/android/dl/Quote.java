/*
 * Shows a live quote for the code held in ConnectionTool.searching_code and lets the user open a
 * buy or sell ticket from the bid and ask prices. onResume starts a spinner and calls sendRequest,
 * which clears the fields and fetches the quote on a worker thread. DLQuoteFormatter turns the
 * reply into a map, and only the newest request's map is kept. mHandler then runs _refresh on the
 * main thread, which records the search, checks the code name, fills the views and relabels four
 * fields by instrument type. The activity depends on its parent being a QuoteMain_Flip, whose own
 * parent is a ScrollableTabActivity.
 */
package com.dorravio.android.dl;

import android.app.Activity;
import android.content.Context;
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
 * The casts of getParent() and getParent().getParent() in the click handlers and in _refresh throw
 * ClassCastException if the activity is hosted any other way.
 */
public class Quote extends Activity {

	TextView codename;
	ImageView arrow_img;
	TextView nominal, updown, updown_num, ask, bid, high, low, previousclose,
			open, turnover, volume, NoofTr, boardlot, spread;
	TextView peratio, yield, q52whigh, q52wlow, currency, listprice,
			marketcap, yield_t, peratio_t, listprice_t, marketcap_t;
	ImageView rotate,image_bid,image_ask;
	Animation ani;
	DLQuoteFormatter dlq;
	TableLayout Temptable2;
	/**
	 * Written by the worker thread while holding the lock on this activity, and read by _refresh
	 * on the main thread after the handler message arrives.
	 */
	HashMap<String, String> resultMap;
	/**
	 * The order of this array matters: index 0 (nominal) is skipped by the styling loop, and
	 * indexes from 5 (high) onward get the bold single-line style.
	 */
	View[] fvalue;
	/**
	 * Keeps the last instrument type seen, so a reply without "type" reuses the previous type, and
	 * an empty type falls back to "Stock".
	 */
	private String codetype;
	/**
	 * Bumped once per sendRequest; a worker publishes its result only if its own number still
	 * matches this counter.
	 */
	private int requestSeq;
	/**
	 * lan becomes "schi" or "chi" and is sent as the lang query parameter.
	 */
	String imei, lan;
	CodeTypeFormatter cf;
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

		yield_t = (TextView) findViewById(R.id.yield_t);
		peratio_t = (TextView) findViewById(R.id.peratio_t);
		listprice_t = (TextView) findViewById(R.id.listprice_t);
		marketcap_t = (TextView) findViewById(R.id.marketcap_t);
		listprice_t.setTextColor(getResources().getColor(R.color.Quote_FieldName_Text));
		marketcap_t.setTextColor(getResources().getColor(R.color.Quote_FieldName_Text));
		codetype = "Stock";
		// setSpecWidth casts every child of Temptable2 to TableRow and every cell to TextView, so
		// the layout must keep that shape.
		setSpecWidth(Temptable2);

		rotate = (ImageView) findViewById(R.id.rotate);
		// The spinner stays invisible at alpha 0; the listener below shows it at alpha 200 only
		// while the animation runs.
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
		
		image_bid = (ImageView)findViewById(R.id.image_bid);
		image_ask = (ImageView)findViewById(R.id.image_ask);
		// With trading enabled, the bid and ask images open an order ticket; otherwise they get
		// other images and no click listeners.
		if(ConnectionTool.isContainTrade){
			image_bid.setImageResource(R.drawable.btn_buy_v2);
			image_ask.setImageResource(R.drawable.btn_sell_v2);
			
			image_bid.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// A click does nothing while no code is searched or while the bid is empty,
					// which includes the time between clearAll and the reply; text that won't
					// parse as a double is logged and opens no ticket.
					if( !ConnectionTool.searching_code.equals("")) { 
						if( !bid.getText().equals("") ) {
							try {
								double bidPrice = Double.parseDouble(bid.getText().toString());
								Intent intent = new Intent();
								// The intent is not started directly; the grandparent tab activity
								// shows it in a popup, with "B" marking the bid side and the
								// displayed bid as the price.
								intent.setClass(Quote.this.getParent(), BidAskTicket.class);
								Bundle bundle = new Bundle();
								bundle.putString("STOCK_CODE",
										ConnectionTool.searching_code);
								bundle.putString("BID_ASK", "B");
								bundle.putBoolean("SET_NOMINAL_PRICE", false);
								bundle.putString("ALLOW_ACTION", "C");
								bundle.putDouble("PRICE", bidPrice);
								bundle.putBoolean("FLOAT_WIN", true);
								bundle.putBoolean("RT_QUOTE", false);
								bundle.putBoolean("IS_QUOTE", true);
								bundle.putString("ORDER_ACTION", "N");
								
								intent.putExtras(bundle);
								((ScrollableTabActivity) Quote.this.getParent().getParent()).showPopupWindow(intent);
							} catch( NumberFormatException e ) {
								Log.e("Quote", "NumberFormatException, when click image_bid. _code=" + 
										ConnectionTool.searching_code + ", bid price =" + bid.getText());
							}
						}
					}
				}
			});
			
			// Mirrors the bid handler, but sends side "A" and the parsed ask price.
			image_ask.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if( !ConnectionTool.searching_code.equals("")) {
						if( !ask.getText().equals("") ) {
							
							try {
								double askPrice = Double.parseDouble(ask.getText().toString());
								
								Intent intent = new Intent();
								intent.setClass(Quote.this.getParent(), BidAskTicket.class);
								Bundle bundle = new Bundle();
								bundle.putString("STOCK_CODE",
										ConnectionTool.searching_code);
								bundle.putString("BID_ASK", "A");
								bundle.putBoolean("SET_NOMINAL_PRICE", false);
								bundle.putString("ALLOW_ACTION", "C");
								bundle.putDouble("PRICE", askPrice);
								bundle.putBoolean("FLOAT_WIN", true);
								bundle.putBoolean("RT_QUOTE", false);
								bundle.putBoolean("IS_QUOTE", true);
								bundle.putString("ORDER_ACTION", "N");
								
								intent.putExtras(bundle);
								((ScrollableTabActivity) Quote.this.getParent().getParent()).showPopupWindow(intent);
							} catch( NumberFormatException e ) {
								Log.e("Quote", "NumberFormatException, when click image_ask. _code=" + 
										ConnectionTool.searching_code + ", ask price =" + ask.getText());
							}
						}
					}
				}
			});

		} else {
			image_bid.setImageResource(R.drawable.btn_bid_dl);
			image_ask.setImageResource(R.drawable.btn_ask_dl);
		}
		
		fvalue = new View[] { nominal, updown, updown_num, bid, ask, high,
				low, previousclose, open, turnover, volume, NoofTr, boardlot,
				spread, peratio, yield, q52whigh, q52wlow, currency, listprice,
				marketcap };
		// The loop starts at 1, so nominal keeps its layout colour until _refresh sets it from
		// ColorArrowUtil.
		for (int s = 1; s < fvalue.length; s++) {
			if (fvalue[s] != null && fvalue[s] instanceof TextView) {
					((TextView) fvalue[s]).setTextColor(getResources().getColor(R.color.black));
					// fields from "high" onwards are shown bold on a single line
					if (s >= 5) {
						TextPaint tp = ((TextView) fvalue[s]).getPaint();
						tp.setFakeBoldText(true);
						((TextView) fvalue[s]).setTextSize(17);
						((TextView) fvalue[s]).setSingleLine();
					}
			}
		}
		// Bid and ask get their own fixed colour ints, which replace the black set by the loop.
		bid.setTextColor(-16739631);
		ask.setTextColor(-2742665);

		TelephonyManager mTelephonyMgr = (TelephonyManager) 
	    this.getSystemService(Context.TELEPHONY_SERVICE); 
		imei = mTelephonyMgr.getDeviceId(); 
		lan="";
		dlq = new DLQuoteFormatter();
		
		if(ConnectionTool.checkLan("sc"))
		{
			lan = "schi";
		}else
		{
			lan = "chi";
		}
			// codename is looked up in the parent's layout, so the parent must have set its
			// content view before this activity is created.
			codename = (TextView)(getParent().findViewById(R.id.codename));
	}

	public void sendRequest() {
		// With an empty searching_code this returns at once, leaving the previous values shown.
		if ( !ConnectionTool.searching_code.equals("") ) {
			// Clearing first hides stale values while loading and blanks bid and ask, so the trade
			// buttons ignore clicks until new prices arrive.
			clearAll();
			final int seq;
			// Example: two quick calls take seq 1 and 2; if reply 1 arrives after call 2, then 1
			// != 2 and its map is discarded, so reply 2 alone reaches the screen.
			synchronized (this) {
				seq = ++requestSeq;
			}
			// The quote is fetched off the UI thread; the result is stored in resultMap and the
			// view is only touched after mHandler hands control back to the main thread.
			// A reply from an older request is dropped.
			new Thread() {
				public void run() {
					
					// The URL carries the login timestamp, the code, the language and feed=true,
					// and the response is converted to a string before parsing.
					HashMap<String, String> result = dlq.formatDLQuote(ConnectionTool.get(ConnectionTool.quote_url
					+ "?LOGIN_TIMESTAMP=" + ConnectionTool.dl_timestamp + "&code="+ ConnectionTool.searching_code +"&lang="+ lan+"&feed=true").toString());
					synchronized (Quote.this) {
						if (seq != requestSeq) {
							return;
						}
						resultMap = result;
					}
					// The message's what value is ignored; any message makes the handler call
					// _refresh.
					mHandler.sendEmptyMessage(0);
				}
			}.start();
		}
	}

	private void clearAll() {
		for (View v : fvalue) {
			if (v != null && v instanceof TextView)
				((TextView) v).setText("");
		}
		// The arrow stays hidden until _refresh sets its visibility from ColorArrowUtil.
		arrow_img.setVisibility(View.GONE);
		nominal.setText("");
		updown.setText("");
		updown_num.setText("");
		ask.setText("");
		bid.setText("");

	}

	/**
	 * Created in a field initializer while the activity is constructed on the main thread, so
	 * handleMessage, and with it every view update in _refresh, runs on the main looper.
	 */
	public Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			_refresh();
		}
	};

	private void _refresh() {

		// An empty map leaves the cleared fields, the date tip and the pressed flag untouched.
		if (resultMap.size() != 0) {
			// Builds a recent-search record; the name goes into the simplified or traditional slot
			// to match the current language.
			RecentSearchStruct rss = new RecentSearchStruct();
			rss.setCode(ConnectionTool.searching_code);
			
			if(ConnectionTool.checkLan("sc"))
			{
				rss.setName_sc(StockFormatter.formatNoData(resultMap.get("name"))); 
			}else
			{
				rss.setName_tc(StockFormatter.formatNoData(resultMap.get("name")));
			}
			rss.setName_eng(StockFormatter.formatNoData(resultMap.get("nameeng")));
			
			rss.setBoardLot(StockFormatter.formatNoData(resultMap.get("lot")));
			// Currency is cut to its first three characters, for example "HKDX" becomes "HKD",
			// while a missing value or one shorter than three passes null to formatNoData.
			rss.setCurrency(StockFormatter.formatNoData(resultMap.get("currency") == null ?
					null
					: resultMap.get("currency").length() >= 3 ? resultMap.get("currency").substring(0, 3)
							: null));
			rss.setSpreadType(StockFormatter.formatNoData(resultMap.get("spreadtype")));
			// Quote type is the first letter of "snapshot" in upper case, for example "rt" becomes
			// "R".
			rss.setQuoteType(StockFormatter.formatNoData(resultMap.get("snapshot")) == null ?
					null
					: resultMap.get("snapshot").length() > 0 ? resultMap.get("snapshot").substring(0, 1)
							.toUpperCase()
							: null);
			// The record is saved first, then the grandparent tab is told the code changed.
			ConnectionTool.saveSearchStock(rss);
			((ScrollableTabActivity)getParent().getParent()).hideByChgStock( rss.getCode());
			// If processCodeName rejects the code, the date is hidden, the pressed flag is
			// cleared, and the method returns with every field still blank.
			if( !CodeNameProcess.processCodeName(codename, resultMap.get("name"), resultMap.get("nameeng"), ConnectionTool.searching_code) ) {
				((QuoteMain_Flip) this.getParent()).showDate(false);
				if( ((QuoteMain_Flip) this.getParent()).isPressed ) {
					((QuoteMain_Flip) this.getParent()).isPressed = false;
				}
				return;
			}
			//arrow switch
		if(resultMap.containsKey("nominal"))
		{
			nominal.setText(StockFormatter.formatnormal(resultMap.get("nominal")));
			// change stays null when "chg" is missing or won't parse; ColorArrowUtil returns the
			// text colour, arrow drawable and visibility in slots 0, 1 and 2.
			Double change = null;
			try {
				if (resultMap.get("chg") != null) {
					change = Double.parseDouble(resultMap.get("chg"));
				}
			} catch( NumberFormatException e ) {
				
			}
			
			int[] array = ColorArrowUtil.getCurrentColorArrowInt(this, change, R.color.black);
			nominal.setTextColor(array[0]);
			arrow_img.setBackgroundResource(array[1]);
			arrow_img.setVisibility(array[2]);
		}
			
		if( resultMap.containsKey("perchg")) {
				String chg_per = StockFormatter.formatChg(resultMap.get("perchg"));
				// A formatted change of "1.25" is shown as "(1.25%)", and an empty one stays empty
				// with no brackets.
				updown.setText( chg_per.equals("") ? "" : "(" + chg_per + "%)");
			}
		if( resultMap.containsKey("chg")) {
			updown_num.setText(StockFormatter.formatChg(resultMap.get("chg")));
			}
		if( resultMap.containsKey("bid")) {
			bid.setText(StockFormatter.formatnormal(StockFormatter.formatWhenNull(resultMap.get("bid"))));
			}
		if( resultMap.containsKey("ask")) {
			ask.setText(StockFormatter.formatnormal(StockFormatter.formatWhenNull(resultMap.get("ask"))));
			}
		if( resultMap.containsKey("high")) {
			high.setText(StockFormatter.format3decimalsFromString(resultMap.get("high")));
			}
		if( resultMap.containsKey("low")){
			low.setText(StockFormatter.format3decimalsFromString(resultMap.get("low")));
			}
		if(resultMap.containsKey("prevcls")) {
			previousclose.setText(StockFormatter.format3decimalsFromString(resultMap.get("prevcls")));
			}
		if(resultMap.containsKey("open")){
			open.setText(StockFormatter.format3decimalsFromString(resultMap.get("open")));
			}
		if( resultMap.containsKey("turnover")) {
			turnover.setText(StockFormatter.formatWhenNull(resultMap.get("turnover")));
			}
		if( resultMap.containsKey("volume")) {
			volume.setText(StockFormatter.formatBigNumVolumeFromString(resultMap.get("volume")));
			}
		if( resultMap.containsKey("NoOfTrans")) {
			NoofTr.setText(StockFormatter.formatWhenNull(resultMap.get("NoOfTrans")));
			}
		if( resultMap.containsKey("lot")) {
			boardlot.setText(StockFormatter.formatWhenNull(resultMap.get("lot")));
			}	
		// Example: spreadbid "0.01" and spreadask "0.02" give "0.01/0.02"; when only the ask is
		// present the text begins with "/".
		String tempSpread = "";
		if( resultMap.containsKey("spreadbid")) {
			tempSpread += StockFormatter.formatWhenNull(resultMap.get("spreadbid"));
			}
		if( resultMap.containsKey("spreadask")) {
			tempSpread += "/" + StockFormatter.formatWhenNull(resultMap.get("spreadask"));
			}
		spread.setText(tempSpread);

		if(resultMap.containsKey("type")){
				codetype = StockFormatter.formatWhenNull(resultMap.get("type"));
			}
			if (codetype.equals("")) {
				codetype = "Stock";
			}
			String yield_name, peratio_name, listprice_name, marketcap_name;
			Resources res = getResources();
			// Only the four labels differ between Warrant, CBBC and other types; in every branch
			// listprice and marketcap are blanked.
			if (codetype.equals("Warrant")) {
				yield_name = res.getString(R.string.periv);
				peratio_name = res.getString(R.string.exercseprice);
				listprice_name = res.getString(R.string.availabletradingday);
				marketcap_name = res.getString(R.string.effectivegearingratio);

				if (resultMap.containsKey("IV")) {
					
					yield.setText(StockFormatter
							.format3decimalsFromString(resultMap.get("IV")));
				}
				if (resultMap.containsKey("strike")) {
					peratio.setText(StockFormatter
							.format3decimalsFromString(resultMap.get("strike")));
				}
				listprice.setText("");
				marketcap.setText("");

			} else if (codetype.equals("CBBC")) {
				yield_name = res.getString(R.string.callprice);
				peratio_name = res.getString(R.string.exercseprice);
				listprice_name = res.getString(R.string.availabletradingday);
				marketcap_name = res.getString(R.string.gearingratio);

				if (resultMap.containsKey("callprice")) {
					yield.setText(StockFormatter.format3decimalsFromString(resultMap
							.get("callprice")));
				}
				if (resultMap.containsKey("strike")) {
					peratio.setText(StockFormatter
							.format3decimalsFromString(resultMap.get("strike")));
				}
				listprice.setText("");
				marketcap.setText("");

			} else {
				yield_name = res.getString(R.string.yield);
				peratio_name = res.getString(R.string.peratio);
				listprice_name = res.getString(R.string.listprice);
				marketcap_name = res.getString(R.string.marketcap);

				// For stocks the "peryield" value goes into the yield view with a "%" suffix,
				// and "p/er" goes into the peratio view.
				if (resultMap.containsKey("peryield")) {
					String tempPeratio = StockFormatter
					.format3decimalsFromString(resultMap
							.get("peryield"));
					yield.setText(tempPeratio.equals("") ? "" : tempPeratio + "%");
				}
				if (resultMap.containsKey("p/er")) {
					peratio.setText(StockFormatter.format3decimalsFromString(resultMap
							.get("p/er")));
				}
				listprice.setText("");
				marketcap.setText("");
			}
			yield_t.setText(yield_name);
			peratio_t.setText(peratio_name);
			listprice_t.setText(listprice_name);
			marketcap_t.setText(marketcap_name);

		// A currency shorter than three characters makes setText receive null, which TextView
		// shows as empty.
		if( resultMap.containsKey("currency")) {
			currency.setText(StockFormatter.formatWhenNull(resultMap.get("currency"))
							.length() >= 3 ? StockFormatter.formatWhenNull(
									resultMap.get("currency")).substring(0, 3)
									: null);
			}
		if( resultMap.containsKey("52weekhigh")) {
			q52whigh.setText(StockFormatter.format3decimalsFromString(resultMap.get("52weekhigh")));
			}
		if(resultMap.containsKey("52weeklow")) {
				q52wlow.setText(StockFormatter.format3decimalsFromString(resultMap
						.get("52weeklow")));
			}	

				// The comparison uses the displayed texts. Example: a high of 10.500 above a
				// 52-week high of 10.200 gets the "up" colour when arrowColor is "0" and the
				// "down" colour otherwise. Resetting to black matters because the views are reused
				// across refreshes.
				if( !q52whigh.getText().toString().equals("") && !high.getText().toString().equals("") ) { 
					if ( Double.parseDouble(high.getText().toString()) > Double.parseDouble(q52whigh.getText().toString()) ) {
						int i;
						if( ConnectionTool.arrowColor.equals("0") ) {
							i = res.getColor(R.color.up);
						} else {
							i = res.getColor(R.color.down);
						}
						high.setTextColor(i);
					} else {
						high.setTextColor( getResources().getColor(R.color.black) );
					}
				}
				// Mirror of the high check, with the colours swapped for a new 52-week low.
				if( !q52wlow.getText().toString().equals("") && !low.getText().toString().equals("") ) {
					if( Double.parseDouble(low.getText().toString()) < Double.parseDouble(q52wlow.getText().toString()) ) {
						int i;
						if( ConnectionTool.arrowColor.equals("0") ) {
							i = res.getColor(R.color.down);
						} else {
							i = res.getColor(R.color.up);
						}
						low.setTextColor(i);
					} else {
						low.setTextColor( getResources().getColor(R.color.black) );
					}
				}
				try {
					// Util.updateStockInfo runs only when lot, name and spreadtype are all
					// present, and the code, lot and spreadtype must parse as ints. For example,
					// code "00700" becomes 700. A null lot becomes "", which throws, and the
					// exception is logged.
					if (resultMap.containsKey("lot")
							&& (resultMap.containsKey("name") && resultMap
							.containsKey("spreadtype"))) {
						Util.updateStockInfo(Integer
								.parseInt(ConnectionTool.searching_code),
								CodeNameProcess.processCodeName(resultMap
										.get("name"), resultMap
												.get("nameeng")), 0, Integer
												.parseInt(resultMap.get("lot") == null ? "" : resultMap.get("lot")),
										Integer.parseInt(resultMap
												.get("spreadtype")),
										resultMap
												.get("currency"));
					}
				} catch (NumberFormatException e) {
					Log.e(this.getClass().getName(), "Code error");
				}

				// The pressed flag is cleared and the date is shown after a good render, the
				// opposite of the early return above.
				if( ((QuoteMain_Flip) this.getParent()).isPressed ) {
					((QuoteMain_Flip) this.getParent()).isPressed = false;
				}
					((QuoteMain_Flip) this.getParent()).showDate(true);
				// The parent's update tip shows the timestamp with a "* " prefix.
				if( resultMap.containsKey("timestamp")) {
					((QuoteMain_Flip) this.getParent()).tip_quote_updateDate.setText(
							"* " + StockFormatter.formatWhenNull(resultMap.get("timestamp")));
				}
		}
	}

	/**
	 * Lets callers post a message that re-renders the stored resultMap without a new fetch.
	 */
	public Handler getMHandler() {
		return mHandler;
	}

	/**
	 * Each resume restarts the spinner and fetches again; the spinner's length comes from the
	 * animation resource and does not wait for the reply.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		Log.e("error", "QUOTE onResume");
		rotate.startAnimation(ani);
		sendRequest();
	}

	@Override
	protected void onStop() {
		super.onStop();
		Log.e("error", "QUOTE onStop");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.e("error", "QUOTE onDestroy");
	}

	@Override
	protected void onPause() {
		super.onPause();
		Log.e("error", "QUOTE onPause");
	}

	/**
	 * Gives every cell a quarter of the screen width with integer division; for example, a
	 * ScreenWidth of 480 gives 120 pixels per cell.
	 */
	private void setSpecWidth(TableLayout tl) {
		TableRow tr;
		for (int i = 0; i < tl.getChildCount(); i++) {
			tr = (TableRow) tl.getChildAt(i);
			for (int j = 0; j < tr.getChildCount(); j++) {
				((TextView) tr.getChildAt(j))
						.setWidth(ConnectionTool.ScreenWidth / 4);
			}
		}
	}

}
