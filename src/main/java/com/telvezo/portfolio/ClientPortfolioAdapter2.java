/*
 * Binds a list of portfolio holdings to list rows and wires each row's two sell buttons to open an
 * order ticket through the owning ClientPortfolioFM. The adapter shares state with that object: it
 * records each row view against its position in fm's two maps, and sets fm.position before opening
 * a ticket. It also reads and updates the static heights LIST_HEIGHT and LAST_ITEM_HEIGHT. An item
 * with a null or empty stock code is drawn as a padded trailer row showing a delayed-data remark
 * instead of holding data. Its padding depends on the height last recorded from a real holding
 * row.
 */
package com.telvezo.portfolio;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TableRow;
import android.widget.TextView;

import com.dorravio.android.R;
import com.talrotia.global.SettingHandler;
import com.talrotia.utilities.LogUtil;
import com.telvezo.struct.ClientPortfolioStruct;
import com.telvezo.ticket.BidAskTicketForQuoteFM;
import com.telvezo.util.Util;

import java.util.ArrayList;

public class ClientPortfolioAdapter2 extends BaseAdapter {

	private LayoutInflater mInflater; // XML inflate
	private Context context; // listview context
	/**
	 * The caller's list is kept by reference, so later changes to it are seen by getCount and
	 * getView the next time the list view asks.
	 */
	private ArrayList<ClientPortfolioStruct> itemList; // class that stores the
													// contents
	private ClientPortfolioFM fm;
	
	/**
	 * lv may be null here; the click handlers then look the list view up from fm's view the first
	 * time they need it.
	 */
	public ClientPortfolioAdapter2(ClientPortfolioFM fm,
			ArrayList<ClientPortfolioStruct> itemList, ListView lv) {
		this.fm = fm;

		// Cache the LayoutInflate to avoid asking for a new one each time.
		context = fm.getActivity().getBaseContext();
		mInflater = LayoutInflater.from(context);
		this.itemList = itemList;

		this.lv = lv;
	}

	/**
	 * Every row reports itself disabled, so taps on the row body are not handled as item clicks;
	 * all actions go through the sell buttons inside it.
	 */
	@Override
	public boolean isEnabled(int position) {
		return false;
	}
	@Override
	public int getCount() {
		return itemList.size();
	}

	@Override
	public Object getItem(int position) {
		return itemList.get(position);
	}

