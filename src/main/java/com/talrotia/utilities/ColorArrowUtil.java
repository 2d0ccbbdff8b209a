/*
 * Maps a price or index change, given as a number, a numeric string, a signed string or the word
 * "up" or "down", to a display color and, in most methods, an arrow drawable. Every method except
 * the getColor overloads reads the global SettingHandler.arrowColor: under "0" a rise takes
 * R.color.up and a fall R.color.down, and any other value swaps them. The getColor overloads
 * instead pick the cached red or green fields and react only to "0" and "1". The array-returning
 * methods pack results as [color, drawable id, flag] or [drawable id, flag], where the flag is 0
 * for a nonzero change and 4 for empty or zero input.
 */
package com.talrotia.utilities;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;

import com.dorravio.android.R;
import com.talrotia.global.MQS;
import com.talrotia.global.SettingHandler;

public class ColorArrowUtil {

    /**
     * These four colors are read once from MQS.overall_resources when the class is first loaded,
     * so that field must be set before any member of this class is touched; they are never re-read
     * afterwards.
     */
    private static int green = MQS.overall_resources.getColor(R.color.down);
    private static int red = MQS.overall_resources.getColor(R.color.red);
    private static int white = MQS.overall_resources.getColor(R.color.white);
    private static int black = MQS.overall_resources.getColor(R.color.black);
    /**
     * Colors a numeric change string by its sign. Blank text, null or the text "null" gives
     * R.color.black; otherwise the string must parse as a double. For example, "-2.5" gives
     * R.color.down under setting "0" and R.color.up under any other setting, and "0" gives black.
     */
    public static int getCurrentColorInt(Context context,String change){
        int color ;
        Resources res = context.getResources();
        if(TextUtils.isEmpty(change)||"null".equals(change)){
            color = res.getColor(R.color.black);
        }else if(change != null && change.equals("null")){
            color = res.getColor(R.color.black);
        }
        else if(SettingHandler.arrowColor.equals("0")){
            if(Double.parseDouble(change) > 0){
                color = res.getColor(R.color.up);
            }else if(Double.parseDouble(change) < 0){
                color = res.getColor(R.color.down);
            }else{
                color = res.getColor(R.color.black);
            }
        }else{
            if(Double.parseDouble(change) > 0){
                color = res.getColor(R.color.down);
            }else if(Double.parseDouble(change) < 0){
                color = res.getColor(R.color.up);
            }else{
                color = res.getColor(R.color.black);
            }
        }
        return color;

    }

    /**
     * Returns [color, arrow drawable, flag] for a change given as a String or a Double.
     * defaultcolor is a color resource id and is resolved here. Null or "" take defaultcolor with
     * arrow_down_big_1 and flag 4, whatever the setting.
     */
    public static int[] getCurrentColorArrowInt(Context context, Object change, int defaultcolor) {
        int temp[] = new int[3];
        Resources res = context.getResources();
        if (change == null || (change instanceof String && change.equals(""))) {
            temp[0] = res.getColor(defaultcolor);
            temp[1] = R.drawable.arrow_down_big_1;
            temp[2] = 4;
        } else {
            Double chg;
            if(change instanceof String) {
                String str = change.toString();
                // Strips plus signs, spaces, percent signs and then commas so that formatted text
                // parses: "+1,234.5 %" becomes "1234.5", a rise. A minus sign is kept, so "-0.8%"
                // becomes "-0.8".
                str = str.replaceAll("[+ %]", "");
                str = str.replaceAll("[,]", "");
                change = (Object) str;
                // A lone "-", or text made only of stripped characters such as "%", counts as zero
                // rather than reaching Double.valueOf, which would throw on it.
                if (((String)change).equals("-") || ((String)change).equals("") ) {
                    chg = 0.0;
                } else {
                    chg = Double.valueOf((String) change);
                }
            }else{
                // Non-String input is cast directly, so an Integer or a Long throws
                // ClassCastException instead of being converted.
                chg = (Double) change;
            }

            // Setting "0" pairs the rise color R.color.up with the _1 arrows; any other setting
            // gives R.color.down for a rise and uses the _2 arrow set.
            if (SettingHandler.arrowColor.equals("0")) {
                if (chg > 0) {
                    temp[0] = res.getColor(R.color.up);
                    temp[1] = R.drawable.arrow_up_big_1;
                    temp[2] = 0;
                } else if (chg < 0) {
                    temp[0] = res.getColor(R.color.down);
                    temp[1] = R.drawable.arrow_down_big_1;
                    temp[2] = 0;
                } else {
                    // Exactly zero, including the "-" case, shows defaultcolor with a down arrow
                    // and flag 4, just as empty input does.
                    temp[0] = res.getColor(defaultcolor);
                    temp[1] = R.drawable.arrow_down_big_1;
                    temp[2] = 4;
                }
            } else {
                if (chg > 0) {
                    temp[0] = res.getColor(R.color.down);
                    temp[1] = R.drawable.arrow_up_big_2;
                    temp[2] = 0;
                } else if (chg < 0) {
                    temp[0] = res.getColor(R.color.up);
                    temp[1] = R.drawable.arrow_down_big_2;
                    temp[2] = 0;
                } else {
                    temp[0] = res.getColor(defaultcolor);
                    temp[1] = R.drawable.arrow_down_big_2;
                    temp[2] = 4;
                }
            }
        }
        return temp;
    }

