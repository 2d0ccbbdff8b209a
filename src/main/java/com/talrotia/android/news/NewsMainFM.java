/*
 * Hosts the news section as a fragment with three title tabs, each of which swaps a child fragment
 * into the news_main_content container. onCreateView registers this instance in MQS and in the
 * static instance field, builds the views, then opens the first tab. Tab taps go through onClick,
 * which highlights the tab and calls changeMenu. changeMenu sets the NewsCommonUtil refresh target
 * and news type before switching the child, and lastBtn records the shown item so that selecting
 * it again does nothing.
 */
package com.talrotia.android.news;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.dorravio.android.R;
import com.talrotia.android.ashare.AShareTool;
import com.talrotia.android.baseclass.BaseFragment;
import com.talrotia.components.TransTextView;
import com.talrotia.global.MQS;
import com.talrotia.storage.struct.DataStruct;

import java.util.List;

public class NewsMainFM extends BaseFragment implements View.OnClickListener {
	private View NewsMainView;
	private int lastBtn;
	public static LinearLayout title_btns;
	private LinearLayout news_title_ll;
	public static NewsMainFM instance;
	public static Button re_back,zoomin,zoomout,share;
	private TransTextView news_talrotia,news_comment,news_rumor;
	private TransTextView[] btn_titles;
	
	@Override
	public void _refresh(List<DataStruct> dataStructList) {}
	@Override
	public void _refreshUI(Message msg) {}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		MQS.currentMainFragment = this;
		instance = this;
		NewsMainView = inflater.inflate(R.layout.news_main, null, false);
		initViews();
		// Reset to 0 so the following changeMenu(1) passes its lastBtn check even when this
		// fragment's view is created again.
		lastBtn = 0;
		changeMenu(1);
		return NewsMainView;
	}

	/** Initialize all views **/
	private void initViews() {

		news_title_ll = (LinearLayout) NewsMainView.findViewById(R.id.news_title_ll);
		// The title row is shown only when MQS reports a streaming user.
		news_title_ll.setVisibility(MQS.isStreamingUser()?View.VISIBLE:View.GONE);
		
		title_btns=(LinearLayout) NewsMainView.findViewById(R.id.func_btns);
		
		re_back = (Button) NewsMainView.findViewById(R.id.news_return);
		zoomin = (Button) NewsMainView.findViewById(R.id.btn_zoomin);
		zoomout = (Button) NewsMainView.findViewById(R.id.btn_zoomout);
		share = (Button) NewsMainView.findViewById(R.id.btn_sns);
		
		news_talrotia = (TransTextView) NewsMainView.findViewById(R.id.news_talrotia);
		news_comment = (TransTextView) NewsMainView.findViewById(R.id.news_comment);
		news_rumor = (TransTextView) NewsMainView.findViewById(R.id.news_rumor);
		
		// The order matters: index 0, 1, 2 here matches the highlight index that onClick passes to
		// changeBlueTitleMenu.
		btn_titles = new TransTextView[]{news_talrotia,news_comment,news_rumor};
		
		re_back.setVisibility(View.GONE);
		title_btns.setVisibility(View.GONE);
		
		news_talrotia.setOnClickListener(this);
		news_comment.setOnClickListener(this);
		news_rumor.setOnClickListener(this);
		
		AShareTool.changeBlueTitleMenu(btn_titles,0);
	}

	@Override
	public void changeMenu(int item) {
		// Selecting the item already shown is ignored, so a second tap on the current tab keeps
		// the existing child fragment.
		if (lastBtn != item) {
			switch (item) {
			case 1:
				NewsCommonUtil.whichRefresh = NewsCommonUtil.Talrotia;
				NewsCommonUtil.news_type = "editor";
				childFM = new NewsTalrotiaFrag();
				break;
			case 2:
				NewsCommonUtil.whichRefresh = NewsCommonUtil.COMMENT;
				// news_type is left unchanged here, so it keeps whatever value the previous tab
				// set.
				childFM = new NewsCommentFrag();
				break;
			case 3:
				NewsCommonUtil.whichRefresh = NewsCommonUtil.RUMOR;
				NewsCommonUtil.news_type = "rumors";
				childFM = new NewsListFrag();
				break;
			case 4:
				// Item 4 is not reached from the tabs in onClick, and it leaves whichRefresh and
				// news_type as they were.
				childFM = new NewsContentFrag();
				break;
			}
			lastBtn = item;
			MQS.switchFragment(NewsMainFM.this, R.id.news_main_content, childFM);
		}
	}
	
	@Override
	public void onClick(View arg0) {
		// Each tab maps to highlight index n and menu item n + 1; for example, the rumor tab gives
		// 2 and 3.
		switch (arg0.getId()) {
		case R.id.news_talrotia:
			AShareTool.changeBlueTitleMenu(btn_titles,0);
			changeMenu(1);
			break;
		case R.id.news_comment:
			AShareTool.changeBlueTitleMenu(btn_titles,1);
			changeMenu(2);
			break;
		case R.id.news_rumor:
			AShareTool.changeBlueTitleMenu(btn_titles,2);
			changeMenu(3);
			break;
		}
	}
}
