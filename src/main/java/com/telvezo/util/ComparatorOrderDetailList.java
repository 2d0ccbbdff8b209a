/*
 * Orders order-detail entries, each given as a string map and wrapped in a JSONObject, by
 * ascending exePrice, falling back to tradeQty when the prices tie.
 */
package com.telvezo.util;

import android.util.Log;

import com.talrotia.utilities.LogUtil;

import java.util.Comparator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ComparatorOrderDetailList implements Comparator<Object> {
    private final String TAG = null;

    @Override
    public int compare(Object arg0, Object arg1) {
        int returnValue = 0;
        JSONObject node_1;
        JSONObject node_2;
        try {
            // Both arguments must be Map<String, String>; because the values are strings,
            // getDouble below parses them, e.g. "12.5" becomes 12.5.
            node_1 = new JSONObject((Map<String, String>) arg0);
            node_2 = new JSONObject((Map<String, String>) arg1);

            // An entry without exePrice compares as price 0, so it sorts before any positive
            // price.
            double temp1 = 0;
            double temp2 = 0;
            //By Price
            if (node_1.has("exePrice")) {
                temp1 = node_1.getDouble("exePrice");
            }

            if (node_2.has("exePrice")) {
                temp2 = node_2.getDouble("exePrice");
            }

            returnValue = Double.compare(temp1, temp2);


            if (returnValue == 0) {

                //By traded quantity
                if (node_1.has("tradeQty")) {
                    temp1 = node_1.getDouble("tradeQty");
                }

                if (node_2.has("tradeQty")) {
                    temp2 = node_2.getDouble("tradeQty");
                }

                returnValue = Double.compare(temp1, temp2);

            }


        } catch (JSONException e) {
            if (Log.isLoggable(TAG, Log.ERROR)) {
                LogUtil.e(TAG, "JSONException Order OrderDetail List:" + e.getMessage());
            }
            // A value that cannot be read as a number makes the whole pair compare as equal rather
            // than throwing out of the sort.
            returnValue = 0;
        }

        return returnValue;
    }

}
