/*
 * Shows a list of market index rows under three tabs (local, China and global) and reloads it when
 * a tab is tapped or the parent's refresh button is pressed. Each load hides the list behind a
 * full-screen loading view. It then fetches and formats rows on a new background thread and posts
 * them to mHandler with msg.what set to the tab number. The handler accepts a reply only when
 * msg.what equals the current pageIndex, so pageIndex is the shared state that decides which reply
 * may refill listItem, rebuild the adapter and change the footer text.
 */
package com.dorravio.android;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TableRow;
import android.widget.TextView;

import com.dorravio.android.dl.MarketMain;
import com.dorravio.android.market.MarketFormatter;

import java.util.ArrayList;
import java.util.HashMap;

public class Market_indexes extends Activity
{
    /**
     * Screen width in pixels from the default display, used to size the header columns and passed
     * to every MarketIndexesAdapter.
     */
    int sreemWidth;
    TableRow tablerow_fortest;

    /**
     * Current tab as 0, 1 or 2, matching the msg.what of the reply it wants; the tab listeners
     * write it on the main thread before each load.
     */
    int pageIndex;
    LinearLayout footer;
    TextView footerTv;

    MarketFormatter mf;

    String urlString_local;
    String urlString_global;

    ListView market_indexes_listview;

    LinearLayout fullscreen_loading_style;
    
    ImageView market_indexes_local;
    ImageView market_indexes_china;
    ImageView market_indexes_global;

    /**
     * Rows shown by the list; this one list object is handed to every new adapter and only ever
     * refilled in place by mHandler.
     */
    ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();
    
    ImageView refresh;
    
    String type = "";