    /**
     * Picks one of the cached colors for a numeric string. Empty text gives white; a rise gives
     * red under "0" and green under "1", and a fall the reverse. Under any other setting a nonzero
     * value keeps the starting white. The string is parsed with nothing stripped, so "1.5" under
     * "1" gives green, but "1.5%" throws NumberFormatException.
     */
    public static int getColor(String val) {
        int color = white;
        if (TextUtils.isEmpty(val)) {
            color = white;
        } else {
            if (Double.valueOf(val) > 0) {
                if(SettingHandler.arrowColor.equals("0"))
                    color = red;
                else if(SettingHandler.arrowColor.equals("1"))
                    color = green;
            } else if (Double.valueOf(val) < 0) {
                if(SettingHandler.arrowColor.equals("0"))
                    color = green;
                else if(SettingHandler.arrowColor.equals("1"))
                    color = red;
            } else if (Double.valueOf(val) == 0) {
                color = white;
            }
        }
        return color;
    }

    /**
     * Uses the same sign rule as the String overload but starts from 0 rather than white. With
     * arrowColor outside "0" and "1", a nonzero value therefore returns 0; zero gives white.
     */
    public static int getColor(long val) {
        int color = 0;
        if (val > 0) {
            if(SettingHandler.arrowColor.equals("0"))
                color = red;
            else if(SettingHandler.arrowColor.equals("1"))
                color = green;
        } else if (val < 0) {
            if(SettingHandler.arrowColor.equals("0"))
                color = green;
            else if(SettingHandler.arrowColor.equals("1"))
                color = red;
        } else if (val == 0) {
            color = white;
        }
        return color;
    }

    /**
     * Same as the long overload except that zero gives black instead of white. NaN fails all three
     * comparisons and returns 0, as does a nonzero value when arrowColor is neither "0" nor "1".
     */
    public static int getColor(double val) {
        int color = 0;
        if (val > 0) {
            if(SettingHandler.arrowColor.equals("0"))
                color = red;
            else if(SettingHandler.arrowColor.equals("1"))
                color = green;
        } else if (val < 0) {
            if(SettingHandler.arrowColor.equals("0"))
                color = green;
            else if(SettingHandler.arrowColor.equals("1"))
                color = red;
        } else if (val == 0) {
            color = black;
        }
        return color;
    }

