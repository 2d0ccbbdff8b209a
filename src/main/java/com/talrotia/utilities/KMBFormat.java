/*
 * Extends DecimalFormat, but its double formatting ignores the value and buffer and returns a new
 * empty buffer.
 */
package com.talrotia.utilities;

import java.text.DecimalFormat;
import java.text.FieldPosition;

public class KMBFormat extends DecimalFormat {

    @Override
    public StringBuffer format(double value, StringBuffer buffer, FieldPosition position) {
        StringBuffer num = new StringBuffer();
        return num;
    }
}
