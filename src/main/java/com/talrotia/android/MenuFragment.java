/*
 * Builds the bottom tab bar as one TabBarButton per entry of MQS.menuList inside a MyRadioGroup,
 * and forwards each new tab selection to the host activity through OnMenuChangeListener. The radio
 * group, its layout params and the callback sit in static fields. This lets the static helpers
 * rebuild the tabs after a language change or check a tab from anywhere, as long as a view
 * currently exists. The selection listener calls the stored callback, so it relies on onAttach
 * having run first. onDestroyView and onDetach clear those statics only when they still belong to
 * this instance. All size constants are computed once from MQS screen values when the class loads.
 */
package com.talrotia.android;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioGroup;

import com.dorravio.android.R;
import com.talrotia.components.CustomHorizontalScrollView;
import com.talrotia.components.MyRadioGroup;
import com.talrotia.components.TabBarButton;
import com.talrotia.global.ConnectionTool;
import com.talrotia.global.InitClass;
import com.talrotia.global.MQS;
import com.talrotia.utilities.LogUtil;
import com.talrotia.utilities.MenuStruct;

import java.util.concurrent.Executors;

/**
 * This class for app bottom tabbar.
 */
public class MenuFragment extends Fragment {
    /**the callback for app's main activity,it related to "changeMainMenu" interface */
    private static OnMenuChangeListener mCallback;
    /**
     * Menu ids; buttons take their ids from MenuStruct.getMenuId(), and rebuilding compares those
     * ids with SETTING, so check(position) and changeMainMenu(int) work in these ids.
     */
    public static final int HOME = 0;
    public static final int WATCHLIST = 1;
    public static final int CHART = 2;
    public static final int WARRANT_CBBC = 3;
    public static final int FUTURE = 4;
    public static final int NEWS = 5;
    public static final int MARKET = 6;

    /**means a menu button type */
    public static final int BROKER = 7;

    public static final int DIVIDEN = 8;
    public static final int PRICE_ALERT = 9;
    public static final int DUAL_QUOTE = 10;
    public static final int TRADE = 11;
    public static final int IPO = 12;
    public static final int INDUSTRY = 13;
    public static final int FOREX = 14;
    public static final int SETTING = 15;
    public static final int LOGIN = 16;
    public static final int CHANNEL = 17;
    public static final int PROMOTION = 18;
    public static final int A_SHARE = 1111;
    public static final int QUOTE = 22;

    /**
     * Static finals are evaluated once at class initialisation, so a later change to
     * MQS.screenHeight does not resize the bar.
     */
    public static final float MENU_HEIGHT = MQS.screenHeight / 11;
    /**
     * Fractions of MENU_HEIGHT: with MENU_HEIGHT 180 this gives padding 18, icon 90 and text 36.
     */
    public static final int PADDING_HEIGHT = (int) (MENU_HEIGHT / 10);
    public static final int ICON_HEIGHT = (int) (MENU_HEIGHT / 10 * 5);
    public static final int TEXT_HEIGHT = (int) (MENU_HEIGHT / 10 * 2);

    /**
     * Shared by the static helpers; null when no fragment view holds it, and those helpers then
     * skip their view work.
     */
    public static MyRadioGroup menuRadiogroup;
    private CustomHorizontalScrollView bottomBar;
    private ImageView scrollmenu_left, scrollmenu_right;
    private View menuView;
    /**
     * Set in initViews just before menuRadiogroup, so whenever menuRadiogroup is non-null these
     * params exist for changeMenuWhenLanChanged.
     */
    private static RadioGroup.LayoutParams buttonLayoutParams;

    /**
     * Id of the last tab forwarded to the callback; -1 means none yet, so the first checked tab is
     * always forwarded.
     */
    public static int lastCheckId = -1;
    /**
     * One fifth of the screen width per tab, so five tabs fill the bar and any more scroll inside
     * bottomBar; a width of 1080 gives 216.
     */
    public static final int ICON_WIDTH = MQS.screenWidth / 5;

