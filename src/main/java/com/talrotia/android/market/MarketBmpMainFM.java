/*
 * Hosts a horizontal tab menu of market sections and swaps a new content fragment into
 * R.id.market_content whenever the selected tab changes. onCreateView registers the fragment in
 * MQS, inflates the layout and has initView bind the tab buttons. After layout, a posted task
 * selects the first tab. Each tab click may set MQS.market_type, then refreshes the tab highlight
 * through AShareTool and calls changeMenu, which builds the matching child. Data lists passed to
 * _refresh are forwarded to the current child's handler, and the refresh button asks that child to
 * reload.
 */
package com.talrotia.android.market;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.dorravio.android.R;
import com.talrotia.android.ashare.AShareTool;
import com.talrotia.android.baseclass.BaseFragment;
import com.talrotia.android.baseclass.RefreshContentFragment;
import com.talrotia.components.CustomHorizontalScrollView;
import com.talrotia.components.TransTextView;
import com.talrotia.global.MQS;
import com.talrotia.storage.struct.DataStruct;

import java.util.List;

public class MarketBmpMainFM extends BaseFragment implements View.OnClickListener {
	
	private View view ;
	/**
	 * Section fragment now on screen; changeMenu replaces it with a fresh instance on every tab
	 * change, and it stays null until the posted first selection has run.
	 */
	private RefreshContentFragment childFM = null;
	
	private LinearLayout scroll_ll;
	private CustomHorizontalScrollView scrollmenu;
	private ImageView scrollmenu_left, scrollmenu_right;
	private TransTextView[] btn_titles;
	
	/**
	 * Tab positions, matching the order of the children of scroll_ll and of btn_titles; changeMenu
	 * switches on these values.
	 */
	private final int INDEX = 0;
	private final int TOP_STOCK = 1;
	private final int TOP_WARRANT = 2;
	private final int TOP_CBBC = 3;
	private final int BLUE_INDEX = 4;
	private final int HSHARE = 5;
	private final int CEI = 6;
	private final int AH = 7;
	private final int SOUTNBOUND = 8;
	/**
	 * initView resets currentIndex to INDEX but keeps lastIndex, which AShareTool receives as the
	 * previously highlighted tab; comparing the two lets a repeated click on the same tab do
	 * nothing.
	 */
	private int currentIndex = 0, lastIndex = 0;
	
