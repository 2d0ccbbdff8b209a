/*
 * Shows the details of one stock order and the trades executed against it. refresh reads the order
 * reference from an Intent, clears the rows drawn before, shows a loading overlay and queues an
 * enquiry through APIMsgThread. apiMsgHandler later drains the static apiMsgQueue and passes on
 * only the response whose request number matches orderDetailRequestNo. updateOrderDetail turns
 * that JSON reply into an OrderDetailStruct and either shows a message panel or calls
 * viewOrderDetailinfo, which fills the labels and adds one price row and one quantity row per
 * distinct execution price. tradeTotal and exTotal carry the count of drawn rows to the next
 * refresh, which removes them first.
 */
package com.telvezo.Activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.dorravio.android.ConnectionTool;
import com.dorravio.android.R;
import com.dorravio.android.ScrollableTabActivity;
import com.talrotia.storage.struct.RecentSearchStruct;
import com.telvezo.msg.APIMsgQueue;
import com.telvezo.msg.APIMsgRequest;
import com.telvezo.msg.APIMsgResponse;
import com.telvezo.msg.APIMsgThread;
import com.telvezo.struct.OrderDetailStruct;
import com.telvezo.util.ComparatorOrderDetailList;
import com.telvezo.util.Util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Views are looked up once in onCreate and reused by every refresh; the order being shown is kept
 * in ordedetail from updateOrderDetail until viewOrderDetailinfo draws it.
 */
public class OrderDetailsActivity extends Activity {

	/**
	 * Log tag, checked with Log.isLoggable before JSON parse errors are logged.
	 */
	private static final String TAG = "OrderDetailsActivity";

	/**
	 * Pattern for the server's order time: fourteen digits of year, month, day, hour, minute and
	 * second with no separators.
	 */
	private static final String DATETIME_FORMAT_DATE = "yyyyMMddHHmmss";
	/**
	 * Display pattern applied through android.text.format.DateFormat.format, not SimpleDateFormat,
	 * once the server value has been parsed with DATETIME_FORMAT_DATE.
	 */
	private static final String DATETIME_FORMAT_VIEW = "dd-MM-yyyy kk:mm";
	
	private TextView tv_orderdetail_accno; //帳號
	private TextView tv_orderdetail_msg; //訊息
	private TextView tv_orderdetail_datetime; //日期
	private TextView tv_orderdetail_refno; // 錄單號碼
	private TextView tv_orderdetail_ordertype; // 買賣方向
	
	private TextView tv_orderdetail_stockcode; // 股票代碼
	private TextView tv_orderdetail_stockname; // 股票名稱
	private TextView tv_orderdetail_avgexeprice; // 成交均價
	
	private TextView tv_orderdetail_offerprice; // 委託價格
	private TextView tv_orderdetail_sharesunit; // 成交股票數量/委託股票數量
	private TextView tv_orderdetail_status; //狀態
	private TextView tv_orderdetail_class; //hkex class
	private TextView tv_orderdetail_reasonrj; //拒絕原因
	
	private TableLayout tl_orderdetail_msg; //訊息table
	private TableRow tr_orderdetail_info; //明細table
	private LinearLayout layout_orderdetail; //訊息尾
	private LinearLayout fullscreen_loading_style; //loading
	private TableRow tr_tradedetail_transnothing; //外交table

	private TextView tv_zero;//零
	private TextView tv_trans;//外交list
	private TextView tv_price; //委託單價
	private TextView tv_qty; //數量
	
	private TextView totalQty;
	
	private TableLayout tablelayout_price; //價格table
	private TableLayout tablelayout_Qty; //數量table
	private TableLayout tablelayout_avgexeprice; //成交均價table
	
	
	/**
	 * refresh removes this many rows from tablelayout_avgexeprice starting at index 1, so the
	 * table's first row is never removed; viewOrderDetailinfo sets it back to 0.
	 */
	int exTotal = 0; //外交筆數
	/**
	 * Number of rows the last render inserted at the top of both tablelayout_price and
	 * tablelayout_Qty; refresh removes exactly this many from index 0 before redrawing.
	 */
	int tradeTotal = 0; //交易筆數
	
