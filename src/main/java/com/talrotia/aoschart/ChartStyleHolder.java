/*
 * Keeps the chart colour palette. Each object holds one opaque ARGB int per chart element,
 * starting from dark defaults, and initLight switches it to the light set. getCur hands out one
 * cached palette for the style in curStyleId: it builds the hard-coded set for that style, then
 * overlays any colours stored in appPref. Stored keys have the form "Chart <styleId> Color
 * <field>", are written by fillEditorByHolder and are read back by fillHolderByPerformence, so the
 * two must use the same key names. appPref must be assigned before the first getCur call, and a
 * change to curStyleId takes effect on the next getCur.
 */
package com.talrotia.aoschart;

import android.content.SharedPreferences;
import android.graphics.Color;

public class ChartStyleHolder {
    //类里的初始化值为Dark的默认值
    public static SharedPreferences appPref;

    /**
     * Style that getCur should return. Assigning a value different from the cached holder's
     * styleId makes the next getCur discard the cache and rebuild.
     */
    public static int curStyleId = 1;

    /**
     * Chooses the key prefix for storing and loading this holder's colours, so a light and a dark
     * palette are saved side by side without overwriting each other.
     */
    public int styleId = 1; //0 for Light, 1 for Dark

    /**
     * Color.rgb packs full alpha with the three channels. For example, (8, 24, 46) becomes
     * 0xFF08182E, and that int is what gets saved to and loaded from preferences.
     */
    public int background = Color.rgb(8,24,46);
    public int dataAreaBg = Color.rgb(10, 15, 30);
    public int gridline = Color.rgb(153, 153, 153);
    public int axisText = Color.rgb(255, 255, 255);
    public int recordSelectBg = Color.rgb(255, 80, 10);
    public int recordSelectText = Color.rgb(255, 255, 255);

    public int txtHighLow = Color.rgb(255, 125, 0);
    public int candleUp = Color.rgb(255, 27, 86);
    public int candleDown = Color.rgb(0, 180, 211);

    public int stock1 = Color.rgb(162, 252, 233);
    public int stock2 = Color.rgb(70, 255, 20);
    public int stock3 = Color.rgb(204, 90, 255);
    public int stock4 = Color.rgb(255, 216, 0);
    public int stock5 = Color.rgb(255, 125, 0);
    public int splineOrOhlc = Color.rgb(0, 180, 220);

    public int ma1 = Color.rgb(255, 125, 0);
    public int ma2 = Color.rgb(204, 90, 255);
    public int ma3 = Color.rgb(255, 216, 0);
    public int ma4 = Color.rgb(70, 255, 20);

    public int bbUpDown = Color.rgb(0, 180, 211);
    public int bbMiddle = Color.rgb(255, 27, 86);

    public int sar = Color.rgb(70, 255, 20);

    public int volUp = Color.rgb(255,27,86);
    public int volDown = Color.rgb(0,180,211);
    public int volSma = Color.rgb(70,255,20);

    public int macd1 = Color.rgb(0, 180, 211);
    public int macd2 = Color.rgb(255, 27, 86);
    public int macdDiff = Color.rgb(255, 255, 255);
    public int macdAboveDiff = Color.rgb(255, 27, 86);//histogram
    public int macdBelowDiff = Color.rgb(0, 180, 211);// histogram

    public int stcK = Color.rgb(0, 180, 211);
    public int stcD = Color.rgb(255, 27, 86);

    public int stclK = Color.rgb(0, 180, 211);
    public int stclD = Color.rgb(255, 27, 86);

    public int rsi = Color.rgb(0, 180, 211);
    public int rsiSma = Color.rgb(255, 27, 86);

    public int roc = Color.rgb(0, 180, 211);
    public int rocZero = Color.rgb(255, 255, 255);

    public int dmiP = Color.rgb(0, 180, 211);
    public int dmiN = Color.rgb(255, 27, 86);
    public int dmiAdx = Color.rgb(255, 216, 0);
    public int dmiAdxr = Color.rgb(70, 255, 20);

    public int obv = Color.rgb(0, 180, 211);

