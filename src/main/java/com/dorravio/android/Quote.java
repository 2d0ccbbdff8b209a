/*
 * Shows a live quote screen for one stock code and keeps it updated from a subscription that sends
 * the field IDs in fid. onCreate binds and styles the views, wires buy and sell ticket buttons
 * when trading is enabled, and builds fieldIDs. onResume and message 201 call sendRequest, which
 * drops the old subscription, clears the screen and subscribes the new code. Each other message to
 * mHandler takes one entry from the static quoteQueueList, and _refresh draws it, picks four
 * variable rows by codetype and saves the stock to recent searches. onPause removes the
 * subscription only when updateType is "1".
 */
package com.dorravio.android;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextPaint;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.talrotia.processor.ProcessorController;
import com.talrotia.storage.struct.QuoteQueue;
import com.talrotia.storage.struct.QuoteStruct;
import com.talrotia.storage.struct.RecentSearchStruct;
import com.talrotia.utilities.CodeTypeFormatter;
import com.talrotia.utilities.ColorArrowUtil;
import com.talrotia.utilities.StockFormatter;
import com.talrotia.utilities.StringUtil;
import com.telvezo.Activity.BidAskTicket;
import com.telvezo.util.Util;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Runs nested two levels deep: getParent() is cast to QuoteMain_Flip and getParent().getParent()
 * to ScrollableTabActivity, so hosting it anywhere else throws ClassCastException.
 */
public class Quote extends Activity {
	TextView listprice_t, marketcap_t, yield_t, peratio_t, marketcap, listprice;
	TextView  yield, peratio;
	TextView currency;
	TextView turnover, volume, NoofTr;
	TextView q52whigh, q52wlow;
	TextView spread, high, low, previousclose, boardlot, bid, ask, updown, updown_num, open, nominal;
	ImageView rotate, image_bid, image_ask,arrow_img;
	TableLayout Temptable2;
	String _code;
	/**
	 * Holds the codes now subscribed, and after sendRequest holds only that one code; it is passed
	 * to the remove command before being replaced.
	 */
	List<String> _codes = new ArrayList<String>();
	/**
	 * Filled once from fid; the same list goes to both add and remove commands, so unsubscribe
	 * names exactly the fields that were subscribed.
	 */
	List<String> fieldIDs = new ArrayList<String>();
	Animation ani;
	CodeTypeFormatter cf;
	/**
	 * Starts at 0 and changes only when field "16" arrives, so a later update without "16" keeps
	 * the earlier value.
	 */
	private int codetype;
	
	View[] fvalue;
	/**
	 * Static, so every instance shares it; each onCreate replaces it with an empty list.
	 */
	public static ArrayList<QuoteQueue> quoteQueueList;

	
	/**
	 * Every key _refresh reads, including all IDs picked in its codetype switch, appears among
	 * these 32 entries.
	 */
	String[] fid = { "2", "3", "4", "34", "36", "40", "53", "52", "41", "42", "49", "54", "37", "38", "39", "84", "86", "55", "43", "11", "12", "18", "85", "216", "64", "20", "80",
			"68", "28", "67", "16", "201" };

