/*
 * Binds the client's portfolio holdings into rows of the trade landscape list and drives a
 * one-row-at-a-time expandable price panel. Tapping a row collapses every other known row, clears
 * the last bid, nominal and ask values held on TradeLandscapeOrdStatusAdapter, and then either
 * requests prices or shows dashes with a get-price button, depending on tradeLandscapeFM.isSS(). A
 * price request points static TextView fields on TradeLandscapeOrdStatusAdapter at this row's
 * price views before asking the fragment to fetch, so the fetched values land in the expanded row.
 * Tapping a price either opens the order popup for that holding or pushes the price into the
 * ticket that is already showing.
 */
package com.telvezo.tradeland;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TableRow;
import android.widget.TextView;

import com.dorravio.android.R;
import com.talrotia.utilities.APIConstants;
import com.telvezo.struct.ClientPortfolioStruct;
import com.telvezo.ticket.BidAskChinaTicketForQuoteFM;
import com.telvezo.ticket.BidAskTicketForQuoteFM;
import com.telvezo.util.Util;

import java.util.ArrayList;

/**
 * For showing portfolio in trade land scape
 */
public class TradeLandscapePortfolioAdapter extends BaseAdapter {

	/**
	 * Caches one row's views so findViewById runs only when a row is first inflated; recycled rows
	 * reach it through the view tag.
	 */
	public class ViewHolder {
		TextView tv_stock_code, tv_stock_name, tv_currency, tv_stock_on_hand, tv_mkt_value;

		TextView tv_bidprice, bidPrice, tv_nominal, nominal, tv_askprice, askPrice;
		TableRow tr_addtionInfo;
		ImageView iv_expand, iv_getprice;
		LinearLayout bid_lin, nom_lin, ask_lin;
	}

	private LayoutInflater mInflater;
	private ArrayList<ClientPortfolioStruct> itemList;
	private Context context;

	BidAskTicketForQuoteFM ticket;
	BidAskChinaTicketForQuoteFM chinaTicket;
	/**
	 * Static, so it is shared by all instances of this adapter; the constructor empties it, so it
	 * only holds holders inflated since the newest adapter was built.
	 */
	public static ArrayList<ViewHolder> vItemList = new ArrayList<ViewHolder>();
	/**
	 * Position of the single expanded row; -1 never equals a list position, so no row starts
	 * expanded.
	 */
	public int curExpandIndex = -1;
	
	TradeLandscapeFM tradeLandscapeFM;
	/**
	 * Set by a row click that has already started a price request, so the redraw of the expanded
	 * row that follows skips a second request; getView resets it once that row is bound.
	 */
	boolean isClicked = false;

	public TradeLandscapePortfolioAdapter(TradeLandscapeFM tradeLandscapeFM, ArrayList<ClientPortfolioStruct> itemList, BidAskTicketForQuoteFM ticket, BidAskChinaTicketForQuoteFM chinaTicket) {
		this.tradeLandscapeFM = tradeLandscapeFM;
		context = tradeLandscapeFM.getActivity();
		this.mInflater = LayoutInflater.from(context);
		this.itemList = itemList;
		this.ticket = ticket;
		this.chinaTicket = chinaTicket;
		vItemList.clear();
	}

	@Override
	public boolean isEnabled(int position) {
		// Returning false for every position disables ListView item clicks, which is why each row
		// installs its own click listener in getView.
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
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.trade_landscape_portfolio, null);

			holder = new ViewHolder();
			// Every inflated row holder is kept in this static list so a click can collapse other
			// rows' panels; it is cleared when a new adapter is created.
			vItemList.add(holder);
			holder.tv_stock_code = (TextView) convertView.findViewById(R.id.tv_stock_code);
			holder.tv_stock_name = (TextView) convertView.findViewById(R.id.tv_stock_name);
			holder.tv_currency = (TextView) convertView.findViewById(R.id.tv_ccy);
			holder.tv_stock_on_hand = (TextView) convertView.findViewById(R.id.tv_qty);
			holder.tv_mkt_value = (TextView) convertView.findViewById(R.id.tv_mkv);

			holder.tv_bidprice = (TextView) convertView.findViewById(R.id.tv_bidprice);
			holder.bidPrice = (TextView) convertView.findViewById(R.id.bidPrice);
			holder.tv_nominal = (TextView) convertView.findViewById(R.id.tv_nominal);
			holder.nominal = (TextView) convertView.findViewById(R.id.nominal);
			holder.tv_askprice = (TextView) convertView.findViewById(R.id.tv_askprice);
			holder.askPrice = (TextView) convertView.findViewById(R.id.askPrice);

			holder.iv_getprice = (ImageView) convertView.findViewById(R.id.iv_getprice);

			holder.tr_addtionInfo = (TableRow) convertView.findViewById(R.id.tr_addtionInfo);
			holder.bid_lin = (LinearLayout) convertView.findViewById(R.id.bid_lin);
			holder.nom_lin = (LinearLayout) convertView.findViewById(R.id.nom_lin);
			holder.ask_lin = (LinearLayout) convertView.findViewById(R.id.ask_lin);
			holder.iv_expand = (ImageView) convertView.findViewById(R.id.imageView1);

