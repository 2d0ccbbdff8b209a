/*
 * Hosts the trade section as a four-page ViewPager under a horizontal tab menu, with an
 * order-detail panel that can be laid over the pager. Tab taps and page swipes both pass through
 * isCurrentActivity, which updates the static CUR_VIEW_ID. setCurView then moves the pager, and
 * changeTradeMainMenu highlights the matching tab and scrolls it into view. initOrderDetailView
 * swaps the pager for an OrderDetailsFM child fragment and sets CUR_VIEW_ID to the detail index,
 * and removeOrderDetailView undoes this. The refresh button reads CUR_VIEW_ID to decide which
 * page, or the detail fragment, reloads its data.
 */
package com.telvezo.trademain;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorravio.android.R;
import com.talrotia.android.baseclass.BaseFragment;
import com.talrotia.global.ConnectionTool;
import com.talrotia.global.MQS;
import com.talrotia.global.SettingHandler;
import com.talrotia.integrate.QuoteIntegrate;
import com.talrotia.storage.struct.DataStruct;
import com.telvezo.orderbook.TradeStatusFM;
import com.telvezo.orderdetail.OrderDetailsFM;
import com.telvezo.portfolio.ClientPortfolioFM;
import com.telvezo.ticket.BidAskTicketMainFM;
import com.telvezo.tradehist.TradeHistFM;
import com.telvezo.tradeland.TradeLandscapeActivityForFM;

import java.util.ArrayList;
import java.util.List;

public class TradeMainFM extends BaseFragment implements BaseFragment.BaseBackHandlerInterface {

	/**
	 * Page indices 0 to 3 must match the order in which initView adds fragments to list; index 4
	 * marks the order-detail panel, which is not a pager page.
	 */
	private static final int INDEX_REQUEST_TRADEORDER = 0;
	private static final int INDEX_REQUEST_TRADESTATUS = 1;
	private static final int INDEX_REQUEST_PORTFOLIO = 2;
	private static final int INDEX_REQUEST_TRADEHIST = 3;
	private static final int INDEX_REQUEST_ORDERDETAIL = 4;
	/**
	 * Static, so the selected index is shared by every instance and outlives any one view; -1
	 * means nothing is selected yet.
	 */
	private static int CUR_VIEW_ID = -1;
	
	View tradeMainView = null;
	
	private HorizontalScrollView scrollmenu;
	private ImageView scrollmenu_left, scrollmenu_right;
	private TextView scrollmenu_Trade_tradeorder, scrollmenu_Trade_tradestatus;
	private TextView scrollmenu_Trade_portfolio, scrollmenu_Trade_tradehist;
	private TextView tv_title;
	private ImageView refresh;
	private Button back_order_status;
	private ImageButton trade_landscape_btn;
	RelativeLayout tradetitle;
	ViewPager trade_main_viewpager;
	
	ArrayList<QuoteIntegrate> list = null;
	FrameLayout order_detail_main;
	
	private RelativeLayout layout_order_items;
	
	OrderDetailsFM odfm = null;
	
