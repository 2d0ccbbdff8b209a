/*
 * Fetches the futures market status over HTTP through ConnectionTool and reduces its futMktStatus
 * JSON field to a flag.
 */
package com.talrotia.android.future;

import com.talrotia.global.ConnectionTool;

import org.json.JSONException;
import org.json.JSONObject;

public class FutureTool {
    /**
     * <br>[功能簡述]期貨市場狀態.<br>
     *
     * @param futuresMktStatus 請求的URL
     * @return 0或1
     */
    public static int futMktStatu(String futuresMktStatus) {

        int flag = 0;
        String returnFutMktSataus = ConnectionTool.GetFromHttpServerForFree(futuresMktStatus);
        try {
            String futMktStatus = new JSONObject(returnFutMktSataus).getString("futMktStatus");

            // Only the exact string "1" yields 1; "0", an empty string, any other text, or a
            // JSONException all leave 0.
            if (futMktStatus != null && !futMktStatus.equals("") && !futMktStatus.equals("0")) {
                if (futMktStatus.equals("1")) {
                    flag = 1;
                } else {
                    flag = 0;
                }
            } else {
                flag = 0;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return flag;
    }
}