    public int will = Color.rgb(0, 180, 211);
    public int willSma = Color.rgb(255, 27, 86);

    /**
     * Overwrites the dark defaults with the light palette and sets styleId to 0 so that the light
     * prefix is used. background, axisText, recordSelectBg, recordSelectText and txtHighLow get
     * the same values as the dark defaults; the other colours change.
     */
    private void initLight() {
        styleId = 0; //0 for Light, 1 for Dark

        background = Color.rgb(8, 24, 46);
        dataAreaBg = Color.rgb(245, 245, 245);
        gridline = Color.rgb(204, 204, 204);//grey
        axisText = Color.rgb(255, 255, 255);//white
        recordSelectBg = Color.rgb(255, 80, 10);
        recordSelectText = Color.rgb(255, 255, 255);

        txtHighLow = Color.rgb(255, 125, 0);
        candleUp = Color.rgb(204, 0, 0);//red
        candleDown = Color.rgb(16, 84, 169);//blue

        stock1 = Color.rgb(0, 161, 189);//blue
        stock2 = Color.rgb(125, 168, 0);//green
        stock3 = Color.rgb(70, 43, 167);//purple
        stock4 = Color.rgb(244, 121, 32);//amber
        stock5 = Color.rgb(124, 90, 22);//brown
        splineOrOhlc = Color.rgb(0, 161, 189);

        ma1 = Color.rgb(204, 0, 0);            //  #cc0000;
        ma2 = Color.rgb(16, 84, 169);          //  #1054a9;
        ma3 = Color.rgb(244, 121, 32);       //  #f47920;
        ma4 = Color.rgb(125, 168, 0);          //  #7da800;

        bbUpDown = Color.rgb(16, 84, 169);          //  #1054a9;
        bbMiddle = Color.rgb(204, 0, 0);            //  #cc0000;

        sar = Color.rgb(125, 168, 0);

        volUp = Color.rgb(204, 0, 0);          //  #cc0000;
        volDown = Color.rgb(16, 84, 169);    //  #1054a9;
        volSma = Color.rgb(125, 168, 0);    //  #7da800;

        macd1 = Color.rgb(16, 84, 169);             //  #1054a9;
        macd2 = Color.rgb(204, 0, 0);                //  #cc0000;
        macdDiff = Color.rgb(0, 0, 0);                  //  #000000;
        macdAboveDiff = Color.rgb(204, 0, 0);    //  #cc0000;
        macdBelowDiff = Color.rgb(16, 84, 169);   //  #1054a9;

        stcK = Color.rgb(16, 84, 169);
        stcD = Color.rgb(204, 0, 0);

        stclK = Color.rgb(16, 84, 169);
        stclD = Color.rgb(204, 0, 0);

        rsi = Color.rgb(16, 84, 169);
        rsiSma = Color.rgb(204, 0, 0);

        roc = Color.rgb(16, 84, 169);
        rocZero = Color.rgb(0, 0, 0);

        dmiP = Color.rgb(16, 84, 169);
        dmiN = Color.rgb(204, 0, 0);
        dmiAdx = Color.rgb(244, 121, 32);
        dmiAdxr = Color.rgb(125, 168, 0);

        obv = Color.rgb(16, 84, 169);

        will = Color.rgb(16, 84, 169);
        willSma = Color.rgb(204, 0, 0);
    }

    /**
     * Single palette shared by every getCur caller. Callers get this same object, so writing to
     * its fields changes the colours for everyone until the cache is rebuilt.
     */
    private static ChartStyleHolder curHolder = null;

    /**
     * Builds a fresh holder from code alone, without reading preferences. Only style 0 runs
     * initLight. Any other value, such as 2, keeps the dark field defaults and styleId 1.
     */
    public static ChartStyleHolder getHardCodeHolder(int style) {
        ChartStyleHolder result = new ChartStyleHolder();
        if (style == 0) {
            result.initLight();
        }
        return result;
    }

