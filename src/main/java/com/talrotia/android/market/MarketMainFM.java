/*
 * Shows a market screen with a horizontal tab menu whose selected tab decides which child content
 * fragment fills R.id.market_content. A tap on a tab sets currentIndex and, for some tabs,
 * MQS.market_type. If the tab differs from lastIndex, the tap moves the menu highlight and calls
 * changeMenu, which builds a new child fragment and swaps it in. Pushed quote data arriving in
 * _refresh is passed on to the current child's handler, and the refresh button asks the child to
 * reload through changeCode. The fragment registers itself as MQS.currentMainFragment on creation
 * and on every resume, and refresh and btn_chart are static, so they hold the views of the last
 * inflated instance.
 */
package com.talrotia.android.market;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.dorravio.android.R;
import com.talrotia.android.ashare.AShareTool;
import com.talrotia.android.baseclass.BaseFragment;
import com.talrotia.android.baseclass.RefreshContentFragment;
import com.talrotia.components.CustomHorizontalScrollView;
import com.talrotia.components.TransTextView;
import com.talrotia.global.MQS;
import com.talrotia.storage.struct.DataStruct;

import java.util.List;

/**
 * 大市
 */
public class MarketMainFM extends BaseFragment implements View.OnClickListener {

    private View view;
    public static ImageView refresh;
    public static ImageView btn_chart;

    private LinearLayout scroll_ll;
    private TransTextView[] btn_titles;

    private CustomHorizontalScrollView scrollmenu;
    private ImageView scrollmenu_left, scrollmenu_right;

    private RefreshContentFragment childFM = null;

