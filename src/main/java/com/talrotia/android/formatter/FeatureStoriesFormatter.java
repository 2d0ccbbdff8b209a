/*
 * Reads feature-story JSON into maps: a list of headline maps from the "topic_latest" array, and
 * one detail map from the first element of "topic_detail". Each map gets an entry for every key of
 * the source object, but only a fixed set of keys get values; all others are stored as null. A
 * JSON parse error returns what was built so far. A field that is not an array raises
 * ClassCastException, which the JSONException handler does not catch.
 */
package com.talrotia.android.formatter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FeatureStoriesFormatter {
	public ArrayList<HashMap<String, Object>> getHeadlineFromJson(String jsonString) throws Exception {
        ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();
        JSONObject temp = null;
        JSONArray result = null;

        try {
            temp = new JSONObject(jsonString);
            result = (JSONArray)temp.get("topic_latest");
            int length = result.length();
            for(int i=0; i<length; i++) {
                JSONObject arrayObject = result.getJSONObject(i);

                HashMap<String, Object> map = new HashMap<String, Object>();
                Iterator it = arrayObject.keys();
                while(it.hasNext())
                {
                    String key=(String)it.next();
                    String value = null;
                    // Only newsid, hl, images and timestamp get their string value; any other key
                    // still lands in the map, mapped to null.
                    if(key.equals("newsid")) {
                        value = arrayObject.getString(key);

                    } else if(key.equals("hl")) {
                        value = arrayObject.getString(key);

                    } else if(key.equals("images")) {
                        value = arrayObject.getString(key);

                    } else if(key.equals("timestamp")) {
                        value = arrayObject.getString(key);
                    }

                    map.put(key, value);
                }
                listItem.add(map);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return listItem;
    }

    public HashMap<String, Object> getContentFromJson(String jsonString) {
        // A null input returns null, while any other unusable input returns an empty map, so
        // callers must handle both.
        if(jsonString == null) {
            return null;
        }
        HashMap<String, Object> map = new HashMap<String, Object>();
        JSONObject temp = null;
        JSONArray result = null;
        try {
            temp = new JSONObject(jsonString);
            result = (JSONArray)temp.get("topic_detail");
            int length = result.length();
            if(length > 0) {
                JSONObject arrayObject = result.getJSONObject(0);
                Iterator it = arrayObject.keys();
                while(it.hasNext()){
                    String key=(String)it.next();
                    Object value = null;
                    // timestamp is read as a string, but hl and content keep their raw JSON type
                    // through get.
                    if(key.equals("timestamp")) {
                        value = arrayObject.getString(key);

                    } else if(key.equals("hl")) {
                        value = arrayObject.get(key);

                    } else if(key.equals("content")) {
                        value = arrayObject.get(key);
                    }
                    map.put(key, value);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return map;
    }
}
