/*
 * Maps a tick time (an HHMM string) to the label of the minute-chart bar it belongs to, for bars
 * chartType minutes long. groupMin picks a trading-hours key from the security type and the code.
 * baseMinGroup reads that key's session times from MQS.getTradingTime and chooses a rule by where
 * the time falls: before the morning open, between morning close and cutoff, from cutoff to
 * afternoon open, after the afternoon close, or during trading. Each rule yields an HHMM int,
 * which checkGroupTime normalises and caps and formatGroupTime turns back into text.
 * getSecurityType classifies a code into the type values groupMin expects.
 */
package com.talrotia.storage.structformatter.chartformatter.grouping;

import com.talrotia.global.MQS;
import com.talrotia.storage.staticdata.TradingTimeInfo;

import java.util.List;

public class GroupingController {
    /**
     * Security type values that getSecurityType returns and groupMin switches on.
     */
    public static final int STOCK = 0;

    public static final int FUTURE = 1;

    public static final int INDEX = 2;

    public static final int STOCK_SH = 10;

    public static final int INDEX_SH = 11;

    /**
     * getSecurityType tests STOCK_SH_FLAG and INDEX_SH_FLAG with a case-sensitive startsWith on
     * the whole code, before any futures lookup.
     */
    public static final String STOCK_SH_FLAG = "SH.";

    public static final String STOCK_SZ_FLAG = "SZ.";

    public static final String INDEX_SH_FLAG = "CSI.";


    private static GroupingController groupingController;

    private GroupingController() {

    }

    /**
     * The instance is created lazily; every grouping method here is static, so the instance
     * carries no state.
     */
    public static GroupingController getInstance() {
        if (groupingController == null)
            groupingController = new GroupingController();
        return groupingController;
    }


    public static String groupMin(String code, int secType, int chartType, String time) {
        String tradingKey = "";
        // INDEX and INDEX_SH read codes[1], so their codes need at least one dot; FUTURE keeps
        // only the part before the first dot, and STOCK and STOCK_SH use the whole code.
        String[] codes = code.split("\\.");
        switch (secType) {
            case GroupingController.STOCK:
                tradingKey = "MDF." + code;
                break;
            case GroupingController.FUTURE:
                tradingKey = "PRS." + codes[0];
                break;
            case GroupingController.INDEX:
                tradingKey = "HSIL." + codes[1];
                break;
            case GroupingController.STOCK_SH:
                tradingKey = "CIIS." + code;
                break;
            case GroupingController.INDEX_SH:
                tradingKey = "CSI" + codes[1];
                break;
            default:
                break;
        }
        // An unrecognised secType leaves the key empty, and the input time comes back unchanged
        // with no grouping.
        if (!tradingKey.equals("")) {
            return baseMinGroup(tradingKey, secType, chartType, time);
        }
        return time;
    }

