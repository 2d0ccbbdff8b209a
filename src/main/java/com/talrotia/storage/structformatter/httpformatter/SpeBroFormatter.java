/*
 * Parses broker rows into a SpeBroQueueStruct, one SpeBroStruct per row in list order, with no
 * header skipped and no row filtered. Each row is a comma-separated record of at least ten fields,
 * and any extra fields are ignored.
 */
package com.talrotia.storage.structformatter.httpformatter;

import com.talrotia.storage.struct.fieldstruct.brokerstruct.SpeBroQueueStruct;
import com.talrotia.storage.struct.fieldstruct.brokerstruct.SpeBroStruct;
import com.talrotia.storage.structformatter.Formatter;

import java.util.ArrayList;

public class SpeBroFormatter implements Formatter {

    private static SpeBroFormatter speBroFormatter;

    public static SpeBroFormatter getInstance() {
        if (speBroFormatter == null)
            speBroFormatter = new SpeBroFormatter();
        return speBroFormatter;
    }

    private SpeBroFormatter(){}


    @Override
    public Object formatData(String code, String field, Object value) {
        // value must be an ArrayList<String>; an empty list yields an empty queue struct.
        ArrayList<String> list = (ArrayList<String>) value;

        SpeBroQueueStruct speBroQueueStruct = new SpeBroQueueStruct();

        for (int i = 0; i < list.size();i++)
        {
            SpeBroStruct speBroStruct = new SpeBroStruct();
            String speString = list.get(i);

            // A row with fewer than ten fields, including one whose trailing empty fields split
            // drops, throws ArrayIndexOutOfBoundsException before its struct is added.
            String[] values = speString.split(",");

            //stock code
            String stockCode = values[0];
            speBroStruct.setStockCode(stockCode);

            //turnover
            Double turnover = Double.valueOf(values[1]);
            speBroStruct.setTurnover(turnover);

            //volumn
            Long volume = Long.valueOf(values[2]);
            speBroStruct.setVolume(volume);

            //sell_vol
            Long sellVolume = Long.valueOf(values[3]);
            speBroStruct.setSellVolume(sellVolume);

            //buy_vol
            Long buyVolume = Long.valueOf(values[4]);
            speBroStruct.setBuyVolume(buyVolume);

            //sell_turnover
            Double sellTurnover = Double.valueOf(values[5]);
            speBroStruct.setSellTurnover(sellTurnover);

            //buy_turnover
            Double buyTurnover = Double.valueOf(values[6]);
            speBroStruct.setBuyTurnover(buyTurnover);

            //differ_vol
            Long differVolume = Long.valueOf(values[7]);
            speBroStruct.setDifferVolume(differVolume);

            //differ_turnover
            Double differTurnover = Double.valueOf(values[8]);
            speBroStruct.setDifferTurnover(differTurnover);

            //average_price
            Double averagePrice = Double.valueOf(values[9]);
            speBroStruct.setAverage(averagePrice);

            // A failure on any row also loses the rows parsed before it, because the queue struct
            // is only returned after the loop ends.
            speBroQueueStruct.add(speBroStruct);
        }
        return speBroQueueStruct;
    }

    @Override
    public String getField() {
        return null;
    }
}