    private String returnCode = "";
    private String resultMsg;
    private String errorCode = "";
    

    /**
     * Static, so every instance of this activity reads the same queue; apiMsgHandler dequeues
     * every response it holds, including ones not meant for this screen.
     */
    public static APIMsgQueue apiMsgQueue = new APIMsgQueue();

    public String orderRef = "";
    public String unitString = "";
    OrderDetailStruct ordedetail; //明細class
	private SharedPreferences pref;	
    private String sessionId = null; 
    private String stockname = ""; 
    
    /**
     * Holds the number APIMsgThread.addQueue returned for the pending enquiry, or -1 when none is
     * pending; resetting it to -1 on a match means a second response with the same number is
     * dropped.
     */
    private int orderDetailRequestNo = -1; //訊息序號
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
 		setContentView(R.layout.order_details);	// 主介面
		
		Resources res = getResources();
		pref = getSharedPreferences("PrefsETrade", 0);	
		sessionId = ConnectionTool.loginDataMap.get("sessionId");
	
		tv_orderdetail_accno = (TextView) findViewById(R.id.tv_orderdetail_accno);
		tv_orderdetail_accno.setText(ConnectionTool.loginDataMap.get("accountId"));
		tv_orderdetail_msg = (TextView) findViewById(R.id.tv_orderdetail_msg);
		
		tv_orderdetail_datetime = (TextView) findViewById(R.id.tv_orderdetail_datetime);
		tv_orderdetail_refno = (TextView) findViewById(R.id.tv_orderdetail_refno);
		tv_orderdetail_ordertype = (TextView) findViewById(R.id.tv_orderdetail_ordertype);

		tv_orderdetail_stockcode = (TextView) findViewById(R.id.tv_orderdetail_stockcode);
		tv_orderdetail_stockname = (TextView) findViewById(R.id.tv_orderdetail_stockname);
		tv_zero = (TextView) findViewById(R.id.tv_zero);
		tv_zero.setText("0 "+res.getString(R.string.stock_unit));
		tv_trans = (TextView) findViewById(R.id.tv_trans);
		tv_price = (TextView) findViewById(R.id.tv_price);
		tv_qty = (TextView) findViewById(R.id.tv_qty);
		
		layout_orderdetail = (LinearLayout) findViewById(R.id.layout_orderdetail);
		
		
		totalQty = (TextView) findViewById(R.id.totalQty);
		
		tablelayout_price = (TableLayout) findViewById(R.id.tablelayout_price);
		tablelayout_Qty = (TableLayout) findViewById(R.id.tablelayout_Qty);
		tablelayout_avgexeprice = (TableLayout) findViewById(R.id.tablelayout_avgexeprice);
		tv_orderdetail_avgexeprice = (TextView) findViewById(R.id.tv_orderdetail_avgexeprice);
		tv_orderdetail_offerprice = (TextView) findViewById(R.id.tv_orderdetail_offerprice);
		tv_orderdetail_sharesunit = (TextView) findViewById(R.id.tv_orderdetail_sharesunit);
		tv_orderdetail_status = (TextView) findViewById(R.id.tv_orderdetail_status);
		tv_orderdetail_class = (TextView) findViewById(R.id.tv_orderdetail_class);
		tv_orderdetail_reasonrj = (TextView) findViewById(R.id.tv_orderdetail_reasonrj);
		
		
		tl_orderdetail_msg = (TableLayout) findViewById(R.id.tl_orderdetail_msg);
		tr_orderdetail_info = (TableRow) findViewById(R.id.tr_orderdetail_info);
		unitString = (String) res.getText(R.string.stock_unit); 
		
