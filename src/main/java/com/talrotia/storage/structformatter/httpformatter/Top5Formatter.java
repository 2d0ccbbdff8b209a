/*
 * Builds a Top5TransMap from comma-separated rows of price, auto volume and non-auto volume,
 * adding each row's Top5TransStruct under its price.
 */
package com.talrotia.storage.structformatter.httpformatter;

import com.talrotia.storage.struct.fieldstruct.Top5TransMap;
import com.talrotia.storage.struct.fieldstruct.Top5TransStruct;
import com.talrotia.storage.structformatter.Formatter;

import java.util.ArrayList;
import java.util.List;

public class Top5Formatter implements Formatter {

    private static Top5Formatter top5Formatter;
    private Top5Formatter(){}

    public static Top5Formatter getInstance(){
        if (top5Formatter == null)
            top5Formatter = new Top5Formatter();
        return top5Formatter;
    }

    @Override
    public Object formatData(String code, String field, Object value) {
        List<String> valueList = (ArrayList<String>)value;
        Top5TransStruct struct;
        Top5TransMap top5TransMap = null;

        // A null or empty list returns null, not an empty map.
        if(valueList != null && valueList.size() != 0){
            top5TransMap = new Top5TransMap();
            for(int i = 0; i < valueList.size(); i++){
                struct = new Top5TransStruct();

                String[] datas = valueList.get(i).split(",");
                String s = datas[0];

                // A row with no comma is skipped, as is one whose fields after the first are all
                // empty and dropped by split; any other row needs at least four fields.
                if(datas.length > 1) {
                    Double price = Double.valueOf(datas[1]);
                    Long autoVol = Long.valueOf(datas[2]);
                    Long nAutoVol = Long.valueOf(datas[3]);

                    struct.setAutoVolume(autoVol);
                    struct.setNAutoVolume(nAutoVol);
                    struct.setPrice(price);

                    // Rows are added under their parsed Double price, in list order.
                    top5TransMap.addToMap(price, struct);
                }
            }
        }
        return top5TransMap;
    }

    @Override
    public String getField() {
        return null;
    }
}