    /**
     * Multiplied with MQS.density and MQS.resize in handleMenuIcon; 1.0 leaves those two factors
     * as the whole scale.
     */
    public static final float ICON_SCALE_SIZE = 1.0f;

    public interface OnMenuChangeListener {
        public void changeMainMenu(int menuID);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // This makes sure that the container activity has implemented
        // the callback interface. If not, it throws an exception
        try {
            // Kept static so the selection listener and static helpers can reach the activity
            // without a fragment reference.
            mCallback = (OnMenuChangeListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnMenuChangeListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the shared group only if it came from this view, so a newer instance that already
        // replaced it keeps its group.
        if (menuView != null && menuView.findViewById(R.id.menu_radiogroup) == menuRadiogroup) {
            menuRadiogroup = null;
        }
        menuView = null;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Same ownership check as for the radio group: the callback is dropped only if this
        // fragment's activity set it.
        if (mCallback == getActivity()) {
            mCallback = null;
        }
    }

    @SuppressLint("NewApi")
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {
        menuView = inflater.inflate(R.layout.menu, container, false);
        if (Build.VERSION.SDK_INT >= 11) {
            // Forces software rendering for this view on API 11 and above, where setLayerType
            // exists.
            menuView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        bottomBar = (CustomHorizontalScrollView) menuView.findViewById(R.id.bottomBar);
        bottomBar.setEnabled(false);
        scrollmenu_left = (ImageView) menuView.findViewById(R.id.scrollmenu_left);
        scrollmenu_right = (ImageView) menuView.findViewById(R.id.scrollmenu_right);
        bottomBar.setIv_left(scrollmenu_left);
        bottomBar.setIv_right(scrollmenu_right);

        scrollmenu_left.setVisibility(View.INVISIBLE);

        // Any failure while building the buttons relaunches the app, yet the inflated view is
        // still returned to the framework.
        try {
            initViews();
        } catch (Exception e) {
            LogUtil.e("MenuFragment", "MenuFragment initView occur Exception and relaunch app");
            AppStatusController.relaunch();
            e.printStackTrace();
        }
        return menuView;
    }

    private void initViews() throws Exception {
        buttonLayoutParams = new RadioGroup.LayoutParams(ICON_WIDTH, RadioGroup.LayoutParams.MATCH_PARENT);
        buttonLayoutParams.gravity = Gravity.CENTER;
        menuRadiogroup = (MyRadioGroup) menuView.findViewById(R.id.menu_radiogroup);
        menuRadiogroup.setEnabled(false);

        TabBarButton tabBarButton;
        MenuStruct menuStruct;
        // Buttons are added at index i, so tab order follows MQS.menuList; using the menu id as
        // view id makes checkedId in the listener a menu id.
        for (int i = 0; i < MQS.menuList.size(); i++) {
            tabBarButton = new TabBarButton(MQS.overall_context);
            menuStruct = MQS.menuList.get(i);
            tabBarButton.setId(menuStruct.getMenuId());
            tabBarButton.setState(MQS.overall_resources.getString(menuStruct.getNameid()), menuStruct.getIconid(), 0, 4);
            tabBarButton.setGravity(Gravity.CENTER);
            menuRadiogroup.addView(tabBarButton, i, buttonLayoutParams);
        }

        menuRadiogroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(final RadioGroup group, final int checkedId) {
                // When the group refuses checks, the event is dropped and lastCheckId stays as it
                // was, so checking the same id later still reaches the callback.
                if (menuRadiogroup.canChecked()) {
                    // Suppresses repeat events for the tab already forwarded, so the activity is
                    // not asked to switch to the screen it shows.
                    if (lastCheckId != checkedId) {
                        lastCheckId = checkedId;
                        mCallback.changeMainMenu(checkedId);
                    }
                } else {
                    return;
                }
            }
        });
    }

