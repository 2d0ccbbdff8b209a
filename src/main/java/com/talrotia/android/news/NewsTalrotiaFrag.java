/*
 * Runs the news category screen: a row of title buttons in a horizontal scroll menu with arrow
 * images that scroll it, above a frame that holds NewsListFrag or NewsContentFrag. A category tap
 * sets NewsCommonUtil.news_type, highlights the button, scrolls it into view and loads a new list.
 * Child fragments switch between list and article through the static instance. lastBtn holds the
 * highlighted index, which the highlight and scroll steps share.
 */
package com.talrotia.android.news;

import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.dorravio.android.R;
import com.talrotia.android.baseclass.RefreshContentFragment;
import com.talrotia.components.CustomHorizontalScrollView;
import com.talrotia.components.TransTextView;
import com.talrotia.global.MQS;
import com.talrotia.storage.struct.DataStruct;

import java.util.List;

/**
 * Hosts the category scroll menu and swaps a list or article child fragment into news_talrotia_frame;
 * instance lets child fragments call changeSubMenu.
 */
public class NewsTalrotiaFrag extends RefreshContentFragment implements View.OnClickListener {
	/**
	 * Set in onCreateView before any child is added, so the children can call changeSubMenu.
	 */
	public static NewsTalrotiaFrag instance;
	private View view;
	private RefreshContentFragment childFM;
	private TransTextView[] btn_titles;
	private CustomHorizontalScrollView scrollmenu;
	private LinearLayout scroll_ll;
	private ImageView scrollmenu_left, scrollmenu_right;

    /**
     * -1 means no button is highlighted yet.
     */
    private int lastBtn = -1;

	@Override
	public void _refresh(List<DataStruct> dataStructList) {

	}

	@Override
	public void _refreshUI(Message msg) {

	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		instance = this;
		view = inflater.inflate(R.layout.news_talrotia, null, false);
		initViews();
		// The views and buttons must exist first; setScollMenuItem(0) then replaces the list once
		// more and does not scroll, because the buttons have no width yet.
		changeSubMenu(0);
		setScollMenuItem(0);
		// Repaints every button from lastBtn, which is 0 at this point.
		initScrollMenu();
		return view;
	}

	private void initViews() {
		RelativeLayout scroll_line = (RelativeLayout) view.findViewById(R.id.scroll_line);
		ViewGroup.LayoutParams params = scroll_line.getLayoutParams();
		// int *= float truncates the result: a height of 45 with resize 1.5 becomes 67.
		params.height *= MQS.resize;
		scroll_line.setLayoutParams(params);
		scroll_ll = (LinearLayout) view.findViewById(R.id.scroll_ll);
		scrollmenu = (CustomHorizontalScrollView) view.findViewById(R.id.scrollmenu);

		scrollmenu_left = (ImageView) view.findViewById(R.id.scrollmenu_left);
		scrollmenu_right = (ImageView) view.findViewById(R.id.scrollmenu_right);
		scrollmenu.setIv_left(scrollmenu_left);
		scrollmenu.setIv_right(scrollmenu_right);
		scrollmenu_left.setVisibility(View.INVISIBLE);
		scrollmenu_left.setOnClickListener(this);
		scrollmenu_right.setOnClickListener(this);

		int btnCount = scroll_ll.getChildCount();
		btn_titles = new TransTextView[btnCount];
		// The string array needs at least as many entries as scroll_ll has children.
		String[] btn_strs = MQS.overall_resources.getStringArray(R.array.submenu_news_etnetnews);
		for (int i = 0; i < btnCount; i++) {
			btn_titles[i] = (TransTextView) scroll_ll.getChildAt(i);
			btn_titles[i].setText(btn_strs[i]);
			btn_titles[i].setOnClickListener(this);
		}

		// Posted so it runs after layout, when the scroll range is measured; the right arrow shows
		// when the buttons are at least as wide as the screen.
		view.post(new Runnable() {
			@Override
			public void run() {
				if (MQS.screenWidth <= scrollmenu.computeHorizontalScrollRange()) {
					scrollmenu_right.setVisibility(View.VISIBLE);
				} else {
					scrollmenu_right.setVisibility(View.INVISIBLE);
				}
			}
		});
	}

