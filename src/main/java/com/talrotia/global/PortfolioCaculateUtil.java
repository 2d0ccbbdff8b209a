/*
 * Does string-based portfolio arithmetic and sends add and update requests for portfolio holdings.
 * Numbers arrive as decimal strings, and an empty string means a value is unavailable, so most
 * calculators return "" rather than a number when an input is missing. The four-argument getPL
 * builds the market value with getRealPresentValue and then hands it to the three-argument getPL.
 * calculatePortfolioData sums per-stock PorDataStruct entries into a PortfolioEntity. The request
 * methods append query parameters to a caller-supplied base URL and call
 * ConnectionTool.GetFromHttpServer4IqPortf, and they report success only when the first returned
 * line is "true", ignoring case.
 */
package com.talrotia.global;

import android.content.Context;
import android.text.TextUtils;

import com.talrotia.storage.struct.portfliostruct.PorDataStruct;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class PortfolioCaculateUtil {

	/**
	 * 計算每一檔股票的累積金額
	 * @param hld_shr 持股股數
	 * @param avg_price 持股平均價
	 * @return (持股股數 * 持股平均價)
	 */
	public static String getCost(String hld_shr,String avg_price){
		String cost = "";
		if((!TextUtils.isEmpty(hld_shr))&&(!TextUtils.isEmpty(avg_price))){
			// The share count is parsed with Long.valueOf, so it must be a whole number: "100.5"
			// throws NumberFormatException. For example, "100" and "12.5" give "1250.0".
			cost = String.valueOf(Long.valueOf(hld_shr) * Double.valueOf(avg_price));
		}
		return cost;
	}
	
	
	/**
	 * 計算損益
	 * @param totalPresentValue 现今總市值
	 * @param cost 累積金額
	 * @param fee 手續費
	 * @return (現在總市值 - 累積金額 - 手續費)
	 */
	public static String getPL(String totalPresentValue,String cost,String fee){
		String PL = "";
		if((!TextUtils.isEmpty(totalPresentValue))&&(!TextUtils.isEmpty(cost))){
			// An empty fee counts as zero. The fee must not be null, because equals is called on
			// it directly.
			Double handingFree = fee.equals("")?0:Double.valueOf(fee);
			// For example, value "1500", cost "1250" and fee "10" give 240.0.
			double pl = Double.valueOf(totalPresentValue) - Double.valueOf(cost) - handingFree;
			PL = new StringBuilder(String.valueOf(pl)).toString();
		}
		return PL;
	}
	
	/**
	 * 計算历史损益
	 *  ( nominal - priceAvg)*Shrhld - handingFee
	 * @param pds
	 * @return (現在總市值 - 累積金額 - 手續費)
	 */
	public static String getPL(PorDataStruct pds){
		String PL = "";
		if(!TextUtils.isEmpty(pds.getNominal())&&!TextUtils.isEmpty(pds.getPriceAvg()) && !TextUtils.isEmpty(pds.getShrHld())){
		    // Works per share rather than from totals: (nominal - priceAvg) * shares - fee. For
		    // example, nominal 15, average 12.5, 100 shares and fee 10 give (2.5 * 100) - 10 =
		    // 240.0.
		    double  pl = ((Double.valueOf(pds.getNominal())-Double.valueOf(pds.getPriceAvg()))*Double.valueOf(pds.shrHld))- (pds.getHandingfee().equals("")?0:Double.valueOf(pds.getHandingfee()));   
			PL = new StringBuilder(String.valueOf(pl)).toString();
		}
		return PL;
	}
	
	/**
	 * 計算盈虧
	 * @param nominal 股票現值
	 * @param cost 累積金額
	 * @param shrHld 持有股票股數
	 * @param fee 手續費
	 * @return
	 */
	public static String getPL(String nominal,String cost,String shrHld,String fee){
		String PL = "";
		// Cost is not checked here; the three-argument getPL returns "" when it is empty. A
		// nominal that parses to zero also makes getRealPresentValue return "", which gives ""
		// here too.
		if((!TextUtils.isEmpty(nominal))&&(!TextUtils.isEmpty(shrHld))){
			 String totalPresentValue = getRealPresentValue(nominal,shrHld);
			 PL = getPL(totalPresentValue,cost,fee);
		}
		return PL;
	}
	
	/**
	 * 計算盈虧百分比
	 * @param pl 盈虧
	 * @param cost 累積金額
	 * @return (盈虧 / 累積金額 *100)%
	 */
	public static String getPL_Per(String pl, String cost) {
		String plPersentage = "";
		// The zero-cost check avoids dividing by zero. For example, pl "240" and cost "1250" give
		// "19.2".
		if((!pl.equals(""))&&(!cost.equals(""))&&(Double.valueOf(cost)!=0)){
			plPersentage= String.valueOf(Double.valueOf(pl) / Double.valueOf(cost) * 100);
		}
		return plPersentage;
	}
	
	/**
	 * 計算這一支股票的现今市价 
	 * @param nominal 股票现值
	 * @param shrHld 持股股數
	 * @return  (持股股數 * 股票现值)
	 */
	public static String getRealPresentValue(String nominal,String shrHld){
		// A price of zero is treated as unavailable and yields "". For example, shares "100" and
		// nominal "15" give "1500.0".
		return (TextUtils.isEmpty(shrHld)||TextUtils.isEmpty(nominal)||(Double.valueOf(nominal)==0))? "":String.valueOf(Double.valueOf(shrHld)*Double.valueOf(nominal));
	}
	
	/**
	 * 计算总市价(现值)
	 * @param codes
	 * @param resultMap
	 * @return 总市值
	 */
	public static String getTotalPresentValue(List<String> codes,Map<String,PorDataStruct> resultMap){
		double totalValue = 0;
		for(int i = 0;i<codes.size();i++){
			String code = codes.get(i);
			PorDataStruct ds = resultMap.get(code);
			// Codes missing from the map or with an empty mv are skipped. With no usable entries
			// the result is "0.0".
			if((ds!=null)&&(ds.getMv() != null)&&(!ds.getMv().equals("")))totalValue = totalValue + Double.valueOf(ds.getMv());
		}
		return new StringBuilder(String.valueOf(totalValue)).toString();
	}
	
	/**
	 * 计算组合的涨跌数目、总成本、总市值及盈亏
	 * @param codes
	 * @param resultMap
	 * @return
	 */
	public static PortfolioEntity calculatePortfolioData(List<String> codes,List<String> cacheDelCodes,Map<String,PorDataStruct> resultMap){
		PortfolioEntity entity = new PortfolioEntity();
		
		double totalCost = 0;
		double totalPresentValue = 0;
		double totalPL = 0;
		int upNum = 0;
		int noNum = 0;
		int downNum  = 0;
		
		for(int i = 0;i<codes.size();i++){
			String code = codes.get(i);
			// Codes in cacheDelCodes are excluded from every total and count.
			if((cacheDelCodes!=null)&&(cacheDelCodes.contains(code)))continue;//如果缓存中有要删除的资料，就略过。
			PorDataStruct ds = resultMap.get(code);
			// Entries without an lpl are left out entirely, including from cost and market value,
			// so the totals cover only stocks with a known profit or loss.
			if((ds==null)||(ds.getLpl()== null)||TextUtils.isEmpty(ds.getLpl()))continue;
			double pl = Double.valueOf(ds.getLpl());
			if(pl > 0)upNum++;
			else if(pl == 0)noNum++;
			else downNum++;
			totalCost = totalCost + Double.valueOf(ds.getCost());
			if(TextUtils.isEmpty(ds.getMv())){
				// When mv is empty, the market value is rebuilt as shares times nominal.
				totalPresentValue = totalPresentValue + Double.valueOf(getRealPresentValue(ds.getNominal(), ds.getShrHld()));
			}else totalPresentValue = totalPresentValue + Double.valueOf(ds.getMv());
			totalPL = totalPL + Double.valueOf(ds.getLpl());
		}
		// The slots hold, in order, the number of stocks with positive, zero and negative profit
		// or loss.
		entity.upDownData[0] = upNum;
		entity.upDownData[1] = noNum;
		entity.upDownData[2] = downNum;
		entity.totalCost = totalCost;
		entity.totalPresentValue = totalPresentValue;
		// This is double division, so a totalCost of 0 produces NaN or Infinity instead of
		// throwing.
		entity.totalPL_Per = (totalPL / totalCost) * 100;
		entity.totalPL = totalPL;
		return entity;
	}
	
	/**
	 * Parameter values are concatenated exactly as given. url_userInfo is appended last, after the
	 * date parameter, so it must begin with its own separator.
	 */
	public static boolean add2Porfolio(int _whichPorCom,String url_AddPorfolio,String url_userInfo,String param_code,String ccode_num,String param_avg,String param_fee,String param_date){
		boolean flag = false;
		String url_cpcode = "?cpcode="+_whichPorCom;
		String url_code = "&ccode="+param_code;
		String url_holdingshares = "&choldingshares="+ccode_num;
		String url_avg = "&cavgprice="+param_avg;
		String url_fee = "&chandingfee="+param_fee;
		String url_date = "&yyyyMMdd="+param_date;
		String url = url_AddPorfolio+url_cpcode+url_code+url_holdingshares+url_avg+url_fee+url_date+url_userInfo;
		List<String> result = ConnectionTool.GetFromHttpServer4IqPortf(url);
		if((result!=null)&&(result.size()>0)){
			String returnResult = result.get(0);
			// Any other first line, or an empty or null result, leaves the method returning false.
			if(returnResult.equalsIgnoreCase("true"))flag = true;
		}
		return flag;
	}
	
	/**
	 * Starts one background thread that sends 50 add requests for codes 10 through 59 into
	 * portfolio 4. The responses are ignored, and the method returns before any request is sent.
	 */
	public static void add2PorfolioForTest(final String url_AddPorfolio,final String url_userInfo,final String hld_shr,final String param_avg,final String param_fee,final String param_date){
		new Thread(){
			public void run() {
				for(int i=10;i<60;i++){
					String url_cpcode = "?cpcode=4";
					String url_code = "&ccode="+i;
					String url_holdingshares = "&choldingshares="+hld_shr;
					String url_avg = "&cavgprice="+param_avg;
					String url_fee = "&chandingfee="+param_fee;
					String url_date = "&yyyyMMdd="+param_date;
					String url = url_AddPorfolio+url_cpcode+url_code+url_holdingshares+url_avg+url_fee+url_date+url_userInfo;
					ConnectionTool.GetFromHttpServer4IqPortf(url);
				}
			};
		}.start();
	}
	
	
	/**
	 * Builds the same query string as add2Porfolio but sends it to the update endpoint.
	 */
	public static boolean update2Porfolio(int _whichPorCom,String url_UpdatePorfolio,String url_userInfo,String param_code,String param_hold,String param_avg,String param_fee,String param_date){
		boolean flag = false;
		String url_cpcode = "?cpcode="+_whichPorCom;
		String url_code = "&ccode="+param_code;
		String url_hold = "&choldingshares="+param_hold;
		String url_avg = "&cavgprice="+param_avg;
		String url_fee = "&chandingfee="+param_fee;
		String url_date = "&yyyyMMdd="+param_date;
		String url = url_UpdatePorfolio+url_cpcode+url_code+url_hold+url_avg+url_fee+url_date+url_userInfo;
		List<String> result = ConnectionTool.GetFromHttpServer4IqPortf(url);
		if((result!=null)&&(result.size()>0)){
			String returnResult = result.get(0);
			if(returnResult.equalsIgnoreCase("true"))flag = true;
		}
		return flag;
	}
	
	/**
	 * Sends one request for the whole batch. Each parameter becomes a comma-separated list,
	 * aligned by index across the arrays. The portfolio id comes from MQS.whichPorCom for every
	 * entry. For codes A and B the query begins "?cpcode=w,w&ccode=A,B". Every array must be at
	 * least as long as codeArray.
	 */
	public static boolean update2Porfolio(Context ctx,String url_UpdatePorfolio,String url_userInfo,String[] codeArray,String[] hldArray,String[] priceAvgArray,String[] feeArray,String[] dateArray){
		boolean flag = false;
		String url_cpcode = "?cpcode=";
		String url_code = "&ccode=";
		String url_hold = "&choldingshares=";
		String url_avg = "&cavgprice=";
		String url_fee = "&chandingfee=";
		String url_date = "&yyyyMMdd=";
		for(int i=0;i<codeArray.length;i++){
			String valueCode = codeArray[i];
			String valueCount = hldArray[i];
			String valueAvg = priceAvgArray[i];
			String valueFee = feeArray[i];
			String valueDate = dateArray[i];
			// The last element is appended without a trailing comma, so the lists stay aligned on
			// the server side.
			if(i==(codeArray.length-1)){
				url_cpcode += MQS.whichPorCom;
				url_code += valueCode;
				url_hold +=valueCount;
				url_avg +=valueAvg;
				url_fee += valueFee;
				url_date += valueDate;
			}else{
				url_cpcode +=MQS.whichPorCom;
				url_cpcode += ",";
				
				url_code += valueCode;
				url_code += ",";
				
				url_hold +=valueCount;
				url_hold +=",";
				
				url_avg +=valueAvg;
				url_avg +=",";
				
				url_fee += valueFee;
				url_fee += ",";
				
				url_date += valueDate;
				url_date += ",";
				
			}
		}
		String url  = url_cpcode+url_code+url_hold+url_avg+url_fee+url_date;
		String requestUrl = url_UpdatePorfolio+url+url_userInfo;
		
		List<String> result = ConnectionTool.GetFromHttpServer4IqPortf(requestUrl);
		if((result!=null)&&(result.size()>0)){
			String returnResult = result.get(0);
			if(returnResult.equalsIgnoreCase("true"))flag = true;
		}
		return flag;
	}

	
	/**
	 * Holds the summary produced by calculatePortfolioData. It is a mutable holder with public
	 * fields.
	 */
	public static class PortfolioEntity{
		public int[] upDownData = new int[3];
		public double totalCost = 0;
		public double totalPresentValue = 0;//总市值
		public double totalPL = 0;//总盈亏
		public double totalPL_Per = 0;//盈亏%
		
		public String toString(){
			return "PortfolioEntity:upDownData="+Arrays.toString(upDownData)+"|totalCost="+totalCost+"|totalPresentValue="+totalPresentValue+"|totalPL="+totalPL+"|totalPL_Per="+totalPL_Per;
		}
	}
	
	
}
