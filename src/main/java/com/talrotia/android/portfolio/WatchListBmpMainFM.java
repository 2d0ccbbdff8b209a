/*
 * Hosts a watch list screen with four tabs: recent searches and portfolio (indices 0 and 1), and
 * the same pair for A-shares (indices 2 and 3), shown two at a time. changeBG records the chosen
 * index in MQS.watchListCurrentIndex, highlights its title and makes changeMenu swap the matching
 * child fragment into watchlist_content, while an index bar fragment sits above it. Data lists
 * arriving through _refresh are forwarded to the current child's handler. A search popup offers a
 * custom keyboard and speech input; either one writes MQS.searchCode and switches the main menu to
 * the quote page.
 */
package com.talrotia.android.portfolio;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Message;
import android.speech.RecognizerIntent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.dorravio.android.R;
import com.talrotia.android.MenuFragment;
import com.talrotia.android.ashare.AShareTool;
import com.talrotia.android.baseclass.BaseFragment;
import com.talrotia.android.baseclass.RefreshContentFragment;
import com.talrotia.android.quote.IndexBarBmpFM;
import com.talrotia.components.KeyboardPopupWindow;
import com.talrotia.components.TransTextView;
import com.talrotia.global.MQS;
import com.talrotia.global.VoiceHandler;
import com.talrotia.storage.struct.DataStruct;

import java.util.ArrayList;
import java.util.List;

public class WatchListBmpMainFM extends BaseFragment implements View.OnClickListener, KeyboardPopupWindow.OnChangeListener

{

	/**
	 * Static, so it is shared with other classes; it is cleared when the share type is toggled and
	 * in onDestroyView.
	 */
	public static boolean isShow = false;// 是否是编辑状态

	ImageView refresh;

