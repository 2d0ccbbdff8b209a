/*
 * Hosts the watchlist screen: a title bar whose four tabs, shown two at a time, select one of four
 * child list fragments. It also holds an index bar above the lists and a search popup that takes a
 * stock code from an on-screen keyboard or from speech and opens the quote menu with it. The tab
 * index lives in MQS.watchListCurrentIndex, with 0 and 1 the H-share pair and 2 and 3 the A-share
 * pair; here changeBG moves it, highlights the tab and calls changeMenu to swap the child
 * fragment. Incoming data lists are forwarded to the child and the index bar through their
 * handlers, both kept in static fields. Static view fields and changeEditState let a child list
 * switch the title bar between edit and normal mode.
 */
package com.talrotia.android.portfolio;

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
import com.talrotia.android.quote.IndexBarFM;
import com.talrotia.components.KeyboardPopupWindow;
import com.talrotia.components.TransTextView;
import com.talrotia.global.MQS;
import com.talrotia.global.SettingHandler;
import com.talrotia.global.VoiceHandler;
import com.talrotia.storage.struct.DataStruct;

import java.util.ArrayList;
import java.util.List;

/**
 * Listens to its own title-bar clicks, and is passed to KeyboardPopupWindow as its listener, so
 * keyboard input arrives in onChange and closing the keyboard in onDismiss.
 */
