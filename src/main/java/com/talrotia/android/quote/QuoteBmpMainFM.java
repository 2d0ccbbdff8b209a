/*
 * Runs a stock quote screen: a header showing the code and name, a three-page swipe area whose
 * pages depend on MQS.isAShare, and search, voice, refresh and watchlist controls. onResume and
 * onChange reset state and call getCodeName, whose background thread posts 1000 (header text) and
 * 1992 (build or refresh pages) to mHandler; _refreshUI handles both. For A-shares the name comes
 * back through _refresh, which parses QuoteQueue entries and also forwards the same list to the
 * current page fragment childFM. State is shared through MQS static fields (searchCode, isAShare,
 * canShowChar, currentMainFragment), and setDot decides which page fragment childFM points at.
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
import java.util.List;
import java.util.Map;

/**
 * Listens to its own buttons, and to the search KeyboardPopupWindow so that a code chosen there
 * reaches onChange.
 */
public class QuoteBmpMainFM extends BaseFragment implements View.OnClickListener, KeyboardPopupWindow.OnChangeListener{
    /**
     * Set in onCreateView to the most recently created instance; the static view fields below
     * likewise point into the most recently inflated layout.
     */
    public static QuoteBmpMainFM instance;
    private View view;
    private String nameStr = "";
    private LinearLayout popup_bar;
    private LinearLayout popup_shade_other;

    /**
     * True after onResume or onChange; when the market type has changed, the first 1992 message
     * builds the pager and later ones only refresh the current page.
     */
    private boolean isfirst = true;
    public FrameLayout news_content;
    private TransTextView back;
    private RelativeLayout titlebar;
    public static ImageView add_protfolio;
    public static Button re_back;
    public static Button zoomin;
    public static Button zoomout;
    public static Button share;
    public static ImageView search;
    public static View micro;
    public static ImageView refresh;
    private EditText edit;
    private ImageView voice;
    public static RelativeLayout search_rl;
    private ViewPager viewPager;
    public List<Fragment> fragmentList;
    public static TransTextView updateTime;
    private TransTextView tip_datafrometnet;
    private TransTextView codename;
    private TransTextView rt_tips_bar;
    public  static TransTextView vcm_icon;
    private KeyboardPopupWindow keyboard;
    private IndexBarBmpFM indexBar;
    private LinearLayout pageControl;
    private ImageView ah_flag;
    /**
     * Holds MQS.isAShare as it was before the latest code change, so 1992 can tell whether the
     * page set must be rebuilt.
     */
    private boolean lastCodeType;

    @Override
    public void _refresh(List<DataStruct> list) {
        // An empty list is ignored; otherwise the name is parsed first, and then the current page
        // receives the same list as the message object.
        if (list.size() != 0) {
            getCodeName(list);
            if(childFM !=null){
                childFM.mHandler.sendMessage(Message.obtain(childFM.mHandler, 756934658, list));
            }
        }
    }