		fullscreen_loading_style = (LinearLayout) findViewById(R.id.layout_screenLoading); 
		tr_tradedetail_transnothing = (TableRow) findViewById(R.id.tr_tradedetail_transnothing);
		
	}
	/**
	 * Groups thousands with commas, so 1234567 is shown as "1,234,567"; used only for the total
	 * executed quantity.
	 */
	protected NumberFormat qtyFormatter = new DecimalFormat("#,###,###");
	
	
	/**
	 * true shows the trade detail row and hides the row used when nothing has been executed; false
	 * does the opposite, so exactly one of the two is visible.
	 */
	private  void setTradeVisiable(boolean visibility){//boolean visibility true/false
		if(visibility){
			tr_orderdetail_info.setVisibility(View.VISIBLE); //顯示明細
			tr_tradedetail_transnothing.setVisibility(View.GONE); //隱藏外交
		}else{
			tr_orderdetail_info.setVisibility(View.GONE); //隱藏明細
			tr_tradedetail_transnothing.setVisibility(View.VISIBLE); //顯示外交
			
		}
	}
	
	/**
	 * The Intent must carry extras holding "orderRef" and "StockName". If orderRef is null or
	 * empty, no request is sent and the loading overlay stays visible.
	 */
	public void refresh(Intent intent){
		
		tl_orderdetail_msg.setVisibility(View.GONE);
		layout_orderdetail.setVisibility(View.VISIBLE);
		// Old rows have to be removed before the counters are reset to zero, because the counters
		// say how many rows to remove. On the first call both are 0, so nothing is removed.
		tablelayout_price.removeViews(0, tradeTotal);
		tablelayout_Qty.removeViews(0, tradeTotal);
		tablelayout_avgexeprice.removeViews(1, exTotal);
		tradeTotal = 0;
		exTotal = 0;
		
		fullscreen_loading_style.setVisibility(View.VISIBLE);
		
		Bundle bundle = intent.getExtras();
		// StockName comes from the caller, not the server; updateOrderDetail copies it into the
		// struct, and only HKEX orders have it replaced later.
		orderRef= bundle.getString("orderRef");
		stockname = bundle.getString("StockName");
		
		if(orderRef != null && !orderRef.equals("")){
			sendAPIOrderDetailsEnquiryRequest(orderRef); //發送明細查詢
		}
		

	}
	
	
	/**
	 * Only stores the reference and clears any shown message; it sends no request, unlike refresh.
	 */
	public void getOrderdetailinfo(String RefNo) {

		orderRef = RefNo;
		tv_orderdetail_msg.setText("");
		
		if(tl_orderdetail_msg.getVisibility() != View.GONE){
			tl_orderdetail_msg.setVisibility(View.GONE);
		}
	}
	
	// Send Order Details Request
	private void sendAPIOrderDetailsEnquiryRequest(String RefNo) {
		Resources res = getResources();
		// 連線的路徑位址
		String urlPath = new StringBuilder(String.valueOf(ConnectionTool.trade_url)).append(res.getText(R.string.orderDetails_url).toString()).toString();
		
    	//requestMsg delimiter: |
    	// 請求的網路封包內容
	 	//需要傳遞多個參數時, 需要在請求的網路封包內, 用符號分隔, 而在發送請求後, 需要做解析
		StringBuffer sb = new StringBuffer();
		try {
			sb.append(URLEncoder.encode(sessionId,"UTF-8"));
		} catch (UnsupportedEncodingException e) {
			sb.append(sessionId);
		}
		sb.append("|").append(RefNo);
		APIMsgRequest request = new APIMsgRequest();
    	request.setUrlPath(urlPath);
    	request.setReqMsg(sb.toString());
    	request.setRequiredReturn(true);
    	request.setReqActivity(OrderDetailsActivity.this);
    	//將請求加入序列
    	orderDetailRequestNo = APIMsgThread.addQueue(request);
    	
    	ScrollableTabActivity.notifyAPIMsgThread();
	}
    
    /**
     * Runs on the handler's thread and empties the whole queue on each message. Example: queued
     * responses numbered 3 and 5 while orderDetailRequestNo is 5 mean 3 is discarded unprocessed,
     * 5 is passed to updateOrderDetail and the pending number returns to -1.
     */
    public Handler apiMsgHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			
			if (apiMsgQueue.size() == 0)
				return;
			
			while (apiMsgQueue.size() > 0) {
				//依序處理socket response
				APIMsgResponse response = apiMsgQueue.dequeue(); 
				//判斷response req no是否與接入請求一致
				if(orderDetailRequestNo == response.getReqNo()){
					orderDetailRequestNo = -1;
					updateOrderDetail(response.getReturnMsg());
				}
			}
		}
	};
	
    //更新明細table
	private void updateOrderDetail(String responseMsg) {
		tv_orderdetail_msg.setText("");		
		if(tl_orderdetail_msg.getVisibility() != View.GONE){
			tl_orderdetail_msg.setVisibility(View.GONE);
		}
		Log.e("----responseMsg ", responseMsg);
		returnCode = "RTN00001";
		String errorMessage = "";
		if (responseMsg.equals("RTN00001")){
			// Socket Timeout
		} else {
			if (!Util.isJSON(responseMsg)){
				// Invalid Format Response 1
				
			} else {
				Map<String,String> dataMap = Util.getJSONData(responseMsg);
				if(dataMap.containsKey("returnCode")){
					if(dataMap.containsKey("totalRecord")){
						returnCode = dataMap.get("returnCode");
						orderRef = dataMap.get("tradeRef");
						ordedetail = new OrderDetailStruct();
						// Missing or empty numeric fields become 0 through infoString2Double and
						// infoString2Int, so these setters do not fail on absent keys.
						ordedetail.setAvgExePrice(infoString2Double(dataMap.get("avgExePrice")));
	                    ordedetail.setErrorCode(dataMap.get("errorCode"));
	                    ordedetail.setExeQty(infoString2Int(dataMap.get("exeQty")));
	                    ordedetail.setExchangeCode(dataMap.get("exchangeCode"));
	                    // This overwrites the exeQty set two lines up; both paths parse the text
	                    // as a double and truncate it, so "1500.0" gives 1500 either way.
	                    ordedetail.setExeQty((int)infoString2Double(dataMap.get("exeQty")));
	                    ordedetail.setOrderDatetime(dataMap.get("orderDatetime"));
	                    ordedetail.setOrderPrice(infoString2Double(dataMap.get("orderPrice")));
	                    // The later setter wins, so the value stored is the one under
	                    // "orderDateTime", and viewOrderDetailinfo parses that value.
	                    ordedetail.setOrderDatetime(dataMap.get("orderDateTime"));
	                    ordedetail.setOrderQty(infoString2Int(dataMap.get("orderQty")));
	                    ordedetail.setOrderType(dataMap.get("orderType"));
	                    ordedetail.setQueueType(dataMap.get("queueType"));
	                    ordedetail.setRecordIndex(infoString2Int(dataMap.get("recordIndex")));
	                    ordedetail.setReturnCode(dataMap.get("returnCode"));
	                    ordedetail.setRefNumber(dataMap.get("refNum"));
	                    ordedetail.setStatus(dataMap.get("status"));
	                    ordedetail.setStockCcy(dataMap.get("stockCcy"));
	                    ordedetail.setStockCode(dataMap.get("stockCode"));
	                    ordedetail.setStockName(stockname);
	                    ordedetail.setTotalRecord(infoString2Int(dataMap.get("totalRecord")));
	                    ordedetail.setTradeList(getOrderDetailsTradeList(dataMap.get("orderDetailsTradeList")));
	                    ordedetail.setRemark(dataMap.get("remark"));
	                    // An executed quantity of zero hides the trade rows and shows the
	                    // nothing-executed row instead.
	                    if(ordedetail.getExeQty()==0){
	                    	setTradeVisiable(false); //隱藏外交
	                    }else{
	                    	setTradeVisiable(true); //顯示外交
	                    }
					}else{
						// Invalid Format Response 2
						returnCode = "RTN00002";
					}
				}else if (dataMap.containsKey("errorCode")){
					if (dataMap.containsKey("errorMessage")){
						errorMessage = dataMap.get("errorMessage");
					} else {
						returnCode = dataMap.get("errorCode");
					}
				} else {
					// Invalid Format Response 3
					returnCode = "RTN00002";
				}
			}
		}
		
		Resources res = getResources();

		// Display message according to the returnCode or errorMessage
		if (returnCode.equals("RTN00000")){
			// Order Details success
			resultMsg = "";
		} else if ("".equals(errorMessage)){
			resultMsg = TradeMain.getRespString(returnCode, res);
		}
		
		// The detail tables are drawn only when resultMsg and errorMessage are both empty;
		// otherwise the message table replaces the detail layout and errorMessage takes priority
		// over resultMsg.
		if ("".equals(resultMsg) && "".equals(errorMessage) ) {
			viewOrderDetailinfo();
		} else {
			// Order Details desplay message
			tl_orderdetail_msg.setVisibility(View.VISIBLE);
			layout_orderdetail .setVisibility(View.GONE);
			
			if ("".equals(errorMessage)) 
				tv_orderdetail_msg.setText(resultMsg);
			else
				tv_orderdetail_msg.setText(errorMessage);
		} 
		
		fullscreen_loading_style.setVisibility(View.GONE);
	}
	//double資料轉換
	private double infoString2Double(String info){
		String temp="0.0";
		if(info!=null && !info.equals("")){
			temp = info;
		}
		return new Double(temp);
	}
	//int資料轉換
	private int infoString2Int(String info){
		String temp="0";
		if(info!=null && !info.equals("")){
			temp = info;
		}
		return Double.valueOf(temp).intValue();
	}
	
	//畫table
	private void viewOrderDetailinfo(){
		if (errorCode != null || !errorCode.equals("")) {
			tv_orderdetail_refno.setText(ordedetail.getRefNumber());   
			Resources res = getResources();
			
			// If the text does not match DATETIME_FORMAT_DATE, the ParseException is only printed
			// and the date label keeps its previous text.
			String dateTime = ordedetail.getOrderDatetime();

	   		SimpleDateFormat dateformat = new SimpleDateFormat(DATETIME_FORMAT_DATE);
	   		try {
				Date date = dateformat.parse(dateTime);
				tv_orderdetail_datetime.setText(DateFormat.format(DATETIME_FORMAT_VIEW, date ).toString());
			} catch (ParseException e) {
				e.printStackTrace();
			} //設定日期
			
	   		String ordertye = ordedetail.getOrderType();
	        
	        // Only "B" counts as buy; every other order type, including an empty one, is shown as
	        // sell in the sell colour.
	        if(ordertye.equals("B")){ //判斷買賣方向
	        	ordertye = (String) res.getText(R.string.buy);
				tv_orderdetail_ordertype.setTextColor(res.getColor(R.color.trdsts_buy_color));
			} else {
				ordertye = (String) res.getText(R.string.sell);
				tv_orderdetail_ordertype.setTextColor(res.getColor(R.color.trdsts_sell_color));
			}
			tv_orderdetail_ordertype.setText(ordertye); //設定買賣方向
			
			tv_orderdetail_stockcode.setText(ordedetail.getStockCode()); //設定股號
		
			// For HKEX orders the caller's name is discarded and replaced by the name found for
			// the trimmed stock code, or "--" when no entry is found; other exchanges keep the
			// name from the Intent.
			if(ordedetail.getExchangeCode().equals("HKEX")){
				RecentSearchStruct rss = ConnectionTool.getRecentStock(Util.trimStockCode(ordedetail.getStockCode()));
				ordedetail.setStockName("--");
				if(rss != null)
					ordedetail.setStockName(rss.getName()); //find name for hkex
			}
			
			tv_orderdetail_stockname.setText(ordedetail.getStockName()); //设股票名稱

			tv_orderdetail_avgexeprice.setText(Util.getFormattedPrice(ordedetail.getAvgExePrice())); //設定成交均價

			tv_orderdetail_offerprice.setText(Util.getFormattedPrice(ordedetail.getOrderPrice())); //設定委託價格

			// The label reads executed quantity, a slash, ordered quantity and then the unit text,
			// for example 1,000 of 2,000 shares executed.
			tv_orderdetail_sharesunit.setText(Util.getFormattedQty(ordedetail.getExeQty())+"/"+Util.getFormattedQty(ordedetail.getOrderQty())+" "+unitString); //成交股票數量
			
			tv_orderdetail_status.setText(getOrderStatus(ordedetail.getStatus())); //設定狀態
			
			tv_orderdetail_class.setText(getQueueType(ordedetail.getQueueType())); //設定HKEX class
			
			String remark = ordedetail.getRemark();
			if(remark == null || "".equals(remark))
				remark = "---";
			tv_orderdetail_reasonrj.setText(remark); //設定區絕原因

			// Each trade map must hold numeric "tradeQty" and "exePrice" values, because they are
			// parsed with Double.parseDouble; getOrderDetailsTradeList puts in only the keys
			// present in the JSON.
			List<HashMap<String,String>> tradeList = ordedetail.getTradeList(); //tradeList
			tradeTotal = tradeList.size();
			HashMap<Double, String> priceMap = new HashMap<Double, String>();
			//整理同價資料
			for (int i=0;i<tradeTotal;i++){
			 	double qty = Double.parseDouble(tradeList.get(i).get("tradeQty"));
			 	double price = Double.parseDouble(tradeList.get(i).get("exePrice"));
			 	if(priceMap.containsKey(price)){
			 		String index_qty = priceMap.get(price);
			 		int index = Integer.parseInt(index_qty.split("\\|")[0]);
			 		double qty0 = Double.parseDouble(index_qty.split("\\|")[1]);
			 		qty += qty0;
			 		priceMap.put(price, index+"|"+qty);
			 		// The merged quantity is written back as a double string such as "400.0"; the
			 		// drawing loop parses it again and casts it to int.
			 		tradeList.get(index).put("tradeQty",String.valueOf(qty));
			 		tradeList.remove(i);
			 		
			 		i--;
			 		tradeTotal--;
			 	}else{
			 		priceMap.put(price, i+"|"+qty);
			 	}
			}
			//進行同價處理及排序
			ComparatorOrderDetailList compearOrderDetailList = new ComparatorOrderDetailList();
			Collections.sort(tradeList, compearOrderDetailList); //対tradeList 進行排序
			
			// Recounted after sorting so it equals the number of rows about to be inserted, which
			// is what refresh later removes.
			tradeTotal = tradeList.size();
			exTotal = 0; 
			//畫table
			for (int i=0;i<tradeTotal;i++){
				TableRow tr2 = new TableRow(this);
				tr2.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
				tr2.setGravity(Gravity.CENTER);
				
				TableRow tr3 = new TableRow(this);
				tr3.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
				tr3.setGravity(Gravity.CENTER);
				
				// The total shows the order's executedquantity, not the sum of the drawn rows, and
				// is set only when at least one trade row exists.
				if (i == 0) {
					totalQty.setText(qtyFormatter.format(ordedetail.getExeQty()) + " " + res.getString(R.string.stock_unit));
					totalQty.setTextColor(res.getColor(R.color.black));
				}
				// tv_2
			    TextView tv2 = new TextView(this);
				tv2.setTextColor(res.getColor(R.color.black));
			    tv2.setText(Util.getFormattedPrice(Double.parseDouble(tradeList.get(i).get("exePrice"))));
			    tr2.addView(tv2);
			    // Row i is inserted at index i, so the new rows fill positions 0 to tradeTotal-1,
			    // the range refresh clears with removeViews(0, tradeTotal).
			    tablelayout_price.addView(tr2,i);
			    
			    // tv_3
			    TextView tv3 = new TextView(this);
			    tv3.setTextColor(res.getColor(R.color.black));
			    tv3.setText(Util.getFormattedQty((int)Double.parseDouble(tradeList.get(i).get("tradeQty"))));
			    tr3.addView(tv3);
			    tablelayout_Qty.addView(tr3,i);
			    
			}
		
		} //if err null
	
	}
	
	/**
	 * Codes L, E, S, A, I, O and P pick entries 0 to 6 of OrdTypeArray, so that array needs at
	 * least seven items; "PL" uses its own string and any other code gives an empty string. type
	 * must not be null because equals is called on it.
	 */
	private String getQueueType(String type){
		
		Resources res = getResources();
		String[] strArray= res.getStringArray(R.array.OrdTypeArray);
		String strItem = "";

		if(type.equals("L"))
		{
			strItem = strArray[0];
		}
		else if(type.equals("E"))
		{
			strItem = strArray[1];			
		}
		else if(type.equals("S"))
		{
			strItem = strArray[2];			
		}
		else if(type.equals("A"))
		{
			strItem = strArray[3];			
		}
		else if(type.equals("I"))
		{
			strItem = strArray[4];			
		}
		else if(type.equals("O"))
		{
			strItem = strArray[5];			
		}
		else if(type.equals("P"))
		{
			strItem = strArray[6];			
		}else if(type.equals("PL"))
		{
			strItem = (String) res.getText(R.string.orderType_PL);			
		}
		return strItem;
	}
	
	//設定狀態顯示
	private String getOrderStatus(String status){
		
		Resources res = getResources();
        String orderstatus = status;
		if(orderstatus == null) 
			orderstatus = "";
		if(orderstatus.equals("P")){
			orderstatus = (String) res.getText(R.string.order_status_P);
			tv_orderdetail_status.setTextColor(res.getColor(R.color.trdsts_tv_pending_color));
			tv_orderdetail_status.setBackgroundColor(res.getColor(R.color.trdsts_bg_pending_color));
		}else if(orderstatus.equals("Q")){
			orderstatus = (String) res.getText(R.string.order_status_Q);
			tv_orderdetail_status.setTextColor(res.getColor(R.color.trdsts_tv_queued_color));
			tv_orderdetail_status.setBackgroundColor(res.getColor(R.color.trdsts_bg_queued_color));
		}else if(orderstatus.equals("E")){
			orderstatus = (String) res.getText(R.string.order_status_E);
			tv_orderdetail_status.setTextColor(res.getColor(R.color.trdsts_tv_executed_color));
			tv_orderdetail_status.setBackgroundColor(res.getColor(R.color.trdsts_bg_executed_color));
		}else if(orderstatus.equals("C")){
			orderstatus = (String) res.getText(R.string.order_status_C);
			tv_orderdetail_status.setTextColor(res.getColor(R.color.trdsts_tv_cancelled_color));
			tv_orderdetail_status.setBackgroundColor(res.getColor(R.color.trdsts_bg_cancelled_color));
		}else if(orderstatus.equals("CAN")){
			orderstatus = (String) res.getText(R.string.order_status_C);
			tv_orderdetail_status.setTextColor(res.getColor(R.color.trdsts_tv_cancelled_color));
			tv_orderdetail_status.setBackgroundColor(res.getColor(R.color.trdsts_bg_cancelled_color));
		}else if(orderstatus.equals("X")){
			orderstatus = (String) res.getText(R.string.order_status_X);
			tv_orderdetail_status.setTextColor(res.getColor(R.color.trdsts_tv_rejected_color));
			tv_orderdetail_status.setBackgroundColor(res.getColor(R.color.trdsts_bg_rejected_color));
		}else if(orderstatus.equals("I")){
			orderstatus = (String) res.getText(R.string.order_status_I);
			tv_orderdetail_status.setTextColor(res.getColor(R.color.trdsts_tv_inactive_color));
			tv_orderdetail_status.setBackgroundColor(res.getColor(R.color.trdsts_bg_inactive_color));
		}else if(orderstatus.equals("FEX")){
			orderstatus = (String) res.getText(R.string.order_status_FEX);
			tv_orderdetail_status.setTextColor(res.getColor(R.color.trdsts_tv_full_exec_color));
			tv_orderdetail_status.setBackgroundColor(res.getColor(R.color.trdsts_bg_full_exec_color));
		}else if(orderstatus.equals("NEW")){
			orderstatus = (String) res.getText(R.string.order_status_NEW);
			tv_orderdetail_status.setTextColor(res.getColor(R.color.trdsts_tv_new_color));
			tv_orderdetail_status.setBackgroundColor(res.getColor(R.color.trdsts_bg_new_color));
		}else if(orderstatus.equals("PEX")){
			orderstatus = (String) res.getText(R.string.order_status_PEX);
			tv_orderdetail_status.setTextColor(res.getColor(R.color.orderdetail_tvbg_white));
			tv_orderdetail_status.setBackgroundColor(res.getColor(R.color.trdsts_bg_partial_exec_color));
		}else if(orderstatus.equals("PRO")){
			orderstatus = (String) res.getText(R.string.order_status_PRO);
			tv_orderdetail_status.setTextColor(res.getColor(R.color.trdsts_tv_processing_color));
			tv_orderdetail_status.setBackgroundColor(res.getColor(R.color.trdsts_bg_processing_color));
		}else if(orderstatus.equals("WA")){
			orderstatus = (String) res.getText(R.string.order_status_WA);
			tv_orderdetail_status.setTextColor(res.getColor(R.color.trdsts_tv_waitForApprove_color));
			tv_orderdetail_status.setBackgroundColor(res.getColor(R.color.trdsts_bg_waitForApprove_color));
		}else if(orderstatus.equals("REJ")){
			orderstatus = (String) res.getText(R.string.order_status_X);
			tv_orderdetail_status.setTextColor(res.getColor(R.color.trdsts_tv_rejected_color));
			tv_orderdetail_status.setBackgroundColor(res.getColor(R.color.trdsts_bg_rejected_color));
		}
		return orderstatus;
	}
	
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	//request Order detail list
	public List<HashMap<String,String>> getOrderDetailsTradeList(String jsonArray){
		List<HashMap<String,String>> list = new ArrayList<HashMap<String,String>>();
		try {  
       	  JSONArray array = new JSONArray(jsonArray);  
       	  for(int i = 0; i < array.length(); i++){  
           	JSONObject jo = array.getJSONObject(i);
           	HashMap<String,String> map = new HashMap<String,String>();
           	
           	if(jo.has("exePrice"))map.put("exePrice",jo.getString("exePrice"));
           	if(jo.has("exeTime"))map.put("exeTime",jo.getString("exeTime"));
           	if(jo.has("recordIndex"))map.put("recordIndex",jo.getString("recordIndex"));
           	if(jo.has("tradeQty"))map.put("tradeQty",jo.getString("tradeQty"));
           	if(jo.has("tradeRef"))map.put("tradeRef",jo.getString("tradeRef"));
           	list.add(map);
       	  }
       	  return list;
		}catch (JSONException jsone) {
			if (Log.isLoggable(TAG, Log.ERROR)) {
            		Log.e(TAG, "JSONException:"+jsone.getMessage());
    	  	}
	  	}
		return list;
	}
	
	
}
