/*
 * Binds a list of OrderStruct orders into landscape order-book rows. Tapping a pending order's row
 * expands it, collapses every other row and dismisses both ticket popups. In isSS() mode the tap
 * also asks the fragment for a quote. The quote target is kept in public static fields: the
 * stockCode key and the bPrice, nPrice and aPrice cells of the expanded row. Other code can read
 * and fill these, and every new adapter resets them. Price cells either push a price into the
 * popup ticket for the order's exchange or open the modify popup. The cancel button forwards to
 * the fragment.
 */
package com.telvezo.tradeland;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TableRow;
import android.widget.TextView;

import com.dorravio.android.R;
import com.talrotia.utilities.APIConstants;
import com.telvezo.struct.OrderStatusStruct;
import com.telvezo.struct.OrderStruct;
import com.telvezo.struct.OrderTypeStruct;
import com.telvezo.ticket.BidAskChinaTicketForQuoteFM;
import com.telvezo.ticket.BidAskTicketForQuoteFM;
import com.telvezo.util.Util;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;

public class TradeLandscapeOrdStatusAdapter extends BaseAdapter {

	private ArrayList<OrderStruct> listItem;

	private LayoutInflater mInflater;

	private Context context;

	private TradeLandscapeFM tradeLandscapeFM;

	private Resources res;

	/**
	 * Holds every holder inflated since the last constructor call. clickItem uses it to collapse
	 * the other rows.
	 */
	public static ArrayList<ViewHolder> vItemList = new ArrayList<ViewHolder>();

	public static TextView bPrice, nPrice, aPrice;
	/**
	 * bp, np and ap are cached bid, nominal and ask texts. A rebind of the expanded row reads them
	 * outside isSS() mode, and every row click resets them to null.
	 */
	public static String stockCode, bp = null, np = null, ap = null;
	/**
	 * A value of -1 means no row is expanded; the constructor and clickItem are the only places
	 * that set it.
	 */
	int curExpandIndex = -1;
	/**
	 * clickItem sets this just before it requests a quote, so the rebind that follows does not
	 * request it again; getView clears it after one bind of the expanded row.
	 */
	boolean isClicked = false;
	/**
	 * Looked up lazily on the first modifyOrder call and then reused.
	 */
	ListView lv = null;
	BidAskTicketForQuoteFM ticket;
	BidAskChinaTicketForQuoteFM chinaTicket;
	
	/**
	 * Shows three decimals with grouping, for example 1234.5 becomes "1,234.500".
	 */
	protected NumberFormat priceFormatter = new DecimalFormat(
			"#,###,##0.000");

	public TradeLandscapeOrdStatusAdapter(TradeLandscapeFM tradeLandscapeFM,
			ArrayList<OrderStruct> orders, BidAskTicketForQuoteFM ticket, BidAskChinaTicketForQuoteFM chinaTicket) {

		this.tradeLandscapeFM = tradeLandscapeFM;
		context = tradeLandscapeFM.getActivity();
		mInflater = LayoutInflater.from(context);
		res = context.getResources();
		listItem = orders;
		curExpandIndex = -1;
		// These statics are shared by all instances, so building a new adapter resets the price
		// targets, the cached quote and the row list.
		vItemList.clear();
		stockCode = null;
		aPrice = null;
		nPrice = null;
		bPrice = null;
		this.ticket = ticket;
		this.chinaTicket = chinaTicket;
	}

	@Override
	public boolean isEnabled(int position) {
		// No position counts as enabled, so the ListView does not select rows itself; clicks come
		// only from the listeners set in getView.
		return false;
	}

	public int getCount() {
		return listItem.size();
	}

