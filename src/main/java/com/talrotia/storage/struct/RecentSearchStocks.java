/*
 * Caches stock details per code in a HashMap and merges each update into any record already stored
 * for that code. A value that isIllegal counts as missing never overwrites a stored field.
 */
package com.talrotia.storage.struct;

import com.talrotia.global.MQS;

import java.util.HashMap;

public class RecentSearchStocks {
	private HashMap<String,RecentSearchStruct> mRecentStocks = new HashMap<String,RecentSearchStruct> ();
	
	public void add2Map(String code,String TcName,String ScName,String EngName,String BoardLot,String Currency,String SpreadType,String QuoteType){
		
		if(isIllegal(code))return;
		RecentSearchStruct tempStruct = null;
		if(mRecentStocks == null)mRecentStocks = new HashMap<String,RecentSearchStruct> ();
		if(mRecentStocks.containsKey(code)){
			tempStruct = mRecentStocks.get(code);
		}else{
			// A new code is stored only with at least one name plus board lot, currency and quote
			// type. A null SpreadType passes, but an empty or dash one does not, and a failed
			// check stores nothing.
			if(!(isIllegal(TcName)&&isIllegal(ScName)&&isIllegal(EngName))&&!isIllegal(BoardLot)&&!isIllegal(Currency)&&(SpreadType==null||!isIllegal(SpreadType))&&!isIllegal(QuoteType)){
				tempStruct = new RecentSearchStruct();
			}else return;
		}
		tempStruct.code = code;
		tempStruct.name_tc = isIllegal(TcName)?tempStruct.name_tc:TcName;
		tempStruct.name_sc = isIllegal(ScName)?tempStruct.name_sc:ScName;
		tempStruct.name_eng = isIllegal(EngName)?tempStruct.name_eng:EngName;
		// The display name is rebuilt from all three merged names on every call, so a partial
		// update still uses the names already stored.
		tempStruct.name = MQS.processCodeName(tempStruct.name_tc, tempStruct.name_sc, tempStruct.name_eng);
		tempStruct.boardLot = isIllegal(BoardLot)?tempStruct.boardLot:BoardLot;
		tempStruct.currency = isIllegal(Currency)?tempStruct.currency:Currency;
		tempStruct.spreadType = isIllegal(SpreadType)?tempStruct.spreadType:SpreadType;
		tempStruct.quoteType = isIllegal(QuoteType)?tempStruct.quoteType:QuoteType;
		mRecentStocks.put(code, tempStruct);
	}
	
	/**
	 * Get dynamic data for one stock.
	 * @param code
	 * @return RecentSearchStruct
	 */
	public RecentSearchStruct getRecentStock(String code){
		if(code==null||code.equals(""))return null;
		return mRecentStocks.get(code);
	}
	
	private boolean isIllegal(String str){
		// Null, empty, "-" and "--" all count as missing.
		if(str==null||str.equals("")||str.equals("-")||str.equals("--"))return true;
		return false;
	}
}
