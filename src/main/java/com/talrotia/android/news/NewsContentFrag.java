/*
 * Shows one news article for the id in NewsCommonUtil.news_ID. Each resume hides the body behind a
 * loading view, fetches the article on a background thread and posts message 0, and _refreshUI
 * then fills the headline, time and body and wires the host's back, zoom and share buttons to this
 * fragment. The host is NewsMainFM or IPOMainFM, chosen by NewsCommonUtil.whichBase, and their
 * static buttons, the text size and the zoom level are state shared with the other news screens.
 * onClick and onBackPressed return to the list through the host's changeMenu or
 * NewsTalrotiaFrag.changeSubMenu, and a stock code tapped in the body opens a quote ticket popup.
 */
package com.talrotia.android.news;

import android.content.Intent;
import android.graphics.drawable.PaintDrawable;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dorravio.android.R;
import com.talrotia.android.baseclass.RefreshContentFragment;
import com.talrotia.android.formatter.NewsFormatter;
import com.talrotia.android.ipo.IPOMainFM;
import com.talrotia.components.TextView_newsContent;
import com.talrotia.global.ConnectionTool;
import com.talrotia.global.MQS;
import com.talrotia.storage.struct.DataStruct;
import com.telvezo.ticket.BidAskTicketForQuoteFM;

import java.util.HashMap;
import java.util.List;

public class NewsContentFrag extends RefreshContentFragment implements View.OnClickListener {
	/**
	 * Copied from NewsCommonUtil.news_ID in initViews, so the list must set news_ID before this
	 * fragment's view is created; later changes to news_ID are not seen here.
	 */
	private String news_id;
	/**
	 * postString + news_id forms the request body, e.g. "newsid=" + "123" gives "newsid=123";
	 * urlString is read from the newscontent string resource in initViews.
	 */
	private String postString = "newsid=", urlString;
	private View view;
	private LayoutInflater mInflater;
	/**
	 * headlineStr and contentStr keep the loaded text for the mail share in showSNS and stay null
	 * until a load with a headline succeeds.
	 */
	private String headlineStr;
	private String contentStr;
	private TextView headline;
	private TextView_newsContent content;
	private TextView time;
	private ImageView author;
	private PopupWindow mSNS;
	private LinearLayout loading;
	private LinearLayout news_content;
	/**
	 * Parsed article written by the fetch thread in getData; _refreshUI reads its "headline" and
	 * "content" keys.
	 */
	private HashMap<String, Object> listItem;

	/**
	 * Quote ticket popup; it is set to null when its window is dismissed, and openTicketWindow
	 * builds a new one on the next use.
	 */
	BidAskTicketForQuoteFM ticket;

	@Override
	public void _refresh(List<DataStruct> dataStructList) {

	}

