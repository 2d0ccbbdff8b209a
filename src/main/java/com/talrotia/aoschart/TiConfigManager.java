/*
 * Builds, loads, saves and copies the chart's technical-indicator settings, with one TiConfig
 * holding a parameter object for each indicator. Loading starts from getHardCodeConfig and then
 * overwrites each value that SharedPreferences holds under a key built from the chart-type prefix.
 * A missing key therefore keeps the hard-coded default. Saving puts the same keys into an editor
 * supplied by the caller. The key strings in fillEditorByConfig and fillConfigByPerformence must
 * stay identical, or saved values are silently ignored on the next load.
 */
package com.talrotia.aoschart;

import android.content.SharedPreferences;

import com.talrotia.chart.ui.ti.parameter.BBollParameter;
import com.talrotia.chart.ui.ti.parameter.DmiParameter;
import com.talrotia.chart.ui.ti.parameter.MaParameter;
import com.talrotia.chart.ui.ti.parameter.MacdParameter;
import com.talrotia.chart.ui.ti.parameter.ObvParameter;
import com.talrotia.chart.ui.ti.parameter.RocParameter;
import com.talrotia.chart.ui.ti.parameter.SarParameter;
import com.talrotia.chart.ui.ti.parameter.SriParameter;
import com.talrotia.chart.ui.ti.parameter.StcParameter;
import com.talrotia.chart.ui.ti.parameter.VolParameter;
import com.talrotia.chart.ui.ti.parameter.WillianParameter;

/**
 * Purpose :    管理用户对TI指标的配置的读写。如果没有缓存，返回默认的。特定界面下的TI配置
 */
public class TiConfigManager {

    /**
     * Plain holder with one parameter object per indicator. stc and stcl share the StcParameter
     * type but are stored under separate keys.
     */
    public static class TiConfig{
        public MaParameter ma;
        public BBollParameter bb;
        public SarParameter sar;
        public DmiParameter dmi;
        public MacdParameter macd;
        public ObvParameter obv;
        public RocParameter roc;
        public SriParameter rsi;
        public StcParameter stc;
        public StcParameter stcl;
        public VolParameter vol;
        public WillianParameter will;

        /**
         * Only this package and subclasses can call it. An instance made here has every field null
         * and must be filled, as getHardCodeConfig does, before the other methods use it, or they
         * throw NullPointerException.
         */
        protected TiConfig(){}
    }

    /**
     * Returns a new, fully populated config on each call, so a caller can change it without
     * affecting others. Only stc gets an explicit type, set to 1; every other parameter keeps what
     * its constructor sets.
     */
    public static TiConfig getHardCodeConfig(){
        TiConfig config = new TiConfig();
        config.ma = new MaParameter();
        config.bb = new BBollParameter();
        config.sar = new SarParameter();
        config.dmi = new DmiParameter();
        config.macd = new MacdParameter();
        config.obv = new ObvParameter();
        config.roc = new RocParameter();
        config.rsi = new SriParameter();
        config.stc = new StcParameter();
        config.stc.setType(1);
        config.stcl = new StcParameter();
        config.vol = new VolParameter();
        config.will = new WillianParameter();
        return config;
    }

    /**
     * Stored values for this chart type are laid over fresh defaults, so no parameter is null even
     * when nothing was ever saved.
     */
    public static TiConfig getTiUsedConfig(String acType, SharedPreferences sp){
        TiConfig result = getHardCodeConfig();
        fillConfigByPerformence(getPrefix(acType),result,sp);
        return result;
    }

