/*
 * Performs one HTTP or HTTPS request on whichever thread runs it and hands the outcome to an
 * Android Handler. run opens the connection and sends param as the body when it is non-null. It
 * then reads the body through convertStreamToString, gunzipping first when the server reports
 * gzip. On success it posts a Message whose obj is the body text, with arg1 and arg2 taken from
 * handleCode and position when those are set. Any exception, or a response the checks reject,
 * posts an error JSON string instead. The last body read stays in result for getValue.
 */
package com.telvezo.msg;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.talrotia.global.ConnectionTool;
import com.talrotia.global.HttpIgnoreSSL;
import com.talrotia.utilities.LogUtil;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.HttpsURLConnection;

import org.apache.http.conn.ssl.SSLSocketFactory;

public class TradeConnectionRunnable implements Runnable {

	private static final String TAG = "ConnectionRunnable";
	private String URLstr;
	private Handler handle;
	private String result = "";
	private Integer handleCode;
	private String param;
	private boolean isPOST=false;
	/**
	 * When true, an empty body counts as a failure unless shouldHandleRespondCode accepts its 2xx
	 * code.
	 */
	private boolean isNeedCheckEmpty=true;
	private Integer position;
	private boolean shouldHandleRespondCode = false;
	
	/**
	 * Both timeouts are in seconds and multiplied by 1000 before use, giving 30000 ms to connect
	 * and 10000 ms per read.
	 */
	private static final int CONN_TIMEOUT = 30; // 30 sec
	private static final int READ_TIMEOUT = 10; // 10 sec

	public TradeConnectionRunnable(String URLstr,Handler handle) {
		this.URLstr = URLstr;
		this.handle = handle;
	}

	/**
	 * A non-null param makes run write it as the request body; isPOST only chooses the method
	 * name.
	 */
	public TradeConnectionRunnable(String URLstr,Handler handle,String param,boolean isPOST){
		this.URLstr = URLstr;
		this.handle = handle;
		this.param = param;
		this.isPOST = isPOST;
	}
	public String getUrl(){
		return this.URLstr;
	}
	
