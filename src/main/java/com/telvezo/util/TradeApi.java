/*
 * Builds and sends requests to a trading server whose address is ConnectionTool.trade_url with a
 * method path appended. Each request's string parameters are run through Util.turnUTF and joined
 * with "|" into one body, either by sendTradeRequest or by getParam. The blocking calls
 * (versionAdapt, userLogin, checkVersion and the sendTradeRequest overloads) POST that body on the
 * caller's thread through sendRequest and return the response text or a fixed error string. The
 * other request builders hand the body to sendPostAPI, which runs a TradeConnectionRunnable on a
 * new thread with the caller's Handler. Both sendRequest overloads choose HTTPS or HTTP from the
 * URL's protocol, and when ConnectionTool.supportSelfSign is set they call trustAllHosts before
 * opening the connection.
 */
package com.telvezo.util;

import android.app.Activity;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;

import com.dorravio.android.R;
import com.talrotia.global.ConnectionTool;
import com.talrotia.global.MQS;
import com.talrotia.global.SettingHandler;
import com.talrotia.utilities.LogUtil;
import com.telvezo.msg.APIMsgResponse;
import com.telvezo.msg.TradeConnectionRunnable;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.apache.http.conn.ssl.SSLSocketFactory;

public class TradeApi {
    private static final String TAG = "TradeApi";
    /**
     * Connect timeout in milliseconds (30 000). Both sendRequest overloads apply it to every
     * connection they open.
     */
    private static final int CONN_TIMEOUT = 30 * 1000;
    /**
     * Read timeout in milliseconds (60 000). A slow server can hold a blocking call for up to 90
     * seconds in all before the error path runs.
     */
    private static final int READ_TIMEOUT = 60 * 1000;

    /**
     * Joins params into a pipe-separated body and POSTs it on the calling thread, returning
     * exactly what sendRequest(String, String) returns: the server text or an error string.
     */
    public static String sendTradeRequest(String methodName, List<String> params) {

        String urlPath = ConnectionTool.trade_url + methodName;
        StringBuffer inputXmlRequest = new StringBuffer();
        LogUtil.v(TAG, "urlPath [" + urlPath + "]");
        // A null or empty list leaves the body empty, so the POST is sent with no data.
        if (params == null || params.size() <= 0) {

        } else {
            int size = params.size();
            // For params a, b, c the loop appends "a|" and "b|" (i = 0, 1) and the next line
            // appends "c", giving "a|b|c" with each part after Util.turnUTF. A one-element list
            // skips the loop.
            for (int i = 0; i < size - 1; i++) {
                inputXmlRequest.append(Util.turnUTF(params.get(i)) + "|");

            }
            inputXmlRequest.append(Util.turnUTF(params.get(size - 1)));
        }

        return TradeApi.sendRequest(urlPath, inputXmlRequest.toString());
    }

