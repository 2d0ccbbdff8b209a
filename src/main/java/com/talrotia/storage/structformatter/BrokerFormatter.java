/*
 * Applies a #-separated broker queue update for one code to two maps. The first is a BrokerMap
 * kept per code in MQS.brokerMap, which persists across calls. The second is a fresh BrokerMap
 * holding only this update's entries, and that fresh map is returned. Each segment either sets the
 * broker codes for one side at a spread number and raises that side's limit to it, or, when the
 * codes are exactly "-1", calls the side's reduce method with the spread number minus one. It
 * reads code, which FieldFormatter.formatData sets before calling formatString.
 */
package com.talrotia.storage.structformatter;

import com.talrotia.global.MQS;
import com.talrotia.storage.struct.fieldstruct.BrokerMap;
import com.talrotia.storage.struct.fieldstruct.BrokerStruct;

import java.util.List;

public class BrokerFormatter extends FieldFormatter
{

    private static BrokerFormatter brokerFormatter;

    public static BrokerFormatter getInstance()
    {
        if (brokerFormatter == null)
            brokerFormatter = new BrokerFormatter();
        return brokerFormatter;
    }

    private BrokerFormatter()
    {

    }

    @Override
    public String getField()
    {
        return field;
    }

    @Override
    public Object formatList(List value)
    {
        return null;
    }

    @Override
    public Object formatString(String value)
    {
        String string = value;
        String[] values = string.split("#");
        BrokerMap brokerMap = MQS.brokerMap.get(code);

        BrokerMap map = new BrokerMap();
        if (null == brokerMap)
        {
            brokerMap = new BrokerMap();
            MQS.brokerMap.put(code, brokerMap);
        }
        for (int i = 0; i < values.length; i++)
        {
            String[] datas = values[i].split("\\|");
            // A segment has a side, a spread number and optional comma-separated broker codes. A
            // two-part segment stores null brokers for that side.
            if (datas.length == 2 || datas.length == 3)
            {
                String targ = datas[0];
                String[] brokerCodes = null;
                if (datas.length == 3)
                {
                    brokerCodes = datas[2].split(",");
                }
                // If parseInt fails, the exception leaves formatString. FieldFormatter then skips
                // the string, but segments already applied stay in the stored map.
                Integer spreadNo = Integer.parseInt(datas[1]);
                // The struct already stored for this spread is reused if there is one. Only one
                // side is set on it here, so the other side's brokers on that struct are left as
                // they were.
                BrokerStruct brokerStruct = brokerMap.getStruct(spreadNo);
                if (brokerStruct == null)
                {
                    brokerStruct = new BrokerStruct();

                }

                // The stored limits are copied into the returned map before each segment, and the
                // same change is then applied to both maps. So the returned map's limits follow
                // the stored map's limits.
                map.setAskLim(brokerMap.getAskLim());
                map.setBidLim(brokerMap.getBidLim());

                if (targ.equals("A"))
                {
                    if (brokerCodes != null && brokerCodes.length == 1 && brokerCodes[0].equals("-1"))
                    {

                        // For example, "A|3|-1" calls reduceAskLim(2) on both maps and stores no
                        // struct. "A|5|123,456" instead sets the ask limit to 5 and stores the
                        // codes at spread 5.
                        brokerMap.reduceAskLim(spreadNo - 1);
                        map.reduceAskLim(spreadNo - 1);
                    }
                    else
                    {
                        brokerStruct.setAskBrokers(brokerCodes);
                        brokerMap.setAskLim(spreadNo);
                        map.setAskLim(spreadNo);
                        brokerStruct.setSpreadNo(spreadNo);
                        brokerMap.updateMap(spreadNo, brokerStruct);
                        map.updateMap(spreadNo, brokerStruct);
                    }

                }
                else if (targ.equals("B"))
                {
                    if (brokerCodes != null && brokerCodes.length == 1 && brokerCodes[0].equals("-1"))
                    {

                        brokerMap.reduceBidLim(spreadNo - 1);
                        map.reduceBidLim(spreadNo - 1);
                    }
                    else
                    {
                        brokerStruct.setBidBrokers(brokerCodes);
                        brokerMap.setBidLim(spreadNo);
                        map.setBidLim(spreadNo);
                        brokerStruct.setSpreadNo(spreadNo);
                        brokerMap.updateMap(spreadNo, brokerStruct);
                        map.updateMap(spreadNo, brokerStruct);
                    }

                }
            }
        }
        return map;
    }

}
