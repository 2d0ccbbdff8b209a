package com.dorravio.android.gcm;

import android.content.Context;

import com.dorravio.android.R;
import com.talrotia.gcm.GCMRegistrar;
import com.talrotia.global.ConnectionTool;
import com.talrotia.global.MQS;
import com.talrotia.utilities.LogUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Random;

import org.json.JSONObject;

/**
 * Helper class used to communicate with the demo server.
 */
public final class ServerUtilities {

    /**
     * Up to 5 attempts. The first wait is 2000–2999 ms and each retry doubles it, for example
     * 2500, 5000, 10000 and 20000 ms, which is 37.5 s of waiting before the last attempt.
     */
    private static final int MAX_ATTEMPTS = 5;
    private static final int BACKOFF_MILLI_SECONDS = 2000;
    private static final Random random = new Random();

    /**
     * Register this account/device pair within the server.
     */
    public static boolean register(final Context context, final String regId, String... msgType) {
        // The app language is mapped to the server's codes: sc, eng, or tc for anything else. The
        // initial "eng" is always overwritten.
        String lan = "eng";// language e.g. eng,tc,sc
        if (MQS.checkLan("sc")) lan = "sc";
        else if (MQS.checkLan("en")) lan = "eng";
        else lan = "tc";

        String serverUrl = CommonUtilities.SERVER_URL + "/MobileInfoServlet";
        Map<String, String> params = new HashMap<String, String>();
        params.put("product", MQS.gcm_pid);
        params.put("token", regId);
        if (ConnectionTool.uid != null && !ConnectionTool.uid.equals("")) { //uid from login
            params.put("uid", ConnectionTool.uid);
        }
        // One to four types are sent as a comma list with one "on" per type. Zero types or more
        // than four send neither messageTypeID nor status.
        switch (msgType.length) {
            case 1:
                params.put("messageTypeID", msgType[0]);
                params.put("status", "on");
                break;
            case 2:
                params.put("messageTypeID", msgType[0] + "," + msgType[1]);
                params.put("status", "on,on");
                break;
            case 3:
                params.put("messageTypeID", msgType[0] + "," + msgType[1] + "," + msgType[2]);
                params.put("status", "on,on,on");
                break;
            case 4:
                params.put("messageTypeID", msgType[0] + "," + msgType[1] + "," + msgType[2] + "," + msgType[3]);
                params.put("status", "on,on,on,on");
                break;
        }
        params.put("lang", lan);
        params.put("clientChannel", "ADR");
        long backoff = BACKOFF_MILLI_SECONDS + random.nextInt(1000);
        // Once GCM returns a registration id, we need to register it in the
        // demo server. As the server might be down, we will retry it a couple
        // times.
        for (int i = 1; i <= MAX_ATTEMPTS; i++) {
            try {
                CommonUtilities.displayMessage(context, context.getString(R.string.server_registering, i, MAX_ATTEMPTS));
                // A reply with a non-zero resultCode returns false at once without a retry. Only
                // an IOException, meaning a network failure or a non-200 status, is retried.
                boolean isSuccessReg = post(serverUrl, params);
                LogUtil.d("POST", "isSuccessReg = " + isSuccessReg);
                if (isSuccessReg) {
                    GCMRegistrar.setRegisteredOnServer(context, true);
                    String message = context.getString(R.string.server_registered);
                    CommonUtilities.displayMessage(context, message);
                } else {
                    return false;
                }
                return true;
            } catch (IOException e) {
                // Here we are simplifying and retrying on any error; in a real
                // application, it should retry only on unrecoverable errors
                // (like HTTP error code 503).
                if (i == MAX_ATTEMPTS) {
                    break;
                }
                try {
                    // This blocks the calling thread for seconds, so register must run off the
                    // main thread.
                    Thread.sleep(backoff);
                } catch (InterruptedException e1) {
                    // Activity finished before we complete - exit.
                    Thread.currentThread().interrupt();
                    return false;
                }
                // increase backoff exponentially
                backoff *= 2;
            }
        }
        // This is reached only after every attempt threw an IOException.
        String message = context.getString(R.string.server_register_error, MAX_ATTEMPTS);
        CommonUtilities.displayMessage(context, message);
        return false;
    }