    /**
     * Copies colour fields from sHolder into tHolder. styleId is not copied, so tHolder keeps its
     * own style and would save under its own prefix. For example, copying a dark palette into a
     * light holder and then calling fillEditorByHolder writes the dark colours under "Chart 0
     * Color ".
     */
    public static void fillHolderByHolder(ChartStyleHolder tHolder, ChartStyleHolder sHolder) {
        tHolder.background = sHolder.background;
        tHolder.dataAreaBg = sHolder.dataAreaBg;
        tHolder.gridline = sHolder.gridline;
        tHolder.recordSelectBg = sHolder.recordSelectBg;
        tHolder.recordSelectText = sHolder.recordSelectText;
        tHolder.txtHighLow = sHolder.txtHighLow;
        tHolder.candleUp = sHolder.candleUp;
        tHolder.candleDown = sHolder.candleDown;
        tHolder.stock1 = sHolder.stock1;
        tHolder.stock2 = sHolder.stock2;
        tHolder.stock3 = sHolder.stock3;
        tHolder.stock4 = sHolder.stock4;
        tHolder.stock5 = sHolder.stock5;
        tHolder.splineOrOhlc = sHolder.splineOrOhlc;
        tHolder.ma1 = sHolder.ma1;
        tHolder.ma2 = sHolder.ma2;
        tHolder.ma3 = sHolder.ma3;
        tHolder.ma4 = sHolder.ma4;
        tHolder.bbUpDown = sHolder.bbUpDown;
        tHolder.bbMiddle = sHolder.bbMiddle;
        tHolder.sar = sHolder.sar;
        tHolder.volUp = sHolder.volUp;
        tHolder.volDown = sHolder.volDown;
        tHolder.volSma = sHolder.volSma;
        tHolder.macd1 = sHolder.macd1;
        tHolder.macd2 = sHolder.macd2;
        tHolder.macdDiff = sHolder.macdDiff;
        tHolder.macdAboveDiff = sHolder.macdAboveDiff;
        tHolder.macdBelowDiff = sHolder.macdBelowDiff;
        tHolder.stcK = sHolder.stcK;
        tHolder.stcD = sHolder.stcD;
        tHolder.stclK = sHolder.stclK;
        tHolder.stclD = sHolder.stclD;
        tHolder.rsi = sHolder.rsi;
        tHolder.rsiSma = sHolder.rsiSma;
        tHolder.roc = sHolder.roc;
        tHolder.dmiP = sHolder.dmiP;
        tHolder.dmiN = sHolder.dmiN;
        tHolder.dmiAdx = sHolder.dmiAdx;
        tHolder.dmiAdxr = sHolder.dmiAdxr;
        tHolder.obv = sHolder.obv;
        tHolder.will = sHolder.will;
        tHolder.willSma = sHolder.willSma;
    }

    /**
     * Returns the cached palette, rebuilding it first when there is none yet or when its styleId
     * no longer matches curStyleId.
     */
    public static ChartStyleHolder getCur() {
        // The first check runs without the lock, so calls that already have a matching cache skip
        // synchronisation.
        if(curHolder == null || curHolder.styleId != curStyleId) {
            synchronized (ChartStyleHolder.class) {
                // Checked again inside the lock because another thread may have rebuilt the holder
                // while this one was waiting.
                if(curHolder == null || curHolder.styleId != curStyleId) {
                    // The hard-coded set is built before preferences are read, because
                    // fillHolderByPerformence uses the current field values as fallbacks for keys
                    // that are absent.
                    curHolder = ChartStyleHolder.getHardCodeHolder(curStyleId);
                    ChartStyleHolder.fillHolderByPerformence(curHolder, appPref);
                }
            }
        }
        return  curHolder;
    }


    /**
     * Key prefix for one style. styleId 1 gives "Chart 1 Color ", so the candle-up colour is
     * stored under "Chart 1 Color candleUp".
     */
    private static String getPrefix(int styleId) {
        return "Chart " + styleId + " Color ";
    }