			convertView.setTag(holder);
		} else
			holder = (ViewHolder) convertView.getTag();

		final ClientPortfolioStruct clientPortfolio = itemList.get(position);
		// Rows with a null or empty stock code are made INVISIBLE, which keeps their space in the
		// list, and get no listeners.
		if (clientPortfolio.getStockCode() != null && ! clientPortfolio.getStockCode().equals("") ) {
			// A recycled view may have been hidden by an earlier empty row, so padding, visibility
			// and clickability are restored here.
			convertView.setPadding(0, 0, 0, 0);
			convertView.setVisibility(View.VISIBLE);
			convertView.setClickable(true);

			final ViewHolder holder1 = holder;
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// A tap on the row that is already expanded does nothing, so a panel cannot be
					// collapsed by tapping it again.
					if (curExpandIndex != position) {
						final ClientPortfolioStruct clientPortfolio = itemList.get(position);
						ticket.dismissPopupWindow();
						chinaTicket.dismissPopupWindow();
	
						// clean last time ticket value
						TradeLandscapeOrdStatusAdapter.bp = null;
						TradeLandscapeOrdStatusAdapter.np = null;
						TradeLandscapeOrdStatusAdapter.ap = null;
						
						final int size = vItemList.size();
						// Only holders other than the tapped one are hidden, and only those
						// currently visible.
						for(int i=0;i<size;i++){
							ViewHolder tmpHolder = vItemList.get(i);
							if (tmpHolder != holder1 && tmpHolder.tr_addtionInfo.getVisibility() == View.VISIBLE) {
								tmpHolder.tr_addtionInfo.setVisibility(View.GONE);
							}
						}
		
						holder1.tr_addtionInfo.setVisibility(View.VISIBLE);
						curExpandIndex = position;
		
						if(tradeLandscapeFM.isSS()){
							holder1.iv_getprice.setVisibility(View.GONE);
							isClicked = true;
							getStockPrice(position, holder1);
						}else{
							holder1.bidPrice.setText("-");
							holder1.nominal.setText("-");
							holder1.askPrice.setText("-");
										
							holder1.iv_getprice.setVisibility(View.VISIBLE);
						}
					}
				}
			});

			// expand the corresponding portfolio
			if (curExpandIndex != position) {
				holder.tr_addtionInfo.setVisibility(View.GONE);
			} else {
				holder.tr_addtionInfo.setVisibility(View.VISIBLE);
			}

			holder.iv_expand.setVisibility(View.VISIBLE);

			// initialize
			holder.bid_lin.setBackgroundResource(R.drawable.white_margin);
			holder.nom_lin.setBackgroundResource(R.drawable.white_margin);
			holder.ask_lin.setBackgroundResource(R.drawable.white_margin);

			holder.tv_stock_code.setText(clientPortfolio.getStockCode());
			holder.tv_stock_name.setText(clientPortfolio.getStockName());
			holder.tv_stock_on_hand.setText(clientPortfolio.getStockOnHand());
			// For example, a market value of 1000 with currency HKD is shown as "1000(HKD)".
			holder.tv_mkt_value.setText(clientPortfolio.getMktValue() + "(" + clientPortfolio.getCurrency() + ")");
			holder.tv_currency.setText(clientPortfolio.getStockCurrency());

			// Listeners are set again on each bind so that a recycled view reacts with its current
			// position rather than the one it was first given.
			holder.iv_getprice.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					getStockPrice(position, holder1);
				}
			});
			// The priceType char picks which price view is read: 'B' for bid, 'N' for nominal, 'A'
			// for ask; any other value leaves the string at "0".
			class PriceOnClickListener implements View.OnClickListener {
				char priceType = ' ';
				public PriceOnClickListener(char priceType) {
					this.priceType = priceType;
				}
				@Override
				public void onClick(View v) {
					// Prices of exchanges that Util.isSupportedExchange rejects are ignored
					// entirely.
					if(Util.isSupportedExchange(clientPortfolio.getExchangeCode())){
						String strPrice = "0";
						if (priceType == 'B')
							strPrice = holder1.bidPrice.getText().toString();
						else if (priceType == 'N')
							strPrice = holder1.nominal.getText().toString();
						else if (priceType == 'A'){
							strPrice = holder1.askPrice.getText().toString();
						}
						double dPrice = 0;
						try{
							// A placeholder such as "-" does not parse, so dPrice stays 0 and that
							// zero is passed on to the popup or ticket.
							dPrice = Double.parseDouble(strPrice);
						}catch(Exception e){}
						
						// HKEX holdings go to the general ticket, and every other exchange goes to
						// the China ticket; if the chosen ticket is not already showing, the order
						// popup is opened instead.
						if("HKEX".equals(clientPortfolio.getExchangeCode())){
							if(!ticket.isPopWinShowing())
								sellAll(position, dPrice);
							else
								ticket.setBidAskTicketPrice(dPrice);
						}else{
							if(!chinaTicket.isPopWinShowing())
								sellAll(position, dPrice);
							else
								chinaTicket.setBidAskTicketPrice(dPrice);
						}
					}
				}
			}
			// The label and the value of each price share one priceType, so tapping either one has
			// the same effect.
			holder.tv_bidprice.setOnClickListener(new PriceOnClickListener('B'));
			holder.bidPrice.setOnClickListener(new PriceOnClickListener('B'));
			holder.tv_nominal.setOnClickListener(new PriceOnClickListener('N'));
			holder.nominal.setOnClickListener(new PriceOnClickListener('N'));
			holder.tv_askprice.setOnClickListener(new PriceOnClickListener('A'));
			holder.askPrice.setOnClickListener(new PriceOnClickListener('A'));
			

			// Runs only for the expanded row, so a list refresh touches at most one row's prices.
			if (curExpandIndex == position) {
				//Estmated data
				if(!isClicked && tradeLandscapeFM.isSS()){//running status
					refreshStockPrice(position, holder);
				}else if(!isClicked && !tradeLandscapeFM.isSS()){//static data
					//set stock price
					if(TradeLandscapeOrdStatusAdapter.ap != null && TradeLandscapeOrdStatusAdapter.np != null && TradeLandscapeOrdStatusAdapter.bp != null){
						holder.askPrice.setText(TradeLandscapeOrdStatusAdapter.ap);
						holder.nominal.setText(TradeLandscapeOrdStatusAdapter.np);
						holder.bidPrice.setText(TradeLandscapeOrdStatusAdapter.bp);
					}else{
						holder.askPrice.setText("-");
						holder.nominal.setText("-");
						holder.bidPrice.setText("-");
					}
				}
				// Reset here so that only the first redraw after a click skips the request.
				isClicked = false;	
			}
		} else {
			convertView.setVisibility(View.INVISIBLE);
		}
		return convertView;
	}

	/**
	 * get the latest price
	 * 
	 * @param pos
	 * @param holder
	 */
	private void getStockPrice(int pos, ViewHolder holder) {
		// The fetch key is the mapped exchange prefix followed by the stock code; it is left on
		// the shared static field for tradeLandscapeFM.getStockPrice().
		TradeLandscapeOrdStatusAdapter.stockCode = APIConstants.EXCHANGE_CODE_MAP.get(itemList.get(pos).getExchangeCode()) + itemList.get(pos).getStockCode();
		// Whatever TextViews these static fields point to at the time of the last call are the
		// ones that receive the prices, so a later call redirects the results to another row.
		TradeLandscapeOrdStatusAdapter.bPrice = holder.bidPrice;
		TradeLandscapeOrdStatusAdapter.nPrice = holder.nominal;
		TradeLandscapeOrdStatusAdapter.aPrice = holder.askPrice;

		// Dashes are shown until the fetch fills in the values.
		TradeLandscapeOrdStatusAdapter.bPrice.setText("-");
		TradeLandscapeOrdStatusAdapter.nPrice.setText("-");
		TradeLandscapeOrdStatusAdapter.aPrice.setText("-");

		tradeLandscapeFM.getStockPrice();
	}
	/**
	 * refresh estimated data
	 * @param pos
	 * @param holder
	 */
	public void refreshStockPrice(int pos, ViewHolder holder){
		// Same request as getStockPrice, but it first sets the get-price button and placeholders
		// to match isSS().
		if(tradeLandscapeFM.isSS()){
			holder.iv_getprice.setVisibility(View.GONE);
		}else{
			holder.bidPrice.setText("-");
			holder.nominal.setText("-");
			holder.askPrice.setText("-");
						
			holder.iv_getprice.setVisibility(View.VISIBLE);
		}
		//pos is same as curExpandIndex===pos
		TradeLandscapeOrdStatusAdapter.stockCode = APIConstants.EXCHANGE_CODE_MAP.get(itemList.get(pos).getExchangeCode()) + itemList.get(pos).getStockCode();
		TradeLandscapeOrdStatusAdapter.bPrice = holder.bidPrice;
		TradeLandscapeOrdStatusAdapter.nPrice = holder.nominal;
		TradeLandscapeOrdStatusAdapter.aPrice = holder.askPrice;

		TradeLandscapeOrdStatusAdapter.bPrice.setText("-");
		TradeLandscapeOrdStatusAdapter.nPrice.setText("-");
		TradeLandscapeOrdStatusAdapter.aPrice.setText("-");

		tradeLandscapeFM.getStockPrice();
	 }
	
	/**
	 * Looked up from the fragment's view on first use and then reused.
	 */
	ListView lv = null;

	/**
	 * open the order ticket for the specific stock and scroll to it
	 * 
	 * @param pos
	 * @param dPrice
	 */
	private void sellAll(int pos, double dPrice) {
		// Positions at or past the end of the list are ignored, for example pos 5 with only 5
		// items.
		if (itemList.size() > pos){
			tradeLandscapeFM.openNewPopupWindow(itemList.get(pos), pos, dPrice);
			if (lv == null) {
				lv = (ListView)tradeLandscapeFM.getView().findViewById(R.id.lv_client_portfolio);
			}
			// Scrolls the list so that the holding whose order popup was just opened comes into
			// view.
			lv.setSelection(pos);
		}
	}

}
