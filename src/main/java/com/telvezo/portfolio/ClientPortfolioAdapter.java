/*
 * Binds each ClientPortfolioStruct in a shared list to a recycled row view, caching the row's
 * widgets in a ViewHolder kept in the view's tag. Every bind also records the position-to-view and
 * view-to-position mapping in the owning ClientPortfolioFM. Rows with a blank stock code become
 * invisible placeholders. Visible rows show the holding, a nominal price coloured by its change,
 * and the market value. They also show a liquidate button whose click packs order parameters into
 * a Bundle, sets fm.position, and calls fm.openNewOrderWindow.
 */
package com.telvezo.portfolio;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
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

public class ClientPortfolioAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private Context context;
	/**
	 * May be null at construction; the click handler then looks it up once from the fragment's
	 * view and keeps it.
	 */
	ListView lv = null;

	/**
	 * Kept by reference, so getCount, getItem and the click handler all read the caller's current
	 * list contents.
	 */
	private ArrayList<ClientPortfolioStruct> itemList;
	private ClientPortfolioFM fm;

	public ClientPortfolioAdapter(ClientPortfolioFM fm, ArrayList<ClientPortfolioStruct> itemList, ListView lv) {
		this.fm = fm;
		// Reads the context from fm.getActivity(), so the fragment must be attached when this
		// adapter is built.
		this.context = fm.getActivity().getBaseContext();
		mInflater = LayoutInflater.from(context);
		this.itemList = itemList;
		this.lv = lv;
	}

	@Override
	public boolean isEnabled(int position) {
		// Every row reports itself disabled, so taps on a row do nothing; the liquidate button is
		// the only interactive part.
		return false;
	}

	public int getCount() {
		return itemList.size();
	}

	public Object getItem(int position) {
		return itemList.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, final ViewGroup parent) {
		ViewHolder holder;
		// Inflates and looks up the child views only for a new row; recycled rows reuse the holder
		// stored in their tag.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.clientportfolio_list, null);
			holder = new ViewHolder();
			holder.tv_stock_code = (TextView) convertView.findViewById(R.id.tv_stock_code);
			holder.tv_stock_name = (TextView) convertView.findViewById(R.id.tv_stock_name);
			holder.tv_stock_on_hand = (TextView) convertView.findViewById(R.id.tv_stock_on_hand);
			holder.tv_nominal_ccy = (TextView) convertView.findViewById(R.id.tv_nominal_ccy);
			holder.tv_stock_nominal = (TextView) convertView.findViewById(R.id.tv_stock_nominal);
			holder.tr_stock_nominal = (TableRow) convertView.findViewById(R.id.tr_nominal);
			holder.tv_star = (TextView) convertView.findViewById(R.id.tv_star);
			holder.tv_mkv_ccy = (TextView) convertView.findViewById(R.id.tv_mkv_ccy);
			holder.tv_mkt_value = (TextView) convertView.findViewById(R.id.tv_mkt_value);
			holder.btn_liquidate_sell = (Button) convertView.findViewById(R.id.btn_liquidate_sell);
			holder.dtdc_text = (TextView)convertView.findViewById(R.id.dtdc_text);
			holder.tv_stock_remark = (TextView) convertView.findViewById(R.id.tv_stock_remark);
			holder.tv_mk_star = (TextView) convertView.findViewById(R.id.tv_mk_star);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Updated on each bind, so a recycled view is mapped to the position it now shows.
		fm.mPos2View.put(position, convertView);
		fm.mView2Pos.put(convertView, position);
		convertView.setVisibility(View.VISIBLE);
		final ClientPortfolioStruct clientPortfolio = itemList.get(position);
		// A null or empty stock code marks a filler row: it keeps its space (INVISIBLE, not GONE),
		// and nothing else is bound or reset on it.
		if (clientPortfolio.getStockCode() == null || (clientPortfolio.getStockCode().length() == 0)) {
			convertView.setVisibility(View.INVISIBLE);
			return convertView;
		}

		convertView.setPadding(0, 0, 0, 0);
		convertView.setVisibility(View.VISIBLE);

		// Both branches show the nominal row and hide both stars. They differ in the currency
		// shown beside the market value (stock currency versus account currency) and in the
		// remark, which only the second branch prefixes with the last update time.
		if (fm.isSS()) {
			holder.tv_star.setVisibility(View.GONE);
			holder.tr_stock_nominal.setVisibility(View.VISIBLE);
			holder.tv_stock_nominal.setText(clientPortfolio.getNominal());
			holder.tv_mkv_ccy.setText(clientPortfolio.getStockCurrency());
			holder.tv_mk_star.setVisibility(View.GONE);
			// Only the second-to-last item shows the remark; e.g. with 5 items it appears at
			// position 3.
			if (position == (itemList.size() - 1) - 1)
				holder.tv_stock_remark.setVisibility(View.VISIBLE);
			else
				holder.tv_stock_remark.setVisibility(View.GONE);

			holder.tv_stock_remark.setText(fm.getString(R.string.portfoliocontroller_delay_info2));
		} else {
			holder.tv_star.setVisibility(View.GONE);
			holder.tr_stock_nominal.setVisibility(View.VISIBLE);
			holder.tv_stock_nominal.setText(clientPortfolio.getNominal());
			holder.tv_mkv_ccy.setText(clientPortfolio.getCurrency());
			holder.tv_mk_star.setVisibility(View.GONE);

			if (position == (itemList.size() - 1) - 1) {
				// It's the second last one
				holder.tv_stock_remark.setVisibility(View.VISIBLE);
			} else {
				holder.tv_stock_remark.setVisibility(View.GONE);
			}
			String lastTime = fm.getLastUpDateTime();
			String tipText = fm.getString(R.string.portfoliocontroller_delay_info1) + " " + lastTime + ", "
					+ fm.getString(R.string.portfoliocontroller_delay_info2);
			holder.tv_stock_remark.setText(tipText);
		}

		holder.tv_stock_code.setText(clientPortfolio.getStockCode());
		holder.tv_stock_name.setText(clientPortfolio.getStockName());
		holder.tv_stock_on_hand.setText(clientPortfolio.getStockOnHand());

		// A missing or unparseable change stays 0, which paints the price black.
		double change = 0;
		try {
			change = Double.parseDouble(clientPortfolio.getQodChange());
		} catch (Exception e) {
		}
		// arrowColor "0" gives rising prices the up colour; any other setting swaps this, so a
		// change of -0.5 with arrowColor "1" also gets the up colour.
		if (change == 0.0d) // black
			holder.tv_stock_nominal.setTextColor(context.getResources().getColor(R.color.black));
		else if (((change > 0.0d) && SettingHandler.arrowColor.equals("0"))
				|| ((change < 0.0d) && !SettingHandler.arrowColor.equals("0"))) // up
			holder.tv_stock_nominal.setTextColor(context.getResources().getColor(R.color.up));
		else
			holder.tv_stock_nominal.setTextColor(context.getResources().getColor(R.color.down));

		holder.tv_mkt_value.setText(clientPortfolio.getMktValue());

		String stockOnHand = Util.Str2Num(clientPortfolio.getStockOnHand());
		try {
			// Hidden for a negative holding or an exchange that Util.isSupportedExchange rejects.
			// If parsing throws, the visibility left on a recycled view is kept.
			if(Integer.parseInt(stockOnHand)<0 || !Util.isSupportedExchange(clientPortfolio.getExchangeCode())){
				holder.btn_liquidate_sell.setVisibility(View.INVISIBLE);
			} else
				holder.btn_liquidate_sell.setVisibility(View.VISIBLE);
		} catch (Exception e) {
			LogUtil.e("error", "Integer.parseInt(stockOnHand)");
		}

		holder.btn_liquidate_sell
				.setText(R.string.portfolio_liquidate_sell);
		holder.tv_nominal_ccy.setText(clientPortfolio.getCurrency());

		// Shows the linked DTDC code and holding only when a code is present; otherwise the text
		// is cleared so a recycled view drops its old value.
		if (clientPortfolio.getDtdcStockCode() != null && !clientPortfolio.getDtdcStockCode().equals("") ) {
			holder.dtdc_text.setText("(" + clientPortfolio.getDtdcStockCode() + ":       " + clientPortfolio.getDtdcStockOnHand()+ ")");
		}else{
			holder.dtdc_text.setText("");
		}

		final String stockCode = clientPortfolio.getStockCode();
		final String sqty = Util.Str2Num(clientPortfolio.getStockOnHand());
		// Parsed again; a holding that failed to parse above is taken as 0 here.
		int parsedQty = 0;
		try {
			parsedQty = Integer.parseInt(sqty);
		} catch (NumberFormatException e) {
			LogUtil.e("error", "Integer.parseInt(sqty)");
		}
		final int qty = parsedQty;

		// A zero holding (or one that failed to parse) disables the button, so qty is never 0
		// inside the click handler.
		holder.btn_liquidate_sell.setEnabled(qty != 0);

		final ViewHolder capturedHolder = holder;
		holder.btn_liquidate_sell.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Name, currency, DTDC code and nominal are read again at click time, while
				// stockCode and qty are the values captured when the row was bound.
				ClientPortfolioStruct clientPortfolio = itemList.get(position);
				final String stockName = clientPortfolio.getStockName();
				final String currency = clientPortfolio.getCurrency();
				final String dtdcStockCode = clientPortfolio.getDtdcStockCode();

				String nominal;
				// The nominal price is sent only while its view is visible; otherwise 0 is used.
				if(capturedHolder.tv_stock_nominal.getVisibility() == View.VISIBLE) {
					nominal = clientPortfolio.getNominal();
				} else {
					nominal = "0";
				}

				Bundle bundle = new Bundle();
				// A positive holding opens an ask ticket; because the button is disabled at zero,
				// the else branch covers a negative holding.
				if (qty > 0) {
					bundle.putString("BID_ASK", "A"); // ask
				} else {
					bundle.putString("BID_ASK", "B"); // bid
				}
				bundle.putString("STOCK_CODE", stockCode);
				bundle.putInt("QTY", qty);
				bundle.putBoolean("SET_NOMINAL_PRICE", false);
				bundle.putString("ALLOW_ACTION", "C");
				bundle.putBoolean("FLOAT_WIN", true);
				bundle.putBoolean("RT_QUOTE", true);
				bundle.putString("ORDER_ACTION", "N");
				bundle.putString("SRC", BidAskTicketForQuoteFM.FROM_PORTFOLIO);

				bundle.putString("STOCK_NAME", stockName);
				bundle.putString("CURRENCY", currency);
				bundle.putDouble("PRICE", Double.parseDouble(Util.Str2Num(nominal)));
				// The DTDC keys are added only when a linked code exists, so the ticket can test
				// whether they are present.
				if(dtdcStockCode!=null && !dtdcStockCode.equals("")){
					bundle.putString("DTDC_STOCK", dtdcStockCode);
					bundle.putString("DTDC_STOCK_ONHAND", clientPortfolio.getDtdcStockOnHand());
				}

				bundle.putString("EXCHANGE_CODE", clientPortfolio.getExchangeCode());
				// Lazy lookup needs the fragment's view to exist at click time.
				if (lv == null)
					lv = (ListView) fm.getView().findViewById(R.id.lv_client_portfolio);

				// Sets the fragment's position before the order window opens; the list then
				// scrolls so the clicked row is shown.
				fm.position = position;
				fm.openNewOrderWindow(v, bundle);

				lv.setSelection(position);
			}
		});
		return convertView;
	}

	/**
	 * Caches the widgets found once per inflated row, so rebinding avoids repeated findViewById
	 * calls.
	 */
	private class ViewHolder {
		TextView tv_stock_code;
		TextView tv_stock_name;
		TextView tv_stock_on_hand;
		TextView tv_nominal_ccy;
		TextView tv_stock_nominal;
		TableRow tr_stock_nominal;
		TextView tv_mkv_ccy;
		TextView tv_mkt_value;
		Button btn_liquidate_sell;
		TextView tv_star;
		TextView tv_stock_remark;
		TextView tv_mk_star;
		TextView dtdc_text;
	}

}
