/*
 * Hosts a scrollable bar of seven A-share tabs and swaps a fresh child fragment into the content
 * frame for the selected tab. The selected and previous indices are static, so a recreated
 * instance reopens the last tab: initView highlights lastIndex and, after layout, loads
 * currentIndex. Pushed data arriving in _refresh goes to the active child's handler. The refresh
 * button asks that child to reload through changeCode(null). Clicking a tab other than the current
 * one updates the menu, replaces the child and then records the index as lastIndex.
 */
package com.talrotia.android.ashare;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.dorravio.android.R;
import com.talrotia.android.baseclass.BaseFragment;
import com.talrotia.android.baseclass.RefreshContentFragment;
import com.talrotia.components.CustomHorizontalScrollView;
import com.talrotia.components.TransTextView;
import com.talrotia.global.MQS;
import com.talrotia.global.SettingHandler;
import com.talrotia.storage.struct.DataStruct;

import java.util.List;

public class AShareSSMainFM extends BaseFragment implements View.OnClickListener {
    private View view;
    /**
     * Tab indices used by onClick and changeMenu and stored in currentIndex and lastIndex.
     */
    private static final int RANKING = 0;
    private static final int CONSTITUENTS = 1;
    private static final int INDUSTRY = 2;
    private static final int AH = 3;
    private static final int NORTHBOUND = 4;
    private static final int QUOTA = 5;
    private static final int RISK_ALERT = 6;
    /**
     * Static, so the selection is shared by every instance and outlives the view.
     */
    public static int currentIndex = 0;
    /**
     * Starts at 0, the same as currentIndex. On first show the post block therefore still loads
     * RANKING.
     */
    public static int lastIndex;
    private ImageView scrollmenu_left;
    private ImageView scrollmenu_right;
    private LinearLayout scroll_ll;
    private TransTextView[] btn_titles;
    /**
     * Stays null until the first changeMenu, so handlers check it before use.
     */
    private RefreshContentFragment childFM = null;