	@Override
	public void _refreshUI(Message msg) {
		// The loading view is hidden on every message, so an unusable fetch leaves a blank screen,
		// because getData left news_content GONE.
		loading.setVisibility(View.GONE);
		switch (msg.what) {
		case 0:
			// A null result, or one without a headline, shows nothing and leaves the host buttons
			// unwired.
			if (listItem != null && listItem.get("headline") != null) {
				// whichBase picks the host whose static buttons get this fragment as their
				// listener: NewsMain is NewsMainFM, IpoMain is IPOMainFM; any other value wires
				// nothing.
				switch (NewsCommonUtil.whichBase) {
				case NewsCommonUtil.NewsMain:
					NewsMainFM.re_back.setOnClickListener(this);
					NewsMainFM.zoomin.setOnClickListener(this);
					NewsMainFM.zoomout.setOnClickListener(this);
					NewsMainFM.share.setOnClickListener(this);
					NewsMainFM.re_back.setVisibility(View.VISIBLE);
					NewsMainFM.title_btns.setVisibility(View.VISIBLE);
					// The author image shows only when whichRefresh is COMMENT; author_id must be a
					// valid index into mImageIds (0 to 18).
					if (NewsCommonUtil.whichRefresh == NewsCommonUtil.COMMENT) {
						author.setVisibility(View.VISIBLE);
						author.setImageResource(mImageIds[NewsCommonUtil.author_id]);
					}
					break;
				case NewsCommonUtil.IpoMain:
					IPOMainFM.re_back.setOnClickListener(this);
					IPOMainFM.zoomin.setOnClickListener(this);
					IPOMainFM.zoomout.setOnClickListener(this);
					IPOMainFM.share.setOnClickListener(this);
					IPOMainFM.re_back.setVisibility(View.VISIBLE);
					IPOMainFM.title_btns.setVisibility(View.VISIBLE);
					break;

				default:
					break;
				}
				// The time comes from NewsCommonUtil.news_time, which the list sets from the
				// clicked item's timestamp.
				news_content.setVisibility(View.VISIBLE);
				time.setText(NewsCommonUtil.news_time);
				headlineStr = (String) listItem.get("headline");
				contentStr = (String) listItem.get("content");
				headline.setText(headlineStr);
				content.setText(contentStr);

			}
			break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloads the article on every resume, not only on first creation, so the loading view
		// appears each time.
		getData();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mInflater = inflater;
		view = inflater.inflate(R.layout.news_content, null, false);
		initViews();
		return view;
	}

	private void initViews() {
		news_content = (LinearLayout) view.findViewById(R.id.news_content);
		loading = (LinearLayout) view.findViewById(R.id.fullscreen_loading_style);
		author = (ImageView) view.findViewById(R.id.content_image);
		time = (TextView) view.findViewById(R.id.time);
		headline = (TextView) view.findViewById(R.id.headline);
		content = (TextView_newsContent) view.findViewById(R.id.content);
		// getTextSize() is in pixels while setTextSize(float) takes sp, so dividing by density and
		// multiplying by MQS.resize rescales the layout size: 24 px at density 2 and resize 1.5
		// gives 24 / 2 * 1.5 = 18 sp.
		time.setTextSize(time.getTextSize() / MQS.density * MQS.resize);
		headline.setTextSize(headline.getTextSize() / MQS.density * MQS.resize);
		// Matches the host's zoom button images to the current textSizeLevel before the user can
		// press them.
		setZoomBackground();
		// The body uses the shared NewsCommonUtil.textSize, so a zoom chosen on one article
		// carries over to the next.
		content.setTextSize(NewsCommonUtil.textSize);

		// Hidden by default; _refreshUI shows it only for COMMENT articles under NewsMain.
		author.setVisibility(View.GONE);

		urlString = MQS.overall_resources.getString(R.string.newscontent);
		news_id = NewsCommonUtil.news_ID;
		ticket = new BidAskTicketForQuoteFM(this);
		// Stock codes tapped in the article body arrive here with a price; the extras pass the
		// code and price and mark the source as news for the ticket popup.
		content.setNewsContentCallBack(new TextView_newsContent.NewsContentCallBack() {

			@Override
			public void onNewsContentCallbale(String code, double price) {
				Bundle bundle = new Bundle();
				bundle.putString("STOCK_CODE", code);
				bundle.putBoolean("NEWS_CONTENT", true);
				bundle.putBoolean("SET_NOMINAL_PRICE", false);
				bundle.putString("ALLOW_ACTION", "C");
				bundle.putDouble("PRICE", price);
				bundle.putBoolean("FLOAT_WIN", true);
				bundle.putBoolean("RT_QUOTE", true);
				bundle.putString("ORDER_ACTION", "N");
				bundle.putString("SRC", BidAskTicketForQuoteFM.FROM_NEWS);
				bundle.putBoolean("ISFOCUS", true);
                openTicketWindow(bundle);
			}
		});
	}

    private void getData(){
        // Shows the spinner and hides the body first, so the previous article is not visible while
        // the new one loads.
        loading.setVisibility(View.VISIBLE);
		news_content.setVisibility(View.GONE);
		new Thread() {
            @Override
            public void run() {
                NewsFormatter jsonUtil = new NewsFormatter();
                // The request and the parsing run off the UI thread; the result replaces listItem,
                // and the null and headline checks in _refreshUI handle an unusable result.
                listItem = jsonUtil.getContentFromJson_News(ConnectionTool.GetFromHttpServerForFree(urlString, (postString + news_id)));
                // Message 0 matches the only case _refreshUI handles.
                mHandler.sendEmptyMessage(0);
            }

        }.start();
    }

    @Override
    public void onClick(View arg0) {
        // These ids are the host buttons that _refreshUI wired to this listener.
        switch (arg0.getId()) {
             case R.id.btn_zoomout:
                 zoomout();
                 break;
             case R.id.btn_zoomin:
                 zoomin();
                 break;
             case R.id.btn_sns:
                 showSNS();
                 break;
            // Back from the article: Talrotia swaps NewsTalrotiaFrag's child back to the list (0),
            // while COMMENT and RUMOR switch NewsMainFM to menus 2 and 3; any other whichRefresh
            // does nothing.
            case R.id.news_return:
                switch (NewsCommonUtil.whichRefresh) {
                case NewsCommonUtil.Talrotia: // TalroTia
                    NewsTalrotiaFrag.instance.changeSubMenu(0);
                    break;
                case NewsCommonUtil.COMMENT:
                    NewsMainFM.instance.changeMenu(2);
                    break;
                case NewsCommonUtil.RUMOR:
                    NewsMainFM.instance.changeMenu(3);
                    break;
                default:
                    break;
                }
                break;
            // The IPO host's back button always returns IPOMainFM to menu 3.
            case R.id.ipo_news_return:
                IPOMainFM.instance.changeMenu(3);
                break;
        }
    }


    /**
     * Steps textSizeLevel down by one, stopping at -1, and shrinks the body by 3 * MQS.resize per
     * step: with resize 1 and size 18 at level 0, one press gives 15 at level -1, and later
     * presses do nothing.
     */
    private void zoomout() {
        if (NewsCommonUtil.textSizeLevel > -1) {
            NewsCommonUtil.textSizeLevel--;
            setZoomBackground();
            NewsCommonUtil.textSize = NewsCommonUtil.textSize - 3 * MQS.resize;
            content.setTextSize(NewsCommonUtil.textSize);
        }
    }

    /**
     * Mirror of zoomout, capped at level 1: from level 0, size 18 and resize 1, one press gives
     * 21.
     */
    private void zoomin() {
        if (NewsCommonUtil.textSizeLevel < 1) {
            NewsCommonUtil.textSizeLevel++;
            setZoomBackground();
            NewsCommonUtil.textSize = NewsCommonUtil.textSize + 3 * MQS.resize;
            content.setTextSize(NewsCommonUtil.textSize);
        }
    }

    /**
     * Builds the share popup on the first call and reuses it after that; only the mail button is
     * visible, though all three buttons share one listener.
     */
    private void showSNS() {
        if (mSNS == null) {
            View sns = mInflater.inflate(R.layout.popup_sns, null);
            ImageView btn_facebook = (ImageView) sns.findViewById(R.id.btn_facebook);
            ImageView btn_twitter = (ImageView) sns.findViewById(R.id.btn_twitter);
            ImageView btn_mail = (ImageView) sns.findViewById(R.id.btn_mail);

            btn_facebook.setVisibility(View.GONE);
            btn_twitter.setVisibility(View.GONE);
            View.OnClickListener listener = new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    // The popup closes before the tap is acted on.
                    mSNS.dismiss();
                    switch (arg0.getId()) {
                        case R.id.btn_mail:
                            Intent i = new Intent(Intent.ACTION_SEND);
                            // The message/rfc822 type limits the chooser to apps that handle
                            // email.
                            i.setType("message/rfc822");
                            i.putExtra(Intent.EXTRA_SUBJECT, headlineStr);
                            // The mail body is the article text with the sns_download string
                            // appended.
                            i.putExtra(Intent.EXTRA_TEXT, (contentStr + MQS.overall_resources.getString(R.string.sns_download)));
                            startActivity(Intent.createChooser(i, "Select email application."));
                            break;
                    }
                }
            };
            btn_facebook.setOnClickListener(listener);
            btn_twitter.setOnClickListener(listener);
            btn_mail.setOnClickListener(listener);
            mSNS = new PopupWindow(sns, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, true);
            // A background drawable lets the popup close on a touch outside it on older platform
            // versions.
            mSNS.setBackgroundDrawable(new PaintDrawable());
        }
        // With any whichBase other than NewsMain or IpoMain the popup is built but never shown.
        switch (NewsCommonUtil.whichBase) {
            case NewsCommonUtil.NewsMain:
                mSNS.showAsDropDown(NewsMainFM.share);
                break;
            case NewsCommonUtil.IpoMain:
                mSNS.showAsDropDown(IPOMainFM.share);
                break;
        }
    }
    /** Set zoom button background */
    private void setZoomBackground() {
        // Level -1 shows font_small02 on zoom-out, level 1 shows font_large02 on zoom-in, and any
        // other level shows the plain pair; any whichBase other than NewsMain or IpoMain changes
        // nothing.
        switch (NewsCommonUtil.whichBase) {
        case NewsCommonUtil.NewsMain:
            if (NewsCommonUtil.textSizeLevel == -1) {
                NewsMainFM.zoomin.setBackgroundResource(R.drawable.font_large);
                NewsMainFM.zoomout.setBackgroundResource(R.drawable.font_small02);
            } else if (NewsCommonUtil.textSizeLevel == 1) {
                NewsMainFM.zoomin.setBackgroundResource(R.drawable.font_large02);
                NewsMainFM.zoomout.setBackgroundResource(R.drawable.font_small);
            } else {
                NewsMainFM.zoomin.setBackgroundResource(R.drawable.font_large);
                NewsMainFM.zoomout.setBackgroundResource(R.drawable.font_small);
            }
            break;
        case NewsCommonUtil.IpoMain:
            if (NewsCommonUtil.textSizeLevel == -1) {
                IPOMainFM.zoomin.setBackgroundResource(R.drawable.font_large);
                IPOMainFM.zoomout.setBackgroundResource(R.drawable.font_small02);
            } else if (NewsCommonUtil.textSizeLevel == 1) {
                IPOMainFM.zoomin.setBackgroundResource(R.drawable.font_large02);
                IPOMainFM.zoomout.setBackgroundResource(R.drawable.font_small);
            } else {
                IPOMainFM.zoomin.setBackgroundResource(R.drawable.font_large);
                IPOMainFM.zoomout.setBackgroundResource(R.drawable.font_small);
            }
            break;
        }
    }
    @Override
    public boolean onBackPressed() {
    	 // Mirrors the return buttons but checks whichBase first; every path returns true, so the
    	 // back press counts as handled even when no menu changes.
    	 switch (NewsCommonUtil.whichBase) {
         case NewsCommonUtil.NewsMain:
             switch (NewsCommonUtil.whichRefresh) {
             case NewsCommonUtil.Talrotia: // TalroTia
            	 NewsTalrotiaFrag.instance.changeSubMenu(0);
            	 break;
             case NewsCommonUtil.COMMENT:
                 NewsMainFM.instance.changeMenu(2);
                 break;
             case NewsCommonUtil.RUMOR:
                 NewsMainFM.instance.changeMenu(3);
                 break;
             default:

                 break;
             }
             return true;
         case NewsCommonUtil.IpoMain:
             IPOMainFM.instance.changeMenu(3);
             break;
         default:
             break;
     }
		return true;
    }
    /**
     * Author button images, in the order that NewsCommonUtil.author_id indexes them in _refreshUI.
     */
    private int[] mImageIds = { R.drawable.iphone3_shek_button, R.drawable.iphone3_taodong_button, R.drawable.iphone3_benny_button,
			R.drawable.iphone3_benny_button, R.drawable.iphone3_david_button, R.drawable.iphone3_dennislaw_button,
			R.drawable.iphone3_majun_button, R.drawable.iphone3_ronald_button, R.drawable.iphone3_sjkwok_button, R.drawable.iphone3_markto_button,
			R.drawable.iphone3_wslai_button, R.drawable.iphone3_simonlam_button, R.drawable.iphone3_conita_button, R.drawable.iphone3_kenny_button,
			R.drawable.iphone3_mcsun_button, R.drawable.iphone3_wlchan_button, R.drawable.iphone3_qqzheng_button, R.drawable.iphone3_mwcheung_button,
			R.drawable.iphone3_ymwong_button };

	/**
	 * open StockTicket quote 
	 * @param data extras passed to the ticket window
	 */
	void openTicketWindow(Bundle data) {
		// The extras reach the ticket in a new Intent.
		Intent intent = new Intent();
		intent.putExtras(data);
		// ticket is null after a previous dismissal, so it is built again here.
		if (ticket == null) {
			ticket = new BidAskTicketForQuoteFM(this);
		}
		ticket.showPopupWindow(intent,getActivity());
		// popupWindow is read right after showPopupWindow, so it must exist once the window has
		// been shown.
		ticket.popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				// Gives the host fragment back its current-fragment role once the ticket
				// closes.
				if (NewsCommonUtil.whichBase == NewsCommonUtil.IpoMain)
					MQS.currentMainFragment = IPOMainFM.instance;
				else
					MQS.currentMainFragment = NewsMainFM.instance;
				// The ticket's keyboard closes with it, and nulling ticket makes the next
				// openTicketWindow build a new ticket.
				if(ticket!=null&&ticket.mKeyboard!=null)
					ticket.mKeyboard.dismiss();
				ticket = null;
			}
		});
	}
}
