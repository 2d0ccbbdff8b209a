/*
 * Binds a list of ClientPortfolioStruct holdings to ListView rows, each inflated once and reused
 * through a ViewHolder kept in the view's tag. getView fills one row per call and records it
 * against its position in the owning activity's two maps. A row with a stock code shows the
 * holding and wires a liquidate button that packs the holding into a Bundle for
 * activity.openNewOrderWindow. A row without one becomes a padded footer that stretches to fill
 * the list and shows the delay remark, sized from ClientPortfolioActivity.LAST_ITEM_HEIGHT, which
 * the real rows update as they bind.
 */
package com.telvezo.Activity;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TableRow;
import android.widget.TextView;

import com.dorravio.android.ConnectionTool;
import com.dorravio.android.R;
import com.telvezo.struct.ClientPortfolioStruct;
import com.telvezo.util.Util;

import java.util.ArrayList;

public class ClientPortfolioAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private ArrayList<ClientPortfolioStruct> itemList;
	private ClientPortfolioActivity activity;
	private Context context;

	/**
	 * Caches one inflated row's child views so a recycled row skips the findViewById lookups.
	 */
	private class ViewHolder {
		TextView tv_stock_code;
		TextView tv_stock_name;
		TextView tv_stock_on_hand;
		TextView tv_mkt_value;
		TableRow tr_stock_nominal;
		TableRow tr_stock_remark;
		TextView tv_stock_nominal;
		TextView tv_stock_remark;
		TableRow tr_market_value;
		Button btn_liquidate;
		TextView tv_exchange_market;
		TextView tv_portfolio_ccy;
		LinearLayout lv_delay_remarks;
		TextView tv_delay_Remark;
		TableRow  trStockName,tr_maininfo;
	}

	/**
	 * The list is stored as given, not copied, and the inflater comes from the activity's base
	 * context.
	 */
	public ClientPortfolioAdapter(ClientPortfolioActivity activity,
			ArrayList<ClientPortfolioStruct> itemList) {
		this.activity = activity;
		this.context = activity.getBaseContext();
		mInflater = LayoutInflater.from(context);
		this.itemList = itemList;
	}

	/**
	 * Disable click action on item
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

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so an id follows the slot and not the holding when the
		// list changes.
		return position;
	}

	@Override
	public View getView(final int position, View convertView,
			final ViewGroup parent) {
		final ViewHolder holder;
		// Only a fresh row is inflated and scanned; a recycled row gets its holder back from the
		// tag and still shows whatever its last bind set.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.clientportfolio_list,
					null);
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
			holder.btn_liquidate = (Button) convertView
					.findViewById(R.id.btn_liquidate);
			holder.tv_exchange_market = (TextView) convertView
					.findViewById(R.id.tv_exchange_market);
			holder.tv_portfolio_ccy = (TextView) convertView
					.findViewById(R.id.portfolio_ccy);
			holder.lv_delay_remarks = (LinearLayout) convertView
					.findViewById(R.id.lv_delay_remarks);
			holder.tv_delay_Remark = (TextView) convertView
					.findViewById(R.id.tv_delay_Remark);
			holder.trStockName = (TableRow) convertView.findViewById(R.id.trStockName);
			holder.tr_maininfo = (TableRow) convertView.findViewById(R.id.tr_maininfo);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Both maps are written on every bind, so a recycled view is mapped to its new position,
		// while mPos2View keeps its entry for the old position.
		activity.mPos2View.put(position, convertView);
		activity.mView2Pos.put(convertView, position);
		// Undoes the INVISIBLE that a footer bind may have left on this view.
		convertView.setVisibility(View.VISIBLE);

		convertView.setBackgroundResource(R.drawable.background_trade_cell);

		ClientPortfolioStruct clientPortfolio = itemList.get(position);

		if (clientPortfolio.getStockCode() != null
				&& !clientPortfolio.getStockCode().equals("")) {
			// Keeps the latest real row's height for the footer padding; a view not yet laid out
			// reports 0 here.
			ClientPortfolioActivity.LAST_ITEM_HEIGHT = convertView.getHeight();
		}

		// The row may be a recycled footer, so everything the footer branch hides or pads is
		// restored first.
		if (clientPortfolio.getStockCode() != null
				&& clientPortfolio.getStockCode().length() != 0) {
			holder.lv_delay_remarks.setVisibility(View.GONE);
			holder.tr_maininfo.setVisibility(View.VISIBLE);
			holder.trStockName.setVisibility(View.VISIBLE);
			convertView.setPadding(0, 0, 0, 0);
			convertView.setVisibility(View.VISIBLE);

			holder.tv_stock_remark.setText("");
			holder.tv_stock_code.setText(clientPortfolio.getStockCode());
			holder.tv_stock_name.setText(clientPortfolio.getStockName());
			holder.tv_stock_on_hand.setText(clientPortfolio.getStockOnHand());
			// Only HKEX rows show nominal price and market value; INVISIBLE rather than GONE keeps
			// their space, so row height stays the same.
			if (!clientPortfolio.getExchangeCode().equals("HKEX")) {
				holder.tr_stock_nominal.setVisibility(TableRow.INVISIBLE); // hide
				holder.tr_market_value.setVisibility(TableRow.INVISIBLE);
			} else {
				holder.tr_stock_nominal.setVisibility(TableRow.VISIBLE);
				holder.tr_market_value.setVisibility(TableRow.VISIBLE);
				holder.tv_stock_nominal.setText(clientPortfolio.getNominal());

				double qodChange = 0;
				// An unparsable change leaves qodChange at 0, which paints the nominal black.
				try {
					qodChange = Double
							.parseDouble(clientPortfolio.getQodChange());
				} catch (Exception e) {

				}
				if (qodChange == 0.00) {
					holder.tv_stock_nominal.setTextColor(context
							.getResources().getColor(R.color.black));
				} else {
					// With arrowColor "0" rises take the up color and falls the down color; any
					// other value swaps them, e.g. qodChange 0.25 with arrowColor "1" is painted
					// down.
					if ((qodChange > 0.00 && ConnectionTool.arrowColor
							.equals("0"))
							|| (qodChange < 0.00 && !ConnectionTool.arrowColor
									.equals("0"))) {
						holder.tv_stock_nominal.setTextColor(context
								.getResources().getColor(R.color.up));
					} else {
						holder.tv_stock_nominal.setTextColor(context
								.getResources().getColor(R.color.down));
					}
				}

				holder.tv_mkt_value.setText(clientPortfolio.getMktValue());
			}
			String stockOnHand = Util.Str2Num(clientPortfolio
					.getStockOnHand());
			// If the quantity fails to parse this only logs, and the button keeps the visibility
			// from the row's last bind.
			try {
				if (Integer.parseInt(stockOnHand) <= 0) {
					holder.btn_liquidate.setVisibility(View.INVISIBLE);
				} else {
					holder.btn_liquidate.setVisibility(View.VISIBLE);
				}
			} catch (Exception e) {
				Log.e("error", "Integer.parseInt(stockOnHand)");
			}
			holder.btn_liquidate.setText(R.string.portfolio_liquidate);
			holder.tv_portfolio_ccy.setText(clientPortfolio.getCurrency());
			holder.tv_exchange_market.setText(clientPortfolio.getExchangeCode());

			// Values are copied into finals now because the listener runs later, when this holder
			// may be bound to another item.
			final String stockCode = clientPortfolio.getStockCode();
			String sqty = Util.Str2Num(clientPortfolio.getStockOnHand());
			// A non-numeric quantity counts as 0, as in the check above.
			int parsedQty = 0;
			try {
				parsedQty = Integer.parseInt(sqty);
			} catch (NumberFormatException e) {
				Log.e("error", "Integer.parseInt(sqty)");
			}
			final int qty = parsedQty;
			final String stockName = clientPortfolio.getStockName();
			final String currency = clientPortfolio.getCurrency();
			final String exchangeCode = clientPortfolio.getExchangeCode();
			final String s;

			// Non-HKEX rows hide the nominal row, so they pass "0" as the price.
			if (holder.tr_stock_nominal.getVisibility() == TableRow.VISIBLE) {
				s = clientPortfolio.getNominal();
			} else {
				s = "0";
			}

			// A zero quantity, parsed or defaulted, disables the button, so onClick sees only a
			// positive or a negative qty.
			holder.btn_liquidate.setEnabled((qty != 0));
			holder.btn_liquidate.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(final View v) {
					Bundle bundle = new Bundle();

					// A positive holding is sent as side "A", a negative one as "B".
					if (qty > 0) {
						bundle.putString("BID_ASK", "A");
					} else {
						bundle.putString("BID_ASK", "B");
					}
					bundle.putString("STOCK_CODE", stockCode);
					bundle.putInt("QTY", qty);
					bundle.putBoolean("SET_NOMINAL_PRICE", false);
					bundle.putString("ALLOW_ACTION", "C");
					bundle.putBoolean("FLOAT_WIN", true);
					bundle.putBoolean("RT_QUOTE", true);
					bundle.putString("ORDER_ACTION", "N");
					bundle.putString("SRC", BidAskTicketForQuote.FROM_PORTFOLIO);
					bundle.putString("STOCK_NAME", stockName);
					bundle.putString("CURRENCY", currency);
					bundle.putString("EXCHANGE_CODE", exchangeCode);

					System.out.println(s);
					// The price is parsed when the button is clicked, not when the row is bound.
					bundle.putDouble("PRICE", Double.parseDouble(Util
							.Str2Num(s)));

					final ListView lv = (ListView) activity
							.findViewById(R.id.lv_client_portfolio);

					// The row's position is stored on the activity and selected in the list before
					// the order window opens.
					activity.position = position;
					lv.setSelection(position);

					activity.openNewOrderWindow(v, bundle);
				}
			});
		}
		else {
			// Footer row: contentHeight leaves out the bottom padding an earlier footer bind may
			// have added.
			int contentHeight = convertView.getHeight()
					- convertView.getPaddingBottom();
			// A stored height outside 80% to 120% of this row's content height is replaced; e.g.
			// content 100 accepts 80 to 120.
			if (ClientPortfolioActivity.LAST_ITEM_HEIGHT < contentHeight * 0.8
					|| ClientPortfolioActivity.LAST_ITEM_HEIGHT > contentHeight * 1.2) {
				ClientPortfolioActivity.LAST_ITEM_HEIGHT = contentHeight;
			}

			// The padding fills the list height left after one real row and the footer content,
			// plus 10; e.g. LIST_HEIGHT 800, LAST_ITEM_HEIGHT 100 and content 100 give 610.
			int padding_height = (ClientPortfolioActivity.LIST_HEIGHT
					- ClientPortfolioActivity.LAST_ITEM_HEIGHT
					- contentHeight + 10);
			convertView.setPadding(0, 0, 0, padding_height);

			// When activity.isSS() is true the footer still takes its padded space but draws
			// nothing.
			if (activity.isSS()) {
				convertView.setVisibility(View.INVISIBLE);
			} else {
				convertView.setVisibility(View.VISIBLE);
				holder.lv_delay_remarks.setVisibility(View.VISIBLE);
				holder.tv_delay_Remark.setText(activity.getResources().getText(
						R.string.portfolio_delay_remarks)
						+ " "
						+ activity.getLastUpDateTime()
						+ " "
						+ activity.getResources().getText(
								R.string.portfolio_info_provider));
				
			}
			
			// The holding rows are hidden with INVISIBLE, so they still take up space inside the
			// footer.
			holder.tr_maininfo.setVisibility(View.INVISIBLE);
			holder.trStockName.setVisibility(View.INVISIBLE);

		}

		return convertView;
	}
}
