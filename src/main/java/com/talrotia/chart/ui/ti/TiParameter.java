/*
 * Holds an indicator's settings together with a two-level label registry. mapToPara lists the
 * titles registered under an indicator name, and mapToLine maps each title to the line it labels.
 * Calculators call RemovePara and then setPara on each run to rebuild these labels. Fields marked
 * transient are left out of the serialized form.
 */
package com.talrotia.chart.ui.ti;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TiParameter implements Serializable{

	transient int[] sma=null;
	transient String[] smaName=null;
	transient String[] subTiName=null;
	
	transient Map<String,List<String>> mapToPara=new HashMap<String,List<String>>(); 
	transient Map<String,String> mapToLine=new HashMap<String,String>();
	
	
	private String TiNmae=null;
	
	public List<String> preferenceLinesList = new ArrayList<String>();

	/**
	 * Removes the name's titles from mapToLine before dropping its list, and an unknown name
	 * changes nothing.
	 */
	public void RemovePara(String tiname){
		List<String> list=mapToPara.get(tiname);
		if(list!=null){
			for(int i=0;i<list.size();i++){
				mapToLine.remove(list.get(i));
			}
			mapToPara.remove(tiname);
		}else{
			mapToPara.remove(tiname);
		}
	}
	
	/**
	 * Titles in the list are compared ignoring case, so "10-sma" after "10-SMA" adds no second
	 * list entry, but mapToLine is keyed by exact text and gains its own entry. mapToLine is
	 * shared across indicator names, so a title used under two names keeps the line name set last.
	 */
	public void setPara(String tiname,String para,String linename){
		List<String> list=mapToPara.get(tiname);
		if(list==null){
			list=new ArrayList<String>();
			mapToPara.put(tiname, list);
		}
		boolean bFind=false;
		for(int i=0;i<list.size();i++){
			if(para.equalsIgnoreCase(list.get(i))){
				bFind=true;
				break;
			}
		}
		if(!bFind) list.add(para);
		mapToLine.put(para, linename);
	}
	
	
	public List<String> getTitle(String tiname){ 
		return tiname==null?null:mapToPara.get(tiname);
	}
	
	
	
	public String getLineName(String title){
		return title==null?null:mapToLine.get(title);
	}
	
	
	
	
	public int[] getSma() {
		return sma;
	}
	public void setSma(int[] sma) {
		this.sma = sma;
	}
	public String[] getSmaName() {
		return smaName;
	}
	public void setSmaName(String[] smaName) {
		this.smaName = smaName;
	}
	public String getTiNmae() {
		return TiNmae;
	}

	public void setTiNmae(String tiNmae) {
		TiNmae = tiNmae;
	}

	
	public String[] getSubTiName() {
		return subTiName;
	}
	public void setSubTiName(String[] subTiName) {
		this.subTiName = subTiName;
	}
	
}
