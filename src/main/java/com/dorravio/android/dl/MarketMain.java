/*
 * Hosts a horizontally scrolling tab menu of market views and embeds the chosen child activity in
 * a content area through LocalActivityManager. Each button's click handler checks whether its
 * string id is already the current child. If it is not, the handler calls changeContent, which
 * highlights the button through changeMenu, clears the content layout, starts the child under that
 * id and adds its window's decor view. The same id strings link the click handlers, the branches
 * in changeMenu and the manager's current id, so each tab must use one id consistently in all
 * three. Several tabs share one activity class and differ only by the "type" extra.
 */
package com.dorravio.android.dl;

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

import com.dorravio.android.ConnectionTool;
import com.dorravio.android.Market_AH;
import com.dorravio.android.Market_HSICCI;
import com.dorravio.android.Market_Top20Stk;
import com.dorravio.android.Market_indexes;
import com.dorravio.android.R;
import com.dorravio.android.ScrollableTabActivity;

public class MarketMain extends ActivityGroup {
	/**
	 * Back button that delegates to the parent ScrollableTabActivity.
	 */
	Button newsContent_returnbutton;
	private HorizontalScrollView scrollmenu;
	private ImageView scrollmenu_left;
	private ImageView scrollmenu_right;
	private ImageView scrollmenu_Market_indexes;
	private ImageView scrollmenu_Market_top20stock;
	private ImageView scrollmenu_Market_top20warrant;
	private ImageView scrollmenu_Market_top20cbbc;

	private ImageView scrollmenu_Market_hsi;
	private ImageView scrollmenu_Market_cei;
	private ImageView scrollmenu_Market_hshares;
	private ImageView scrollmenu_Market_ah;