    /**
     * Unregister this account/device pair within the server.
     */
    public static boolean unregister(final Context context, final String regId, String... msgType) {
        String lan = "eng";// language e.g. eng,tc,sc
        if (MQS.checkLan("sc")) lan = "sc";
        else if (MQS.checkLan("en")) lan = "eng";
        else lan = "tc";

        boolean isSuccess = false;
        String serverUrl = CommonUtilities.SERVER_URL + "/MobileInfoServlet";
        Map<String, String> params = new HashMap<String, String>();
        params.put("product", MQS.gcm_pid);
        params.put("token", regId);
        if (ConnectionTool.uid != null && !ConnectionTool.uid.equals("")) { //uid from login
            params.put("uid", ConnectionTool.uid);
        }
        // Only one or two types can be switched off. Any other count sends neither messageTypeID
        // nor status.
        if (msgType.length == 2) {
            params.put("messageTypeID", msgType[0] + "," + msgType[1]);
            params.put("status", "off,off");
        } else if (msgType.length == 1) {
            params.put("messageTypeID", msgType[0]);
            params.put("status", "off");
        }
        params.put("lang", lan);
        params.put("clientChannel", "ADR");
        String message;
        try {
            // There is a single attempt with no retry. On an IOException the local registered flag
            // is left unchanged and false is returned.
            boolean isSuccessUnreg = post(serverUrl, params);
            if (isSuccessUnreg) {
                GCMRegistrar.setRegisteredOnServer(context, false);
                message = context.getString(R.string.server_unregistered);
                CommonUtilities.displayMessage(context, message);
                isSuccess = true;
            } else {
                return false;
            }
        } catch (IOException e) {
            // At this point the device is unregistered from GCM, but still
            // registered in the server.
            // We could try to unregister again, but it is not necessary:
            // if the server tries to send a message to the device, it will get
            // a "NotRegistered" error message and should unregister the device.
            message = context.getString(R.string.server_unregister_error, e.getMessage());
            CommonUtilities.displayMessage(context, message);
        }
        return isSuccess;
    }

    /**
     * The token is sent again with the current language and no message types. The result of post
     * is ignored, and the local registered flag is set to false whenever no IOException occurs.
     */
    public static void changeLan(final Context context, final String regId) {
        String lan = "eng";// language e.g. eng,tc,sc
        if (MQS.checkLan("sc")) lan = "sc";
        else if (MQS.checkLan("en")) lan = "eng";
        else lan = "tc";

        String serverUrl = CommonUtilities.SERVER_URL + "/MobileInfoServlet";
        Map<String, String> params = new HashMap<String, String>();
        params.put("product", MQS.gcm_pid);
        params.put("token", regId);
        if (ConnectionTool.uid != null && !ConnectionTool.uid.equals("")) { //uid from login
            params.put("uid", ConnectionTool.uid);
        }
        params.put("lang", lan);
        params.put("clientChannel", "ADR");
        String message;
        try {
            post(serverUrl, params);
            GCMRegistrar.setRegisteredOnServer(context, false);
            message = context.getString(R.string.server_unregistered);
            CommonUtilities.displayMessage(context, message);
        } catch (IOException e) {
            message = context.getString(R.string.server_unregister_error, e.getMessage());
            CommonUtilities.displayMessage(context, message);
        }
    }