    @Override
    public void _refreshUI(Message msg) {
        switch (msg.what) {
            // Header update. For A-shares the "SH." prefix is removed before formatting, and the
            // tips bar shows the event reminder found by getCodeName(list), falling back to the
            // realtime text when there is none.
            case 1000:
                ah_flag.setVisibility(!MQS.isAShare ? View.GONE: View.VISIBLE);
                String code = MQS.searchCode;
                if (MQS.isAShare){
                    code = StockFormatter.formatAShareCode(code.replace("SH.",""));
                    if (eventReminder != null) {
                        rt_tips_bar.setText(eventReminder);
                    } else {
                        rt_tips_bar.setText(MQS.overall_resources.getString(R.string.realtime));
                    }
                }else{
                    code = StockFormatter.formatCode(code);
                }

                codename.setText(code + "  " + nameStr);
                // A code is recorded in history only when a name was resolved, so codes with no
                // known name are not added.
                if(!nameStr.equals("")){
                    MQS.addHistory(MQS.searchCode);
                }
                break;
            // Acts only while this is MQS.currentMainFragment. Example: switching from an HK code
            // to an A-share code leaves lastCodeType false and isAShare true with isfirst set, so
            // the pager is rebuilt once; a later refresh takes the same branch with isfirst false
            // and only sends 201 to childFM.
            case 1992:
                if (MQS.currentMainFragment == this) {
                    if (lastCodeType == MQS.isAShare) {
                        if (childFM != null) {
                            childFM.mHandler.sendEmptyMessage(201);
                        }else {
                            setViewPager();
                        }
                    }else{
                        if (isfirst) {
                            setViewPager();
                            isfirst = false;
                        } else if (childFM != null) {
                            childFM.mHandler.sendEmptyMessage(201);
                        }
                    }
                }
                break;
        }
    }




    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A new view always starts on the first page with chart display enabled.
        selectIndex = 0;
        MQS.canShowChar = true;
        instance = this;
        view = inflater.inflate(R.layout.quote_main, null, false);
        initViews();
        indexBar = new IndexBarBmpFM();
        news_Content = new QuoteNewsContentFrag();
        // The index bar and the news fragment are placed in their frames; the news frame starts
        // hidden in initViews.
        MQS.addFragment(this, R.id.indexbar_content, indexBar);
        MQS.addFragment(this,R.id.news_content_frame,news_Content);
        return view;
    }
    RefreshContentFragment news_Content;

    private void initViews() {
        vcm_icon = (TransTextView)view.findViewById(R.id.vcm_icon);
        vcm_icon.setVisibility(View.GONE);
        news_content = (FrameLayout) view.findViewById(R.id.news_content_frame);
        re_back = (Button) view.findViewById(R.id.news_return);
        zoomin = (Button) view.findViewById(R.id.btn_zoomin);
        zoomout = (Button) view.findViewById(R.id.btn_zoomout);
        share = (Button) view.findViewById(R.id.btn_sns);
        search_rl = (RelativeLayout) view.findViewById(R.id.search_rl);
        search = (ImageView) view.findViewById(R.id.quote_search);
        micro = view.findViewById(R.id.microphone);
        add_protfolio = (ImageView) view.findViewById(R.id.add_protfolio);
        refresh = (ImageView) view.findViewById(R.id.refresh);
        codename = (TransTextView) view.findViewById(R.id.codename);
        rt_tips_bar = (TransTextView) view.findViewById(R.id.rt_tips_bar);
        updateTime = (TransTextView) view.findViewById(R.id.tip_quote_updateDate);
        tip_datafrometnet = (TransTextView) view.findViewById(R.id.tips_datafrometnet2);
        titlebar = (RelativeLayout) view.findViewById(R.id.title_bar);
        popup_bar = (LinearLayout) view.findViewById(R.id.popup_bar);
        popup_shade_other = (LinearLayout) view.findViewById(R.id.broker_popup_shade_other);
        edit = (EditText) view.findViewById(R.id.popup_edit);
        MQS.hideSoftInput(edit);

        voice = (ImageView) view.findViewById(R.id.popup_voice);
        ah_flag = (ImageView) view.findViewById(R.id.ah_flag);

        news_content.setOnClickListener(this);
        news_content.setVisibility(View.GONE);


        final LinearLayout codename_bar = (LinearLayout) view.findViewById(R.id.codename_bar);
        // The runnable is posted so that it runs after layout, when the bar height is measured;
        // ah_flag is given that height and a width of height times 1.0882353, so a height of 34
        // gives a width of 37.
        codename_bar.post(new Runnable() {
            @Override
            public void run() {
                int height = codename_bar.getHeight();
                ViewGroup.LayoutParams imgparams1 = ah_flag.getLayoutParams();
                imgparams1.height = height;
                imgparams1.width = (int) (height * 1.0882353f);
                ah_flag.setLayoutParams(imgparams1);
            }
        });
        back = (TransTextView) view.findViewById(R.id.popup_back);
        viewPager = (ViewPager) view.findViewById(R.id.viewpager);
        // A limit of 2 keeps all three pages alive from any position, so swiping does not recreate
        // them.
        viewPager.setOffscreenPageLimit(2);
        edit.setOnClickListener(this);
        voice.setOnClickListener(this);
        back.setOnClickListener(this);
        popup_shade_other.setOnClickListener(this);

        refresh.setOnClickListener(this);
        search.setOnClickListener(this);
        micro.setOnClickListener(this);

        add_protfolio.setOnClickListener(this);
        pageControl = (LinearLayout) view.findViewById(R.id.pageControl);
        codename.setText(MQS.overall_resources.getString(R.string.quote_codename));
    }
    private String eventReminder;
    /**
     * Resets the header, the name and the event text, then looks up the name off the UI thread. For HK codes
     * the name is read directly and 1000 is posted. For A-shares a request is sent and the reply
     * arrives later through _refresh. 1992 is posted in both cases to set up or refresh the pages.
     */
    private void getCodeName() {
        // The header, name and event text are cleared before the thread starts, so the previous
        // code's name is not shown and 1000 falls back to the realtime text unless a new event
        // arrives.
        codename.setText(MQS.overall_resources.getString(R.string.quote_codename));
        nameStr = "";
        eventReminder = null;
        new Thread() {
            @Override
            public void run() {
                if (!MQS.isAShare) {
                    nameStr = MQS.getStockName(MQS.searchCode);
                    mHandler.sendEmptyMessage(1000);
                } else if (MQS.isAShare) {
                    String url = MQS.overall_resources.getString(R.string.ashare_quote_name);
                    ConnectionTool.sendQuoteRequestBmp(url,MQS.searchCode);
                }
                // 1992 is posted right after the lookup or the request is sent, not after the
                // A-share reply, so the pages may refresh before the name is known.
                mHandler.sendEmptyMessage(1992);
            }
        }.start();
    }

    /**
     * Only entries whose formatted code equals the formatted MQS.searchCode are used, so replies
     * for other codes are ignored. A name is built when field "2", "3" or "4" is present. The
     * header message 1000 is posted only when key "315" exists; if its value is null, the name is
     * left without an event prefix.
     */
    private void getCodeName(List<DataStruct> list) {
        for (DataStruct struct : list) {
            if (struct instanceof QuoteQueue) {
                QuoteQueue quoteQueue = ((QuoteQueue) struct);
                if (quoteQueue.size() > 0) {
                    List<QuoteStruct> quoteStructs = quoteQueue.getQueue();
                    for (QuoteStruct qs : quoteStructs) {
                        String returnCode = qs.getCode();
                        if(StockFormatter.formatCode(MQS.searchCode).equals(StockFormatter.formatCode(returnCode))){
                            Map<String,Object> map = qs.getFieldValueMap();
                            if (returnCode != null && !"".equals(returnCode) && (map.containsKey("2") || map.containsKey("3") || map.containsKey("4"))){
                                nameStr = MQS.processCodeName(map.get("2"), map.get("3"), map.get("4"));

                                if (map.containsKey("315")) {
                                    if(map.get("315")!=null) {
                                        String event=map.get("315").toString();
                                        // In English a space separates the event text from the
                                        // name; in other languages they are joined directly.
                                        if(MQS.checkLan("en")) {
                                            nameStr=event+" "+nameStr;
                                        }else{
                                            nameStr=event+nameStr;
                                        }
                                        eventReminder = AShareTool.getEventReminder(event);
                                    }
                                    mHandler.sendEmptyMessage(1000);
                                }
                            }
                        }
                    }
                }
            }
        }
    }
    public MyFragmentPageAdapter adapter;
    public int selectIndex = 0;

    private void setViewPager() {
        // When the market type has changed, the view returns to the first page.
        if(MQS.isAShare!=lastCodeType){
            selectIndex = 0;
            MQS.canShowChar = true;
        }

        // A new list and a new adapter are built on each call. Both the HK set (quote, related
        // news, company info) and the A-share set (quote, queue, company info) have three pages,
        // so a kept selectIndex of 0 to 2 stays in range.
        fragmentList = new ArrayList<Fragment>();
        if (!MQS.isAShare ) {
            tip_datafrometnet.setVisibility(View.VISIBLE);
            fragmentList.add(new QuoteQuoteBmpFrag());
            fragmentList.add(new QuoteRelatedNewsFrag());
            fragmentList.add(new QuoteCompanyInfoFrag());
        }else if(MQS.isAShare) {
            tip_datafrometnet.setVisibility(View.GONE);
            fragmentList.add(new QuoteQuoteAShareBmpFrag());
            fragmentList.add(new QuoteQueueAShareBmpFrag());
            fragmentList.add(new QuoteCompanyInfoAShareFrag());
        }
        adapter = new MyFragmentPageAdapter(this, this.getChildFragmentManager(), fragmentList);
        viewPager.setAdapter(adapter);
        viewPager.setOnPageChangeListener(pagelistener);
        viewPager.setCurrentItem(selectIndex);
        // Must run after the new list is in place, because setDot also switches childFM to a
        // fragment from that list.
        setDot(selectIndex);
    }

    /**
     * Rebuilds one indicator dot per page with the dot at index focused, then makes that page
     * childFM; for example index 1 focuses the second dot and points childFM at the second
     * fragment. index must be inside fragmentList.
     */
    private void setDot(int index) {
        pageControl.removeAllViews();
        ImageView imageView;
        for (int i = 0; i < fragmentList.size(); i++) {
            imageView = new ImageView(MQS.overall_activity);
            if (index == i) {
                imageView.setImageResource(R.drawable.page_indicator_focused);
            } else {
                imageView.setImageResource(R.drawable.page_indicator);
            }
            pageControl.addView(imageView);

        }
        childFM = (RefreshContentFragment) fragmentList.get(index);
    }

    @Override
    public void onResume() {
        super.onResume();
        // lastCodeType is captured before MQS.setIsACode is called, so the 1992 handler compares
        // the old type with the current one; an empty search code defaults to "1".
        isfirst = true;
        MQS.canShowChar = true;
        lastCodeType=MQS.isAShare;
        if(TextUtils.isEmpty(MQS.searchCode)){
            MQS.searchCode = "1";
        }
        MQS.setIsACode();
        MQS.currentMainFragment = this;
        getCodeName();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Chart display is disabled while paused and enabled again in onResume and onCreateView.
        MQS.canShowChar = false;
    }

    /**
     * Showing replaces the title bar with the search bar and shade, then opens a new keyboard
     * popup bound to edit at the bottom. Hiding restores the title bar, clears the text and
     * dismisses the keyboard if one was created.
     */
    private void showPopupBar(boolean isShow) {

        if (isShow) {

            titlebar.setVisibility(View.GONE);
            popup_bar.setVisibility(View.VISIBLE);
            popup_shade_other.setVisibility(View.VISIBLE);
            keyboard = new KeyboardPopupWindow(this, edit, true, false);
            edit.requestFocus();
            keyboard.showAtLocation(getView(), Gravity.BOTTOM, 0, 0);
        } else {
            titlebar.setVisibility(View.VISIBLE);
            popup_bar.setVisibility(View.GONE);
            popup_shade_other.setVisibility(View.GONE);
            edit.setText("");
            if(keyboard!=null)
            	keyboard.dismiss();
        }


    }

    /**
     * Records the selected page so that a rebuild for the same market type reopens it, and lets
     * setDot move childFM to the visible page.
     */
    ViewPager.OnPageChangeListener pagelistener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageSelected(int arg0) {
            selectIndex = arg0;
            setDot(arg0);
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        @Override
        public void onPageScrollStateChanged(int arg0) {

        }
    };
    /**
     * Set just before the recognizer starts and cleared when its result is accepted. RESULT_OK
     * uses the same value as Activity.RESULT_OK.
     */
    private boolean isRecoding = false;
    private int RESULT_OK = -1;

    private void showVoice() {
        PackageManager pm = MQS.overall_activity.getPackageManager();
        // Starts recognition only if some activity can handle the speech intent; otherwise a toast
        // reports that voice input cannot be used.
        List<ResolveInfo> activities = pm.queryIntentActivities(new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH), 0);
        if (activities.size() != 0) {
            // The result is accepted only while this flag is set, which guards against a stray
            // REQUEST_CODE result arriving without a pending request.
            isRecoding = true;
            Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
            // 指定语言模型
            intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
            // 文字提示
            intent.putExtra(RecognizerIntent.EXTRA_PROMPT, R.string.recognition_lanage);
            // 调用
            startActivityForResult(intent, MQS.REQUEST_CODE);
        } else {
            Toast.makeText(MQS.overall_context, R.string.recognition_cannotUse,
                    Toast.LENGTH_LONG).show();
        }
    }

    // 语音返回
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // REQUEST_CODE 为自己指定的一个返回码，作为标识
        if (requestCode == MQS.REQUEST_CODE && resultCode == RESULT_OK && isRecoding) {
            isRecoding = false;
            //返回的文件是一个list,选取自己所需要的结果，这里为第一个
            List<String> results = data
                    .getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
            // Uses the first result with spaces removed. A purely numeric result is parsed, which
            // drops leading zeros, so "00005" becomes "5". A result still longer than 5 digits,
            // such as "123456", or any non-numeric text goes to the catch block instead.
            String return_Recording = results.get(0);
            String mCode = "";
            return_Recording = return_Recording.replaceAll("[ ]", "");
            try {
                int transcode = Integer.parseInt(return_Recording);
                return_Recording = String.valueOf(transcode);
                if (return_Recording.length() > 5)
                    throw new Exception();
                mCode = return_Recording;
            } catch (Exception e) {
                // Tries the keyword lookup, then the HK lookup, then the CN lookup, and the first
                // non-empty result becomes the code; if all three are empty, a toast reports that
                // the speech was not recognised.
                if (return_Recording != null && !return_Recording.equals("")) {
                    String search_code;
                    search_code = VoiceHandler
                            .getSearchKeywordFile(return_Recording);
                    if (search_code == null || search_code.equals("")) {
                        search_code = VoiceHandler
                                .getSearchFile_HK(return_Recording);
                        if (search_code == null || search_code.equals("")) {
                            search_code = VoiceHandler
                                    .getSearchFile_CN(return_Recording);
                            if (search_code == null || search_code.equals("")) {
                                Toast.makeText(MQS.overall_context,
                                        R.string.recognition_cannotRecoding,
                                        Toast.LENGTH_LONG).show();
                            } else {
                                mCode = search_code;
                            }
                        } else {
                            mCode = search_code;
                        }
                    } else {
                        mCode = search_code;
                    }
                }
            }
            // An empty mCode means nothing was matched, so the current code is kept.
            if (!mCode.equals("")) {
                // A recognised code is handled exactly like a code chosen from the search
                // keyboard.
                onChange(mCode);
            }

        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Reloads the index bar and looks up the name again, which also posts 1992 to refresh
            // the current page.
            case R.id.refresh:
                indexBar.refreshContent();
                getCodeName();
                break;
            case R.id.microphone:
            case R.id.popup_voice:
                showVoice();
                break;
            case R.id.broker_popup_shade_other:
            case R.id.popup_back:
                showPopupBar(false);
                break;
            case R.id.quote_search:
                // Registers this fragment as the back-press target, so onBackPressed closes the
                // search bar.
                backHandlerInterface.setBaseSelectedFragment(QuoteBmpMainFM.this);
                showPopupBar(true);
                break;
            case R.id.add_protfolio:
                AlertDialog.Builder builder = new AlertDialog.Builder(MQS.overall_activity);
                // Order of checks: with no resolved name the code is invalid; a code already in
                // the watchlist shows the exists message; a list with 20 or more codes shows the
                // limit message; otherwise a confirm dialog adds the code. For example, with 19
                // codes the add is offered, and after it the next attempt hits the limit.
                if (nameStr != null && !nameStr.equals("")) {

                    if (MQS.getWatchList(MQS.isAShare).contains(MQS.searchCode)) {
                        builder.setTitle(null)
                                .setMessage(MQS.overall_resources.getString(R.string.code_exist))
                                .setCancelable(false)
                                .setPositiveButton(MQS.overall_resources.getString(R.string.confirm),
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {
                                            }
                                        });
                        AlertDialog alert = builder.create();
                        alert.show();
                        return;
                    } else {
                        if (MQS.getWatchList(MQS.isAShare).size() < 20) {
                            builder.setTitle(MQS.overall_resources.getString(R.string.add))
                                    .setMessage(MQS.overall_resources.getString(R.string.add_confirm))
                                    .setCancelable(false)
                                    .setPositiveButton(MQS.overall_resources.getString(R.string.confirm),
                                            new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int id) {
                                                    MQS.addWatchList(MQS.searchCode, MQS.isAShare);
                                                }
                                            })
                                    .setNegativeButton(MQS.overall_resources.getString(R.string.cancel),
                                            new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int id) {

                                                }
                                            });
                            AlertDialog alert = builder.create();
                            alert.show();
                            return;
                        } else {

                            builder.setTitle(null)
                                    .setMessage(MQS.overall_resources.getString(R.string.max_code_reach))
                                    .setCancelable(false)
                                    .setPositiveButton(MQS.overall_resources.getString(R.string.confirm),
                                            new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int id) {
                                                }
                                            });
                            AlertDialog alert = builder.create();
                            alert.show();
                            return;
                        }
                    }
                } else {
                    builder.setTitle(null)
                            .setMessage(MQS.overall_resources.getString(R.string.invalid_cannot_add))
                            .setCancelable(false)
                            .setPositiveButton(MQS.overall_resources.getString(R.string.confirm),
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                        }
                                    });
                    AlertDialog alert = builder.create();
                    alert.show();
                }
                break;
            default:
                break;
        }

    }


    @Override
    public void onChange(String string) {
        // The old market type is saved before searchCode changes, and isfirst is set so that a
        // type change rebuilds the pager once.
        lastCodeType = MQS.isAShare;
        MQS.searchCode = string;
        MQS.setIsACode();
        isfirst = true;
        getCodeName();


    }

    @Override
    public void onDismiss() {
        // Closing the keyboard popup also closes the search bar.
        showPopupBar(false);
    }

    @Override
    public boolean onBackPressed() {
        // Always consumes the back press, closing the search bar and clearing the back-press
        // target.
        showPopupBar(false);
        backHandlerInterface.setBaseSelectedFragment(null);
        return true;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Chart display stays off once the view is destroyed, until a new view is created or the
        // fragment resumes.
        MQS.canShowChar = false;
    }
}
