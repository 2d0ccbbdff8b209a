/*
 * Hosts a horizontally scrolling menu of image buttons above a content area and shows one embedded
 * activity at a time. Each button starts an activity through the group's LocalActivityManager
 * under a string id, and places that activity's decor view in the content layout. changeContent
 * drives each switch: changeMenu highlights the chosen button and scrolls it into view, then the
 * old view is swapped for the new one. Click handlers check isCurrentActivity first, so the page
 * already shown is not restarted. The index page is loaded first.
 */
package com.dorravio.android;

import android.app.ActivityGroup;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

public class MarketMain extends ActivityGroup {

	/**
	 * Arrow images on either side of the menu. Clicking them moves the scroll view one step
	 * through arrowScroll. The left arrow's width is also used as an offset in changeMenu.
	 */
	private ImageView scrollmenu_left;
	private ImageView scrollmenu_right;
	private HorizontalScrollView scrollmenu;
	private ImageView scrollmenu_Market_indexes;
	private ImageView scrollmenu_Market_top20stock;
	private ImageView scrollmenu_Market_top20warrant;
	private ImageView scrollmenu_Market_top20cbbc;
	private ImageView scrollmenu_Market_hsi;
	private ImageView scrollmenu_Market_cei;
	private ImageView scrollmenu_Market_hshares;
	private ImageView scrollmenu_Market_ah;

