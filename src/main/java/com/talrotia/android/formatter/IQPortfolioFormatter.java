/*
 * Validates quote results and flattens them into name pairs, and turns comma-separated sync
 * records into field maps. Both methods return null to signal rejected input rather than throwing.
 */
package com.talrotia.android.formatter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IQPortfolioFormatter {

    public ArrayList<String> format4CodeName(String jsonString){
        ArrayList<String> totalList = new ArrayList<String>();
        ArrayList<HashMap<String, String>> listItem = new ArrayList<HashMap<String, String>>();
        JSONArray ja;
        try {
            ja = new JSONArray(jsonString);
            if(ja.length()>0){
                JSONObject jo = ja.getJSONObject(0);
                // An empty Timestamp rejects the whole response with null. A parse error or an
                // empty array instead reaches the loop below with no rows and returns an empty
                // list.
                if(jo.getString("Timestamp") == null || jo.getString("Timestamp").equals("")){
                    return null;
                }
                JSONArray ja1 = jo.getJSONArray("MultiQuote");
                for(int i=0;i<ja1.length();i++){
                    HashMap<String, String> hs = new HashMap<String, String>();
                    JSONObject jo1 = ja1.getJSONObject(i);
                    Iterator it = jo1.keys();
                    while(it.hasNext()){
                        String key = (String)it.next();
                        hs.put(key, jo1.getString(key));
                    }
                    listItem.add(hs);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Output is flat: Name at an even index and NameEng at the next, one pair per row. A row
        // is kept if either name is present and not "-" or "--"; a single row with both unusable
        // turns the whole result into null. For example, Name "A" with NameEng "--" adds "A" then
        // "--".
        for(HashMap<String, String> hs : listItem) {
            if((hs.get("Name") != null && !hs.get("Name").equals("-") && !hs.get("Name").equals("--"))
                    || (hs.get("NameEng") != null && !hs.get("NameEng").equals("-")  && !hs.get("NameEng").equals("--"))) {
                totalList.add(hs.get("Name"));
                totalList.add(hs.get("NameEng"));
                continue;
            } else {
                totalList = null;
                break;
            }
        }
        return totalList;
    }

    public static ArrayList<HashMap<String, String>> format4Sync(ArrayList<String> listSync) {
        if (listSync!=null){
            ArrayList<HashMap<String, String>> listItem = new ArrayList<HashMap<String, String>>();

            for (String str : listSync){
                HashMap<String, String> hs = new HashMap<String, String>();
                // split drops trailing empty strings, so "x,1,2,3,4,5," yields six fields and
                // rejects the whole list with null. Fields past the seventh are ignored.
                String[] arr = str.split(",");
                if(arr.length<7){
                    return null;
                } else{
                    hs.put("code",arr[0]);
                    hs.put("shrHld",arr[1]);
                    hs.put("priceAvg",arr[2]);
                    hs.put("handingfee",arr[3]);
                    hs.put("date",arr[4]);
                    hs.put("remarks",arr[5]);
                    hs.put("corderNO",arr[6]);
                }
                listItem.add(hs);
            }
            return listItem;
        } else{
            return null;
        }
    }
}