    /**
     * Reads a URL without writing a body, since no request method is set and no output stream is
     * opened. It returns the response lines joined with "|", or "posterror" for a bad URL or any
     * exception.
     */
    public static StringBuffer sendRequest(String urlPath) {
        LogUtil.v(TAG, "urlPath [" + urlPath + "]");
        URL url;
        HttpURLConnection conn = null;
        BufferedReader in = null;
        StringBuffer responseMsg = new StringBuffer();

        try {

            try {
                url = new URL(urlPath);
            } catch (Exception e) {
                responseMsg = new StringBuffer("posterror");
                return responseMsg;
            }

            // The protocol is upper-cased before comparison, so "https" and "HTTPS" both take this
            // branch.
            if (url.getProtocol().toUpperCase().equals("HTTPS")) {

                // This must run before openConnection, because new HttpsURLConnection objects pick
                // up the default socket factory that trustAllHosts replaces.
                if (ConnectionTool.supportSelfSign)
                    trustAllHosts();
                HttpsURLConnection https = (HttpsURLConnection) url.openConnection();
                // The verifier follows the same flag: DO_NOT_VERIFY when supportSelfSign is set,
                // otherwise the strict Apache verifier.
                if (ConnectionTool.supportSelfSign)
                    https.setHostnameVerifier(DO_NOT_VERIFY);// 不进行主机名确认
                else
                    https.setHostnameVerifier(SSLSocketFactory.STRICT_HOSTNAME_VERIFIER);

                conn = https;
            } else {
                conn = (HttpURLConnection) url.openConnection();
            }
            conn.setConnectTimeout(CONN_TIMEOUT);
            conn.setReadTimeout(READ_TIMEOUT);
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            // For an HTTP error status, getInputStream throws an IOException, which the catch
            // below turns into "posterror".
            conn.connect();
            in = new BufferedReader(new InputStreamReader(conn.getInputStream()), 512);
            if (in == null) {
                return responseMsg;
            }
            // count only tells the first line from the rest. For lines "A", "B" and "C" the result
            // is "A|B|C", with no leading separator.
            int count = 0;
            String response;
            // lines after the first are joined with "|"
            while ((response = in.readLine()) != null) {
                if (count == 0) {
                    responseMsg.append(response);
                } else {
                    responseMsg.append("|" + response);
                }
                count++;
            }
        } catch (Exception ex) {
            // Any failure throws away the partial output and returns "posterror", while the
            // finally block still closes the reader and the connection.
            responseMsg = new StringBuffer("posterror");
        } finally {
            // Runs on every exit, including the early return for a bad URL. There conn and in are
            // still null, which closeConnection accepts.
            closeConnection(conn, in);
        }
        return responseMsg;
    }

    /**
     * POSTs inputXmlRequest and returns the whole response body as one string. errorCode starts as
     * "RTN_CONNECTION", is replaced by the body on success, and is replaced by a fixed RTN00001
     * error text if any exception occurs.
     */
    public static String sendRequest(String urlPath, String inputXmlRequest) {
        LogUtil.d("TradeApi_ivan", "urlPath " + " POST: " + urlPath);
        URL url;
        HttpURLConnection conn = null;
        PrintWriter out = null;
        BufferedReader in = null;
        String errorCode = "RTN_CONNECTION";
        StringBuffer responseMsg = new StringBuffer();

        try {
            try {
                url = new URL(urlPath);
            } catch (Exception e) {
                // The error log runs only when the ERROR level is enabled for this tag.
                if (Log.isLoggable(TAG, Log.ERROR)) {
                    LogUtil.e(TAG, "Exception:" + e.getMessage());
                }
                // A bad URL returns this fixed text at once. The finally block still runs with all
                // resources null.
                responseMsg = new StringBuffer(
                        "{\"errorCode\":RTN00001,\"errorMessage\":\"\"}");
                return responseMsg.toString();
            }
            if (url.getProtocol().toUpperCase().equals("HTTPS")) {

                if (ConnectionTool.supportSelfSign)
                    trustAllHosts();
                HttpsURLConnection https = (HttpsURLConnection) url.openConnection();
                if (ConnectionTool.supportSelfSign)
                    https.setHostnameVerifier(DO_NOT_VERIFY);// 不进行主机名确认
                else
                    https.setHostnameVerifier(SSLSocketFactory.STRICT_HOSTNAME_VERIFIER);

                conn = https;
            } else {
                conn = (HttpURLConnection) url.openConnection();
            }

            conn.setConnectTimeout(CONN_TIMEOUT);
            conn.setReadTimeout(READ_TIMEOUT);
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            // The request method has to be set before connect(), because HttpURLConnection rejects
            // a method change once it is connected.
            conn.setRequestMethod("POST");

            conn.connect();
            // The PrintWriter uses the platform default charset. checkError flushes it and reports
            // whether an earlier write failed.
            out = new PrintWriter(conn.getOutputStream());
            if (out == null || out.checkError()) {
                return errorCode;
            }

            // print adds no line terminator. The flush pushes the buffered body onto the
            // connection before the response is read.
            out.print(inputXmlRequest);
            out.flush();

            in = new BufferedReader(new InputStreamReader(conn.getInputStream()), 512);
            if (in == null) {
                return errorCode;
            }
            String response;

            // readLine strips line terminators and nothing is put back between lines, so a
            // multi-line response arrives as one joined string. This differs from the "|" joining
            // in the other overload.
            while ((response = in.readLine()) != null) {
                responseMsg.append(response);
            }
            errorCode = responseMsg.toString();
            LogUtil.i(TAG, "responseMsg [" + errorCode + "]");
        } catch (Exception ex) {
            if (Log.isLoggable(TAG, Log.ERROR)) {
                LogUtil.e(TAG, "Exception:" + ex.getMessage());
            }
            // Every exception, including connect and read timeouts and HTTP error statuses,
            // returns the same error text.
            errorCode = "{\"errorCode\":RTN00001,\"errorMessage\":\"\"}";
        } finally {
            closeConnection(conn, out, in);
        }
        return errorCode;
    }