	public Object getItem(int position) {
		return listItem.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		final OrderStruct order = listItem.get(position);
		ViewHolder holder = null;

		// Only freshly inflated views get a new holder appended to vItemList; a recycled view
		// reuses the holder in its tag, so the list does not grow on recycling.
		if (convertView == null) {

			convertView = mInflater.inflate(R.layout.trade_landscape_orderbook,
					null);
			holder = new ViewHolder();
			vItemList.add(holder);
			holder.tv_ref_no = (TextView) convertView
					.findViewById(R.id.tv_ref_no);
			holder.tv_order_type = (TextView) convertView
					.findViewById(R.id.tv_order_type);
			holder.tv_stock_code = (TextView) convertView
					.findViewById(R.id.tv_stock_code);
			holder.tv_stock_name = (TextView) convertView
					.findViewById(R.id.tv_stock_name);
			holder.tv_price = (TextView) convertView
					.findViewById(R.id.tv_price);
			holder.tv_priceHide = (TextView) convertView
					.findViewById(R.id.tv_priceHide);
			holder.tv_queueType = (TextView) convertView
					.findViewById(R.id.tv_queueType);
			holder.tv_order_stockCcy = (TextView) convertView
					.findViewById(R.id.tv_order_stockCcy);

			holder.tv_order_sts = (TextView) convertView
					.findViewById(R.id.tv_order_sts);
			holder.tv_exe_qty = (TextView) convertView
					.findViewById(R.id.tv_exe_qty);
			holder.btn_cancel = (Button) convertView
					.findViewById(R.id.btn_cancel);
			holder.tv_bidprice = (TextView) convertView
					.findViewById(R.id.tv_bidprice);
			holder.bidPrice = (TextView) convertView
					.findViewById(R.id.bidPrice);
			holder.tv_nominal = (TextView) convertView
					.findViewById(R.id.tv_nominal);
			holder.nominal = (TextView) convertView.findViewById(R.id.nominal);
			holder.tv_askprice = (TextView) convertView
					.findViewById(R.id.tv_askprice);
			holder.askPrice = (TextView) convertView
					.findViewById(R.id.askPrice);

			holder.iv_expand = (ImageView) convertView
					.findViewById(R.id.iv_expand);
			holder.iv_getprice = (ImageView) convertView
					.findViewById(R.id.iv_getprice);
			holder.tr_addtionInfo = (TableRow) convertView
					.findViewById(R.id.tr_addtionInfo);
			holder.bid_lin =(LinearLayout) convertView.findViewById(R.id.bid_lin);
			holder.nom_lin =(LinearLayout) convertView.findViewById(R.id.nom_lin);
			holder.ask_lin =(LinearLayout) convertView.findViewById(R.id.ask_lin);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// A row with a null or empty stock code stays in the layout as a blank gap, and none of
		// its fields or listeners are rebound.
		if (order.getStockCode() == null || order.getStockCode().equals("")) {
			convertView.setVisibility(View.INVISIBLE);
		} else {

			final ViewHolder clickHolder = holder;
			convertView.setPadding(0, 0, 0, 0);
			convertView.setVisibility(View.VISIBLE);
			convertView.setClickable(true);
			convertView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					bp = null;
					np = null;
					ap = null;
					clickItem(clickHolder, position);
				}
			});

			// Expansion is set again from curExpandIndex on every bind, so a recycled view does
			// not keep another row's expanded state.
			if (curExpandIndex != position) {
				holder.tr_addtionInfo.setVisibility(View.GONE);
			} else {
				holder.tr_addtionInfo.setVisibility(View.VISIBLE);
			}

			holder.tv_ref_no.setText(order.getRefNumber());
			holder.tv_order_stockCcy.setText(order.getStockCcy());

			if ("B".equals(order.getOrderType())) {
				holder.tv_order_type.setText(res.getText(R.string.buy));
				holder.tv_order_type.setTextColor(res
						.getColor(R.color.trdsts_buy_color));
			} else {
				holder.tv_order_type.setText(res.getText(R.string.sell));
				holder.tv_order_type.setTextColor(res
						.getColor(R.color.trdsts_sell_color));
			}