    /**
     * method to handle bottom bar icon size
     * @param draw the drawable resource id of the icon
     * @return the scaled icon, or null if it could not be created
     */
    public static Drawable handleMenuIcon(int draw) {
        Drawable result;
        // Final scale is ICON_SCALE_SIZE × density × resize; density 2 and resize 1.5 give 3.0.
        result = changeBitmapSize(draw, ICON_SCALE_SIZE * MQS.density * MQS.resize);
        return result;
    }

    /**
     * method for changing bitmap size
     * @param id --the id for bitmap used
     * @param zise-size you wanted,such as 0.8f,means 0.8X
     * @return the scaled drawable, or null on failure
     */
    public static BitmapDrawable changeBitmapSize(int id, float zise) {
        BitmapDrawable result_bitmap;
        try {
            // decodeResource yields null for an undecodable resource, and the getWidth call then
            // throws, which the catch turns into a null result.
            Bitmap bp = BitmapFactory.decodeResource(MQS.overall_resources, id);
            if (bp.getWidth() > 0 && bp.getHeight() > 0) {
                Matrix matrix = new Matrix();
                matrix.reset();
                // The same factor on both axes keeps the aspect ratio: a 40×40 bitmap at 1.5
                // becomes 60×60, with filtering enabled in createBitmap.
                matrix.postScale(zise, zise);
                bp = Bitmap.createBitmap(bp, 0, 0, bp.getWidth(), bp.getHeight(), matrix, true);
                result_bitmap = new BitmapDrawable(bp);
            } else {
                LogUtil.e("MenuFragment", "wrong resour id =" + id + ",zise=" + zise);
                result_bitmap = null;
            }
        } catch (Exception e) {
            LogUtil.e("MenuFragment", "MenuFragment changeBitmapSize() occur a exception");
            e.printStackTrace();
            result_bitmap = null;
        }
        return result_bitmap;
    }


    /**
     * when language was changed,bottom bar initializations.
     */
    public static void changeMenuWhenLanChanged() {
        // Reloads MQS.menuList for the current user type even when no view exists, so the next
        // initViews uses the new list.
        InitClass.initMenu(ConnectionTool.userType);
        if (menuRadiogroup == null) {
            return;
        }
        // Old buttons are removed and rebuilt so their labels are read again from resources in the
        // current language.
        menuRadiogroup.removeAllViews();

        TabBarButton tabBarButton;
        MenuStruct menuStruct;
        for (int i = 0; i < MQS.menuList.size(); i++) {
            tabBarButton = new TabBarButton(MQS.overall_context);
            menuStruct = MQS.menuList.get(i);
            tabBarButton.setId(menuStruct.getMenuId());
            tabBarButton.setState(MQS.overall_resources.getString(menuStruct.getNameid()), menuStruct.getIconid(), 0, 4);
            tabBarButton.setGravity(Gravity.CENTER);
            // The SETTING button is added already checked, making it the selected tab of the
            // rebuilt group.
            if (menuStruct.getMenuId() == MenuFragment.SETTING) {
                tabBarButton.setChecked(true);
            }
            menuRadiogroup.addView(tabBarButton, i, buttonLayoutParams);
        }
    }

    /**
     * restarts the refresh executor, then checks the given menu button
     * @param position the id of the menu button to check
     */
    public static void changeMainMenu(int position) {
        // shutdownNow interrupts running refresh tasks and drops queued ones; a fresh
        // single-thread pool replaces it so later refreshes can still be submitted.
        MQS.refreshExecutorService.shutdownNow();
        MQS.refreshExecutorService = Executors.newFixedThreadPool(1);
        if (menuRadiogroup != null) {
            // check fires the selection listener, which forwards the id to the callback unless it
            // equals lastCheckId; position is a button id, not an index.
            menuRadiogroup.check(position);
        }
    }

}
