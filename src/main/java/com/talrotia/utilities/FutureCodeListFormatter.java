/*
 * Parses '$'-separated future entries into three collections held on the instance: futures in
 * first-seen order, future to sorted month codes, and future to the last value seen after a comma.
 * Each entry is "future:items", with items split on '|', and each item needs a '.' followed by
 * "month" or "month,value". Because the fields persist across calls, months build up over calls. A
 * future only enters the month map once it has enough months and waits in tempFuture until then.
 */
package com.talrotia.utilities;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FutureCodeListFormatter {


    private List<String> FUTURE_LIST = new ArrayList<String>();
    private Map<String, List<String>> FUTURE_MAP = new HashMap<String, List<String>>();
    private Map<String, String> DECI_MAP = new HashMap<String, String>();
    private Map<String, List<String>> tempFuture = new HashMap<String, List<String>>();

    public ArrayList<Object> formatData(String value) {
        if (value == null)
            return null;
        if (value.trim().equals(""))
            return null;

        ArrayList<Object> al = new ArrayList<Object>();
        String future;
        String month;
        String di;
        String monthDi;


        String[] values = value.split("\\$");
        for (int i = 0; i < values.length; i++) {
            future = values[i].split(":")[0];

            if (!FUTURE_LIST.contains(future))
                FUTURE_LIST.add(future);

            String[] monthDates = values[i].split(":")[1].split("\\|");

            // A future already in the month map is extended in place; otherwise months left
            // pending by an earlier call are taken back and removed, to be stored again below.
            List<String> monthList = FUTURE_MAP.get(future);
            if (monthList == null) {
                monthList = tempFuture.get(future);
                if (monthList == null)
                    monthList = new ArrayList<String>();
                else
                    tempFuture.remove(future);
            }

            for (int j = 0; j < monthDates.length; j++) {
                monthDi = monthDates[j].split("\\.")[1];
                if (monthDi.split("\\,").length == 2) {
                    month = monthDi.split("\\,")[0];
                    di = monthDi.split("\\,")[1];
                    DECI_MAP.put(future, di);
                    if (!monthList.contains(month))
                        monthList.add(month);
                } else {
                    month = monthDi;
                    if (!monthList.contains(month))
                        monthList.add(month);

                }
            }
            // Sorting is by string order. The listed codes need three months to be published and
            // the others four, so a code with two months stays pending.
            Collections.sort(monthList);
            if (future.equals("GLD") || future.equals("HKA") || future.equals("HLA") || future.equals("SWB") || future.equals("BCA") || future.equals("VHS") || future.equals("CUS")) {
                if (monthList.size() < 3)
                    tempFuture.put(future, monthList);
                else
                    FUTURE_MAP.put(future, monthList);
            } else {
                if (monthList.size() < 4)
                    tempFuture.put(future, monthList);
                else
                    FUTURE_MAP.put(future, monthList);
            }

        }
        // The returned list holds the live fields, so later calls change what earlier callers
        // received.
        al.add(FUTURE_LIST);
        al.add(FUTURE_MAP);
        al.add(DECI_MAP);
        return al;
    }

}