    /**
     * Same structure as getCurrentColorArrowInt(Context, Object, int), but a fall under "0" uses
     * R.color.downd with arrow_down_big_1d, and a rise under other settings uses R.color.downd
     * with arrow_up_big_2d. Null or "" always use arrow_down_big_1d; zero uses arrow_down_big_1d
     * under "0" and arrow_down_big_2 otherwise, each with defaultcolor and flag 4.
     */
    public static int[] getCurrentColorArrowIntD(Context context, Object change, int defaultcolor) {
        int temp[] = new int[3];
        Resources res = context.getResources();
        if (change == null || (change instanceof String && change.equals(""))) {
            temp[0] = res.getColor(defaultcolor);
            temp[1] = R.drawable.arrow_down_big_1d;
            temp[2] = 4;
        } else {
            Double chg;
            if(change instanceof String) {
                // Nothing is stripped here, so the string must already be a plain number such as
                // "-0.8" or "+1.5"; only "-" maps to zero without parsing.
                String temp2 = (String) change;
                if (temp2.equals("-") || temp2.equals("") ) {
                    chg = 0.0;
                } else {
                    chg = Double.valueOf((String) change);
                }
            }else{
                chg = (Double) change;
            }

            if (SettingHandler.arrowColor.equals("0")) {
                if (chg > 0) {
                    temp[0] = res.getColor(R.color.up);
                    temp[1] = R.drawable.arrow_up_big_1;
                    temp[2] = 0;
                } else if (chg < 0) {
                    temp[0] = res.getColor(R.color.downd);
                    temp[1] = R.drawable.arrow_down_big_1d;
                    temp[2] = 0;
                } else {
                    temp[0] = res.getColor(defaultcolor);
                    temp[1] = R.drawable.arrow_down_big_1d;
                    temp[2] = 4;
                }
            } else {
                if (chg > 0) {
                    temp[0] = res.getColor(R.color.downd);
                    temp[1] = R.drawable.arrow_up_big_2d;
                    temp[2] = 0;
                } else if (chg < 0) {
                    temp[0] = res.getColor(R.color.up);
                    temp[1] = R.drawable.arrow_down_big_2;
                    temp[2] = 0;
                } else {
                    temp[0] = res.getColor(defaultcolor);
                    temp[1] = R.drawable.arrow_down_big_2;
                    temp[2] = 4;
                }
            }
        }
        return temp;
    }

