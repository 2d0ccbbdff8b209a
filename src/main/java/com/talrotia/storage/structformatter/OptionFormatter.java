/*
 * Builds an OptionMap of call and put values keyed by strike price. formatData stores the code and
 * field on the shared instance and then passes each entry's value to formatString. formatString
 * reads the stored code and snapshot flag, so it depends on formatData having set them first.
 * Snapshot values carry many strikes in one string. Other values take their strike and side from
 * the code.
 */
package com.talrotia.storage.structformatter;

import com.talrotia.storage.struct.fieldstruct.FieldInfoList;
import com.talrotia.storage.struct.fieldstruct.FieldInfoStruct;
import com.talrotia.storage.struct.fieldstruct.OptionMap;
import com.talrotia.storage.struct.fieldstruct.OptionStruct;

import java.util.List;

public class OptionFormatter extends FieldFormatter{

	private static OptionFormatter optionFormatter;
	private OptionFormatter(){}
	public static OptionFormatter getInstance(){
		if(optionFormatter == null){
			optionFormatter = new OptionFormatter();
		}
		
		return optionFormatter;
	}

	/**
	 * Set from each entry in formatData and read by formatString to choose between the snapshot
	 * layout and the single-value layout.
	 */
	boolean isSnapshot;
	@Override
	public synchronized Object formatData(String code, String field, Object data) {
		OptionMap optionMap = null;
		this.field = field;
		this.code = code;
		if (data != null) {
			FieldInfoList fieldInfoList = (FieldInfoList) data;
			List<FieldInfoStruct> fieldInfoStructList = fieldInfoList.getList();
			for(int cnts=0;cnts<fieldInfoStructList.size();cnts++){
				FieldInfoStruct fieldInfoStruct = fieldInfoStructList.get(cnts);
				String value = fieldInfoStruct.getValue();	
				this.dataField = fieldInfoStruct.getField();
				this.isSnapshot = fieldInfoStruct.isSnapshot();
				// Each non-blank entry replaces the previous result, so only the map built from
				// the last non-blank entry is returned.
				if(!value.trim().equals(""))
					optionMap = (OptionMap) formatString(value);
			}
		}
		return optionMap;
	}
	
	public String getField() {
		return null;
	}

	@Override
	public Object formatList(List list) {
		return null;
	}

	@Override
	public Object formatString(String string) {
		OptionMap optionMap = null;
		if (string.trim().equals("")) 
			optionMap = null;
		else{
			String strikeString;
			if(code.length()>14 && code.indexOf(".")!=-1 && code.indexOf("_")!=-1)
				strikeString = code.substring(0, code.indexOf("_")+1);
			else strikeString = code;
			optionMap = new OptionMap();
			OptionMap newOptionMap =  new OptionMap();
			if(isSnapshot){
				// snapshot entries are "$"-separated, each as <C|P><strike>:<value>
				String[] splits = string.split("\\$");
				for(int cnts = 0; cnts<splits.length;cnts++){
					String optionData = splits[cnts];
					String target = optionData.substring(0,1);
					// For example, "C100:5" gives side "C", strike 100.0 and value "5". A later
					// "P100:3" in the same string adds the put to that strike's struct in the
					// local map.
					String realData = optionData.substring(1,optionData.length());
					String[] realDatas = realData.split(":");
					
					Double strikePrice = Double.valueOf(realDatas[0]);
					
					OptionStruct internalOptionStruct = newOptionMap.getStruct(strikePrice);
					OptionStruct newOptionStruct = new OptionStruct();
					
					if(internalOptionStruct==null){
						internalOptionStruct = new OptionStruct();
						newOptionMap.addToMap(strikePrice, internalOptionStruct);
					}
					
					// An entry without exactly one ":" value only registers the strike locally and
					// adds nothing to the returned map.
					if(realDatas.length==2){
						String realV = realDatas[1];
						if(target.equals("C")){ 
							internalOptionStruct.setCallValue(realV);
							newOptionStruct.setCallValue(realV);
						}else if(target.equals("P")){
							internalOptionStruct.setPutValue(realV);
							newOptionStruct.setPutValue(realV);
						}
						optionMap.updateMap(strikePrice, newOptionStruct);

					}
				}
			} else{
				if(string == null)
					optionMap = null;
				else{
					// Here the strike comes from the code. With code "X_P105" the side is "P", the
					// strike is 105.0, and the whole string becomes the put value.
					String[] strickInfo = this.code.split("_");
					String target = strickInfo[1].substring(0, 1);
					String strikeS = strickInfo[1].substring(1,strickInfo[1].length());
				
					Double strikePrice = Double.valueOf(strikeS);

					OptionStruct optionStruct = newOptionMap.getStruct(strikePrice);
					if(optionStruct==null){
						optionStruct = new OptionStruct();
						newOptionMap.addToMap(strikePrice, optionStruct);
					}
	
					OptionStruct newOptionStruct = new OptionStruct();
					String dataS = string;
					if (target.equals("C")){
						optionStruct.setCallValue(dataS);
						newOptionStruct.setCallValue(dataS);
					}else if (target.equals("P")){
						optionStruct.setPutValue(dataS);
						newOptionStruct.setPutValue(dataS);
					}
					optionMap.updateMap(strikePrice, newOptionStruct);
				}
			}	
		}
		return optionMap;
	}
}
