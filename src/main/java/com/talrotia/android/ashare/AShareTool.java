/*
 * Static helpers for the A-share market screens: menu and tab highlighting with horizontal
 * auto-scroll, parsing comma-separated code lists, choosing which codes of a scrolling list to
 * request, and copying snapshot fields into PorDataStruct rows. structureData seeds a map with one
 * empty PorDataStruct per code. setReturnCodeData or setReturnCodeDataForAH later fill a row from
 * a snapshot map keyed by numeric field ids; when holdings are set, setReturnCodeData also derives
 * cost, P/L and market value from the nominal price. Several helpers read global state in MQS and
 * SettingHandler (language, resources, resize factor, arrow colour), so that state must be
 * initialised first. eventReminders is a static cache of reminder texts that is built lazily.
 */
package com.talrotia.android.ashare;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorravio.android.R;
import com.talrotia.components.CustomHorizontalScrollView;
import com.talrotia.components.MyListViewItemNoMove;
import com.talrotia.components.TransTextView;
import com.talrotia.global.MQS;
import com.talrotia.global.SettingHandler;
import com.talrotia.storage.staticdata.DataLoadScreen;
import com.talrotia.storage.struct.portfliostruct.PorDataStruct;
import com.talrotia.utilities.StockFormatter;
import com.talrotia.utilities.StringUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public class AShareTool {
    /**
     * Cache of reminder text by event code, built on first use by getEventReminder through
     * structureEventReminderMap and shared by all callers.
     */
    public static HashMap<String, String> eventReminders;
    /* Start Menu number clicked,index = position */
    public static void responseOnClinkMenuNum(CustomHorizontalScrollView scrollmenu, ImageView scrollmenu_left, TransTextView[] btn_titles, int index, int last_clicked_btn) {
        // Highlights before scrolling; if the button has no width yet because it is not laid out,
        // only the highlight changes.
        changeMenuBackground(btn_titles, index, last_clicked_btn);
        TransTextView button_clicked = btn_titles[index];
        if (button_clicked.getWidth()>0){
            // Visible content range in scroll coordinates, shifted left by the width of the left
            // arrow image. Example: menu left 0, right 300, scrollX 100 and arrow width 20 give
            // the range 80..380.
            int scollBarRangeMin = scrollmenu.getLeft() + scrollmenu.getScrollX() - scrollmenu_left.getWidth();
            int scollBarRangeMax = scrollmenu.getRight() + scrollmenu.getScrollX() - scrollmenu_left.getWidth();

            if (!(scollBarRangeMin <= button_clicked.getLeft() && button_clicked.getRight()<=scollBarRangeMax)){
                if (button_clicked.getLeft()<scollBarRangeMin){
                    // Scrolls so that the button's left edge lands on the range start. Example
                    // with range 80..380 and button left 50: 50 - 80 + 100 = 70, and after
                    // scrollTo(70) the new range start is 0 + 70 - 20 = 50.
                    int distance = button_clicked.getLeft() - scollBarRangeMin + scrollmenu.getScrollX();
                    scrollmenu.scrollTo(distance,0);
                } else if (scollBarRangeMax<button_clicked.getRight()){
                    // Scrolls so that the button's right edge lands on the range end. Example with
                    // range 80..380 and button right 400: 400 - 380 + 100 = 120, which gives a new
                    // range end of 300 + 120 - 20 = 400.
                    int distance = button_clicked.getRight() - scollBarRangeMax + scrollmenu.getScrollX();
                    scrollmenu.scrollTo(distance, 0);
                }
            }
        }
    }
    private static void changeMenuBackground(TransTextView[] btn_titles, int index, int last_clicked_btn) {
        // The previous button is cleared before the new one is set, so when index equals
        // last_clicked_btn the selected drawable still wins.
        btn_titles[last_clicked_btn].setBackgroundColor(Color.TRANSPARENT);
        btn_titles[index].setBackgroundResource(R.drawable.company_info_menu_selected);
    }
    /*End Click*/
    /* Start do init scrollmenu */
    public static void initScrollMenu(TransTextView[] btn_titles, int position) {
        // Exactly one button is highlighted when position is a valid index; a position out of
        // range leaves every button transparent.
        for (int i=0;i<btn_titles.length;i++) {
            if (i==position){
                btn_titles[i].setBackgroundResource(R.drawable.company_info_menu_selected);
            }else{
                btn_titles[i].setBackgroundColor(Color.TRANSPARENT);
            }
        }
    }
    /* End init scrollmenu */

    public static String[] getArry(String string) {
        // Null or empty input returns an empty array. Only the outer whitespace is trimmed, so
        // elements keep their own spaces. Empty middle elements stay ("a,,b" gives three
        // elements), and split drops trailing empty elements.
        String[] arry = new  String[0];
        if (string != null && !string.equals("")){
            string = string.trim();
            arry = string.split(",");
        }
        return arry;
    }
    public static Vector<String> getList(String[] arry) {
        // Copies the elements in array order into a new Vector.
        Vector<String> list = new Vector<String>();
        for (String str : arry){
            list.add(str);
        }
        return list;
    }

    public static void structureData(List<String> mCodes, Map<String, Object> portListData) {
        // A null or empty code list returns at once and leaves the map as it was, old entries
        // included.
        if(mCodes==null||mCodes.size()==0){
            return;
        }
        if (portListData==null){
            portListData = new HashMap<String, Object>();
        }
        // The caller's map is emptied and refilled with one fresh PorDataStruct per code; a
        // repeated code keeps only one entry.
        portListData.clear();
        String code;
        PorDataStruct pds;
        for (int j=0;j<mCodes.size();j++){
            code = mCodes.get(j);
            pds = new PorDataStruct(code);
            portListData.put(code, pds);
        }
    }

    public static void setReturnCodeData(String type, PorDataStruct pds,Map<String, Object> snapShotResult) {
        // The name is chosen by the current language: key "2" for tc, "3" for sc and "4" for en,
        // with "4" as the fallback when the language's own key maps to null. Each field is only
        // written when its key is present, so a missing key leaves the earlier value in place.
        pds.setCode(type);
        if(snapShotResult.containsKey("315")){
            pds.setAshareEvent(snapShotResult.get("315") == null ? "" : snapShotResult.get("315").toString());
        }
        if(snapShotResult.containsKey("2") && MQS.checkLan("tc")){
            pds.setName(snapShotResult.get("2") == null ? (snapShotResult.get("4") == null ? "" : (String)snapShotResult.get("4")) : (String)snapShotResult.get("2"));
        }
        if(snapShotResult.containsKey("3") && MQS.checkLan("sc")){
            // In sc, a non-null value that is not a String is ignored, so the cast below cannot
            // fail.
            Object scName = snapShotResult.get("3");
            if(scName == null || scName instanceof String){
                pds.setName(scName == null ? (snapShotResult.get("4") == null ? "" : (String)snapShotResult.get("4")) : scName.toString());
            }
        }
        if(snapShotResult.containsKey("4") && MQS.checkLan("en")){
            pds.setName(snapShotResult.get("4") == null ? ((snapShotResult.get("4")==null)?"":(String) snapShotResult.get("4")) : (String)snapShotResult.get("4"));
        }
        if(snapShotResult.containsKey("34")){
            pds.setNominal(snapShotResult.get("34") == null ? "" : StockFormatter.formatRoundNumber3DB(snapShotResult.get("34").toString()));
        }

        // The derived values use the nominal price stored just above, so this block must stay
        // after that update. They are computed only when there is an average price and a non-zero
        // holding; otherwise P/L, P/L% and MV are blanked, but cost keeps its old value. Example:
        // holding 1000, average 2.5, nominal 3.0 and fee 10 give cost 2500.0, P/L 490.0, P/L%
        // 0.196 (a ratio, not multiplied by 100) and MV 3000.0.
        if(!pds.priceAvg.equals("")&&!pds.shrHld.equals("")&&!pds.shrHld.equals("0")){
            pds.setCost(getCost(pds.getShrHld(), pds.getPriceAvg()));
            pds.setLpl(getPL(pds.getNominal(), pds.getCost(), pds.getShrHld(), pds.getHandingfee()));
            pds.setLplPre(getPL_Per(pds.getLpl(), pds.getCost()));
            pds.setMv(getMV(pds.getNominal(), pds.getShrHld()));
        }else{
            pds.setLpl("");
            pds.setLplPre("");
            pds.setMv("");
        }
        if (snapShotResult.containsKey("36")) {
            // The value must be a Double. Positive values get a leading "+", while zero and
            // negative values are formatted as they are; "%" is then appended. For example, 1.5
            // becomes "+", then the formatted 1.5, then "%".
            pds.setChgPercent(snapShotResult.get("36") == null ? "" : (((Double)snapShotResult.get("36")) > 0.0 ? "+" + StockFormatter.format3decimals(3, (Double)snapShotResult.get("36")) + "%" : StockFormatter.format3decimals(3, (Double)snapShotResult.get("36")) + "%"));
        }
        if (snapShotResult.containsKey("40")) {
            pds.setChg(snapShotResult.get("40") == null ? "" : (((Double)snapShotResult.get("40")) > 0.0 ? "+" + StockFormatter.format3decimals(3, (Double)snapShotResult.get("40")) : StockFormatter.format3decimals(3, (Double)snapShotResult.get("40"))));
        }
        if(snapShotResult.containsKey("327")){
            // Stored as text, so a null value becomes the string "null", which checkLimitUpAndDown
            // treats as no state.
            pds.setLimitState("" + snapShotResult.get("327"));
        }
    }

    public static void setReturnCodeDataForAH(String type, PorDataStruct pds,Map<String, Object> snapShotResult) {
        // Handles name, nominal price and change the same way as setReturnCodeData, but without
        // the holdings maths, change percent or limit state; it adds a signed premium from key
        // "107".
        pds.setCode(type);
        if(snapShotResult.containsKey("315")){
            pds.setAshareEvent(snapShotResult.get("315") == null ? "" : snapShotResult.get("315").toString());
        }
        if(snapShotResult.containsKey("2") && MQS.checkLan("tc")){
            pds.setName(snapShotResult.get("2") == null ? (snapShotResult.get("4") == null ? "" : (String)snapShotResult.get("4")) : (String)snapShotResult.get("2"));
        }
        if(snapShotResult.containsKey("3") && MQS.checkLan("sc")){
            // Here the sc value is cast without a type check, so it must be a String or null.
            pds.setName(snapShotResult.get("3") == null ? (snapShotResult.get("4") == null ? "" : (String)snapShotResult.get("4")) : (String)snapShotResult.get("3"));
        }
        if(snapShotResult.containsKey("4") && MQS.checkLan("en")){
            pds.setName(snapShotResult.get("4") == null ? ((snapShotResult.get("4")==null)?"":(String) snapShotResult.get("4")) : (String)snapShotResult.get("4"));
        }
        if(snapShotResult.containsKey("34")){
            pds.setNominal(snapShotResult.get("34") == null ? "" : StockFormatter.formatRoundNumber3DB(snapShotResult.get("34").toString()));
        }

        if (snapShotResult.containsKey("40")) {
            pds.setChg(snapShotResult.get("40") == null ? "" : (((Double)snapShotResult.get("40")) > 0.0 ? "+" + StockFormatter.format3decimals(3, (Double)snapShotResult.get("40")) : StockFormatter.format3decimals(3, (Double)snapShotResult.get("40"))));
        }
        if (snapShotResult.containsKey("107")) {
            // The premium uses the same sign and percent formatting as the change percent.
            pds.setS_Premium(snapShotResult.get("107") == null ? "" : (((Double)snapShotResult.get("107")) > 0.0 ? "+" + StockFormatter.format3decimals(3, (Double)snapShotResult.get("107")) + "%" : StockFormatter.format3decimals(3, (Double)snapShotResult.get("107")) + "%"));
        }
    }

    public static List<String> getCurrentCodeListWithCache(MyListViewItemNoMove lvMarkList,List<String> cur_codes) {
        // Always returns a new list; a null list view, or null or empty codes, give an empty one.
        List<String> codes = new ArrayList<String>();
        if(cur_codes==null||lvMarkList==null||cur_codes.size()==0){
            return codes;
        }
        List<String> tempcode = new ArrayList<String>();
        tempcode.addAll(cur_codes);

        int position_start = lvMarkList.getFirstVisiblePosition();
        int position_end = lvMarkList.getLastVisiblePosition();
        // When the list is not laid out (last position -1), shows a single row or sits at the top,
        // the first 20 codes are used.
        if (position_end==-1||position_start==position_end||position_start==0){
            if (tempcode.size()>20) {
                codes.addAll(tempcode.subList(0, 20));
            } else{
                codes.addAll(tempcode.subList(0, tempcode.size()));
            }
        }else {
            int code_max_position = 0;
            int code_min_position = tempcode.size()-1;
            // Otherwise the visible window is widened by its own height on each side and clipped
            // to the list. The lower bound is start minus range (0 if that is not positive), and
            // the upper bound is end plus range (size - 1 if that is not smaller). Example: start
            // 10, end 15 and 100 codes give range 5 and codes 5..20 inclusive.
            int code_position_range  = position_end - position_start;
            if (position_start-code_position_range>0) {
                code_max_position = position_start-code_position_range;
            }
            if (position_end+code_position_range<code_min_position) {
                code_min_position = position_end+code_position_range;
            }
            // The bounds are inclusive, hence the +1. If the lower bound is not below the upper
            // one, nothing is added; for example, start 50, end 55 and 20 codes give bounds 45 and
            // 19 and an empty result.
            if (tempcode.size()>code_min_position && code_max_position < code_min_position){
                codes.addAll(tempcode.subList(code_max_position, code_min_position+1));
            }else if (tempcode.size()<=code_min_position && code_max_position < tempcode.size()){
                codes.addAll(tempcode.subList(code_max_position, tempcode.size()));
            }
        }
        return codes;
    }

    public static List<String> getTempList(MyListViewItemNoMove mvlShareList, List<String> curtempCodes, boolean isTop) {
        // The result is always a new list, separate from curtempCodes.
        List<String> templist = new ArrayList<String>();
        if (curtempCodes == null||curtempCodes.size()==0) {
            return templist;
        }
        if(mvlShareList==null){
            return templist;
        }
        List<String> tempCodes = new ArrayList<String>();
        tempCodes.addAll(curtempCodes);
        // isTop ignores the scroll position and takes the first 15 codes.
        if (isTop) {
            if (tempCodes.size()>15) {
                templist.addAll(tempCodes.subList(0, 15));
            } else{
                templist.addAll(tempCodes.subList(0, tempCodes.size()));
            }
        }else {
            int first_position  = mvlShareList.getFirstVisiblePosition();
            int last_position  = mvlShareList.getLastVisiblePosition();
            // Falls back to the first 15 codes, as in the top case, when the list is not laid out,
            // shows one row or starts at row 0.
            if (last_position==-1||first_position==last_position||first_position==0){
                if (tempCodes.size()>15) {
                    templist.addAll(tempCodes.subList(0, 15));
                } else{
                    templist.addAll(tempCodes.subList(0, tempCodes.size()));
                }
            }else{
                // Takes the visible rows first..last inclusive when the code list reaches past the
                // last visible row.
                if (tempCodes!=null&&tempCodes.size()>last_position){
                    templist.addAll(tempCodes.subList(first_position, last_position+1));
                }else if(tempCodes!=null&&tempCodes.size()<=last_position){
                    // If the visible rows start beyond the end of the codes, the window is shifted
                    // back by its height so that the tail is returned. Example: first 20, last 25
                    // and 18 codes give 18 - 5 = 13, so codes 13..17. A negative start is clamped
                    // to 0.
                    if(first_position>=tempCodes.size()){
                        int xd_position = last_position - first_position;
                        if (tempCodes.size()-xd_position>=0) {
                            first_position = tempCodes.size()-xd_position;
                        } else {
                            first_position = 0;
                        }

                    }
                    // When first is still inside the list, the tail from first to the end is used.
                    templist.addAll(tempCodes.subList(first_position, tempCodes.size()));
                }
            }
        }
        return templist;
    }

    public static String calculatePercentage(Long balance,Long value) {
        String per_Value = "";
        if(balance==null||value==null){
            return per_Value;
        }
        try {
            // Each Long is read as the IEEE bit pattern of a double, not converted by value.
            double balance_d = Double.longBitsToDouble(balance);
            double value_d = Double.longBitsToDouble(value);
            // A zero value gives Infinity or NaN rather than an exception; the int cast below
            // turns these into Integer.MAX_VALUE, Integer.MIN_VALUE or 0.
            double percent_d = (balance_d / value_d) * 100;
            // Small non-zero shares show as 1% and near-full shares as 99%, so rounding does not
            // show them as 0% or 100%. Other values round half up, so 42.5 gives 43%.
            if (percent_d>0&&percent_d<1) {
                per_Value = 1+"%";
            } else if(percent_d>99&&percent_d<100){
                per_Value = 99+"%";
            }else{
                // The extra 0.0000000001 pushes exact halves upward.
                per_Value = (int)(percent_d+0.5000000001)+"%";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return per_Value;
    }
    public static String getEventReminder(String event){
        // Builds the map on the first call or whenever it is empty; unknown event codes return
        // null.
        if(eventReminders==null||eventReminders.size()==0){
            structureEventReminderMap();
        }
        return eventReminders.get(event);
    }
    public static void structureEventReminderMap(){
        // Replaces the whole map on each call. The texts come from MQS.overall_resources, which
        // must already be set. The codes S*ST, SST, *ST and ST all share one text.
        eventReminders = new HashMap<String, String>();
        eventReminders.put("N", MQS.overall_resources.getString(R.string.reminder_new_listing));
        eventReminders.put("XR", MQS.overall_resources.getString(R.string.reminder_ex_date1));
        eventReminders.put("XD", MQS.overall_resources.getString(R.string.reminder_ex_date2));
        eventReminders.put("DR", MQS.overall_resources.getString(R.string.reminder_ex_date3));
        eventReminders.put("PT", MQS.overall_resources.getString(R.string.reminder_transfer));
        eventReminders.put("S*ST", MQS.overall_resources.getString(R.string.reminder_risk));
        eventReminders.put("SST", MQS.overall_resources.getString(R.string.reminder_risk));
        eventReminders.put("*ST", MQS.overall_resources.getString(R.string.reminder_risk));
        eventReminders.put("ST", MQS.overall_resources.getString(R.string.reminder_risk));
        eventReminders.put("S", MQS.overall_resources.getString(R.string.reminder_reforming));
        eventReminders.put("NST", MQS.overall_resources.getString(R.string.reminder_new_risk));
        eventReminders.put("退市", MQS.overall_resources.getString(R.string.reminder_delisting));
    }

    public static void checkLimitUpAndDown(String structData, ImageView status) {
        try {
            // Null, empty or the text "null" skips the check; non-numeric text throws
            // NumberFormatException, which is caught and printed.
            if (structData != null && !"".equals(structData) && !"null".equals(structData)) {
                int limitStatus = Integer.parseInt(structData);
                // State 1 selects an up-limit arrow and state 2 a down-limit arrow, each in the
                // variant for SettingHandler.arrowColor "1" or "0". Any other state or colour
                // setting leaves the background unchanged.
                if (limitStatus == 1) {
                    if (SettingHandler.arrowColor.equals("1")) {
                        status.setBackgroundResource(R.drawable.arrow_up_limit_big_2);
                    } else if (SettingHandler.arrowColor.equals("0")) {
                        status.setBackgroundResource(R.drawable.arrow_up_limit_big_1);
                    }
                } else if (limitStatus == 2) {
                    if (SettingHandler.arrowColor.equals("1")) {
                        status.setBackgroundResource(R.drawable.arrow_down_limit_big_2);
                    } else if (SettingHandler.arrowColor.equals("0")) {
                        status.setBackgroundResource(R.drawable.arrow_down_limit_big_1);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }



    public static void reSizeView(View view) {
        ViewGroup.LayoutParams imgparams = view.getLayoutParams();
        // Only positive sizes are scaled, so MATCH_PARENT and WRAP_CONTENT, which are negative
        // constants, stay as they are. Example: height 40 with MQS.resize 1.5 becomes 60. The view
        // must already have layout params.
        if (imgparams.height > 0){
            imgparams.height = (int)(imgparams.height * MQS.resize);
        }
        if (imgparams.width > 0){
            imgparams.width = (int)(imgparams.width * MQS.resize);
        }
        view.setLayoutParams(imgparams);
    }
    public static void reSizeTextSize(TextView view) {
        // getTextSize returns pixels, and dividing by density gives dp; setTextSize(float) takes
        // scaled pixels. So 24px at density 2 with resize 1.25 becomes 15. Each call scales again.
        view.setTextSize((view.getTextSize() / MQS.density) * MQS.resize);
    }

    public static void changeBlueTitleMenu(View[] titles, int pos) {
        int selectColor = MQS.overall_resources.getColor(R.color.green_selected_title);
        int unselectedColor = MQS.overall_resources.getColor(R.color.green_unselected_title);
        // The selected index gets tab_selected and all others tab_normal; text stays black in both
        // states. A pos out of range leaves every tab normal.
        for (int i = 0; i < titles.length; i++) {
            if (i == pos) {
                titles[i].setBackgroundResource(R.drawable.tab_selected);
                if(titles[i] instanceof TransTextView){
                    ((TransTextView)titles[i]).setTextColor(Color.BLACK);
                }
            } else {
                titles[i].setBackgroundResource(R.drawable.tab_normal);
                if(titles[i] instanceof TransTextView){
                    ((TransTextView)titles[i]).setTextColor(Color.BLACK);
                }
            }
        }
    }
    public static void changeGrayTitleMenu(View[] titles, int pos) {
        int selectColor = MQS.overall_resources.getColor(R.color.market_selected_title);
        int unselectedColor = MQS.overall_resources.getColor(R.color.market_unselected_title);
        for (int i = 0; i < titles.length; i++) {
            // Edge tabs use the left or right shaped drawables and inner tabs the middle one; a
            // single tab counts as the left one. Text views take the selected or unselected colour
            // read from resources.
            if (i == pos) {
                if(pos == 0){
                    titles[i].setBackgroundResource(R.drawable.selected_left);
                }else if(pos == titles.length-1){
                    titles[i].setBackgroundResource(R.drawable.selected_right);
                }else{
                    titles[i].setBackgroundResource(R.drawable.selected_middle);
                }
                if(titles[i] instanceof TextView){
                    ((TextView)titles[i]).setTextColor(selectColor);
                }else if(titles[i] instanceof TransTextView){
                    ((TransTextView)titles[i]).setTextColor(selectColor);
                }
            } else {
                if(i == 0){
                    titles[i].setBackgroundResource(R.drawable.normal_left);
                }else if(i == titles.length-1){
                    titles[i].setBackgroundResource(R.drawable.normal_right);
                }else{
                    titles[i].setBackgroundResource(R.drawable.normal_middle);
                }
                if(titles[i] instanceof TextView){
                    ((TextView)titles[i]).setTextColor(unselectedColor);
                }else if(titles[i] instanceof TransTextView){
                    ((TransTextView)titles[i]).setTextColor(unselectedColor);
                }
            }
        }
    }

    public static List<String> getAShareIndustryOrderByEnName(List<String> codes){
        // The caller's list is only cleared, never refilled. The ordered codes are returned in the
        // list obtained from DataLoadScreen, which is itself cleared and refilled.
        codes.clear();
        List<String> industryCodes =  DataLoadScreen.getAShareIndustryCodes();
        Map<String,String> industryMap = new HashMap<String, String>();
        List<String> industryNames = new ArrayList<String>();
        String industryName;
        for (String industryCode : industryCodes){
            industryName = DataLoadScreen.getAShareIndustryName(industryCode,2);
            industryMap.put(industryName, industryCode);
            industryNames.add(industryName);
        }
        // Names sort in String natural order, which is case-sensitive. Two industries with the
        // same name both map to the last code seen, so that code appears twice and the other code
        // is lost.
        Collections.sort(industryNames);
        industryCodes.clear();
        for (String str : industryNames){
            industryCodes.add(industryMap.get(str));
        }
        return industryCodes;
    }
    /* cost = shrHld * priceAvg */
    private static String getCost(String shrHld, String priceAvg) {
        // shrHld must be an integer string, or Long.valueOf throws. Example: "1000" and "2.5" give
        // "2500.0".
        return !shrHld.equals("") && !priceAvg.equals("") ? Long.valueOf(shrHld) * Double.valueOf(priceAvg) + "" : "";
    }
    /*  p/l = last_price * shr_hld - cost - handling fee */
    private static String getPL(String last_price, String cost, String shrHld, String handingfee) {
        double nominalPriceD,costD;
        double handingFeeD = 0.0;
        String PL = "";
        // An empty price or a zero holding yields ""; an empty cost or fee counts as 0.
        if (!last_price.equals("") && !shrHld.equals("") && Long.valueOf(shrHld).longValue() != 0) {
            nominalPriceD = Double.valueOf(last_price);
            costD = cost.equals("") ? 0.0 : Double.valueOf(cost);
            handingFeeD = !handingfee.equals("") ? Double.valueOf(handingfee) : 0.0;
            PL =  Long.valueOf(shrHld)*nominalPriceD - costD - handingFeeD+"";
        }
        return PL;
    }
    /* P/L% = p/l / cost */
    private static  String getPL_Per(String lpl, String cost) {
        // The result is a ratio, not a percentage: P/L 490 on cost 2500 gives 0.196. A zero or
        // empty cost gives "".
        return !lpl.equals("") && !cost.equals("") && Double.valueOf(cost).doubleValue() != 0.0 ? Double.valueOf(lpl) / Double.valueOf(cost) + "" : "";
    }
    /* MV = last_price * shr_hld */
    private static String getMV(String nominal, String shrHld) {
        // Empty inputs or a zero holding give ""; otherwise the result is nominal times holding,
        // so 3.0 and 1000 give "3000.0".
        return !nominal.equals("") && !shrHld.equals("") && Long.valueOf(shrHld).longValue() != 0 ? Double.valueOf(nominal) * Long.valueOf(shrHld).longValue() + "" : "";
    }

    public static String formatterTurnover(Long turnover) {
        String formatterTurnover = "";
        // Null gives ""; English uses one formatter and other languages use the context-aware one.
        if (turnover != null) {
            if (MQS.checkLan("en")) {
                formatterTurnover = StringUtil.bigNumVolumeFormatEx1(turnover);
            } else {
                formatterTurnover = StringUtil.bigNumVolumeFormatExFor2d(turnover, MQS.overall_context);
            }
        }
        return formatterTurnover;
    }

    public static void setRefreshTime(String[] time, TransTextView page_by_update_time, String refresh_time) {
        // time needs at least two elements. Only time[1] is read, and a null or empty time[1]
        // leaves the label unchanged.
        if(time==null||TextUtils.isEmpty(time[1])) return;
        // Keeps the text after the first comma: "A,B" shows refresh_time followed by "B".
        if(time[1].contains(",")){
            page_by_update_time.setText(refresh_time+time[1].substring(time[1].indexOf(",")+1));
        }else{
            page_by_update_time.setText(refresh_time+time[1]);
        }
    }
    public static void setRefreshTimeForHK(String[] time, TransTextView page_by_update_time, String refresh_time) {
        if(time==null||TextUtils.isEmpty(time[1])) return;
        // Keeps the text up to and including the first comma: "A,B" shows refresh_time followed by
        // "A,".
        if(time[1].contains(",")){
            page_by_update_time.setText(refresh_time+time[1].substring(0,time[1].indexOf(",")+1));
        }else{
            page_by_update_time.setText(refresh_time+time[1]);
        }
    }
}
