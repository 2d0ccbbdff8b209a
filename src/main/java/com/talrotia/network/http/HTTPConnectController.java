/*
 * Sends HTTP requests to the market-data servlets and reads each response back as lines, one
 * joined string, a status code or an image stream. Requests are opened only when the shared MQS
 * login, reconnect and retry flags allow it, and CountReloadPageTime runs first to re-enable
 * retries once a pause has passed. When a request fails, tryReconnect checks the same flags and,
 * on the first counted failure, starts the reconnect screen on MQS.overall_activity. The field and
 * mini-chart helpers add the user's uid and token to the request body. They then hand the returned
 * lines to a formatter that turns them into chart or field data.
 */
package com.talrotia.network.http;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;

import com.talrotia.android.CheckReconnect;
import com.talrotia.chart.ui.ti.ChartDataFormatter;
import com.talrotia.global.ConnectionTool;
import com.talrotia.global.MQS;
import com.talrotia.storage.StructFormatter;
import com.talrotia.storage.struct.fieldstruct.FieldStruct;
import com.talrotia.storage.structformatter.Formatter;
import com.talrotia.storage.structformatter.chartformatter.ChartFormatter4MiniChart;
import com.talrotia.utilities.LogUtil;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.NoRouteToHostException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;
import java.net.UnknownHostException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;
import java.util.zip.GZIPInputStream;

public class HTTPConnectController{

	/**
	 * The three chart servlet URLs are built by initHttpIP from ConnectionTool.httpIP, so they
	 * follow whatever base address is current when it runs.
	 */
	public static String CHARTURL4Future;
	public static String CHARTURL4Index;
	public static String CHARTURL;
	/**
	 * Chooses which response field holds the change value in sendGetData4MiniChart, and whether
	 * the code loses its prefix before formatting.
	 */
	public static enum ReqTypeOfChart{Stock,Future,Index};
	public static String HTTPIP;
	/**
	 * Creating an instance refreshes the static chart URLs from the current ConnectionTool.httpIP.
	 */
	public HTTPConnectController ()
	{
		initHttpIP();
		initHttpIP();
	}
	public static void initHttpIP()
	{
		CHARTURL = ConnectionTool.httpIP + "HttpServer/TransServer/servlet/SecServlet";
		CHARTURL4Index = ConnectionTool.httpIP + "HttpServer/TransServer/servlet/IndexServlet";
		CHARTURL4Future =ConnectionTool.httpIP + "HttpServer/TransServer/servlet/FutServlet";
	}
	/**
	 * An absolute address that is fixed here and does not follow ConnectionTool.httpIP.
	 */
	public static String TRANSURL = "http://iq6m.marketfeed.example/HttpServer/TransServer/servlet/TransExServlet";
 
    
    /**
     * These query fragments differ only in the isToday flag and are added to request strings.
     */
    public static String 	
    NOT_ONLY_TODAY = "&isToday=0",  
	ONLY_TODAY     = "&isToday=1";
    public final static String GET_CONTENT = "&type=NEWSID&key=";
    /**
     * Charset names for the encode argument of the send methods; BIG5 is swapped for the Hong Kong
     * extended set before the response is decoded.
     */
    public final static String
    BIG5 = "big5",
    BIG5HK = "big5-HKscs",
    UTF8 = "UTF-8";

