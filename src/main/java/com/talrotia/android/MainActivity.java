/*
 * Runs the app's main screen: it reads login state and user type from the launch intent into
 * shared static state, then shows either the disclaimer or the first menu screen, and on first
 * entry from Welcome may fetch a promo popup on a worker thread. Menu picks arrive through
 * changeMainMenu, which builds a fragment chosen by menu id and login state and puts it in
 * main_content. A lost network, reported either by the connectivity receiver or by a NETWORT_ERROR
 * message, starts Reconnect for a result, and onActivityResult then resets the shared reconnect
 * flags, logs out or offers the exit dialog. The back key goes first to whichever fragments
 * registered themselves, then to logout or exit. An orientation listener opens a landscape chart
 * or trade screen based on the class of the current main fragment. Most state is shared through
 * static fields of MQS, ConnectionTool and MenuFragment, so call order across screens matters.
 */
package com.talrotia.android;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.OrientationEventListener;
import android.view.View;
import android.widget.Toast;

import com.dorravio.android.R;
import com.talrotia.android.ashare.AShareBmpMainFM;
import com.talrotia.android.ashare.AShareSSMainFM;
import com.talrotia.android.baseclass.BaseFragment;
import com.talrotia.android.baseclass.RefreshContentFragment;
import com.talrotia.android.broker.BrokerSSMainFM;
import com.talrotia.android.dividend.DividendMainFM;
import com.talrotia.android.forex.ForexBmpMainFM;
import com.talrotia.android.forex.ForexSSMainFM;
import com.talrotia.android.future.FutureMainFM;
import com.talrotia.android.home.DisclaimerDialog;
import com.talrotia.android.home.HomeFragment;
import com.talrotia.android.home.LoginFragment;
import com.talrotia.android.home.LogoutInterface;
import com.talrotia.android.industry.IndustryMainFM;
import com.talrotia.android.ipo.IPOMainFM;
import com.talrotia.android.market.MarketBmpMainFM;
import com.talrotia.android.market.MarketMainFM;
import com.talrotia.android.news.NewsMainFM;
import com.talrotia.android.portfolio.WatchListBmpMainFM;
import com.talrotia.android.portfolio.WatchListMainFM;
import com.talrotia.android.pricealert.PriceAlertSSMainFM;
import com.talrotia.android.quote.QuoteBmpMainFM;
import com.talrotia.android.quote.QuoteDualSSMainFM;
import com.talrotia.android.quote.QuoteRTMainFM;
import com.talrotia.android.quote.QuoteSSMainFM;
import com.talrotia.android.setting.MoreFrag;
import com.talrotia.global.ConnectionTool;
import com.talrotia.global.InitClass;
import com.talrotia.global.MQS;
import com.talrotia.global.SettingHandler;
import com.talrotia.global.TCPCommunicate;
import com.talrotia.network.tcp.TCPConnectController;
import com.talrotia.network.tcp.TCPSender;
import com.talrotia.processor.ProcessorController;
import com.talrotia.utilities.CryptoManager;
import com.talrotia.utilities.LogUtil;
import com.telvezo.tradeland.TradeLandscapeActivityForFM;
import com.telvezo.trademain.TradeMainFM;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class MainActivity extends FragmentActivity implements MenuFragment.OnMenuChangeListener
        ,RefreshContentFragment.BackHandlerInterface,BaseFragment.BaseBackHandlerInterface{
    private static final String TAG="MainActivity";
    /**
     * True only when the activity that was current before this one was Welcome; it must be read in
     * onCreate before overall_activity is overwritten with this.
     */
    private boolean isFromWelcome = false;
    /**
     * Registered by fragments through setSelectedFragment and asked first when back is pressed.
     */
    private RefreshContentFragment selectedFragment;
    /**
     * Registered through setBaseSelectedFragment and asked second, only if selectedFragment did
     * not handle back.
     */
    private BaseFragment baseSelectedFragment;
    /**
     * Result code checked first in onActivityResult; it equals RESULT_FIRST_USER (1), so it cannot
     * clash with RESULT_OK (-1) or RESULT_CANCELED (0).
     */
    private static int TRY_TO_RECONNECT = 1;
    private static LayoutInflater inflater;
    private static View view;
    /**
     * Static so setmOrientationListener can toggle it; it stays null until the first onCreate
     * runs.
     */
    public static MyOrientationEventListener mOrientationEventListener;
    /**
     * Message code for mHandler, chosen outside the range of the ProcessorController codes handled
     * there.
     */
    public static final int DUPLICATE_LOGIN = 2222;
    /**
     * NETWORT_ERROR reports a network failure: before login it shows a toast, after login it
     * tries to reconnect. DUPLICATE_LOGIN shows a dialog that cannot be dismissed and stops the
     * heartbeat timer so no further heartbeats are sent.
     */
    public Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case ProcessorController.NETWORT_ERROR:

                    if(!MQS.isLoginOn) {
                        Toast.makeText(MainActivity.this, MQS.overall_resources.getString(R.string.login_error_net), Toast.LENGTH_LONG).show();
                    } else {
                        tryToReconnectTCP();
                    }
                    break;
                case DUPLICATE_LOGIN:
                    openLogoutDialogForDuplicate(R.string.duplicate_login);
                    TCPCommunicate.stopHeartbeatTimer();
                    break;
                default:
                    break;

            }
        }

    };


    /**
     * Set only by the exit dialog's confirm button and passed to AppStatusController in onDestroy,
     * so it decides whether finishing also ends the process.
     */
    private boolean killProcess = false;
    /**
     * Built once by showExitWindow and reused; tryToReconnectTCP checks whether it is showing so
     * it starts no reconnect while the exit prompt is up.
     */
    private AlertDialog exitDialog;
    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtil.d(TAG, "MainActivity onCreate lan="+ MQS.overall_resources.getConfiguration().locale);
        // The saved language is applied before the layout is inflated, so the inflated views pick
        // up its strings.
        SettingHandler.changeLan(this, Integer.valueOf(SettingHandler.globalLan));
        isFromWelcome = MQS.overall_activity instanceof Welcome;
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        // The action string is the same value as ConnectivityManager.CONNECTIVITY_ACTION, which
        // ConnectionMonitor checks; the receiver is unregistered in onDestroy.
        registerReceiver(mConnectionReceiver, filter);
        // Reset to 1 on every creation of this activity, whatever value an earlier screen left.
        MQS.watchListCurrentIndex = 1;
        MQS.overall_activity = this;
        ProcessorController.activity = this;
        Intent i = getIntent();
        if(i != null) {
            // Each extra overrides the shared value only when present; without it the value set by
            // an earlier screen is kept.
            if(i.hasExtra("loginState"))
                MQS.isLoginOn = i.getBooleanExtra("loginState", false);
            if(i.hasExtra("userType"))
                ConnectionTool.userType = i.getIntExtra("userType", ConnectionTool.DEFAULT_USER);
            // When logged out on an A-share build, the search code is forced to "1" before any
            // screen reads it.
            if(!MQS.isLoginOn && MQS.isAShare) {
                MQS.searchCode = "1";
                MQS.setIsACode();
            }
        }
        MQS.overall_activity = this;
        ProcessorController.parentActivity = this;
        // Needs the userType read from the intent above, so it must stay after that block.
        InitClass.initMenu(ConnectionTool.userType);
        view = getLayoutInflater().inflate(R.layout.activity_main, null,false);
        inflater = getLayoutInflater();
        setContentView(view);
        // Created here but enabled only in onResume and disabled in onPause; if the device cannot
        // detect orientation, only a toast is shown and the listener is still enabled later.
        mOrientationEventListener = new MyOrientationEventListener(this, SensorManager.SENSOR_DELAY_NORMAL);
        if (mOrientationEventListener.canDetectOrientation()) {
        } else {
            Toast.makeText(this, "Can't Detect Orientation!", Toast.LENGTH_LONG).show();
        }
        LogUtil.d("Barry", "mainActivity onCreate contains519="+MQS.contain519);
        // The suppression flag is stored per account under "isShow" plus the encrypted account id;
        // a stored 1 clears showDisclaimer so the branch below goes straight to a menu screen, and
        // with no login data the flag is left alone.
        if(ConnectionTool.loginDataMap != null && MQS.isShowCheckBoxDisclaimer) {
            String username = ConnectionTool.loginDataMap.get("accountId");
            SharedPreferences pref = MQS.overall_context.getSharedPreferences("PrefAll", Context.MODE_PRIVATE);
            int showDialog = pref.getInt("isShow"+CryptoManager.encryptString(username), 0);
            if (showDialog == 1) {
                LoginFragment.showDisclaimer = false;
            }
        }

        // The disclaimer is shown at most once per launch because showDisclaimer is cleared before
        // it is committed; otherwise the menu is set to HOME when logged out and to WATCHLIST when
        // logged in.
        if (!MQS.isLoginOn || !LoginFragment.showDisclaimer){
            if(!MQS.isLoginOn) {
                MenuFragment.menuRadiogroup.check(MenuFragment.HOME);
            } else {
                MenuFragment.menuRadiogroup.check(MenuFragment.WATCHLIST);
            }
        } else {
            LoginFragment.showDisclaimer = false;
            // overall_activity was set to this above, so this transaction runs on this activity's
            // fragment manager.
            FragmentTransaction fragmentTransaction = MQS.overall_activity.getSupportFragmentManager().beginTransaction();
            DisclaimerDialog disclaimerDialog = new DisclaimerDialog();
            fragmentTransaction.replace(R.id.main_layout,disclaimerDialog);
            fragmentTransaction.commit();
        }
        // The promo link is fetched only on the first entry from Welcome, and only when no popup
        // URL is known yet, on its own thread so the screen does not wait for the network.
        if(isFromWelcome && TextUtils.isEmpty(ConnectionTool.popupUrl)){
        	new Thread() {
        		public void run() {
        			requestPromoLink();
        		}
        	}.start();
        }



    }
    /**
     * Turns on every StrictMode check for this thread and for the VM, with violations only logged
     * rather than crashing.
     */
    private void detectAppPerformance(){
		StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()
		 .detectAll()
		 .penaltyLog()
		 .build());
		StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder()
		 .detectAll()
		 .penaltyLog()
		 .build());
    }

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with registerReceiver in onCreate; it must run once for each creation.
		unregisterReceiver(mConnectionReceiver);
		// killProcess is true only after the user confirmed the exit dialog, so other destroys,
		// such as a configuration change, pass false.
		AppStatusController.tryToKillProcesss(killProcess);
	}
    @Override
    protected void onResume() {
        super.onResume();

        // Writes 0 to relaunchCount on every resume.
        resetAppRelaunchCount();

        int lan = 0;
        try {
            // Falls back to language 0 when globalLan is not a number, instead of failing the
            // resume.
            lan = Integer.valueOf(SettingHandler.globalLan);
        } catch (Exception e) {
        }
        SettingHandler.changeLan(MQS.overall_context, lan);
        mOrientationEventListener.enable();
        // The launch intent is not cleared after use, so a jump2 extra is acted on again at each
        // resume.
        jumpToMenu();
        MyApplication application = (MyApplication)getApplication();
        application.activityResumed();


        //send request check version
        if(AppStatusService.haveGoneToBackground && !MQS.isLoginOn){
            MQS.requestCheckVersion();
            MQS.requestVerifyCompany();

        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops sensor callbacks while paused, so no chart screen is opened from the background.
        mOrientationEventListener.disable();
        MyApplication application = (MyApplication)getApplication();
        application.activityPaused();
    }
    /**
     * Maps the jump2 extra to a menu: "101" gives PRICE_ALERT when logged in and HOME otherwise,
     * "001" gives MARKET, "002" gives IPO; null, empty or any other value leaves the current menu
     * unchanged.
     */
    private void jumpToMenu() {
        Intent intent = getIntent();
        String mJump2 = intent.getStringExtra("jump2");
        if (mJump2 != null && !mJump2.equals("")) {
            if(mJump2.equals("101"))
                MenuFragment.changeMainMenu(MQS.isLoginOn ? MenuFragment.PRICE_ALERT : MenuFragment.HOME);
            else if(mJump2.equals("001")) {
                MenuFragment.changeMainMenu(MenuFragment.MARKET);
            } else if (mJump2.equals("002")) {
                MenuFragment.changeMainMenu(MenuFragment.IPO);
            }
        }

    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    /**
     * Starts Reconnect only when no exit dialog is showing, the user is logged in, no reconnect is
     * already running and the activity tracked by ProcessorController is a MainActivity.
     */
    private void tryToReconnectTCP() {
        LogUtil.d(TAG, "tryToReconnectTCP()");
        if (exitDialog != null && exitDialog.isShowing()) {

        } else {
            if (MQS.isLoginOn) {
                if(!MQS.isReconneting && ProcessorController.activity instanceof MainActivity){
                    checkTcpCodeField();
                    // Set before Reconnect starts so further network errors do not open a second
                    // one; it is cleared by onActivityResult or by the exit dialog's cancel
                    // button.
                    MQS.isReconneting = true;

                    startActivityForResult(new Intent(this, Reconnect.class), MQS.REQUEST_RECONNECT_ST);
                }

            }
        }
    }

    /**
     * The dialog cannot be dismissed by back or by touching outside it, so the only way out is the
     * confirm button, which logs out.
     */
    private void openLogoutDialogForDuplicate(int mesid) {
        AlertDialog.Builder b = new AlertDialog.Builder(this);
        b.setTitle(MQS.overall_resources.getText(R.string.message))
                .setMessage(MQS.overall_resources.getString(mesid)).setCancelable(false)
                .setPositiveButton(MQS.overall_resources.getText(R.string.confirm),
                        new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        LogoutInterface.goToLogout();
                    }
                });
        AlertDialog alert = b.create();
        alert.setCancelable(false);
        alert.setCanceledOnTouchOutside(false);
        alert.show();
    }

    /**
     * Empties the current TCP sender's codeFieldMap, doing nothing when no controller or sender
     * exists yet; both reconnect paths call it just before starting Reconnect.
     */
    private void checkTcpCodeField(){
        if(TCPCommunicate.tcpConnectController != null && TCPCommunicate.tcpConnectController.getTCPSender() != null){
            TCPSender tcpSender = TCPCommunicate.tcpConnectController.getTCPSender();
            if(tcpSender != null)
                tcpSender.codeFieldMap.clear();
        }
    }


	@Override
	public void changeMainMenu(int menuId) {
        // An id that the current login state does not map, for example FUTURE while logged out,
        // gives null, so nothing is replaced and curMainFmId keeps its old value.
        BaseFragment currentFM = getNewFragment(menuId);
        if(currentFM == null){
            LogUtil.e("MainActivity changeMainMenu()","currentFM is null,maybe the menuId is not exist");
        }else{
            MQS.curMainFmId = menuId;
            FragmentTransaction fragmentTransaction = MQS.overall_activity.getSupportFragmentManager().beginTransaction();
            // replace removes whatever fragment main_content held before, so only one main screen
            // exists at a time.
            fragmentTransaction.replace(R.id.main_content, currentFM);
            fragmentTransaction.commit();
        }

	}
    private BaseFragment getNewFragment(int menuId){
        // The same menu id can give different screens depending on login state: TRADE is the login
        // screen when logged out and trading when logged in.
        return MQS.isLoginOn?getLoginFragment(menuId):getNotLoginFragment(menuId);
    }
    /**
     * Logged-out screens always use the Bmp variants; FUTURE, BROKER, PRICE_ALERT and DUAL_QUOTE
     * have no case here and give null, while TRADE and LOGIN both give the login screen.
     */
    private BaseFragment getNotLoginFragment(int menuId) {
        BaseFragment currentFM = null;
        switch (menuId) {
            case MenuFragment.HOME:
                currentFM = new HomeFragment();
                break;
            case MenuFragment.WATCHLIST:
                // WatchListFM
                currentFM =  new WatchListBmpMainFM();
                break;
            case MenuFragment.NEWS:
                // NewsMainFM
                currentFM = new NewsMainFM();
                break;
            case MenuFragment.MARKET:
                // MarketFM
                currentFM = new MarketBmpMainFM();
                break;
            case MenuFragment.DIVIDEN:
                // DividendMainFM
                currentFM = new DividendMainFM();
                break;

            case MenuFragment.TRADE:
                currentFM = new LoginFragment();
                break;
            case MenuFragment.IPO:
                // IPOMainFM
                currentFM = new IPOMainFM();
                break;

            case MenuFragment.INDUSTRY:
                // IndustryMainFM
                currentFM = new IndustryMainFM();
                break;
            case MenuFragment.FOREX:
                // ForexMainFM
                currentFM = new ForexBmpMainFM();
                break;
            case MenuFragment.SETTING:
                // MoreFrag
                currentFM = new MoreFrag();
                break;
            case MenuFragment.LOGIN:
                currentFM = new LoginFragment();
                break;
            case MenuFragment.CHANNEL:
                // ChannelFrag
                currentFM = new ChannelFragment();
                break;
            case MenuFragment.PROMOTION:
                // PromotionFragment
                currentFM = new PromotionFragment();
                break;
            case MenuFragment.QUOTE:
                // BMPQuoteFM
                currentFM = new QuoteBmpMainFM();
                break;
            case MenuFragment.A_SHARE:
                // AShareMainFM
                currentFM = new AShareBmpMainFM();
                break;
        }
        return currentFM;
    }
    /**
     * Logged-in screens pick the streaming variant when MQS.isStreamingUser() is true for
     * WATCHLIST, MARKET, FOREX and QUOTE; HOME and LOGIN have no case here and give null.
     */
    private BaseFragment getLoginFragment(int menuId) {
        BaseFragment currentFM = null;
        switch (menuId) {

            case MenuFragment.WATCHLIST:
                // WatchListFM
                currentFM =(MQS.isStreamingUser() ? new WatchListMainFM() : new WatchListBmpMainFM());
                break;

            case MenuFragment.FUTURE:
                // FutureMainFM
                currentFM = new FutureMainFM();
                break;
            case MenuFragment.NEWS:
                // NewsMainFM
                currentFM = new NewsMainFM();
                break;
            case MenuFragment.MARKET:
                // MarketFM
                currentFM = (MQS.isStreamingUser() ? new MarketMainFM() : new MarketBmpMainFM());
                break;
            case MenuFragment.BROKER:
                // BrokerSSMainFM
                currentFM = new BrokerSSMainFM();
                break;
            case MenuFragment.DIVIDEN:
                // DividendMainFM
                currentFM = new DividendMainFM();
                break;
            case MenuFragment.PRICE_ALERT:
                // PriceAlertSSMainFM
                currentFM = new PriceAlertSSMainFM();
                break;
            case MenuFragment.DUAL_QUOTE:
                // QuoteDualSSMainFM
                currentFM = new QuoteDualSSMainFM();
                break;

            case MenuFragment.TRADE:
                // TradeMainFM
                currentFM = new TradeMainFM();
                break;

            case MenuFragment.IPO:
                // IPOMainFM
                currentFM = new IPOMainFM();
                break;
            case MenuFragment.INDUSTRY:

                // IndustryMainFM
                currentFM = new IndustryMainFM();
                break;

            case MenuFragment.FOREX:
                // ForexMainFM
                currentFM = (MQS.isStreamingUser() ? new ForexSSMainFM() : new ForexBmpMainFM());

                break;

            case MenuFragment.SETTING:
                // MoreFrag
                currentFM = new MoreFrag();
                break;

            case MenuFragment.CHANNEL:
                // ChannelFrag
                currentFM = new ChannelFragment();
                break;
            case MenuFragment.PROMOTION:
                // PromotionFragment
                currentFM = new PromotionFragment();
                break;
            case MenuFragment.QUOTE:
                // QuoteFM
                currentFM = (MQS.isStreamingUser() ? new QuoteSSMainFM() : (MQS.isRTUser()? new QuoteRTMainFM(): new QuoteBmpMainFM()));
                break;
            // A_SHARE gives null when the A-share type is neither streaming nor Bmp, so
            // changeMainMenu leaves the screen unchanged.
            case MenuFragment.A_SHARE:
                // AShareMainFM

                if(MQS.getAShareType() == MQS.AShare_Type.ASHARE_STREAMING){
                    currentFM = new AShareSSMainFM();
                }else if(MQS.getAShareType() == MQS.AShare_Type.ASHARE_BMP){
                    currentFM = new AShareBmpMainFM();

                }else{
                    LogUtil.e(TAG,"no A Share right,should hide A share icon.");
                }
                break;
        }
        return currentFM;
    }






    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = true;

        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN){
            //allow the fragment to process the back button first. 
            //if the backButton is not processed in any of the fragment (return false from all the fragment), then implement it.
            if(selectedFragment != null && (selectedFragment.onBackPressed())){
                //do nothing if the back button is being processed by any fragment.
            }else if(baseSelectedFragment != null && baseSelectedFragment.onBackPressed()){

            }else{

                // Once no fragment has taken back, a logged-in user gets the logout prompt and a
                // logged-out user gets the exit dialog.
                if(MQS.isLoginOn) {
                    //show logout interface
                    LogoutInterface.show();
                }else{
                    showExitWindow();
                }

            }

        } else {
            handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }

    private void showExitWindow() {
        // The dialog is built only once, so its texts use the language active at the first call.
        if (exitDialog == null) {
            exitDialog = new AlertDialog.Builder(this)
                    .setMessage(MQS.overall_resources.getString(R.string.exit_the_system))
                    .setNegativeButton(MQS.overall_resources.getString(R.string.cancel),
                            new DialogInterface.OnClickListener() {

                                public void onClick(DialogInterface dialog,
                                                    int which) {

                                    // Cancel resets the same four reconnect flags as the
                                    // TRY_TO_RECONNECT result, so a later network loss can start
                                    // Reconnect again.
                                    MQS.canTryHTTP = true;
                                    MQS.checkNetwork = false;
                                    MQS.isReconneting = false;
                                    MQS.isConnectWork = true;
                                }
                            })
                    .setPositiveButton(MQS.overall_resources.getString(R.string.confirm),
                            new DialogInterface.OnClickListener() {

                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    try {

                                        exitDialog.dismiss();
                                        // Set before finish so that onDestroy passes true to
                                        // AppStatusController.
                                        killProcess = true;
                                        finish();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }).setCancelable(false).create();
        }

        exitDialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the pair of REQUEST_RECONNECT with RESULT_OK is ignored. Every other combination
        // falls through to the branches below, which are checked in order, so a result equal to
        // TRY_TO_RECONNECT wins whatever the request code was.
        if(requestCode != MQS.REQUEST_RECONNECT || resultCode != RESULT_OK){
	        if (resultCode == TRY_TO_RECONNECT) {
	            MQS.canTryHTTP = true;
	            MQS.checkNetwork = false;
	            MQS.isReconneting = false;
	            MQS.isConnectWork = true;
	            showExitWindow();
	        } else if (requestCode == MQS.REQUEST_RECONNECT_ST && resultCode == RESULT_CANCELED) {
	            LogoutInterface.goToLogout();
	
	            MQS.canTryHTTP = false;
	            MQS.isReconneting = false;
	            MQS.canTryHTTPTimer = System.currentTimeMillis();
	        } else if (requestCode == MQS.REQUEST_RECONNECT && resultCode == -100) {
	            if (MQS.TRADING_DAY_LIST == null) {
	                finish();
	            } else {
	                showExitWindow();
	            }
	        } else if (requestCode == MQS.REQUEST_RECONNECT && resultCode == RESULT_CANCELED) {
	            MQS.canTryHTTP = false;
	            MQS.isReconneting = false;
	            MQS.canTryHTTPTimer = System.currentTimeMillis();
	        }
        }

    }

    @Override
    public void setSelectedFragment(RefreshContentFragment backHandledFragment) {
    	selectedFragment = backHandledFragment;
    }

    private ConnectionMonitor mConnectionReceiver = new ConnectionMonitor();

    /**
     * Follows connectivity broadcasts: when mobile or Wi-Fi comes back it only sets isConnectWork,
     * and when one is lost it clears isConnectWork and, if logged in, starts Reconnect.
     */
    private class ConnectionMonitor extends BroadcastReceiver {

        @SuppressWarnings("deprecation")
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(
                    ConnectivityManager.CONNECTIVITY_ACTION)) {
                boolean noConnectivity = intent.getBooleanExtra(
                        ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
                NetworkInfo aNetworkInfo = (NetworkInfo) intent
                        .getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
                // EXTRA_NO_CONNECTIVITY defaults to false, so a broadcast without it counts as
                // connected.
                if (!noConnectivity) {
                    if (aNetworkInfo.getType() == ConnectivityManager.TYPE_MOBILE
                            || aNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                        MQS.isConnectWork = true;
                    }
                } else {

                    if (aNetworkInfo.getType() == ConnectivityManager.TYPE_MOBILE
                            || aNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                        MQS.isConnectWork = false;
                        if (MQS.isLoginOn) {
                            // Unlike tryToReconnectTCP, this path does not check the exit dialog
                            // or which activity ProcessorController tracks, only the login and
                            // reconnecting flags.
                            if(!MQS.isReconneting){
                                checkTcpCodeField();
                                MQS.isReconneting = true;
                                startActivityForResult(new Intent(MainActivity.this,Reconnect.class), MQS.REQUEST_RECONNECT_ST);

                            }

                        }
                    }

                }
            }
        }

    }

    /**
     * Opens a landscape screen when the device is turned sideways, choosing it from the class name
     * of MQS.currentMainFragment.
     */
    public class MyOrientationEventListener extends OrientationEventListener {
        public MyOrientationEventListener(Context context, int rate) {
            super(context, rate);
        }
        @Override
        public void onOrientationChanged(int orientation) {
            //orientation is between 0-359
             if(!SettingHandler.chartMode.equals("1")) {
                // Accepts 45 to 135 and 225 to 315 degrees; for example 90 passes, 180 is rejected
                // as upside down, and 10 is rejected as near upright.
                if ((orientation >= 45 && orientation <= 315) && !((orientation > 135) && (orientation < 225))) {
                        // isLandscape is set after each jump, so further sideways readings open
                        // nothing more while it stays true.
                        if(!MQS.isLandscape && MQS.canShowChar  ) {
		        		try {
                            // An empty name when no main fragment exists matches none of the class
                            // names below, so nothing opens.
                            String currentFrag = "";
                            if (MQS.currentMainFragment != null)
                                currentFrag = MQS.currentMainFragment.getClass().getName();

                            if (currentFrag.equals("com.talrotia.android.quote.QuoteBmpMainFM") ||
                                    currentFrag.equals("com.talrotia.android.quote.QuoteSSMainFM") ||
                                    currentFrag.equals("com.talrotia.android.quote.QuoteRTMainFM")) {
                                String interval = "I5";
                                // A search code starting with "SH." gets interval I5A; all other
                                // codes, and all market and future charts, use I5.
                                if (MQS.searchCode != null && MQS.searchCode.startsWith("SH."))
                                    interval = "I5A";

                                MQS.jumpToChartPage(MainActivity.this, MQS.searchCode, interval);
                                MQS.isLandscape = true;

                            } else if ((currentFrag.equals("com.talrotia.android.market.MarketBmpMainFM") || currentFrag.equals("com.talrotia.android.market.MarketMainFM") )&& MQS.isLocalIndex) {
                                MQS.jumpToChartPage(MainActivity.this, MQS.market_Inedx_code, "I5");
                                MQS.isLandscape = true;
                            } else if (currentFrag.equals("com.talrotia.android.future.FutureBmpMainFM") || currentFrag.equals("com.talrotia.android.future.FutureMainFM")) {
                                MQS.jumpToChartPage(MainActivity.this, MQS.future_current_code, "I5");
                                MQS.isLandscape = true;
                            } else if (currentFrag.equals("com.telvezo.trademain.TradeMainFM")
                                    || currentFrag.equals("com.telvezo.ticket.BidAskTicketFM")
                                    || currentFrag.equals("com.telvezo.portfolio.ClientPortfolioFM")
                                    || currentFrag.equals("com.telvezo.orderdetail.OrderDetailsFM")
                                    || currentFrag.equals("com.telvezo.tradehist.TradeHistFM")
                                    || currentFrag.equals("com.telvezo.orderbook.TradeStatusFM")) {
                                // The trading screens open a separate landscape activity instead
                                // of a chart page.
                                Intent i = new Intent(MainActivity.this, TradeLandscapeActivityForFM.class);
                                MainActivity.this.startActivity(i);
                                MQS.isLandscape = true;
                            }
		        		}catch (Exception e) {
							e.printStackTrace();
						}
		    		}
                }
            }

        }
    }
    /**
     * requestPromoLink runs on a worker thread and only posts an empty message here, so the
     * fragment switch happens on this handler's thread rather than on the worker.
     */
    private static Handler changeToNoticeHandler = new Handler(){
    	@Override
        public void handleMessage(Message msg) {
    		super.handleMessage(msg);
            // Shows popupUrl in a web view inside main_content, replacing the current main screen.
            Fragment fragment = WebViewFrag.newInstance("", ConnectionTool.popupUrl, true);
            MQS.switchFragment(MQS.overall_activity, R.id.main_content, fragment);
    	}
    };
    /**
     * Fetches the promo feed and, for each popup element, copies the text of its first
     * display_link into popupUrl and of its first click_link into clickUrl; with several popup
     * elements, later ones overwrite earlier values, so the last one wins.
     */
    public static void requestPromoLink() {
		// Send request for Promo Link
        String promoUrl = ConnectionTool.postPromoLink;
        String body = ConnectionTool.get(promoUrl).toString();
        if (!TextUtils.isEmpty(body)) {
            Document doc = getDomElement(body);
            // Any parse failure returns null from getDomElement, which ends the request without
            // changing popupUrl or clickUrl.
            if (doc == null) {
                return;
            }

            NodeList nl = doc.getElementsByTagName("popup");
            for (int i = 0; i < nl.getLength(); i++) {
                Node nNode = nl.item(i);
                if (nNode.getNodeType() == Node.ELEMENT_NODE) {
                    Element eElement = (Element) nNode;
                    if (eElement.getElementsByTagName("display_link").getLength() > 0){
                        if(eElement.getElementsByTagName("display_link").item(0) != null){
                            LogUtil.d("popup", "popupUrl :" + eElement.getElementsByTagName("display_link").item(0).getTextContent());
                            ConnectionTool.popupUrl = eElement.getElementsByTagName("display_link").item(0).getTextContent();
                        }
                    }

                    if (eElement.getElementsByTagName("click_link").getLength() > 0){
                        if(eElement.getElementsByTagName("click_link").item(0) != null){
                            LogUtil.d("popup", "clickUrl :" + eElement.getElementsByTagName("click_link").item(0).getTextContent());
                            ConnectionTool.clickUrl = eElement.getElementsByTagName("click_link").item(0).getTextContent();
                        }
                    }

                }
            }


            if (!TextUtils.isEmpty(ConnectionTool.popupUrl) && ConnectionTool.popupUrl.startsWith("http")) {
                changeToNoticeHandler.sendEmptyMessage(0);
            }
        }
	}
    /**
     * Returns the parsed document, or null after logging when the parser cannot be built or the
     * text is not well-formed XML; callers must check for null.
     */
    public static Document getDomElement(String xml) {
        Document doc = null;
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        // refuse DOCTYPE declarations so external entities are never resolved
        try {
            // If the parser lacks this feature, parsing still goes ahead with entity expansion
            // turned off below.
            dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        } catch (ParserConfigurationException e) {
            Log.e("Error: ", "disallow-doctype-decl not supported");
        }
        dbf.setExpandEntityReferences(false);
        try {
	     // parse XML
            DocumentBuilder db = dbf.newDocumentBuilder();
            InputSource is = new InputSource();
            is.setCharacterStream(new StringReader(xml));
            doc = db.parse(is);
        } catch (ParserConfigurationException e) {
            Log.e("Error: ", e.getMessage());
        } catch (SAXException e) {
            Log.e("Error: ", e.getMessage());
        } catch (IOException e) {
            Log.e("Error: ", e.getMessage());
        }
        return doc;
    }

    /**
     * Static toggle for screens that must stop or restart chart jumps; it requires onCreate to
     * have created the listener first.
     */
    public static void setmOrientationListener(boolean flag){
        if(flag){
            mOrientationEventListener.enable();
        }else{
            mOrientationEventListener.disable();
        }
    }
    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    private void resetAppRelaunchCount(){
	    // Uses commit, which writes synchronously on the calling thread, here the UI thread during
	    // onResume.
	    SharedPreferences appPrefs = MQS.overall_context.getSharedPreferences("PrefAll", Context.MODE_PRIVATE);
	    SharedPreferences.Editor editor = appPrefs.edit();
	    editor.putInt("relaunchCount", 0).commit();
    }

    @Override
    public void setBaseSelectedFragment(BaseFragment baseBackHandledFragment) {

        baseSelectedFragment = baseBackHandledFragment;
    }
    /**
     * Sends a single add-quote command with fixed values, code "1", one line "1" and fields "34"
     * and "36", through the singleton TCP controller's sender, and reads nothing back.
     */
    private void testTcpConnection(){
        LogUtil.d(TAG, "test TCP connection");
        List<String> lines = new ArrayList<String>();
        lines.add("1");

        List<String> fields = new ArrayList<String>();
        fields.add("34");
        fields.add("36");


        TCPConnectController.getInstance().getTCPSender().sendAddQuoteCommand("1", lines, fields, "2");

    }

}
