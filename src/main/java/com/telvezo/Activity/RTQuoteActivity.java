/*
 * Shows one floating quote ticket for a stock and subscribes to that stock's live prices while the
 * ticket is resumed. When the ticket is destroyed, it passes the price the user tapped to
 * Util.GLOBAL_ACTIVITY. onCreate reads the stock from the intent extras, onResume calls
 * sendRequest to subscribe, and refresh receives quote rows and parses bid, ask and nominal into
 * the three buttons. Tapping a price stores it in bidaskPrice and finishes, while Close or Back
 * finish without storing one. The static windowNum counter, together with cur_instance, lets only
 * the first ticket set up its screen.
 */
package com.telvezo.Activity;

import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.dorravio.android.ConnectionTool;
import com.dorravio.android.R;
import com.dorravio.android.quote.DLQuoteFormatter;
import com.talrotia.integrate.QuoteIntegrate;
import com.talrotia.storage.struct.QuoteQueue;
import com.talrotia.storage.struct.RecentSearchStruct;
import com.telvezo.util.Util;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class RTQuoteActivity extends QuoteIntegrate {
	/**
	 * This is the price reported in onDestroy. It starts at -1 and refresh resets it to -1, so
	 * closing the ticket without tapping a price reports -1.
	 */
	private double bidaskPrice = -1;
	private double askPrice;
	private double nominalPrice;
	private double bidPrice;
	private Button btn_bidPrice;
	private Button btn_nominalPrice;
	private Button btn_askPrice;
	private Button btn_close;
	private TextView tv_stock;
	private String stockName;
	private String stockCode;
	private HashMap<String, String> resultMap;
	public static QuoteQueue quoteQueue;
	private DLQuoteFormatter dlq = new DLQuoteFormatter();
	private String code;
	String lan;
	private List<String> codes = new ArrayList<String>();
	private List<String> fieldIDs = new ArrayList<String>();

	/**
	 * Counts open tickets across all instances. onCreate increments it, and finish decrements it,
	 * or onDestroy does when the system destroys the ticket without finish.
	 */
	public static int windowNum = 0;
	@Override
	public void finish() {
		super.finish();
		windowNum--;
	}

	/**
	 * Uses grouping and three fixed decimals, so 1234.5 shows as 1,234.500 and 0 shows as 0.000.
	 */
	final private static NumberFormat PRICE_FORMATTER = new DecimalFormat("#,###,##0.000");
	/**
	 * This is the ticket that closeTicket finishes; only the instance that passes the windowNum
	 * check sets it.
	 */
	public static RTQuoteActivity cur_instance = null;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.init();
		// Only one quote ticket may be open at a time
		if (windowNum>0){
			// A duplicate still counts itself, so the decrement in finish() returns windowNum to
			// its previous value.
			windowNum++;
			finish();
		}
		else{
			windowNum++;
			cur_instance = this;
			setContentView(R.layout.ticket_rt_quote);

			bidPrice = 0;
			askPrice = 0;
			nominalPrice = 0;

			tv_stock = (TextView) findViewById(R.id.tv_stock);
			btn_bidPrice = (Button) findViewById(R.id.btn_bidPrice);
			btn_nominalPrice = (Button) findViewById(R.id.btn_nominalPrice);
			btn_askPrice = (Button) findViewById(R.id.btn_askPrice);
			btn_close = (Button) findViewById(R.id.btn_close);

			// Format price
			btn_bidPrice.setText(PRICE_FORMATTER.format(bidPrice));
			btn_nominalPrice.setText(PRICE_FORMATTER.format(nominalPrice));
			btn_askPrice.setText(PRICE_FORMATTER.format(askPrice));

			Bundle bundle = this.getIntent().getExtras();

			if (bundle.containsKey("STOCK_CODE")) {
				stockCode = bundle.getString("STOCK_CODE");
				// Passing the code through Integer strips leading zeros, so "00005" becomes "5",
				// while tv_stock still shows the raw code; a non-numeric code throws here.
				code = String.valueOf(Integer.parseInt(stockCode.toString()));
			} else {
				stockCode = "";
				code = "";
			}
			if (bundle.containsKey("STOCK_NAME"))
				stockName = bundle.getString("STOCK_NAME");
			else
				stockName = "";

			tv_stock.setText(new StringBuilder(stockCode).append(" ").append(stockName).toString());


			btn_bidPrice.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					sendPrice(bidPrice);
				}
			});

			btn_nominalPrice.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					sendPrice(nominalPrice);
				}
			});

			btn_askPrice.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					sendPrice(askPrice);
				}
			});
			btn_close.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					cancel();
				}
			});

			// Anchors the ticket to the bottom at x 400, with its bottom offset 15 pixels smaller
			// than BidAskTicketForQuote.rtQuotePosY.
			WindowManager.LayoutParams params=getWindow().getAttributes();
			params.x=400;
			params.gravity = Gravity.BOTTOM;
			params.y=BidAskTicketForQuote.rtQuotePosY - 15;
		}
	}
	/**
	 * Lets other screens dismiss the open ticket; because cur_instance is cleared, a second call
	 * does nothing.
	 */
	public static void closeTicket() {
		if(windowNum>0&&cur_instance!=null){
			cur_instance.finish();
			cur_instance=null;
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		sendRequest();
	}

	/**
	 * Does nothing when no STOCK_CODE was given. The previous codes and fieldIDs are unsubscribed
	 * before the lists are rebuilt, so each resume replaces the subscription for this stock
	 * instead of adding another.
	 */
	private void sendRequest()			{
		if(!(code.equals("")))			{
			removeRequest(codes, fieldIDs);
			fieldIDs.clear();
			fieldIDs.add("34");
			fieldIDs.add("52");
			fieldIDs.add("53");
			codes.clear();
			codes.add(String.valueOf(Integer.parseInt(code)));
			sendRequest(codes,fieldIDs,true);
		}
	}

	/**
	 * The tapped price is only recorded here; onDestroy delivers it.
	 */
	private void sendPrice(double price) {
		bidaskPrice = price;
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A ticket the system destroys without finish() (e.g. on rotation) gives up its count too.
		if (!isFinishing()) windowNum--;
		// Runs on every destroy, including the duplicate ticket closed in onCreate, whose
		// bidaskPrice is still -1.
		Util.GLOBAL_ACTIVITY.setBidAskTicketPrice(bidaskPrice);
	}

	/**
	 * Leaves bidaskPrice unchanged, so onDestroy reports -1 unless a price was tapped.
	 */
	private void cancel() {
		setResult(RESULT_CANCELED);
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret;
		// Back is consumed and handled like the Close button; all other keys keep their default
		// handling.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			cancel();
			ret = true;
		} else {
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}

	@Override
	public void refresh(ArrayList<RecentSearchStruct> quote){
		// Only the first row is used; an empty list leaves the prices and labels unchanged.
		if (quote.size()>0) {
			RecentSearchStruct rss=quote.get(0);
			bidaskPrice = -1;
			// A null field keeps the previous price, and text that does not parse resets it to 0;
			// ask and bid below follow the same rule.
			if (rss.getNominal()!=null){
				try{
					nominalPrice  = Double.parseDouble(rss.getNominal());
				}
				catch(NumberFormatException nfe){
					nominalPrice = 0;
				}
			}
			btn_nominalPrice.setText(PRICE_FORMATTER.format(nominalPrice));
			if (rss.getAsk() != null){
				try{
					askPrice = Double.parseDouble(rss.getAsk());
				}
				catch(NumberFormatException nfe){
					askPrice = 0;
				}
			}
			btn_askPrice.setText(PRICE_FORMATTER.format(askPrice));
			if (rss.getBid() != null){
				try{
					bidPrice  = Double.parseDouble(rss.getBid());
				}
				catch(NumberFormatException nfe){
					bidPrice = 0;
				}
			}
			btn_bidPrice.setText(PRICE_FORMATTER.format(bidPrice));

			TextView tv_quote = (TextView) findViewById(R.id.rt_text);
			// For product "1" with data type "R", the OrdTicket_RTQuote label is right-aligned and
			// the user count from ConnectionTool is shown, or 0 if the count does not parse. Other
			// product "1" users and product "3" get the OrdTicket_DLQuote label centred, and every
			// other product gets OrdTicket_RTQuote centred.
			if(ConnectionTool.userProductId.equals("1"))	{
				if(ConnectionTool.getUserDataType().equals("R"))	{
					int userCnt = 0;
					try{
						userCnt = Integer.parseInt(ConnectionTool.getUserCount());
					} catch(Exception e) {}
					tv_quote.setGravity(Gravity.RIGHT);
					tv_quote.setText(R.string.OrdTicket_RTQuote);
					findViewById(R.id.linearLayout1).setVisibility(View.VISIBLE);
					((TextView) findViewById(R.id.tv_quote_cnt)).setText(Util.getFormattedQty(userCnt));
				} else	{
					tv_quote.setGravity(Gravity.CENTER);
					tv_quote.setText(R.string.OrdTicket_DLQuote);
				}
			} else if(ConnectionTool.userProductId.equals("3"))	{
				tv_quote.setGravity(Gravity.CENTER);
				tv_quote.setText(R.string.OrdTicket_DLQuote);
			}	else	{
				tv_quote.setGravity(Gravity.CENTER);
				tv_quote.setText(R.string.OrdTicket_RTQuote);
			}

			findViewById(R.id.quote_remark).setVisibility(View.VISIBLE);
		}
	}

}