    /**
     * Each fragment starts with "&" so it can follow a parameter already in the query;
     * AHCurrencyRateOf30 instead starts with a value ("100") and so must directly follow an open
     * parameter name.
     */
    public static String CODE = "&code=";
    public static String IP = "mcontent.marketfeed.example";
    public static String MINTYPE = "&minType=";
    public static String WARCD = "&warcd=";
    public static String AHCurrencyRateOf30 = "100&code=RMB&limit=30&isToday=0";
    public static String AHCurrencyRateOf60 = "&code=RMB&limit=60&isToday=0";
    public static String AH_TRUE = "&AH=1";
    public static String LIMITof30 = "&limit=30&isToday=0";
    public static String UID = "&uid=";
    public static String TOKEN = "&token=";
    public static String CP_CODE = "&cpcode=";
    public static String CP_NAME = "&cpname=";
    public static String C_FIELDID = "&cfieldid=";
    public static String C_CODE = "&ccode=";
    public static String C_HOLDINGSHARES = "&choldingshares=";
    public static String C_AVGPRICE = "&cavgprice=";
    public static String C_REMARKS = "&cremarks=";
    public static String C_PRICE = "&cprice=";
    public static String C_STATUS = "&cstatus=";
    public static String C_HANDINGFEE = "&chandingfee=";
    public static String C_ORDERNO = "&corderno=";
    public static String ENCODE = "&encode=";
    public static String KEY = "&key=";
    public static String TYPE = "&type=";
    /**
     * Type names for news queries; adding CHI or ENG gives language-specific types, for example
     * CATEGORY + CHI = "CATEGORY_C", the value DEFAULTNEWS_CHI uses.
     */
    public static String KEYWORD = "KEYWORD";
    public static String CHI = "_C";
    public static String ENG = "_E";
    public static String CATEGORY = "CATEGORY";
    public static String TOPIC = "TOPIC";
    public static String NEWSTYPE = "NEWSTYPE";
    public static String RELATEDSTOCK = "RELATEDSTOCK";
    public static String JOINTYPE = "&joinType=";
    public static String ISTODAY = "&isToday=0";
    /**
     * Comma-prefixed joiners added after a key to combine search terms.
     */
    public static String OR = ",or";
    public static String AND = ",and";
    public static String ENDNEWS = "&limit=400&groupID=rt";
    public static String TIMESTART = "&timeStart=";
    public static String TIMEEND = "&timeEnd=";
    public static String DEFAULTNEWS = "&key=&type=TOPIC";
    public static String DEFAULTNEWS_CHI = "&key=&type=CATEGORY_C";
    public static String DEFAULTNEWS_ENG = "&key=&type=CATEGORY_E";
    /**
     * Bare servlet names, without a base path; METHOD takes ADD, REMOVE or LIST to pick the action
     * on favourite news.
     */
    public static String MYNEWS = "FavoriteNewServlet";
    public static String METHOD = "&method=";
    public static String ADD = "add";
    public static String REMOVE = "del";
    public static String LIST = "list";
    public static String NEWSCODE = "&cnewscode=";
    public static String NEWSNAME = "&cpnewsname=news";
    public static String ALERTNEWS = "NewsAlertServlet";
    public static String ALERTLIST = "NewsAlertListServlet";


	 /**
	  * Writes outputstr unchanged as the request body and returns the response lines. Returns null
	  * if it fails before reading starts; if it fails partway through reading, it returns the
	  * lines read so far.
	  */
	 public static List<String> sendPost(String urlString, String outputstr) {    
	        PrintWriter out = null;
	        BufferedReader in = null;
	        URL realUrl;
	        ArrayList<String> strList = null;
	        try {
	        	URLConnection conn=null;
	            // 打开和URL之间的连接
	        	realUrl = new URL(urlString);
	        	// Runs before the flag check so that canTryHTTP may be switched back on first.
	        	CountReloadPageTime();
	        	// Opens the connection when logged in, or when logged out with no reconnect in
	        	// progress and HTTP retries allowed.
	        	if((!MQS.isLoginOn && !MQS.isReconneting && MQS.canTryHTTP) || MQS.isLoginOn)
	        	{
	                
	                conn = realUrl.openConnection();
	                // 设置通用的请求属性
	                conn.setRequestProperty("accept", "*/*");
	                conn.setRequestProperty("connection", "Keep-Alive");
	                conn.setRequestProperty("user-agent",
	                        "Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1; SV1)");
	                // 发送POST请求必须设置如下两行
	                conn.setDoOutput(true);
	                conn.setDoInput(true);
	        	}
                // 获取URLConnection对象对应的输出流
                out = new PrintWriter(conn.getOutputStream());
                // 发送请求参数
                out.print(outputstr);
                // flush输出流的缓冲
                out.flush();
                // 定义BufferedReader输入流来读取URL的响应
                in = new BufferedReader(
                        new InputStreamReader(conn.getInputStream()));
                // Each response line becomes one list entry, without its line terminator.
                String line;
                strList = new ArrayList<String>();
                while ((line = in.readLine()) != null) {
                	strList.add(line);
                }
            } catch (SocketTimeoutException e) {
            	 tryReconnect(urlString,"SocketTimeoutException");
                e.printStackTrace();
            } catch (Exception e) {
            	tryReconnect(urlString,"Exception");
                e.printStackTrace();
            }
            //使用finally块来关闭输出流、输入流
            finally{
                // Errors while closing the streams are only printed and do not change the returned
                // list.
                try{
                    if(out!=null){
                        out.close();
                    }
                    if(in!=null){
                        in.close();
                    }
                }
                catch(IOException ex){
                    ex.printStackTrace();
                }
            }
	        
	        
	        return strList;
	    }  
   /**
    * Sends a GET with a 10-second read timeout and joins the response lines with "|": lines "a",
    * "b", "c" give "a|b|c". On any failure the whole result becomes "posterror", even if some
    * lines were already read.
    */
   public static StringBuffer getData(String urlString)
   {
	   int response = -1; 
	   HttpURLConnection connection=null;
       StringBuffer sb = new StringBuffer(); 
       DataOutputStream out=null;
       BufferedReader in=null;
       int lineSize=0;
       
      try {			  
           URL url;
           LogUtil.d("getData", "urlString = "+urlString);
		try {
		     url = new URL(urlString);
			 connection = (HttpURLConnection) url.openConnection();	
			 connection.setReadTimeout(10000);			    
			 connection.setDoInput(true);			
			 connection.setUseCaches(false);						   
			 connection.setInstanceFollowRedirects(true);
			 connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");//設置內容類型		   
			 connection.connect();			
			 in = new BufferedReader(new InputStreamReader(connection.getInputStream()),512);	
	     	 String line = null; 
	        
		     while((line = in.readLine()) != null) {  

		    	 // The line counter keeps "|" only between lines, so the first line gets no
		    	 // leading separator and an empty body gives an empty buffer.
		    	 if (lineSize == 0) {
		    		 sb.append(line);
				} else {
					sb.append("|" + line);
				}
		    	lineSize++;
			}  
		    
		    		    

		} 
			catch (Exception e) {
				tryReconnect(urlString,"Exception");
				// Replaces any partial content, so callers see one failure marker instead of
				// cut-off data.
				sb = new StringBuffer("posterror");
			}
						   
      }
      finally {	 
    	  if(response==1)
    	  {
    		  try {
         		 out.close();
             } catch (IOException e1) {         	
     		}
 	      }
		  // Closing the reader and disconnecting are both done whether or not reading succeeded;
		  // close errors are ignored.
		  if(in!=null) {
			 try {
				 in.close();
			 } catch (IOException e) {         	
			}
		  }
		  if (connection!=null) {
			  connection.disconnect(); 
		  }		  
      } 
	  return sb;		
   }	 
   