    /**
     * Parses like the D variant, with nothing stripped, and gives nonzero changes the same colors
     * and _1/_2 arrows as the defaultcolor form. Empty and zero input put the fixed literal
     * -16777216 in temp[0] instead of a resolved resource.
     */
    public static int[] getCurrentColorArrowInt(Context context,Object change){
        int temp[] = new int[3];
        Resources res = context.getResources();
        if (change == null || (change instanceof String && change.equals(""))) {
            temp[0] = -16777216;
            temp[1] = R.drawable.arrow_down_big_1;
            temp[2] = 4;
        } else {
            Double chg;
            if(change instanceof String) {
                String temp2 = (String) change;
                if (temp2.equals("-") || temp2.equals("") ) {
                    chg = 0.0;
                } else {
                    chg = Double.valueOf((String) change);
                }
            }else{
                chg = (Double) change;
            }

            if (SettingHandler.arrowColor.equals("0")) {
                if (chg > 0) {
                    temp[0] = res.getColor(R.color.up);
                    temp[1] = R.drawable.arrow_up_big_1;
                    temp[2] = 0;
                } else if (chg < 0) {
                    temp[0] = res.getColor(R.color.down);
                    temp[1] = R.drawable.arrow_down_big_1;
                    temp[2] = 0;
                } else {
                    temp[0] = -16777216;
                    temp[1] = R.drawable.arrow_down_big_1;
                    temp[2] = 4;
                }
            } else {
                if (chg > 0) {
                    temp[0] = res.getColor(R.color.down);
                    temp[1] = R.drawable.arrow_up_big_2;
                    temp[2] = 0;
                } else if (chg < 0) {
                    temp[0] = res.getColor(R.color.up);
                    temp[1] = R.drawable.arrow_down_big_2;
                    temp[2] = 0;
                } else {
                    temp[0] = -16777216;
                    temp[1] = R.drawable.arrow_down_big_2;
                    temp[2] = 4;
                }
            }
        }
        return temp;
    }
    /**
     * Accepts only a Double or null: any other type fails the cast, and strings are not parsed.
     * Null and zero set temp[0] to the literal -1 with flag 4; nonzero values get the same colors
     * and drawables as getCurrentColorArrowIntD(Context, Object, int). For example, -0.3 under
     * setting "0" gives R.color.downd, arrow_down_big_1d and flag 0.
     */
    public static int[] getCurrentColorArrowIntD(Context context,Object change){
        int temp[] = new int[3];
        Resources res = context.getResources();
        if(change == null){
            temp[0] = -1;
            temp[1] = R.drawable.arrow_down_big_1d;
            temp[2]= 4;
        }else if(SettingHandler.arrowColor.equals("0")){
            if((Double)change > 0){
                temp[0] = res.getColor(R.color.up);
                temp[1] = R.drawable.arrow_up_big_1;
                temp[2]= 0;
            }else if((Double)change < 0){
                temp[0] = res.getColor(R.color.downd);
                temp[1] = R.drawable.arrow_down_big_1d;
                temp[2]= 0;
            }else{
                temp[0] = -1;
                temp[1] = R.drawable.arrow_down_big_1d;
                temp[2]= 4;
            }
        }else{
            if((Double)change > 0){
                temp[0] = res.getColor(R.color.downd);
                temp[1] = R.drawable.arrow_up_big_2d;
                temp[2]= 0;
            }else if((Double)change < 0){
                temp[0] = res.getColor(R.color.up);
                temp[1] = R.drawable.arrow_down_big_2;
                temp[2]= 0;
            }else{
                temp[0] = -1;
                temp[1] = R.drawable.arrow_down_big_2;
                temp[2]= 4;
            }
        }
        return temp;
    }
    /**
     * Parses like getCurrentColorArrowIntD and uses R.color.up and R.color.down, but picks widget
     * arrows. Under "0" a rise uses arrow_up_1_widget, and a fall or zero uses
     * arrow_down_2_widgetd; under other settings a rise uses arrow_up_2_widgetd, and a fall or
     * zero uses arrow_down_1_widget. Null or "" always uses arrow_down_2_widgetd.
     */
    public static int[] getCurrentColorArrowIntRecentFuture(Context context,Object change,int defaultcolor){
        int temp[] = new int[3];
        Resources res =  context.getResources();
        if(change == null || (change instanceof String && change.equals(""))){
            temp[0] = res.getColor(defaultcolor);
            temp[1] = R.drawable.arrow_down_2_widgetd;
            temp[2]= 4;
        }else{
            Double chg;
            if(change instanceof String) {
                String temp2 = (String) change;
                if (temp2.equals("-") || temp2.equals("") ) {
                    chg = 0.0;
                } else {
                    chg = Double.valueOf((String) change);
                }
            }else{
                chg = (Double) change;
            }
            if(SettingHandler.arrowColor.equals("0")){
                if(chg > 0){
                    temp[0] = res.getColor(R.color.up);
                    temp[1] = R.drawable.arrow_up_1_widget;
                    temp[2]= 0;
                }else if(chg < 0){
                    temp[0] = res.getColor(R.color.down);
                    temp[1] = R.drawable.arrow_down_2_widgetd;
                    temp[2]= 0;
                }else{
                    temp[0] = res.getColor(defaultcolor);
                    temp[1] = R.drawable.arrow_down_2_widgetd;
                    temp[2]= 4;
                }
            }else{
                if(chg > 0){
                    temp[0] = res.getColor(R.color.down);
                    temp[1] = R.drawable.arrow_up_2_widgetd;
                    temp[2]= 0;
                }else if(chg < 0){
                    temp[0] = res.getColor(R.color.up);
                    temp[1] = R.drawable.arrow_down_1_widget;
                    temp[2]= 0;
                }else{
                    temp[0] = res.getColor(defaultcolor);
                    temp[1] = R.drawable.arrow_down_1_widget;
                    temp[2]= 4;
                }
            }
        }
        return temp;
    }
    /**
     * Mirrors getCurrentColorArrowIntRecentFuture case for case, with the same colors, parsing and
     * flags, but returns the _4x1 versions of each drawable.
     */
    public static int[] getCurrentColorArrowIntIndex4x1(Context context,Object change,int defaultcolor){
        int temp[] = new int[3];
        Resources res =  context.getResources();
        if(change == null || (change instanceof String && change.equals(""))){
            temp[0] = res.getColor(defaultcolor);
            temp[1] = R.drawable.arrow_down_2_widget_4x1d;
            temp[2]= 4;
        }else{
            Double chg;
            if(change instanceof String) {
                String temp2 = (String) change;
                if (temp2.equals("-") || temp2.equals("") ) {
                    chg = 0.0;
                } else {
                    chg = Double.valueOf((String) change);
                }
            }else{
                chg = (Double) change;
            }
            if(SettingHandler.arrowColor.equals("0")){
                if(chg > 0){
                    temp[0] = res.getColor(R.color.up);
                    temp[1] = R.drawable.arrow_up_1_widget_4x1;
                    temp[2]= 0;
                }else if(chg < 0){
                    temp[0] = res.getColor(R.color.down);
                    temp[1] = R.drawable.arrow_down_2_widget_4x1d;
                    temp[2]= 0;
                }else{
                    temp[0] = res.getColor(defaultcolor);
                    temp[1] = R.drawable.arrow_down_2_widget_4x1d;
                    temp[2]= 4;
                }
            }else{
                if(chg > 0){
                    temp[0] = res.getColor(R.color.down);
                    temp[1] = R.drawable.arrow_up_2_widget_4x1d;
                    temp[2]= 0;
                }else if(chg < 0){
                    temp[0] = res.getColor(R.color.up);
                    temp[1] = R.drawable.arrow_down_1_widget_4x1;
                    temp[2]= 0;
                }else{
                    temp[0] = res.getColor(defaultcolor);
                    temp[1] = R.drawable.arrow_down_1_widget_4x1;
                    temp[2]= 4;
                }
            }
        }
        return temp;
    }

