/*
 * Shows the real-time quote screen for one stock code and switches between an A-share page set and
 * a non-A-share page set in a swipeable pager. onCreateView inflates the layout, embeds an index
 * bar and a news fragment, starts a name lookup and posts message 1992 to build the pager. Lookups
 * run on background threads: non-A-share codes go through updateCurrentData, and data lists that
 * reach _refresh are scanned for the code's name. Both paths update the static nameStr and
 * eventReminder, then send 1000 to redraw the title and tips bar and 1992 to rebuild the pager or
 * refresh the current page. The search keyboard and voice input both end in onChange, which stores
 * the new code in MQS.searchCode and restarts the lookup.
 */
package com.talrotia.android.quote;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Message;
import android.speech.RecognizerIntent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.dorravio.android.R;
import com.talrotia.android.adapter.MyFragmentPageAdapter;
import com.talrotia.android.ashare.AShareTool;
import com.talrotia.android.baseclass.BaseFragment;
import com.talrotia.android.baseclass.RefreshContentFragment;
import com.talrotia.components.KeyboardPopupWindow;
import com.talrotia.components.TransTextView;
import com.talrotia.global.ConnectionTool;
import com.talrotia.global.MQS;
import com.talrotia.global.VoiceHandler;
import com.talrotia.storage.struct.DataStruct;
import com.talrotia.storage.struct.QuoteQueue;
import com.talrotia.storage.struct.QuoteStruct;
import com.talrotia.utilities.StockFormatter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Most view and lookup state is static, so it is shared by every instance and can be read by other
 * classes through the class name.
 */
public class QuoteRTMainFM extends BaseFragment implements View.OnClickListener, KeyboardPopupWindow.OnChangeListener{
	/**
	 * Points at the most recently created view owner; onCreateView assigns it.
	 */
	public static QuoteRTMainFM instance;
	private View view;
	private EditText edit;
	private ImageView voice;
	
	private TransTextView back, codename;
	
	private IndexBarBmpFM indexBar;
	
	/**
	 * Reassigned on every initViews, so these always refer to the latest inflated layout.
	 */
	public static TransTextView updateTime,rt_tips_bar,vcm_icon;
	public static RelativeLayout search_rl;
	public static Button share;
	
	private TransTextView tip_datafrometnet;
	public static Button re_back, zoomin, zoomout;
	private LinearLayout popup_bar, popup_shade_other;
	private RelativeLayout titlebar;
	private KeyboardPopupWindow keyboard;
	
	public MyFragmentPageAdapter adapter;
	
	private ViewPager viewPager;
	
	public FrameLayout news_content; 
	
	public static ImageView search;
	public static View micro;
	public static ImageView add_protfolio;
	private LinearLayout pageControl;
	/**
	 * Written by the updateCurrentData thread; the "hs" key holds a map with name, nameeng and
	 * quotecount entries.
	 */
	public static HashMap<String, Object> totalMap;
	/**
	 * Null means there is no code to look up; set from MQS.searchCode in onCreateView and by
	 * onChange.
	 */
	public static String curCode = null;
	public static ImageView refresh;
	/**
	 * Empty while the name is unknown; the add button rejects the code and no history entry is
	 * written while it stays empty.
	 */
	private static String nameStr = "";
	/**
	 * Requests a fetch for non-A-share codes; getCodeName returns early when it is false and the
	 * code is not A-share.
	 */
	private boolean isNeedGet; 
	/**
	 * Index 0 holds the Chinese name and index 1 the English name; both are always added together
	 * so getHKname can read both positions.
	 */
	private static ArrayList<String> namesForHK = new ArrayList<String>();
	/**
	 * Tips-bar text for A-share codes; cleared at the start of each lookup so an old event is not
	 * shown for a new code.
	 */
	private static String eventReminder;
	/**
	 * A-share flag at the last pager build, compared with MQS.isAShare to detect a market switch.
	 */
	private boolean lastCodeType;
	/**
	 * Allows exactly one pager rebuild after a market switch; setViewPager is followed by clearing
	 * it in the 1992 handler.
	 */
	private boolean isfirst =true;
	
	private boolean isRecoding = false;
	