	@Override 
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		tradeMainView = inflater.inflate(R.layout.scrollmenu_trade, null);
		initView();
		initListener();
		return tradeMainView;
	}
	
	
	@Override
	public void onResume() {
		super.onResume();
		// Registers this fragment in the shared MQS state on every resume, not only on first
		// creation.
		MQS.currentMainFragment = this;
		MQS.canShowChar = true;
	}
	 

	@Override
	public void _refreshUI(Message msg) {
	}

	@Override
	public void _refresh(List<DataStruct> response) {
	}

	void initView(){
		layout_order_items = (RelativeLayout)tradeMainView.findViewById(R.id.layout_order_items);
		tv_title = (TextView)tradeMainView.findViewById(R.id.TextView01);
		scrollmenu = (HorizontalScrollView)tradeMainView.findViewById(R.id.scrollmenu);
		scrollmenu_left = (ImageView)tradeMainView.findViewById(R.id.scrollmenu_left);
		scrollmenu_right = (ImageView)tradeMainView.findViewById(R.id.scrollmenu_right);
		scrollmenu_Trade_tradeorder = (TextView)tradeMainView.findViewById(R.id.scrollmenu_Trade_tradeorder);
		scrollmenu_Trade_tradestatus = (TextView)tradeMainView.findViewById(R.id.scrollmenu_Trade_tradestatus);
		scrollmenu_Trade_portfolio = (TextView)tradeMainView.findViewById(R.id.scrollmenu_Trade_portfolio);
		scrollmenu_Trade_tradehist = (TextView)tradeMainView.findViewById(R.id.scrollmenu_Trade_tradehist);
		back_order_status = (Button)tradeMainView.findViewById(R.id.back_order_status);
		refresh = (ImageView) tradeMainView.findViewById(R.id.iv_refresh);
		trade_landscape_btn = (ImageButton) tradeMainView.findViewById(R.id.trade_landscape_btn);
		trade_main_viewpager = (ViewPager)tradeMainView.findViewById(R.id.trade_main_viewpager);
		order_detail_main = (FrameLayout)tradeMainView.findViewById(R.id.order_detail_main);
		tradetitle = (RelativeLayout)tradeMainView.findViewById(R.id.tradetitle);
		// The landscape button appears only when SettingHandler.chartMode is exactly "1"; any
		// other value, including null, hides it.
		if("1".equals(SettingHandler.chartMode)){
			trade_landscape_btn.setVisibility(View.VISIBLE);
		}else{
			trade_landscape_btn.setVisibility(View.GONE);
		}
		if (null == list || list.size() <= 0) {
			list = new ArrayList<QuoteIntegrate>();
		}
		// Fragments are appended in index order (ticket, status, portfolio, history), so both
		// list.get(CUR_VIEW_ID) and the pager position map onto the INDEX_REQUEST_ constants.
		TradeStatusFM tf = new TradeStatusFM(this);
		ClientPortfolioFM pf = new ClientPortfolioFM();
		TradeHistFM tfm = new TradeHistFM();
		BidAskTicketMainFM tstm = new BidAskTicketMainFM(this);
		list.add(tstm);
		list.add(tf);
		list.add(pf);
		list.add(tfm);

		TradeMainFMAdatper pagerAdapter = new TradeMainFMAdatper(
				getChildFragmentManager(), list);
		// Setting the offscreen limit to the page count keeps every page alive, so swiping between
		// pages does not tear down their fragments.
		trade_main_viewpager.setOffscreenPageLimit(list.size());
		trade_main_viewpager.setAdapter(pagerAdapter);
		trade_main_viewpager
				.setOnPageChangeListener(new MyOnPageChangeListener());
		setCurView(INDEX_REQUEST_TRADEORDER);
	}
	
	private void initMenu(){
		scrollmenu_Trade_tradeorder.setBackgroundResource(R.color.transparent);
		scrollmenu_Trade_tradestatus.setBackgroundResource(R.color.transparent);
		scrollmenu_Trade_portfolio.setBackgroundResource(R.color.transparent);
		scrollmenu_Trade_tradehist.setBackgroundResource(R.color.transparent);
	}
	
	/**
	 * CUR_VIEW_ID is set before setCurrentItem so that the onPageSelected callback the pager fires
	 * finds the page already current and skips a second menu update.
	 */
	void setCurView(int viewId){
		CUR_VIEW_ID = viewId;
		trade_main_viewpager.setCurrentItem(viewId);
		changeTradeMainMenu(viewId);
	}
	void initListener(){
		scrollmenu_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				scrollmenu.arrowScroll(View.FOCUS_LEFT);
			}
		});
		scrollmenu_right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				scrollmenu.arrowScroll(View.FOCUS_RIGHT);
			}
		});
		
		scrollmenu_Trade_tradeorder.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// isCurrentActivity also records the tapped index as current, so this test both
				// checks and switches; tapping the already selected tab does nothing.
				if(!isCurrentActivity(INDEX_REQUEST_TRADEORDER)){
					changeFlipper(INDEX_REQUEST_TRADEORDER);
				}
			}
		});
		
		scrollmenu_Trade_tradestatus
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if(!isCurrentActivity(INDEX_REQUEST_TRADESTATUS))
							changeFlipper(INDEX_REQUEST_TRADESTATUS);
					}
				});

		scrollmenu_Trade_portfolio
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if(!isCurrentActivity(INDEX_REQUEST_PORTFOLIO))
							changeFlipper(INDEX_REQUEST_PORTFOLIO);
					}
				});

		scrollmenu_Trade_tradehist
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if(!isCurrentActivity(INDEX_REQUEST_TRADEHIST))
							changeFlipper(INDEX_REQUEST_TRADEHIST);
					}
				});
		refresh.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// In detail mode the refresh goes to the order-detail fragment if one exists.
				// Otherwise CUR_VIEW_ID, which is 0 to 3 outside detail mode, indexes list
				// directly, and that page's own onDataRefresh reloads it.
				if(CUR_VIEW_ID == INDEX_REQUEST_ORDERDETAIL){
					if(null != odfm){
						odfm.onDataRefresh();
					}
				}else{
					list.get(CUR_VIEW_ID).onDataRefresh();
				}
			}
		});
		
		back_order_status.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				removeOrderDetailView();
			}
		});
		
		trade_landscape_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(),TradeLandscapeActivityForFM.class);
				MQS.isLandscape = true;
				startActivity(intent);
			}
		});
	}
	
	/**
	 * Returns true only when targetId is already the current, non-negative index; otherwise it
	 * stores targetId as current and returns false. Example: with CUR_VIEW_ID 1, targetId 2 sets
	 * it to 2 and returns false, and a second call with 2 then returns true.
	 */
	boolean isCurrentActivity(int targetId){
		if(CUR_VIEW_ID >= 0 && CUR_VIEW_ID==targetId){
			return true;
		}else{
			CUR_VIEW_ID = targetId;
			return false;
		}
	}
	
	/**
	 * Clears every tab background, then highlights the target and sets refresh visibility. Refresh
	 * always shows on status, portfolio and history, but on the order tab only when
	 * ConnectionTool.userProductId is "1" or "3". An index outside 0 to 3, such as the detail
	 * index, leaves no tab highlighted, refresh unchanged and no scrolling.
	 */
	void changeTradeMainMenu(int targetId) {
		initMenu();
		TextView targetTv = null;
		if(targetId == INDEX_REQUEST_TRADEORDER){
			scrollmenu_Trade_tradeorder.setBackgroundResource(R.drawable.company_info_menu_selected);
			targetTv = scrollmenu_Trade_tradeorder;
			if("1".equals(ConnectionTool.userProductId)||"3".equals(ConnectionTool.userProductId)){
				refresh.setVisibility(View.VISIBLE);
			}else{
				refresh.setVisibility(View.GONE);
			}
		}else if(targetId == INDEX_REQUEST_TRADESTATUS){
			scrollmenu_Trade_tradestatus.setBackgroundResource(R.drawable.company_info_menu_selected);
			targetTv = scrollmenu_Trade_tradestatus;
			refresh.setVisibility(View.VISIBLE);
		}else if(targetId == INDEX_REQUEST_PORTFOLIO){
			scrollmenu_Trade_portfolio.setBackgroundResource(R.drawable.company_info_menu_selected);
			targetTv = scrollmenu_Trade_portfolio;
			refresh.setVisibility(View.VISIBLE);
		}else if(targetId == INDEX_REQUEST_TRADEHIST){
			scrollmenu_Trade_tradehist.setBackgroundResource(R.drawable.company_info_menu_selected);
			targetTv = scrollmenu_Trade_tradehist;
			refresh.setVisibility(View.VISIBLE);
		}
		// scroll the menu so the selected tab is fully visible
		if (targetTv != null && targetTv.getWidth() > 0) {
			// A width of 0 means the tab is not laid out yet, so scrolling is skipped. scrollLeft
			// and scrollRight bound the visible strip in content coordinates, both shifted by the
			// left arrow's width. Example: with the menu at left 40 and right 400, scrollX 0 and a
			// 40-pixel arrow, the strip is 0 to 360. A tab spanning 380 to 460 then scrolls to 460
			// - 360 + 0 = 100.
			int scrollLeft = scrollmenu.getLeft()+scrollmenu.getScrollX()-scrollmenu_left.getWidth();
			int scrollRight = scrollmenu.getRight()+scrollmenu.getScrollX()-scrollmenu_left.getWidth();
			// A tab already inside the strip needs no scroll. A tab cut off on the left scrolls
			// back by the overhang: scrollX 100 gives scrollLeft 100, and a tab whose left is 20
			// gives scrollTo(20).
			if (scrollLeft <= targetTv.getLeft() && targetTv.getRight() <= scrollRight) {
			} else if (targetTv.getLeft() < scrollLeft) {
				scrollmenu.scrollTo(targetTv.getLeft() - scrollLeft
						+ scrollmenu.getScrollX(), 0);
			} else if (scrollRight < targetTv.getRight()) {
				scrollmenu.scrollTo(targetTv.getRight() - scrollRight
						+ scrollmenu.getScrollX(), 0);
			}
		}
	}
	
	/**
	 * Only the four page indices reach setCurView; any other value, including the detail index, is
	 * ignored.
	 */
	void changeFlipper(int targetId) {
		switch (targetId) {
		case INDEX_REQUEST_TRADEORDER:
			setCurView(INDEX_REQUEST_TRADEORDER);
			break;
		case INDEX_REQUEST_TRADESTATUS:
			setCurView(INDEX_REQUEST_TRADESTATUS);
			break;
		case INDEX_REQUEST_PORTFOLIO:
			setCurView(INDEX_REQUEST_PORTFOLIO);
			break;
		case INDEX_REQUEST_TRADEHIST:
			setCurView(INDEX_REQUEST_TRADEHIST);
			break;
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		/**
		 * Fired after a swipe and after setCurrentItem. The menu is redrawn only when the page
		 * differs from CUR_VIEW_ID, which a tap via setCurView has already updated.
		 */
		@Override
		public void onPageSelected(int position) {
			switch (position) {
			case INDEX_REQUEST_TRADEORDER:
				if (!isCurrentActivity(INDEX_REQUEST_TRADEORDER)) {
					changeTradeMainMenu(INDEX_REQUEST_TRADEORDER);
				}
				break;
			case INDEX_REQUEST_TRADESTATUS:
				if (!isCurrentActivity(INDEX_REQUEST_TRADESTATUS)) {
					changeTradeMainMenu(INDEX_REQUEST_TRADESTATUS);
				}
				break;
			case INDEX_REQUEST_PORTFOLIO:
				if (!isCurrentActivity(INDEX_REQUEST_PORTFOLIO)) {
					changeTradeMainMenu(INDEX_REQUEST_PORTFOLIO);
				}
				break;
			case INDEX_REQUEST_TRADEHIST:
				if (!isCurrentActivity(INDEX_REQUEST_TRADEHIST)) {
					changeTradeMainMenu(INDEX_REQUEST_TRADEHIST);
				}
				break;
			}
		}
	}

	@Override 
	public void onDetach(){
		super.onDetach();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onStart() {
		super.onStart();
	}


	@Override
	public void onStop() {
		super.onStop();
	}
	
	@Override
	public void setBaseSelectedFragment(BaseFragment selectedFragment) {}
	
	/**
	 * Hides the pager and shows the back button and detail panel with a slide-in, reusing odfm if
	 * one still exists and handing it the intent's extras as arguments. The fragment is placed in
	 * order_detail_main only when the slide-in ends. CUR_VIEW_ID is set to the detail index at
	 * once, so refresh already targets odfm.
	 */
	public void initOrderDetailView(Intent intent){
		order_detail_main.setAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.push_right_in));
		trade_main_viewpager.setAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.alpha_down));
		trade_main_viewpager.setVisibility(View.GONE);
		back_order_status.setVisibility(View.VISIBLE);
		order_detail_main.setVisibility(View.VISIBLE);
		if(odfm==null){
			odfm = new OrderDetailsFM();
		}
		odfm.setArguments(intent.getExtras());
		// getAnimation returns the slide-in set on the panel above, so the replace transaction is
		// tied to that animation's end.
		order_detail_main.getAnimation().setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation arg0) {}
			@Override
			public void onAnimationRepeat(Animation animation) {}
			@Override
			public void onAnimationEnd(Animation animation) {
				getChildFragmentManager().beginTransaction().replace(R.id.order_detail_main, odfm).commit();
			}
		});
		CUR_VIEW_ID = INDEX_REQUEST_ORDERDETAIL;
	}
	
	/**
	 * Hides the title bar and the order-items bar with a push-up-out animation; displayTitle
	 * reverses this with the matching in animation.
	 */
	public void disappearTitle(){
		tradetitle.setAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.title_push_up_out));
		tradetitle.setVisibility(View.GONE);
		layout_order_items.setAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.title_push_up_out));
		layout_order_items.setVisibility(View.GONE);
	}
	
	public void displayTitle(){
		tradetitle.setAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.title_push_up_in));
		tradetitle.setVisibility(View.VISIBLE);
		layout_order_items.setAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.title_push_up_in));
		layout_order_items.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Expects odfm to be set: the back button that calls this is made visible only by
	 * initOrderDetailView. The fragment is removed and leftover views are cleared at once, while
	 * odfm is nulled only after the slide-out ends. CUR_VIEW_ID returns to the trade-status index.
	 */
	void removeOrderDetailView(){
		order_detail_main.setAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.push_right_out));
		trade_main_viewpager.setVisibility(View.VISIBLE);
		order_detail_main.setVisibility(View.GONE);
		back_order_status.setVisibility(View.GONE);
		getChildFragmentManager().beginTransaction().detach(odfm).remove(odfm).commit();
		if(order_detail_main.getChildCount()>0){
			order_detail_main.removeAllViews();
		}
		order_detail_main.getAnimation().setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation arg0) {}
			@Override
			public void onAnimationRepeat(Animation animation) {}
			@Override
			public void onAnimationEnd(Animation animation) {
				// Until this runs, reopening the panel reuses the same OrderDetailsFM instance;
				// afterwards initOrderDetailView creates a new one.
				odfm = null;
			}
		});
		CUR_VIEW_ID = INDEX_REQUEST_TRADESTATUS;
	}
	

}