    private static String baseMinGroup(String key, int secType, int chartType, String timeString) {
        // Throws NumberFormatException if the time is not a plain integer; "0930" parses to 930.
        int time = Integer.valueOf(timeString);
        int groupingTime;
        TradingTimeInfo dateInfo = MQS.getTradingTime(key);
        // A missing session time becomes -1, and every branch below needs its bounds to be
        // positive, so a missing bound switches that branch off and such times fall through to the
        // later rules.
        int N_MORNING_OPEN = dateInfo.getAmOpen() == null ? -1 : Integer.parseInt(dateInfo.getAmOpen());
        int N_MORNING_CLOSE = dateInfo.getAmClose() == null ? -1 : Integer.parseInt(dateInfo.getAmClose());
        int N_CUTOFF = dateInfo.getCutOff() == null ? -1 : Integer.parseInt(dateInfo.getCutOff());
        int N_AFTERNOON_OPEN = dateInfo.getPmOpen() == null ? -1 : Integer.parseInt(dateInfo.getPmOpen());
        int N_AFTERNOON_CLOSE = dateInfo.getPmClose() == null ? -1 : Integer.parseInt(dateInfo.getPmClose());
        // 交易之前
        if (N_MORNING_OPEN > 0 && time < N_MORNING_OPEN) {
            // before trading time
            if (secType == FUTURE) {
                // Futures get their own pre-open rule; for example, open 915 with 15-minute bars
                // yields 930.
                groupingTime = group4BeforeMorningOpen_F(N_MORNING_OPEN, chartType);
            } else {
                // Ticks before the open join the first bar: open 930 with 5-minute bars gives 935.
                groupingTime = specialTimeGroup(chartType, N_MORNING_OPEN, false);
            }
        }
        // 上午收市到中間休市
        else if (N_MORNING_CLOSE > 0 && N_CUTOFF > 0 && time >= N_MORNING_CLOSE
                && time < N_CUTOFF) {
            // cap between morning close & morning cutoff
            groupingTime = specialTimeGroup(chartType, N_MORNING_CLOSE, true);
        }
        // 中間休市
        else if ((N_CUTOFF > 0 && N_AFTERNOON_OPEN > 0 && time >= N_CUTOFF)
                && (time < N_AFTERNOON_OPEN)) {
            // cap between cutoff & afternoon open
            groupingTime = specialTimeGroup(chartType, N_AFTERNOON_OPEN, false);
        }
        // 收市後
        else if (N_AFTERNOON_CLOSE > 0 && time >= N_AFTERNOON_CLOSE) {
            // after afternoon trading time
            groupingTime = afterCloseTimeGroup(chartType, N_AFTERNOON_CLOSE);
        }
        // 正常交易
        else {
            // grouping normal
            groupingTime = normalTradingTimeGroup(chartType, time);
        }
        // Take a tick after a 1200 morning close with 5-minute bars: FormatDate gives 1159,
        // groupTime gives 1160, and checkGroupTime turns that into 1200, so the tick lands in the
        // last morning bar.
        return formatGroupTime(checkGroupTime(groupingTime, N_AFTERNOON_CLOSE));
    }

    private static String formatGroupTime(int groupingTime) {
        String rsTime = String.valueOf(groupingTime);
        // Pads with a single zero only, so 930 becomes "0930", while values under 100 stay shorter
        // than four characters.
        if (rsTime.length() < 4) {
            rsTime = "0" + rsTime;
        }
        return rsTime;
    }

    private static int checkGroupTime(int groupingTime, int N_AFTERNOON_CLOSE) {
        // Carries an overflowed minute into the next hour, so 1160 becomes 1200.
        if (groupingTime % 100 >= 60) {
            groupingTime = (groupingTime / 100 + 1) * 100;
        }
        // When the afternoon close is known, no label may pass it.
        if (N_AFTERNOON_CLOSE > 0 && groupingTime > N_AFTERNOON_CLOSE) {
            groupingTime = N_AFTERNOON_CLOSE;
        }
        return groupingTime;
    }

    /**
     * Labels each bar by its end: with 5-minute bars, 1003 gives 1005, 1005 gives 1010, and 1055
     * gives 1100 through the hour rollover. chartType must not be zero, since it divides the
     * minute.
     */
    private static int normalTradingTimeGroup(int chartType, int time) {
        int groupingTime;
        int ihr = time / 100;
        int imin = time % 100;
        int tem = imin / chartType + 1;
        switch (chartType) {
            case 1:
                groupingTime = time;
                break;
            default:
                imin = tem * chartType;
                if (imin >= 60) {
                    ihr++;
                    imin = 0;
                }
                groupingTime = ihr * 100 + imin;
        }
        return groupingTime;
    }

    /**
     * One-minute bars (chartType 1) use the minute before the close, so 1600 becomes 1559; longer
     * bars use the close itself.
     */
    private static int afterCloseTimeGroup(int chartType, int time) {
        int groupingTime;
        switch (chartType) {
            case 1:
                groupingTime = FormatDate(time);
                break;
            default:
                groupingTime = time;
                break;
        }
        return groupingTime;
    }