    /**
     * Like getCurrentColorArrowIntRecentFuture, but it uses R.color.downd wherever that method
     * uses R.color.down. It returns arrow_down_2_widget for empty input and for a fall or zero
     * under "0", and arrow_up_2_widget for a rise under other settings.
     */
    public static int[] getCurrentColorArrowIntWidgetIndex(Context context,Object change,int defaultcolor){
        int temp[] = new int[3];
        Resources res =  context.getResources();
        if(change == null || (change instanceof String && change.equals(""))){
            temp[0] = res.getColor(defaultcolor);
            temp[1] = R.drawable.arrow_down_2_widget;
            temp[2]= 4;
        }else{
            Double chg;
            if(change instanceof String) {
                String temp2 = (String) change;
                if (temp2.equals("-") || temp2.equals("") ) {
                    chg = 0.0;
                } else {
                    chg = Double.valueOf((String) change);
                }
            }else{
                chg = (Double) change;
            }
            if(SettingHandler.arrowColor.equals("0")){
                if(chg > 0){
                    temp[0] = res.getColor(R.color.up);
                    temp[1] = R.drawable.arrow_up_1_widget;
                    temp[2]= 0;
                }else if(chg < 0){
                    temp[0] = res.getColor(R.color.downd);
                    temp[1] = R.drawable.arrow_down_2_widget;
                    temp[2]= 0;
                }else{
                    temp[0] = res.getColor(defaultcolor);
                    temp[1] = R.drawable.arrow_down_2_widget;
                    temp[2]= 4;
                }
            }else{
                if(chg > 0){
                    temp[0] = res.getColor(R.color.downd);
                    temp[1] = R.drawable.arrow_up_2_widget;
                    temp[2]= 0;
                }else if(chg < 0){
                    temp[0] = res.getColor(R.color.up);
                    temp[1] = R.drawable.arrow_down_1_widget;
                    temp[2]= 0;
                }else{
                    temp[0] = res.getColor(defaultcolor);
                    temp[1] = R.drawable.arrow_down_1_widget;
                    temp[2]= 4;
                }
            }
        }
        return temp;
    }
    /**
     * Strips plus signs, spaces, percent signs and commas as getCurrentColorArrowInt does, then
     * colors by sign, using defaultcolor for empty text, "null" and zero. For example, "+3.2%"
     * becomes "3.2" and gives R.color.up under setting "0" and R.color.down otherwise. chg must be
     * non-null, because replaceAll runs on it first.
     */
    public static int getCurrentColorInt(Context context,String chg,int defaultcolor){
        int color ;
        String change = chg.replaceAll("[+ %]", "");
        change = change.replaceAll("[,]", "");
        change = change.replace(",","");
        Resources res = context.getResources();
        if(change == null){
            color = res.getColor(defaultcolor);
        }else if(change.equals("")){
            color = res.getColor(defaultcolor);
        }else if(change != null && change.equals("null")){
            color = res.getColor(defaultcolor);
        }
        else if(SettingHandler.arrowColor.equals("0")){
            if(Double.parseDouble(change) > 0){
                color = res.getColor(R.color.up);
            }else if(Double.parseDouble(change) < 0){
                color = res.getColor(R.color.down);
            }else{
                color = res.getColor(defaultcolor);
            }
        }else{
            if(Double.parseDouble(change) > 0){
                color = res.getColor(R.color.down);
            }else if(Double.parseDouble(change) < 0){
                color = res.getColor(R.color.up);
            }else{
                color = res.getColor(defaultcolor);
            }
        }
        return color;

    }
    /**
     * Maps the words "up" and "down" to the rise and fall colors of the current setting, so under
     * a setting other than "0", "up" gives R.color.down. Any other word gives black, and updown
     * must be non-null.
     */
    public static int getCurrentColorIntForIndex(Context context,String updown){
        int color ;
        Resources res = context.getResources();
        if(SettingHandler.arrowColor.equals("0")){
            if(updown.equals("up")){
                color = res.getColor(R.color.up);
            }else if(updown.equals("down")){
                color = res.getColor(R.color.down);
            }else{
                color = res.getColor(R.color.black);
            }
        }else{
            if(updown.equals("up")){
                color = res.getColor(R.color.down);
            }else if(updown.equals("down")){
                color = res.getColor(R.color.up);
            }else{
                color = res.getColor(R.color.black);
            }
        }
        return color;
    }