	/**
	 * The position doubles as the id, so ids do not stay with an item when the list changes.
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A ViewHolder keeps references to children views to avoid
		// unnecessary calls to findViewById() on each row.
		ViewHolder holder;

		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.clientportfolio_list2,
					null);

			// Creates a ViewHolder and store references to the children
			// views
			holder = new ViewHolder();
			holder.tv_stock_code = (TextView) convertView
					.findViewById(R.id.tv_stock_code);
			holder.tv_stock_name = (TextView) convertView
					.findViewById(R.id.tv_stock_name);
			holder.tv_stock_on_hand = (TextView) convertView
					.findViewById(R.id.tv_stock_on_hand);
			holder.tv_mkt_value = (TextView) convertView
					.findViewById(R.id.tv_mkt_value);

			holder.tr_stock_nominal = (TableRow) convertView
					.findViewById(R.id.tr_nominal);
			holder.tr_stock_remark = (TableRow) convertView
					.findViewById(R.id.tr_stock_remark);
			holder.tv_stock_nominal = (TextView) convertView
					.findViewById(R.id.tv_stock_nominal);
			holder.tv_stock_remark = (TextView) convertView
					.findViewById(R.id.tv_stock_remark);

			holder.tr_market_value = (TableRow) convertView
					.findViewById(R.id.tr_marketvalue);
			holder.btn_liquidate_sell = (Button) convertView
					.findViewById(R.id.btn_liquidate_sell);
			holder.btn_liquidate_sell_all = (Button) convertView
					.findViewById(R.id.btn_liquidate_sell_all);
			holder.tv_exchange_market = (TextView) convertView
					.findViewById(R.id.tv_exchange_market);
			holder.tv_portfolio_ccy = (TextView) convertView
					.findViewById(R.id.portfolio_ccy);

			holder.lv_delay_remarks = (LinearLayout) convertView
					.findViewById(R.id.lv_delay_remarks);
			holder.tv_delay_Remark = (TextView) convertView
					.findViewById(R.id.tv_delay_Remark);
			
			holder.trStockName = (TableRow) convertView
					.findViewById(R.id.trStockName);
			holder.tr_maininfo = (TableRow) convertView
					.findViewById(R.id.tr_maininfo);
			
			convertView.setTag(holder);
		} else {
			// Get the ViewHolder back to get fast access to the child views.
			holder = (ViewHolder) convertView.getTag();
		}

		// Both maps are refreshed on every bind, so a recycled view is mapped to the position it
		// now shows.
		fm.mPos2View.put(position, convertView);
		fm.mView2Pos.put(convertView, position);
		convertView.setVisibility(View.VISIBLE);

		final ClientPortfolioStruct clientPortfolio = itemList.get(position);

		// Bind the data efficiently with the holder
		convertView.setBackgroundResource(R.drawable.background_trade_cell);
		
		// A real holding row records its current height as the reference for the trailer's
		// padding. A view that was just inflated and not yet laid out reports 0 here.
		if (clientPortfolio.getStockCode() != null && !clientPortfolio.getStockCode().equals("")) {
			ClientPortfolioFM.LAST_ITEM_HEIGHT = convertView.getHeight();
		}
		
		// Trailer row. The bottom padding is subtracted because a recycled view may still carry
		// padding set by an earlier trailer bind.
		if (clientPortfolio.getStockCode() == null
				|| clientPortfolio.getStockCode().length() == 0) {
			// The recorded height is kept only if it is within ±20% of this view's height without
			// its bottom padding. For example, with a view of 100, any value from 80 to 120 is kept.
			int contentHeight = convertView.getHeight() - convertView.getPaddingBottom();
			if (ClientPortfolioFM.LAST_ITEM_HEIGHT < contentHeight * 0.8 ||  ClientPortfolioFM.LAST_ITEM_HEIGHT > contentHeight * 1.2) {
				ClientPortfolioFM.LAST_ITEM_HEIGHT = contentHeight;
			}
			
			// The padding fills the rest of the list's height below the trailer, plus 10. Example:
			// LIST_HEIGHT 800, LAST_ITEM_HEIGHT 100 and content height 100 give 800 - 100 - 100 +
			// 10 = 610.
			int padding_height = ClientPortfolioFM.LIST_HEIGHT - ClientPortfolioFM.LAST_ITEM_HEIGHT - contentHeight + 10;
			
			convertView.setPadding(0, 0, 0, padding_height);
			// When fm.isSS() is true, the trailer keeps its padded space but is drawn invisible.
			// Otherwise it shows the remark with fm's last update time between the two string
			// resources.
			if (fm.isSS()) {
				convertView.setVisibility(View.INVISIBLE);
			} else {
				convertView.setVisibility(View.VISIBLE);
				holder.lv_delay_remarks.setVisibility(View.VISIBLE);
				holder.tv_delay_Remark.setText(fm.getResources().getText(
						R.string.portfolio_delay_remarks)
						+ " "
						+ fm.getLastUpDateTime()
						+ " "
						+ fm.getResources().getText(
								R.string.portfolio_info_provider));
			}
			
			// INVISIBLE rather than GONE keeps the space of these rows inside the trailer's
			// height.
			holder.tr_maininfo.setVisibility(View.INVISIBLE);
			holder.trStockName.setVisibility(View.INVISIBLE);
		} else {
			// Each view state the trailer branch changes is reset here, since the same view may
			// have been a trailer on an earlier bind.
			holder.lv_delay_remarks.setVisibility(View.GONE);
			
			holder.tr_maininfo.setVisibility(View.VISIBLE);
			holder.trStockName.setVisibility(View.VISIBLE);
			convertView.setPadding(0, 0, 0, 0);
			convertView.setVisibility(View.VISIBLE);
			holder.tv_stock_remark.setText("");
			holder.tv_stock_code.setText(clientPortfolio.getStockCode());
			holder.tv_stock_name.setText(clientPortfolio.getStockName());
			holder.tv_stock_on_hand.setText(clientPortfolio.getStockOnHand());
			// Only HKEX rows show the nominal price and market value. For other exchanges both
			// rows are hidden and their text is left as it was. getExchangeCode must not return
			// null here, or equals throws.
			if (clientPortfolio.getExchangeCode().equals("HKEX")) {
				holder.tr_stock_nominal.setVisibility(View.VISIBLE);
				holder.tr_market_value.setVisibility(View.VISIBLE);
				holder.tv_stock_nominal.setText(clientPortfolio.getNominal());

				// A qodChange that fails to parse counts as 0, which leaves the nominal text
				// black.
				double qodChange = 0;
				try{
					qodChange = Double.parseDouble(clientPortfolio.getQodChange());
				} catch (Exception e) {}
				if (qodChange == 0d) {
					holder.tv_stock_nominal.setTextColor(context.getResources().getColor(R.color.black));
				} else if ((qodChange > 0d && SettingHandler.arrowColor.equals("0")) || (qodChange<0d && !SettingHandler.arrowColor.equals("0"))) {
					holder.tv_stock_nominal.setTextColor(context.getResources().getColor(R.color.up));
				} else {
					holder.tv_stock_nominal.setTextColor(context.getResources().getColor(R.color.down));
				}
				
				holder.tv_mkt_value.setText(clientPortfolio.getMktValue());

			} else {
				holder.tr_stock_nominal.setVisibility(View.INVISIBLE);
				holder.tr_market_value.setVisibility(View.INVISIBLE);
			}

			final String stockOnHand = Util.Str2Num(clientPortfolio
					.getStockOnHand());
			
			try {
				// Holdings of zero or less hide both buttons; a failed parse is only logged.
				if (Integer.parseInt(stockOnHand) <= 0) {
					holder.btn_liquidate_sell.setVisibility(View.INVISIBLE);
					holder.btn_liquidate_sell_all.setVisibility(View.INVISIBLE);
				} else {
					holder.btn_liquidate_sell.setVisibility(View.VISIBLE);
					holder.btn_liquidate_sell_all.setVisibility(View.VISIBLE);
				}
			}catch (Exception e) {
				LogUtil.e("error", "Integer.parseInt(stockOnHand)");
			}

			holder.btn_liquidate_sell.setText(R.string.portfolio_liquidate_sell);
			holder.btn_liquidate_sell_all.setText(R.string.portfolio_liquidate_sell_all);

			holder.tv_portfolio_ccy.setText(clientPortfolio.getCurrency());
			holder.tv_exchange_market.setText(clientPortfolio.getExchangeCode());

			// The listeners below capture these finals and are replaced on each bind, so a
			// recycled view's buttons act on the item it currently shows.
			final String stockCode = clientPortfolio.getStockCode();
			final String sqty = Util.Str2Num(clientPortfolio.getStockOnHand());
			// A non-numeric quantity counts as 0, as in the check above.
			int parsedQty = 0;
			try {
				parsedQty = Integer.parseInt(sqty);
			} catch (NumberFormatException e) {
				LogUtil.e("error", "Integer.parseInt(sqty)");
			}
			final int qty = parsedQty;
			final String stockName = clientPortfolio.getStockName();
			final String currency = clientPortfolio.getCurrency();
			final String exchangeCode = clientPortfolio.getExchangeCode();
			// Non-HKEX rows pass "0" as the price, because their nominal row is hidden. A
			// recycled view can still carry stale text there.
			final String nominal = holder.tr_stock_nominal.getVisibility() == View.VISIBLE
				? clientPortfolio.getNominal() : "0";

			// A zero quantity, including one that failed to parse, disables both buttons. A
			// negative quantity leaves them enabled but hidden by the check above.
			holder.btn_liquidate_sell
					.setEnabled(qty == 0 ? false : true);
			holder.btn_liquidate_sell_all
					.setEnabled(qty == 0 ? false : true);

			holder.btn_liquidate_sell
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// The ticket gets "A" for a positive holding and "B" otherwise, plus
							// the row's stock details and the nominal or "0" as PRICE. This button
							// sets no QTY.
							final Bundle bundle = new Bundle();
						    if (qty > 0) {
						    	bundle.putString("BID_ASK", "A");
							} else {
						    	bundle.putString("BID_ASK", "B");
							}
						    
							bundle.putString("STOCK_CODE", stockCode);
							bundle.putBoolean("SET_NOMINAL_PRICE", false);
							bundle.putString("ALLOW_ACTION", "C");
							bundle.putBoolean("FLOAT_WIN", true);
							bundle.putBoolean("RT_QUOTE", true);
							bundle.putString("ORDER_ACTION", "N");
							bundle.putString("SRC", BidAskTicketForQuoteFM.FROM_PORTFOLIO);
							bundle.putString("STOCK_NAME", stockName);
							bundle.putString("CURRENCY", currency);
							bundle.putString("EXCHANGE_CODE", exchangeCode);
							bundle.putDouble("PRICE", Double.parseDouble(Util.Str2Num(nominal)));

							// If the constructor got null, lv is found on the first click and then
							// kept for later clicks.
							if (lv == null) {
								lv = (ListView) fm.getView().findViewById(R.id.lv_client_portfolio);
							}
							// fm.position is set before the ticket opens, and the list is then
							// moved back to this row.
							fm.position = position;
							fm.openNewOrderWindow(v, bundle);
							lv.setSelection(position);
						}
					});

			holder.btn_liquidate_sell_all
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// The bundle matches the sell button's, with QTY added below when the
							// holding parses as a whole number.
							final Bundle bundle = new Bundle();
						    if (qty > 0) {
						    	bundle.putString("BID_ASK", "A");
							} else {
						    	bundle.putString("BID_ASK", "B");
							}
						    
							bundle.putString("STOCK_CODE", stockCode);
							bundle.putBoolean("SET_NOMINAL_PRICE", false);
							bundle.putString("ALLOW_ACTION", "C");
							bundle.putBoolean("FLOAT_WIN", true);
							bundle.putBoolean("RT_QUOTE", true);
							bundle.putString("ORDER_ACTION", "N");
							bundle.putString("SRC", BidAskTicketForQuoteFM.FROM_PORTFOLIO);
							bundle.putString("STOCK_NAME", stockName);
							bundle.putString("CURRENCY", currency);
							bundle.putString("EXCHANGE_CODE", exchangeCode);
							bundle.putDouble("PRICE", Double.parseDouble(Util.Str2Num(nominal)));
							// The check strips dots and commas, but only commas are removed before
							// parsing. So "1,200" gives QTY 1200, while "1200.5" passes the check,
							// fails to parse, and leaves QTY unset.
							if (!TextUtils.isEmpty(stockOnHand) &&  TextUtils.isDigitsOnly(stockOnHand.replace(".","").replace(",",""))){
								try {
									int onHand =Integer.valueOf(stockOnHand.replace(",", ""));
									bundle.putInt("QTY", onHand);
								}catch (Exception e){

								}
							}

							if (lv == null) {
								lv = (ListView) fm.getView().findViewById(R.id.lv_client_portfolio);
							}
							fm.position = position;
							fm.openNewOrderWindow(v, bundle);
							lv.setSelection(position);
						}
					});
		} //END SELL CONTROL

		return convertView;
	}

	/**
	 * Holds one row's child views. The instance is stored as the row view's tag and is reused for
	 * as long as that view is recycled.
	 */
	private class ViewHolder {
		TextView tv_stock_code;
		TextView tv_stock_name;
		TextView tv_stock_on_hand;
		TextView tv_stock_nominal;
		TextView tv_stock_remark;
		TableRow tr_stock_nominal;
		TableRow tr_stock_remark;
		TextView tv_mkt_value;
		TableRow tr_market_value;
		Button btn_liquidate_sell;
		Button btn_liquidate_sell_all;
		TextView tv_exchange_market;
		TextView tv_portfolio_ccy;
		LinearLayout lv_delay_remarks;
		TextView tv_delay_Remark;
		TableRow trStockName;
		TableRow tr_maininfo;
	}

	/**
	 * for adjust / scroll list view
	 */
	ListView lv = null;
}
