/*
 * Shared base for the field formatters. formatData takes one field's raw value for a code and
 * records code and field, plus each entry's dataField, in instance state that formatString can
 * read. It then hands each non-blank entry string to the subclass's formatString. formatData is
 * synchronized on the instance, so concurrent calls on one shared formatter run one at a time.
 */
package com.talrotia.storage.structformatter;

import com.talrotia.chart.ui.ti.ChartDataFormatter;
import com.talrotia.storage.struct.fieldstruct.FieldInfoList;
import com.talrotia.storage.struct.fieldstruct.FieldInfoStruct;

import java.util.ArrayList;
import java.util.List;

public abstract class FieldFormatter implements Formatter {

	public abstract Object formatList(List<String> value);

	public abstract Object formatString(String value);

	protected String field;
	protected String code;
	protected String dataField;
	@SuppressWarnings("unchecked")
	@Override
	public synchronized Object formatData(String code, String field, Object value) {

		Object struct=null;
		List<Object> list = null;
		Object o =null;
		boolean isCombinationField = false;
		// For day/week/month fields the result is a list of every entry that parsed. Otherwise the
		// result is the last entry parsed without error, or null if none parsed.
		if(ChartDataFormatter.isDayWeekMonth(field)){
			isCombinationField = true;
			list = new ArrayList<Object>();
			o = list;
		}
		this.field = field;
		this.code = code;
		List<FieldInfoStruct> list1;
		FieldInfoStruct valueStruct;
		String string;
		if(value==null){
			return null;
		}
		if(!(value instanceof List)){

			// A value that is not a List must be a FieldInfoList, or this cast throws
			// ClassCastException.
			FieldInfoList valueList = (FieldInfoList) value;

			list1 = valueList.getList();
			for(int i=0;i<list1.size();i++){
				valueStruct = list1.get(i);
				string = valueStruct.getValue();
				dataField = valueStruct.getField();

				if(string.trim().equals("")){
					continue;
				}

				// An entry that throws is skipped and does not replace an earlier result.
				try{
					struct = formatString(string);
					if(isCombinationField && o!=null){
						list.add(struct);
					}

				}catch(Exception e){
					continue;
				}
			}
		}else{
			struct = formatList((List<String>)value);
		}
		if(!isCombinationField){
			o =  struct;
		}
		return  o;
	}

}