	/**
	 * Static so other code can reach the chart button; changeMenu shows it only on the INDEX tab.
	 */
	public static ImageView btn_chart;
	private ImageView refresh;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Also set again in onResume, so the static MQS reference points at this fragment whenever
		// it is showing.
		MQS.currentMainFragment = this;
		view = inflater.inflate(R.layout.market_main_layout, null);
		initView();
		return view;
	}

	private void initView() {
		
		if(view != null) {
			currentIndex = INDEX;
			
			RelativeLayout scroll_line = (RelativeLayout) view.findViewById(R.id.scroll_line);
			AShareTool.reSizeView(scroll_line);
			
			scroll_ll = (LinearLayout) view.findViewById(R.id.scroll_ll);
			
			scrollmenu = (CustomHorizontalScrollView) view.findViewById(R.id.scrollmenu);
			scrollmenu_left = (ImageView) view.findViewById(R.id.scrollmenu_left);
			scrollmenu_right = (ImageView) view.findViewById(R.id.scrollmenu_right);
			
			scrollmenu_left.setOnClickListener(this);
			scrollmenu_right.setOnClickListener(this);
			
			scrollmenu.setIv_left(scrollmenu_left);
			scrollmenu.setIv_right(scrollmenu_right);
			
			scrollmenu_left.setVisibility(View.INVISIBLE);
			
			// The tab count comes from the layout. R.array.menu_sector needs at least that many
			// entries, or btn_strs[i] throws, and every child must be a TransTextView for the cast
			// to work.
			int btnCount = scroll_ll.getChildCount();
			btn_titles = new TransTextView[btnCount];
			String[] btn_strs = MQS.overall_resources.getStringArray(R.array.menu_sector);
			for(int i = 0 ; i < btnCount ; ++i) {
				btn_titles[i] = (TransTextView) scroll_ll.getChildAt(i);
				btn_titles[i].setText(btn_strs[i]);
				btn_titles[i].setOnClickListener(this);
			}
			
			refresh = (ImageView) view.findViewById(R.id.refresh);
			btn_chart = (ImageView) view.findViewById(R.id.btn_chart);
			refresh.setOnClickListener(this);
			
			AShareTool.initScrollMenu(btn_titles, lastIndex);
			// Posted so it runs after layout, when computeHorizontalScrollRange reports the
			// measured menu width. The right arrow appears only when the tabs are at least as wide
			// as the screen.
			view.post(new Runnable() {
				@Override
				public void run() {
					if (MQS.screenWidth <= scrollmenu.computeHorizontalScrollRange()) {
						scrollmenu_right.setVisibility(View.VISIBLE);
					} else {
						scrollmenu_right.setVisibility(View.INVISIBLE);
					}
					AShareTool.responseOnClinkMenuNum(scrollmenu,scrollmenu_left, btn_titles, currentIndex, lastIndex);
					changeMenu(currentIndex);
					lastIndex = currentIndex;
				}
			});
		}
	}
	
	@Override
	public void _refresh(List<DataStruct> dataStructList) {
		// Empty lists are ignored. Non-empty lists go to the child's handler as the message
		// object, and are dropped if no child exists yet.
		if(dataStructList.size() != 0) {
			if(childFM != null) {
				childFM.mHandler.sendMessage(Message.obtain(childFM.mHandler, 756934658, dataStructList));
			}
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		MQS.currentMainFragment = this;
	}

	@Override
	public void _refreshUI(Message msg) {
		
	}

	@Override
	public void onClick(View v) {
		// Each case sets MQS.market_type before changeMenu, so the new child reads the right type
		// when it loads. The INDEX, AH and SOUTNBOUND tabs leave the type unchanged.
		switch(v.getId()) {
		case R.id.scrollmenu_Market_indexes:
			currentIndex = INDEX;
			if(currentIndex != lastIndex) {
				AShareTool.responseOnClinkMenuNum(scrollmenu,scrollmenu_left, btn_titles, currentIndex, lastIndex);
				changeMenu(currentIndex);
				lastIndex = currentIndex;
			}
			break;
		case R.id.scrollmenu_Market_top20stock:
			MQS.market_type = "stk";
			currentIndex = TOP_STOCK;
			if(currentIndex != lastIndex) {
				AShareTool.responseOnClinkMenuNum(scrollmenu,scrollmenu_left, btn_titles, currentIndex, lastIndex);
				changeMenu(currentIndex);
				lastIndex = currentIndex;
			}
			break;
		case R.id.scrollmenu_Market_top20warrant:
			MQS.market_type = "war";
			currentIndex = TOP_WARRANT;
			if(currentIndex != lastIndex) {
				AShareTool.responseOnClinkMenuNum(scrollmenu,scrollmenu_left, btn_titles, currentIndex, lastIndex);
				changeMenu(currentIndex);
				lastIndex = currentIndex;
			}
			break;
		case R.id.scrollmenu_Market_top20cbbc:
			MQS.market_type = "cbbc";
			currentIndex = TOP_CBBC;
			if(currentIndex != lastIndex) {
				AShareTool.responseOnClinkMenuNum(scrollmenu,scrollmenu_left, btn_titles, currentIndex, lastIndex);
				changeMenu(currentIndex);
				lastIndex = currentIndex;
			}
			break;
		case R.id.scrollmenu_Market_hsi:
			MQS.market_type = "hsi";
			currentIndex = BLUE_INDEX;
			if(currentIndex != lastIndex) {
				AShareTool.responseOnClinkMenuNum(scrollmenu,scrollmenu_left, btn_titles, currentIndex, lastIndex);
				changeMenu(currentIndex);
				lastIndex = currentIndex;
			}
			break;
		case R.id.scrollmenu_Market_hshares:
			MQS.market_type = "hfi";
			currentIndex = HSHARE;
			if(currentIndex != lastIndex) {
				AShareTool.responseOnClinkMenuNum(scrollmenu,scrollmenu_left, btn_titles, currentIndex, lastIndex);
				changeMenu(currentIndex);
				lastIndex = currentIndex;
			}
			break;
		case R.id.scrollmenu_Market_cei:
			MQS.market_type = "cci";
			currentIndex = CEI;
			if(currentIndex != lastIndex) {
				AShareTool.responseOnClinkMenuNum(scrollmenu,scrollmenu_left, btn_titles, currentIndex, lastIndex);
				changeMenu(currentIndex);
				lastIndex = currentIndex;
			}
			break;
		case R.id.scrollmenu_Market_ah:
			currentIndex = AH;
			if(currentIndex != lastIndex) {
				AShareTool.responseOnClinkMenuNum(scrollmenu,scrollmenu_left, btn_titles, currentIndex, lastIndex);
				changeMenu(currentIndex);
				lastIndex = currentIndex;
			}
			break;
		case R.id.scrollmenu_Market_south:
			currentIndex = SOUTNBOUND;
			if(currentIndex != lastIndex) {
				AShareTool.responseOnClinkMenuNum(scrollmenu,scrollmenu_left, btn_titles, currentIndex, lastIndex);
				changeMenu(currentIndex);
				lastIndex = currentIndex;
			}
			break;
		case R.id.scrollmenu_left:
			scrollmenu.arrowScroll(17);
			break;
		case R.id.scrollmenu_right:
			scrollmenu.arrowScroll(66);
			break;
		case R.id.refresh:
			// Reload goes through changeCode with an empty code; in MarketHSIBMPFrag, for example,
			// changeCode fetches the list again.
			childFM.changeCode("");
			break;
		}
	}

	@Override
	public void changeMenu(int index) {
		btn_chart.setVisibility(index == 0 ? View.VISIBLE : View.GONE);
		// TOP_STOCK, TOP_WARRANT and TOP_CBBC share MarketTop20BMPFrag, and BLUE_INDEX, HSHARE and
		// CEI share MarketHSIBMPFrag. They differ only in MQS.market_type; for example, the
		// H-shares tab sets "hfi", which makes MarketHSIBMPFrag post "subtype=CEI".
		switch (index) {
		case INDEX:
			childFM = new MarketIndexBMPFrag();
			break;
		case TOP_STOCK:
			childFM = new MarketTop20BMPFrag();
			break;
		case TOP_WARRANT:
			childFM = new MarketTop20BMPFrag();
			break;
		case TOP_CBBC:
			childFM = new MarketTop20BMPFrag();
			break;
		case BLUE_INDEX:
			childFM = new MarketHSIBMPFrag();
			break;
		case HSHARE:
			childFM = new MarketHSIBMPFrag();
			break;
		case CEI:
			childFM = new MarketHSIBMPFrag();
			break;
		case AH:
			childFM = new MarketAhBMPFrag();
			break;
		case SOUTNBOUND:
			childFM = new MarketSouthboundBmpFrag();
			break;
		}
		// An index outside 0–8 leaves childFM unchanged, and the existing child is switched in
		// again.
		MQS.switchFragment(this, R.id.market_content, childFM);
	}
}