    /**
     * Closes the writer, then the reader, then disconnects. Any argument may be null, and an
     * IOException from closing the reader is ignored so that disconnect still runs.
     */
    public static void closeConnection(HttpURLConnection conn, PrintWriter out,
                                       BufferedReader in) {
        if (out != null) {
            out.close();
        }
        if (in != null) {
            try {
                in.close();
            } catch (IOException ex) {
            }
        }
        if (conn != null) {
            conn.disconnect();
        }
    }

    /**
     * The same as the three-argument version but without a writer, for the overload that sends no
     * body.
     */
    public static void closeConnection(HttpURLConnection conn, BufferedReader in) {

        if (in != null) {
            try {
                in.close();
            } catch (IOException ex) {
            }
        }
        if (conn != null) {
            conn.disconnect();
        }
    }

    /**
     * Accepts every hostname. The sendRequest overloads install it only when
     * ConnectionTool.supportSelfSign is set.
     */
    public final static HostnameVerifier DO_NOT_VERIFY = new HostnameVerifier() {
        public boolean verify(String hostname, SSLSession session) {
            return true;
        }
    };
    /**
     * Builds a TLS SSLContext whose trust manager returns from its check methods without throwing
     * and accepts no issuers. It sets this context as the HttpsURLConnection default socket
     * factory, so it covers every HttpsURLConnection created afterwards in the process, not only
     * those made here. Nothing in this class puts the previous factory back.
     */
    public static void trustAllHosts() {

        // Create a trust manager that does not validate certificate chains
        final TrustManager[] trustAllCerts = new TrustManager[]{new X509TrustManager() {
            public java.security.cert.X509Certificate[] getAcceptedIssuers() {
                return new java.security.cert.X509Certificate[]{};
            }

            public void checkClientTrusted(java.security.cert.X509Certificate[] chain, String authType) throws CertificateException {
            }

            public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {

            }
        }};

        // Install the all-trusting trust manager
        try {
            // A new context and a new SecureRandom are created on every call, and the sendRequest
            // overloads make that call on every HTTPS request while the flag is set.
            SSLContext sc = SSLContext.getInstance("TLS");
            sc.init(null, trustAllCerts, new SecureRandom());
            HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends sessionId|userId|date to the user-settings path asynchronously.
     */
    public static void sendAPIUserSettings(String sessionId,String userId, String date,Fragment fm,Handler handler){
        List<String> params = new ArrayList<String>();
        params.add(sessionId);
        params.add(userId);
        params.add(date);
        // The method path comes from a string resource read through MQS.overall_activity, so that
        // static must be set before this call.
        String methodName = MQS.overall_activity.getResources().getText(R.string.order_usersettings_url).toString();
        String urlPath = ConnectionTool.trade_url + methodName;
        String param = getParam(params);
        sendPostAPI(methodName,urlPath,param,handler);
    }

    /**
     * Wraps the raw result of sendTradeRequest, server text or error string, in a new
     * APIMsgResponse through setReturnMsg. The network call blocks the calling thread.
     */
    public static APIMsgResponse sendTradeRequest(Activity pa, String methodName, List<String> params,
                                                  boolean isJSON) {
        APIMsgResponse response = new APIMsgResponse();

        System.err.println(methodName);
        response.setReturnMsg(sendTradeRequest(methodName, params));

        return response;
    }
    /**
     * Sends sessionId|oldPwd|newPwd to the change-password path asynchronously. The path is
     * resolved through MQS.overall_resources.
     */
    public static void changePassword(String sessionId,String oldPwd,String newPwd,Activity activity,Fragment reqFragment,Handler handler){
        List<String> params = new ArrayList<String>();
        params.add(sessionId);
        params.add(oldPwd);
        params.add(newPwd);
        String methodName = MQS.overall_resources.getString(R.string.change_password_url).toString();
        String urlPath = ConnectionTool.trade_url + methodName;
        String param = getParam(params);
        sendPostAPI(methodName,urlPath,param,handler);
    }
    /**
     * Works like the Activity overload: a blocking request whose raw text is placed in a new
     * APIMsgResponse.
     */
    public static APIMsgResponse sendTradeRequest(Activity pa, Fragment reqFragment, String methodName,
                                                  List<String> params, boolean isJSON) {
        APIMsgResponse response = new APIMsgResponse();

        System.err.println(methodName);
        response.setReturnMsg(TradeApi.sendTradeRequest(methodName, params));

        return response;
    }

    /**
     * Same blocking wrap into APIMsgResponse. This overload logs the method name with LogUtil.w
     * rather than System.err.
     */
    public static APIMsgResponse sendTradeRequest(Fragment reqFragment, String methodName, List<String> params,
                                                  boolean isJSON) {
        APIMsgResponse response = new APIMsgResponse();

        LogUtil.w(TAG, methodName);
        response.setReturnMsg(TradeApi.sendTradeRequest(methodName, params));

        return response;
    }

    /**
     * Sends six fields in this order: session, side, symbol, order type, price and quantity.
     * Double.toString gives "12.5" for 12.5 and "100.0" for 100.
     */
    public static void getRefPrice(Fragment fm, String sessionID, String orderSide, String dealSymbol, String OrdType, double price, int qty, String pricePercent, Handler mHandler) {
        List<String> params = new ArrayList<>();
        params.add(sessionID);
        params.add(orderSide);
        params.add(dealSymbol);
        params.add(OrdType);
        params.add(Double.toString(price));
        params.add(Integer.toString(qty));
        // The method path is read through fm.getActivity(). The fragment must be attached, because
        // getActivity() returns null otherwise and this line then throws on the caller's thread.
        String methodName = fm.getActivity().getResources().getText(R.string.order_charges_url).toString();
        String urlPath = ConnectionTool.trade_url + methodName;
        String param = getParam(params);
        sendPostAPI(methodName, urlPath, param, mHandler);
    }

    /**
     * Sends ten fields, with positions fixed by the order of the add calls: session, side, symbol,
     * type, price, qty, currPin, trdExch, duration and condPrice.
     */
    public static void sendAPINewOrder(Fragment fm, String sessionID, String orderSide, String dealSymbol, String ordType, double price, int qty,
                                       String currPin, String action, String trdExch, String duration, String condPrice, Handler mHandler) {
        List<String> params = new ArrayList<String>();
        params.add(sessionID);
        params.add(orderSide);
        params.add(dealSymbol);
        params.add(ordType);
        // String.valueOf(double) prints a whole price with a decimal part, for example 50 becomes
        // "50.0".
        params.add(String.valueOf(price));
        params.add(String.valueOf(qty));
        params.add(currPin);
        params.add(trdExch);
        // "NOW" is sent as an empty duration
        params.add((!TextUtils.isEmpty(duration) && duration.equals("NOW")) ? "" : duration);
        // A null condPrice becomes "", so the tenth field is always present. The body then ends
        // with "|" followed by the encoded empty string.
        if (condPrice != null)
            params.add(condPrice);
        else {
            params.add("");
        }
        String methodName = fm.getActivity().getResources().getText(R.string.new_order_url).toString();
        String urlPath = ConnectionTool.trade_url + methodName;
        String param = getParam(params);
        sendPostAPI(methodName,urlPath,param,mHandler);

    }

    /**
     * Sends session|ordType|dealSymbol|status to the order-book path asynchronously.
     */
    public static void sendAPIOrderBookRequest(Fragment fm, String sessionID, String ordType, String dealSymbol, String status, Handler mHandler) {
        List<String> params = new ArrayList<String>();
        params.add(sessionID);
        params.add(ordType);
        params.add(dealSymbol);
        params.add(status);
        String methodName = fm.getActivity().getResources().getText(R.string.orderbook_url).toString();
        String urlPath = ConnectionTool.trade_url + methodName;
        String param = getParam(params);
        sendPostAPI(methodName, urlPath, param, mHandler);
    }

    /**
     * Sends three fields: session, clOrdId and dealSymbol.
     */
    public static void sendAPICancelOrderRequest(Fragment fm, String sessionID, String clOrdId, String dealSymbol, String trdExch, Handler mHandler) {
        List<String> params = new ArrayList<String>();
        params.add(sessionID);
        params.add(clOrdId);
        params.add(dealSymbol);

        String methodName = fm.getActivity().getResources().getText(R.string.cancel_order_url).toString();
        String urlPath = ConnectionTool.trade_url + methodName;
        String param = getParam(params);
        sendPostAPI(methodName, urlPath, param, mHandler);
    }

    /**
     * Sends session|dealSymbol to the portfolio path asynchronously.
     */
    public static void sendAPIPortfolioHolding(Fragment fm, String sessionID, String dealSymbol, String trdExch, Handler mHandler) {
        List<String> params = new ArrayList<>();
        params.add(sessionID);
        params.add(dealSymbol);
        String methodName = fm.getActivity().getResources().getText(R.string.clientportfolio_url).toString();
        String urlPath = ConnectionTool.trade_url + methodName;
        String param = getParam(params);
        sendPostAPI(methodName, urlPath, param, mHandler);
    }

    /**
     * With a single parameter, getParam skips its loop, so the body is just the encoded session id
     * with no separator.
     */
    public static void sendAPIAccountInfoRequest(Fragment fm, String sessionID, Handler mHandler) {
        List<String> params = new ArrayList<>();
        params.add(sessionID);
        String methodName = fm.getActivity().getResources().getText(R.string.acct_info_url).toString();
        String urlPath = ConnectionTool.trade_url + methodName;
        String param = getParam(params);
        sendPostAPI(methodName, urlPath, param, mHandler);
    }

    /**
     * Sends four fields in order: session, status, symbol and srcDate.
     */
    public static void sendAPITradeHistRequest(Fragment fm, String sessionID, String status, String dealSymbol, String srcDate, String trdExch, Handler mHandler) {
        List<String> params = new ArrayList<>();
        params.add(sessionID);
        params.add(status);
        params.add(dealSymbol);
        params.add(srcDate);
        String methodName = fm.getActivity().getResources().getText(R.string.trdhist_url).toString();
        String urlPath = ConnectionTool.trade_url + methodName;
        String param = getParam(params);
        sendPostAPI(methodName, urlPath, param, mHandler);
    }
	
	/**
	 * Sends five fields: session, clOrderID, symbol, price and qty. The price follows the same
	 * String.valueOf(double) formatting as a new order.
	 */
	public static void sendAPIModifyOrder(Fragment fm,String sessionID,String clOrderID,String dealSymbol,double price,int qty,String trdExch, Handler mHandler){
		List<String> params= new ArrayList<>();
        params.add(sessionID);
        params.add(clOrderID);
        params.add(dealSymbol);

        params.add(String.valueOf(price));
        params.add(String.valueOf(qty));

        String methodName = fm.getActivity().getResources().getText(R.string.modify_order_url).toString();
        String urlPath = ConnectionTool.trade_url + methodName;
        String param = getParam(params);
        sendPostAPI(methodName,urlPath,param,mHandler);
	}

    /**
     * Sends session|clOrderID to the order-details path asynchronously.
     */
    public static void sendAPIOrderDetailsEnquiryRequest(Fragment fm,String sessionID,String clOrderID, Handler mHandler){
        List<String> params= new ArrayList<>();
        params.add(sessionID);
        params.add(clOrderID);

        String methodName = fm.getActivity().getResources().getText(R.string.orderDetails_url).toString();
        String urlPath = ConnectionTool.trade_url + methodName;
        String param = getParam(params);
        sendPostAPI(methodName,urlPath,param,mHandler);

    }

	
	/**
	 * The second field is SettingHandler.timeoutIndex as decimal text, for example 2 becomes "2".
	 * The path is resolved through MQS.overall_activity, not the fragment.
	 */
	public static void renewSession(Fragment fm,String sessionToken,Handler mHandler){
		List<String> params= new ArrayList<>();
        params.add(sessionToken);
        params.add(String.valueOf(SettingHandler.timeoutIndex));
        String methodName = MQS.overall_activity.getText(R.string.renew_session_url).toString();
        String urlPath = ConnectionTool.trade_url + methodName;
        String param = getParam(params);
        sendPostAPI(methodName,urlPath,param,mHandler);
	}
	
	/**
	 * Sends the session id alone to the IPO enquiry path asynchronously.
	 */
	public static void sendIPOEnquiry(Fragment fm, String sessionId, Handler mHandler){
        List<String> params= new ArrayList<>();
		params.add(sessionId);

        String methodName = fm.getActivity().getResources().getText(R.string.ipo_enquiry_url).toString();
        String urlPath = ConnectionTool.trade_url + methodName;
        String param = getParam(params);
        sendPostAPI(methodName,urlPath,param,mHandler);
	}
	
	/**
	 * Sends session|minDisplayDate to the IPO applications path asynchronously.
	 */
	public static void sendIPOApplications(Fragment fm, String sessionId, String minDisplayDate, Handler mHandler){
        List<String> params= new ArrayList<>();
		params.add(sessionId);
		params.add(minDisplayDate);

        String methodName = fm.getActivity().getResources().getText(R.string.ipo_applications_url).toString();
        String urlPath = ConnectionTool.trade_url + methodName;
        String param = getParam(params);
        sendPostAPI(methodName,urlPath,param,mHandler);
	}
	
	/**
	 * Sends thirteen string fields in the exact order of the add calls below, passed through as
	 * given with no formatting.
	 */
	public static void sendSubscribeIPO(Fragment fm,String sessionId,String tradingPwd,String lastUpdateTime,String IpoID,String quantity,String appAmt,String isMargin,String marginRatio,String depositAmt,String loanAmt,
			String intRate,String estIntAmt,String handlingFee, Handler mHandler){
        List<String> params= new ArrayList<>();
		params.add(sessionId);
		params.add(tradingPwd);
		params.add(lastUpdateTime);
		params.add(IpoID);
		params.add(quantity);
		params.add(appAmt);
		params.add(isMargin);
		params.add(marginRatio);
		params.add(depositAmt);
		params.add(loanAmt);
		params.add(intRate);
		params.add(estIntAmt);
		params.add(handlingFee);

        String methodName = fm.getActivity().getResources().getText(R.string.ipo_subscrible_url).toString();
        String urlPath = ConnectionTool.trade_url + methodName;
        String param = getParam(params);
        sendPostAPI(methodName,urlPath,param,mHandler);
	}

	/**
	 * Sends session|IpoID to the IPO detail path asynchronously.
	 */
	public static void sendIPODetails(Fragment fm, String sessionId,String IpoID, Handler mHandler){
        List<String> params= new ArrayList<>();
		params.add(sessionId);
		params.add(IpoID);

        String methodName = fm.getActivity().getResources().getText(R.string.ipo_detail_url).toString();
        String urlPath = ConnectionTool.trade_url + methodName;
        String param = getParam(params);
        sendPostAPI(methodName,urlPath,param,mHandler);
	}
	
	/**
	 * Sends session|subrcrptnId to the application-details path asynchronously.
	 */
	public static void sendIPOApplicationDetails(Fragment fm, String sessionId, String subrcrptnId, Handler mHandler){
        List<String> params= new ArrayList<>();
		params.add(sessionId);
		params.add(subrcrptnId);

        String methodName = fm.getActivity().getResources().getText(R.string.ipo_application_details_url).toString();
        String urlPath = ConnectionTool.trade_url + methodName;
        String param = getParam(params);
        sendPostAPI(methodName,urlPath,param,mHandler);
	}
	
	/**
	 * Sends the same two fields as the application-details request, but to the unsubscribe path.
	 */
	public static void sendUnsubscribeIPO(Fragment fm, String sessionId, String subrcrptnId, Handler mHandler){
        List<String> params= new ArrayList<>();
		params.add(sessionId);
		params.add(subrcrptnId);

        String methodName = fm.getActivity().getResources().getText(R.string.ipo_application_unsubscribe_url).toString();
        String urlPath = ConnectionTool.trade_url + methodName;
        String param = getParam(params);
        sendPostAPI(methodName,urlPath,param,mHandler);
	}

    /**
     * Trade Api version adapt
     */

    public static String versionAdapt(String sessionToken, String version) {

        // The method path is the constant ConnectionTool.versionAdapt, not a string resource. The
        // call blocks and returns the raw response or an error string.
        List<String> params = new ArrayList<>();
        params.add(sessionToken);
        params.add(version);

        return sendTradeRequest(ConnectionTool.versionAdapt, params);
    }
    /**
     * Login
     */
    public static String userLogin(String sessionToken, String pwd, String clientDetails,String deviceId,String channel) {

        // Sends five fields through the blocking sendTradeRequest, so the caller receives the
        // login response text directly or an RTN error string.
        List<String> params = new ArrayList<String>();
        params.add(sessionToken);
        params.add(pwd);
        params.add(clientDetails);
        params.add(deviceId);
        params.add(channel);

        return sendTradeRequest(ConnectionTool.userLogin, params);
    }
    /**
     * Check version
     */
    public static String checkVersion(String channel, String versionName, String imei) {

        // Sends channel|versionName|imei through the blocking path. No session field is sent.
        List<String> params = new ArrayList<String>();
        params.add(channel);
        params.add(versionName);
        params.add(imei);

        return sendTradeRequest(ConnectionTool.checkVersion, params);
    }
    /**
     * Sends session|value to the language-switch path asynchronously.
     */
    public static void changeLanguage(Fragment fm, String sessionId, String value, Handler mHandler){
        List<String> params = new ArrayList<>();
        params.add(sessionId);
        params.add(value);
        String methodName = fm.getActivity().getResources().getText(R.string.switch_language_url).toString();
        String urlPath = ConnectionTool.trade_url + methodName;
        String param = getParam(params);
        sendPostAPI(methodName,urlPath,param,mHandler);
    }

    /**
     * The path is resolved through MQS.overall_activity. The request is then sent asynchronously
     * like the others.
     */
    public static void userLogout(Fragment fragment, String sessionToken, Handler mHandler) {
        List<String> params = new ArrayList<String>();
        params.add(sessionToken);

        String methodName = MQS.overall_activity.getText(R.string.logout_url).toString();
        String urlPath = ConnectionTool.trade_url + methodName;
        String param = getParam(params);
        sendPostAPI(methodName,urlPath,param,mHandler);
    }
    /**
     * Joins params the same way as sendTradeRequest, but by string concatenation. It returns ""
     * for a null or empty list; for ["x", "y"] it gives "x|y", each part after Util.turnUTF.
     */
    public static String getParam(List<String> params){
        String param = "";
        if (params == null || params.size() <= 0) {

        } else {
            int size = params.size();
            for (int i = 0; i < size - 1; i++) {
                param = param + (Util.turnUTF(params.get(i)) + "|");
            }
            param = param + (Util.turnUTF(params.get(size - 1)));
        }
        return param;
    }
    /**
     * Starts a new thread on every call and returns at once, so calls can overlap and results
     * arrive later through TradeConnectionRunnable with mHandler.
     */
    public static void sendPostAPI(String functionName,String url, String param,Handler mHandler){
        Thread thread = new Thread(){
            @Override
            public void run() {
                // url, mHandler and param are captured from the enclosing parameters, so each
                // thread keeps the values given to its own call.
                TradeConnectionRunnable rn = new TradeConnectionRunnable(url, mHandler, param, true);
                rn.run();
            }
        };
        // The thread is neither kept nor joined, so the caller cannot wait for it or cancel it
        // from here.
        thread.start();
    }
}
