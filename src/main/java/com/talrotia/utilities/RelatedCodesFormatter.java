/*
 * Parses related stock code strings into a static map shared by every instance, and getRelatedCode
 * reads codes from it.
 */
package com.talrotia.utilities;

import java.util.HashMap;
import java.util.Map;

/**
 * Related stock code formatter
 *
 */
public class RelatedCodesFormatter {

	public static Map<String, String[]> RELATE_STOCKMAP = new HashMap<String,String[]>();
	
	public Object formatData(Object value){
		if (value != null) {
			String string = value.toString();
			if (!string.trim().equals("")) {//IIDJ,1830 0995 0223 0388|
				// Sections split on '|', each "code,rel rel ...": "IIDJ,1830 0995 0223 0388|" maps
				// IIDJ to four codes; repeated codes overwrite, and a section without a comma
				// throws.
				String[] values = string.split("\\|");
				for (int i=0; i<values.length; i++){
					String[] valueCodes = values[i].split(",");
					String[] relatedCodes = valueCodes[1].split(" ");
					
					RELATE_STOCKMAP.put(valueCodes[0], relatedCodes);
				}
			}
		}
		return null;
	}
	
	public static String[] getRelatedCode(String code){
		return RELATE_STOCKMAP.size() == 0 ? null : RELATE_STOCKMAP.get(code);
	}
}
