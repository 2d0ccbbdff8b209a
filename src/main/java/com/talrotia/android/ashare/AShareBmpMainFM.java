/*
 * Hosts the A-share section: a horizontally scrolling row of seven tabs above a content frame
 * holding one child fragment. A tab click creates a new child in changeMenu and places it in
 * ashare_content with MQS.switchFragment. The static currentIndex and lastIndex carry the selected
 * tab over to any later instance of this class, and initView reopens that tab once the view has
 * been laid out. Data delivered to _refresh is passed unchanged to the child's handler. The
 * refresh icon asks the child to reload through changeCode(null).
 */
package com.talrotia.android.ashare;

import android.annotation.SuppressLint;
import android.app.Activity;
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
import com.talrotia.android.market.MarketAhBMPFrag;
import com.talrotia.components.CustomHorizontalScrollView;
import com.talrotia.components.TransTextView;
import com.talrotia.global.MQS;
import com.talrotia.storage.struct.DataStruct;
import com.talrotia.utilities.LogUtil;

import java.util.List;

@SuppressLint("NewApi")
public class AShareBmpMainFM extends BaseFragment implements View.OnClickListener {
    private LinearLayout scroll_ll;
    private CustomHorizontalScrollView scrollmenu;
    private ImageView scrollmenu_left, scrollmenu_right;
    /**
     * Static, so the selected tab is shared by all instances and survives the fragment being
     * recreated. lastIndex is the tab currently shown, and it suppresses reloading when the same
     * tab is clicked again.
     */
    public static int currentIndex = 0;
    public static int lastIndex = 0;
    private TransTextView[] btn_titles;
    /**
     * Tab indexes handed to changeMenu and AShareTool. btn_titles holds scroll_ll's children in
     * layout order, and onClick maps each tab id to one of these values.
     */
    private static final int RANKING = 0;
    private static final int CONSTITUENTS = 1;
    private static final int INDUSTRY = 2;
    private static final int AH = 3;
    private static final int NORTHBOUND = 4;
    private static final int QUOTA = 5;
    private static final int RISK_ALERT = 6;
    private FrameLayout ashareContent;
    private ImageView refresh;
    private View view;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LogUtil.d("Barry", "AShareBmpMainFM onCreateView");
        // Registers this instance as MQS.currentMainFragment before its view is built.
        MQS.currentMainFragment = this;
        view = inflater.inflate(R.layout.ashare_main, container, false);
        initView();
        return view;
    }
    private void initView() {
        if (view != null) {
            RelativeLayout scroll_line = (RelativeLayout) view.findViewById(R.id.scroll_line);
            AShareTool.reSizeView(scroll_line);
            scroll_ll = (LinearLayout) view.findViewById(R.id.scroll_ll);
            scrollmenu = (CustomHorizontalScrollView) view.findViewById(R.id.scrollmenu);
            scrollmenu_left = (ImageView) view.findViewById(R.id.scrollmenu_left);
            scrollmenu_right = (ImageView) view.findViewById(R.id.scrollmenu_right);
            scrollmenu.setIv_left(scrollmenu_left);
            scrollmenu.setIv_right(scrollmenu_right);
            scrollmenu_left.setVisibility(View.INVISIBLE);
            scrollmenu_left.setOnClickListener(this);
            scrollmenu_right.setOnClickListener(this);
            // Every child of scroll_ll is cast to TransTextView, so the layout must contain only
            // such views there. Each child also gets this fragment as its click listener.
            int btnCount = scroll_ll.getChildCount();
            btn_titles = new TransTextView[btnCount];
            for (int i = 0; i < btnCount; i++) {
                btn_titles[i] = (TransTextView) scroll_ll.getChildAt(i);
                btn_titles[i].setOnClickListener(this);
            }

            ashareContent = (FrameLayout) view.findViewById(R.id.ashare_content);
            refresh = (ImageView) view.findViewById(R.id.refresh);
            refresh.setOnClickListener(this);

            // The tab row is initialised with lastIndex, the tab shown before.
            AShareTool.initScrollMenu(btn_titles, lastIndex);
            // Deferred with post until the view has been laid out, so computeHorizontalScrollRange
            // reflects the measured tabs. The right arrow is shown when the tabs are at least as
            // wide as the screen. Then the stored tab is highlighted and opened.
            view.post(new Runnable() {
                @Override
                public void run() {
                    if (MQS.screenWidth <= scrollmenu.computeHorizontalScrollRange()) {
                        scrollmenu_right.setVisibility(View.VISIBLE);
                    } else {
                        scrollmenu_right.setVisibility(View.INVISIBLE);
                    }
                    AShareTool.responseOnClinkMenuNum(scrollmenu, scrollmenu_left, btn_titles, currentIndex, lastIndex);
                    changeMenu(currentIndex);
                    lastIndex = currentIndex;
                }
            });
        }

    }
    
    public void _refresh(List<DataStruct> dataStructList) {
        // An empty list is dropped, and nothing is sent while childFM is null. Otherwise the list
        // becomes the obj of a message with the given what code on the child's mHandler.
        if (dataStructList.size() != 0) {
            // forward the incoming data to the active child fragment
            if(childFM != null)childFM.mHandler.sendMessage(Message.obtain(childFM.mHandler, 756934658, dataStructList));
        }
    }

    public void _refreshUI(Message msg) {
        
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        	case R.id.refresh:
        	    // Passes null to the current child's changeCode, which in the AH list fragments
        	    // clears the rows and requests them again.
        	    if(childFM != null)childFM.changeCode(null);
        		break;
            case R.id.ranking:
                // currentIndex is set even when this tab is already selected. The menu update and
                // child switch happen only when the index changes, and lastIndex then follows it.
                currentIndex = RANKING;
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
                // The arrow icons scroll the tab row one step to the left or right.
                scrollmenu.arrowScroll(View.FOCUS_LEFT);
                break;
            case R.id.scrollmenu_right:
                scrollmenu.arrowScroll(View.FOCUS_RIGHT);
                break;
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    public void onDetach() {
        super.onDetach();
    }
    
    @Override
    public void changeMenu(int index) {
        // Each call creates a new child, so earlier list state is not kept. An index outside the
        // seven cases leaves childFM unchanged, but it is still passed to switchFragment.
        switch (index) {
            case RANKING:
                childFM = new AShareRankingBmpFrag();
                break;
            case CONSTITUENTS:
                childFM = new AShareConstituentsBmpFrag();
                break;
            case INDUSTRY:
                childFM = new AShareIndustryBmpFrag();
                break;
            case AH:
                // The AH tab opens MarketAhBMPFrag from the market package.
                childFM = new MarketAhBMPFrag();
                break;
            case NORTHBOUND:
                childFM = new AShareNorthboundBmpFrag();
                break;
            case QUOTA:
                childFM = new AShareQuotaBmpFrag();
                break;
            case RISK_ALERT:
                childFM= new AShareRiskAlertBmpFrag();
                break;
        }
        MQS.switchFragment(this, R.id.ashare_content, childFM);
    }
}
