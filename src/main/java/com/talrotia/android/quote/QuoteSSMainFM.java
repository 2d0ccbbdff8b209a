/*
 * Shows the quote screen for the code in MQS.searchCode. sendSSAndHttpRequest either subscribes to
 * a fixed set of field ids for that code or, for BMP A-shares, starts a one-off request on a
 * background thread. Incoming results pass through _refresh. _refresh first lets getCodeName pull
 * out the display name, the VCM/CAS flags and the event reminder, then forwards the data to the
 * visible pager page (childFM) and the index bar. Visible changes go through mHandler messages:
 * 1000 redraws the title and tips bar, and 1992 builds the pager or asks the current page to
 * refresh. onResume starts the optional polling timer and the request, onPause stops both, and a
 * code entered on the keyboard or by voice goes through onChange. Many views and flags are static,
 * in this class or in MQS, so they are shared with other screens.
 */
package com.talrotia.android.quote;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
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
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.dorravio.android.R;
import com.talrotia.android.MenuFragment;
import com.talrotia.android.adapter.MyFragmentPageAdapter;
import com.talrotia.android.ashare.AShareTool;
import com.talrotia.android.baseclass.BaseFragment;
import com.talrotia.android.baseclass.RefreshContentFragment;
import com.talrotia.android.dividend.DividendMainFM;
import com.talrotia.android.dividend.DividendPersonalFrag;
import com.talrotia.android.pricealert.PriceAlertSSMainFM;
import com.talrotia.components.KeyboardPopupWindow;
import com.talrotia.components.TransTextView;
import com.talrotia.global.ConnectionTool;
import com.talrotia.global.MQS;
import com.talrotia.global.SettingHandler;
import com.talrotia.global.VoiceHandler;
import com.talrotia.storage.struct.DataStruct;
import com.talrotia.storage.struct.QuoteQueue;
import com.talrotia.storage.struct.QuoteStruct;
import com.talrotia.storage.struct.fieldstruct.FieldInfoList;
import com.talrotia.utilities.LogUtil;
import com.talrotia.utilities.StockFormatter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Acts as the click listener for its own header buttons and as the KeyboardPopupWindow listener,
 * so a code typed on the popup keyboard arrives in onChange and closing the keyboard arrives in
 * onDismiss.
 */
