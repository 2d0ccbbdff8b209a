/*
 * Hosts two child activities side by side in a ViewFlipper: the Quote screen in slot 0 and the
 * RelatedNews list in slot 1, switched by a horizontal fling. The child activities are run by the
 * group's LocalActivityManager, and their window decor views are swapped into the flipper. A
 * header index bar is fetched over HTTP on a worker thread and redrawn through mHandler on the UI
 * thread. A Timer alternates the AOI and CEI slot of that bar every two seconds. The pause state
 * and the slot shown live in static ConnectionTool fields so that onResume can restore them.
 */
package com.dorravio.android.dl;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.app.LocalActivityManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.dorravio.android.ConnectionTool;
import com.dorravio.android.Keyboard_Activity;
import com.dorravio.android.R;
import com.dorravio.android.ScrollableTabActivity;
import com.dorravio.android.portfolio.DLPortfolioFormatter;
import com.talrotia.storage.struct.QuoteQueue;
import com.talrotia.utilities.ColorArrowUtil;
import com.talrotia.utilities.StockFormatter;
import com.telvezo.Activity.BidAskTicket;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * An ActivityGroup, so child screens are embedded as views instead of being launched as separate
 * windows.
 */
public class QuoteMain_Flip extends ActivityGroup {
    private ViewFlipper flipper;
    private LocalActivityManager activityManager;
    /**
     * Number of page dots drawn by generatePageControl. The flipper holds two children after
     * onCreate, and every swap removes one child and adds one back.
     */
    private final int FLIPPER_SIZE = 2;
    private LinearLayout.LayoutParams contentViewLayoutParams;
    LinearLayout pageControl;
    private GestureDetector detector;
    Button newsContent_returnbutton;
    TextView codename;
    /**
     * Flipper slot being shown: 0 for the quote screen, 1 for the news list or news content. It
     * decides which dot is focused.
     */
    int currentIndex;
    /**
     * Toggled by index_imageview. onResume sets it to 2 when the static pause flag is set.
     */
    int indexBarState = 1;//1 for running; 2 for stop
    /**
     * The ConnectionTool.searching_code seen at the last onResume. A change resets the codename
     * label.
     */
    String searchcode = "";
    public static ArrayList<QuoteQueue> quoteQueueList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.e("error", "QuoteMain_Flip onCreate");
        super.onCreate(savedInstanceState);

        // Static list, replaced with a fresh empty list on every onCreate.
        quoteQueueList = new ArrayList<QuoteQueue>();

        setContentView(R.layout.flip_quote);

        // The detector must exist before the touch listener below forwards events to it.
        detector = new GestureDetector(this, new MyGestureDetector());
        flipper = (ViewFlipper) findViewById(R.id.ViewFlipper01);
        activityManager = getLocalActivityManager();

        newsContent_returnbutton = (Button) findViewById(R.id.newsContent_returnbutton);
        pageControl = (LinearLayout) findViewById(R.id.pageControl);
        codename = (TextView) findViewById(R.id.codename);

        currentIndex = 0;

