/*
 * Industry landing page with two title tabs, up/down and top 20. Each tab swaps a new child
 * fragment into the industry_main_content container. On view creation the fragment registers
 * itself as MQS.currentMainFragment and as the static instance, and it opens tab 0. lastBtn
 * records the current tab, so tapping the active tab again does not rebuild its child.
 */
package com.talrotia.android.industry;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dorravio.android.R;
import com.talrotia.android.ashare.AShareTool;
import com.talrotia.android.baseclass.BaseFragment;
import com.talrotia.components.TransTextView;
import com.talrotia.global.MQS;
import com.talrotia.storage.struct.DataStruct;

import java.util.List;

/**
 * 行业首页，点击该页面的对应按钮进入对应的行业版块
 */
public class IndustryMainFM extends BaseFragment implements View.OnClickListener{

	public static IndustryMainFM instance;
	private TransTextView[] btn_titles;
	private View industryView;
	private int lastBtn;
	
	private TransTextView industry_updown,industry_top20;

	@Override
	public void _refresh(List<DataStruct> info) {
		
	}

	@Override
	public void _refreshUI(Message msg) {
		
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Registered both globally and in the static field, so other code can reach the live
		// fragment.
		MQS.currentMainFragment = this;
		instance = this;
		industryView = inflater.inflate(R.layout.industry_main, null, false);
		initViews();//初始化控件
		// Reset to -1 before changeMenu(0), so the first call always differs from lastBtn and
		// loads tab 0, even when the view is recreated.
		lastBtn = -1;
		changeMenu(0);
		return industryView;
	}
	
	private void initViews() {
		industry_updown = (TransTextView) industryView.findViewById(R.id.industry_updown);
		industry_top20 = (TransTextView) industryView.findViewById(R.id.industry_top20);
		btn_titles = new TransTextView[] {
				industry_updown,
				industry_top20
		};
		industry_updown.setOnClickListener(this);
		industry_top20.setOnClickListener(this);
		AShareTool.changeBlueTitleMenu(btn_titles, 0);//改变行业首页的头菜单
	}

	/**
	 * 切换显示的行业版块，然后改变相应的点击按钮状态(升跌 / 行业Top 20)
	 */
	@Override
	public void changeMenu(int index) {
		// An index other than 0 or 1 keeps the previous childFM but is still recorded and switched
		// in.
		if(index != lastBtn) {
			switch (index) {
				//前两个按钮，只需一个跳转至一个fragment页面
				case 0:
					childFM = new IndustryUpDownFrag();
				break ;
				case 1:
					childFM = new IndustryTop20Frag();
				break ;
			}
			lastBtn = index ;
			AShareTool.changeBlueTitleMenu(btn_titles,index);//点击该按钮之后，改变按钮状态
			// Replaces whatever is in the content container with the new child through
			// MQS.switchFragment.
			MQS.switchFragment(this, R.id.industry_main_content, childFM);
		}
		
		
	}

	//行业首页的按钮onClick事件
	@Override
	public void onClick(View arg0) {
		switch(arg0.getId()){
		//行业首页，点击<升跌>按钮显示的view
		case R.id.industry_updown:
			changeMenu(0);
			break;
		//行业首页，点击<行业top20>按钮显示的view	
		case R.id.industry_top20:
			changeMenu(1);
			break;
		}
		
	}
}