	/**
	 * Container that holds exactly one embedded child view at a time.
	 */
	private LinearLayout market_contentViewLayout;
	/**
	 * Fill-parent parameters reused for every embedded child view.
	 */
	private LinearLayout.LayoutParams contentViewLayoutParams;
	/**
	 * Tracks child activities by id, and its current id is what isCurrentActivity compares
	 * against.
	 */
	private LocalActivityManager activityManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.scrollmenu_market);

		scrollmenu = (HorizontalScrollView) findViewById(R.id.scrollmenu);

		scrollmenu_left = (ImageView) findViewById(R.id.scrollmenu_left);

		scrollmenu_right = (ImageView) findViewById(R.id.scrollmenu_right);

		scrollmenu_Market_indexes = (ImageView) findViewById(R.id.scrollmenu_Market_indexes);
		scrollmenu_Market_top20stock = (ImageView) findViewById(R.id.scrollmenu_Market_top20stock);
		scrollmenu_Market_top20warrant = (ImageView) findViewById(R.id.scrollmenu_Market_top20warrant);
		scrollmenu_Market_top20cbbc = (ImageView) findViewById(R.id.scrollmenu_Market_top20cbbc);

		scrollmenu_Market_hsi = (ImageView) findViewById(R.id.scrollmenu_Market_hsi);
		scrollmenu_Market_cei = (ImageView) findViewById(R.id.scrollmenu_Market_cei);
		scrollmenu_Market_hshares = (ImageView) findViewById(R.id.scrollmenu_Market_hshares);
		scrollmenu_Market_ah = (ImageView) findViewById(R.id.scrollmenu_Market_ah);

		market_contentViewLayout = (LinearLayout) findViewById(R.id.market_contentViewLayout);
		contentViewLayoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT);

		// The manager must be fetched before the first changeContent call, which uses it. The
		// indexes tab is shown on entry.
		activityManager = getLocalActivityManager();
		changeContent("indexes", new Intent(MarketMain.this,Market_indexes.class));

		scrollmenu_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// The arrows only scroll the menu strip. They never change the selected tab.
				scrollmenu.arrowScroll(View.FOCUS_LEFT);
			}
		});

		scrollmenu_right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				scrollmenu.arrowScroll(View.FOCUS_RIGHT);
			}
		});

		scrollmenu_Market_indexes
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (!isCurrentActivity("indexes")) {
							changeContent("indexes", new Intent(MarketMain.this, Market_indexes.class));
						}
					}
				});

		scrollmenu_Market_top20stock
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (!isCurrentActivity("top20stock")) {
							Intent intent = new Intent(MarketMain.this,Market_Top20Stk.class);
							// The three top-20 tabs share Market_Top20Stk and differ only by type
							// "stk", "war" or "cbbc".
							intent.putExtra("type", "stk");
							changeContent("top20stock",intent);
						}
					}
				});

		scrollmenu_Market_top20warrant
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (!isCurrentActivity("top20warrant")) {
							Intent intent = new Intent(MarketMain.this,Market_Top20Stk.class);
							intent.putExtra("type", "war");
							changeContent("top20warrant",intent);
						}
					}
				});

		scrollmenu_Market_top20cbbc
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (!isCurrentActivity("top20cbbc")) {
							Intent intent = new Intent(MarketMain.this,Market_Top20Stk.class);
							intent.putExtra("type", "cbbc");
							changeContent("top20cbbc",intent);
						}
					}
				});

		scrollmenu_Market_hsi.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!isCurrentActivity("hsi")) {
					Intent intent = new Intent(MarketMain.this,Market_HSICCI.class);
					// Tab ids and type extras do not always match: "cei" sends type "cci" and
					// "hshares" sends "hfi", while changeMenu and isCurrentActivity use the tab
					// id.
					intent.putExtra("type", "hsi");
					changeContent("hsi",intent);
				}
			}
		});
		scrollmenu_Market_cei.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				if (!isCurrentActivity("cei")) {
					Intent intent = new Intent(MarketMain.this,Market_HSICCI.class);
					intent.putExtra("type", "cci");
					changeContent("cei",intent);
				}
			}
		});
		scrollmenu_Market_hshares
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (!isCurrentActivity("hshares")) {
							Intent intent = new Intent(MarketMain.this,Market_HSICCI.class);
							intent.putExtra("type", "hfi");
							changeContent("hshares",intent);
						}
					}
				});
		scrollmenu_Market_ah.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!isCurrentActivity("ah")) {
					changeContent("ah", new Intent(MarketMain.this, Market_AH.class));
				}
			}
		});
		
		
		newsContent_returnbutton = (Button) this
				.findViewById(R.id.newsContent_returnbutton);
		newsContent_returnbutton
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						((ScrollableTabActivity) getParent()).forMoreBackPage();
					}
				});
		// Hides the back button when ConnectionTool reports that this class needs no return.
		if (!ConnectionTool.isNeedReturn(getClass())) {
			newsContent_returnbutton.setVisibility(View.GONE);
		}

	}

	/**
	 * Resets all eight buttons to their normal images, so only the one changeMenu then picks
	 * appears selected.
	 */
	private void initMenu() {
		scrollmenu_Market_indexes
				.setImageResource(R.drawable.btn_indexes_normal);
		scrollmenu_Market_top20stock
				.setImageResource(R.drawable.btn_top20stock_normal);
		scrollmenu_Market_top20warrant
				.setImageResource(R.drawable.btn_top20warrant_normal);
		scrollmenu_Market_top20cbbc
				.setImageResource(R.drawable.btn_top20cbbc_normal);

		scrollmenu_Market_hsi.setImageResource(R.drawable.btn_hsi_normal);
		scrollmenu_Market_cei.setImageResource(R.drawable.btn_cei_normal);
		scrollmenu_Market_hshares
				.setImageResource(R.drawable.btn_hshares_normal);
		scrollmenu_Market_ah.setImageResource(R.drawable.btn_ah_normal); 

	}
	
	private void changeMenu(String id) {
		
		initMenu();
		// An unknown id leaves every button normal and iv null, which also skips the scrolling
		// below.
		ImageView iv = null;;
		if (id.equals("indexes")) {
			scrollmenu_Market_indexes.setImageResource(R.drawable.btn_indexes_selected);
			iv = scrollmenu_Market_indexes;
		} else if (id.equals("top20stock")) {
			scrollmenu_Market_top20stock.setImageResource(R.drawable.btn_top20stock_selected);
			iv = scrollmenu_Market_top20stock;
		} else if (id.equals("top20warrant")) {
			scrollmenu_Market_top20warrant.setImageResource(R.drawable.btn_top20warrant_selected);
			iv = scrollmenu_Market_top20warrant;
		} else if (id.equals("top20cbbc")) {
			scrollmenu_Market_top20cbbc.setImageResource(R.drawable.btn_top20cbbc_selected);
			iv = scrollmenu_Market_top20cbbc;
		} else if (id.equals("hsi")) {
			scrollmenu_Market_hsi.setImageResource(R.drawable.btn_hsi_selected);
			iv = scrollmenu_Market_hsi;
		} else if (id.equals("cei")) {
			scrollmenu_Market_cei.setImageResource(R.drawable.btn_cei_selected);
			iv = scrollmenu_Market_cei;
		} else if (id.equals("hshares")) {
			scrollmenu_Market_hshares.setImageResource(R.drawable.btn_hshares_selected);
			iv = scrollmenu_Market_hshares;
		} else if (id.equals("ah")) {
			scrollmenu_Market_ah.setImageResource(R.drawable.btn_ah_selected);
			iv = scrollmenu_Market_ah;
		}
		
		// scroll the menu so that the selected button is fully visible
		if(iv!=null && iv.getWidth() > 0)
		{
			// A button width of zero means the menu has not been laid out yet, for example on the
			// first changeContent from onCreate, so scrolling is skipped. The window is computed
			// in the button's coordinates. Example: scroll view left 40 and right 440, left arrow
			// width 40, scrollX 100 give a range of 100 to 500, the 400-pixel window starting at
			// the current offset.
			int scrollBarRangeMin = scrollmenu.getLeft()+scrollmenu.getScrollX()-scrollmenu_left.getWidth();
			int scrollBarRangeMax = scrollmenu.getRight()+scrollmenu.getScrollX()-scrollmenu_left.getWidth();
			
			if (!(scrollBarRangeMin<=iv.getLeft() && iv.getRight()<=scrollBarRangeMax))
			{
				if (iv.getLeft()<scrollBarRangeMin)
				{
					// Button starts before the window, so scroll back by the shortfall. Example:
					// range 100 to 500 and iv.getLeft() 60 give scrollTo(60 - 100 + 100) = 60,
					// which aligns its left edge with the window start.
					scrollmenu.scrollTo(iv.getLeft()-scrollBarRangeMin+scrollmenu.getScrollX(), 0);
				}
				else
				{
					if (scrollBarRangeMax < iv.getRight())
					{
						// Button ends past the window. Example: range 100 to 500 and iv.getRight()
						// 560 give scrollTo(560 - 500 + 100) = 160, which aligns its right edge
						// with the window end.
						scrollmenu.scrollTo(iv.getRight()-scrollBarRangeMax+scrollmenu.getScrollX(), 0);
					}
				}
			}
		}
		
		

	}

	private boolean isCurrentActivity(String id) {
		// getCurrentId is null before any child has started, and the null check keeps that case as
		// "not current".
		String currentId = activityManager.getCurrentId();
		return currentId != null && currentId.equals(id);
	}

	private void changeContent(String id, Intent intent) {
		changeMenu(id);
		// Clears the previous child's view so that only the new one is shown.
		market_contentViewLayout.removeAllViews();
		// With CLEAR_TOP, LocalActivityManager finishes an existing child under this id and starts
		// a fresh one, unless that child is single-top. So returning to a tab restarts it rather
		// than resuming it.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// startActivity returns the child's Window, and its decor view is what gets embedded here.
		View view = activityManager.startActivity(id, intent).getDecorView();
		market_contentViewLayout.addView(view, contentViewLayoutParams);

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning false without calling super skips the default key handling, so keys such as
		// back are reported as not handled here.
		return false;
	}

}