	public int selectIndex = 0;
	RefreshContentFragment news_Content;
	public List<Fragment> fragmentList;
	/**
	 * Matches the value of Activity.RESULT_OK, which is -1.
	 */
	private int RESULT_OK = -1;
	private ImageView ah_flag;

	
	@Override
	public void onResume() {
		super.onResume();
		isfirst =true;
		MQS.canShowChar=true;
		// Records the current market so the next 1992 message does not see a switch that happened
		// before resuming.
		lastCodeType=MQS.isAShare;
		// Falls back to "1" when no code is set, so setIsACode and later lookups always have a
		// non-empty code.
		if (TextUtils.isEmpty(MQS.searchCode))
			MQS.searchCode="1";
		MQS.setIsACode();
		MQS.currentMainFragment=this;
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MQS.canShowChar=false;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,	Bundle savedInstanceState) {
		selectIndex = 0;
		MQS.canShowChar=true;
		instance=this;
		// The jump flag is consumed once here, so a later recreation without a jump clears curCode
		// for non-A-share codes.
		if(MQS.isAShare||MQS.jumpToQuote){
			curCode=MQS.searchCode;
			isNeedGet=true;
			MQS.jumpToQuote=false;
		}else{
			curCode=null;
			isNeedGet=false;
		}
		view = inflater.inflate(R.layout.quote_main, null, false);
		initViews();
		indexBar = new IndexBarBmpFM();
		news_Content = new QuoteNewsContentFrag();
		// The index bar and news fragments live in their own frames, apart from the pager pages.
		MQS.addFragment(this, R.id.indexbar_content, indexBar); 
		MQS.addFragment(this, R.id.news_content_frame, news_Content);
		getCodeName();
		// Builds the pager or refreshes the current page through the 1992 branch of _refreshUI.
		mHandler.sendEmptyMessage(1992);
		return view;
	}

	private void initViews() {
		vcm_icon = (TransTextView) view.findViewById(R.id.vcm_icon);
		vcm_icon.setVisibility(View.GONE);
		news_content = (FrameLayout) view.findViewById(R.id.news_content_frame);
		re_back = (Button) view.findViewById(R.id.news_return);
		zoomin = (Button) view.findViewById(R.id.btn_zoomin);
		zoomout = (Button) view.findViewById(R.id.btn_zoomout);
		share = (Button) view.findViewById(R.id.btn_sns);
		
		search_rl=(RelativeLayout) view.findViewById(R.id.search_rl);
		search = (ImageView) view.findViewById(R.id.quote_search);
		micro = view.findViewById(R.id.microphone);
		add_protfolio = (ImageView) view.findViewById(R.id.add_protfolio);
		refresh = (ImageView) view.findViewById(R.id.refresh);
		codename = (TransTextView) view.findViewById(R.id.codename);
		rt_tips_bar = (TransTextView) view.findViewById(R.id.rt_tips_bar);
		// A code that needs no fetch gets its title from the cached names right away.
		if(curCode!=null&&(!isNeedGet)){
			getHKname();
			codename.setText(StockFormatter.formatCode(curCode)+ "  " + nameStr);
		}
		rt_tips_bar.setText("");
		
		updateTime = (TransTextView) view.findViewById(R.id.tip_quote_updateDate);
		
		tip_datafrometnet = (TransTextView) view.findViewById(R.id.tips_datafrometnet2);
		tip_datafrometnet.setVisibility(View.GONE);
		titlebar = (RelativeLayout) view.findViewById(R.id.title_bar);
		popup_bar = (LinearLayout) view.findViewById(R.id.popup_bar);
		
		
		popup_shade_other = (LinearLayout) view.findViewById(R.id.broker_popup_shade_other);
		edit = (EditText) view.findViewById(R.id.popup_edit);
		MQS.hideSoftInput(edit);
		voice = (ImageView) view.findViewById(R.id.popup_voice);
		ah_flag = (ImageView)view.findViewById(R.id.ah_flag);
		news_content.setOnClickListener(this);
		news_content.setVisibility(View.GONE);
		
		final LinearLayout codename_bar = (LinearLayout) view.findViewById(R.id.codename_bar);
		// size the A/H flag to the code name bar once it has been laid out
		codename_bar.post(new Runnable(){
			@Override
			public void run() {
				int height = codename_bar.getHeight();
				ViewGroup.LayoutParams imgparams1 = ah_flag.getLayoutParams();
				imgparams1.height= height;
				// The flag keeps a fixed aspect ratio, e.g. a bar height of 34 px gives a width of
				// (int)(34 * 1.0882353) = 37 px.
				imgparams1.width = (int)(height*1.0882353f);
				ah_flag.setLayoutParams(imgparams1);
			}});
		back = (TransTextView) view.findViewById(R.id.popup_back);
		viewPager = (ViewPager) view.findViewById(R.id.viewpager);
		// Each page set has three pages, so a limit of 2 keeps every page alive while swiping.
		viewPager.setOffscreenPageLimit(2);
		
		edit.setOnClickListener(this);
		voice.setOnClickListener(this);
		back.setOnClickListener(this);
		popup_shade_other.setOnClickListener(this);
		refresh.setOnClickListener(this);
		search.setOnClickListener(this);
		micro.setOnClickListener(this);
		add_protfolio.setOnClickListener(this);
		pageControl=(LinearLayout) view.findViewById(R.id.pageControl);

	}
	