    /**
     * Tab positions, in the same order as the children of scroll_ll and btn_titles; they are used
     * as currentIndex and lastIndex and mapped to child fragment classes in changeMenu.
     */
    private final int INDEX = 0,
            TOP_STOCK = 1,
            TOP_WARRANT = 2,
            TOP_CBBC = 3,
            BLUE_INDEX = 4,
            HSHARE = 5,
            CEI = 6,
            AH = 7,
            SOUTHBOUND = 8;
    /**
     * lastIndex is the tab whose content is currently shown; a tap only rebuilds the child when
     * the tapped tab differs from it, so tapping the active tab does nothing.
     */
    private int currentIndex = 0, lastIndex = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        MQS.currentMainFragment = this;
        // The layout is inflated without a parent, and initView then looks up every control from
        // this root.
        view = inflater.inflate(R.layout.market_main_layout, null);
        initView();
        return view;
    }

    private void initView() {
        if (view != null) {
            // Whatever lastIndex holds, a freshly built view always opens on the INDEX tab,
            // because the posted runnable below switches to currentIndex.
            currentIndex = INDEX;
            RelativeLayout scroll_line = (RelativeLayout) view.findViewById(R.id.scroll_line);
            AShareTool.reSizeView(scroll_line);
            scroll_ll = (LinearLayout) view.findViewById(R.id.scroll_ll);
            scrollmenu = (CustomHorizontalScrollView) view.findViewById(R.id.scrollmenu);
            scrollmenu_left = (ImageView) view.findViewById(R.id.scrollmenu_left);
            scrollmenu_right = (ImageView) view.findViewById(R.id.scrollmenu_right);

            scrollmenu.setIv_left(scrollmenu_left);
            scrollmenu.setIv_right(scrollmenu_right);
            scrollmenu_left.setVisibility(CustomHorizontalScrollView.INVISIBLE);

            // One title per child of scroll_ll; each child must be a TransTextView, and
            // R.array.menu_sector needs at least this many entries or the loop below indexes past
            // the array.
            int btnCount = scroll_ll.getChildCount();
            btn_titles = new TransTextView[btnCount];
            String[] btn_strs = MQS.overall_resources.getStringArray(R.array.menu_sector);

            for (int i = 0; i < btnCount; i++) {
                btn_titles[i] = (TransTextView) scroll_ll.getChildAt(i);
                btn_titles[i].setText(btn_strs[i]);
                btn_titles[i].setOnClickListener(this);
            }
            refresh = (ImageView) view.findViewById(R.id.refresh);
            btn_chart = (ImageView) view.findViewById(R.id.btn_chart);
            AShareTool.initScrollMenu(btn_titles, lastIndex);
            // Posted so that it runs after layout, when computeHorizontalScrollRange reflects the
            // measured buttons; the right arrow shows only when the menu is at least as wide as
            // the screen and so can scroll.
            view.post(new Runnable() {
                public void run() {
                    if (MQS.screenWidth <= scrollmenu.computeHorizontalScrollRange()) {
                        scrollmenu_right.setVisibility(View.VISIBLE);
                    } else {
                        scrollmenu_right.setVisibility(View.INVISIBLE);
                    }
                    AShareTool.responseOnClinkMenuNum(scrollmenu, scrollmenu_left, btn_titles, currentIndex, lastIndex);
                    // First load of child content; lastIndex is then set so that a later tap on
                    // the same tab is ignored.
                    changeMenu(currentIndex);
                    lastIndex = currentIndex;
                }
            });

            refresh.setOnClickListener(this);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        MQS.currentMainFragment = this;
    }

    @Override
    public void _refresh(List<DataStruct> dataStructList) {
        // Empty pushes are dropped, and so are pushes that arrive before any child exists;
        // otherwise the list travels as the message object to the child's own mHandler.
        if (dataStructList.size() != 0 && childFM != null) {
            childFM.mHandler.sendMessage(Message.obtain(childFM.mHandler, 0x2D1DE802, dataStructList));
        }
    }

    @Override
    public void _refreshUI(Message msg) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.refresh:
                // Asks the current child to reload; in MarketSouthboundBmpFrag, changeCode clears
                // the list and sends a new request.
                childFM.changeCode("");
                break;
            case R.id.scrollmenu_Market_indexes:
                currentIndex = INDEX;
                if (currentIndex != lastIndex) {
                    AShareTool.responseOnClinkMenuNum(scrollmenu, scrollmenu_left, btn_titles, currentIndex, lastIndex);
                    changeMenu(currentIndex);
                    lastIndex = currentIndex;
                }
                break;
            case R.id.scrollmenu_Market_top20stock:
                // The three top-20 tabs and the three index tabs write MQS.market_type before the
                // comparison, so the value is set even when the tab is already active. The index,
                // AH and southbound tabs leave it as it was.
                MQS.market_type = "stk";
                currentIndex = TOP_STOCK;
                if (currentIndex != lastIndex) {
                    AShareTool.responseOnClinkMenuNum(scrollmenu, scrollmenu_left, btn_titles, currentIndex, lastIndex);
                    changeMenu(currentIndex);
                    lastIndex = currentIndex;
                }
                break;
            case R.id.scrollmenu_Market_top20warrant:
                MQS.market_type = "war";
                currentIndex = TOP_WARRANT;
                if (currentIndex != lastIndex) {
                    AShareTool.responseOnClinkMenuNum(scrollmenu, scrollmenu_left, btn_titles, currentIndex, lastIndex);
                    changeMenu(currentIndex);
                    lastIndex = currentIndex;
                }
                break;
            case R.id.scrollmenu_Market_top20cbbc:
                MQS.market_type = "cbbc";
                currentIndex = TOP_CBBC;
                if (currentIndex != lastIndex) {
                    AShareTool.responseOnClinkMenuNum(scrollmenu, scrollmenu_left, btn_titles, currentIndex, lastIndex);
                    changeMenu(currentIndex);
                    lastIndex = currentIndex;
                }
                break;
            case R.id.scrollmenu_Market_hsi:
                MQS.market_type = "hsi";
                currentIndex = BLUE_INDEX;
                if (currentIndex != lastIndex) {
                    AShareTool.responseOnClinkMenuNum(scrollmenu, scrollmenu_left, btn_titles, currentIndex, lastIndex);
                    changeMenu(currentIndex);
                    lastIndex = currentIndex;
                }
                break;
            case R.id.scrollmenu_Market_hshares:
            	MQS.market_type = "hfi";
                currentIndex = HSHARE;
                if (currentIndex != lastIndex) {
                    AShareTool.responseOnClinkMenuNum(scrollmenu, scrollmenu_left, btn_titles, currentIndex, lastIndex);
                    changeMenu(currentIndex);
                    lastIndex = currentIndex;
                }
                break;
            case R.id.scrollmenu_Market_cei:
            	MQS.market_type = "cci";
                currentIndex = CEI;
                if (currentIndex != lastIndex) {
                    AShareTool.responseOnClinkMenuNum(scrollmenu, scrollmenu_left, btn_titles, currentIndex, lastIndex);
                    changeMenu(currentIndex);
                    lastIndex = currentIndex;
                }
                break;
            case R.id.scrollmenu_Market_ah:
                currentIndex = AH;
                if (currentIndex != lastIndex) {
                    AShareTool.responseOnClinkMenuNum(scrollmenu, scrollmenu_left, btn_titles, currentIndex, lastIndex);
                    changeMenu(currentIndex);
                    lastIndex = currentIndex;
                }
                break;
            case R.id.scrollmenu_Market_south:
                currentIndex = SOUTHBOUND;
                if (currentIndex != lastIndex) {
                    AShareTool.responseOnClinkMenuNum(scrollmenu, scrollmenu_left, btn_titles, currentIndex, lastIndex);
                    changeMenu(currentIndex);
                    lastIndex = currentIndex;
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void changeMenu(int chose) {

        // The chart button is shown only on the INDEX tab (position 0) and is removed from layout
        // on every other tab.
        btn_chart.setVisibility(chose == 0 ? View.VISIBLE : View.GONE);

        // Every switch creates a new child instance. Tabs that share a class differ only in the
        // MQS.market_type set in onClick, for example "stk", "war" or "cbbc" for MarketTop20Frag.
        // An unknown position keeps the previous child.
        switch (chose) {
            case INDEX:
                childFM = new MarketIndexFrag();
                break;
            case TOP_STOCK:
            case TOP_WARRANT:
            case TOP_CBBC:
                childFM = new MarketTop20Frag();
                break;
            case BLUE_INDEX:
            case HSHARE:
            case CEI:
                childFM = new MarketHSIFrag();
                break;
            case AH:
                childFM = new MarketAhFrag();
                break;
            case SOUTHBOUND:
                childFM = new marketSouthboundSSFrag();
                break;
            default:
                break;
        }

        // The new child replaces whatever is in R.id.market_content, and _refresh and the refresh
        // button act on it from now on.
        MQS.switchFragment(this, R.id.market_content, childFM);
    }
}
