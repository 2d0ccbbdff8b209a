/*
 * Hosts the IPO section: a title bar with tab buttons and a content area whose child fragment
 * changeMenu swaps by position. Tab clicks highlight the button and then call changeMenu. The
 * host's buttons and the instance itself are kept in static fields, so child fragments can hide
 * controls and switch tabs. initFragment lays a detail fragment over the main view and shows the
 * back button. removeFramgent takes it away and refreshes the E-IPO page if that was the last tab
 * chosen.
 */
package com.talrotia.android.ipo;

import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.dorravio.android.R;
import com.talrotia.android.ashare.AShareTool;
import com.talrotia.android.baseclass.BaseFragment;
import com.talrotia.android.news.NewsCommonUtil;
import com.talrotia.android.news.NewsContentFrag;
import com.talrotia.android.news.NewsListFrag;
import com.talrotia.components.TransTextView;
import com.talrotia.global.MQS;
import com.talrotia.storage.struct.DataStruct;
import com.talrotia.utilities.APIConstants;
import com.telvezo.eipo.EIPOFragment;

import java.util.List;

public class IPOMainFM extends BaseFragment implements
		View.OnClickListener {
	/**
	 * These static fields are null until initViews runs.
	 */
	public static Button share;
	private View IpoMainView;
	public static LinearLayout title_btns;
	public static Button re_back;
	private TransTextView ipo_title;
	private TransTextView ipo_list,ipo_eipo, ipo_latest, ipo_news;
	private TransTextView[] btn_titles;
	public static Button zoomin, zoomout;
	/**
	 * Last position passed to changeMenu; -1 means none yet.
	 */
	private int lastBtn;
	public static IPOMainFM instance;
	LinearLayout main_view;
	FrameLayout fragment_view;
	Fragment curFm;
	EIPOFragment eipoFragment = null;
	/**
	 * True only while position 5 was the last one chosen, so removeFramgent knows to refresh the
	 * E-IPO page.
	 */
	boolean isEipo = false;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		MQS.currentMainFragment = this;
		instance = this;
		IpoMainView = inflater.inflate(R.layout.ipo_main, null, false);
		initViews();
		// Needed because an int field starts at 0, which would make the changeMenu(0) call below
		// do nothing.
		lastBtn = -1;
		changeMenu(0);
		return IpoMainView;
	}

	@Override
	public void _refreshUI(Message msg) {
	}

	@Override
	public void _refresh(List<DataStruct> dataStructList) {
		
	}

	private void initViews() {
		title_btns = (LinearLayout) IpoMainView.findViewById(R.id.func_btns);
		re_back = (Button) IpoMainView.findViewById(R.id.ipo_news_return);
		zoomin = (Button) IpoMainView.findViewById(R.id.btn_zoomin);
		zoomout = (Button) IpoMainView.findViewById(R.id.btn_zoomout);
		share = (Button) IpoMainView.findViewById(R.id.btn_sns);
		ipo_list = (TransTextView) IpoMainView.findViewById(R.id.ipo_list);
		ipo_eipo = (TransTextView) IpoMainView.findViewById(R.id.ipo_eipo);
		ipo_latest = (TransTextView) IpoMainView.findViewById(R.id.ipo_latest);
		ipo_news = (TransTextView) IpoMainView.findViewById(R.id.ipo_news);
		ipo_title = (TransTextView) IpoMainView.findViewById(R.id.ipo_title);
		btn_titles = new TransTextView[] { ipo_list,ipo_eipo, ipo_latest, ipo_news };
		re_back.setVisibility(View.GONE);
		title_btns.setVisibility(View.GONE);
		ipo_list.setOnClickListener(this);
		ipo_eipo.setOnClickListener(this);
		ipo_latest.setOnClickListener(this);
		ipo_news.setOnClickListener(this);
		main_view = (LinearLayout) IpoMainView.findViewById(R.id.main_view);
		fragment_view = (FrameLayout) IpoMainView
				.findViewById(R.id.fragment_view);
		// The E-IPO tab is shown only when both flags are true.
		if(MQS.isContainTrade && APIConstants.IS_SHOW_EIPO){
			ipo_eipo.setVisibility(View.VISIBLE);
		}else{
			ipo_eipo.setVisibility(View.GONE);
		}
		// Highlights the first tab to match the changeMenu(0) call made in onCreateView.
		AShareTool.changeBlueTitleMenu(btn_titles, 0);
		setTitle(R.string.ipo);
	}

	/**
	 * Passing the same position twice does nothing, so tapping the active tab does not rebuild it.
	 * Positions 0 to 3 are the date-sorted list, default list, latest and IPO news, 4 is news
	 * content and 5 is E-IPO. An unknown position switches nothing but is still stored in lastBtn.
	 */
	@Override
	public void changeMenu(int position) {
		if (lastBtn != position) {
			isEipo = false ;
			switch (position) {
				case 0 :
					childFM = new IPOListSortByDateFrag();
					MQS.switchFragment(this, R.id.ipo_main_content, childFM);
					break;
				case 1 :
					childFM = new IPOListSortByDefaultFrag();
					MQS.switchFragment(this, R.id.ipo_main_content, childFM);
					break;
				case 2 :
					childFM = new IPOLatestFrag();
					MQS.switchFragment(this, R.id.ipo_main_content, childFM);
					break;
				case 3 :
					// Set before the news list is created, because NewsCommonUtil.news_type is a
					// shared static that the news fragments can read.
					NewsCommonUtil.news_type = "ipo";
					childFM = new NewsListFrag();
					MQS.switchFragment(this, R.id.ipo_main_content, childFM);
					break;
				case 4 :
					childFM= new NewsContentFrag();
					MQS.switchFragment(this, R.id.ipo_main_content, childFM);
					break;
				case 5:
					// Kept in a field so removeFramgent can refresh it later.
					eipoFragment = new EIPOFragment(this);
					MQS.switchFragment(this, R.id.ipo_main_content, eipoFragment);
					isEipo = true;
					break;
				default :
					break;
			}
			lastBtn = position;
		}
	}

	@Override
	public void onClick(View v) {
		// Button index and menu position differ for E-IPO: button index 1 leads to position 5.
		switch (v.getId()) {
			case R.id.ipo_list :
				AShareTool.changeBlueTitleMenu(btn_titles, 0);
				changeMenu(0);
				break;
			case R.id.ipo_eipo :
				AShareTool.changeBlueTitleMenu(btn_titles, 1);
				changeMenu(5);
				break;
			case R.id.ipo_latest :
				AShareTool.changeBlueTitleMenu(btn_titles, 2);
				changeMenu(2);
				break;
			case R.id.ipo_news :
				AShareTool.changeBlueTitleMenu(btn_titles, 3);
				changeMenu(3);
				break;
			default :
				break;
		}
	}
	/**
	 * Stores the fragment in curFm because removeFramgent needs it.
	 */
	public void initFragment(Fragment fm){
		curFm = fm;
		main_view.setAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.alpha_down));
		main_view.setVisibility(View.GONE);
		fragment_view.setAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.push_right_in));
		fragment_view.setVisibility(View.VISIBLE);
    	getFragmentManager().beginTransaction().replace(R.id.fragment_view, fm).commit();
    	re_back.setVisibility(View.VISIBLE);
	}
	/**
	 * Must follow initFragment, because it removes curFm and then sets it to null.
	 */
	public void removeFramgent(){
		main_view.setVisibility(View.VISIBLE);
		fragment_view.setAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.push_right_out));
		fragment_view.setVisibility(View.GONE);
		getFragmentManager().beginTransaction().detach(curFm).remove(curFm).commit();
		curFm =null;
		// Restores the section title, which a detail fragment may have changed through setTitle.
		setTitle(R.string.ipo);
		re_back.setVisibility(View.GONE);
		// Only the E-IPO page is refreshed, and only when it was the last tab chosen.
		if(isEipo)
			eipoFragment.refreshEIPO();
	}
	
	public void setTitle(int resourceId) {
		this.ipo_title.setText(MQS.overall_resources.getString(resourceId));
	}
}