    private static int specialTimeGroup(int chartType, int time,
                                        boolean isForamtTime) {
        int groupingTime;
        switch (chartType) {
            case 1:
                groupingTime = time;
                break;
            default:
                int tempTime;
                // Only the morning-close case asks for the one-minute step back; open times are
                // used as given.
                if (isForamtTime) {
                    tempTime = FormatDate(time);
                } else {
                    tempTime = time;
                }
                groupingTime = groupTime(tempTime, chartType);
                break;
        }
        return groupingTime;

    }

    /**
     * Rounds up to the next multiple of chartType past the minute, which may reach 60 or more;
     * checkGroupTime later carries that into the hour.
     */
    private static int groupTime(int time, int chartType) {
        int tem;
        int imin;
        int tempHour = time / 100;
        int tempMin = time % 100;

        tem = tempMin / chartType + 1;
        imin = tem * chartType;
        return tempHour * 100 + imin;
    }

    /**
     * Steps an HHMM value back one minute, borrowing from the hour when needed: 1200 gives 1159
     * and 1131 gives 1130.
     */
    public static int FormatDate(int date) {
        int closeHr = date / 100;
        int closeMin = date % 100 - 1;
        if (closeMin < 0) {
            closeHr--;
            closeMin = 59;
        }
        return closeHr * 100 + closeMin;
    }

    public static int group4BeforeMorningOpen_F(int N_MORNING_OPEN,
                                                int chartType) {
        int groupingTime;
        int open_hour = N_MORNING_OPEN / 100;
        int open_min = N_MORNING_OPEN % 100;
        if (chartType == 1)
            groupingTime = N_MORNING_OPEN;
        else {
            // Adds one bar length, carries whole hours, then rounds the minute down to a multiple
            // of chartType: open 958 with 5-minute bars gives minute 63, then hour 10 minute 3,
            // then 1000.
            int group_min = open_min + chartType;
            int group_hour = open_hour + group_min / 60;
            group_min = group_min % 60;
            group_min = group_min / chartType * chartType;
            groupingTime = group_hour * 100 + group_min;
        }
        return groupingTime;
    }

    /**
     * @return STOCK:0,
     *         FUTURE:1 ,INDEX:2,STOCK_SH:10,INDEX_SH:11
     */
    public static int getSecurityType(String code) {
        // A code without a dot is a STOCK, and so is a null code.
        int secType = STOCK;
        // A null code, or one without a dot, stays STOCK.
        if (code != null) {
            int nPos = code.indexOf('.');
            if (nPos >= 0) {
                String iCode = code.substring(0, nPos);
                String month = code.substring(nPos + 1);
                // Any dotted code that matches no prefix and no futures month list ends up as
                // INDEX.
                secType = INDEX;
                if (code.startsWith(STOCK_SH_FLAG)) // SH.
                    secType = STOCK_SH;
                else if (code.startsWith(INDEX_SH_FLAG)) //CSI.
                    secType = INDEX_SH;
                else {
                    List<String> iList = MQS.FUTURE_MAP.get(iCode);
                    // The second map is consulted only when the first has no list for the prefix,
                    // and only if that second map exists.
                    if (iList == null && MQS.futuresTradingMontht != null) {
                        iList = MQS.futuresTradingMontht.get(iCode);
                    }
                    // The code counts as FUTURE only when the part after the first dot is one of
                    // the months listed for the part before it.
                    if ((iList != null) &&
                            (iList.contains(month))) {
                        secType = FUTURE;
                    }
                }
            }
        }
        return secType;
    }

    /**
     * True only for codes that begin with "SH.".
     */
    public static boolean is_SH_Code(String code) {
        return getSecurityType(code) == STOCK_SH;
    }

}