	/**
	 * Any fm other than 0 or 1 re-adds the previous child; commitAllowingStateLoss lets the
	 * replace go through even after state has been saved.
	 */
	public void changeSubMenu(int fm) {
		switch (fm) {
		case 0: // NewsListFrag
			childFM = new NewsListFrag();
			break;
		case 1: // NewsContentFrag
			childFM = new NewsContentFrag();
			break;
		}
		FragmentManager manager = getChildFragmentManager();
		FragmentTransaction transaction = manager.beginTransaction();
		transaction.replace(R.id.news_talrotia_frame, childFM);
		transaction.commitAllowingStateLoss();
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.scrollmenu_left:
			// 17 and 66 are the values of View.FOCUS_LEFT and View.FOCUS_RIGHT.
			scrollmenu.arrowScroll(17);// left:17, right:66
			break;
		case R.id.scrollmenu_right:
			scrollmenu.arrowScroll(66);
			break;
		// news_type is set before setScollMenuItem because the new NewsListFrag reads it when it
		// fetches; a tap on the already highlighted category loads nothing new.
		case R.id.scrollmenu_News_editorchoice:
			NewsCommonUtil.news_type = "editor";
			setScollMenuItem(0);
			break;
		case R.id.scrollmenu_News_blocktrade:
			NewsCommonUtil.news_type = "blocktrade";
			setScollMenuItem(1);
			break;
		case R.id.scrollmenu_News_markettrend:
			NewsCommonUtil.news_type = "marketrend";
			setScollMenuItem(2);
			break;
		case R.id.scrollmenu_News_research:
			NewsCommonUtil.news_type = "research";
			setScollMenuItem(3);
			break;
		case R.id.scrollmenu_News_ah:
			NewsCommonUtil.news_type = "ashares";
			setScollMenuItem(4);
			break;
		case R.id.scrollmenu_News_globalmarket:
			NewsCommonUtil.news_type = "macro";
			setScollMenuItem(5);
			break;
		case R.id.scrollmenu_News_announcements:
			NewsCommonUtil.news_type = "result";
			setScollMenuItem(6);
			break;
		case R.id.scrollmenu_News_ipo:
			NewsCommonUtil.news_type = "ipo";
			setScollMenuItem(7);
			break;
		}
	}

	private void changeMenuBackground(int i) {
		// Skipped on the first call, when no button is highlighted yet.
		if (lastBtn != -1) {
			btn_titles[lastBtn].setBackgroundResource(R.color.transparent);
		}
		btn_titles[i].setBackgroundResource(R.drawable.company_info_menu_selected);
		lastBtn = i;
	}
	private void initScrollMenu(){
    	for(int i=0;i<btn_titles.length;i++){
    		if(i==lastBtn){
    			btn_titles[i].setBackgroundResource(R.drawable.company_info_menu_selected);
    		} else {
    			btn_titles[i].setBackgroundResource(R.color.transparent);
    		}
    	}
    }
	private void setScollMenuItem(int i) {
		// Nothing happens when i is already the highlighted button.
		if (i!=lastBtn) {
			NewsListFrag.state=null;  // drop the saved list position of the previous type
			changeMenuBackground(i);
			changeSubMenu(0);
			TransTextView iv = btn_titles[i];
			// only scroll once the item has been laid out
			if (iv != null && iv.getWidth()>0) {
				// The visible span in content coordinates, shifted left by the left arrow's width:
				// with left 40, right 400, scrollX 0 and a 40-wide arrow it runs from 0 to 360, so
				// a button at 380 to 460 gives a move of 100 and scrollTo(100, 0).
				int scrollBarRangeMin = scrollmenu.getLeft()+scrollmenu.getScrollX()-scrollmenu_left.getWidth();
				int scrollBarRangeMax = scrollmenu.getRight()+scrollmenu.getScrollX()-scrollmenu_left.getWidth();
				if (scrollBarRangeMin>iv.getLeft()||iv.getRight()>scrollBarRangeMax) {
					if(iv.getLeft()<scrollBarRangeMin){
						int move = iv.getLeft()-scrollBarRangeMin;
						scrollmenu.scrollTo(scrollmenu.getScrollX() + move, 0);
					}else if(scrollBarRangeMax<iv.getRight()){
						int move = iv.getRight()-scrollBarRangeMax;
						scrollmenu.scrollTo(scrollmenu.getScrollX() + move, 0);	
					}
				}
			}
		}
	}
}