	@Override
	public void run() {
		HttpURLConnection conn = null;
		try {
			URL url = new URL(URLstr);
			if (url.getProtocol().toUpperCase().equals("HTTPS")) {
				// With ConnectionTool.supportSelfSign set, HttpIgnoreSSL.trustAllHosts runs before
				// the connection opens and hostname checks use HttpIgnoreSSL.DO_NOT_VERIFY;
				// otherwise the strict verifier from SSLSocketFactory is used.
				if (ConnectionTool.supportSelfSign)
					HttpIgnoreSSL.trustAllHosts();
				HttpsURLConnection https = (HttpsURLConnection) url
						.openConnection();
				if (ConnectionTool.supportSelfSign)
					https.setHostnameVerifier(HttpIgnoreSSL.DO_NOT_VERIFY);
				else
					https.setHostnameVerifier(SSLSocketFactory.STRICT_HOSTNAME_VERIFIER);
				conn = https;
			}else{
				conn = (HttpURLConnection) url.openConnection();
			}
			
			//POST method
			if(isPOST)conn.setRequestMethod("POST");
			else conn.setRequestMethod("GET");
			conn.setConnectTimeout(CONN_TIMEOUT * 1000);
			conn.setReadTimeout(READ_TIMEOUT * 1000);
			// Asking for gzip is why the reading step below checks Content-Encoding before
			// decoding.
			conn.setRequestProperty("Accept-Encoding", "gzip,deflate");
			conn.setRequestProperty("Cache-Control", "no-cache");
			conn.setDoInput(true);
			// Output has to be enabled before connect for the body write below to be allowed, and
			// it is enabled only when there is a body.
			conn.setDoOutput(param != null);
			conn.setUseCaches(false);
			conn.setDefaultUseCaches(false);
			conn.setAllowUserInteraction(false);
			if(param != null)LogUtil.w(TAG, "Connection_URL : "+url.toString()+";  Param : "+param);
			// The method, timeouts and headers set above must come before this call, since they
			// cannot be changed once connected.
			conn.connect();
			
			if(param != null)
			{
				DataOutputStream printout = new DataOutputStream(conn.getOutputStream());
				printout.writeBytes(param);
				printout.flush();
			}

			InputStream is = null;
			String contentEncoding = conn.getHeaderField("Content-Encoding");
			// indexOf matches any value containing gzip, such as "gzip" or "x-gzip"; every other
			// value, deflate included, is read as plain text.
			if (contentEncoding != null && contentEncoding.indexOf("gzip") >= 0) {

				is = new BufferedInputStream(conn.getInputStream());
				InputStream in = new GZIPInputStream(is);
				result = convertStreamToString(in);
				in.close();
			} else {
				is = new BufferedInputStream(conn.getInputStream());
				result = convertStreamToString(is);
				is.close();
			}

			if (result == null)
				result = "";
			if (handle != null) {
				// Success needs code 200 and, while isNeedCheckEmpty is true, a non-empty body.
				// The body has already been read, so getResponseCode returns the status line
				// already received.
				if (result != null && (!result.equals("") || !isNeedCheckEmpty) && conn.getResponseCode()==HttpURLConnection.HTTP_OK) {
					LogUtil.w(TAG, "Connection_URL result : "+result);
					Message msg = Message.obtain();
					msg.obj = result;
					if (handleCode != null)
						msg.arg1 = handleCode.intValue();
					if (position != null)
						msg.arg2 = position.intValue();
					APIMsgResponse response = new APIMsgResponse();
					response.setReturnMsg(result);
					
					handle.sendMessage(msg);
				}
				else {
					// With shouldHandleRespondCode set, a 2xx code from 200 to 299 that failed the
					// check above still posts a message, with an empty string as obj. Examples are
					// a 204, or a 200 with an empty body.
					if(shouldHandleRespondCode){
						if(conn.getResponseCode()>=HttpURLConnection.HTTP_OK && conn.getResponseCode()<HttpURLConnection.HTTP_MULT_CHOICE){
							Message msg = Message.obtain();
							new Bundle();
							msg.obj = "";
							if (handleCode != null)
								msg.arg1 = handleCode.intValue();
							if (position != null)
								msg.arg2 = position.intValue();
							handle.sendMessage(msg);
						}else{
							// Throwing routes a rejected response into the catch block, so the
							// Handler gets the same error message as for a network failure.
							throw new Exception();
						}
					}else{
						throw new Exception();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			LogUtil.e("Connection" , "Connection Exception URL: "+getUrl());
			LogUtil.e("Connection" , "Exception:"+e.getMessage());
			if (handle != null) {
				// The error message is freshly obtained, so arg1 and arg2 stay 0 even when
				// handleCode and position are set.
				Message msg = Message.obtain();
				msg.obj = "{\"errorCode\":RTN00001,\"errorMessage\":\""+"" +"\"}";
				handle.sendMessage(msg);
			}
						
		} finally{
			// disconnect runs on success and failure alike, releasing the connection opened above.
			if(conn!=null){
				conn.disconnect();
			}
			
		}
	}
	
	/**
	 * Returns the last body read by run. The value is empty before run, and also when reading
	 * failed before result was assigned.
	 */
	public String getValue() {
		return result;
	}
	
	/**
	 * Reads the stream line by line with the platform default charset and appends "\n" after every
	 * line. So "a\r\nb" becomes "a\nb\n", and an empty stream gives "". The stream passed in is
	 * closed before returning, even when reading throws.
	 */
	public static String convertStreamToString(java.io.InputStream is)
			throws IOException {
		BufferedReader reader = new BufferedReader(new InputStreamReader(is));
		StringBuilder sb = new StringBuilder();

		String line = null;
		try {
			while ((line = reader.readLine()) != null) {
				sb.append(line + "\n");
			}
		} finally {
			try {

				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return sb.toString();
	}

}