public class WatchListMainFM extends BaseFragment implements View.OnClickListener, KeyboardPopupWindow.OnChangeListener
{
	ImageView myWatch_searchImage;
	ImageView voice;
	private TransTextView back;
	private KeyboardPopupWindow keyboard;
	private EditText edit;
	private Button btn_title_type;
	private TransTextView title_recent_search, title_portfolio, title_a_recent, title_a_portfolio;
	/**
	 * Tab views in index order; the index matches MQS.watchListCurrentIndex and the position given
	 * to changeMenu, and AShareTool.changeBlueTitleMenu highlights by this order.
	 */
	private TransTextView[] titles = new TransTextView[4];
	/**
	 * Child list shown in watchlist_content; replaced on every changeMenu and reached statically
	 * for refresh and data forwarding.
	 */
	public static RefreshContentFragment childFM = null;
	/**
	 * Same value as Activity.RESULT_OK (-1), so inside the case -1 branch of onActivityResult the
	 * result check always holds and only the request code filters.
	 */
	private int RESULT_OK = -1;
	/**
	 * True between launching speech recognition in showVoice and handling its result.
	 */
	private boolean isRecoding = false;
	private View view;
	/**
	 * Tab index last applied by changeBG; -1 means none yet, so the next changeBG call always
	 * runs.
	 */
	private int position = -1;
	private RelativeLayout titlebar;
	private LinearLayout popup_bar, popup_shade_other;
	/**
	 * Page last built by changeMenu, -1 until then.
	 */
	public static int pageIndex = -1;
	/**
	 * True while the title bar is in edit mode; set by changeEditState and cleared by changeMenu
	 * and onDestroyView.
	 */
	public static boolean isShow = false;
	public static ImageView edit_mywatch, refresh, add_protfolio, micro;
	public static TransTextView edit_finish;
	/**
	 * True when the A-share tab pair (indexes 2 and 3) is the one showing.
	 */
	private boolean isAShareType = false;
	public static RefreshContentFragment indexBarFM = null;

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState)
	{
		// Registers this fragment as the global current main fragment; onResume repeats it when
		// the fragment returns to the front.
		MQS.currentMainFragment = this;
		view = inflater.inflate(R.layout.watchlist_main_layout, null, false);
		initView();
		return view;
	}

	@Override
	public void onResume()
	{
		super.onResume();
		MQS.currentMainFragment = this;
	}

	@Override
	public void _refresh(List<DataStruct> list)
	{
		if (list.size() == 0) return;
		// Each receiver gets the same list as the obj of a REFRESH_DATA message, so the handling
		// runs on that handler's looper after this call returns.
		if (childFM != null) childFM.mHandler.sendMessage(android.os.Message.obtain(childFM.mHandler, RefreshContentFragment.REFRESH_DATA, list));
		if (indexBarFM != null) indexBarFM.mHandler.sendMessage(android.os.Message.obtain(indexBarFM.mHandler, RefreshContentFragment.REFRESH_DATA, list));
	}

	@Override
	public void _refreshUI(Message msg)
	{
	}

	private void initView()
	{
		// Guards against a call before onCreateView has inflated the layout.
		if (view == null) return;
		btn_title_type = (Button) view.findViewById(R.id.btn_change_type);
		// Without any A-share type the H/A toggle is hidden, so the button cannot switch to the
		// A-share pair.
		if (MQS.getAShareType() == MQS.AShare_Type.ASHARE_NONE)
		{
			btn_title_type.setVisibility(View.GONE);
		}
		title_recent_search = (TransTextView) view.findViewById(R.id.title_recent_search);
		title_portfolio = (TransTextView) view.findViewById(R.id.title_portfolio);
		title_a_recent = (TransTextView) view.findViewById(R.id.title_a_recent_search);
		title_a_portfolio = (TransTextView) view.findViewById(R.id.title_a_portfolio);
		micro = (ImageView) view.findViewById(R.id.popup_voice);
		
		titles[0] = title_recent_search;
		titles[1] = title_portfolio;
		titles[2] = title_a_recent;
		titles[3] = title_a_portfolio;
		
		// Portfolio type "1" swaps in the portfolio titles; the A-share portfolio title changes
		// only for the streaming A-share type.
		if(SettingHandler.portfolioType.equals("1"))
		{
			title_portfolio.setText(MQS.overall_resources.getString(R.string.title_portfolio));
			if (MQS.getAShareType() == MQS.AShare_Type.ASHARE_STREAMING)//A1是実時
			{
				title_a_portfolio.setText(MQS.overall_resources.getString(R.string.ashare_portfolio_list));
			}
		}

		myWatch_searchImage = (ImageView) view.findViewById(R.id.stock_search);
		edit_mywatch = (ImageView) view.findViewById(R.id.edit_mywatch);
		refresh = (ImageView) view.findViewById(R.id.refresh);
		edit_finish = (TransTextView) view.findViewById(R.id.edit_finish);
		titlebar = (RelativeLayout) view.findViewById(R.id.title_bar);
		add_protfolio = (ImageView) view.findViewById(R.id.add_protfolio);
		popup_bar = (LinearLayout) view.findViewById(R.id.popup_bar);
		popup_shade_other = (LinearLayout) view.findViewById(R.id.popup_shade_other);
		edit = (EditText) view.findViewById(R.id.popup_edit);
		// The system soft keyboard is hidden for the search box; text there comes from the
		// KeyboardPopupWindow opened in showPopupBar.
		MQS.hideSoftInput(edit);
		voice = (ImageView) view.findViewById(R.id.popup_voice);
		back = (TransTextView) view.findViewById(R.id.popup_back);
		
		// A new index bar is created on each view creation, replacing the static reference that
		// _refresh and the refresh button use.
		indexBarFM = new IndexBarFM();
		MQS.switchFragment(this, R.id.indexbar_content, indexBarFM);
		
		myWatch_searchImage.setOnClickListener(this);
		refresh.setOnClickListener(this);
		popup_shade_other.setOnClickListener(this);
		edit.setOnClickListener(this);
		voice.setOnClickListener(this);
		back.setOnClickListener(this);
		btn_title_type.setOnClickListener(this);
		title_recent_search.setOnClickListener(this);
		title_portfolio.setOnClickListener(this);
		title_a_recent.setOnClickListener(this);
		title_a_portfolio.setOnClickListener(this);
		micro.setOnClickListener(this);
		// Restores the saved tab pair: indexes 2 and 3 belong to the A-share pair.
		if (MQS.watchListCurrentIndex >= 2)//当前状态为A股
		{
			isAShareType = true;
		}
		else
		{
			isAShareType = false;
		}
		if (isAShareType)
		{
			btn_title_type.setBackgroundResource(R.drawable.tabs_a_share);
			titles[0].setVisibility(View.GONE);
			titles[1].setVisibility(View.GONE);
			titles[2].setVisibility(View.VISIBLE);
			titles[3].setVisibility(View.VISIBLE);
		}
		else
		{
			btn_title_type.setBackgroundResource(R.drawable.tabs_h_share);
			titles[0].setVisibility(View.VISIBLE);
			titles[1].setVisibility(View.VISIBLE);
			titles[2].setVisibility(View.GONE);
			titles[3].setVisibility(View.GONE);
		}
		// Position is -1 here, so this always rebuilds the child fragment for the saved tab.
		changeBG(MQS.watchListCurrentIndex);
	}

	/**
	 * Each case sets pageIndex and the edit, finish and add buttons for that page, then builds a
	 * fresh child fragment that replaces the one in watchlist_content. Cases 2 and 3 choose a
	 * streaming or non-streaming fragment by the A-share type, and only the non-streaming ones
	 * make the refresh button visible. An index outside 0 to 3 leaves childFM as it was and
	 * switches that instance in again.
	 */
	@Override
	public void changeMenu(int position)
	{
		// Changing page always leaves edit mode.
		isShow = false;
		switch (position)
		{
		case 0:
			pageIndex = 0;
			edit_mywatch.setVisibility(View.GONE);
			edit_finish.setVisibility(View.GONE);
			add_protfolio.setVisibility(View.GONE);
			childFM = new RecentSearchFrag();
			break;
		case 1:
			pageIndex = 1;
			edit_mywatch.setVisibility(View.VISIBLE);
			edit_finish.setVisibility(View.GONE);
			add_protfolio.setVisibility(View.GONE);
			if (SettingHandler.portfolioType.equals("1"))
			{
				add_protfolio.setVisibility(View.VISIBLE);
			}
			childFM = new PortfolioFrag();
			break;
		case 2:
			pageIndex = 2;
			edit_mywatch.setVisibility(View.GONE);
			edit_finish.setVisibility(View.GONE);
			add_protfolio.setVisibility(View.GONE);
			if (MQS.getAShareType() == MQS.AShare_Type.ASHARE_STREAMING)//A1是実時，一级股（行情）
			{
				childFM = new AShareRecentSearchFrag();
			}
			else
			{
				refresh.setVisibility(View.VISIBLE);
				childFM = new AShareRecentSearchBMPFrag();
			}
			break;
		case 3:
			pageIndex = 3;
			edit_mywatch.setVisibility(View.VISIBLE);
			edit_finish.setVisibility(View.GONE);
			add_protfolio.setVisibility(View.GONE);
			if (MQS.getAShareType() == MQS.AShare_Type.ASHARE_STREAMING)//A1是実時，一级股（行情）
			{
				if (SettingHandler.portfolioType.equals("1"))
					add_protfolio.setVisibility(View.VISIBLE);
				childFM = new ASharePortfolioFrag();
			}
			else
			{
				childFM = new ASharePortfolioBMPFrag();// 如果用通道性為一級，則顯示一個刷新
				refresh.setVisibility(View.VISIBLE);
			}
			break;
		default:
			break;
		}
		MQS.switchFragment(this, R.id.watchlist_content, childFM);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Only RESULT_OK (-1) is handled; any other result leaves the screen as it is.
		switch (resultCode)
		{
		case -1:
			if (isRecoding)
			{
				isRecoding = false;
				// Both the request code and the result code must match. A result from another
				// launcher, or one that arrives after onDestroy cleared isRecoding, is ignored.
				if (requestCode == MQS.REQUEST_CODE && resultCode == RESULT_OK)
				{
					ArrayList<String> textMatchList = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
					// Only the first candidate in EXTRA_RESULTS is used, with its spaces removed.
					String return_Recording = textMatchList.get(0).replaceAll("[ ]", "");
					try
					{
						// Digits-only speech is taken as a stock code and normalised through int,
						// e.g. "0 0 7 0 0" becomes "00700", then 700, so leading zeros drop.
						int transcode = Integer.parseInt(return_Recording);
						return_Recording = String.valueOf(transcode);
						MQS.searchCode = return_Recording;
					}
					catch (Exception e)
					{
						// Non-numeric text is looked up as a keyword first, then in the HK list,
						// then the CN list; the first non-empty result becomes the search code,
						// and a toast reports when none matches.
						if (return_Recording != null && !return_Recording.equals(""))
						{
							String search_code = VoiceHandler.getSearchKeywordFile(return_Recording);
							if (search_code != null && !search_code.equals(""))
							{
								MQS.searchCode = search_code;
							}
							else
							{
								search_code = VoiceHandler.getSearchFile_HK(return_Recording);
								if (search_code != null && !search_code.equals(""))
								{
									MQS.searchCode = search_code;
								}
								else
								{
									search_code = VoiceHandler.getSearchFile_CN(return_Recording);
									if (search_code != null && !search_code.equals(""))
									{
										MQS.searchCode = search_code;
									}
									else
									{
										Toast.makeText(MQS.overall_context, R.string.recognition_cannotRecoding, Toast.LENGTH_LONG).show();
									}
								}
							}
						}
					}
				}
			}
			// Runs for every RESULT_OK result, whether or not a new search code was set above.
			MQS.jumpToQuote = MQS.isRTUser();
			MenuFragment.changeMainMenu(MenuFragment.QUOTE);
			break;
		default:
			break;
		}
	}

	@Override
	public void onStop()
	{
		super.onStop();
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		isRecoding = false;
	}


	/**
	 * Showing swaps the title bar for the search bar and shade, and opens a new
	 * KeyboardPopupWindow bound to the search box at the bottom of this fragment's view; hiding
	 * restores the title bar and dismisses the keyboard if one was created.
	 */
	private void showPopupBar(boolean display)
	{
		if (display)
		{
			titlebar.setVisibility(View.GONE);
			popup_bar.setVisibility(View.VISIBLE);
			popup_shade_other.setVisibility(View.VISIBLE);
			keyboard = new KeyboardPopupWindow(this, edit, false, false);
			edit.requestFocus();

			keyboard.showAtLocation(getView(), Gravity.BOTTOM, 0, 0);
		}
		else
		{
			titlebar.setVisibility(View.VISIBLE);
			popup_bar.setVisibility(View.GONE);
			popup_shade_other.setVisibility(View.GONE);
			if (keyboard != null) keyboard.dismiss();
		}
	}

	@Override
	public void onClick(final View v)
	{
		switch (v.getId())
		{
		case R.id.refresh:
			// Both static fragments are set before the refresh button can be tapped: the index bar
			// in initView, the child in changeMenu.
			childFM.changeCode("");
			indexBarFM.refreshContent();
				break;
		case R.id.popup_voice:
			showVoice();
			break;
		case R.id.popup_back:
		case R.id.popup_shade_other:
			showPopupBar(false);
			break;
		case R.id.btn_change_type:
			// The toggle keeps the same kind of page across pairs by shifting the index by 2, e.g.
			// portfolio 1 becomes A-share portfolio 3, and 3 goes back to 1.
			isAShareType = !isAShareType;
			if (isAShareType)
			{
				btn_title_type.setBackgroundResource(R.drawable.tabs_a_share);
				titles[0].setVisibility(View.GONE);
				titles[1].setVisibility(View.GONE);
				titles[2].setVisibility(View.VISIBLE);
				titles[3].setVisibility(View.VISIBLE);
				changeBG(MQS.watchListCurrentIndex + 2);
			}
			else
			{
				btn_title_type.setBackgroundResource(R.drawable.tabs_h_share);
				titles[0].setVisibility(View.VISIBLE);
				titles[1].setVisibility(View.VISIBLE);
				titles[2].setVisibility(View.GONE);
				titles[3].setVisibility(View.GONE);
				changeBG(MQS.watchListCurrentIndex - 2);
			}
			break;
		case R.id.title_recent_search:
			changeBG(0);
			break;
		case R.id.title_portfolio:
			changeBG(1);
			break;
		case R.id.title_a_recent_search:
			changeBG(2);
			break;
		case R.id.title_a_portfolio:
			changeBG(3);
			break;
		case R.id.stock_search:
			// Registered here and cleared in onBackPressed, which closes the search popup and
			// returns true to mark the back press handled.
			backHandlerInterface.setBaseSelectedFragment(this);
			showPopupBar(true);
			break;
		default:
			break;
		}
	}

	/**
	 * Static, so it acts on the view fields of the most recently created view. Edit mode shows
	 * only the finish button; leaving it shows the edit button and, for portfolio type "1", the
	 * add button, which on the A-share side also needs the streaming type.
	 */
	public static void changeEditState(boolean b, boolean isAShare)
	{
		isShow = b;
		if (isShow)
		{
			edit_mywatch.setVisibility(View.GONE);
			edit_finish.setVisibility(View.VISIBLE);
			add_protfolio.setVisibility(View.GONE);
		}
		else
		{
			edit_mywatch.setVisibility(View.VISIBLE);
			edit_finish.setVisibility(View.GONE);
			if (isAShare)
			{
				if (SettingHandler.portfolioType.equals("1") && MQS.getAShareType() == MQS.AShare_Type.ASHARE_STREAMING)
				{
					add_protfolio.setVisibility(View.VISIBLE);
				}
			}
			else
			{
				if (SettingHandler.portfolioType.equals("1"))
				{
					add_protfolio.setVisibility(View.VISIBLE);
				}
			}
		}
	}

	/**
	 * Speech input is offered only when some installed activity resolves ACTION_RECOGNIZE_SPEECH,
	 * otherwise a toast says it cannot be used; the result returns to onActivityResult under
	 * MQS.REQUEST_CODE.
	 */
	private void showVoice()
	{
		PackageManager pm = MQS.overall_activity.getPackageManager();
		List<ResolveInfo> activities = pm.queryIntentActivities(new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH), 0);
		if (activities.size() != 0)
		{
			// This is set before launch so onActivityResult can tell that the result came from
			// this request. onDestroy clears it.
			isRecoding = true;
			Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
			intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
			intent.putExtra(RecognizerIntent.EXTRA_PROMPT, MQS.overall_resources.getString(R.string.recognition_lanage));
			startActivityForResult(intent, MQS.REQUEST_CODE);
		}
		else
		{
			Toast.makeText(MQS.overall_context, R.string.recognition_cannotUse, Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * A code picked on the keyboard popup is stored globally, classified by MQS.setIsACode, and
	 * the main menu switches to the quote page.
	 */
	@Override
	public void onChange(String code)
	{
		MQS.searchCode = code;
		MQS.setIsACode();
		MQS.jumpToQuote = MQS.isRTUser();
		MenuFragment.changeMainMenu(MenuFragment.QUOTE);
	}
	/**
	 * Closing the keyboard also brings the title bar back.
	 */
	@Override
	public void onDismiss()
	{
		showPopupBar(false);
	}


	/**
	 * Resetting position makes the next initView's changeBG rebuild the child fragment;
	 * isAShareType is recomputed there from MQS.watchListCurrentIndex, which is kept.
	 */
	@Override
	public void onDestroyView()
	{
		super.onDestroyView();
		position = -1;
		isAShareType = false;
		isShow = false;
		edit_mywatch = null;
	}

	/**
	 * A repeat of the current tab is ignored, so tapping the selected tab does not rebuild its
	 * fragment. Otherwise the index is stored in MQS.watchListCurrentIndex so it outlives the
	 * view, the tab is highlighted and the page rebuilt.
	 */
	private void changeBG(int i)
	{
		if (i==position) return;
		position=i;
		MQS.watchListCurrentIndex = i;
		AShareTool.changeBlueTitleMenu(titles, position);
		changeMenu(position);
	}
	
	@Override
	public boolean onBackPressed()
	{
		showPopupBar(false);
		backHandlerInterface.setBaseSelectedFragment(null);
		return true;
	}
}
