/*
 * Parses per-stock broker rows into a SpeStkQueueStruct, one SpeStkStruct per row in list order,
 * with field 0 as the broker code. Rows are not filtered and no header is skipped. Each row needs
 * at least ten comma-separated fields, and any beyond the tenth are ignored.
 */
package com.talrotia.storage.structformatter.httpformatter;

import com.talrotia.storage.struct.fieldstruct.brokerstruct.SpeStkQueueStruct;
import com.talrotia.storage.struct.fieldstruct.brokerstruct.SpeStkStruct;
import com.talrotia.storage.structformatter.Formatter;

import java.util.ArrayList;

public class SpeStkFormatter implements Formatter {

    private static SpeStkFormatter speStoFormatter;

    public static SpeStkFormatter getInstance() {
        if (speStoFormatter == null)
            speStoFormatter = new SpeStkFormatter();
        return speStoFormatter;
    }

    private SpeStkFormatter(){}


    @Override
    public Object formatData(String code, String field, Object value) {
        // value must be an ArrayList<String>; an empty list gives an empty queue struct.
        ArrayList<String> list = (ArrayList<String>) value;

        SpeStkQueueStruct speStkQueueStruct = new SpeStkQueueStruct();

        for (int i = 0; i < list.size();i++)
        {
            SpeStkStruct speStkStruct = new SpeStkStruct();
            String speString = list.get(i);

            // split drops trailing empty strings, so a row whose last fields are blank comes out
            // short, and indexing it throws ArrayIndexOutOfBoundsException.
            String[] values = speString.split(",");

            //broker code
            String brokerCode = values[0];
            speStkStruct.setBrokerCode(brokerCode);

            //turnover
            Double turnover = Double.valueOf(values[1]);
            speStkStruct.setTurnover(turnover);

            //volumn
            Long volume = Long.valueOf(values[2]);
            speStkStruct.setVolume(volume);

            //sell_vol
            Long sellVolume = Long.valueOf(values[3]);
            speStkStruct.setSellVolume(sellVolume);

            //buy_vol
            Long buyVolume = Long.valueOf(values[4]);
            speStkStruct.setBuyVolume(buyVolume);

            //sell_turnover
            Double sellTurnover = Double.valueOf(values[5]);
            speStkStruct.setSellTurnover(sellTurnover);

            //buy_turnover
            Double buyTurnover = Double.valueOf(values[6]);
            speStkStruct.setBuyTurnover(buyTurnover);

            //differ_vol
            Long differVolume = Long.valueOf(values[7]);
            speStkStruct.setDifferVolume(differVolume);

            //differ_turnover
            Double differTurnover = Double.valueOf(values[8]);
            speStkStruct.setDifferTurnover(differTurnover);

            //Average_price
            Double priceAverage = Double.valueOf(values[9]);
            speStkStruct.setAverage(priceAverage);

            // One bad row throws out of the loop, so the whole list is lost, not just that row.
            speStkQueueStruct.add(speStkStruct);
        }
        return speStkQueueStruct;
    }

    @Override
    public String getField() {
        return null;
    }
}
