/*
 * Turns a list of comma-separated industry rows into one AnaQueueStruct, with one AnaStruct per
 * row after the first, kept in list order, and records how many rows were read.
 */
package com.talrotia.storage.structformatter.httpformatter;

import com.talrotia.storage.struct.fieldstruct.brokerstruct.AnaQueueStruct;
import com.talrotia.storage.struct.fieldstruct.brokerstruct.AnaStruct;
import com.talrotia.storage.structformatter.Formatter;

import java.util.ArrayList;
import java.util.List;

public class AnaFormatter  implements Formatter{

    private static AnaFormatter anaFormatter;

    public static AnaFormatter getInstance(){
        if (anaFormatter == null)
            anaFormatter = new AnaFormatter();
        return anaFormatter;
    }

    private AnaFormatter(){}

    @Override
    public Object formatData(String code, String field, Object value) {
        // value must be an ArrayList<String>; any other type fails with ClassCastException.
        ArrayList<String> list = (ArrayList<String>) value;
        AnaQueueStruct anaQueueStruct = new AnaQueueStruct();
        // the first entry is skipped
        for (int i = 1; i < list.size(); i++){
            AnaStruct anaStruct = new AnaStruct();
            // Each row needs at least ten fields: code, fund inflow, turnover, date, then six
            // region values at positions 4 to 9.
            String[] values = list.get(i).split(",");

            String indCode = values[0];
            anaStruct.setIndCode(indCode);

            Double fundInflow = Double.valueOf(values[1]);
            anaStruct.setFundInflow(fundInflow);

            Double turnover = Double.valueOf(values[2]);
            anaStruct.setTurnover(turnover);

            String date = values[3];
            anaStruct.setDate(date);

            List<Double> regions = new ArrayList<>();
            for (int j = 0; j < 6; j++){
                regions.add(Double.valueOf(values[j + 4]));
            }

            //增加 Average price 取值
            if(values.length >= 11){
                anaStruct.setAverage(Double.valueOf(values[10]));
            }

            anaStruct.setRegion(regions);

            anaQueueStruct.add(anaStruct);
        }
        // An empty list gives a count of -1, and a list holding only its first entry gives 0.
        anaQueueStruct.setIndustryCount(list.size() - 1);

        return anaQueueStruct;
    }

    @Override
    public String getField() {
        return null;
    }
}