	//***************handler********************//
	@Override
	public void _refreshUI(Message msg) {
		// 1000 redraws the title and tips bar; 1992 builds or refreshes the pager.
		switch (msg.what) {
		case 1000:
			if(MQS.isAShare){
				ah_flag.setVisibility(View.VISIBLE);
			}else{
				ah_flag.setVisibility(View.GONE);
			}
			
			String code = MQS.searchCode;
			if(MQS.isAShare){
				// The "SH." prefix is removed before formatting an A-share code.
				code = StockFormatter.formatAShareCode(code.replace("SH.", ""));
				if(eventReminder!=null){
					rt_tips_bar.setText(eventReminder);
				}else{
					rt_tips_bar.setText(MQS.overall_resources.getString(R.string.realtime));
				}
			}else{
				code = StockFormatter.formatCode(code);
				String qc = ConnectionTool.getUserCount();
				// A user count of "0" shows the delayed-data notice; otherwise the quote-count
				// label is followed by the remaining count.
				if(qc.equals("0")){
					rt_tips_bar.setText(MQS.overall_resources.getString(R.string.dl15min));
				}else{
					rt_tips_bar.setText(MQS.overall_resources.getString(R.string.quotecount)+qc);
				}
			}
			codename.setText(code + "  " + nameStr);
			// History is recorded only once a name was resolved, so codes without a name are not
			// stored.
			if(!nameStr.equals(""))
				MQS.addHistory(MQS.searchCode);
			break;
		case 1992:
			// Ignored unless this fragment is the current main fragment, which onResume sets.
			if(MQS.currentMainFragment==this){
				// Same market: the existing current page gets message 201 to refresh in place, and
				// the pager is built only if no page is selected yet. Changed market: rebuild
				// once, record the new type and clear isfirst, so the next 1992 takes the refresh
				// branch.
				if(lastCodeType==MQS.isAShare){
					if(childFM!=null){
						childFM.mHandler.sendEmptyMessage(201);
					}else{
						setViewPager();
					}
				}else if(isfirst){
					setViewPager();
					lastCodeType=MQS.isAShare;
					isfirst=false;
				}
			}
			break;
		}
	}
	
	@Override
	public void _refresh(List<DataStruct> dataStructList) {
		// An empty list is ignored.
		if (dataStructList.size()==0)
			return;
		getCodeName(dataStructList);
		if(childFM!=null)
			childFM.mHandler.sendMessage(Message.obtain(childFM.mHandler, 756934658, dataStructList));
	}
	
	
	///*************getdata***************//
	private void getCodeName() {
		// A-share codes are always fetched when a code is set; other codes only when isNeedGet
		// asks for it.
		if (curCode==null||(!MQS.isAShare&&!isNeedGet))
			return;
		// Shows a placeholder name until the lookup reports back.
		codename.setText(MQS.overall_resources.getString(R.string.quote_codename));
		eventReminder = null;
		// Network work runs off the UI thread; results return through mHandler.
		new Thread(){			
			public void run() {
				if(!MQS.isAShare){
					updateCurrentData();
				}else if(MQS.isAShare){
					String url = MQS.overall_resources.getString(R.string.ashare_quote_name);
					ConnectionTool.sendQuoteRequestBmp(url, MQS.searchCode);
				}
			}
		}.start();
			
	}
	
