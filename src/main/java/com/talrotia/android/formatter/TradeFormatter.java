/*
 * Parses a JSON text whose "brokers" value holds an array, and splits every broker into three flat
 * string maps, one per language object "en", "tc" and "sc". Each map also carries the broker's
 * "tel", and the maps are collected into three lists under the same language keys.
 */
package com.talrotia.android.formatter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TradeFormatter {

    public TradeFormatter(){
    }

    public HashMap<String, Object> format(String json){
        HashMap<String, Object> allData = new HashMap();
        try {
            JSONObject itrade = new JSONObject(json);
            // The "brokers" value is read as a string and parsed again as a JSON array.
            JSONArray brokers = new JSONArray(itrade.getString("brokers"));
            ArrayList<HashMap<String,Object>> tc = new ArrayList();
            ArrayList<HashMap<String,Object>> sc = new ArrayList();
            ArrayList<HashMap<String,Object>> en = new ArrayList();
            for (int i = 0; i < brokers.length() ; i++) {
                JSONObject broker = brokers.getJSONObject(i);
                String[] langs = new String[]{"en", "tc", "sc"};
                for (String lang : langs) {
                    // Every broker needs all three language objects; a missing one throws
                    // JSONException, and because the lists are put only after the loop, the
                    // returned map is then empty.
                    JSONObject langObj = broker.getJSONObject(lang);
                    HashMap<String,Object> map = new HashMap();
                    Iterator<String> lang_iter = langObj.keys();
                    while (lang_iter.hasNext()) {
                        String key = lang_iter.next();
                        String value = langObj.getString(key);
                        map.put(key, value);
                    }
                    // A missing or null tel becomes "", so every map has a "tel" key, and it
                    // overwrites any "tel" inside the language object; for example
                    // {"tel":"123","en":{"name":"A"},...} adds {name=A, tel=123} to the en list.
                    String tel = broker.optString("tel", null);
                    if (tel == null) tel = "";
                    map.put("tel", tel);
                    if (lang==("en")) {
                        en.add(map);
                    } else if (lang==("tc")) {
                        tc.add(map);
                    } else if (lang==("sc")) {
                        sc.add(map);
                    }
                }
            }
            allData.put("en",en);
            allData.put("tc",tc);
            allData.put("sc",sc);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return allData;
    }
}