    /**
     * Copies values into tConfig's existing parameter objects instead of replacing them, so other
     * references to those objects see the new values. Only the accessors listed here are copied;
     * stc's type is not among them, so the target keeps its own.
     */
    public static void fillConfigByConfig(TiConfig tConfig, TiConfig sConfig){
        tConfig.ma.setType(sConfig.ma.getType());
        tConfig.ma.setDay1(sConfig.ma.getDay1());
        tConfig.ma.setDay2(sConfig.ma.getDay2());
        tConfig.ma.setDay3(sConfig.ma.getDay3());
        tConfig.ma.setDay4(sConfig.ma.getDay4());
        tConfig.ma.setSma1(sConfig.ma.getSma1());
        tConfig.ma.setSma2(sConfig.ma.getSma2());
        tConfig.ma.setSma3(sConfig.ma.getSma3());
        tConfig.ma.setSma4(sConfig.ma.getSma4());

        tConfig.bb.setBollDays(sConfig.bb.getBollDays());
        tConfig.bb.setNoStdDev(sConfig.bb.getNoStdDev());

        tConfig.sar.setMinSpeed(sConfig.sar.getMinSpeed());
        tConfig.sar.setMaxSpeed(sConfig.sar.getMaxSpeed());

        tConfig.dmi.setDayInterval(sConfig.dmi.getDayInterval());
        tConfig.dmi.setShowADXR(sConfig.dmi.getShowADXR());

        tConfig.macd.setMacd1(sConfig.macd.getMacd1());
        tConfig.macd.setMacd2(sConfig.macd.getMacd2());
        tConfig.macd.setDiff(sConfig.macd.getDiff());

        tConfig.obv.setbWc(sConfig.obv.getbWc());

        tConfig.roc.setDayInterval(sConfig.roc.getDayInterval());

        tConfig.rsi.setDay(sConfig.rsi.getDay());
        tConfig.rsi.setSmaDay(sConfig.rsi.getSmaDay());

        tConfig.stc.setKDay(sConfig.stc.getKDay());
        tConfig.stc.setDDay(sConfig.stc.getDDay());

        tConfig.stcl.setpKDay(sConfig.stcl.getpKDay());
        tConfig.stcl.setpDDay(sConfig.stcl.getpDDay());

        tConfig.vol.setSmaDay(sConfig.vol.getSmaDay());

        tConfig.will.setN_diff(sConfig.will.getN_diff());
        tConfig.will.setSmaDay(sConfig.will.getSmaDay());
    }

    /**
     * Only stages the values in the editor; nothing reaches storage until the caller applies or
     * commits it.
     */
    public static void setTiUsedConfig(String acType, TiConfig config, SharedPreferences.Editor spe){
        fillEditorByConfig(getPrefix(acType), config, spe);
    }

    /**
     * Gives each chart type its own keys. For example, acType "K" gives keys such as "Chart K
     * Ti-MA_Type", and a null acType gives "Chart null Ti-" through Java string concatenation.
     */
    private static String getPrefix(String acType){
        return "Chart "+acType+" Ti-";
    }

