/*
 * Static helpers that turn numbers and codes into short display strings. They left-pad codes,
 * shrink share and order counts into K, M, B or H forms, and print decimals to a fixed precision.
 * formatLongWithBMK and the Double overload route through formatDecimal(double, int). The String
 * overloads of the share and order displays check with isNumeric and parse before calling their
 * long versions. No state is kept between calls, and unusable input mostly gives an empty string,
 * though formatDecimal(double, int) can return null.
 */
package com.talrotia.utilities;

import java.text.DecimalFormat;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Formatter {

    /**
     * Prepends fixedStr once for every character oldStr is short of lenght, so ("7", "0", 3) gives
     * "007". A multi-character fixedStr makes the result longer than lenght, a string already long
     * enough comes back unchanged, and null gives an empty string.
     */
    public static String getFixedLenStr(String oldStr, String fixedStr, int lenght) {
        String result = oldStr;
        if (oldStr != null) {
            int originalLen = oldStr.length();
            for (int i = originalLen; i < lenght; i++) {
                result = fixedStr + result;
            }
            return result;

        } else {
            return ("");
        }
    }

    //This is for counting the number of total shares formatter [B, M, K]
    public static String formatLongWithBMK(Long l) {
        String temp = "";
        // Null and Long.MIN_VALUE both show empty; other negative values fall through to the last
        // branch and print as plain integers.
        if ((l == null) || (l == Long.MIN_VALUE)) {
            temp = "";
        } else if (l > 999999999) //>999.999M
        {
            // Billions with three decimals, e.g. 1,234,567,890 gives "1.235B".
            double d = l.longValue();
            temp = formatDecimal((d / 1000000000), 3) + "B";
        } else if (l > 999999) //>999.999K
        {
            double d = l.longValue();
            double newint = d / 1000000;
            String intNewFormat = formatDecimal(newint, 3);
            // Drops decimals until the number fits in four characters: 12,345,678 goes "12.346",
            // then "12.35", then "12.3M", while 1,500,000 stops at "1.50M". Three-digit millions
            // still end at five characters, e.g. 123,456,789 gives "123.5M".
            if (intNewFormat.length() > 4) {
                intNewFormat = formatDecimal(newint, 2);
                if (intNewFormat.length() > 4) {
                    intNewFormat = formatDecimal(newint, 1);
                }
            }
            temp = intNewFormat + "M";

        } else if (l > 9999) {
            // Whole thousands via Math.round, so 12,500 gives "13K" and 12,345 gives "12K".
            temp = formatDecimal((l.longValue() / 1000.0), 0) + "K";
        } else {
            temp = formatDecimal(l.longValue(), 0);
        }
        return ( temp);
    }

    /**
     * Null and NaN show empty; infinities and unsupported precisions still come back null from the
     * primitive overload.
     */
    public static String formatDecimal(Double dNout, int noOfDecimal) {
        String displayStr = "";
        if ((dNout != null) && !dNout.isNaN()) {
            displayStr = formatDecimal(dNout.doubleValue(), noOfDecimal);
        }

        return (displayStr);

    }

    /**
     * Returns null for NaN, infinities, a negative precision and any precision other than 0 to 4
     * or 8. Zero decimals uses Math.round, so 2.5 gives "3". Other precisions use DecimalFormat
     * with its default half-even rounding, no grouping and the default locale's decimal separator.
     */
    public static String formatDecimal(double d, int noOfDecimal) {
        String displayStr = null;
        if (!Double.isNaN(d) && !Double.isInfinite(d)) {
            if (noOfDecimal >= 0) {
                if (noOfDecimal == 0) {
                    displayStr = String.valueOf(Math.round(d));
                } else {
                    String pattern = null;
                    switch (noOfDecimal) {
                        case 1:
                            pattern = "###0.0";
                            break;
                        case 2:
                            pattern = "###0.00";
                            break;
                        case 3:
                            pattern = "###0.000";
                            break;
                        case 4:
                            pattern = "###0.0000";
                            break;
                        case 8:
                            pattern = "###0.00000000";
                    }
                    if (pattern != null) {
                        DecimalFormat df = new DecimalFormat(pattern);
                        displayStr = df.format(d);
                    }
                }
            }
        }
        return displayStr;
    }

    /**
     * Null gives an empty string rather than "null".
     */
    public static String formatLong(Long lNout) {
        String displayStr = "";

        if (lNout != null) {
            displayStr = lNout.toString();
        }

        return (displayStr);

    }

    /**
     * Left-pads with zeros to four characters, e.g. "12" gives "0012"; longer codes come back
     * unchanged, and a null code throws NullPointerException.
     */
    public static String formatBrokerCode(String bID) {
        if (bID.length() < 4) {
            int size = (4 - bID.length());
            for (int i = 0; i < size; i++) {
                bID = "0" + bID;
            }
            return (bID);
        } else {
            return (bID);
        }
    }

    /**
     * Same zero padding as formatBrokerCode but to five characters, e.g. "123" gives "00123".
     */
    public static String format5DigitCode(String dID) {
        if (dID.length() < 5) {
            int size = (5 - dID.length());
            for (int i = 0; i < size; i++) {
                dID = "0" + dID;
            }
            return (dID);
        } else {
            return (dID);
        }
    }

    public static String getNumberOfShareDisplay(String num) {
        String ret = "";
        // The regex runs on the untrimmed text, so surrounding spaces give an empty result. Digit
        // strings too long for a long pass the regex but fail parsing, and they also give empty.
        if (!"".equals(num.trim()) && isNumeric(num)) {
            try {
                long l = Long.parseLong(num);
                ret = getNumberOfShareDisplay(l);
            } catch (NumberFormatException e) {
                ret = "";
            }
        }
        return (ret);
    }

    /**
     * Each tier divides by its unit for the integer part and by a tenth of the unit for one more
     * digit. It rounds up when that tenths digit is 5 or more. The thresholds sit just below the
     * point where rounding would reach the next tier.
     */
    public static String getNumberOfShareDisplay(long numOfShare) {
        String buf;
        long temp;
        if (numOfShare > 9949999999d)     //> 9.949B
        {
            // Whole billions: 12,600,000,000 gives 12 with tenths digit 6, so "13B".
            double tempint64 = (numOfShare / 1000000000);
            temp = (long) tempint64;
            long temp2 = numOfShare / 100000000;
            long temp3 = temp2 - temp * 10;
            if (temp3 >= 5) {
                temp++;
            }
            buf = (String.format("%1dB", temp));
        } else if (numOfShare > 999499999)  //> 999.499M
        {
            // Billions to one decimal, counted in tenths: 1,250,000,000 gives 12, digit 5 rounds
            // it to 13, and it is split into "1.3B". 999,500,000 rounds up to "1.0B".
            double tempint64 = (numOfShare / 100000000);
            temp = (long) tempint64;
            long temp2 = numOfShare / 10000000;
            long temp3 = temp2 - temp * 10;
            if (temp3 >= 5) {
                temp++;
            }
            long a = temp / 10;
            long b = (temp % 10);

            buf = (String.format("%1d.%01dB", a, b));

        } else if (numOfShare > 9949999) {
            // Whole millions padded to width three, e.g. 12,600,000 gives " 13M".
            double tempint64 = (numOfShare / 1000000);
            temp = (long) tempint64;
            long temp2 = numOfShare / 100000;
            long temp3 = temp2 - temp * 10;
            if (temp3 >= 5) {
                temp++;
            }

            buf = (String.format("%3dM", temp));
        } else if (numOfShare > 999499) {
            // Millions to one decimal, e.g. 1,250,000 gives "1.3M".
            double tempint64 = (numOfShare / 100000);
            temp = (long) tempint64;
            long temp2 = numOfShare / 10000;
            long temp3 = temp2 - temp * 10;
            if (temp3 >= 5) {
                temp++;
            }
            long a = temp / 10;
            long b = (temp % 10);

            buf = (String.format("%1d.%01dM", a, b));
        } else if (numOfShare > 9999) {
            // Whole thousands, e.g. 999,499 gives "999K".
            double tempint64 = (numOfShare / 1000);
            temp = (long) tempint64;
            long temp2 = numOfShare / 100;
            long temp3 = temp2 - temp * 10;
            if (temp3 >= 5) {
                temp++;
            }
            buf = (String.format("%1dK", temp));
        } else if (numOfShare > 0) {

            // Values here are at most 9,999, so the short cast keeps them intact; zero and
            // negatives give empty.
            buf = (String.format("%1d", (short) numOfShare));
        } else {
            buf = "";
        }
        return (buf);
    }

    /**
     * Any text Long.parseLong rejects gives an empty string instead of an exception.
     */
    public static String formatLongWithBMK(String value) {
        String result = "";
        try {
            Long l = Long.parseLong(value);
            result = formatLongWithBMK(l);
        } catch (NumberFormatException e) {
        }
        return (result);
    }


    /**
     * Matches an optional leading minus and one or more ASCII digits across the whole string, with
     * no spaces or plus sign.
     */
    public static boolean isNumeric(String str) {
        Pattern p = Pattern.compile("[-]?[0-9]+");
        Matcher isNum = p.matcher(str);
        return isNum.matches();
    }

    public static String getNumberOfOrderDisplay(String num) {
        String ret = "";
        // Same validation as the share-count overload, so padded or overflowing text gives empty.
        if (!"".equals(num.trim()) && isNumeric(num)) {
            try {
                long l = Long.parseLong(num);
                ret = getNumberOfOrderDisplay(l);
            } catch (NumberFormatException e) {
                ret = "";
            }
        }
        return (ret);
    }

    /**
     * Counts up to 999 are padded to width three. Up to 9,949 they show as hundreds with "H",
     * rounding up when the remainder exceeds 49, so 1,250 gives "13H". Up to 99,499 they show as
     * thousands with "K", so 12,500 gives "13K". Larger counts give ">9K", and zero or negative
     * counts give empty.
     */
    public static String getNumberOfOrderDisplay(long numOfOrder) {
        String buf = "";
        if (numOfOrder > 0) {
            if (numOfOrder <= 999) {
                buf = (String.format("%3d", numOfOrder));

            } else if (numOfOrder <= 9949) {
                if (numOfOrder % 100 > 49) {
                    buf = (String.format("%2dH", numOfOrder / 100 + 1));
                } else {
                    buf = (String.format("%2dH", numOfOrder / 100));
                }
            } else if (numOfOrder <= 99499)
            {
                if (numOfOrder % 1000 > 499) {
                    buf = (String.format("%2dK", numOfOrder / 1000 + 1));
                } else {
                    buf = (String.format("%2dK", numOfOrder / 1000));
                }
            } else {
                buf = ">9K";
            }
        }
        return buf;
    }
}