   /**
    * POSTs postString as UTF-8 and asks for gzip, with a 4-second read timeout. It decodes the
    * response with encode, or with UTF-8 when encode is null, and returns one entry per line.
    * Unlike the other senders, it also opens the connection when MQS.checkNetwork is set. Returns
    * null when the request cannot be sent or read.
    */
   public static List<String> sendGetData(String urlString, String postString, String encode, boolean isLong) {	  
	   BufferedReader br = null; ArrayList<String> strList = null; HttpURLConnection urlConnection=null;  OutputStream out=null;
	   try {
		   URL url = new URL(urlString);
		   CountReloadPageTime();
		   // This check is the same as in the other senders, plus MQS.checkNetwork, so a network
		   // check can go ahead while logged out and reconnecting.
		   if((!MQS.isLoginOn && !MQS.isReconneting && MQS.canTryHTTP)|| MQS.checkNetwork || MQS.isLoginOn )
		   {
			   urlConnection = (HttpURLConnection) url.openConnection();
			   urlConnection.setRequestMethod("POST");
			   urlConnection.setRequestProperty("Accept-Encoding","gzip,deflate");
			   urlConnection.setDoInput(true);
			   urlConnection.setDoOutput(true);
			   urlConnection.setUseCaches(false);
			   urlConnection.setReadTimeout(4000); 
			   urlConnection.setAllowUserInteraction(false);
		   }


		   // getOutputStream is where the connection is actually made, so any failure here is
		   // reported with its own reason and reading is skipped. A NullPointerException here
		   // means the check above did not open urlConnection.
		   boolean isCatch = false;
		   try{
			   out = urlConnection.getOutputStream(); 
		   }catch(NullPointerException e){
			   isCatch=true;
			   tryReconnect(urlString,"NullPointerException");
		   }catch(UnknownHostException e){
			   isCatch=true;
			   tryReconnect(urlString,"UnknownHostException");
		   }catch(ConnectException e){
			   isCatch=true;
			   tryReconnect(urlString,"ConnectException");
		   }catch(SocketTimeoutException e){
			   isCatch=true;
			   tryReconnect(urlString,"SocketTimeoutException");
		   }catch(Exception e){
			   isCatch=true;
			   tryReconnect(urlString,"Exception");
		   }


		   if (!isCatch ) {
			   // The body is always encoded as UTF-8; encode only affects how the response is
			   // decoded.
			   out.write(postString.getBytes("utf-8"), 0, postString.getBytes("utf-8").length);
			   StringBuffer buffer = new StringBuffer();				
			   String strEncode= null;
			   // The header lookup comes after the body is written, because reading any response
			   // header finishes the request and no more output can be sent.
			   if (urlConnection.getHeaderField("Content-Encoding")!=null) {
				   strEncode =urlConnection.getHeaderField("Content-Encoding");
			   }
			   // Big5-HKSCS extends Big5, so a response declared as plain Big5 still decodes Hong
			   // Kong characters.
			   if (encode!=  null && encode.equals(BIG5)) {
				   encode = BIG5HK;
			   }		

			   // Searching for "gzip" inside the header value also matches a header that lists
			   // more than one encoding.
			   if( strEncode!=null && strEncode.indexOf("gzip")>=0 ) {	
				   if(encode==null)
					   br = new BufferedReader(new InputStreamReader(new GZIPInputStream(urlConnection.getInputStream()),"utf-8"));
				   else
					   br = new BufferedReader(new InputStreamReader(new GZIPInputStream(urlConnection.getInputStream()),encode)); 
			   }	
			   else {
				   if (encode==null)
					   br = new BufferedReader(new InputStreamReader(urlConnection.getInputStream(),"utf-8"));
				   else
					   br = new BufferedReader(new InputStreamReader(urlConnection.getInputStream(),encode));	
			   }		
			   String strLine =null;
			   strList = new ArrayList<String>();
			   while((strLine = br.readLine())!=null) {
					 strList.add(strLine);
			   }

		   }

	   }
	   catch (SocketTimeoutException e) {
		   if((!MQS.isLoginOn && !MQS.isReconneting && MQS.canTryHTTP)){
			   MQS.countDisplay++;
			   MQS.isConnectWork = false;
			   MQS.isReconneting = true;
			   if(MQS.countDisplay==1)
				   tryHttpReconnect(urlString,"SocketTimeoutException"); 
		   }
		   e.printStackTrace();
	   } catch (MalformedURLException e) {
		   tryReconnect(urlString,"MalformedURLException");
	   } catch (FileNotFoundException e) {
		   tryReconnect(urlString,"FileNotFoundException");
		   e.printStackTrace();
	   } catch (NoRouteToHostException e) {
		   tryReconnect(urlString,"NoRouteToHostException");
		   e.printStackTrace();
	   } catch (IOException e) {
		   tryReconnect(urlString,"IOException");
		   e.printStackTrace();
	   } catch (Exception e) {
		   tryReconnect(urlString,"Exception");
		   e.printStackTrace();
	   }
	   finally{
		   // Closes the reader, then the output stream, then the connection; each close error is
		   // only printed.
		   if(br!=null)
			   try {
				   br.close();
			   } catch (IOException e) {
				   e.printStackTrace(); 
			   }			
			   if(out!=null)
				   try {
					   out.close();
				   } catch (IOException e) {
					   e.printStackTrace();
				   }
				   if (urlConnection!=null) {
					   urlConnection.disconnect();
				   }	
	   }

	   return strList;

   }
	 /**
	  * Sends a GET with 10-second connect and read timeouts and gzip accepted, decoding as in
	  * sendGetData. A 404 reaches getInputStream as FileNotFoundException. That case, no-route and
	  * malformed-URL failures are only logged, with no reconnect. The result is null on any
	  * failure before reading starts.
	  */
	 public List<String> sendGetData_Get(String urlString, String encode, boolean isLong) {	
		 OutputStream out =null; BufferedReader br = null;
		 ArrayList<String> strList = null; HttpURLConnection urlConnection=null;
		 try {
			 	LogUtil.d("ivan_sendGetData_Get", "urlString = "+urlString);
				URL url = new URL(urlString);	
				CountReloadPageTime();
				if((!MQS.isLoginOn && !MQS.isReconneting && MQS.canTryHTTP)|| MQS.isLoginOn)
				{
					urlConnection = (HttpURLConnection) url.openConnection();							
					urlConnection.setConnectTimeout(10000);
					urlConnection.setReadTimeout(10000); 
					urlConnection.setRequestProperty("Accept-Encoding","gzip,deflate");
				}
                boolean isCatch = false;
                try {
                    // Connecting explicitly means a null urlConnection, left unset by the check
                    // above, is caught here and skips the reading block.
                    urlConnection.connect();
                } catch (NullPointerException e) {
                    isCatch = true;
                    tryReconnect(urlString, "NullPointerException");
                }
				if (!isCatch) {
					String strEncode = urlConnection.getHeaderField("Content-Encoding");
					if (encode!=  null && encode.equals(BIG5)) {
						encode = BIG5HK;
					}
					if( strEncode!=null && strEncode.indexOf("gzip")>=0 ) {
						if(encode==null)
							br = new BufferedReader(new InputStreamReader(new GZIPInputStream(urlConnection.getInputStream()),"utf-8"));
						else
							br = new BufferedReader(new InputStreamReader(new GZIPInputStream(urlConnection.getInputStream()),encode));
					}
					else {
						if (encode==null)
							br = new BufferedReader(new InputStreamReader(urlConnection.getInputStream(),"utf-8"));
						else
							br = new BufferedReader(new InputStreamReader(urlConnection.getInputStream(),encode));
					}
					String strLine =null;
					strList = new ArrayList<String>();
					while((strLine = br.readLine())!=null) {
						strList.add(strLine);
					}
				}

			}
		 	catch (SocketTimeoutException  e) {
		 		tryReconnect(urlString,"SocketTimeoutException");
		 		 e.printStackTrace();	
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (FileNotFoundException e) {
				System.err.println("Cant get data from :"+urlString);		
			}catch (NoRouteToHostException e) {
				System.err.println(" No route to host :"+urlString);
			} catch (IOException e) {
				e.printStackTrace();
				tryReconnect(urlString,"IOException");
			} catch (Exception e) {
				e.printStackTrace();
				tryReconnect(urlString,"Exception");
			}
			finally {
				if(br!=null)
					try {
						br.close();
					} catch (IOException e1) {
						e1.printStackTrace();
				}

					if(out!= null){
						try{
							out.close();
						}
						catch(IOException e){
							e.printStackTrace();
						}
					}

				if (urlConnection!=null) {
				    	urlConnection.disconnect();
				}
			}
			   return strList;
		 }

     /**
      * Same request as sendGetData_Get, but the lines are joined into one string with no
      * separator: "ab" and "cd" give "abcd".
      */
     public String sendGetData_Get_News(String urlString, String encode, boolean isLong) {	
		 OutputStream out =null; BufferedReader br = null;
		 String newsCnt = null;
		 HttpURLConnection urlConnection=null;
		 try {
					URL url = new URL(urlString);	
					CountReloadPageTime();
					if((!MQS.isLoginOn && !MQS.isReconneting && MQS.canTryHTTP)|| MQS.isLoginOn)
					{
						urlConnection = (HttpURLConnection) url.openConnection();							
						urlConnection.setConnectTimeout(10000);
						urlConnection.setReadTimeout(10000); 
						urlConnection.setRequestProperty("Accept-Encoding","gzip,deflate");
					}
					
					boolean isCatch = false;
					try{
						urlConnection.connect();
					}
					catch(NullPointerException e)
					{
						isCatch = true;
						tryReconnect(urlString,"NullPointerException");
					}
					if(!isCatch )
					{
						String strEncode = urlConnection.getHeaderField("Content-Encoding");
						if (encode!=  null && encode.equals(BIG5)) {
							encode = BIG5HK;
						}		
						if( strEncode!=null && strEncode.indexOf("gzip")>=0 ) {	
							if(encode==null)
								br = new BufferedReader(new InputStreamReader(new GZIPInputStream(urlConnection.getInputStream()),"utf-8"));
							else
								br = new BufferedReader(new InputStreamReader(new GZIPInputStream(urlConnection.getInputStream()),encode)); 
						}	
						
						
						else {
							if (encode==null)
								br = new BufferedReader(new InputStreamReader(urlConnection.getInputStream(),"utf-8"));
							else
								br = new BufferedReader(new InputStreamReader(urlConnection.getInputStream(),encode));	
						}		
						// newsCnt changes from null to "" only once the connection succeeds, so
						// null means failure and "" means an empty body.
						String  strLine =null ;newsCnt = "";
						while((strLine = br.readLine())!=null) {
							 newsCnt += strLine;
						}
					}
					
			}
			catch (SocketTimeoutException  e) {
				System.out.println("HTTPstatus !!!");
				tryReconnect(urlString,"SocketTimeoutException");
				  e.printStackTrace();
			} 
			catch (MalformedURLException e) {
				e.printStackTrace();
			}
			catch (FileNotFoundException e) {
				System.err.println("Cant get data from :"+urlString);		
			}
			catch (NoRouteToHostException e) {
				System.err.println(" No route to host :"+urlString);
			}
			catch (IOException e) {
				tryReconnect(urlString,"IOException");
				e.printStackTrace();
			}
			catch(Exception e)
			{
				e.printStackTrace();	
				tryReconnect(urlString,"Exception");
			}
			finally{
				if(br!=null)
				try {
					br.close();
				} catch (IOException e) {
					e.printStackTrace(); 
				}
				
				if(out!= null){
					try{
						out.close();
					}
					catch(IOException e){
						e.printStackTrace();
					}
				}
			
				if (urlConnection!=null) {
					urlConnection.disconnect();
				}
			}
				
				
				return newsCnt;
			 }
	 /**
	  * Sends a GET and only reads the status code, which forces the request to complete; the
	  * response body is never read.
	  */
	 public void sendGetData_GetForTrade(String urlString, String encode, boolean isLong) {	
		 HttpURLConnection urlConnection=null;
		 try {
			URL url = new URL(urlString);	
			CountReloadPageTime();
			if((!MQS.isLoginOn && !MQS.isReconneting && MQS.canTryHTTP)|| MQS.isLoginOn)
			{
				urlConnection = (HttpURLConnection) url.openConnection();							
				urlConnection.setConnectTimeout(10000);
				urlConnection.setReadTimeout(10000); 
				urlConnection.setRequestProperty("Accept-Encoding","gzip,deflate");
				urlConnection.connect();
			}
					
			// Both branches return, so the status is read only to complete the request; a 404 gets
			// no special handling.
			int status = urlConnection.getResponseCode();													
			switch(status) {
				case 404:
					return;
				default:
					return;		                    		  
			}		
		}
		catch (SocketTimeoutException  e) {
			tryReconnect(urlString,"SocketTimeoutException");
			e.printStackTrace();				
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}catch (FileNotFoundException e) {
			e.printStackTrace();
		}catch (NoRouteToHostException e) {
			e.printStackTrace();
		} catch (IOException e) {
			tryReconnect(urlString,"IOException");
			e.printStackTrace();
		}catch(Exception e)
		{
			tryReconnect(urlString,"Exception");
			e.printStackTrace();
		}finally {				
			if (urlConnection!=null) {
				urlConnection.disconnect();
			}
		}			
	}
	 /**
	  * Adds the credentials to postString. A logged-in user gets ConnectionTool.uid and
	  * login_token; otherwise, for example, "a=1" becomes "a=1&uid=freeuser&token=" plus
	  * token_ForFree. It then formats the lines with the Formatter registered for field in
	  * StructFormatter.fieldFormatMap.
	  */
	 public static FieldStruct sendGetData(String code, String field, String urlString, String postString,boolean isLong) {	  
		  
		  List<String> strList = sendGetData(urlString, (MQS.isLoginOn?(postString +UID+ConnectionTool.uid+TOKEN+ConnectionTool.login_token):(postString +UID+"freeuser"+TOKEN+ConnectionTool.token_ForFree)), null, isLong);
		  // Called before fieldFormatMap is read; its return value is not used.
		  StructFormatter.getInstance();
		  Formatter f = StructFormatter.fieldFormatMap.get(field);
		  return (FieldStruct)f.formatData(code,field,strList);
	 }
	 /**
	  * Fetches chart lines with the same credential suffix as sendGetData. For a logged-out user
	  * on a day, week or month field, it adds one row built from the current daily quote. It then
	  * formats the lines into coll with ChartFormatter4MiniChart.
	  */
	 public HashMap<String, String[]> sendGetData4MiniChart(String code, String field,ReqTypeOfChart reqTypeOfChart, String urlString, String postString,boolean isLong, HashMap<String, String[]> coll){
		  List<String> strList = sendGetData(urlString, (MQS.isLoginOn?postString +UID+ConnectionTool.uid+TOKEN+ConnectionTool.login_token:postString +UID+"freeuser"+TOKEN+ConnectionTool.token_ForFree), null, isLong);
		  if (!MQS.isLoginOn && ChartDataFormatter.isDayWeekMonth(field)) {//改日線
			  String dailyUrl = "http://" + IP + "/content/tq/daily_chart_data.php?code="+code;
			  List<String> dailyChartList = ConnectionTool.GetFromHttpServer4IqPortf(dailyUrl);
			  if (dailyChartList!=null && dailyChartList.size()>0) {
				  // Expected layout of the daily response: entry 1 is the time, entry 2 is
				  // comma-separated field codes, and entry 3 holds the values in the same order;
				  // entry 0 is not read.
				  String time = dailyChartList.get(1);
				  String[] temField = dailyChartList.get(2).split("\\,");
				  String[] tempValues = dailyChartList.get(3).split("\\,");
				  // Copies up to seven values and fills the missing ones with "", so the value
				  // line "a,b" becomes [a, b, "", "", "", "", ""].
				  String[] temValues = new String[7];
				  
				  for(int i=0; i<temValues.length; i++){
					  if (i<tempValues.length) {
						  temValues[i] = tempValues[i];
					  }else {
						  temValues[i] = "";
					  }
				  }
				  boolean isNeedDailyData = true;
				  // The time is read as day/month/year hour:minute in GMT+8 and stored as epoch
				  // milliseconds; a ParseException drops only the extra row and keeps strList.
				  SimpleDateFormat dt = new SimpleDateFormat("dd/MM/yyyy HH:mm");
				  dt.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
				  try {
					long timeStart = dt.parse(time).getTime();
					// Row layout: index 0 is the time in milliseconds, 1 to 4 are the price fields
					// marked below, and 5 is the change value.
					String[] dataValues = new String[6];
					dataValues[0] = String.valueOf(timeStart);
					for (int i = 0; i < temField.length; i++) {
						String temStr = temField[i];
						// A blank open, high, low or last value cancels the whole extra row, while
						// a blank change value is still used.
						if (temStr.equals("54")) {//open
							if (!temValues[i].equals("")) {
								dataValues[1] = temValues[i];
							}else {
								isNeedDailyData = false;
								break;
							}
						}
						if (temStr.equals("41")) {//high
							if (!temValues[i].equals("")) {
								dataValues[2] = temValues[i];
							}else {
								isNeedDailyData = false;
								break;
							}
						}
						if (temStr.equals("42")) {//low
							if (!temValues[i].equals("")) {
								dataValues[3] = temValues[i];
							}else {
								isNeedDailyData = false;
								break;
							}
						}
						if (temStr.equals("34")) {//last
							if (!temValues[i].equals("")) {
								dataValues[4] = temValues[i];
							}else {
								isNeedDailyData = false;
								break;
							}
						}
						// Index charts take the change from code "37"; the other request types use
						// code "38".
						if (reqTypeOfChart.equals(ReqTypeOfChart.Index)) {
							if (temStr.equals("37")) {//change
								dataValues[5] = temValues[i];
							}
						}else {
							if (temStr.equals("38")) {//change %
								dataValues[5] = temValues[i];
							}
						}
						
					}
					
					if (isNeedDailyData) {
						String dailyData = "";
						// Joins the six values with commas and no trailing comma, for example [t,
						// 1, 2, 0.5, 1.5, 3] gives "t,1,2,0.5,1.5,3".
						for (int i = 0; i < dataValues.length; i++) {
							if (dataValues.length-1 == i) {
								dailyData += dataValues[i];
							}else {
								dailyData += (dataValues[i]+",");
							}
						}
						// strList is null when the main request failed, so the list then holds
						// only the daily row.
						if (strList == null) {
							strList = new ArrayList<String>();
						}
						strList.add(dailyData);
					}
					
				  } catch (ParseException e) {
					e.printStackTrace();
				  }
			  }
		  }
		  String tempCode;
		  // For index charts, keeps the text after the first "." ("AB.CD" becomes "CD"); a code
		  // without a dot has indexOf -1 and stays whole.
		  if (reqTypeOfChart.equals(ReqTypeOfChart.Index) ) {
			  tempCode = code.substring(code.indexOf(".")+1);
		  }
		  else {
			  tempCode = code;
		  }
		  ChartFormatter4MiniChart formatter = new ChartFormatter4MiniChart(tempCode,field) ;		
		  return formatter.formatList(strList,field, coll);
	 }

	/**
	 * Returns the lines from sendGetData(outputString, parameter), decoded as UTF-8. A second POST
	 * connection to the same address is then read, and its failures go through tryReconnect.
	 */
	public List<String> getSimData(String outputString, String parameter, boolean isLong) {
		List<String> strList = sendGetData(outputString, parameter, null, isLong);
		URL realUrl;
        HttpURLConnection HttpUrlConn = null;
    	try{
            realUrl = new URL(outputString);
            CountReloadPageTime();
            if((!MQS.isLoginOn && !MQS.isReconneting && MQS.canTryHTTP)|| MQS.isLoginOn){
                HttpUrlConn = (HttpURLConnection) realUrl.openConnection();
                HttpUrlConn.setRequestMethod("POST");
                HttpUrlConn.setDoInput(true);
              	HttpUrlConn.setDoOutput(true);
               	HttpUrlConn.setUseCaches(false);
               	HttpUrlConn.setAllowUserInteraction(false);
            }
            
            BufferedReader reader = new BufferedReader( new InputStreamReader(HttpUrlConn.getInputStream()));
        	StringBuffer strBuf = new StringBuffer();
        	String strLine;
        	while((strLine = reader.readLine()) != null) strBuf.append(strLine);
        	reader.close();	
        	strBuf.toString();
        }catch (SocketTimeoutException e) {
        	System.out.println("HTTPstatus !!!");
			tryReconnect(outputString,"SocketTimeoutException");
			e.printStackTrace();
        }catch (MalformedURLException e) {
        	if (HttpUrlConn != null) {
        		HttpUrlConn.disconnect();
        	}
        }catch (IOException e) {
        	if (HttpUrlConn != null) {
        		HttpUrlConn.disconnect();
        	}
        	tryReconnect(outputString,"IOException");
        }
        catch(Exception e){
        	e.printStackTrace();
			tryReconnect(outputString,"Exception");
        }
		
		return strList;
	}
	 
	 /**
	  * Sends a GET with 30-second connect and read timeouts and returns the body stream only for
	  * HTTP 200, otherwise null. Exceptions reach the caller instead of tryReconnect. The
	  * connection is left open so the caller can read the stream and must close it.
	  */
	 public InputStream getImage(String htmlpath) throws Exception {
		    URL url = new URL(htmlpath);  
	        
	        
		    HttpURLConnection conn = null;
		    CountReloadPageTime();
		    if((!MQS.isLoginOn && !MQS.isReconneting && MQS.canTryHTTP)|| MQS.isLoginOn)
			{
		    	conn = (HttpURLConnection) url.openConnection();  
		    	conn.setConnectTimeout(30000);  
		    	conn.setReadTimeout(30000);		    		    
		    	conn.connect();
			}
		    InputStream inputStream = null;  
		    if (conn.getResponseCode() == 200) {  
		    	inputStream = conn.getInputStream();  
		    }  
		    return inputStream;  
	 }
	 
	 /**
	  * While canTryHTTP is false, it turns back on only after more than 500 ms since
	  * canTryHTTPTimer; a sooner call moves the timer to now. With the timer at T, a call at T+300
	  * moves it to T+300, and a call at T+900 sees 600 ms and re-enables HTTP.
	  */
	 private static void CountReloadPageTime(){
			if(!MQS.canTryHTTP)
			{
				Long cur = System.currentTimeMillis();
				if(cur - MQS.canTryHTTPTimer > 500)
				{
					System.out.println("canTryHTTPTimer 2: "+(cur-MQS.canTryHTTPTimer)+";");
					MQS.canTryHTTP = true;
				}else{
					System.out.println("canTryHTTPTimer: "+(cur-MQS.canTryHTTPTimer)+";");
					MQS.canTryHTTPTimer = System.currentTimeMillis();
				}
			}
	}

		 /**
		  * Acts only for a logged-out user when no reconnect is running, HTTP retries are allowed
		  * and overall_activity is set. Setting isReconneting makes later failures skip this until
		  * that flag is cleared. Only the call that brings countDisplay to 1 opens the reconnect
		  * screen.
		  */
		 public static void tryReconnect(String urlString, String exceptionType){
				boolean isActivity = true;
				try{
					FragmentActivity activity = MQS.overall_activity;
					if (activity == null) {
						isActivity = false;
					}
				}catch(NullPointerException e)
				{
					isActivity = false;
				}
				if(!MQS.isLoginOn && !MQS.isReconneting && MQS.canTryHTTP&&isActivity){
					MQS.countDisplay++;
					MQS.isConnectWork = false;
					MQS.isReconneting = true;
					if(MQS.countDisplay==1)
						tryHttpReconnect(urlString,exceptionType);
				}
			}


		/**
		 * Logs the reason and URL, then starts CheckReconnect for a result with
		 * MQS.REQUEST_RECONNECT, so overall_activity receives the outcome. overall_activity must
		 * be non-null here.
		 */
		private static void tryHttpReconnect(String urlString, String exceptionType){
			System.out.println("Reconnect reason="+exceptionType+"|urlString="+urlString);
			Intent intent = new Intent();
			intent.setClass(MQS.overall_activity, CheckReconnect.class);
			MQS.overall_activity.startActivityForResult(intent, MQS.REQUEST_RECONNECT);
		}



}
