/*
 * Builds a SpeFlowQueueStruct from comma-separated flow rows, keeping, in list order, only the
 * rows whose flow is above zero.
 */
package com.talrotia.storage.structformatter.httpformatter;

import com.talrotia.storage.struct.fieldstruct.brokerstruct.SpeFlowQueueStruct;
import com.talrotia.storage.struct.fieldstruct.brokerstruct.SpeFlowStruct;
import com.talrotia.storage.structformatter.Formatter;

import java.util.ArrayList;

public class SpeFlowFormatter implements Formatter {

    private static SpeFlowFormatter speFlowFormatter;

    public static SpeFlowFormatter getInstance(){
        if (speFlowFormatter == null)
            speFlowFormatter = new SpeFlowFormatter();
        return speFlowFormatter;
    }

    private SpeFlowFormatter(){}

    @Override
    public Object formatData(String code, String field, Object value) {
        ArrayList<String> list = (ArrayList<String>) value;
        SpeFlowQueueStruct speFlowQueueStruct = new SpeFlowQueueStruct();

        for (int i = 0; i < list.size(); i++) {
            // Every row needs at least two fields for the test below, and only kept rows need all
            // seven.
            String[] values = list.get(i).split(",");
            // Rows with zero, negative or NaN flow are dropped, since NaN compares as false;
            // non-numeric text throws NumberFormatException.
            if(Double.valueOf(values[1]) > 0){
                SpeFlowStruct speFlowStruct = new SpeFlowStruct();

                String scode = values[0];
                speFlowStruct.setCode(scode);

                Double flow = Double.valueOf(values[1]);
                speFlowStruct.setFlow(flow);

                Double turnover = Double.valueOf(values[2]);
                speFlowStruct.setTurnover(turnover);

                // Volume must be whole-number text for Long.valueOf.
                Long volume = Long.valueOf(values[3]);
                speFlowStruct.setVolume(volume);

                Double average = Double.valueOf(values[4]);
                speFlowStruct.setAverage(average);

                Double volumeRate = Double.valueOf(values[5]);
                speFlowStruct.setVolumeRate(volumeRate);

                Double turnoverRate = Double.valueOf(values[6]);
                speFlowStruct.setTurnoverRate(turnoverRate);

                speFlowQueueStruct.add(speFlowStruct);
            }
        }
        // If no row passes the test, the result is an empty queue struct rather than null.
        return speFlowQueueStruct;
    }

    @Override
    public String getField() {
        return null;
    }
}