    /**
     * Reads only the leading character: '+' counts as a rise and '-' as a fall, so "-0.00" still
     * counts as a fall. Unsigned text such as "0.5" gets R.color.White, and change must be
     * non-null.
     */
    public static int getCurrentColorIntByChange(Context context,String change){
        Resources res = context.getResources();
        int color = res.getColor(R.color.White);
        if(SettingHandler.arrowColor.equals("0")){
            if(change.startsWith("+")){
                color = res.getColor(R.color.up);
            }else if(change.startsWith("-")){
                color = res.getColor(R.color.down);
            }else{
                color = res.getColor(R.color.White);
            }
        }else{
            if(change.startsWith("+")){
                color = res.getColor(R.color.down);
            }else if(change.startsWith("-")){
                color = res.getColor(R.color.up);
            }else{
                color = res.getColor(R.color.White);
            }
        }
        return color;

    }
    /**
     * Returns [arrow drawable, flag] with no color for the words "up" and "down", using the _1
     * arrows under "0" and the _2 arrows otherwise. Any other word gets the down arrow with flag
     * 4.
     */
    public static int[] getCurrentArrowIntForTop20(Context context,String updown){
        int temp[] = new int[2];
        context.getResources();
        if(SettingHandler.arrowColor.equals("0")){
            if(updown.equals("up")){
                temp[0] = R.drawable.arrow_up_big_1;
                temp[1] = 0;
            }else if(updown.equals("down")){
                temp[0] = R.drawable.arrow_down_big_1;
                temp[1] = 0;
            }else{
                temp[0] = R.drawable.arrow_down_big_1;
                temp[1] = 4;
            }
        }else{
            if(updown.equals("up")){
                temp[0] = R.drawable.arrow_up_big_2;
                temp[1] = 0;
            }else if(updown.equals("down")){
                temp[0] = R.drawable.arrow_down_big_2;
                temp[1] = 0;
            }else{
                temp[0] = R.drawable.arrow_down_big_2;
                temp[1] = 4;
            }
        }
        return temp;
    }
    /**
     * Returns the same pair as getCurrentArrowIntForTop20 but keys on the sign prefix, as
     * getCurrentColorIntByChange does. For example, "+1.2" gives arrow_up_big_1 under "0" and
     * arrow_up_big_2 otherwise, with flag 0; unsigned text gets the down arrow with flag 4.
     */
    public static int[] getCurrentArrowInt4Top20ByChange(String change){
        int temp[] = new int[2];
        if(SettingHandler.arrowColor.equals("0")){
            if(change.startsWith("+")){
                temp[0] = R.drawable.arrow_up_big_1;
                temp[1] = 0;
            }else if(change.startsWith("-")){
                temp[0] = R.drawable.arrow_down_big_1;
                temp[1] = 0;
            }else{
                temp[0] = R.drawable.arrow_down_big_1;
                temp[1] = 4;
            }
        }else{
            if(change.startsWith("+")){
                temp[0] = R.drawable.arrow_up_big_2;
                temp[1] = 0;
            }else if(change.startsWith("-")){
                temp[0] = R.drawable.arrow_down_big_2;
                temp[1] = 0;
            }else{
                temp[0] = R.drawable.arrow_down_big_2;
                temp[1] = 4;
            }
        }
        return temp;
    }
}
