/*
 * Shows a live bid, nominal and ask quote for one stock on a non-HKEX exchange and lets the user
 * take one of the three prices for a China order ticket. onCreateView reads the stock, name,
 * auction flag and exchange from the fragment arguments. onResume subscribes through the inherited
 * sendRequest, and refresh copies each accepted update into the buttons. A price tap stores the
 * value and finishes the activity. onDestroy then unsubscribes and, outside auctions, passes the
 * stored price to the shared China ticket.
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
import com.talrotia.global.MQS;
import com.talrotia.integrate.QuoteIntegrate;
import com.talrotia.storage.struct.QuoteQueue;
import com.talrotia.storage.struct.RecentSearchStruct;
import com.talrotia.utilities.APIConstants;
import com.telvezo.ticket.BidAskChinaTicketForQuoteFM;
import com.telvezo.util.Util;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

public class RTChinaQuoteFM extends QuoteIntegrate
{

	/**
	 * A price of 1234.5 is shown as "1,234.500".
	 */
	private static final NumberFormat PRICE_FORMATTER = new DecimalFormat("#,###,##0.000");
	public static QuoteQueue quoteQueue;
	public static int windowNum = 0;

	private double bidPrice;
	private double askPrice;
	private double nominalPrice;
	/**
	 * The value -1 means no price was picked; onDestroy passes it on after a plain close, or when
	 * an update arrives after a pick.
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
	private List<String> codes = new ArrayList<String>();
	private List<String> fieldIDs = new ArrayList<String>();
	View view;
	String lan;
    String exchangCode;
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
			// Leading zeros stay here and are stripped only when sendRequest builds the request
			// code.
			code = stockCode;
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
        
        if (bundle.containsKey("EXCHANGE_CODE"))
        {
            exchangCode = bundle.getString("EXCHANGE_CODE");
        }
        else
        {
            // A missing exchange falls back to "HKEX", which is the key used to look up the
            // request prefix.
            exchangCode = "HKEX";
        }

		tv_stock.setText(stockCode + " " + stockName);
		btn_bidPrice.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				// Each price button sends the last value refresh parsed, or 0 before any update
				// has arrived.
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
		// With BOTTOM gravity, y counts up from the bottom edge; here it is 15 less than the
		// position held by BidAskChinaTicketForQuoteFM.
		params.y = BidAskChinaTicketForQuoteFM.rtQuotePosY -15;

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

		// Without a STOCK_CODE argument, code is empty and nothing is requested.
		if (!code.equals(""))
		{

			// removeRequest must get the old lists before they are cleared and refilled, or it
			// would receive empty lists.
			removeRequest(codes, fieldIDs);
			fieldIDs.clear();
			fieldIDs.add("34");
			fieldIDs.add("52");
			fieldIDs.add("53");
			codes.clear();
			// request code is the exchange prefix followed by the numeric stock code
			codes.add(APIConstants.EXCHANGE_CODE_MAP.get(exchangCode)+String.valueOf(Integer.parseInt(code)));
			sendRequest(codes, fieldIDs, true);
		}
	}

	private void sendPrice(double price)
	{
		bidaskPrice = price;
		getActivity().finish();
	}
	
	public void onDestroy()
	{
		super.onDestroy();
		// codes is nulled right after this, so a late refresh fails its codes != null check.
		removeRequest(codes, fieldIDs);
		stockCode = null;
		codes.clear();
		codes = null;
		code = null;

		// In auction mode the ticket price is left unchanged.
		if (!isAuction)
		{
			Util.GLOBAL_CHINA_TICKET.setBidAskTicketPrice(bidaskPrice);
		}
	}

	private void cancel()
	{
		getActivity().finish();
	}

	public void refresh(ArrayList<RecentSearchStruct> list)
	{
		// Only the first entry is read, and an empty list changes nothing.
		if (list.size() > 0)
		{
			RecentSearchStruct rss = list.get(0);
			// Updates with a null code are accepted, as are updates whose code matches the
			// subscribed request code, so "00700" matches a code the server sends as "700".
			if(rss!=null && (rss.getCode()==null|| (codes != null && codes.contains(rss.getCode())))) {
			
			// An accepted update discards a pending pick, so a tap followed by an update before
			// destroy passes -1.
			bidaskPrice = -1;
			
			// For each price, a null field keeps the previous value, while unparsable text such as
			// "-" resets it to 0.
			if (rss.getNominal() != null)
			{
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
			// Product "1" with data type "R" clears the caption and shows the linearLayout1 row
			// with the formatted user count; product "1" with any other type, and product "3",
			// show the delay notice; other products show no caption.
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
					tv_quote.setText("");
					view.findViewById(R.id.linearLayout1).setVisibility(View.VISIBLE);
					TextView tv_cnt = (TextView)view.findViewById(R.id.tv_quote_cnt);
					tv_cnt.setText(Util.getFormattedQty(userCnt));
				}
				else {
				// dl
					tv_quote.setGravity(Gravity.CENTER);
					tv_quote.setText(R.string.OrdTicket_Delayinfo);
				}
			}
			else if (ConnectionTool.userProductId.equals("3"))
			{
				// dl
				tv_quote.setGravity(Gravity.CENTER);
				tv_quote.setText(R.string.OrdTicket_Delayinfo);
			}
			else
			{
				tv_quote.setGravity(Gravity.CENTER);
				tv_quote.setText("");
			}
			
			// These two A-share modes clear the caption whatever the branches above set.
			if (MQS.getAShareType() == MQS.AShare_Type.ASHARE_BMP || MQS.getAShareType() == MQS.AShare_Type.ASHARE_STREAMING) {
				tv_quote.setText("");				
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