	/**
	 * this Handler get the Message of HandlerQueue; message 201 renews the
	 * request, any other message means the quotation is changed and the UI
	 * should be refreshed
	 */
	public Handler mHandler = new Handler() {

		// Message 201 resubscribes the current searching code with request type "1"; any other
		// message handles at most one queued entry.
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(msg.what==201)
				sendRequest(ConnectionTool.searching_code, "1");
			else
			if (quoteQueueList.size() > 0) {
				// The size check runs now but remove(0) runs later, so a runnable that finds the
				// list already empty throws and only the catch below logs it.
				Runnable r = new Runnable() {
					public void run() {
						try {
							// The head entry is removed before it is drawn, so if _refresh throws,
							// that entry is dropped and the popup is not hidden.
							_refresh(quoteQueueList.remove(0));
							((ScrollableTabActivity)getParent().getParent()).hidePopupWindow(_codes.get(0));
						} catch (Exception e) {

							// Any failure in drawing, including casts of field values or parents,
							// is logged and dropped here.
							Log.e("QuoteMain_error", "no data");
						}
					}
				};
				// Posting to the same handler puts the drawing on a later pass of the UI thread's
				// message loop.
				mHandler.post(r);
			}

		}
	};


	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.e("error", "QUOTE onCreate");
		super.onCreate(savedInstanceState);
		
		// Starts with an empty queue, dropping any entries queued earlier.
		quoteQueueList = new ArrayList<QuoteQueue>();
		
		// Must come before every findViewById below, which would otherwise return null.
		setContentView(R.layout.quote);

		NoofTr = (TextView) findViewById(R.id.NoofTr);
		ask = (TextView) findViewById(R.id.ask);
		bid = (TextView) findViewById(R.id.bid);
		boardlot = (TextView) findViewById(R.id.boardlot);
		high = (TextView) findViewById(R.id.high);
		low = (TextView) findViewById(R.id.low);
		arrow_img=(ImageView)findViewById(R.id.arrow_img);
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
		// Only these two labels are coloured here; yield_t and peratio_t keep the colour from the
		// layout.
		listprice_t.setTextColor(getResources().getColor(R.color.Quote_FieldName_Text));
		marketcap_t.setTextColor(getResources().getColor(R.color.Quote_FieldName_Text));
		codetype = 0;

		// Each cell gets a quarter of ConnectionTool.ScreenWidth by integer division, e.g. 1080
		// gives 270 and 1078 gives 269.
		setSpecWidth(Temptable2);

		rotate = (ImageView) findViewById(R.id.rotate);
		// Hidden until the animation starts; the listener shows it at alpha 200 while it runs and
		// hides it at the end. onResume starts it.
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

		/*********** order button ************/
		image_bid = (ImageView) findViewById(R.id.image_bid);
		image_ask = (ImageView) findViewById(R.id.image_ask);

		// Ticket buttons get listeners only when trading is included; otherwise they get other
		// images and do nothing when tapped.
		if (ConnectionTool.isContainTrade) {
			image_bid.setImageResource(R.drawable.btn_buy_v2);
			image_ask.setImageResource(R.drawable.btn_sell_v2);
			image_bid.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// A bid text that Double.parseDouble rejects is caught below, so no ticket
					// opens and the click is only logged.
					if (_code != null && !_code.equals("") && !bid.getText().equals("")) {
						try {
							double bidPrice = Double.parseDouble(bid.getText().toString());
							// Opens a buy-side ("B") ticket priced at the shown bid, shown in the
							// grandparent's popup window.
							Intent intent = new Intent();
							intent.setClass(getParent(), BidAskTicket.class);
							Bundle bundle = new Bundle();
							bundle.putString("STOCK_CODE", _code);
							bundle.putString("BID_ASK", "B");
							bundle.putBoolean("SET_NOMINAL_PRICE", false);
							bundle.putString("ALLOW_ACTION", "C");
							bundle.putDouble("PRICE", bidPrice);
							bundle.putBoolean("FLOAT_WIN", true);
							bundle.putBoolean("RT_QUOTE", false);
							bundle.putBoolean("IS_QUOTE", true);
							bundle.putString("ORDER_ACTION", "N");
							intent.putExtras(bundle);
							((ScrollableTabActivity) (getParent().getParent())).showPopupWindow(intent);
						} catch (NumberFormatException e) {
							Log.e("Quote", "NumberFormatException, when click image_bid. _code=" + _code + ", bid price =" + bid.getText());
						}
					}
				}
			});
			// Same as the bid button but opens an ask-side ("A") ticket priced at the shown ask.
			image_ask.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (_code != null && !_code.equals("") && !ask.getText().equals("")) {
						try {
							double askPrice = Double.parseDouble(ask.getText().toString());
							Intent intent = new Intent();
							intent.setClass(getParent(), BidAskTicket.class);
							Bundle bundle = new Bundle();
							bundle.putString("STOCK_CODE", _code);
							bundle.putString("BID_ASK", "A");
							bundle.putBoolean("SET_NOMINAL_PRICE", false);
							bundle.putString("ALLOW_ACTION", "C");
							bundle.putDouble("PRICE", askPrice);
							bundle.putBoolean("FLOAT_WIN", true);
							bundle.putBoolean("RT_QUOTE", false);
							bundle.putBoolean("IS_QUOTE", true);
							bundle.putString("ORDER_ACTION", "N");
							intent.putExtras(bundle);
							((ScrollableTabActivity) (getParent().getParent())).showPopupWindow(intent);
						} catch (NumberFormatException e) {
							Log.e("Quote", "NumberFormatException, when click image_ask. _code=" + _code + ", ask price =" + ask.getText());
						}
					}
				}
			});
		} else {
			image_bid.setImageResource(R.drawable.btn_bid_dl);
			image_ask.setImageResource(R.drawable.btn_ask_dl);
		}
		/************ order button end ************/
		fvalue = new View[] { nominal, updown, updown_num, bid, ask, high, low, previousclose, open, turnover, volume, NoofTr, boardlot, spread,
				peratio, yield, q52whigh, q52wlow, currency, listprice, marketcap };
		// Starts at 1 because nominal's colour is set on each update in _refresh.
		for (int i = 1; i < fvalue.length; i++) {
			if (fvalue[i] != null && fvalue[i] instanceof TextView) {
				((TextView) fvalue[i]).setTextColor(getResources().getColor(R.color.black));

				if (i >= 5) {
					TextPaint tp = ((TextView) fvalue[i]).getPaint();
					tp.setFakeBoldText(true);
					((TextView) fvalue[i]).setTextSize(17);
					((TextView) fvalue[i]).setSingleLine();
				}
			}
		}
		// Set after the loop so these colours override the black it gave bid and ask.
		bid.setTextColor(0xFF0092D1);
		ask.setTextColor(0xFFD62677);

		// Fills fieldIDs before onResume can send the first request.
		initFields();
	}

	/**
	 * Does nothing for an empty code. With no network it reports the error and leaves the
	 * subscription and screen as they were. Otherwise it removes the old subscription using _codes
	 * before that list is replaced, clears the views, adds the new code and records it. On the
	 * first call _codes is empty, so the remove names no codes.
	 */
	public void sendRequest(String code, String requestType) {
		if (!code.equals("")) {
			if (!ConnectionTool.checkNetwork()) {
				ProcessorController.processorNetError(1);
			} else {
				List<String> codes = new ArrayList<String>();
				codes.add(code);
				ConnectionTool.tcpConnectController.getTCPSender().sendRemoveQuoteCommand(_codes, fieldIDs);
				this.clearAll();
				ConnectionTool.tcpConnectController.getTCPSender().sendAddQuoteCommand("1", codes, fieldIDs, requestType);
				_code = code;
				_codes.clear();
				_codes.add(_code);

			}
		}
	}

	/**
	 * Null checks guard a missing connection; any exception is printed, not thrown. _codes is
	 * kept, so the next sendRequest sends its remove again.
	 */
	public void removeRequest(){
		try {
			if (ConnectionTool.tcpConnectController != null && ConnectionTool.tcpConnectController.getTCPSender() != null) {
				ConnectionTool.tcpConnectController.getTCPSender().sendRemoveQuoteCommand(_codes, fieldIDs);
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Appends, so it runs once per instance; a second call would repeat every ID.
	 */
	private void initFields() {
		for (int i = 0; i < fid.length; i++)
			fieldIDs.add(fid[i]);
	}

	private void clearAll() {
		for (View v : fvalue)
			// clear all view
			if (v != null && v instanceof TextView) {
				((TextView) v).setText("");
			}

		// Hides the arrow until a new nominal price sets its visibility again.
		arrow_img.setVisibility(View.GONE);
		nominal.setText("");
		updown.setText("");
		updown_num.setText("");
		ask.setText("");
		bid.setText("");
	}

	/**
	 * Draws only the first QuoteStruct of the entry, and skips it when its code differs from
	 * _code, e.g. a late update for a code already replaced. A field is changed only when its key
	 * is present; present with a null value clears the view, absent keeps the old text.
	 */
	private void _refresh(QuoteQueue quoteQueue) {
		((ScrollableTabActivity) getParent().getParent()).hideByChgStock(_code);
		List<QuoteStruct> list = quoteQueue.getQueue();
		Iterator<QuoteStruct> iterator = list.iterator();
		// only the first entry of the queue is shown
		if (iterator.hasNext()) {
			QuoteStruct qs = iterator.next();
			if (qs.getCode().equals(_code)) {
				Map<String, Object> fieldValueMap = qs.getFieldValueMap();

				if (fieldValueMap.containsKey("34")) {
					nominal.setText(fieldValueMap.get("34") == null ? "" : StockFormatter.formatnormal(String.valueOf(((Double) fieldValueMap
							.get("34")))));

					// Colour and arrow come from the change field "40": element 0 is the text
					// colour, 1 the arrow drawable, 2 its visibility.
					int[] array=ColorArrowUtil.getCurrentColorArrowInt(this, fieldValueMap.get("40"), R.color.black);
					nominal.setTextColor(array[0]);
					arrow_img.setBackgroundResource(array[1]);
					arrow_img.setVisibility(array[2]);
				}

				if (fieldValueMap.containsKey("36")) {
					// Shown in brackets with a percent sign, e.g. "(" + formatted value + "%)".
					updown.setText(fieldValueMap.get("36") == null ? "" : "(" + StockFormatter.format3decimals(3, (Double) fieldValueMap.get("36")) + "%)");
				}
				if (fieldValueMap.containsKey("40")) {
					// A positive change gets an explicit "+"; zero or negative values show as
					// formatted, with no sign added.
					updown_num.setText(fieldValueMap.get("40") == null ? "" : ((Double) fieldValueMap.get("40")) > 0 ? "+"
							+ StockFormatter.format3decimals(3, (Double) fieldValueMap.get("40")) : StockFormatter.format3decimals(3,
							(Double) fieldValueMap.get("40")));
				}
				if (fieldValueMap.containsKey("53")) {
					bid.setText(fieldValueMap.get("53") == null ? "" : StockFormatter.formatnormal(String.valueOf(((Double) fieldValueMap.get("53")))));
				}
				if (fieldValueMap.containsKey("52")) {
					ask.setText(fieldValueMap.get("52") == null ? "" : StockFormatter.formatnormal(String.valueOf(((Double) fieldValueMap.get("52")))));
				}
				if (fieldValueMap.containsKey("41")) {
					high.setText(fieldValueMap.get("41") == null ? "" : StockFormatter.format3decimals(3, (Double) fieldValueMap.get("41")));
				}
				if (fieldValueMap.containsKey("42")) {
					low.setText(fieldValueMap.get("42") == null ? "" : StockFormatter.format3decimals(3, (Double) fieldValueMap.get("42")));
				}
				if (fieldValueMap.containsKey("49")) {
					previousclose.setText(fieldValueMap.get("49") == null ? "" : StockFormatter.format3decimals(3, (Double) fieldValueMap.get("49")));
				}
				if (fieldValueMap.containsKey("54")) {
					open.setText(fieldValueMap.get("54") == null ? "" : StockFormatter.format3decimals(3, (Double) fieldValueMap.get("54")));
				}
				if (fieldValueMap.containsKey("37")) {
					// These count fields are cast to Long, while prices are cast to Double; a
					// value of any other type throws ClassCastException, which the handler's catch
					// logs.
					turnover.setText(fieldValueMap.get("37") == null ? "" : StringUtil.bigNumVolumeFormatEx1(((Long) fieldValueMap.get("37"))));
				}

				if (fieldValueMap.containsKey("38")) {
					volume.setText(fieldValueMap.get("38") == null ? "" : StringUtil.bigNumVolumeFormatEx1(((Long) fieldValueMap.get("38"))));
				}
				if (fieldValueMap.containsKey("39")) {
					NoofTr.setText(fieldValueMap.get("39") == null ? "" : String.valueOf(((Long) fieldValueMap.get("39"))));
				}
				if (fieldValueMap.containsKey("84")) {
					boardlot.setText(fieldValueMap.get("84") == null ? "" : String.valueOf(((Long) fieldValueMap.get("84"))));
				}
				if (fieldValueMap.containsKey("86")) {
					// Expects two parts split on "|" and shows them as second/first. Java's split
					// drops trailing empty parts, so "0.01|" gives one part and clears the view,
					// while "|0.05" gives two parts and shows the formatted second part followed
					// by "/".
					String[] sp = fieldValueMap.get("86") == null ? new String[0] : ((String) fieldValueMap.get("86")).split("\\|");
					if (sp.length == 2) {
						if (!sp[0].equals(""))
							sp[0] = StockFormatter.format3decimals(3, Double.parseDouble(sp[0]));
						if (!sp[1].equals(""))
							sp[1] = StockFormatter.format3decimals(3, Double.parseDouble(sp[1]));
						spread.setText("" + sp[1] + "/" + sp[0]);
					} else {
						spread.setText("");
					}

				}
				if (fieldValueMap.containsKey("16")) {
					// A null type field resets codetype to 0, the default branch of the switch
					// below.
					codetype = fieldValueMap.get("16") == null ? 0 : cf.formatData((String) fieldValueMap.get("16"));
				}
				
				String yield_CODE = "";
				String peratio_CODE = "";
				String listprice_CODE = "";
				String marketcap_CODE = "";
				
				String yield_t_string = "";
				String peratio_t_string = "";
				String listprice_t_string = "";
				String marketcap_t_string = "";
				
				Resources res = getResources();
				
				// Though written first, default matches only codetypes other than 1 and 2. Cases 1
				// and 2 share IDs "20" and "80" but differ in the yield and market-cap rows and
				// their labels.
				switch (codetype) {
				default:
					yield_CODE = "43";
					peratio_CODE = "55";
					listprice_CODE = "216";
					marketcap_CODE = "18";
					
					yield_t_string = res.getString(R.string.yield);
					peratio_t_string = res.getString(R.string.peratio);
					listprice_t_string = res.getString(R.string.listprice);
					marketcap_t_string = res.getString(R.string.marketcap);
					break;
				case 1:
					yield_CODE = "64";
					peratio_CODE = "20";
					listprice_CODE = "80";
					marketcap_CODE = "68";
					
					yield_t_string = res.getString(R.string.periv);
					peratio_t_string = res.getString(R.string.exercseprice);
					listprice_t_string = res.getString(R.string.availabletradingday);
					marketcap_t_string = res.getString(R.string.effectivegearingratio);
					break;
				case 2:
					yield_CODE = "28";
					peratio_CODE = "20";
					listprice_CODE = "80";
					marketcap_CODE = "67";
					
					yield_t_string = res.getString(R.string.callprice);
					peratio_t_string = res.getString(R.string.exercseprice);
					listprice_t_string = res.getString(R.string.availabletradingday);
					marketcap_t_string = res.getString(R.string.gearingratio);
					break;
				}
				
				yield_t.setText(yield_t_string);
				peratio_t.setText(peratio_t_string);
				listprice_t.setText(listprice_t_string);
				marketcap_t.setText(marketcap_t_string);
				
				if (fieldValueMap.containsKey(yield_CODE)) {
					yield.setText(fieldValueMap.get(yield_CODE) == null ? "" : StockFormatter.format3decimals(3, (Double) fieldValueMap.get(yield_CODE)));
				}
				if (fieldValueMap.containsKey(peratio_CODE)) {
					// Only codetype 0 adds "%" here; listprice is a Double with 2 decimals for
					// codetype 0 and a Long otherwise, and marketcap is rounded to long and
					// shortened only for codetype 0.
					peratio.setText(fieldValueMap.get(peratio_CODE) == null ? "" : codetype == 0 ? new StringBuilder(StockFormatter
							.format3decimals(3, (Double) fieldValueMap.get(peratio_CODE))).append("%").toString() : StockFormatter.format3decimals(3,
							(Double) fieldValueMap.get(peratio_CODE)));
				}
				if (fieldValueMap.containsKey(listprice_CODE)) {
					listprice.setText(fieldValueMap.get(listprice_CODE) == null ? "" : codetype == 0 ? StockFormatter.format3decimals(2,
							(Double) fieldValueMap.get(listprice_CODE)) : "" + ((Long) fieldValueMap.get(listprice_CODE)));
				}
				if (fieldValueMap.containsKey(marketcap_CODE)) {
					marketcap.setText(fieldValueMap.get(marketcap_CODE) == null ? "" : codetype == 0 ? StringUtil.bigNumVolumeFormatEx1((long) Math
							.round((Double) fieldValueMap.get(marketcap_CODE))) : StockFormatter.format3decimals(3,
							(Double) fieldValueMap.get(marketcap_CODE)));
				}

				if (fieldValueMap.containsKey("85")) {
					// Keeps the first three characters; a shorter value shows empty.
					currency.setText(fieldValueMap.get("85") == null ? "" : (((String) fieldValueMap.get("85")).length() >= 3 ? ((String) fieldValueMap
							.get("85")).substring(0, 3) : ""));
				}
				if (fieldValueMap.containsKey("11")) {
					q52whigh.setText(fieldValueMap.get("11") == null ? "" : StockFormatter.format3decimals(3, (Double) fieldValueMap.get("11")));
				}
				if (fieldValueMap.containsKey("12")) {
					q52wlow.setText(fieldValueMap.get("12") == null ? "" : StockFormatter.format3decimals(3, (Double) fieldValueMap.get("12")));
				}
				// Compares the texts now shown, which may come from earlier updates. If high
				// exceeds the 52-week high it gets the up colour when arrowColor is "0", else the
				// down colour.
				if (!q52whigh.getText().toString().equals("") && !high.getText().toString().equals("")) {
					if (Double.parseDouble(high.getText().toString()) > Double.parseDouble(q52whigh.getText().toString())) {
						int i = ConnectionTool.arrowColor.equals("0")?res.getColor(R.color.up):res.getColor(R.color.down);
						high.setTextColor(i);
					} else {
						high.setTextColor(getResources().getColor(R.color.black));

					}
				}

				// Mirror of the high check with the colours swapped: a low under the 52-week low
				// gets the down colour when arrowColor is "0".
				if (!q52wlow.getText().toString().equals("") && !low.getText().toString().equals("")) {
					if (Double.parseDouble(low.getText().toString()) < Double.parseDouble(q52wlow.getText().toString())) {
						int i = ConnectionTool.arrowColor.equals("0")?res.getColor(R.color.down):res.getColor(R.color.up);
						low.setTextColor(i);
					} else {
						low.setTextColor(getResources().getColor(R.color.black));
					}
				}

				try {
					// The board lot is read back from the view just set from "84"; a null lot
					// leaves it empty, so parsing throws and is caught here, as it is for a
					// non-numeric _code. The spread type is field "201" plus one, e.g. "0" gives
					// 1.
					if (fieldValueMap.containsKey("84") && fieldValueMap.containsKey("2") && fieldValueMap.containsKey("201")) {

						Util.updateStockInfo(Integer.parseInt(_code), CodeNameProcess.processCodeName(fieldValueMap.get("2"), fieldValueMap.get("3"), fieldValueMap.get("4")), 0, Integer.parseInt(boardlot
								.getText().toString()), Integer.parseInt((String) fieldValueMap.get("201")) + 1, (String) fieldValueMap.get("85"));

					}
				} catch (NumberFormatException e) {
					Log.e(this.getClass().getName(), "Code error");
				}

				((ScrollableTabActivity) getParent().getParent()).hideByChgStock(_code);

				// Saved only when all six keys are present; currency becomes null when shorter
				// than three characters, and a spread type of "2" is stored as "3".
				if (fieldValueMap.containsKey("2") && fieldValueMap.containsKey("3") && fieldValueMap.containsKey("4") && fieldValueMap.containsKey("84") && fieldValueMap.containsKey("85") && fieldValueMap.containsKey("201")) {
					RecentSearchStruct rss = new RecentSearchStruct();
					rss.setCode(_code);
					rss.setName_tc((String) fieldValueMap.get("2"));
					rss.setName_sc((String) fieldValueMap.get("3"));
					rss.setName_eng((String) fieldValueMap.get("4"));
					rss.setBoardLot(String.valueOf(((Long) fieldValueMap.get("84"))));
					rss.setCurrency(fieldValueMap.get("85") == null ? null : (((String) fieldValueMap.get("85")).length() >= 3 ? ((String) fieldValueMap.get("85")).substring(0, 3) : null));
					rss.setSpreadType(fieldValueMap.get("201") == null ? null : String.valueOf(Integer.valueOf((String) fieldValueMap.get("201")) + 1));
					rss.setQuoteType("S");
					ConnectionTool.saveSearchStock(rss);
				}

			}
			// Runs even when the code did not match, clearing the parent's pressed flag once an
			// update has been handled.
			if (ConnectionTool.updateType.equals("0") && ((QuoteMain_Flip) getParent()).isPressed)
				((QuoteMain_Flip) getParent()).isPressed = false;
		}
	}

	public Handler getMHandler() {
		return mHandler;
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.e("error", "QUOTE onResume");
		// Update type "1" subscribes with request type "2"; any other update type uses "1".
		if (ConnectionTool.updateType.equals("1")) {
			sendRequest(ConnectionTool.searching_code, "2");
		} else {
			sendRequest(ConnectionTool.searching_code, "1");
		}
		rotate.startAnimation(ani);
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

		// With any other update type the subscription stays active while paused.
		if (ConnectionTool.updateType.equals("1")) {
			removeRequest();
		}
	}

	/**
	 * Assumes every child is a TableRow whose cells are all TextViews; any other child throws
	 * ClassCastException.
	 */
	private void setSpecWidth(TableLayout tl) {

		for (int i = 0; i < tl.getChildCount(); i++) {
			TableRow tr = (TableRow) tl.getChildAt(i);
			for (int j = 0; j < tr.getChildCount(); j++) {
				((TextView) tr.getChildAt(j)).setWidth(ConnectionTool.ScreenWidth / 4);
			}
		}
	}
}