    Handler mHandler = new Handler()
    {
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            // listItem is refilled here on the main thread, so the adapter never sees it change
            // from another thread.
            synchronized (listItem)
            {
                // A reply for another tab, or one with no rows, leaves listItem unchanged.
                // Example: on tab 0 the user taps tab 1, so pageIndex becomes 1; if the tab-0
                // reply then arrives with what 0, neither this test nor any branch below passes,
                // and the loading view stays until the what-1 reply comes.
                if (msg.what == pageIndex && msg.obj != null)
                {
                    listItem.clear();
                    listItem.addAll((ArrayList<HashMap<String, Object>>) msg.obj);
                }
                // Each branch fires only for the current tab's reply: it swaps the loading view
                // for the list, sets a fresh adapter over listItem and sets that tab's footer
                // text. A matching reply with a null obj still shows the list, with whatever rows
                // listItem already held.
                if (msg.what == 0 && pageIndex == 0)
                {
                    fullscreen_loading_style.setVisibility(View.GONE);
                    market_indexes_listview.setVisibility(View.VISIBLE);
    
                    market_indexes_listview.setAdapter(new MarketIndexesAdapter(Market_indexes.this, listItem, sreemWidth));
                    
                    footerTv.setText(getResources().getString(R.string.tip_market_indexes_hk_dl15));
                }
                else if (msg.what == 1 && pageIndex == 1)
                {
                    fullscreen_loading_style.setVisibility(View.GONE);
                    market_indexes_listview.setVisibility(View.VISIBLE);
                    
                    market_indexes_listview.setAdapter(new MarketIndexesAdapter(Market_indexes.this, listItem, sreemWidth));
                    
                    footerTv.setText(getResources().getString(R.string.tip_market_indexes_china));
                }
                else if (msg.what == 2 && pageIndex == 2)
                {
                    fullscreen_loading_style.setVisibility(View.GONE);
                    market_indexes_listview.setVisibility(View.VISIBLE);
                    
                    market_indexes_listview.setAdapter(new MarketIndexesAdapter(Market_indexes.this, listItem, sreemWidth));
                    
                    footerTv.setText(getResources().getString(R.string.tip_market_indexes_global));
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.market_indexes);

        mf = new MarketFormatter();

        footer = new LinearLayout(this);
        footerTv = new TextView(this);

        market_indexes_local = (ImageView) findViewById(R.id.market_indexes_iv1);
        market_indexes_china = (ImageView) findViewById(R.id.market_indexes_iv2);
        market_indexes_global = (ImageView) findViewById(R.id.market_indexes_iv3);
        market_indexes_listview = (ListView) findViewById(R.id.market_indexes_listview);

        fullscreen_loading_style = (LinearLayout) findViewById(R.id.fullscreen_loading_style);
        
        // Requires the parent to be a MarketMain whose layout has a refresh view; that shared
        // button is made visible and later wired to reload the current tab.
        refresh = (ImageView) ((MarketMain) getParent()).findViewById(R.id.refresh);
        refresh.setVisibility(View.VISIBLE);

        
        
        pageIndex = 0;
        type = "L";

        // Product id "1" switches the local request, which the China tab also uses, to the
        // indexurl_rt base; the global URL always uses indexurl.
        if (ConnectionTool.userProductId.equals("1"))// rt
        {        
            urlString_local = getResources().getString(R.string.indexurl_rt) + "?type=local";
        }
        else
            // dl
            urlString_local = getResources().getString(R.string.indexurl) + "?type=local";

        urlString_global = getResources().getString(R.string.indexurl) + "?type=global";

        Display display = this.getWindowManager().getDefaultDisplay();
        sreemWidth = display.getWidth();
        System.out.println(market_indexes_listview.getWidth() + " and " + sreemWidth);

        // Header cells split the screen 2:1:1:1 using integer division; a 480 px width gives 192,
        // 96, 96 and 96.
        tablerow_fortest = (TableRow) findViewById(R.id.tablerow_fortest);
        ((TextView) tablerow_fortest.getChildAt(0)).setWidth(sreemWidth * 2 / 5);
        ((TextView) tablerow_fortest.getChildAt(1)).setWidth(sreemWidth * 1 / 5);
        ((TextView) tablerow_fortest.getChildAt(2)).setWidth(sreemWidth * 1 / 5);
        ((TextView) tablerow_fortest.getChildAt(3)).setWidth(sreemWidth * 1 / 5);

        // The footer is attached before the handler's first setAdapter call; ListView on older
        // platform releases rejects footers added after an adapter is set.
        addFooter(pageIndex);
        market_indexes_listview.addFooterView(footer, null, false);

        // First generation listItem / data of listItem
        getData("L", urlString_local);

        market_indexes_local.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View arg0)
            {
                // Tapping the tab already shown does nothing; reloading it is left to the refresh
                // button.
                if (pageIndex == 0)
                {

                }
                else
                {
                    // pageIndex is set before getData starts, so the handler accepts only this
                    // tab's result.
                    pageIndex = 0;
                    market_indexes_local.setImageResource(R.drawable.tab_local_s_selected);
                    market_indexes_china.setImageResource(R.drawable.tab_china_s_normal);
                    market_indexes_global.setImageResource(R.drawable.tab_global_s_normal);
                    getData("L", urlString_local);
                }
            }
        });

        market_indexes_china.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View arg0)
            {
                if (pageIndex == 1)
                {

                }
                else
                {
                    pageIndex = 1;
                    market_indexes_local.setImageResource(R.drawable.tab_local_s_normal);
                    market_indexes_china.setImageResource(R.drawable.tab_china_s_selected);
                    market_indexes_global.setImageResource(R.drawable.tab_global_s_normal);
                    // The China tab requests the same local URL and differs only in asking the
                    // formatter for China rows.
                    getData("C", urlString_local);
                }
            }
        });

        market_indexes_global.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View arg0)
            {
                if (pageIndex == 2)
                {

                }
                else
                {
                    pageIndex = 2;
                    market_indexes_local.setImageResource(R.drawable.tab_local_s_normal);
                    market_indexes_china.setImageResource(R.drawable.tab_china_s_normal);
                    market_indexes_global.setImageResource(R.drawable.tab_global_s_selected);
                    getData("G", urlString_global);
                }
            }
        });

        // Reloads whichever tab pageIndex names; the default case falls back to the local request.
        refresh.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                switch (pageIndex)
                {
                case 0:
                    getData("L", urlString_local);
                    break;
                case 1:
                    getData("C", urlString_local);
                    break;
                case 2:
                    getData("G", urlString_global);
                    break;
                default:
                     getData("L", urlString_local);
                }
            }
        });
    }

    /**
     * Hides the list, shows the loading view, then starts a thread that downloads url_, formats it
     * with the formatter method matching type_ and posts one Message to mHandler. Every call makes
     * its own thread and Message, and earlier requests are not cancelled, so several replies can
     * be in flight at once; the handler's pageIndex check picks which one is used. A type_ other
     * than "L", "C" or "G" sends nothing, leaving the loading view up.
     */
    private void getData(final String type_, final String url_)
    {
    	final Message msg = new Message();

        market_indexes_listview.setVisibility(View.GONE);
        fullscreen_loading_style.setVisibility(View.VISIBLE);
        Thread mThread = new Thread()
        {
            @Override
            public void run()
            {
                super.run();
                if (type_.equals("L"))
                {


                    ArrayList<HashMap<String, Object>> listItem_ = mf.formatIndexesLocal(ConnectionTool.onlyTestForNewsGetFromHttpServer(url_));
                    // The parsed rows go to the handler, which replaces the list only if the user
                    // is still on this tab, so a slow reply cannot overwrite another tab's rows.
                    msg.obj = listItem_;

                    // msg.what tells the handler which tab the data belongs to
                    msg.what = 0;
                    mHandler.sendMessage(msg);
                }
                else if (type_.equals("C"))
                {
                    ArrayList<HashMap<String, Object>> listItem_ = mf.formatIndexesChina(ConnectionTool.onlyTestForNewsGetFromHttpServer(url_));
                    msg.obj = listItem_;
                    msg.what = 1;
                    mHandler.sendMessage(msg);
                }
                else if (type_.equals("G"))
                {
                    ArrayList<HashMap<String, Object>> listItem_ = mf.formatIndexesGlobal(ConnectionTool.onlyTestForNewsGetFromHttpServer(url_));
                    msg.obj = listItem_;
                    msg.what = 2;
                    mHandler.sendMessage(msg);
                }
            }
        };
        mThread.start();
    }

    /**
     * Returns false for every key and skips Activity's own handling, so this activity never
     * consumes a key press itself.
     */
    public boolean onKeyDown(int KeyCode, KeyEvent event)
    {
        return false;
    }

    /**
     * Styles the footer and sets its text for the given tab; any value outside 0 to 2 leaves the
     * text unchanged. It adds footerTv to footer, so it is meant to run once: a second call would
     * add a view that already has a parent, which the platform rejects.
     */
    public void addFooter(int pageIndex)
    {
        footer.setOrientation(LinearLayout.HORIZONTAL);
        footer.setGravity(Gravity.LEFT + Gravity.CENTER_VERTICAL);
        footerTv.setTextSize(13);
        footerTv.setTextColor(getResources().getColor(R.color.Grey));
        if (pageIndex == 0)
        {
            footerTv.setText(getResources().getString(R.string.tip_market_indexes_hk_dl15));
        }
        else if (pageIndex == 1)
        {
            footerTv.setText(getResources().getString(R.string.tip_market_indexes_china));
        }
        else if (pageIndex == 2)
        {
            footerTv.setText(getResources().getString(R.string.tip_market_indexes_global));
        }
        footer.addView(footerTv, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
        // This later call replaces the LEFT plus CENTER_VERTICAL gravity set above.
        footer.setGravity(Gravity.CENTER);
    }
}
