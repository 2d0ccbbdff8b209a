/*
 * Shows a live bid, nominal and ask quote for one HKEX stock and lets the user choose one of them
 * as an order-ticket price. onCreateView reads the stock code, name and auction flag from the
 * fragment arguments. onResume subscribes for that code, and refresh copies each update whose code
 * matches into the three buttons. A price tap stores the value and finishes the activity, and
 * onDestroy unsubscribes and, outside auctions, passes the stored price to the shared ticket.
 */
package com.telvezo.rtquote;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.dorravio.android.R;
import com.talrotia.global.ConnectionTool;
import com.talrotia.integrate.QuoteIntegrate;
import com.talrotia.storage.struct.QuoteQueue;
import com.talrotia.storage.struct.RecentSearchStruct;
import com.telvezo.ticket.BidAskTicketForQuoteFM;
import com.telvezo.util.Util;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

public class RTQuoteFM extends QuoteIntegrate
{

	private static final NumberFormat PRICE_FORMATTER = new DecimalFormat("#,###,##0.000");
	public static QuoteQueue quoteQueue;
	public static int windowNum = 0;

	private double bidPrice;
	private double askPrice;
	private double nominalPrice;
	/**
	 * The value -1 means no price was picked; every accepted refresh restores it, and onDestroy
	 * passes it on after a plain close.
	 */
	private double bidaskPrice = -1;
	
	

	private String stockName;
	private String stockCode;
	private String code;

	private TextView tv_stock;
	private Button btn_bidPrice;
	private Button btn_nominalPrice;
	private Button btn_askPrice;
	private Button btn_close;