    /**
     * Stages each colour as an int under the holder's own style prefix. It only puts values into
     * spe, so the caller must still call apply or commit on the editor before anything is
     * persisted.
     */
    public static void fillEditorByHolder(ChartStyleHolder tHolder, SharedPreferences.Editor spe) {
        // The prefix comes from tHolder.styleId, not curStyleId, so a holder is always saved under
        // its own style whichever style is currently selected.
        String prefix = getPrefix(tHolder.styleId);
        spe.putInt(prefix + "background", tHolder.background);
        spe.putInt(prefix + "dataAreaBg", tHolder.dataAreaBg);
        spe.putInt(prefix + "gridline", tHolder.gridline);
        spe.putInt(prefix + "recordSelectBg", tHolder.recordSelectBg);
        spe.putInt(prefix + "recordSelectText", tHolder.recordSelectText);
        spe.putInt(prefix + "txtHighLow", tHolder.txtHighLow);
        spe.putInt(prefix + "candleUp", tHolder.candleUp);
        spe.putInt(prefix + "candleDown", tHolder.candleDown);
        spe.putInt(prefix + "stock1", tHolder.stock1);
        spe.putInt(prefix + "stock2", tHolder.stock2);
        spe.putInt(prefix + "stock3", tHolder.stock3);
        spe.putInt(prefix + "stock4", tHolder.stock4);
        spe.putInt(prefix + "stock5", tHolder.stock5);
        spe.putInt(prefix + "splineOrOhlc", tHolder.splineOrOhlc);
        spe.putInt(prefix + "ma1", tHolder.ma1);
        spe.putInt(prefix + "ma2", tHolder.ma2);
        spe.putInt(prefix + "ma3", tHolder.ma3);
        spe.putInt(prefix + "ma4", tHolder.ma4);
        spe.putInt(prefix + "bbUpDown", tHolder.bbUpDown);
        spe.putInt(prefix + "bbMiddle", tHolder.bbMiddle);
        spe.putInt(prefix + "sar", tHolder.sar);
        spe.putInt(prefix + "volUp", tHolder.volUp);
        spe.putInt(prefix + "volDown", tHolder.volDown);
        spe.putInt(prefix + "volSma", tHolder.volSma);
        spe.putInt(prefix + "macd1", tHolder.macd1);
        spe.putInt(prefix + "macd2", tHolder.macd2);
        spe.putInt(prefix + "macdDiff", tHolder.macdDiff);
        spe.putInt(prefix + "macdAboveDiff", tHolder.macdAboveDiff);
        spe.putInt(prefix + "macdBelowDiff", tHolder.macdBelowDiff);
        spe.putInt(prefix + "stcK", tHolder.stcK);
        spe.putInt(prefix + "stcD", tHolder.stcD);
        spe.putInt(prefix + "stclK", tHolder.stclK);
        spe.putInt(prefix + "stclD", tHolder.stclD);
        spe.putInt(prefix + "rsi", tHolder.rsi);
        spe.putInt(prefix + "rsiSma", tHolder.rsiSma);
        spe.putInt(prefix + "roc", tHolder.roc);
        spe.putInt(prefix + "dmiP", tHolder.dmiP);
        spe.putInt(prefix + "dmiN", tHolder.dmiN);
        spe.putInt(prefix + "dmiAdx", tHolder.dmiAdx);
        spe.putInt(prefix + "dmiAdxr", tHolder.dmiAdxr);
        spe.putInt(prefix + "obv", tHolder.obv);
        spe.putInt(prefix + "will", tHolder.will);
        spe.putInt(prefix + "willSma", tHolder.willSma);
    }

