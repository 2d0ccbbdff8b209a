package com.dorravio.android;

import android.widget.TextView;

import com.talrotia.global.ConnectionTool;
import com.talrotia.global.MQS;
import com.talrotia.utilities.StockFormatter;

public class CodeNameProcess {
	
	/**
	 * If all three names are null, only the formatted code is shown.
	 * Otherwise the code is added to history, and the name is picked by language. In "sc"
	 * mode the order is sc, then en. In "en" mode it is en, then tc. In any other mode it is tc,
	 * then en. searching_name is always overwritten, with "" when no name was found.
	 */
	public static void processCodeName(TextView codename, Object tc,Object sc,Object en,String s){
		String rs = "";
		if(tc==null&&sc==null&&en==null){
			codename.setText(StockFormatter.formatCode(s));
		}else{
			MQS.addHistory(s);
			
			if (MQS.checkLan("sc")) {
				// The cast assumes the name values are Strings.
				rs = sc==null?(en==null?"":(String)en):(String)sc;
			} else if(MQS.checkLan("en")){
				rs = en==null?(String)(tc==null?"":tc):(String)en;
			} else
				rs = tc==null?(en==null?"":(String)en):(String)tc;
			
			codename.setText(StockFormatter.formatCode(s)+"  "+rs);
		}
		ConnectionTool.searching_name = rs;
	}
	
	/**
	 * Returns false when tc and en are both missing, or both equal "", "-" or "--". A code of "0"
	 * then shows empty text.
	 */
	public static boolean processCodeName(TextView codename, String tc, String en, String s){
		boolean ok = true;
		String rs = "";
		if((tc==null&&en==null)||
				(StockFormatter.formatWhenNull(tc).equals("")&&StockFormatter.formatWhenNull(en).equals(""))||
				(StockFormatter.formatWhenNull(tc).equals("-")&&StockFormatter.formatWhenNull(en).equals("-"))||
				(StockFormatter.formatWhenNull(tc).equals("--")&&StockFormatter.formatWhenNull(en).equals("--"))
		){
			if(!s.equals("0")){
				codename.setText(StockFormatter.formatCode(s));
			}else{
				codename.setText("");
			}
			ok = false;
		}else{
			// The integer round-trip strips leading zeros, so "00005" is stored as "5". A code
			// that is not numeric throws NumberFormatException.
			MQS.addHistory(String.valueOf(Integer.parseInt(s)));
			
			if (MQS.checkLan("en")) {
				rs = StockFormatter.formatWhenNull(en);
				if(rs.equals(""))
					rs = StockFormatter.formatWhenNull(tc);
			} else{
				rs = StockFormatter.formatWhenNull(tc);
				if(rs.equals(""))
					rs = StockFormatter.formatWhenNull(en);
			}
			codename.setText(StockFormatter.formatCode(s)+"  "+rs);
		}
		ConnectionTool.searching_name = rs;
		return ok;
	}

	/**
	 * "", "-" and "--" count as no name. The language order is sc, then en; or tc, then en. For
	 * English there is no tc fallback. Returns "" when nothing is usable.
	 */
	public static String processCodeName(Object tc,Object sc,Object en){
		String rs = "";
		String ttc = null,ssc = null,een = null;
		ttc = checkName((String)tc);
		ssc = checkName((String)sc);
		een = checkName((String)en);
		if(ttc!=null || ssc!=null || een!=null){
			if (MQS.checkLan("sc")) {
				rs = ssc==null?(een==null?"":een):ssc;
			} else if (MQS.checkLan("tc")){
				rs = ttc==null?(een==null?"":een):ttc;
			} else {
				rs = een==null?"":een;
			}
		}
		return rs;
	}

	/**
	 * English uses en only. Every other language uses tc, then en.
	 */
	public static String processCodeName(Object tc,Object en){
		String rs = "";
		String ttc = null,een = null;
		ttc = checkName((String)tc);
		een = checkName((String)en);
		if(ttc!=null || een!=null){
			if (MQS.checkLan("en")) {
				rs = een==null?"":een;
			} else{
				rs = ttc==null?(een==null?"":een):ttc;
			}
		}
		return rs;
	}
	
	private static String checkName(String name){
		if(name!=null){
			if(name.equals("") || name.equals("-") || name.equals("--"))
				name = null;
		}else
			name = null;
		return name;
	}
}
