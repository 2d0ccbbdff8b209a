package com.talrotia.utilities;

import com.talrotia.global.MQS;

/**
 * A/H stock formatter. It is responsible for format the string into special data format.
 */
public class AHFormatter {

    /**
     * Input is "hCode,aCode" pairs joined by "|", e.g. "00939,601939|01398,601398" stores two
     * entries in MQS.AHMAP. A pair without a comma throws ArrayIndexOutOfBoundsException. Always
     * returns null; the result is the side effect on the map.
     */
    public Object formatData(String _str) {
        if (_str != null && !_str.trim().equals("")) {
            String hCode;
            String aCode;
            String[] values = _str.split("\\|");
            for (int i = 0; i < values.length; i++) {
                hCode = values[i].split(",")[0];
                aCode = values[i].split(",")[1];
                MQS.AHMAP.put(hCode, aCode);
            }
        }
        return null;
    }
}