    private CustomHorizontalScrollView scrollmenu;
    private ImageView refresh;
    private FrameLayout ashareContent;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Registers itself as the current main fragment before any view work.
        MQS.currentMainFragment = this;
        view = inflater.inflate(R.layout.ashare_main, container, false);
        initView();
        return view;
    }

    /**
     * 初始化界面
     */
    private void initView() {
        if (view == null) {
            return;
        }
        RelativeLayout scroll_line = (RelativeLayout) view.findViewById(R.id.scroll_line);
        ViewGroup.LayoutParams params = scroll_line.getLayoutParams();
        // If MQS.resize is fractional, the compound assignment truncates back to int: 45 × 1.5 =
        // 67.5 becomes 67.
        params.height *= MQS.resize;
        scroll_line.setLayoutParams(params);

        scroll_ll = (LinearLayout) view.findViewById(R.id.scroll_ll);
        scrollmenu = (CustomHorizontalScrollView) view.findViewById(R.id.scrollmenu);
        scrollmenu_left = (ImageView) view.findViewById(R.id.scrollmenu_left);
        scrollmenu_right = (ImageView) view.findViewById(R.id.scrollmenu_right);
        scrollmenu.setIv_left(scrollmenu_left);
        scrollmenu.setIv_right(scrollmenu_right);
        // Hidden at first because the menu opens scrolled to its left end.
        scrollmenu_left.setVisibility(View.INVISIBLE);
        scrollmenu_left.setOnClickListener(this);
        scrollmenu_right.setOnClickListener(this);

        // Every child of scroll_ll is cast to TransTextView. A child of any other type throws
        // ClassCastException.
        int btnCount = scroll_ll.getChildCount();
        btn_titles = new TransTextView[btnCount];
        for (int i = 0; i < btnCount; i++) {
            btn_titles[i] = (TransTextView) scroll_ll.getChildAt(i);
            btn_titles[i].setOnClickListener(this);
        }

        ashareContent = (FrameLayout) view.findViewById(R.id.ashare_content);
        refresh = (ImageView) view.findViewById(R.id.refresh);
        refresh.setOnClickListener(this);


        AShareTool.initScrollMenu(btn_titles, lastIndex);
        // Posting waits until layout has run, so computeHorizontalScrollRange reports a measured
        // width. The right arrow shows only when the tabs are at least as wide as the screen.
        view.post(new Runnable() {
            @Override
            public void run() {
                int screenWidth = MQS.screenWidth;
                if (screenWidth <= scrollmenu.computeHorizontalScrollRange()) {
                    scrollmenu_right.setVisibility(View.VISIBLE);
                } else {
                    scrollmenu_right.setVisibility(View.INVISIBLE);
                }
                AShareTool.responseOnClinkMenuNum(scrollmenu, scrollmenu_left, btn_titles, currentIndex, lastIndex);
                changeMenu(currentIndex);
                // Set after changeMenu, so the later tab clicks compare against the tab now shown.
                lastIndex = currentIndex;
            }
        });
        // The manual refresh button appears only in update type "0".
        if (SettingHandler.updateType.equals("0")) {
            refresh.setVisibility(View.VISIBLE);
        } else {
            refresh.setVisibility(View.GONE);
        }
    }

    /**
     * 实时推送接受数据处理方法.
     */
    public void _refresh(List<DataStruct> ds) {
        // Empty pushes are dropped. Otherwise MQS.isRefresh is set even when no child exists.
        if (ds.size() != 0) {
            MQS.isRefresh = true;
            if (childFM != null)
                childFM.mHandler.sendMessage(Message.obtain(childFM.mHandler, 756934658, ds));
        }
    }

    @Override
    public void _refreshUI(Message addr) {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.refresh:
                if (childFM != null)
                    childFM.changeCode(null);
                break;
            case R.id.ranking:
                currentIndex = RANKING;
                // Clicking the tab already shown does nothing, so the child is not rebuilt.
                if (currentIndex != lastIndex) {
                    AShareTool.responseOnClinkMenuNum(scrollmenu, scrollmenu_left, btn_titles, currentIndex, lastIndex);
                    changeMenu(currentIndex);
                    lastIndex = currentIndex;
                }
                break;
            case R.id.constituents:
                currentIndex = CONSTITUENTS;
                if (currentIndex != lastIndex) {
                    AShareTool.responseOnClinkMenuNum(scrollmenu, scrollmenu_left, btn_titles, currentIndex, lastIndex);
                    changeMenu(currentIndex);
                    lastIndex = currentIndex;
                }
                break;
            case R.id.industry:
                currentIndex = INDUSTRY;
                if (currentIndex != lastIndex) {
                    AShareTool.responseOnClinkMenuNum(scrollmenu, scrollmenu_left, btn_titles, currentIndex, lastIndex);
                    changeMenu(currentIndex);
                    lastIndex = currentIndex;
                }
                break;
            case R.id.ah:
                currentIndex = AH;
                if (currentIndex != lastIndex) {
                    AShareTool.responseOnClinkMenuNum(scrollmenu, scrollmenu_left, btn_titles, currentIndex, lastIndex);
                    changeMenu(currentIndex);
                    lastIndex = currentIndex;
                }
                break;
            case R.id.northbound:
                currentIndex = NORTHBOUND;
                if (currentIndex != lastIndex) {
                    AShareTool.responseOnClinkMenuNum(scrollmenu, scrollmenu_left, btn_titles, currentIndex, lastIndex);
                    changeMenu(currentIndex);
                    lastIndex = currentIndex;
                }
                break;
            case R.id.quota:
                currentIndex = QUOTA;
                if (currentIndex != lastIndex) {
                    AShareTool.responseOnClinkMenuNum(scrollmenu, scrollmenu_left, btn_titles, currentIndex, lastIndex);
                    changeMenu(currentIndex);
                    lastIndex = currentIndex;
                }
                break;
            case R.id.risk_alert:
                currentIndex = RISK_ALERT;
                if (currentIndex != lastIndex) {
                    AShareTool.responseOnClinkMenuNum(scrollmenu, scrollmenu_left, btn_titles, currentIndex, lastIndex);
                    changeMenu(currentIndex);
                    lastIndex = currentIndex;
                }
                break;
            case R.id.scrollmenu_left:
                // Scrolls the menu one step in that direction.
                scrollmenu.arrowScroll(View.FOCUS_LEFT);
                break;
            case R.id.scrollmenu_right:
                scrollmenu.arrowScroll(View.FOCUS_RIGHT);
                break;
            default:
                break;
        }
    }

    /**
     * Each call builds a new child instance. An unknown index leaves childFM unchanged and
     * switches to it again, which could be null on a first call.
     */
    public void changeMenu(int whichClick) {
        switch (whichClick) {
            case RANKING:
                childFM = new AShareRankingSSFrag();
                break;
            case CONSTITUENTS:
                childFM = new AShareConstituentsSSFrag();
                break;
            case INDUSTRY:
                childFM = new AShareIndustrySSpFrag();
                break;
            case AH:
                childFM = new AShareAhSSFrag();
                break;
            case NORTHBOUND:
                childFM = new AShareNorthboundSSFrag();
                break;
            case QUOTA:
                childFM = new AShareQuotaSSFrag();
                break;
            case RISK_ALERT:
                childFM = new AShareRiskAlertSSFrag();
                break;
            default:
                break;
        }
        MQS.switchFragment(this, R.id.ashare_content, childFM);

    }
}