public class QuoteSSMainFM extends BaseFragment implements
        View.OnClickListener, KeyboardPopupWindow.OnChangeListener {
    private View view;
    /**
     * These view fields are static, so each onCreateView overwrites them with the views of the
     * newest inflated layout.
     */
    public static RelativeLayout search_rl;
    public static TransTextView rt_tips_bar;
    public static ImageView search, dual_quote, refresh, alert, add_protfolio;
    /**
     * Display name assembled by getCodeName. It stays empty until a matching result carries field
     * 2, 3 or 4, and both portfolio listeners refuse to add a code while it is empty.
     */
    private String nameStr = "";
    private TransTextView codename;
    public static TransTextView updateTime;
    private TransTextView back;
    private RelativeLayout titlebar;
    private LinearLayout popup_bar, popup_shade_other;
    private EditText edit;
    private ImageView voice, ah_flag;
    public static View micro;
    public static Button re_back, zoomin, zoomout, share;
    /**
     * Set by showVoice just before launching recognition and cleared in onActivityResult, so only
     * one result is handled per launch.
     */
    private boolean isRecoding = false;

    private IndexBarFM indexBar;
    /**
     * Assigned in onCreateView, so it points at the most recently created instance.
     */
    public static QuoteSSMainFM instance;
    /**
     * Index of the selected pager page. setViewPager resets it to 0 when the market type changes,
     * and showPopupBar uses it to find the page to notify.
     */
    public int selectIndex = 0;
    private ViewPager viewPager;
    private LinearLayout pageControl;
    public MyFragmentPageAdapter adapter;
    public List<Fragment> fragmentList;
    private AddToPortfolioPop mAddWindow;
    private PopupWindow mAlertView;
    public FrameLayout news_content;
    /**
     * The news fragment placed into news_content_frame by onCreateView.
     */
    RefreshContentFragment news_Content;
    /**
     * Polling task and timer, created only when updateType is "2" or "3" and torn down by
     * destoryTimer.
     */
    private TimerTask quoteTask;
    private Timer quoteTimer;
    public static TransTextView vcm_icon;
    /**
     * Evaluated once when the class loads, so later changes to MQS.resize or MQS.density do not
     * affect it. For example, resize 1.0 and density 2.0 give (int)(19 * 1.0 * 2.0) = 38 pixels.
     */
    public static final int RowHeightForQueuePage = (int) (19 * MQS.resize * MQS.density);
    public static TransTextView tip_datafrometnet;
    /**
     * Holds the one code of the current request. It is cleared by clearAll and refilled by
     * sendSSAndHttpRequest.
     */
    private List<String> codes = new ArrayList<String>();
    /**
     * Field ids requested for every streamed code; getCodeName passes their three values to
     * MQS.processCodeName to build nameStr.
     */
    private String fid[] = new String[]{"2", "3", "4"};
    /**
     * Extra field ids requested only for non-A-share codes; getCodeName sets ConnectionTool.isVCM
     * from 422 and ConnectionTool.isCAS from 435.
     */
    private String fid_vcmcas[] = new String[]{"422", "435"};
    /**
     * Kept after sending so that onPause and onChange can remove exactly the fields that were
     * subscribed. A BMP request does not rebuild it.
     */
    private List<String> fieldList;
    /**
     * isfirst allows one pager rebuild after the market type changes; lastCodeType is the market
     * type the current pager was built for. Both are reset in onResume and onChange.
     */
    private boolean isfirst = true, lastCodeType;
    /**
     * Text for rt_tips_bar. When it is null, the 1000 handler hides the bar or shows the realtime
     * label for BMP A-shares.
     */
    private String eventReminder;
    /**
     * The alert button shows the call-price row of the alert popup only when this equals 2.
     */
    public int codeType;
    /**
     * Set by showReminder4DivResult, which turns it off only for results reminders (type 4). It
     * decides whether the tips bar links to the dividend screen.
     */
    private boolean isClick;
    private KeyboardPopupWindow keyboard;
    /**
     * Same value as Activity.RESULT_OK, and compared with resultCode in onActivityResult.
     */
    private int RESULT_OK = -1;
    /**
     * Message code sent to the child page's handler when the subscription for the old code is
     * removed in onChange.
     */
    private final int REMOVEREQUEST = 1001;

    /**
     * An empty list is ignored. MQS.isRefresh stays true until _refreshUI finishes handling a
     * message. getCodeName runs before forwarding, so nameStr and the VCM/CAS flags are updated
     * before the pages see the data.
     */
    @Override
    public void _refresh(List<DataStruct> result) {
        if (result.size() == 0) return;
        MQS.isRefresh = true;
        getCodeName(result);
        if (childFM != null) {
            Message msg = Message.obtain(childFM.mHandler, 756934658);
            msg.obj = result;
            childFM.mHandler.sendMessage(msg);
        }

        // The index bar gets its own ArrayList holding the same DataStruct references, so the
        // child page and the index bar never share one list object.
        List<DataStruct> indexbarResult = new ArrayList<DataStruct>(result);
        if (indexBar != null) {
            Message msg = Message.obtain(indexBar.mHandler, 756934658);
            msg.obj = indexbarResult;
            indexBar.mHandler.sendMessage(msg);
        }
    }

    @Override
    public void _refreshUI(Message msg) {
        switch (msg.what) {
            // Redraws the title for the current code. An A-share code has its "SH." prefix removed
            // and is formatted with formatAShareCode, and the alert button is hidden. Any other
            // code uses formatCode, and the alert button is shown only while the news frame is
            // hidden.
            case 1000:
                ah_flag.setVisibility(MQS.isAShare ? View.VISIBLE : View.GONE);
                String displayStr = MQS.searchCode;
                if (MQS.isAShare) {
                    displayStr = displayStr.replace("SH.", "");
                    displayStr = StockFormatter.formatAShareCode(displayStr);
                    alert.setVisibility(View.GONE);
                } else {
                    displayStr = StockFormatter.formatCode(displayStr);
                    alert.setVisibility(news_content.getVisibility() == View.GONE ? View.VISIBLE : View.GONE);
                    alert.setOnClickListener(this);

                }
                // The title is the formatted code, two spaces, then nameStr; before a name arrives
                // it ends with the two spaces.
                codename.setText(displayStr + "  " + nameStr);
                // A code is added to history only after a name has been received for it.
                if (!nameStr.equals("")) {
                    MQS.addHistory(MQS.searchCode);
                }
                // The reminder becomes an underlined link to the dividend screen only for
                // non-A-share codes whose reminder type allowed clicking. Otherwise the underline
                // and the listener are both removed, so a link left over from a previous code does
                // not remain.
                if (eventReminder != null) {
                    rt_tips_bar.setText(eventReminder);
                    rt_tips_bar.setVisibility(View.VISIBLE);
                    if (!MQS.isAShare && isClick) {
                        rt_tips_bar.setBottomlineText(true);
                        rt_tips_bar.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // These static fields are assigned before changeMainMenu, so they
                                // already hold this code when the menu switches.
                                DividendMainFM.nowIndex = 1;
                                DividendPersonalFrag.currentCode = MQS.searchCode;
                                MenuFragment
                                        .changeMainMenu(MenuFragment.DIVIDEN);
                            }
                        });
                    } else {
                        rt_tips_bar.setBottomlineText(false);
                        rt_tips_bar.setOnClickListener(null);
                    }
                } else {
                    // With no reminder, BMP A-shares still show the realtime label in the tips
                    // bar; every other case hides it.
                    if (MQS.isAShare
                            && MQS.getAShareType() == MQS.AShare_Type.ASHARE_BMP) {
                        rt_tips_bar.setVisibility(View.VISIBLE);
                        rt_tips_bar.setText(MQS.overall_resources
                                .getString(R.string.realtime));
                    } else {
                        rt_tips_bar.setVisibility(View.GONE);
                    }

                }
                break;
            // Acts only while this fragment is MQS.currentMainFragment. If the market type is
            // unchanged, the current page gets message 201, or the pager is built if no page
            // exists yet. If the type changed, the pager is rebuilt once, and lastCodeType is
            // updated afterwards. For example, after switching from an HK code to an A-share,
            // setViewPager still sees the old type and resets selectIndex to 0; later 1992
            // messages then take the first branch.
            case 1992:
                if (MQS.currentMainFragment == this) {
                    if (lastCodeType == MQS.isAShare) {
                        if (childFM != null) {
                            childFM.mHandler.sendEmptyMessage(201);
                        } else {
                            setViewPager();
                        }
                    } else if (isfirst) {
                        setViewPager();
                        lastCodeType = MQS.isAShare;
                        isfirst = false;
                    }
                }
                break;
            // The three alert outcomes each show a short toast and change nothing else.
            case PriceAlertSSMainFM.FAIL_ADD_ALERT:
                CharSequence str = MQS.overall_resources
                        .getString(R.string.alert_msg_fail_add);
                Toast toast = Toast.makeText(MQS.overall_context, str,
                        Toast.LENGTH_SHORT);
                toast.show();
                break;
            case PriceAlertSSMainFM.SUCCESS_ADD_ALERT:
                str = MQS.overall_resources.getString(R.string.alert_msg_success_add);
                toast = Toast.makeText(MQS.overall_context, str, Toast.LENGTH_SHORT);
                toast.show();
                break;
            case PriceAlertSSMainFM.FAIL_ADD_ALERT_LIMIT:
                str = MQS.overall_resources.getString(R.string.alert_msg_limitnum);
                toast = Toast.makeText(MQS.overall_context, str, Toast.LENGTH_SHORT);
                toast.show();
                break;

        }
        // Cleared after every message, including codes not listed above.
        MQS.isRefresh = false;
    }

    /**
     * Any earlier timer is cancelled first, so at most one polling task exists. Timer(true) runs
     * on a daemon thread, and the task only posts 201 to the child page's handler, leaving the
     * page work to that handler. The caller schedules the task.
     */
    private void initTimer() {
        destoryTimer();
        quoteTimer = new Timer(true);
        quoteTask = new TimerTask() {
            @Override
            public void run() {
                if (childFM != null) {

                    childFM.mHandler.sendEmptyMessage(201);
                }
            }
        };
    }

    /**
     * Cancels and nulls both the task and the timer; a second call finds both null and does
     * nothing.
     */
    private void destoryTimer() {
        if (quoteTask != null) {
            quoteTask.cancel();
            quoteTask = null;
        }
        if (quoteTimer != null) {
            quoteTimer.cancel();
            quoteTimer = null;
        }
    }

    /**
     * Resets the pager bookkeeping so the next 1992 can rebuild the pager. It falls back to code
     * "1" when no code is set, and calls setIsACode after searchCode is settled. updateType "2"
     * polls every 3000 ms and "3" every 5000 ms, both starting at once; any other value starts no
     * timer.
     */
    @Override
    public void onResume() {
        super.onResume();
        isfirst = true;
        lastCodeType = MQS.isAShare;
        if (TextUtils.isEmpty(MQS.searchCode)) MQS.searchCode = "1";
        MQS.setIsACode();
        MQS.currentMainFragment = this;
        if (SettingHandler.updateType.equals("2")) {
            initTimer();
            quoteTimer.scheduleAtFixedRate(quoteTask, 0, 3000);
        } else if (SettingHandler.updateType.equals("3")) {
            initTimer();
            quoteTimer.scheduleAtFixedRate(quoteTask, 0, 5000);
        }
        sendSSAndHttpRequest();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // canShowChar is turned back on in onCreateView and whenever setViewPager sees a market
        // type change.
        MQS.canShowChar = false;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Matches the two updateType values for which onResume created the timer.
        if (SettingHandler.updateType.equals("2") || SettingHandler.updateType.equals("3"))
            destoryTimer();
        // BMP A-shares were fetched once and have no subscription, so only HK codes and streaming
        // A-shares are removed. The removal uses the codes and fieldList of the last request.
        if (!MQS.isAShare
                || MQS.getAShareType() == MQS.AShare_Type.ASHARE_STREAMING) {
            removeQuoteRequest(codes, fieldList);
        }
    }

    /**
     * mAddWindow is cleared so the portfolio popup is recreated for the new view. initViews must
     * run before the fragments are switched in, because it fills the fields the rest of the class
     * uses. Message 1992 builds the pager when it is handled, but only if MQS.currentMainFragment,
     * which onResume sets, is this fragment by then.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mAddWindow = null;
        selectIndex = 0;
        MQS.canShowChar = true;
        instance = this;
        view = inflater.inflate(R.layout.quote_main, null, false);
        initViews();
        indexBar = new IndexBarFM();
        news_Content = new QuoteNewsContentFrag();
        MQS.switchFragment(this, R.id.indexbar_content, indexBar);
        MQS.switchFragment(this, R.id.news_content_frame, news_Content);
        mHandler.sendEmptyMessage(1992);
        return view;
    }

    /**
     * Looks up and wires every header view. The news frame and the refresh button start hidden;
     * setViewPager later decides whether refresh is shown.
     */
    private void initViews() {
        news_content = (FrameLayout) view.findViewById(R.id.news_content_frame);
        re_back = (Button) view.findViewById(R.id.news_return);
        zoomin = (Button) view.findViewById(R.id.btn_zoomin);
        zoomout = (Button) view.findViewById(R.id.btn_zoomout);
        share = (Button) view.findViewById(R.id.btn_sns);
        search_rl = (RelativeLayout) view.findViewById(R.id.search_rl);
        search = (ImageView) view.findViewById(R.id.quote_search);
        micro = view.findViewById(R.id.microphone);
        alert = (ImageView) view.findViewById(R.id.alert);
        add_protfolio = (ImageView) view.findViewById(R.id.add_protfolio);
        dual_quote = (ImageView) view.findViewById(R.id.dual_quote);
        refresh = (ImageView) view.findViewById(R.id.refresh);
        codename = (TransTextView) view.findViewById(R.id.codename);
        vcm_icon = (TransTextView) view.findViewById(R.id.vcm_icon);
        vcm_icon.setVisibility(View.GONE);
        rt_tips_bar = (TransTextView) view.findViewById(R.id.rt_tips_bar);
        updateTime = (TransTextView) view
                .findViewById(R.id.tip_quote_updateDate);
        tip_datafrometnet = (TransTextView) view
                .findViewById(R.id.tips_datafrometnet2);
        titlebar = (RelativeLayout) view.findViewById(R.id.title_bar);
        popup_bar = (LinearLayout) view.findViewById(R.id.popup_bar);
        popup_shade_other = (LinearLayout) view
                .findViewById(R.id.broker_popup_shade_other);
        edit = (EditText) view.findViewById(R.id.popup_edit);
        MQS.hideSoftInput(edit);
        voice = (ImageView) view.findViewById(R.id.popup_voice);
        ah_flag = (ImageView) view.findViewById(R.id.ah_flag);
        news_content.setOnClickListener(this);
        news_content.setVisibility(View.GONE);
        refresh.setVisibility(View.GONE);

        final LinearLayout codename_bar = (LinearLayout) view.findViewById(R.id.codename_bar);
        // Runs after layout, when the bar has a real height. The AH flag takes the bar's height
        // and a 37:34 width, so a 68-pixel bar gives a width of (int)(68 * 37 / 34) = 74.
        codename_bar.post(new Runnable() {
            @Override
            public void run() {
                int height = codename_bar.getHeight();
                ViewGroup.LayoutParams imgparams1 = ah_flag.getLayoutParams();
                imgparams1.height = height;
                imgparams1.width = (int) (height * (37.0f / 34));
                ah_flag.setLayoutParams(imgparams1);
            }
        });

        back = (TransTextView) view.findViewById(R.id.popup_back);
        rt_tips_bar.setVisibility(View.GONE);
        updateTime.setVisibility(View.GONE);
        tip_datafrometnet.setVisibility(View.VISIBLE);
        edit.setOnClickListener(this);
        voice.setOnClickListener(this);
        back.setOnClickListener(this);
        popup_shade_other.setOnClickListener(this);
        search.setOnClickListener(this);
        micro.setOnClickListener(this);
        dual_quote.setOnClickListener(this);

        pageControl = (LinearLayout) view.findViewById(R.id.pageControl);
        viewPager = (ViewPager) view.findViewById(R.id.viewpager);
        // A limit of 4 keeps up to four pages alive on each side of the selected one, so all five
        // HK pages stay created.
        viewPager.setOffscreenPageLimit(4);
        codename.setText(MQS.overall_resources.getString(R.string.quote_codename));
        // A negative count means alerts are not loaded yet; the alert button does nothing while
        // the count is below zero.
        if (MQS.matchingAlertCount < 0)
            MQS.initMatchingAlertCount();
    }

    /**
     * Considers only QuoteStruct entries for the current code. A-share codes must match exactly;
     * other codes are compared after formatCode is applied to both sides. Within a matching entry
     * it updates the VCM and CAS flags, then nameStr and eventReminder, and it posts UI messages
     * only when a reminder field is present.
     */
    private void getCodeName(List<DataStruct> result) {
        for (int i = 0; i < result.size(); i++) {
            DataStruct dataStruct = result.get(i);
            if (dataStruct instanceof QuoteQueue) {
                QuoteQueue quoteQueue = (QuoteQueue) dataStruct;
                if (quoteQueue.size() > 0) {
                    List<QuoteStruct> list = quoteQueue.getQueue();
                    for (QuoteStruct qs : list) {
                        String returnCode = qs.getCode();
                        if (MQS.isAShare ? !returnCode.equals(MQS.searchCode)
                                : !StockFormatter.formatCode(MQS.searchCode).equals(StockFormatter.formatCode(returnCode)))
                            continue;

                        Map<String, Object> fieldValueMap = qs
                                .getFieldValueMap();

                        if (returnCode != null && !"".equals(returnCode)) {
                            if (fieldValueMap.containsKey("422")
                                    && fieldValueMap.get("422") != null) {
                                FieldInfoList temp = (FieldInfoList) fieldValueMap
                                        .get("422");
                                LogUtil.d("DEMO_VCMCAS", "Filp 422 : " + temp.size() + "; " + temp.getList().get(0).getValue());
                                if (temp.size() > 0 && (!"".equals(temp.getList().get(0).getValue()))) {
                                    // The "#" split with limit -1 keeps trailing empty segments,
                                    // and only the last segment counts. It is split on a literal
                                    // "|", escaped because split takes a regex. For example, a
                                    // last segment "a|b|c|d|e|f|1" gives seven items with "1"
                                    // last, which turns VCM on; six items, or any other seventh
                                    // item, turns it off.
                                    String[] dataList = temp.getList().get(0)
                                            .getValue().split("#", -1);
                                    String[] dataItem = dataList[dataList.length - 1]
                                            .split("\\|", -1);
                                    if (dataItem.length == 7
                                            && dataItem[6].equals("1")) {
                                        ConnectionTool.isVCM = true;
                                        vcm_icon.setVisibility(View.VISIBLE);
                                    } else {
                                        ConnectionTool.isVCM = false;
                                        vcm_icon.setVisibility(View.GONE);
                                    }
                                } else {
                                    ConnectionTool.isVCM = false;
                                    vcm_icon.setVisibility(View.GONE);
                                }
                            }

                            if (fieldValueMap.containsKey("435")
                                    && fieldValueMap.get("435") != null) {
                                FieldInfoList temp = (FieldInfoList) fieldValueMap
                                        .get("435");
                                LogUtil.d("DEMO_VCMCAS", "Filp 435 : " + temp.size() + "; " + temp.getList().get(0).getValue());
                                // CAS is on only when the first value is exactly "1".
                                if (temp.size() > 0
                                        && temp.getList().get(0).getValue()
                                        .equals("1")) {
                                    ConnectionTool.isCAS = true;
                                } else {
                                    ConnectionTool.isCAS = false;
                                }
                            }
                            // An entry without any of the name fields is skipped entirely, leaving
                            // nameStr and the UI as they were.
                            if (!(fieldValueMap.containsKey("2")
                                    || fieldValueMap.containsKey("3") || fieldValueMap
                                    .containsKey("4")))
                                continue;
                            nameStr = MQS.processCodeName(
                                    fieldValueMap.get("2"),
                                    fieldValueMap.get("3"),
                                    fieldValueMap.get("4"));

                            // The raw field 315 text is put in front of the name, with a space
                            // only for English. AShareTool turns it into the reminder text.
                            if (fieldValueMap.containsKey("315")
                                    && fieldValueMap.get("315") != null) {
                                Object mC = fieldValueMap.get("315");
                                String event = mC.toString();
                                if (MQS.checkLan("en"))
                                    nameStr = event + " " + nameStr;
                                else
                                    nameStr = event + nameStr;
                                eventReminder = AShareTool
                                        .getEventReminder(event);
                            }

                            // Checked after 315, so when both fields are present the field 223
                            // reminder replaces the one from 315.
                            if (fieldValueMap.containsKey("223")
                                    && fieldValueMap.get("223") != null) {
                                Object mC = fieldValueMap.get("223");
                                String event = mC == null ? "" : mC.toString();
                                eventReminder = showReminder4DivResult(event);

                            }
                            // Without 315 or 223, the new name is stored but no redraw is posted;
                            // it appears on the next redraw.
                            if (!(fieldValueMap.containsKey("315") || fieldValueMap
                                    .containsKey("223")))
                                continue;

                            // The title update is queued before the pager message, so it is
                            // handled first.
                            mHandler.sendEmptyMessage(1000);
                            mHandler.sendEmptyMessage(1992);
                        }
                    }
                }
            }
        }
    }

    /**
     * Expects "days|type|..." split into exactly three parts. A missing or empty days or type
     * value leaves the sentinel 100, and the method then returns null. isClick is reset to true on
     * every call. Example in English: "3|1|x" gives "3" + " " + tranday text + " " + " " + the
     * ex-date text; "0|2|x" gives the today text, a space, then the pay-date text.
     */
    private String showReminder4DivResult(String str) {
        int tranDay = 100;
        int type = 100;
        String event = "";
        String day = "";
        Resources res = MQS.overall_resources;
        isClick = true;
        if (str != null && !str.equals("")) {
            String[] array = str.split("\\|");
            if (array.length == 3) {
                if (array[0] != null && !array[0].equals("")) {
                    tranDay = Integer.valueOf(array[0]);
                } else
                    tranDay = 100;

                if (array[1] != null && !array[1].equals("")) {
                    type = Integer.valueOf(array[1]);
                } else
                    type = 100;
            }
        }
        String code = null;
        if (tranDay != 100 && type != 100) {
            // A type outside 1 to 4 leaves event empty, so only the day part is returned.
            switch (type) {
                case 1:
                    event = res.getString(R.string.reminder_exdate);
                    break;
                case 2:
                    event = res.getString(R.string.reminder_paydate);
                    break;
                case 3:
                    event = res.getString(R.string.reminder_dividend);
                    break;
                case 4:
                    event = res.getString(R.string.reminder_results);
                    isClick = false;
                    break;
            }

            // A count of 2 or more is written with the number; 1, 0 and negative counts use fixed
            // phrases for next trading day, today and latest.
            if (tranDay >= 2) {
                day = res.getString(R.string.reminder_tranday);
                if (MQS.checkLan("en"))
                    day = " " + day + " ";
                day = tranDay + day;
            } else if (tranDay == 1) {
                day = res.getString(R.string.reminder_nexttranday);
            } else if (tranDay == 0) {
                day = res.getString(R.string.reminder_today);
            } else if (tranDay < 0) {
                day = res.getString(R.string.reminder_latest);
            }
            if (MQS.checkLan("en"))
                day = day + " ";
            code = day + event;
        }
        return code;
    }

    /**
     * Rebuilds the whole pager for the current market type: five pages for HK codes, and three for
     * streaming or BMP A-shares. The refresh button appears only for manual updates (updateType
     * "0") or for BMP A-shares. A new adapter replaces the old one each time, and setDot then
     * selects the page that becomes childFM.
     */
    private void setViewPager() {
        refresh.setOnClickListener(this);
        if (SettingHandler.updateType.equals("0"))
            refresh.setVisibility(View.VISIBLE);
        else
            refresh.setVisibility(View.GONE);
        // Runs before the 1992 handler updates lastCodeType, so a market switch starts at page 0.
        // This also keeps a five-page index from pointing past a three-page list.
        if (MQS.isAShare != lastCodeType) {
            selectIndex = 0;
            MQS.canShowChar = true;
        }
        fragmentList = new ArrayList<>();
        if (!MQS.isAShare) {

            dual_quote.setVisibility(View.VISIBLE);
            updateTime.setVisibility(View.GONE);
            tip_datafrometnet.setVisibility(View.VISIBLE);
            // portfolioType "1" routes the button to onClick and the AddToPortfolioPop; any other
            // value uses the confirmation-dialog listener. BMP A-shares always use the dialog
            // listener.
            if (SettingHandler.portfolioType.equals("1"))
                add_protfolio.setOnClickListener(this);
            else
                add_protfolio.setOnClickListener(new addPortfolioListener());
            fragmentList.add(new QuoteQuoteSSFrag());
            fragmentList.add(new QuoteQueueSSFrag());
            fragmentList.add(new QuoteBrokerSSFrag());
            fragmentList.add(new QuoteRelatedNewsFrag());
            fragmentList.add(new QuoteCompanyInfoFrag());
        } else if (MQS.isAShare) {
            dual_quote.setVisibility(View.GONE);
            if (MQS.getAShareType() == MQS.AShare_Type.ASHARE_STREAMING) {
                updateTime.setVisibility(View.GONE);
                tip_datafrometnet.setVisibility(View.VISIBLE);
                if (SettingHandler.portfolioType.equals("1"))
                    add_protfolio.setOnClickListener(this);
                else
                    add_protfolio
                            .setOnClickListener(new addASharePortfolioListener());
                fragmentList.add(new QuoteQuoteAShareSSFrag());
                fragmentList.add(new QuoteQueueAShareSSFrag());
                fragmentList.add(new QuoteCompanyInfoAShareFrag());
            } else {
                refresh.setVisibility(View.VISIBLE);
                updateTime.setVisibility(View.VISIBLE);
                tip_datafrometnet.setVisibility(View.GONE);
                add_protfolio
                        .setOnClickListener(new addASharePortfolioListener());
                fragmentList.add(new QuoteQuoteAShareBmpFrag());
                fragmentList.add(new QuoteQueueAShareBmpFrag());
                fragmentList.add(new QuoteCompanyInfoAShareFrag());
            }
        }

        adapter = new MyFragmentPageAdapter(this,
                getChildFragmentManager(), fragmentList);
        viewPager.setAdapter(adapter);
        viewPager.setOnPageChangeListener(pagelistener);
        viewPager.setCurrentItem(selectIndex);
        setDot(selectIndex);
    }

    ViewPager.OnPageChangeListener pagelistener = new ViewPager.OnPageChangeListener() {

        // Keeps selectIndex and childFM in step with swipes, because setDot also reassigns
        // childFM.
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
     * to modify the indication of the page
     *
     * @param index
     */
    private void setDot(int index) {
        // Removes all dots and draws one per page, highlighting the selected one.
        pageControl.removeAllViews();
        for (int i = 0; i < fragmentList.size(); i++) {
            ImageView imageView = new ImageView(MQS.overall_activity);
            if (index == i)
                imageView.setImageResource(R.drawable.page_indicator_focused);
            else
                imageView.setImageResource(R.drawable.page_indicator);
            pageControl.addView(imageView);
        }
        // This is what routes _refresh data, timer ticks and refresh clicks to the visible page.
        // index must be a valid position in fragmentList.
        childFM = (RefreshContentFragment) fragmentList.get(index);

    }

    /**
     * Opening hides the title bar, shows the search bar and shade, and creates a new bottom
     * keyboard popup each time. Closing clears the typed text and dismisses the keyboard. Either
     * way the selected page is notified, so the pager must already be built.
     */
    private void showPopupBar(boolean isToShow) {
        if (isToShow) {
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
            if (keyboard != null)
                keyboard.dismiss();
        }
        ((RefreshContentFragment)fragmentList.get(selectIndex)).onShowPopupBar();
    }

    private void showVoice() {
        // Checks that some activity handles speech recognition before launching it; if none does,
        // only a long toast is shown.
        PackageManager pm = MQS.overall_activity.getPackageManager();
        List<ResolveInfo> activities = pm.queryIntentActivities(new Intent(
                RecognizerIntent.ACTION_RECOGNIZE_SPEECH), 0);
        if (activities.size() != 0) {
            isRecoding = true;
            Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
            intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
                    RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
            intent.putExtra(RecognizerIntent.EXTRA_PROMPT,
                    R.string.recognition_lanage);
            startActivityForResult(intent, MQS.REQUEST_CODE);
        } else {
            Toast toast = Toast.makeText(MQS.overall_context,
                    R.string.recognition_cannotUse, Toast.LENGTH_LONG);
            toast.show();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // REQUEST_CODE is the request code passed in showVoice. isRecoding guards against handling a
        // result that was not started by showVoice.
        if (requestCode == MQS.REQUEST_CODE && resultCode == RESULT_OK && isRecoding) {
            isRecoding = false;
            String mCode = "";
            List<String> matches = data
                    .getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
            // Uses the first match and removes every space from it.
            String temp_Recoding, return_Recording = matches.get(0);
            return_Recording = return_Recording.replaceAll("[ ]", "");
            try {
                // if code
                int transcode = Integer.parseInt(return_Recording);
                return_Recording = String.valueOf(transcode);

                if (return_Recording.length() > 5)
                    throw new Exception();
                else
                    mCode = return_Recording;

            } catch (Exception e) {
                // if keyword
                if (return_Recording != null
                        && !return_Recording.equals("")) {
                    // Tries the keyword lookup, then the HK lookup, then the CN lookup; the first
                    // non-empty answer becomes the code.
                    temp_Recoding = VoiceHandler
                            .getSearchKeywordFile(return_Recording);
                    if (temp_Recoding == null
                            || temp_Recoding.equals(""))
                        temp_Recoding = VoiceHandler
                                .getSearchFile_HK(return_Recording);
                    if (temp_Recoding == null
                            || temp_Recoding.equals(""))
                        temp_Recoding = VoiceHandler
                                .getSearchFile_CN(return_Recording);

                    if (temp_Recoding == null
                            || temp_Recoding.equals("")) {
                        Toast toast = Toast
                                .makeText(
                                        MQS.overall_context,
                                        R.string.recognition_cannotRecoding,
                                        Toast.LENGTH_LONG);
                        toast.show();
                    } else {
                        mCode = temp_Recoding;
                    }
                }
            }
            // onChange runs only when a code was found, so a failed lookup keeps the current code.
            if (!mCode.equals(""))
                onChange(mCode);

        }
    }

    @Override
    public void onClick(View arg0) {

        switch (arg0.getId()) {
            // Refreshes the index bar and sends 201 to the visible page.
            case R.id.refresh:
                indexBar.refreshContent();
                if (childFM != null) {
                    childFM.mHandler.sendEmptyMessage(201);
                }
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
                // Registers this fragment for back handling before opening the search bar, so
                // onBackPressed can close it.
                backHandlerInterface.setBaseSelectedFragment(this);
                showPopupBar(true);
                break;
            case R.id.dual_quote:
                MQS.switchFragment(MQS.overall_activity, R.id.main_content,
                        new QuoteDualSSMainFM());
                break;
            case R.id.alert:
                // Twenty or more alerts shows the limit toast, 0 to 19 opens the alert popup, and
                // a negative count (not yet loaded) does nothing.
                if (MQS.matchingAlertCount >= 20) {
                    CharSequence str = MQS.overall_resources
                            .getString(R.string.alert_msg_limit);
                    Toast toast = Toast.makeText(MQS.overall_context, str,
                            Toast.LENGTH_SHORT);
                    toast.show();
                } else if (MQS.matchingAlertCount >= 0) {
                    mAlertView = PriceAlertSSMainFM
                            .showAlertView(mAlertView,
                                    0,
                                    null,
                                    MQS.searchCode, nameStr, null, null,
                                    'A');
                    if (mAlertView != null && mAlertView.isShowing()) {
                        LinearLayout callprice = (LinearLayout) mAlertView.getContentView().findViewById(R.id.tb_callprice);
                        switch (codeType) {
                            case 2:
                                callprice.setVisibility(View.VISIBLE);
                                break;
                            default:
                                callprice.setVisibility(View.GONE);
                                break;
                        }
                    }
                }
                break;
            case R.id.add_protfolio:
                // One popup is reused: a click while it is showing closes it, and otherwise it
                // reopens it for the current code and name.
                if (mAddWindow != null) {
                    if (mAddWindow.isShowing())
                        mAddWindow.dismiss();
                    else {
                        mAddWindow.showAddWindow(MQS.searchCode, nameStr,
                                MQS.isAShare);
                    }
                } else {
                    mAddWindow = new AddToPortfolioPop();
                    mAddWindow.showAddWindow(MQS.searchCode, nameStr,
                            MQS.isAShare);
                }
                break;

            default:

                break;
        }
    }

    @Override
    public void onChange(String code) {
        // The old code's market type is recorded before setIsACode runs, so the next 1992 can tell
        // whether the pager must be rebuilt.
        lastCodeType = MQS.isAShare;
        boolean wasSubscribed = !MQS.isAShare
                || MQS.getAShareType() == MQS.AShare_Type.ASHARE_STREAMING;
        MQS.searchCode = code;
        MQS.setIsACode();
        // Removal happens only for HK codes or streaming A-shares, which are the cases
        // sendSSAndHttpRequest subscribes. BMP A-shares are fetched once and have nothing to
        // remove. The check uses the previous code's market. REMOVEREQUEST is sent to the child
        // page only in these cases.
        if (wasSubscribed) {
            removeQuoteRequest(codes, fieldList);
            if (childFM != null) {
                childFM.mHandler.sendEmptyMessage(REMOVEREQUEST);
            }
        }
        // Allows the 1992 handler to rebuild the pager once if the new code's market type differs.
        isfirst = true;
        sendSSAndHttpRequest();
    }

    @Override
    public void onDismiss() {
        // Closing the keyboard popup also hides the search bar and shade.
        showPopupBar(false);
    }

    /**
     * Runs before every request, so the previous code's name and reminder cannot appear for the
     * new code.
     */
    private void clearAll() {
        codes.clear();
        nameStr = "";
        eventReminder = null;
    }

    public void sendSSAndHttpRequest() {
        clearAll();
        // HK codes and streaming A-shares subscribe to fields 2, 3 and 4, plus 315 for A-shares or
        // 223, 422 and 435 for others. updateType "1" passes "2" as the last argument, and every
        // other value passes "1". BMP A-shares instead send one request on a new thread with the
        // localized name format.
        if (!(MQS.isAShare && MQS.getAShareType() == MQS.AShare_Type.ASHARE_BMP)) {
            fieldList = new ArrayList<String>();
            for (String id : fid)
                fieldList.add(id);

            if (MQS.isAShare) {
                codes.add(MQS.searchCode);
                fieldList.add("315");
            } else {
                codes.add(MQS.searchCode);
                fieldList.add("223");
                for (String id : fid_vcmcas) {
                    fieldList.add(id);
                }

            }

            if (SettingHandler.updateType.equals("1")) {
                sendQuoteRequest(codes, fieldList, "2");
            } else {
                sendQuoteRequest(codes, fieldList, "1");
            }
        } else {
            new Thread() {
                public void run() {
                    String format = MQS.overall_resources
                            .getString(R.string.ashare_quote_name);
                    ConnectionTool.sendQuoteRequestBmp(format,
                            MQS.searchCode);
                }
            }.start();
        }
    }

    /**
     * Always closes the search bar, clears the registered back-handling fragment and returns true.
     */
    @Override
    public boolean onBackPressed() {
        showPopupBar(false);
        backHandlerInterface.setBaseSelectedFragment(null);
        return true;
    }

    /**
     * Adds an HK code to MQS.watchListCode after confirmation. A code without a received name gets
     * the invalid message, a listed code gets the exists message, and a list with 20 or more
     * entries gets the limit message; only the confirm button of the add dialog calls
     * addWatchList.
     */
    private class addPortfolioListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            AlertDialog.Builder builder = new AlertDialog.Builder(MQS.overall_activity);
            if (nameStr != null && !nameStr.equals("")) {
                if (MQS.watchListCode.contains(MQS.searchCode)) {
                    builder.setTitle(null)
                            .setMessage(MQS.overall_resources.getString(R.string.code_exist))
                            .setCancelable(false)
                            .setPositiveButton(MQS.overall_resources.getString(R.string.confirm), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                }
                            });
                    AlertDialog alert = builder.create();
                    alert.show();
                } else {
                    if (MQS.watchListCode.size() >= 20) {
                        builder.setTitle(null)
                                .setMessage(MQS.overall_resources.getString(R.string.max_code_reach))
                                .setCancelable(false)
                                .setPositiveButton(MQS.overall_resources.getString(R.string.confirm), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                    }
                                });
                        AlertDialog alert = builder.create();
                        alert.show();
                    } else {
                        builder.setTitle(MQS.overall_resources.getString(R.string.add))
                                .setMessage(MQS.overall_resources.getString(R.string.add_confirm))
                                .setCancelable(false)
                                .setPositiveButton(MQS.overall_resources.getString(R.string.confirm), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        MQS.addWatchList(MQS.searchCode, MQS.isAShare);
                                    }
                                })
                                .setNegativeButton(MQS.overall_resources.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                    }
                                });
                        AlertDialog alert = builder.create();
                        alert.show();
                    }

                }

            } else {
                builder.setTitle(null)
                        .setMessage(MQS.overall_resources.getString(R.string.invalid_cannot_add))
                        .setCancelable(false)
                        .setPositiveButton(MQS.overall_resources.getString(R.string.confirm), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                            }
                        });
                AlertDialog alert = builder.create();
                alert.show();
            }
        }
    }

    /**
     * Same checks as addPortfolioListener but against MQS.aShareWatchListCode. Confirming calls
     * addAShareWatchList with only the code, since the list is A-share only.
     */
    private class addASharePortfolioListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            AlertDialog.Builder builder = new AlertDialog.Builder(MQS.overall_activity);
            if (nameStr != null && !nameStr.equals("")) {
                if (MQS.aShareWatchListCode.contains(MQS.searchCode)) {
                    builder.setTitle(null)
                            .setMessage(MQS.overall_resources.getString(R.string.code_exist))
                            .setCancelable(false)
                            .setPositiveButton(MQS.overall_resources.getString(R.string.confirm), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                }
                            });
                    AlertDialog alert = builder.create();
                    alert.show();
                } else {
                    if (MQS.aShareWatchListCode.size() >= 20) {
                        builder.setTitle(null)
                                .setMessage(MQS.overall_resources.getString(R.string.max_code_reach))
                                .setCancelable(false)
                                .setPositiveButton(MQS.overall_resources.getString(R.string.confirm), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                    }
                                });
                        AlertDialog alert = builder.create();
                        alert.show();
                    } else {
                        builder.setTitle(MQS.overall_resources.getString(R.string.add))
                                .setMessage(MQS.overall_resources.getString(R.string.add_confirm))
                                .setCancelable(false)
                                .setPositiveButton(MQS.overall_resources.getString(R.string.confirm), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        MQS.addAShareWatchList(MQS.searchCode);
                                    }
                                })
                                .setNegativeButton(MQS.overall_resources.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                    }
                                });
                        AlertDialog alert = builder.create();
                        alert.show();
                    }

                }

            } else {
                builder.setTitle(null)
                        .setMessage(MQS.overall_resources.getString(R.string.invalid_cannot_add))
                        .setCancelable(false)
                        .setPositiveButton(MQS.overall_resources.getString(R.string.confirm), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                            }
                        });
                AlertDialog alert = builder.create();
                alert.show();
            }
        }
    }
}
