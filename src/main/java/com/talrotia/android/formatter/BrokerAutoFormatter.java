/*
 * Looks up stock suggestions for a typed query. It picks a language-specific suggestion endpoint,
 * URL-encodes the query as UTF-8 and fetches the response through ConnectionTool. The JSON array
 * in the first response line becomes StockStruct entries holding code, Chinese name and English
 * name. A missing response, a body without a bracketed array, or a parse error yields an empty or
 * partly filled vector rather than null.
 */
package com.talrotia.android.formatter;

import com.talrotia.global.ConnectionTool;
import com.talrotia.global.MQS;
import com.talrotia.storage.struct.fieldstruct.StockStruct;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BrokerAutoFormatter {
    public static Vector<StockStruct> formatter(String s) {
        Vector<StockStruct> stocklist = new Vector<StockStruct>();
        
        String url = null;
        // The two checks are not exclusive: for "en" both pass, so the second assignment wins and
        // the SC endpoint is used.
        if(MQS.checkLan("tc")||MQS.checkLan("en")) {
        	url = "http://suggest.example/AutoComplete/AutoComplete?lang=TC&q=";
        }
        if(MQS.checkLan("sc")||MQS.checkLan("en")) {
        	url = "http://suggest.example/AutoComplete/AutoComplete?lang=SC&q=";
        }
        String query = null;
        try {
            query = URLEncoder.encode(s, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        List<String> list = ConnectionTool.GetFromHttpServer4IqPortf(url + query);
        String content = null;
        // Only the first line returned by the connection is read; any later lines are ignored.
        if (list != null && list.size() > 0) {
            content = list.get(0);
        }
        if (content != null && content.indexOf("[") >= 0 && content.lastIndexOf("]") > content.indexOf("[")) {
            // keep only the JSON array part of the response
            content = content.substring(content.indexOf("["), content.lastIndexOf("]") + 1);
            try {
                JSONArray array = new JSONArray(content);
                for (int i = 0; i < array.length(); i++) {
                    JSONObject obj = (JSONObject) array.get(i);
                    // Each entry must carry code, namech and nameen; a missing one throws and ends
                    // the loop, keeping the entries already added.
                    String code = obj.getString("code");
                    String namech = obj.getString("namech");
                    String nameen = obj.getString("nameen");

					StockStruct struct = new StockStruct(code, namech, nameen);
                    stocklist.add(struct);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return stocklist;
    }
}