	private View view;
	private Button btn_title_type;
	private TransTextView title_recent_search,title_a_recent;											//最近搜尋(港股/A股)
	private TransTextView title_portfolio,title_a_portfolio;												/*我的自選(港股/A股)	*/
	private ImageView stock_search;												// 股票搜索
	/**
	 * Array slots match the positions used by changeMenu and changeBG, so titles[i] is the title
	 * for tab i.
	 */
	private TransTextView[] titles = new TransTextView[4];
	public static TransTextView edit_finish;
		public static ImageView edit_mywatch;
	/**
	 * -1 is the value of Activity.RESULT_OK; it is compared with the result code in
	 * onActivityResult.
	 */
	private int RESULT_OK = -1;// 通过记录的状态
	private boolean isRecoding = false;// 是否是在记录银中
	/**
	 * -1 means no tab is selected, so the first changeBG call after creation or onDestroyView
	 * always loads a child fragment.
	 */
	private int position = -1;

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		MQS.currentMainFragment=this;
		// The view is inflated before initView because every lookup there goes through this field.
		view = inflater.inflate(R.layout.watchlist_main_layout, null, false);
		initView();
		super.onCreateView(inflater, container, savedInstanceState);
		return view;
	}

	public void onStop() {
		super.onStop();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		isRecoding = false;
	}

	public void onAttach(Activity activity) {
		super.onAttach(activity);

	}
	public void onDetach() {
		super.onDetach();
	}
	/*
	 *接收刷新数据
	 */
	@Override
	public void _refresh(List<DataStruct> list) {
		// childFM stays null until changeMenu assigns it, so the null check stops the forward
		// before a child exists.
		if (list.size() != 0) {// 只有有数据时，才刷新
			MQS.isRefresh=true;
			if(childFM!=null){
				childFM.mHandler.sendMessage(Message.obtain(childFM.mHandler, RefreshContentFragment.REFRESH_DATA, list));
			}
		}
	}

	public void _refreshUI(Message msg) {
		
	}

	private LinearLayout popup_bar, popup_shade_other;
	private EditText edit;
	public static ImageView  micro;// 图像
	private TransTextView back;
	private KeyboardPopupWindow keyboard;
	private IndexBarBmpFM indexFM;
	private  boolean isAShareType=false;

	private void initView() {

		stock_search = (ImageView) view.findViewById(R.id.stock_search);
		btn_title_type=(Button)view.findViewById(R.id.btn_change_type);
		// The type toggle is hidden when the user is not logged in or the A-share type is
		// ASHARE_NONE.
		if(!MQS.isLoginOn||MQS.getAShareType()==MQS.AShare_Type.ASHARE_NONE){
			btn_title_type.setVisibility(View.GONE);
		}
		title_recent_search = (TransTextView) view.findViewById(R.id.title_recent_search);
		title_portfolio = (TransTextView) view.findViewById(R.id.title_portfolio);
		title_a_recent = (TransTextView) view.findViewById(R.id.title_a_recent_search);
		title_a_portfolio = (TransTextView) view.findViewById(R.id.title_a_portfolio);
		titles[0]=title_recent_search;
		titles[1]=title_portfolio;
		titles[2]=title_a_recent;
		titles[3]=title_a_portfolio;
		btn_title_type.setOnClickListener(this);
		stock_search.setOnClickListener(this);
		title_recent_search.setOnClickListener(this);
		title_portfolio.setOnClickListener(this);
		title_a_recent.setOnClickListener(this);
		title_a_portfolio.setOnClickListener(this);
		edit_mywatch = (ImageView) view.findViewById(R.id.edit_mywatch);
		refresh = (ImageView) view.findViewById(R.id.refresh);
		edit_finish =(TransTextView)view.findViewById(R.id.edit_finish);
		titlebar = (RelativeLayout) view.findViewById(R.id.title_bar);
		popup_bar = (LinearLayout) view.findViewById(R.id.popup_bar);
		popup_shade_other = (LinearLayout) view.findViewById(R.id.popup_shade_other);
		edit = (EditText) view.findViewById(R.id.popup_edit);
		voice = (ImageView) view.findViewById(R.id.popup_voice);
		back = (TransTextView) view.findViewById(R.id.popup_back);
		// micro and voice are looked up by the same id, so both fields point to one view.
		micro = (ImageView) view.findViewById(R.id.popup_voice);
		indexFM = new IndexBarBmpFM();
		MQS.switchFragment(this, R.id.indexbar_content, indexFM);
		refresh.setOnClickListener(this);
		popup_shade_other.setOnClickListener(this);
		edit.setOnClickListener(this);
		voice.setOnClickListener(this);
		back.setOnClickListener(this);
		micro.setOnClickListener(this);
		// The saved index picks the pair of titles to show; for example a saved 3 shows the
		// A-share titles and reselects the A-share portfolio tab.
		if(MQS.watchListCurrentIndex>=2){
			isAShareType=true;
		}else{
			isAShareType=false;
		}
		if(isAShareType){
			btn_title_type.setBackgroundResource(R.drawable.tabs_a_share);
			titles[0].setVisibility(View.GONE);
			titles[1].setVisibility(View.GONE);
			titles[2].setVisibility(View.VISIBLE);
			titles[3].setVisibility(View.VISIBLE);
		}else{
			btn_title_type.setBackgroundResource(R.drawable.tabs_h_share);
			titles[0].setVisibility(View.VISIBLE);
			titles[1].setVisibility(View.VISIBLE);
			titles[2].setVisibility(View.GONE);
			titles[3].setVisibility(View.GONE);
		}
		// position was reset to -1, so this call always swaps in a child fragment, even for the
		// same saved index.
		changeBG(MQS.watchListCurrentIndex);
	}

	@Override
	public void onResume() {
		super.onResume();
	}
	

	/**
	 * Only the portfolio tabs (1 and 3) show the edit icon, and edit_finish is hidden on every tab
	 * change. For any other position, childFM keeps its old value and is switched in again.
	 */
	public void changeMenu(int position) {
		
		switch (position) {
		case 0:
			edit_mywatch.setVisibility(View.GONE);
			edit_finish.setVisibility(View.GONE);
			childFM = new RecentSearchBMPFrag();
			break;
		case 1:
			edit_mywatch.setVisibility(View.VISIBLE);
			edit_finish.setVisibility(View.GONE);
			childFM = new PortfolioBMPFrag();
			break;
			case 2:
				edit_mywatch.setVisibility(View.GONE);
				edit_finish.setVisibility(View.GONE);
				childFM = new AShareRecentSearchBMPFrag();
				break;
			case 3:
				edit_mywatch.setVisibility(View.VISIBLE);
				edit_finish.setVisibility(View.GONE);
				childFM = new ASharePortfolioBMPFrag();
				break;
		default:
			break;
		}

		MQS.switchFragment(this, R.id.watchlist_content, childFM);
	}

	private RelativeLayout titlebar;
	ImageView voice;

	/**
	 * 是否显示popupbar,显示时隐藏titlebar并弹出键盘
	 * 
	 * @param isShow
	 *            true 显示bar
	 */
	private void showPopupBar(boolean isShow) {
		// 显示popupbar隐藏titlebar, 否则返回
		if (isShow) {

			titlebar.setVisibility(View.GONE);
			popup_bar.setVisibility(View.VISIBLE);
			popup_shade_other.setVisibility(View.VISIBLE);
			// A new keyboard is created each time the bar opens; passing this makes onChange and
			// onDismiss of this fragment the keyboard's callbacks.
			keyboard = new KeyboardPopupWindow(this, edit, false, false);
			edit.requestFocus();
			keyboard.showAtLocation(getView(), Gravity.BOTTOM, 0, 0);

		} else {
			titlebar.setVisibility(View.VISIBLE);
			popup_bar.setVisibility(View.GONE);
			popup_shade_other.setVisibility(View.GONE);
			// keyboard is null if the bar has never been opened.
			if (keyboard != null)
				keyboard.dismiss();
		}
	}

	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.refresh:
				// Passing an empty code to the child and refreshing the index bar reloads both
				// parts of the screen.
				childFM.changeCode("");
				indexFM.refreshContent();
				break;
			case R.id.popup_voice:
				showVoice();
				break;
			case R.id.popup_back:
			case R.id.popup_shade_other:
				showPopupBar(false);
				break;
				// The toggle keeps the same kind of tab by shifting the index by 2; for example
				// portfolio index 1 becomes 3 when switching to A-shares, and 3 becomes 1 when
				// switching back.
				case R.id.btn_change_type:
				isShow=false;
				isAShareType=!isAShareType;
					if(isAShareType){
						btn_title_type.setBackgroundResource(R.drawable.tabs_a_share);
						titles[0].setVisibility(View.GONE);
						titles[1].setVisibility(View.GONE);
						titles[2].setVisibility(View.VISIBLE);
						titles[3].setVisibility(View.VISIBLE);
						changeBG(MQS.watchListCurrentIndex+2);
					}else{
						btn_title_type.setBackgroundResource(R.drawable.tabs_h_share);
						titles[0].setVisibility(View.VISIBLE);
						titles[1].setVisibility(View.VISIBLE);
						titles[2].setVisibility(View.GONE);
						titles[3].setVisibility(View.GONE);
						changeBG(MQS.watchListCurrentIndex-2);
					}
					break;
				case R.id.title_recent_search://港股最近搜尋
					changeBG(0);
					break;
				case R.id.title_portfolio://港股我的自選股
					changeBG(1);
					break;
				case R.id.title_a_recent_search://A股最近搜尋
					changeBG(2);
					break;
				case R.id.title_a_portfolio://A股我的自選股
					changeBG(3);
					break;
			case R.id.stock_search:
				// Registering this fragment as the selected one lets the host route the back key
				// to onBackPressed while the bar is open.
				backHandlerInterface.setBaseSelectedFragment(this);
				showPopupBar(true);
				break;
			default:
				break;
		}
	}
	
	private void showVoice(){
		// The intent is only started when some activity can handle speech recognition; otherwise a
		// toast is shown.
		PackageManager pm = MQS.overall_activity.getPackageManager();
		List<ResolveInfo> resolveInfoList = pm.queryIntentActivities(new Intent(
				RecognizerIntent.ACTION_RECOGNIZE_SPEECH), 0);
		if (resolveInfoList.size() != 0) {
			isRecoding = true;// 进入录音状态
			Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
			intent.putExtra(android.speech.RecognizerIntent.EXTRA_LANGUAGE_MODEL,
					RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
			intent.putExtra(RecognizerIntent.EXTRA_PROMPT, R.string.recognition_lanage);// 自定义语言提示内容
			// The request code must match the check in onActivityResult.
			startActivityForResult(intent, MQS.REQUEST_CODE);// 开始录音

		} else {
			Toast.makeText(MQS.overall_context, R.string.recognition_cannotUse, Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a result code of -1 is handled, and every such result ends by switching to the
		// quote page, whether or not a code was found.
		switch (resultCode) {
		case -1:
			if (isRecoding) {// 录音中
				isRecoding = false;
				// A result is only used when a recording was started from showVoice and the
				// request code matches MQS.REQUEST_CODE.
				if (requestCode == MQS.REQUEST_CODE && resultCode == RESULT_OK) {// 录音时
					ArrayList<String> results = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
					String return_Recording = results.get(0);
					// Spaces are stripped before parsing; for example "0 0 7 0 0" becomes "00700",
					// which parses to 700 and is stored as "700".
					return_Recording = return_Recording.replaceAll("[ ]", "");// 把多余的空格删除

					try {
						int transcode = Integer.parseInt(return_Recording);
						return_Recording = transcode + "";
						MQS.searchCode=return_Recording;
					} catch (Exception e) {
						// 查询
						if (return_Recording != null && !return_Recording.equals("")) {

							// Text that is not a number is looked up in three tables in turn:
							// keywords, then HK, then CN. The first non-empty result becomes the
							// search code, and a toast is shown if none matches.
							String search_code = null;
							search_code = VoiceHandler.getSearchKeywordFile(return_Recording);
							if (search_code != null && !search_code.equals("")) {
								MQS.searchCode=search_code;
							} else {
								search_code = VoiceHandler.getSearchFile_HK(return_Recording);
								if (search_code != null && !search_code.equals("")) {
									MQS.searchCode=search_code;
								} else {
									search_code = VoiceHandler.getSearchFile_CN(return_Recording);
									if (search_code != null && !search_code.equals("")) {
										MQS.searchCode=search_code;
									} else {
										Toast.makeText(MQS.overall_context, R.string.recognition_cannotRecoding, Toast.LENGTH_LONG).show();
									}
								}
							}
						}
					}
				}
			}
			// jumpToQuote follows MQS.isRTUser() before the menu changes to the quote page.
			MQS.jumpToQuote = MQS.isRTUser() ? true : false;
			MenuFragment.changeMainMenu(MenuFragment.QUOTE);
			break;

		default:
			break;
		}
	}

	/**
	 * Static, so it acts on the edit views saved by the most recently created instance.
	 */
	public static void changeEditState(boolean ismodify) {
		isShow = ismodify;
		if(isShow){
			edit_mywatch.setVisibility(View.GONE);
			edit_finish.setVisibility(View.VISIBLE);
		}else{
			edit_mywatch.setVisibility(View.VISIBLE);
			edit_finish.setVisibility(View.GONE);
		}
		
	}

	/**
	 * Called by the keyboard with the code the user entered; MQS.setIsACode runs after searchCode
	 * is set and before the quote page is opened.
	 */
	public void onChange(String code) {
		// 跳到报价
		MQS.searchCode=code;
		MQS.setIsACode();
		MQS.jumpToQuote = MQS.isRTUser() ? true : false;
		MenuFragment.changeMainMenu(MenuFragment.QUOTE);
		
	}

	public void onDismiss() {

		showPopupBar(false);// 当关掉的时候，这是false
	}


	/**
	 * Resetting position and childFM lets the next onCreateView load the child again through
	 * changeBG.
	 */
	public void onDestroyView() {
		super.onDestroyView();
		position = -1;
		childFM=null;
		isAShareType=false;
		isShow=false;
	}

	/**
	 * 更改当前选择的
	 */
	private void changeBG(int index) {
		// 跳过已经选择的menu项
		if (index != position) {
			position = index;
			// The index is stored globally so the same tab is restored the next time the view is
			// created.
			MQS.watchListCurrentIndex=position;
			AShareTool.changeBlueTitleMenu(titles, position);
			changeMenu(position);
		}
	}

	/**
	 * Always returns true, so the back key is consumed here: the popup bar is hidden and this
	 * fragment stops being the selected one.
	 */
	@Override
	public boolean onBackPressed() {
			showPopupBar(false);// 直接将其隐藏
			backHandlerInterface.setBaseSelectedFragment(null);
			return true;
	}

}