    /**
     * Issue a POST request to the server.
     *
     * @param endpoint  POST address.
     * @param params    request parameters.
     * @return true if the server answered with resultCode "0".
     * @throws IOException if the request body cannot be encoded or the request fails.
     */
    private static boolean post(String endpoint, Map<String, String> params)
            throws IOException {
        boolean isSuccessReg = false;
        URL url;
        try {
            // A malformed URL surfaces as an unchecked exception, not as the IOException that
            // register retries on.
            url = new URL(endpoint);
        } catch (MalformedURLException e) {
            throw new IllegalArgumentException("invalid url: " + endpoint);
        }

        StringBuilder bodyBuilder = new StringBuilder();
        Iterator<Map.Entry<String, String>> iterator = params.entrySet().iterator();

        // constructs the POST body using the parameters
        while (iterator.hasNext()) {
            Map.Entry<String, String> param = iterator.next();
            // Keys are appended without encoding, so they must stay plain ASCII names. A null
            // value is sent as the text "null".
            bodyBuilder.append(param.getKey()).append('=')
                    .append(URLEncoder.encode(String.valueOf(param.getValue()), "UTF-8"));
            if (iterator.hasNext()) {
                bodyBuilder.append('&');
            }
        }

        String body = bodyBuilder.toString();
        LogUtil.v("POST", "URL =  " + url);
        LogUtil.v("POST", "param = " + body);

        // The URL-encoded body is ASCII, so its byte count under the default charset matches the
        // length declared below.
        byte[] bytes = body.getBytes();

        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) url.openConnection();
            conn.setDoOutput(true);
            conn.setConnectTimeout(10 * 1000);  //連線逾時，10s
            conn.setReadTimeout(10 * 1000); //連線後資料傳回時間，10s
            conn.setUseCaches(false);
            // Fixed-length streaming requires writing exactly bytes.length bytes.
            conn.setFixedLengthStreamingMode(bytes.length);
            conn.setRequestMethod("POST");
            //设置content type为application/x-www-form-urlencoded
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
            OutputStream out = conn.getOutputStream();
            out.write(bytes);
            out.close();

            // handle the response
            int status = conn.getResponseCode();
            //read the inputStream
            BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream(), "utf-8"));
            if (br != null) {
                ArrayList<String> arrayList = new ArrayList<String>();
                String strLine = null;
                while ((strLine = br.readLine()) != null) {
                    arrayList.add(strLine);
                    System.err.println("GCM Return" + strLine);
                }
                // Only the first response line is parsed, as JSON with a resultCode. "0" means
                // success, and any other value or unparsable JSON leaves the result false. An
                // empty response makes get(0) throw, which ends up as an IOException.
                if (arrayList != null && !arrayList.get(0).equals("")) {
                    try {

                        JSONObject jo = new JSONObject(arrayList.get(0));
                        String sta = jo.getString("resultCode");

                        if (sta.equals("0")) {
                            isSuccessReg = true;
                        } else {
                            isSuccessReg = false;
                        }

                    } catch (Exception e) {
                        // unparsable response counts as failure
                    }
                }

            }

            System.err.println("GCM,status:" + status);
            // If response is not success
            if (status != 200) {
                isSuccessReg = false;
                throw new IOException("Post failed with error code " + status);

            }
        } catch (Exception e) {
            e.printStackTrace();
            // Every failure leaves this method as an IOException, so callers need only one catch.
            throw e instanceof IOException ? (IOException) e : new IOException(e.toString());
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        return isSuccessReg;
    }

    /**
     * The server is asked to drop a replaced token. The result code is ignored, and a failure is
     * only displayed, never retried.
     */
    public static void removeOldRegId(final Context context, final String oldRegId) {
        String serverUrl = CommonUtilities.SERVER_URL + "/DeleteDeviceServlet";
        Map<String, String> params = new HashMap<String, String>();
        params.put("token", oldRegId);
        params.put("product", MQS.gcm_pid);
        try {
            post(serverUrl, params);
        } catch (IOException e) {
            // At this point the device is unregistered from GCM, but still
            // registered in the server.
            // We could try to unregister again, but it is not necessary:
            // if the server tries to send a message to the device, it will get
            // a "NotRegistered" error message and should unregister the device.
            String message = context.getString(R.string.server_unregister_error, e.getMessage());
            CommonUtilities.displayMessage(context, message);
        }
    }

}