	/**
	 * Holds the decor view of whichever embedded activity changeContent started last; it is
	 * cleared before each swap.
	 */
	private LinearLayout market_contentViewLayout;
	/**
	 * Assigned in onCreate before the first changeContent call. Its current id is what
	 * isCurrentActivity compares against.
	 */
	private LocalActivityManager activityManager;
	private LinearLayout.LayoutParams contentViewLayoutParams;
Button newsContent_returnbutton;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.scrollmenu_market);

		scrollmenu = (HorizontalScrollView) findViewById(R.id.scrollmenu);
		scrollmenu_left = (ImageView) findViewById(R.id.scrollmenu_left);
		scrollmenu_right = (ImageView) findViewById(R.id.scrollmenu_right);
		scrollmenu_Market_indexes = (ImageView)findViewById(R.id.scrollmenu_Market_indexes);
		scrollmenu_Market_top20stock = (ImageView)findViewById(R.id.scrollmenu_Market_top20stock);
		scrollmenu_Market_top20warrant = (ImageView)findViewById(R.id.scrollmenu_Market_top20warrant);
		scrollmenu_Market_top20cbbc = (ImageView)findViewById(R.id.scrollmenu_Market_top20cbbc);
		scrollmenu_Market_hsi = (ImageView)findViewById(R.id.scrollmenu_Market_hsi);
		scrollmenu_Market_cei = (ImageView)findViewById(R.id.scrollmenu_Market_cei);
		scrollmenu_Market_hshares = (ImageView)findViewById(R.id.scrollmenu_Market_hshares);
		scrollmenu_Market_ah = (ImageView)findViewById(R.id.scrollmenu_Market_ah);

		market_contentViewLayout = (LinearLayout)findViewById(R.id.market_contentViewLayout);
		// Built once and reused for every swapped-in view, so the embedded content always fills
		// the container.
		contentViewLayoutParams = new LinearLayout.LayoutParams( LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);

		// Must be set before the changeContent call below, which starts the first embedded
		// activity through it.
		activityManager = getLocalActivityManager();
		// At this point nothing has been laid out yet, so changeMenu highlights the index button
		// but skips its scrolling step.
		changeContent("indexes", new Intent(this, Market_indexes_SS.class));

		scrollmenu_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				scrollmenu.arrowScroll(View.FOCUS_LEFT);
			}
		});
		scrollmenu_right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				scrollmenu.arrowScroll(View.FOCUS_RIGHT);
			}
		});

		// Each handler skips the switch when its id is already current. Several buttons share one
		// activity class and differ only in the "type" extra; for example, the three top-20
		// buttons all start Market_Top20Stk_SS with "stk", "war" or "cbbc". The id strings must
		// match those tested in changeMenu.
		scrollmenu_Market_indexes.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!isCurrentActivity("indexes"))
					changeContent("indexes", new Intent(MarketMain.this, Market_indexes_SS.class));
			}
		});
		scrollmenu_Market_top20stock.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!isCurrentActivity("top20stock")) {
					Intent intent = new Intent(MarketMain.this, Market_Top20Stk_SS.class);
					intent.putExtra("type", "stk");
					changeContent("top20stock", intent);
				}
			}
		});
		scrollmenu_Market_top20warrant.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!isCurrentActivity("top20warrant")) {
					Intent intent = new Intent(MarketMain.this, Market_Top20Stk_SS.class);
					intent.putExtra("type", "war");
					changeContent("top20warrant", intent);
				}
			}
		});
		scrollmenu_Market_top20cbbc.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!isCurrentActivity("top20cbbc")) {
					Intent intent = new Intent(MarketMain.this, Market_Top20Stk_SS.class);
					intent.putExtra("type", "cbbc");
					changeContent("top20cbbc", intent);
				}
			}
		});
		scrollmenu_Market_hsi.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!isCurrentActivity("hsi")) {
					Intent intent = new Intent(MarketMain.this, Market_HSICCI_SS.class);
					intent.putExtra("type", "hsi");
					changeContent("hsi", intent);
				}
			}
		});
		scrollmenu_Market_cei.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!isCurrentActivity("cei")) {
					Intent intent = new Intent(MarketMain.this, Market_HSICCI_SS.class);
					intent.putExtra("type", "cci");
					changeContent("cei", intent);
				}
			}
		});
		scrollmenu_Market_hshares.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!isCurrentActivity("hshares")) {
					Intent intent = new Intent(MarketMain.this, Market_HSICCI_SS.class);
					intent.putExtra("type", "hfi");
					changeContent("hshares", intent);
				}
			}
		});
		scrollmenu_Market_ah.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!isCurrentActivity("ah"))
					changeContent("ah", new Intent(MarketMain.this, Market_AH_SS.class));
			}
		});

		// The return button hands navigation to the parent, so the parent must be a
		// ScrollableTabActivity for the cast to succeed.
		newsContent_returnbutton = (Button)findViewById(R.id.newsContent_returnbutton);
		newsContent_returnbutton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((ScrollableTabActivity)getParent()).forMoreBackPage();
			}
		});
		// Hidden unless ConnectionTool.isNeedReturn reports that this class needs a way back.
		if(!ConnectionTool.isNeedReturn(getClass())) newsContent_returnbutton.setVisibility(View.GONE);
	
	}
	/**
	 * Resets all eight buttons to their normal images, so that changeMenu can then mark exactly
	 * one of them as selected.
	 */
	private void initMenu(){
		scrollmenu_Market_indexes.setImageResource(R.drawable.btn_indexes_normal);
		scrollmenu_Market_top20stock.setImageResource(R.drawable.btn_top20stock_normal);
		scrollmenu_Market_top20warrant.setImageResource(R.drawable.btn_top20warrant_normal);
		scrollmenu_Market_top20cbbc.setImageResource(R.drawable.btn_top20cbbc_normal);
		scrollmenu_Market_hsi.setImageResource(R.drawable.btn_hsi_normal);
		scrollmenu_Market_cei.setImageResource(R.drawable.btn_cei_normal);
		scrollmenu_Market_hshares.setImageResource(R.drawable.btn_hshares_normal);
		scrollmenu_Market_ah.setImageResource(R.drawable.btn_ah_normal);
	}

	/**
	 * An id that matches no branch leaves every button in its normal state and does no scrolling.
	 */
	private void changeMenu(String id){
		initMenu();
		ImageView iv = null;
		if(id.equals("indexes")) {
			scrollmenu_Market_indexes.setImageResource(R.drawable.btn_indexes_selected);
			iv = scrollmenu_Market_indexes;
		} else if(id.equals("top20stock")) {
			scrollmenu_Market_top20stock.setImageResource(R.drawable.btn_top20stock_selected);
			iv = scrollmenu_Market_top20stock;
		} else if(id.equals("top20warrant")) {
			scrollmenu_Market_top20warrant.setImageResource(R.drawable.btn_top20warrant_selected);
			iv = scrollmenu_Market_top20warrant;
		} else if(id.equals("top20cbbc")) {
			scrollmenu_Market_top20cbbc.setImageResource(R.drawable.btn_top20cbbc_selected);
			iv = scrollmenu_Market_top20cbbc;
		} else if(id.equals("hsi")) {
			scrollmenu_Market_hsi.setImageResource(R.drawable.btn_hsi_selected);
			iv = scrollmenu_Market_hsi;
		} else if(id.equals("cei")) {
			scrollmenu_Market_cei.setImageResource(R.drawable.btn_cei_selected);
			iv = scrollmenu_Market_cei;
		} else if(id.equals("hshares")) {
			scrollmenu_Market_hshares.setImageResource(R.drawable.btn_hshares_selected);
			iv = scrollmenu_Market_hshares;
		} else if(id.equals("ah")) {
			scrollmenu_Market_ah.setImageResource(R.drawable.btn_ah_selected);
			iv = scrollmenu_Market_ah;
		}

		// Width is 0 before the first layout pass, so the scroll step is skipped then, as happens
		// during onCreate.
		if(iv!=null && iv.getWidth()>0) {
			// The range approximates the visible window in the coordinates of the menu's content.
			// Example: menu left 40, left arrow width 40, scrollX 100 and menu right 440 give a
			// range of 100 to 500.
			int scrollBarRangeMin = scrollmenu.getLeft()+scrollmenu.getScrollX()-scrollmenu_left.getWidth();
			int scrollBarRangeMax = scrollmenu.getRight()+scrollmenu.getScrollX()-scrollmenu_left.getWidth();
			if(scrollBarRangeMin>iv.getLeft() || iv.getRight()>scrollBarRangeMax) {
				if (iv.getLeft()<scrollBarRangeMin) {
					// With that range, a button whose left edge is at 60 scrolls to 60 - 100 + 100
					// = 60, which aligns its left edge with the start of the window.
					scrollmenu.scrollTo(iv.getLeft()-scrollBarRangeMin+scrollmenu.getScrollX(), 0);
				} else if(scrollBarRangeMax<iv.getRight()) {
					// A button whose right edge is at 560 scrolls to 560 - 500 + 100 = 160, which
					// brings its right edge to the end of the window.
					scrollmenu.scrollTo(iv.getRight()-scrollBarRangeMax+scrollmenu.getScrollX(), 0);
				}
			}
		}
	}

	/**
	 * Returns false when no embedded activity has been started yet, because getCurrentId is then
	 * null.
	 */
	private boolean isCurrentActivity(String id){
		String currentId = activityManager.getCurrentId();
		return currentId!=null && currentId.equals(id);
	}

	/**
	 * The menu is updated first, and the old view is removed before the new decor view is added,
	 * so the container holds a single child. The id keys the embedded activity in the manager, so
	 * later isCurrentActivity calls see this id.
	 */
	private void changeContent(String id, Intent intent){
		changeMenu(id);
		market_contentViewLayout.removeAllViews();

		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); 
		View view = activityManager.startActivity(id,intent).getDecorView();
		market_contentViewLayout.addView(view, contentViewLayoutParams);
	}

	/**
	 * Returns false without calling super. The group therefore does no key handling of its own,
	 * not even Activity's default back handling, and reports the event as unhandled.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return false;
	}

}