	boolean isAuction = false;
	/**
	 * These lists hold the current subscription, kept so they can be handed back to removeRequest.
	 */
	private List<String> codes = new ArrayList<String>();
	private List<String> fieldIDs = new ArrayList<String>();
	View view;
	String lan;

	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState)
	{
		super.init();
		windowNum++;
		view = inflater.inflate(R.layout.ticket_rt_quote, null);
		bidPrice = 0;
		askPrice = 0;
		nominalPrice = 0;

		tv_stock = (TextView) view.findViewById(R.id.tv_stock);
		btn_bidPrice = (Button) view.findViewById(R.id.btn_bidPrice);
		btn_nominalPrice = (Button) view.findViewById(R.id.btn_nominalPrice);
		btn_askPrice = (Button) view.findViewById(R.id.btn_askPrice);
		btn_close = (Button) view.findViewById(R.id.btn_close);

		btn_bidPrice.setText(PRICE_FORMATTER.format(bidPrice));

		btn_nominalPrice.setText(PRICE_FORMATTER.format(nominalPrice));

		btn_askPrice.setText(PRICE_FORMATTER.format(askPrice));
		
		Bundle bundle  = getArguments();

		if (bundle.containsKey("STOCK_CODE"))
		{
			stockCode = bundle.getString("STOCK_CODE");
			// Leading zeros are stripped for matching, so "00700" gives code "700" while the title
			// still shows "00700"; a non-numeric code throws NumberFormatException here.
			code = String.valueOf(Integer.parseInt(stockCode.toString()));
		}
		else
		{
			stockCode = "";
			code = stockCode;
		}

		if (bundle.containsKey("STOCK_NAME"))
		{
			stockName = bundle.getString("STOCK_NAME");
		}
		else
			stockName = "";

		if (bundle.containsKey("IS_AUCTION"))
		{
			isAuction = bundle.getBoolean("IS_AUCTION");
		}
		else
		{
			isAuction = false;
		}

		tv_stock.setText(stockCode + " " + stockName);
		btn_bidPrice.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				sendPrice(bidPrice);

			}
		});

		btn_nominalPrice.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				sendPrice(nominalPrice);

			}
		});

		btn_askPrice.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{

				sendPrice(askPrice);
			}
		});

		btn_close.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				cancel();
			}
		});

		WindowManager.LayoutParams params = getActivity().getWindow()
				.getAttributes();
		params.x = 400;
		params.gravity = Gravity.BOTTOM;
		// With BOTTOM gravity, y is measured up from the bottom edge, using the position held by
		// BidAskTicketForQuoteFM.
		params.y = BidAskTicketForQuoteFM.rtQuotePosY;

		return view;

	}
	
	

	public static void closeTicket()
	{
	}

	public void onResume()
	{
		super.onResume();
		sendRequest();
	}

	private void sendRequest()
	{

		if (!code.equals(""))
		{

			// removeRequest must receive the old lists before they are cleared and refilled.
			removeRequest(codes, fieldIDs);
			fieldIDs.clear();
			fieldIDs.add("34");
			fieldIDs.add("52");
			fieldIDs.add("53");
			codes.clear();
			// code is already free of leading zeros, so parsing it again leaves "700" as "700".
			codes.add(String.valueOf(Integer.parseInt(code)));
			sendRequest(codes, fieldIDs, true);
		}
	}

	private void sendPrice(double price)
	{
		bidaskPrice = price;
		// The price reaches the ticket only from onDestroy, after the activity has finished.
		getActivity().finish();
	}
	
	public void onDestroy()
	{
		super.onDestroy();
		removeRequest(codes, fieldIDs);
		stockCode = null;
		codes.clear();
		codes = null;
		// Nulling code makes any later refresh fail its code comparison, since no string equals
		// null.
		code = null;

		// In auction mode the ticket price is left unchanged.
		if (!isAuction)
		{
			Util.GLOBAL_TICKET.setBidAskTicketPrice(bidaskPrice);
		}
	}

	private void cancel()
	{
		getActivity().finish();
	}

	public void refresh(ArrayList<RecentSearchStruct> list)
	{
		if (list.size() > 0)
		{
			RecentSearchStruct rss = list.get(0);
			// Only the first list entry is checked, and it must carry exactly the normalized code,
			// so an update coded "00700" is ignored when code is "700".
			if(rss!=null && rss.getCode()!=null && rss.getCode().equals(code)) {
			
			// An accepted update discards a pending pick, so a tap followed by an update before
			// destroy passes -1.
			bidaskPrice = -1;
			
			if (rss.getNominal() != null)
			{
				// For each price, a null field keeps the previous value, while text that fails to
				// parse, such as "-", resets it to 0.
				try
				{
					nominalPrice = Double.parseDouble(rss.getNominal());
				}
				catch (NumberFormatException e)
				{
					nominalPrice = 0;
				}
			}
			
			btn_nominalPrice.setText(PRICE_FORMATTER.format(nominalPrice));
			


			if (rss.getAsk() != null)
			{
				try
				{
					askPrice = Double.parseDouble(rss.getAsk());
				}
				catch (NumberFormatException e)
				{
					askPrice = 0;
				}
			}
			
			btn_askPrice.setText(PRICE_FORMATTER.format(askPrice));
			
			if (rss.getBid() != null)
			{
				try
				{
					bidPrice = Double.parseDouble(rss.getBid());
				}
				catch (NumberFormatException e)
				{
					bidPrice = 0;
				}
			}

			
			
			btn_bidPrice.setText(PRICE_FORMATTER.format(bidPrice));
			
			
			TextView tv_quote = (TextView) view.findViewById(R.id.rt_text);
			// Product "1" with data type "R" shows the real-time caption plus the user-count row;
			// product "1" with any other type, and product "3", show the delayed caption; other
			// products show the real-time caption.
			if (ConnectionTool.userProductId.equals("1"))
			{
				if (ConnectionTool.getUserDataType().equals("R")) {
				// rt
					int userCnt = 0;
					try {
						// An unreadable count stays 0.
						userCnt = Integer.parseInt(ConnectionTool.getUserCount());
					} catch (Exception ex) {
					}
					tv_quote.setGravity(Gravity.RIGHT);
					tv_quote.setText(R.string.OrdTicket_RTQuote);
					view.findViewById(R.id.linearLayout1).setVisibility(View.VISIBLE);
					TextView tv_cnt = (TextView)view.findViewById(R.id.tv_quote_cnt);
					tv_cnt.setText(Util.getFormattedQty(userCnt));
				}
				else {
				// dl
					tv_quote.setGravity(Gravity.CENTER);
					tv_quote.setText(R.string.OrdTicket_DLQuote);
				}
			}
			else if (ConnectionTool.userProductId.equals("3"))
			{
				// dl
				tv_quote.setGravity(Gravity.CENTER);
				tv_quote.setText(R.string.OrdTicket_DLQuote);
			}
			else
			{
				tv_quote.setGravity(Gravity.CENTER);
				tv_quote.setText(R.string.OrdTicket_RTQuote);
			}
			View quote_Remark = view.findViewById(R.id.quote_remark);
			quote_Remark.setVisibility(View.VISIBLE);
			}
		}

		
	}

	public void onDataRefresh()
	{
	}

	
}
