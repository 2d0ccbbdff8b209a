/*
 * Turns a list of comma-separated rows of numbers into one RegionStruct holding every number, row
 * by row and left to right within a row. It is reached through getInstance, and formatData expects
 * value to be an ArrayList of String; any other type fails the cast with ClassCastException.
 */
package com.talrotia.storage.structformatter.httpformatter;

import com.talrotia.storage.struct.fieldstruct.brokerstruct.RegionStruct;
import com.talrotia.storage.structformatter.Formatter;

import java.util.ArrayList;

public class RegionFormatter implements Formatter {

    private static RegionFormatter regionFormatter;

    /**
     * Creates the single instance on the first call and returns that same one on every later call.
     */
    public static RegionFormatter getInstance(){
        if (regionFormatter == null)
            regionFormatter = new RegionFormatter();
        return regionFormatter;
    }

    private RegionFormatter(){}

    @Override
    public Object formatData(String code, String field, Object value) {
        // The value is an ArrayList of comma-separated rows; every number of every row is one region value.
        ArrayList<String> list = (ArrayList<String>) value;
        RegionStruct regionStruct = new RegionStruct();
        for (int i = 0; i < list.size(); i++) {
            String[] values = list.get(i).split(",");
            for (int j = 0; j < values.length; j++) {
                // Double.valueOf trims surrounding spaces but throws NumberFormatException on an
                // empty or non-numeric piece; e.g. rows "1.5,2" and "3" add 1.5, 2.0 and 3.0 in
                // that order.
                regionStruct.add(Double.valueOf(values[j]));
            }
        }
        return regionStruct;
    }

    @Override
    public String getField() {
        // Returns null: no field id is tied to this formatter.
        return null;
    }
}