	/**
	 * Scans only QuoteQueue entries and matches codes after formatting both sides, so differently
	 * formatted forms of the same code still match.
	 */
	private void getCodeName(List<DataStruct> dataStructList) {
		for (DataStruct dataStruct : dataStructList){
			if (!(dataStruct instanceof QuoteQueue)) 
				continue;
			QuoteQueue quoteQueue = (QuoteQueue) dataStruct;
			if (quoteQueue.size() <= 0)
                continue;
			List<QuoteStruct> list = quoteQueue.getQueue();
			for (QuoteStruct qs : list){
				String returnCode = qs.getCode();
				if(StockFormatter.formatCode(MQS.searchCode).equals(StockFormatter.formatCode(returnCode))){
					Map<String, Object> fieldValueMap = qs.getFieldValueMap();
					// Skips entries with an empty code or with none of the name fields "2", "3"
					// and "4".
					if(returnCode==null||"".equals(returnCode)||!(fieldValueMap.containsKey("2")||fieldValueMap.containsKey("3")||fieldValueMap.containsKey("4")))
						continue;
					nameStr =MQS.processCodeName(fieldValueMap.get("2"), fieldValueMap.get("3"),fieldValueMap.get("4"));
					// Both messages are sent only when field "315" is present, even if its value
					// is null; a non-null event is prefixed to the name, with a space only for
					// English.
					if(fieldValueMap.containsKey("315")){
						if(fieldValueMap.get("315")!=null){
							String event = fieldValueMap.get("315").toString();
							if(MQS.checkLan("en"))
								nameStr = event + " "+nameStr;
							else
								nameStr = event + nameStr;
							eventReminder = AShareTool.getEventReminder(event);
						}
						mHandler.sendEmptyMessage(1000);
						mHandler.sendEmptyMessage(1992);
					}
				}
			}
        }
	}
	
	public void updateCurrentData() {
		// "schi" is requested when the "sc" language is active, "chi" otherwise.
		final String language = MQS.checkLan("sc") ? "schi" : "chi";
		
		new Thread() {
			public void run() {
				String url = "LOGIN_TIMESTAMP=" + ConnectionTool.dl_timestamp + "&code=" + MQS.searchCode + "&lang=" + language + "&feed=true";
				DLQuoteFormatter dlf = new DLQuoteFormatter();
				// A user count of "0" selects the quoteDL_url endpoint; any other count selects
				// quote_url.
				if(ConnectionTool.getUserCount().equals("0"))
					totalMap = dlf.formatDLQuote1(ConnectionTool.post(ConnectionTool.quoteDL_url, url).toString());
				else
					totalMap = dlf.formatDLQuote1(ConnectionTool.post(ConnectionTool.quote_url, url).toString());
				// A response counts as valid only when it parsed and has an "hs" entry.
				if (totalMap != null && totalMap.containsKey("hs")) {
					HashMap<String, String> listItem = (HashMap<String, String>) (QuoteRTMainFM.totalMap.get("hs"));
					// The stored quote count later chooses the endpoint and the tips-bar text.
					if (listItem.containsKey("quotecount")) {
						String quotecout=listItem.get("quotecount");
						ConnectionTool.setUserCount(quotecout);
					}
					// Cleared and refilled as a pair so getHKname always finds both positions.
					namesForHK.clear();
					namesForHK.add(listItem.get("name"));
					namesForHK.add(listItem.get("nameeng"));
					getHKname();
					mHandler.sendEmptyMessage(1000);
					mHandler.sendEmptyMessage(1992);
				} else {
					// Alert 3 is raised only for a logged-in user.
					if(MQS.isLoginOn)
						MQS.alertHandler.sendEmptyMessage(3);
				}
			}
		}.start();
	}

	
	private void getHKname() {
		// With no names stored, nameStr keeps its previous value.
		if (namesForHK.size() == 0) {
			return;
		}
		
		String name;
		String cName = namesForHK.get(0);
		String engName = namesForHK.get(1);
		
		// English shows the English name or "" when it is null; other languages prefer the Chinese
		// name and fall back to the English one.
		if (MQS.checkLan("en"))
			name = (engName==null) ? "" : engName;
		else
			name = (cName==null) ? ((engName==null) ? "" : engName) : cName;
		nameStr = name;
	}