    /**
     * Overlays stored colours onto tHolder. Each key whose value is present replaces the field,
     * and any absent key keeps the value the field already had. A key stored with a non-int type
     * makes SharedPreferences.getInt throw a ClassCastException.
     */
    private static void fillHolderByPerformence(ChartStyleHolder tHolder, SharedPreferences sp) {
        // The prefix must match the one fillEditorByHolder used when saving, so tHolder.styleId
        // has to be set before this call; getHardCodeHolder does that.
        String prefix = getPrefix(tHolder.styleId);
        // Passing the current field as the default is what lets the hard-coded colour survive when
        // the user never saved this key.
        tHolder.background = sp.getInt(prefix + "background", tHolder.background);
        tHolder.dataAreaBg = sp.getInt(prefix + "dataAreaBg", tHolder.dataAreaBg);
        tHolder.gridline = sp.getInt(prefix + "gridline", tHolder.gridline);
        tHolder.recordSelectBg = sp.getInt(prefix + "recordSelectBg", tHolder.recordSelectBg);
        tHolder.recordSelectText = sp.getInt(prefix + "recordSelectText", tHolder.recordSelectText);
        tHolder.txtHighLow = sp.getInt(prefix + "txtHighLow", tHolder.txtHighLow);
        tHolder.candleUp = sp.getInt(prefix + "candleUp", tHolder.candleUp);
        tHolder.candleDown = sp.getInt(prefix + "candleDown", tHolder.candleDown);
        tHolder.stock1 = sp.getInt(prefix + "stock1", tHolder.stock1);
        tHolder.stock2 = sp.getInt(prefix + "stock2", tHolder.stock2);
        tHolder.stock3 = sp.getInt(prefix + "stock3", tHolder.stock3);
        tHolder.stock4 = sp.getInt(prefix + "stock4", tHolder.stock4);
        tHolder.stock5 = sp.getInt(prefix + "stock5", tHolder.stock5);
        tHolder.splineOrOhlc = sp.getInt(prefix + "splineOrOhlc", tHolder.splineOrOhlc);
        tHolder.ma1 = sp.getInt(prefix + "ma1", tHolder.ma1);
        tHolder.ma2 = sp.getInt(prefix + "ma2", tHolder.ma2);
        tHolder.ma3 = sp.getInt(prefix + "ma3", tHolder.ma3);
        tHolder.ma4 = sp.getInt(prefix + "ma4", tHolder.ma4);
        tHolder.bbUpDown = sp.getInt(prefix + "bbUpDown", tHolder.bbUpDown);
        tHolder.bbMiddle = sp.getInt(prefix + "bbMiddle", tHolder.bbMiddle);
        tHolder.sar = sp.getInt(prefix + "sar", tHolder.sar);
        tHolder.volUp = sp.getInt(prefix + "volUp", tHolder.volUp);
        tHolder.volDown = sp.getInt(prefix + "volDown", tHolder.volDown);
        tHolder.volSma = sp.getInt(prefix + "volSma", tHolder.volSma);
        tHolder.macd1 = sp.getInt(prefix + "macd1", tHolder.macd1);
        tHolder.macd2 = sp.getInt(prefix + "macd2", tHolder.macd2);
        tHolder.macdDiff = sp.getInt(prefix + "macdDiff", tHolder.macdDiff);
        tHolder.macdAboveDiff = sp.getInt(prefix + "macdAboveDiff", tHolder.macdAboveDiff);
        tHolder.macdBelowDiff = sp.getInt(prefix + "macdBelowDiff", tHolder.macdBelowDiff);
        tHolder.stcK = sp.getInt(prefix + "stcK", tHolder.stcK);
        tHolder.stcD = sp.getInt(prefix + "stcD", tHolder.stcD);
        tHolder.stclK = sp.getInt(prefix + "stclK", tHolder.stclK);
        tHolder.stclD = sp.getInt(prefix + "stclD", tHolder.stclD);
        tHolder.rsi = sp.getInt(prefix + "rsi", tHolder.rsi);
        tHolder.rsiSma = sp.getInt(prefix + "rsiSma", tHolder.rsiSma);
        tHolder.roc = sp.getInt(prefix + "roc", tHolder.roc);
        tHolder.dmiP = sp.getInt(prefix + "dmiP", tHolder.dmiP);
        tHolder.dmiN = sp.getInt(prefix + "dmiN", tHolder.dmiN);
        tHolder.dmiAdx = sp.getInt(prefix + "dmiAdx", tHolder.dmiAdx);
        tHolder.dmiAdxr = sp.getInt(prefix + "dmiAdxr", tHolder.dmiAdxr);
        tHolder.obv = sp.getInt(prefix + "obv", tHolder.obv);
        tHolder.will = sp.getInt(prefix + "will", tHolder.will);
        tHolder.willSma = sp.getInt(prefix + "willSma", tHolder.willSma);
    }
}