        // Forwards raw touches on the flipper to the gesture detector. Because onDown returns
        // true, the detector keeps receiving the rest of the gesture, so onFling can fire.
        flipper.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return detector.onTouchEvent(event);
            }
        });

        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        contentViewLayoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);

        //initial of quote view
        scrollmenu_Quote_searchImage = (ImageView) findViewById(R.id.scrollmenu_Quote_searchImage);

        index_hsi_title = (TextView) findViewById(R.id.index_hsi_title);
        nominal = (TextView) findViewById(R.id.nominal);
        change = (TextView) findViewById(R.id.change);
        index_aoi_title = (TextView) findViewById(R.id.index_aoi_title);
        turnover = (TextView) findViewById(R.id.turnover);
        index_cei_title = (TextView) findViewById(R.id.index_cei_title);
        index_cei_nominal = (TextView) findViewById(R.id.index_cei_nominal);
        index_cei_change = (TextView) findViewById(R.id.index_cei_change);

        index_imageview = (ImageView) findViewById(R.id.index_imageview);
        index_qizhi_title = (TextView) findViewById(R.id.index_qizhi_title);
        index_qizhi_nominal = (TextView) findViewById(R.id.index_qizhi_nominal);
        index_qizhi_change = (TextView) findViewById(R.id.index_qizhi_change);

        index_hqi_title = (TextView) findViewById(R.id.index_hqi_title);
        index_hqi_nominal = (TextView) findViewById(R.id.index_hqi_nominal);
        index_hqi_change = (TextView) findViewById(R.id.index_hqi_change);
        hsi_linearlayout = (LinearLayout) findViewById(R.id.hsi_linearlayout);
        aoi_linearlayout = (LinearLayout) findViewById(R.id.aoi_linearlayout);
        cei_linearlayout = (LinearLayout) findViewById(R.id.cei_linearlayout);
        qizhi_linearlayout = (LinearLayout) findViewById(R.id.qizhi_linearlayout);
        hqi_linearlayout = (LinearLayout) findViewById(R.id.hqi_linearlayout);

        // The AOI slot starts visible. Handler messages 1 and 2 later toggle between AOI and CEI,
        // while the qizhi and hqi rows stay hidden.
        cei_linearlayout.setVisibility(View.GONE);
        qizhi_linearlayout.setVisibility(View.GONE);
        hqi_linearlayout.setVisibility(View.GONE);

        tip_quote_updateDate = (TextView) findViewById(R.id.tip_quote_updateDate);
        tip_submenu_dl = (LinearLayout) findViewById(R.id.tip_submenu_dl);
        tip_submenu_rt = (TextView) findViewById(R.id.tip_submenu_streaming);

        // Closes any open BidAskTicket popup through the parent before opening Keyboard_Activity.
        // The cast requires the parent to be a ScrollableTabActivity.
        scrollmenu_Quote_searchImage.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (BidAskTicket.isPoputWindow)
                    ((ScrollableTabActivity) getParent()).dismissPopupWindow();
                Intent intent = new Intent(QuoteMain_Flip.this, Keyboard_Activity.class);
                startActivity(intent);
            }
        });

        add_protfolio = (ImageView) findViewById(R.id.add_protfolio);
        add_protfolio.setOnClickListener(new addPortfolioListener());
        refresh = (ImageView) findViewById(R.id.refresh);
        refresh.setVisibility(View.VISIBLE);
        add_protfolio_Layout = (RelativeLayout.LayoutParams) add_protfolio.getLayoutParams();
        // Runs only while isPressed is false, and sets it to true before refreshing. Repeat taps
        // therefore do nothing until something clears the public flag.
        refresh.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (BidAskTicket.isPoputWindow)
                    ((ScrollableTabActivity) getParent()).dismissPopupWindow();
                if (!isPressed) {
                    isPressed = true;
                    updateCurrentData();
                }
            }

        });

        // Pause/play for the index bar. Pausing sets the static isPaused_logout flag, shows the
        // play icon and cancels the timer. Resuming clears the flag and starts a new timer.
        // onResume reads the same flag.
        index_imageview.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (indexBarState == 1) {
                    ConnectionTool.isPaused_logout = true;
                    indexBarState = 2;
                    index_imageview.setImageResource(R.drawable.indexbar_play);
                    stopTimer();
                } else {
                    ConnectionTool.isPaused_logout = false;
                    indexBarState = 1;
                    index_imageview.setImageResource(R.drawable.indexbar_pause);
                    startTimer();
                }
            }

        });

        //Setting the width of Index Bar with 2.4 blocks
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int) (ConnectionTool.ScreenWidth * 2.4 / 5), LinearLayout.LayoutParams.WRAP_CONTENT);
        // The three index rows share one params object with width ScreenWidth*2.4/5. For example,
        // a width of 480 gives 230.4, which is cast down to 230 px.
        hsi_linearlayout.setLayoutParams(params);
        aoi_linearlayout.setLayoutParams(params);
        cei_linearlayout.setLayoutParams(params);

        // Codename width is ScreenWidth*3.5/5. For example, 480 gives 336 px.
        codename.setWidth((int) (ConnectionTool.ScreenWidth * 3.5 / 5));

        newsContent_returnbutton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                backToLastParentView();
            }
        });

        // Starts Quote under the id "quote" and puts its decor view in slot 0. An empty
        // placeholder View fills slot 1, so the flipper has two children before the first swipe
        // loads the news list.
        Intent intent = new Intent(this, Quote.class);
        View view = activityManager.startActivity("quote", intent).getDecorView();
        flipper.addView(view, 0);
        flipper.addView(new View(this), 1);
        // Draws the dots with currentIndex 0, so the first dot is focused.
        generatePageControl();

        dlpf = new DLPortfolioFormatter();
        listItemIndexbar = new ArrayList<HashMap<String, String>>();
        // Sent as the code query parameter by sendRequest.
        code_hsi_aoi_cei = "HSI,AOI,CEI";//Set the code of index bar

        LinearLayout.LayoutParams indexAoi_param = (LinearLayout.LayoutParams) index_aoi_title.getLayoutParams();
        // Weight 0 keeps the AOI title out of the share of leftover row space.
        indexAoi_param.weight = 0;

        quotecount = (TextView) findViewById(R.id.quotecount);
        quotecount.setText(getResources().getString(R.string.dl15min));
    }

    //Set the timer to change the index bar
    private void startTimer() {
        // Creates a new Timer on each call. stopTimer cancels it and clears the field.
        timer = new Timer();
        // The first run is after 1000 ms, then every 2000 ms. i_logout cycles through 1 and 2:
        // from 0 it becomes 1, then 2, then 3, which is reset to 1. The value is posted as
        // msg.what so that the view toggling runs on the UI thread, not on the Timer thread.
        timer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                ConnectionTool.i_logout++;
                if (ConnectionTool.i_logout > 2) {
                    ConnectionTool.i_logout = 1;
                }

                Message message = new Message();
                message.what = ConnectionTool.i_logout;
                mHandler.sendMessage(message);
            }
        }, 1000, 2000);//Setting the period of index bar

    }

    //stop when unused
    private void stopTimer() {
        // The null check lets onPause and onStop both call this without failing on the second
        // call.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    /**
     * Turns horizontal flings on the flipper, or on the news list, into page swaps.
     */
    class MyGestureDetector extends GestureDetector.SimpleOnGestureListener {
        /**
         * The minimum horizontal travel in pixels and the minimum speed in pixels per second for a
         * swipe to count.
         */
        private int FLING_MIN_DISTANCE = 100;
        private int FLING_MIN_VELOCITY = 200;

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // A mostly vertical gesture returns false so the child can scroll. For example, a
            // finger going down at x=400 and up at x=250 travels 150, which is over 100; with
            // |velocityX| over 200 it is a left swipe.
            if (Math.abs((e1.getY() - e2.getY())) > Math.abs(e1.getX() - e2.getX()))
                return false;
            else if (e1.getX() - e2.getX() > FLING_MIN_DISTANCE && Math.abs(velocityX) > FLING_MIN_VELOCITY) {
                flipper.setInAnimation(AnimationUtils.loadAnimation(QuoteMain_Flip.this, R.anim.push_left_in));
                flipper.setOutAnimation(AnimationUtils.loadAnimation(QuoteMain_Flip.this, R.anim.push_left_out));
                // Both directions pass the displayed slot. With two slots, either swipe toggles
                // between quote and news; only the animations differ.
                changeFlipperLeft(flipper.getDisplayedChild());
                generatePageControl();
            } else if (e2.getX() - e1.getX() > FLING_MIN_DISTANCE && Math.abs(velocityX) > FLING_MIN_VELOCITY) {
                flipper.setInAnimation(AnimationUtils.loadAnimation(QuoteMain_Flip.this, R.anim.push_right_in));
                flipper.setOutAnimation(AnimationUtils.loadAnimation(QuoteMain_Flip.this, R.anim.push_right_out));
                changeFlipperRight(flipper.getDisplayedChild());
                generatePageControl();
            } else {
                return false;
            }

            Log.e("flipper.getDisplayedChild()", flipper.getDisplayedChild() + "");
            return true;
        }

        @Override
        public boolean onDown(MotionEvent e) {
            // GestureDetector only reports a fling if the down event was accepted.
            return true;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            Log.e("Item Click", "Item Click");
            return super.onSingleTapConfirmed(e);
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            return super.onScroll(e1, e2, distanceX, distanceY);
        }

        /**
         * From slot 0, loads the news list into slot 1 and remembers it in view_news. From slot 1,
         * restores the toolbar icons hidden by changeToNewsContent and reloads Quote into slot 0.
         * Any other id re-adds an empty LinearLayout at the unchanged currentIndex.
         */
        public void changeFlipperLeft(int id) {
            View view = null;
            if (id == 0) {
                currentIndex = 1;
                flipper.removeViewAt(currentIndex);
                Intent intent = new Intent(QuoteMain_Flip.this, RelatedNews.class);
                // With CLEAR_TOP, LocalActivityManager finishes a running "relatednews" activity
                // and starts a fresh one, instead of resuming it.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                Window newsWindow = activityManager.startActivity("relatednews", intent);
                view = newsWindow.getDecorView();
                // Flings that start on the news list go to the list first. Sending them to the
                // shared detector keeps swiping working over the list.
                if (view.findViewById(R.id.news_listview) != null) {
                    Log.e("MotionEvent event", "MotionEvent event");
                    ((ListView) view.findViewById(R.id.news_listview)).setOnTouchListener(new View.OnTouchListener() {
                        public boolean onTouch(View v, MotionEvent event) {
                            return detector.onTouchEvent(event);
                        }
                    });
                }
                // Kept so backToLastParentView can put the list back after a news article replaced
                // it.
                view_news = view;
            }else if (id == 1) {
                currentIndex = 0;
                // Leaving the news side, so the return button is hidden and the quote toolbar
                // icons come back.
                newsContent_returnbutton.setVisibility(View.GONE);
                scrollmenu_Quote_searchImage.setVisibility(View.VISIBLE);
                add_protfolio.setVisibility(View.VISIBLE);
                refresh.setVisibility(View.VISIBLE);
                flipper.removeViewAt(currentIndex);
                Intent intent = new Intent(QuoteMain_Flip.this, Quote.class);
                Window quoteWindow = activityManager.startActivity("quote", intent);
                view = quoteWindow.getDecorView();
            }else {
                view = new LinearLayout(QuoteMain_Flip.this);

            }
            // The removed slot is refilled at the same index and shown, which keeps the child
            // count at two.
            flipper.addView(view, currentIndex);
            flipper.setDisplayedChild(currentIndex);
        }

        /**
         * Same steps as changeFlipperLeft. Only the animations set by onFling differ.
         */
        public void changeFlipperRight(int id) {
            View view = null;
            if (id == 0) {
                currentIndex = 1;
                flipper.removeViewAt(currentIndex);
                Intent intent = new Intent(QuoteMain_Flip.this, RelatedNews.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                Window newsWindow = activityManager.startActivity("relatednews", intent);
                view = newsWindow.getDecorView();
                if (view.findViewById(R.id.news_listview) != null) {
                    Log.e("MotionEvent event", "MotionEvent event");
                    ((ListView) view.findViewById(R.id.news_listview)).setOnTouchListener(new View.OnTouchListener() {
                        public boolean onTouch(View v, MotionEvent event) {
                            return detector.onTouchEvent(event);
                        }
                    });
                }
                view_news = view;
            }else if (id == 1) {
                currentIndex = 0;
                newsContent_returnbutton.setVisibility(View.GONE);
                scrollmenu_Quote_searchImage.setVisibility(View.VISIBLE);
                add_protfolio.setVisibility(View.VISIBLE);
                refresh.setVisibility(View.VISIBLE);
                flipper.removeViewAt(currentIndex);
                Intent intent = new Intent(QuoteMain_Flip.this, Quote.class);
                Window quoteWindow = activityManager.startActivity("quote", intent);
                view = quoteWindow.getDecorView();
            }else {
                view = new LinearLayout(QuoteMain_Flip.this);

            }
            flipper.addView(view, currentIndex);
            flipper.setDisplayedChild(currentIndex);
        }
    }

    /**
     * Reloads Quote into slot 0, shows it and redraws the dots. It leaves the toolbar icons as
     * they are.
     */
    public void changeFlipperToQuote() {
        currentIndex = 0;
        flipper.removeViewAt(currentIndex);
        Intent intent = new Intent(QuoteMain_Flip.this, Quote.class);
        Window quoteWindow = activityManager.startActivity("quote", intent);
        View view = quoteWindow.getDecorView();
        flipper.addView(view, currentIndex);
        flipper.setDisplayedChild(currentIndex);
        generatePageControl();
    }
    
    /**
     * The news list view. It must be set by a swipe to slot 1 before backToLastParentView runs.
     */
    View view_news;
    /**
     * Replaces slot 1 with the activity started under the given id and intent, with slide
     * animations. It swaps the search, add and refresh icons for the return button. A child must
     * already exist at index 1.
     */
    public void changeToNewsContent(String id, Intent intent) {
		View currentView = flipper.getChildAt(1);
		currentView.startAnimation(AnimationUtils.loadAnimation(this, R.anim.push_left_out));
		flipper.removeViewAt(1);
		// Started under the caller's id. The "relatednews" activity is not finished here; only its
		// view leaves the flipper.
		Window window = activityManager.startActivity(id, intent);
		View view = window.getDecorView();
		view.startAnimation(AnimationUtils.loadAnimation(this, R.anim.push_left_in));
		
		newsContent_returnbutton.setVisibility(View.VISIBLE);
		scrollmenu_Quote_searchImage.setVisibility(View.GONE);
		add_protfolio.setVisibility(View.GONE);
		refresh.setVisibility(View.GONE);
		
		flipper.addView(view, 1);
		flipper.setDisplayedChild(1);
	}
	
	/**
	 * Starting "relatednews" again makes it the manager's current activity, so updateCurrentData
	 * sends a refresh to RelatedNews. The returned window is not used; the stored view_news is
	 * re-added in slot 1.
	 */
	public void backToLastParentView(){
		Intent intent = new Intent(this, RelatedNews.class);
		Window window = activityManager.startActivity("relatednews", intent);
		
		View currentView = flipper.getChildAt(1);
		currentView.startAnimation(AnimationUtils.loadAnimation(this, R.anim.push_right_out));
		flipper.removeViewAt(1);
		
		view_news.startAnimation(AnimationUtils.loadAnimation(QuoteMain_Flip.this, R.anim.push_right_in));
		flipper.addView(view_news, 1);
		flipper.setDisplayedChild(1);
		
		newsContent_returnbutton.setVisibility(View.GONE);
		scrollmenu_Quote_searchImage.setVisibility(View.VISIBLE);
		add_protfolio.setVisibility(View.VISIBLE);
		refresh.setVisibility(View.VISIBLE);
		
	}

    /**
     * Blanks the bar at once, then fetches on a new thread. The request is the indexbar_dl string
     * plus "?code=HSI,AOI,CEI". Message 4 hands the parsed list to _refreshIndexBar on the UI
     * thread.
     */
    private void sendRequest() {
        clearIndexBar();
        new Thread() {
            public void run() {
                // The list field is replaced before message 4 is sent, so the handler reads the
                // new result.
                listItemIndexbar = dlpf.formatIndexBarContent(ConnectionTool.onlyTestForNewsGetFromHttpServer(getResources().getString(R.string.indexbar_dl) + "?code=" + code_hsi_aoi_cei));
                mHandler.sendEmptyMessage(4);
            }
        }.start();
    }

    //Reset the index bar
    private void clearIndexBar() {
        nominal.setText("");
        change.setText("");
        turnover.setText("");
        index_cei_nominal.setText("");
        index_cei_change.setText("");
    }

    //function to refresh the index bar according to the received list
    private void _refreshIndexBar() {
        // Each map is matched by its "Code" value. A missing field shows as empty text. An empty
        // list leaves the bar as clearIndexBar left it.
        if (listItemIndexbar.size() > 0) {
            for (HashMap<String, String> hs : listItemIndexbar) {
                if (hs.containsKey("Code") && hs.get("Code") != null && hs.get("Code").equals("AOI")) {
                    if (ConnectionTool.checkLan("en")) {
                        // In English, the turnover is formatted by StockFormatter and suffixed
                        // with "B". Other languages show the raw value plus the localized billion
                        // string.
                        turnover.setText(hs.get("Turnover") == null ? "" : StockFormatter.formatLogoutIndexOfAOI(hs.get("Turnover"), "10", 3) + "B");//AOI's unit is 1B
                    } else {
                        turnover.setText(hs.get("Turnover") == null ? "" : hs.get("Turnover") + getResources().getString(R.string.measurement_billion));//AOI's unit is Billion
                    }
                }
                if (hs.containsKey("Code") && hs.get("Code") != null && hs.get("Code").equals("HSI")) {
                    nominal.setText(hs.get("Last") == null ? "" : hs.get("Last"));
                    change.setText(hs.get("Change") == null ? "" : hs.get("Change"));

                    /* Add color to the index*/
                    if (hs.get("Change") != null && !hs.get("Change").equals("")) {
                        nominal.setTextColor(ColorArrowUtil.getCurrentColorInt(QuoteMain_Flip.this, hs.get("Change"), R.color.black));
                    }
                }
                if (hs.containsKey("Code") && hs.get("Code") != null && hs.get("Code").equals("CEI")) {
                    index_cei_nominal.setText(hs.get("Last") == null ? "" : hs.get("Last"));
                    index_cei_change.setText(hs.get("Change") == null ? "" : hs.get("Change"));

                    /* Add color to the index*/
                    if (hs.get("Change") != null && !hs.get("Change").equals("")) {
                        index_cei_nominal.setTextColor(ColorArrowUtil.getCurrentColorInt(QuoteMain_Flip.this, hs.get("Change"), R.color.black));
                    }
                }
            }
        }
    }

    private void _refresh(QuoteQueue qq) {

    }

    //Refresh the whole screen
    private void updateCurrentData() {
        sendRequest();
        Activity curactivity = activityManager.getCurrentActivity();
        if (curactivity != null) {
            if (activityManager.getCurrentId().equals("quote")) {
                ((Quote) curactivity).sendRequest();
            } else if (activityManager.getCurrentId().equals("relatednews")) {
                ((RelatedNews) curactivity).sendRequest();
            }
        }
    }

    @Override
    protected void onStart() {

        super.onStart();
        Log.e("error", "QuoteMain_Flip onStart");
    }

    //Start to refresh the whole screen and the index bar when the view is resumed
    @Override
    protected void onResume() {

        // When paused, shows the play icon and re-posts the slot shown last (showWhich_logout 1
        // gives message 1, any other value gives message 2), without a timer. Otherwise it starts
        // the timer. The bar is always refetched.
        super.onResume();
        Log.e("error", "QuoteMain_Flip onResume");
        if (ConnectionTool.isPaused_logout) {
            index_imageview.setImageResource(R.drawable.indexbar_play);
            if (ConnectionTool.showWhich_logout == 1) {
                mHandler.sendEmptyMessage(1);
            } else {
                mHandler.sendEmptyMessage(2);
            }
            indexBarState = 2;
        } else
            startTimer();
        refresh.setVisibility(View.VISIBLE);
        sendRequest();
        // The codename label goes back to its default text only when the searched code changed
        // since the last resume.
        if (!searchcode.equals(ConnectionTool.searching_code)) {
            codename.setText(getResources().getString(R.string.quote_codename));
            searchcode = ConnectionTool.searching_code;
        }
    }

    //generate the page controller on the bottom
    private void generatePageControl() {
        pageControl.removeAllViews();
        for (int i = 0; i < FLIPPER_SIZE; i++) {
            ImageView image = new ImageView(this);

            if (currentIndex == i)
                image.setImageResource(R.drawable.page_indicator_focused);
            else
                image.setImageResource(R.drawable.page_indicator);
            pageControl.addView(image);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.e("error", "QuoteMain_Flip onPause");
        // Stopping here means no toggle messages are posted while the screen is hidden. onResume
        // starts the timer again.
        stopTimer();
    }

    @Override
    protected void onStop() {
        super.onStop();

        stopTimer();
        Log.e("error", "QuoteMain_Flip onStop");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        Log.e("error", "QuoteMain_Flip onDestroy");
    }

    //Header links of top layer

    TextView index_hsi_title, nominal, change, turnover, index_aoi_title, quotecount;
    TextView index_cei_title, index_cei_nominal, index_cei_change;
    TextView index_qizhi_title, index_qizhi_nominal, index_qizhi_change;
    TextView index_hqi_title, index_hqi_nominal, index_hqi_change;
    TextView tip_quote_updateDate;
    LinearLayout tip_submenu_dl;
    TextView tip_submenu_rt;
    /**
     * AOI and CEI take turns in one slot. qizhi and hqi are hidden in onCreate.
     */
    LinearLayout hsi_linearlayout, aoi_linearlayout, cei_linearlayout, qizhi_linearlayout, hqi_linearlayout;
    ImageView scrollmenu_Quote_searchImage, add_protfolio, index_imageview, refresh;
    RelativeLayout.LayoutParams add_protfolio_Layout;
    /**
     * Null whenever the timer is stopped.
     */
    Timer timer;
    List<String> code_aois, code_hsis, fieldIDs_aoi, fieldIDs_hsi;
    String code_hsi;
    View view0, view1;

    /**
     * Gate for the refresh button, set when a refresh starts.
     */
    public boolean isPressed = false;

    //Setting the index bar list
    ArrayList<HashMap<String, String>> listItemIndexbar;
    String code_hsi_aoi_cei;

    //For formatting indexbar
    DLPortfolioFormatter dlpf;

    //1 and 2 switch the AOI/CEI slot of the index bar, 4 redraws the index bar
    public Handler mHandler = new Handler() {
        // Messages 1 and 2 also store the slot in showWhich_logout so onResume can show the same
        // one. Message 4 comes from the sendRequest worker.
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1 || msg.what == 2) {
                ConnectionTool.showWhich_logout = msg.what;
                if (msg.what == 1) {
                    cei_linearlayout.setVisibility(View.GONE);
                    aoi_linearlayout.setVisibility(View.VISIBLE);
                } else {
                    cei_linearlayout.setVisibility(View.VISIBLE);
                    aoi_linearlayout.setVisibility(View.GONE);
                }
            } else if (msg.what == 4) {
                _refreshIndexBar();
            }
        }
    };

    /**
     * Checks run in order: an invalid code, a code already in the watch list, then a list of 20 or
     * more codes. Each shows a one-button alert. Otherwise a confirm dialog adds searching_code.
     * For example, a valid new code with 20 codes stored gets the max_code_reach message.
     */
    private class addPortfolioListener implements View.OnClickListener {
        public void onClick(View v) {
            AlertDialog.Builder builder = new AlertDialog.Builder(QuoteMain_Flip.this);
            if (BidAskTicket.isPoputWindow)
                ((ScrollableTabActivity) getParent()).dismissPopupWindow();
            if (!ConnectionTool.isValidCode) {
                builder.setTitle(null)
                        .setMessage(getResources().getString(R.string.invalid_cannot_add))
                        .setCancelable(false)
                        .setPositiveButton(getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                            }
                        });
                AlertDialog alert = builder.create();
                alert.show();
            } else if (ConnectionTool.watchListCode.contains(ConnectionTool.searching_code)) {
                builder.setTitle(null)
                        .setMessage(getResources().getString(R.string.code_exist))
                        .setCancelable(false)
                        .setPositiveButton(getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                            }
                        });
                AlertDialog alert = builder.create();
                alert.show();
            } else if (ConnectionTool.watchListCode.size() >= 20) {
                builder.setTitle(null)
                        .setMessage(getResources().getString(R.string.max_code_reach))
                        .setCancelable(false)
                        .setPositiveButton(getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                            }
                        });
                AlertDialog alert = builder.create();
                alert.show();
            } else {
                builder.setTitle(getResources().getString(R.string.add))
                        .setMessage(getResources().getString(R.string.add_confirm))
                        .setCancelable(false)
                        .setPositiveButton(getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                ConnectionTool.addWatchList(ConnectionTool.searching_code);
                            }
                        })
                        .setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                            }
                        });
                AlertDialog alert = builder.create();
                alert.show();
            }
        }
    }

    //Switch between the delayed-data tip and the streaming tip

    public void showDate(boolean flag) {
        // Exactly one of the two tips is visible after each call: true shows the delayed tip,
        // false shows the streaming tip.
        if (flag) {
            tip_submenu_rt.setVisibility(View.GONE);
            tip_submenu_dl.setVisibility(View.VISIBLE);
        } else {
            tip_submenu_dl.setVisibility(View.GONE);
            tip_submenu_rt.setVisibility(View.VISIBLE);
        }
    }

}