	/**
	 * Tracks the shown page so a same-market rebuild and showPopupBar use the right page.
	 */
	ViewPager.OnPageChangeListener pagelistener = new ViewPager.OnPageChangeListener() {
		@Override
		public void onPageSelected(int index) {
			selectIndex = index;
			setDot(index);
		}
		
		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}
		
	};
	private void setViewPager() {
		// A market switch resets the pager to the first page.
		if(MQS.isAShare!=lastCodeType){
			selectIndex = 0;
			MQS.canShowChar=true;
		}
		// A new page list and adapter are made on every build, replacing the old pages.
		fragmentList = new ArrayList<Fragment>();
		if(!MQS.isAShare){
			String qc = ConnectionTool.getUserCount();
			if(qc.equals("0")){
				rt_tips_bar.setText(MQS.overall_resources.getString(R.string.dl15min));
			}else{
				rt_tips_bar.setText(MQS.overall_resources.getString(R.string.quotecount)+qc);
			}
			// Non-A-share set: real-time quote, related news and company info.
			fragmentList.add(new QuoteQuoteRTFrag());
			fragmentList.add(new QuoteRelatedNewsFrag());
			fragmentList.add(new QuoteCompanyInfoFrag());
		}else if(MQS.isAShare){
			// A-share set: quote, queue and company info.
			fragmentList.add(new QuoteQuoteAShareBmpFrag());
			fragmentList.add(new QuoteQueueAShareBmpFrag());
			
			fragmentList.add(new QuoteCompanyInfoAShareFrag());
		}
		adapter = new MyFragmentPageAdapter(this, getChildFragmentManager(), fragmentList);
		viewPager.setAdapter(adapter);
		viewPager.setOnPageChangeListener(pagelistener);
		// Within one market the previously selected page is restored.
		viewPager.setCurrentItem(selectIndex);
        setDot(selectIndex);
	}
	
	
	private void setDot(int index) {
		// The dots are rebuilt each time, one per page, with only the selected index highlighted.
		pageControl.removeAllViews();
		for(int i=0;i<fragmentList.size();i++){
			ImageView imageView = new ImageView(MQS.overall_activity);
			if(index==i){
				imageView.setImageResource(R.drawable.page_indicator_focused);
			}else{
				imageView.setImageResource(R.drawable.page_indicator);
			}
			pageControl.addView(imageView);
		}
		// The selected page becomes childFM, the target of message 201 and of the data forwarded
		// by _refresh.
		childFM = (RefreshContentFragment) fragmentList.get(index);
	}

	private void showPopupBar(boolean isShow) {
		if (isShow) {
			titlebar.setVisibility(View.GONE);
			popup_bar.setVisibility(View.VISIBLE);
			popup_shade_other.setVisibility(View.VISIBLE);
			// A new keyboard is made on each show with this fragment as listener, so onChange and
			// onDismiss come back here.
			keyboard = new KeyboardPopupWindow(this,	edit, true, false);
			edit.requestFocus();
			keyboard.showAtLocation(getView(), Gravity.BOTTOM, 0, 0); // 设置layout在PopupWindow中显示的位置
		} else {
			titlebar.setVisibility(View.VISIBLE);
			popup_bar.setVisibility(View.GONE);
			popup_shade_other.setVisibility(View.GONE);
			edit.setText("");
			if (keyboard != null)
				keyboard.dismiss();
		}
		((RefreshContentFragment)fragmentList.get(selectIndex)).onShowPopupBar();
	}

	private void showVoice() {
		// Checks that some activity can handle speech recognition before launching it; otherwise a
		// toast is shown.
		PackageManager pm = MQS.overall_activity.getPackageManager();
		List<ResolveInfo> activities = pm.queryIntentActivities(new Intent(
				RecognizerIntent.ACTION_RECOGNIZE_SPEECH), 0);

		if (activities.size() != 0) {
			// Marks a launch from here so onActivityResult handles only one result for it.
			isRecoding = true;
			Intent listen = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
			listen.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
			listen.putExtra(RecognizerIntent.EXTRA_PROMPT, R.string.recognition_lanage);
			startActivityForResult(listen, MQS.REQUEST_CODE);
		} else {
			Toast.makeText(MQS.overall_context, R.string.recognition_cannotUse, Toast.LENGTH_LONG).show();
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == MQS.REQUEST_CODE && resultCode ==RESULT_OK) {
			if (isRecoding) {
				isRecoding = false;
				String mCode = "";
				List<String> list = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
				// Spaces are removed from the top result before it is read as a code.
				String return_Recording = list.get(0).replaceAll("[ ]", "");
				
				try {
					// A number is normalised, e.g. "00005" becomes "5" and is used as the code;
					// "123456" has six digits and is thrown into the name search, as is any
					// non-numeric text.
					int transcode = Integer.parseInt(return_Recording);
					return_Recording = String.valueOf(transcode);
					if(return_Recording.length()>5)
						throw new Exception();
					mCode = return_Recording;
				} catch (Exception e) {
					if(return_Recording!=null&&!return_Recording.equals("")){
						// Lookups run in order: keyword file, then the HK file, then the CN file;
						// the first non-empty result wins, and if all fail a toast is shown.
						String search_code = VoiceHandler.getSearchKeywordFile(return_Recording);
						if (search_code != null && !search_code.equals("")) {
							mCode = search_code;
						} else {
							search_code = VoiceHandler.getSearchFile_HK(return_Recording);
							if (search_code != null && !search_code.equals("")) {
								mCode = search_code;
							} else {
								search_code = VoiceHandler.getSearchFile_CN(return_Recording);
								if (search_code != null && !search_code.equals("")) {
									mCode = search_code;
								}else{
									Toast.makeText(MQS.overall_context, R.string.recognition_cannotRecoding, Toast.LENGTH_LONG).show();
								}
							}
						}
					}
				}
				// Only a resolved code switches the quote.
				if(!mCode.equals(""))
					onChange(mCode);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.refresh:
			// Refresh reloads the index bar and forces a name fetch when a code is known.
			indexBar.refreshContent();
			if(curCode!=null)
				isNeedGet=true;
			getCodeName();
			break;
		case R.id.popup_voice:
		case R.id.microphone:
			showVoice();
			break;
		case R.id.popup_back:
		case R.id.broker_popup_shade_other:
			showPopupBar(false);
			break;
		case R.id.quote_search:
			// Registers this fragment so a back press reaches onBackPressed while the popup is
			// open.
			backHandlerInterface.setBaseSelectedFragment(this);
			showPopupBar(true);
			break;
		case R.id.add_protfolio:
			AlertDialog.Builder builder = new AlertDialog.Builder(MQS.overall_activity);
			// A code with no resolved name cannot be added.
			if(nameStr==null||nameStr.equals("")){
				builder.setTitle(null)
				.setMessage(MQS.overall_resources.getString(R.string.invalid_cannot_add))
				.setCancelable(false)
				.setPositiveButton(MQS.overall_resources.getString(R.string.confirm), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
					}
				});
				AlertDialog alert = builder.create();
				alert.show();
			}else{
				// The list is chosen by market; duplicates are rejected, and at 20 codes the list
				// counts as full.
				if(MQS.getWatchList(MQS.isAShare).contains(MQS.searchCode)){
					builder.setTitle(null)
					.setMessage(MQS.overall_resources.getString(R.string.code_exist))
					.setCancelable(false)
					.setPositiveButton(MQS.overall_resources.getString(R.string.confirm), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int id) {
						}
					});
					AlertDialog alert = builder.create();
					alert.show();
				}else if(MQS.getWatchList(MQS.isAShare).size() >= 20){
					builder.setTitle(null)
					.setMessage(MQS.overall_resources.getString(R.string.max_code_reach))
					.setCancelable(false)
					.setPositiveButton(MQS.overall_resources.getString(R.string.confirm), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int id) {
						}
					});
					AlertDialog alert = builder.create();
					alert.show();
				}else{
					builder.setTitle(MQS.overall_resources.getString(R.string.add))
					.setMessage(MQS.overall_resources.getString(R.string.add_confirm))
					.setCancelable(false)
					.setPositiveButton(MQS.overall_resources.getString(R.string.confirm), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,	int which) {
							// The code is added only when the user confirms.
							MQS.addWatchList(MQS.searchCode,MQS.isAShare);
						}
					})
					.setNegativeButton(MQS.overall_resources.getString(R.string.cancel), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,	int which) {
							
						}
					});
	
					AlertDialog alert = builder.create();
					alert.show();
				}
			}
			break;
		}
	}

	@Override
	public void onChange(String code) {
		// Stores the market before setIsACode updates it, so the next 1992 message can detect a
		// switch.
		lastCodeType=MQS.isAShare;
		curCode = code;
		MQS.searchCode = code;
		MQS.setIsACode();
		if(!MQS.isAShare){
			// For non-A-share codes the related-news page, if it exists, gets the new code
			// directly.
			if(QuoteRelatedNewsFrag.instance!=null)
				QuoteRelatedNewsFrag.instance.curCode = curCode;
		}
		// Allows one pager rebuild and forces a fetch for the new code.
		isfirst = true;
		isNeedGet = true;
		getCodeName();
	}

	@Override
	public void onDismiss() {
		showPopupBar(false);
	}

	@Override
	public boolean onBackPressed() {
		// Closes the popup and unregisters; returning true marks the back press as handled.
		showPopupBar(false);
		backHandlerInterface.setBaseSelectedFragment(null);
		return true;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Clears the chart-display flag, as onPause does.
		MQS.canShowChar=false;

	}
	

}