    private static void fillEditorByConfig(String prefix, TiConfig config, SharedPreferences.Editor spe){
        //MA
        spe.putInt(prefix+"MA_Type",config.ma.getType());
        // Day values use keys ma1 to ma4, and their enable flags use en_ma1 to en_ma4.
        spe.putInt(prefix+"MA_ma1",config.ma.getDay1());
        spe.putInt(prefix+"MA_ma2",config.ma.getDay2());
        spe.putInt(prefix+"MA_ma3",config.ma.getDay3());
        spe.putInt(prefix+"MA_ma4",config.ma.getDay4());

        spe.putBoolean(prefix+"MA_en_ma1",config.ma.getSma1());
        spe.putBoolean(prefix+"MA_en_ma2",config.ma.getSma2());
        spe.putBoolean(prefix+"MA_en_ma3",config.ma.getSma3());
        spe.putBoolean(prefix+"MA_en_ma4",config.ma.getSma4());

        //BBOLL
        spe.putInt(prefix+"BB_interval",config.bb.getBollDays());
        // SharedPreferences has no double setter, so the value is stored as a float. Any precision
        // beyond float is lost on the next load.
        spe.putFloat(prefix+"BB_noStdDev",(float)config.bb.getNoStdDev());

        //SAR
        spe.putFloat(prefix+"SAR_minSpeed",(float)config.sar.getMinSpeed());
        spe.putFloat(prefix+"SAR_maxSpeed",(float)config.sar.getMaxSpeed());

        //DMI
        spe.putInt(prefix+"DMI_interval",config.dmi.getDayInterval());
        spe.putBoolean(prefix+"DMI_showAdxr",config.dmi.getShowADXR());

        //MACD
        spe.putInt(prefix+"MACD_macd1",config.macd.getMacd1());
        spe.putInt(prefix+"MACD_macd2",config.macd.getMacd2());
        spe.putInt(prefix+"MACD_diff",config.macd.getDiff());

        //OBV
        spe.putBoolean(prefix+"OBV_bwc",config.obv.getbWc());

        //ROC
        spe.putInt(prefix+"ROC_interval",config.roc.getDayInterval());

        //RSI
        spe.putInt(prefix+"RSI_interval",config.rsi.getDay());
        spe.putInt(prefix+"RSI_sma",config.rsi.getSmaDay());

        //STC
        spe.putInt(prefix+"STC_K",config.stc.getKDay());
        spe.putInt(prefix+"STC_D",config.stc.getDDay());

        // stcl goes through the pK and pD accessors, and its keys differ from stc's, so the two
        // never overwrite each other.
        spe.putInt(prefix+"STCL_K",config.stcl.getpKDay());
        spe.putInt(prefix+"STCL_D",config.stcl.getpDDay());

        //VOL
        spe.putInt(prefix+"VOL_sma",config.vol.getSmaDay());

        //WILL
        spe.putInt(prefix+"WILL_interval",config.will.getN_diff());
        spe.putInt(prefix+"WILL_sma",config.will.getSmaDay());

    }
    /**
     * Each read passes the current value as its default, so a missing key leaves the hard-coded
     * value in place. A key saved earlier with a different type makes the SharedPreferences getter
     * throw ClassCastException instead of falling back.
     */
    private static void fillConfigByPerformence(String prefix, TiConfig config, SharedPreferences sp){
        //MA
        config.ma.setType(sp.getInt(prefix+"MA_Type", config.ma.getType()));
        config.ma.setDay1(sp.getInt(prefix+"MA_ma1", config.ma.getDay1()));
        config.ma.setDay2(sp.getInt(prefix+"MA_ma2",config.ma.getDay2()));
        config.ma.setDay3(sp.getInt(prefix+"MA_ma3",config.ma.getDay3()));
        config.ma.setDay4(sp.getInt(prefix+"MA_ma4",config.ma.getDay4()));

        config.ma.setSma1(sp.getBoolean(prefix+"MA_en_ma1",config.ma.getSma1()));
        config.ma.setSma2(sp.getBoolean(prefix+"MA_en_ma2",config.ma.getSma2()));
        config.ma.setSma3(sp.getBoolean(prefix+"MA_en_ma3",config.ma.getSma3()));
        config.ma.setSma4(sp.getBoolean(prefix+"MA_en_ma4",config.ma.getSma4()));

        //BBOLL
        config.bb.setBollDays(sp.getInt(prefix+"BB_interval",config.bb.getBollDays()));
        // Read as a float because that is how it was stored; reading it with getInt would throw.
        config.bb.setNoStdDev(sp.getFloat(prefix+"BB_noStdDev",(float)config.bb.getNoStdDev()));

        //SAR
        config.sar.setMinSpeed(sp.getFloat(prefix+"SAR_minSpeed",(float)config.sar.getMinSpeed()));
        config.sar.setMaxSpeed(sp.getFloat(prefix+"SAR_maxSpeed",(float)config.sar.getMaxSpeed()));

        //DMI
        config.dmi.setDayInterval(sp.getInt(prefix+"DMI_interval",config.dmi.getDayInterval()));
        config.dmi.setShowADXR(sp.getBoolean(prefix+"DMI_showAdxr",config.dmi.getShowADXR()));

        //MACD
        config.macd.setMacd1(sp.getInt(prefix+"MACD_macd1",config.macd.getMacd1()));
        config.macd.setMacd2(sp.getInt(prefix+"MACD_macd2",config.macd.getMacd2()));
        config.macd.setDiff(sp.getInt(prefix+"MACD_diff",config.macd.getDiff()));

        //OBV
        config.obv.setbWc(sp.getBoolean(prefix+"OBV_bwc",config.obv.getbWc()));

        //ROC
        config.roc.setDayInterval(sp.getInt(prefix+"ROC_interval",config.roc.getDayInterval()));

        //RSI
        config.rsi.setDay(sp.getInt(prefix+"RSI_interval",config.rsi.getDay()));
        config.rsi.setSmaDay(sp.getInt(prefix+"RSI_sma",config.rsi.getSmaDay()));

        //STC
        config.stc.setKDay(sp.getInt(prefix+"STC_K",config.stc.getKDay()));
        config.stc.setDDay(sp.getInt(prefix+"STC_D",config.stc.getDDay()));

        config.stcl.setpKDay(sp.getInt(prefix+"STCL_K",config.stcl.getpKDay()));
        config.stcl.setpDDay(sp.getInt(prefix+"STCL_D",config.stcl.getpDDay()));

        //VOL
        config.vol.setSmaDay(sp.getInt(prefix+"VOL_sma",config.vol.getSmaDay()));

        //WILL
        config.will.setN_diff(sp.getInt(prefix+"WILL_interval",config.will.getN_diff()));
        // The interval key holds getN_diff. Any rename of these keys must be made in
        // fillEditorByConfig as well.
        config.will.setSmaDay(sp.getInt(prefix+"WILL_sma",config.will.getSmaDay()));

    }
}
