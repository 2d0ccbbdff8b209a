/*
 * Hosts two tabbed child ticket fragments, a local-market one and a second one, in the main_view
 * container, and switches between them when either tab button is tapped. It shows the logged-in
 * account id from the shared login map. The selected child is kept in curFragment and
 * MQS.currentMainFragment. Data refreshes and visibility changes pass through to that child. Each
 * child is created on its first selection and reused after that.
 */
package com.telvezo.ticket;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorravio.android.R;
import com.talrotia.global.ConnectionTool;
import com.talrotia.global.MQS;
import com.talrotia.integrate.QuoteIntegrate;
import com.talrotia.storage.struct.RecentSearchStruct;
import com.telvezo.trademain.TradeMainFM;

import java.util.ArrayList;

public class BidAskTicketMainFM extends QuoteIntegrate implements View.OnClickListener {
	 
	TradeMainFM tradeMainFM;
	QuoteIntegrate curFragment;
	TextView btn_local_market,btn_sh_market;
	RelativeLayout rl_acc;
	ImageView separator;
	View view;

	BidAskTicketFM bidAskticketFM = null;
	BidAskChinaTicketFM bidAskChinaTicketFM = null;
	
	/**
	 * Holds the id of the selected tab button, and -1 means none. setCurView compares against it,
	 * so setting it back to -1 forces the next setCurView call to switch.
	 */
	int curFmId = -1;
	
	public BidAskTicketMainFM(TradeMainFM tradeMainFM) {
        this.tradeMainFM = tradeMainFM;
    }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.order_ticket_main_view,null);
		initView();
		initListener();
		// Reuses the tab that was selected before the view was rebuilt, e.g. btn_sh_market.
		// curFmId is then reset to -1 so setCurView passes its guard and commits the child into
		// the new main_view.
		int id = curFmId == -1 ? R.id.btn_local_market : curFmId;
		curFmId = -1;
		setCurView(id);
		return view;
	}
	
	/**
	 * Must run before initListener and setCurView, which use the fields set here.
	 */
	void initView(){
		btn_local_market = (TextView)view.findViewById(R.id.btn_local_market);
		btn_sh_market = (TextView)view.findViewById(R.id.btn_sh_market);
		TextView accno = (TextView)view.findViewById(R.id.tv_acc_no);			
		accno.setText(ConnectionTool.loginDataMap.get("accountId"));
		separator = (ImageView)view.findViewById(R.id.separator);
		rl_acc = (RelativeLayout)view.findViewById(R.id.rl_acc);
		separator.setVisibility(View.VISIBLE);
		rl_acc.setVisibility(View.VISIBLE);
	}
	
	void initListener() {		
		btn_local_market.setOnClickListener(this);
		btn_sh_market.setOnClickListener(this);
	}

	/**
	 * Does nothing if the tab is already selected. Otherwise it greys out both tabs, highlights
	 * the chosen one and commits its child. An unrecognised id leaves both tabs grey but is still
	 * stored in curFmId.
	 */
	void setCurView(int id) {
		if (curFmId != id) {					
			btn_local_market.setBackgroundResource(R.drawable.tab_grey_normal_left);
			btn_sh_market.setBackgroundResource(R.drawable.tab_grey_normal_right);
			btn_local_market.setTextColor(Color.rgb(102, 102, 102));
			btn_sh_market.setTextColor(Color.rgb(102, 102, 102));
			switch (id) {			
			case R.id.btn_local_market:
				btn_local_market.setBackgroundResource(R.drawable.tab_grey_selected_left);
				btn_local_market.setTextColor(Color.WHITE);
				// Created only once, so switching tabs brings back the same instance rather than a
				// fresh one.
				if(bidAskticketFM==null)
					bidAskticketFM = new BidAskTicketFM(tradeMainFM);
				MQS.currentMainFragment = bidAskticketFM;
				curFragment = bidAskticketFM;
				getChildFragmentManager().beginTransaction().replace(R.id.main_view, bidAskticketFM).commit();
				break;
			case R.id.btn_sh_market:
				btn_sh_market.setBackgroundResource(R.drawable.tab_grey_selected_right);
				btn_sh_market.setTextColor(Color.WHITE);
				if(bidAskChinaTicketFM==null)
					bidAskChinaTicketFM = new BidAskChinaTicketFM(tradeMainFM);
				MQS.currentMainFragment = bidAskChinaTicketFM;
				curFragment = bidAskChinaTicketFM;
				getChildFragmentManager().beginTransaction().replace(R.id.main_view, bidAskChinaTicketFM).commit();
				break;
			}

			// Stored only after the switch, so tapping the tab that is already selected repeats no
			// transaction.
			curFmId = id;
		}
	}

	@Override
	public void refresh(ArrayList<RecentSearchStruct> pmsList) {

	}
	
	/**
	 * Only the selected child is refreshed, and nothing happens before the first setCurView.
	 */
	@Override
	public void onDataRefresh() {
		if(curFragment!=null)
			curFragment.onDataRefresh();
	}

	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {		
		case R.id.btn_local_market:
			setCurView(R.id.btn_local_market);
			break;
		case R.id.btn_sh_market:
			setCurView(R.id.btn_sh_market);
			break;
		}
	}

	/**
	 * Does nothing until a child has been selected. Becoming visible resumes only the current
	 * child, while hiding pauses every child created so far.
	 */
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if(curFragment !=null){
    		if(isVisibleToUser){
				curFragment.onResume();
    		}else{
    			if(bidAskticketFM != null){
    				bidAskticketFM.onPause();
    			}
    			if(bidAskChinaTicketFM !=null){
    				bidAskChinaTicketFM.onPause();
    			}
    		}
		}
	}

}