			holder.tv_stock_code.setText(order.getStockCode());
			holder.tv_stock_name.setText(order.getStockName());
			// When no OrderTypeStruct matches the queue type, the label falls back to
			// orderType_PL.
			OrderTypeStruct orderTypeStruct = OrderTypeStruct.getOrderTypeStruct(order.getQueueType(), context);
			if (orderTypeStruct != null) {
				holder.tv_queueType.setText(orderTypeStruct.getOderTypeStringId());
			} else {
				holder.tv_queueType.setText(context.getResources().getString(R.string.orderType_PL));
			}

			// If the formatted price cannot be parsed, price stays 0 and both price fields show
			// "0.000".
			double price = 0;
			try {
				price = Double.valueOf(Util.getFormattedPrice(order
						.getOrderPrice()));
			} catch (Exception e) {

			}
			holder.tv_price.setText(priceFormatter.format(price));
			holder.tv_priceHide.setText(priceFormatter.format(price));
			OrderStatusStruct orderStatusStruct = OrderStatusStruct
					.getOrderStatusStruct(context, order.getStatus());
			// A string id of 0 means there is no localized label, so the raw status code is shown,
			// while the colour still comes from the struct.
			if (orderStatusStruct.getStatusStringId() != 0) {
				holder.tv_order_sts.setText(orderStatusStruct
						.getStatusStringId());
			} else {
				holder.tv_order_sts.setText(order.getStatus());
			}
			holder.tv_order_sts.setTextColor(orderStatusStruct
					.getStatusColorId());
			// Shows executed quantity over ordered quantity, each formatted by
			// Util.getFormattedQty.
			holder.tv_exe_qty.setText(Util.getFormattedQty(order.getExeQty())
					+ "/" + Util.getFormattedQty(order.getOrderQty()));

			// The cancel button and the expand icon are shown or hidden together; INVISIBLE keeps
			// their space so the columns stay aligned.
			if(Util.canCancle(order.getStatus(), order.getQueueType(), order.getExchangeCode()))
			{
				holder.btn_cancel.setVisibility(View.VISIBLE);
				holder.iv_expand.setVisibility(View.VISIBLE);
			}
			else
			{
				holder.btn_cancel.setVisibility(View.INVISIBLE);
				holder.iv_expand.setVisibility(View.INVISIBLE);
			}
				
			// Only modifiable orders get white-framed bid, nominal and ask boxes.
			if(Util.canModify(order.getStatus(), order.getQueueType(), order.getExchangeCode()))
			{
				holder.bid_lin.setBackgroundResource(R.drawable.white_margin);
				holder.nom_lin.setBackgroundResource(R.drawable.white_margin);
				holder.ask_lin.setBackgroundResource(R.drawable.white_margin);
			}
			else
			{
				holder.bid_lin.setBackgroundResource(R.drawable.transparent_margin);
				holder.nom_lin.setBackgroundResource(R.drawable.transparent_margin);
				holder.ask_lin.setBackgroundResource(R.drawable.transparent_margin);
			}				
				
			holder.btn_cancel.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					cancelOrder(position);
				}
			});

			holder.iv_getprice.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					getStockPrice(position, clickHolder);
				}
			});
			
			// The type character picks the source text: 'B' bid, 'N' nominal, 'A' ask, 'O' the
			// order's own price. Any other character leaves "0".
			class PriceOnClickListener implements OnClickListener {

				char priceType = ' ';

				public PriceOnClickListener(char type) {
					this.priceType = type;
				}

				@Override
				public void onClick(View v) {

					String strPrice = "0";
					double dPrice = 0;

					// The price is pushed into a ticket only when the ticket for the order's exchange
					// reports its popup as showing. Otherwise the click opens the modify popup, using
					// the order's own price, and only if the order can still be modified.
					if(order.getExchangeCode().equals("HKEX") ? ticket.isPopWinShowing() : chinaTicket.isPopWinShowing())
					{
						if (priceType == 'B') {
							strPrice = clickHolder.bidPrice.getText()
									.toString();
						} else if (priceType == 'N') {
							strPrice = clickHolder.nominal.getText()
									.toString();
						} else if (priceType == 'A') {
							strPrice = clickHolder.askPrice.getText()
									.toString();
						} else if(priceType=='O'){
							strPrice = clickHolder.tv_price.getText().toString();
						}
						// Commas are stripped before parsing, so "1,234.500" gives 1234.5; text
						// that cannot be parsed, such as "-", leaves dPrice at 0.
						try {
							dPrice = Double.parseDouble(strPrice.replaceAll(
									",", ""));
						} catch (Exception ignore) {
						}
						
						// Any exchange code other than "HKEX" sends the price to the China ticket.
						if(order.getExchangeCode().equals("HKEX"))
							ticket.setBidAskTicketPrice(dPrice);
						else
							chinaTicket.setBidAskTicketPrice(dPrice);
							
					} else {
						
						// The modify path always uses the order-price cell, whichever price cell
						// was tapped.
						String s = clickHolder.tv_price.getText().toString().replaceAll(",", "");
						try {
							dPrice = Double.parseDouble(s);
						} catch (Exception ignore) {
						}
						if(Util.canModify(order.getStatus(), order.getQueueType(), order.getExchangeCode()))
						modifyOrder(position, dPrice);
					}
				}

			}
			holder.tv_price.setOnClickListener(new PriceOnClickListener('O'));
			holder.tv_bidprice.setOnClickListener(new PriceOnClickListener('B'));
			holder.bidPrice.setOnClickListener(new PriceOnClickListener('B'));
			holder.tv_nominal.setOnClickListener(new PriceOnClickListener('N'));
			holder.nominal.setOnClickListener(new PriceOnClickListener('N'));
			holder.tv_askprice.setOnClickListener(new PriceOnClickListener('A'));
			holder.askPrice.setOnClickListener(new PriceOnClickListener('A'));
			// On rebind of the expanded row, isSS() mode asks for a fresh quote unless this bind
			// follows clickItem's own request. Otherwise the cached prices are shown only when all
			// three are present, and dashes are shown if not.
			if (curExpandIndex == position) {

				if (!isClicked && tradeLandscapeFM.isSS() ) {
					refreshStockPrice(position, holder);
				} else if(!isClicked && !tradeLandscapeFM.isSS()){
					//show below price, if received 
					if (ap !=null && np != null && bp != null) {
						holder.askPrice.setText(ap);
						holder.nominal.setText(np);
						holder.bidPrice.setText(bp);
					} else{
						holder.askPrice.setText("-");
						holder.nominal.setText("-");
						holder.bidPrice.setText("-");
					}
				}
				// Cleared after one bind, so later rebinds of the expanded row request the quote
				// again.
				isClicked = false;
			} 
		}
		return convertView;
	}

	private class ViewHolder {
		TextView tv_ref_no;
		ImageView iv_expand;
		TextView tv_order_type;
		TextView tv_stock_code;
		TextView tv_stock_name;
		TextView tv_price;
		TextView tv_priceHide;
		TextView tv_queueType;
		TextView tv_order_stockCcy;
		TextView tv_order_sts;
		TextView tv_exe_qty;
		Button btn_cancel;
		TextView tv_bidprice;
		TextView bidPrice;
		TextView tv_nominal;
		TextView nominal;
		TextView tv_askprice;
		TextView askPrice;
		ImageView iv_getprice;
		TableRow tr_addtionInfo;
		LinearLayout bid_lin,nom_lin,ask_lin;
	}

	private void clickItem(ViewHolder holder, int position) {
		// Tapping the row that is already expanded, or an order that Util.isPendingStatus rejects,
		// changes nothing.
		if (curExpandIndex == position) {
			return;
		}

		OrderStruct order = listItem.get(position);
		if (!Util.isPendingStatus(order)) {
			return;
		}
		
		// With both popups dismissed, price-cell taps on the newly expanded row go to the modify
		// path until a ticket popup is shown again.
		ticket.dismissPopupWindow();
		chinaTicket.dismissPopupWindow();

		int size = vItemList.size();

		// vItemList holds every holder inflated since the current adapter was built, because a new
		// adapter clears the static list. So every row but this one is collapsed and shows its
		// hidden-price copy.
		for (int i = 0; i < size; i++) {
			ViewHolder tmpHolder = vItemList.get(i);
			if (tmpHolder != holder) {
				tmpHolder.tr_addtionInfo.setVisibility(View.GONE);
				tmpHolder.tv_price.setVisibility(View.GONE);
				tmpHolder.tv_priceHide.setVisibility(View.VISIBLE);
			}
		}

		holder.tr_addtionInfo.setVisibility(View.VISIBLE);
		holder.tv_price.setVisibility(View.VISIBLE);
		holder.tv_priceHide.setVisibility(View.GONE);
	
		// The index is set before any quote request, so the request and any rebind treat this row
		// as the expanded one.
		curExpandIndex = position;

		// In isSS() mode the manual get-price icon is hidden and the quote is requested at once.
		// Otherwise dashes are shown and the icon is left for a manual fetch through
		// getStockPrice.
		if (tradeLandscapeFM.isSS()) {
			holder.iv_getprice.setVisibility(View.GONE);
			isClicked = true;
			getStockPrice(position, holder);
		} else {
			holder.bidPrice.setText("-");
			holder.nominal.setText("-");
			holder.askPrice.setText("-");
			holder.iv_getprice.setVisibility(View.VISIBLE);
		}
	}

	private void getStockPrice(int position, ViewHolder holder) {
		// The key is the exchange prefix from EXCHANGE_CODE_MAP followed by the stock code.
		// refreshStockPrice builds the same key.
		stockCode = APIConstants.EXCHANGE_CODE_MAP.get(listItem.get(position)
				.getExchangeCode())
				+ listItem.get(position).getStockCode();
		// The static targets are pointed at this row's cells, so quote results land in the row
		// that asked; dashes show until the result arrives.
		bPrice = holder.bidPrice;
		nPrice = holder.nominal;
		aPrice = holder.askPrice;
		bPrice.setText("-");
		nPrice.setText("-");
		aPrice.setText("-");
		tradeLandscapeFM.getStockPrice();
	}

	/**
	 * Same request as getStockPrice, but it also resets the get-price icon for the current mode;
	 * getView calls it when the expanded row is rebound.
	 */
	public void refreshStockPrice(int position, ViewHolder holder) {
		if (tradeLandscapeFM.isSS()) {
			holder.iv_getprice.setVisibility(View.GONE);
		} else {
			holder.bidPrice.setText("-");
			holder.nominal.setText("-");
			holder.askPrice.setText("-");
			holder.iv_getprice.setVisibility(View.VISIBLE);
		}
		stockCode = APIConstants.EXCHANGE_CODE_MAP.get(listItem.get(position)
				.getExchangeCode())
				+ listItem.get(position).getStockCode();
		bPrice = holder.bidPrice;
		nPrice = holder.nominal;
		aPrice = holder.askPrice;
		bPrice.setText("-");
		nPrice.setText("-");
		aPrice.setText("-");
		tradeLandscapeFM.getStockPrice();
	}

	private void modifyOrder(int position, double price) {
		// Positions at or past the end of the list are ignored, because the list may shrink
		// between binding and the tap.
		if (listItem.size() > position) {
			tradeLandscapeFM.openModifyPopupWindow(listItem.get(position),
					position, price);
			if (lv == null) {
				lv = (ListView) tradeLandscapeFM.getView().findViewById(
						R.id.lv_trade_landscape_orderbook);
			}
			// Scrolls the list so the order being modified is brought into view.
			lv.setSelection(position);
		}
	}

	private void cancelOrder(int position) {
		// Same bounds check as modifyOrder; cancelling itself is left to the fragment.
		if (listItem.size() > position) {
			tradeLandscapeFM.cancelOrder(listItem.get(position));
		}
	}

}
