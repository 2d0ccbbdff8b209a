package com.talrotia.utilities;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.TimeZone;

/**
 * Stateless static formatting helpers; the shared DecimalFormat fields are not thread-safe, so
 * concurrent callers of the methods that use them can interfere with each other's output.
 */
public class FormatUtil {
    public static final DecimalFormat priceFormater = new DecimalFormat("######");
    public static final DecimalFormat priceFormaterWithComma = new DecimalFormat("###,###");
    public static final DecimalFormat priceFormater1 = new DecimalFormat("######.000");
    private static DecimalFormat bigNumFormater = new DecimalFormat("####0.000");
    private static final DecimalFormat decimalFormater = new DecimalFormat("0.000");
    private static final DecimalFormat timeFormater = new DecimalFormat("0000");
    private static final DecimalFormat deFormater0 = new DecimalFormat("###,##0");
    private static final DecimalFormat deFormater1 = new DecimalFormat("###,##0.0");
    private static final DecimalFormat deFormater2 = new DecimalFormat("###,##0.00");
    private static final DecimalFormat deFormater3 = new DecimalFormat("###,##0.000");
    private static final DecimalFormat deFormater0Ex = new DecimalFormat("#####0");
    private static final DecimalFormat deFormater1Ex = new DecimalFormat("#####0.0");
    private static final DecimalFormat deFormater2Ex = new DecimalFormat("#####0.00");
    private static final DecimalFormat deFormater3Ex = new DecimalFormat("#####0.000");

    /**
     * static init: use GMT+08:00 as the time zone and make it the default
     */
    static {
        TimeZone tmpZone = null;
        try {
            tmpZone = TimeZone.getTimeZone("GMT+08:00");
        } catch (Exception e) {
        }
        // timeZone is assigned from the static block above its declaration; this is legal because
        // the block runs in textual order and only writes the field.
        timeZone = tmpZone;
        // Loading this class changes the JVM-wide default time zone to GMT+08:00, so every
        // Calendar.getInstance() and new SimpleDateFormat() in the process, including
        // formatDate(long) and formatTime(long) here, then uses that zone.
        TimeZone.setDefault(tmpZone);
    }

    /**
     * fixed the length of a string, fill the character in front.
     *
     * @param oldStr   the original string
     * @param fixedStr the fixed string, which will fill the blank if the length of the orgin string is less than fixed length
     * @param length   the fixed length
     * @return fixed string
     */
    public static String getFixedLenStr(String oldStr, String fixedStr, int length) {
        if (oldStr != null) {
            StringBuilder sb = new StringBuilder(oldStr);
            // Inserts fixedStr once per missing character, so a multi-character fixedStr
            // overshoots the length: ("7", "ab", 3) gives "abab7". An oldStr already at or past
            // length is returned unchanged.
            for (int i = oldStr.length(); i < length; i++)
                sb.insert(0, fixedStr);
            return sb.toString();
        }
        return "";
    }

    /**
     * format long with B(billion),M(million) and K(thousand)
     *
     * @param value the value to be formated
     * @return format the number with B,M,k. for example: 9M
     */
    public static String formatLongWithBMK(Long value) {
        String s;
        // Long.MIN_VALUE is treated as a "no value" marker and yields an empty string, like null.
        if (value == null || value == Long.MIN_VALUE)
            s = "";
        else if (value > 999999999L)
            s = new StringBuilder(String.valueOf(formatDecimal(value / 1E09D, 3))).append("B").toString();
        else if (value > 999999L) {
            double newint = value / 1E06D;
            String intNewFormat = formatDecimal(newint, 3);
            // Keeps the millions figure at most four characters by dropping decimals: 1234567 ->
            // "1.235", 12345678 -> "12.35", 123456789 -> "123.5", each followed by "M".
            if (intNewFormat.length() > 4) {
                intNewFormat = formatDecimal(newint, 2);
                if (intNewFormat.length() > 4)
                    intNewFormat = formatDecimal(newint, 1);
            }
            s = new StringBuilder(String.valueOf(intNewFormat)).append("M").toString();
        } else
            s = value > 9999L ? new StringBuilder(String.valueOf(formatDecimal(value / 1000D, 0))).append("K").toString() : formatDecimal(value, 0);
        return s;
    }

    /**
     * to extrac the longth and prescision
     *
     * @param str        the input String
     * @param noOfDecimal the decimal place of the output String
     * @return the formated String
     */
    public static String formatDecimal(String str, int noOfDecimal) {
        String s;
        if (str == null || str.trim().equals(""))
            s = "";
        else {
            // Non-numeric text handling depends on ConvertUtil.stringToDouble; a NaN result makes
            // the formatter return null rather than "".
            double d = ConvertUtil.stringToDouble(str);
            s = formatDecimal(d, noOfDecimal);
        }
        return s;
    }

    /**
     * to extrac the longth and prescision
     *
     * @param value Decimal to be formated
     * @param noOfDecimal the decimal place of the output String
     * @return the formated String
     */
    public static String formatDecimal(Double value, int noOfDecimal) {
        return (value == null || Double.isNaN(value)) ? "" : formatDecimal(value.doubleValue(), noOfDecimal);
    }

    /**
     * to extrac the longth and prescision
     *
     * @param d decimal to be formated
     * @param noOfDecimal the decimal place of the output String
     * @return the formated String
     */
    public static String formatDecimal(double d, int noOfDecimal) {
        return formatDecimal(d, noOfDecimal, null);
    }

    /**
     * to extrac the longth and prescision
     *
     * @param d      the input value
     * @param noOfDecimal the decimal place of the output String
     * @param pattern the pattern of the output string
     * @return the formated String
     */
    public static String formatDecimal(double d, int noOfDecimal, String pattern) {
        String s = null;
        // Returns null, not "", for NaN, infinity or a negative decimal count.
        if (!Double.isNaN(d) && !Double.isInfinite(d) && noOfDecimal >= 0)
            if (noOfDecimal == 0) {
                // Zero decimals bypasses DecimalFormat and uses Math.round, which rounds halves
                // upward (-2.5 -> -2).
                s = String.valueOf(Math.round(d));
            } else {
                // A caller-supplied pattern takes precedence over noOfDecimal, except when
                // noOfDecimal is 0 or negative.
                if (noOfDecimal != 0 && pattern == null)
                    switch (noOfDecimal) {
                        // Only 1, 2, 3, 4 and 8 decimals have a built-in pattern; any other count
                        // with no pattern given leaves s null.
                        default:
                            break;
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
                            break;
                    }
                if (pattern != null) {
                    DecimalFormat decimalformat = new DecimalFormat(pattern);
                    s = decimalformat.format(d);
                }
            }
        return s;
    }

    /**
     * format the Long value
     *
     * @param value the value to be formated
     * @return the formated value
     */
    public static String formatLong(Long value) {
        return value == null ? "" : value.toString();
    }

    /**
     * to ensure broker code always contains 4 digits
     *
     * @param code the input string
     * @return return 4 digits string
     */
    public static String formatBrokerCode(String code) {
        // Throws NullPointerException on null; codes of four or more characters are returned
        // unchanged.
        if (code.length() < 4) {
            int size = 4 - code.length();
            for (int i = 0; i < size; i++) {
                code = "0" + code;
            }
            return code;
        } else {
            return code;
        }
    }

    /***
     * format："6.902150|15.99";parseRate = 6.902150
     * @param text the input text
     * @return the rate before "|", or null
     */
    public static Double parseRate_Chris(String text) {
        if ((text != null) && (!text.trim().equals(""))) {
            int pos = text.indexOf("|");
            if (pos >= 0) {
                String rateStr = text.substring(0, pos);
                // Throws NumberFormatException if the part before "|" is not a number; text with
                // no "|" gives null.
                return Double.parseDouble(rateStr);
            }
        }
        return null;
    }

    /***
     * parse the String which is formated with k,m,b into a long type number.
     *  for example:1K == 1000
     * @param numStr input string
     * @return the output
     */
    public static Long parseFormatedNumber(String numStr) {
        Long l = null;
        if (numStr != null && !numStr.equals("")) {
            // Suffix is case-insensitive; "1.5k" -> 1500. The fractional product is truncated
            // toward zero, not rounded.
            String s = numStr.toUpperCase();
            try {
                if (s.endsWith("K"))
                    l = Long.valueOf((long) (Double.parseDouble(s.substring(0, s.length() - 1)) * 1000D));
                else if (s.endsWith("M"))
                    l = Long.valueOf((long) (Double.parseDouble(s.substring(0, s.length() - 1)) * 1E6D));
                else if (s.endsWith("B"))
                    l = Long.valueOf((long) (Double.parseDouble(s.substring(0, s.length() - 1)) * 1E9D));
                else
                    l = Long.valueOf(Long.parseLong(s));
            } catch (NumberFormatException e) {
                // Bad input is only logged and null is returned; the exception is not propagated.
                System.err.println("wrong number:" + s);
            }
        }
        return l;
    }

    /***
     * priceParse方法用来判断价格类型是否符合规范,调用priceFormat1
     * 符合priceFormat1为正,不符合返回<0
     * @param priceStr the input
     * @return the parsed
     */
    public static long priceParse(String priceStr) {
        long l = -1L;
        try {
            // Throws for null or unparseable text, mapped to -1. Since a valid negative price also
            // maps below zero, callers treat any negative result as invalid.
            double price = priceFormater1.parse(priceStr).doubleValue();
            // Price is scaled to thousandths: "1.2345" -> 1235.
            l = Math.round(1000D * price);
        } catch (Exception e) {
            l = -1L;
        }
        return l;
    }

    /**
     * format a price given in thousandths, e.g. 1234 -> 1.234
     *
     * @param price value
     * @return the formated value
     */
    public static String priceFormatSpe(Integer price) {
        String s;
        if (price != null) {
            String str = priceFormater.format(price);
            String endstr, frontstr;
            // The last three digits become the fraction: 1234 -> "1.234", 56 -> "0.056". Negative
            // values are not split by sign: -5 -> "0.0-5".
            if (str.length() > 3) {
                endstr = str.substring(str.length() - 3);
                frontstr = str.substring(0, str.length() - 3);
            } else {
                endstr = str;
                frontstr = "0";
                if (endstr.length() == 2)
                    endstr = "0" + endstr;
                if (endstr.length() == 1)
                    endstr = "00" + endstr;
                if (endstr.length() == 0)
                    endstr = "000";
            }
            s = new StringBuilder(String.valueOf(frontstr)).append(".").append(endstr).toString();
        } else {
            s = "";
        }
        return s;
    }

    /**
     * format a price given in thousandths, e.g. 1234 -> 1.234
     * @param price input value
     * @return the formated value
     */
    public static String priceFormatSpe(Long price) {
        String s;
        if (price != null) {
            String str = priceFormater.format(price);
            String endstr, frontstr;
            // Same split into thousandths as the Integer version; e.g. 1234 -> "1.234".
            if (str.length() > 3) {
                endstr = str.substring(str.length() - 3);
                frontstr = str.substring(0, str.length() - 3);
            } else {
                endstr = str;
                frontstr = "0";
                if (endstr.length() == 2)
                    endstr = "0" + endstr;
                if (endstr.length() == 1)
                    endstr = "00" + endstr;
                if (endstr.length() == 0)
                    endstr = "000";
            }
            s = new StringBuilder(String.valueOf(frontstr)).append(".").append(endstr).toString();
        } else {
            s = "";
        }
        return s;
    }

    /**
     * format volume
     *
     * @param volume input volume
     * @return formated volume
     */
    public static String bigNumVolumeFormat(Long volume) {
        String s;
        if (volume != null) {
            if (volume >= 0L)
                if (volume >= 0x3b9aca00L) {
                    // Adding half a million before dividing rounds to the nearest thousandth of a
                    // billion: 1234567890 -> 1235 -> "1.235B".
                    long num1 = (volume + 500000L) / 0xf4240L;
                    double d1 = (double) num1 / 1000D;
                    s = new StringBuilder(String.valueOf(bigNumFormater.format(d1))).append("B").toString();
                } else if (volume >= 0xf4240L) {
                    // Adding 500 before dividing rounds to the nearest thousandth of a million:
                    // 2345678 -> 2346 -> "2.346M". Below a million the raw integer is printed.
                    long num1 = (volume + 500L) / 1000L;
                    double d1 = (double) num1 / 1000D;
                    s = new StringBuilder(String.valueOf(bigNumFormater.format(d1))).append("M").toString();
                } else {
                    s = priceFormater.format(volume);
                }
            else {
                // Negatives recurse on the absolute value; Long.MIN_VALUE negates to itself and
                // recurses without end.
                s = (new StringBuilder("-")).append(bigNumVolumeFormat(Long.valueOf(-volume.longValue()))).toString();
            }
        } else {
            s = "";
        }
        return s;
    }

    /**
     * format volume with B/M, positive values get a '+' sign
     *
     * @param volume input volume
     * @return formated volume
     */
    public static String plusBigNumVolumeFormat(Long volume) {
        String s;
        if (volume != null) {
            // Zero prints "0" with no sign, and negatives reuse bigNumVolumeFormat, so only
            // positives get the '+'.
            if (volume > 0L)
                if (volume >= 0x3b9aca00L) {
                    long num1 = (volume + 500000L) / 0xf4240L;
                    double d1 = (double) num1 / 1000D;
                    s = (new StringBuilder("+")).append(bigNumFormater.format(d1)).append("B").toString();
                } else if (volume >= 0xf4240L) {
                    long num1 = (volume + 500L) / 1000L;
                    double d1 = (double) num1 / 1000D;
                    s = (new StringBuilder("+")).append(bigNumFormater.format(d1)).append("M").toString();
                } else {
                    s = (new StringBuilder("+")).append(priceFormater.format(volume)).toString();
                }
            else if (volume < 0L)
                s = (new StringBuilder("-")).append(bigNumVolumeFormat(Long.valueOf(-volume.longValue()))).toString();
            else
                s = "0";
        } else {
            s = "";
        }
        return s;
    }

    /**
     * format volume with B/M/K
     *
     * @param volume input volume
     * @return formated volume
     */
    public static String bigNumVolumeFormatEx(Long volume) {
        String s;
        if (volume != null) {
            if (volume >= 0L)
                if (volume >= 0x3b9aca00L) {
                    long num1 = (volume + 500000L) / 0xf4240L;
                    double d1 = (double) num1 / 1000D;
                    s = new StringBuilder(String.valueOf(bigNumFormater.format(d1))).append("B").toString();
                } else if (volume >= 0xf4240L) {
                    long num1 = (volume + 500L) / 1000L;
                    double d1 = (double) num1 / 1000D;
                    s = new StringBuilder(String.valueOf(bigNumFormater.format(d1))).append("M").toString();
                } else if (volume >= 1000L) {
                    // The K range is not rounded by integer arithmetic; bigNumFormater rounds
                    // 12345 to "12.345K" directly.
                    double d1 = (double) volume.longValue() / 1000D;
                    s = new StringBuilder(String.valueOf(bigNumFormater.format(d1))).append("K").toString();
                } else {
                    s = priceFormater.format(volume);
                }
            else {
                // Negatives go through bigNumVolumeFormat, which has no K tier, so -12345 ->
                // "-12345" while 12345 -> "12.345K".
                s = (new StringBuilder("-")).append(bigNumVolumeFormat(Long.valueOf(-volume.longValue()))).toString();
            }
        } else {
            s = "";
        }
        return s;
    }

    /**
     * format volume in millions
     *
     * @param volume input volume
     * @return formated volume
     */
    public static String bigNumVolumeFormatToM(Long volume) {
        String s;
        if (volume != null) {
            if (volume >= 0L) {
                // Every non-negative value is shown in millions, so 500 -> "0.001M" and 0 ->
                // "0.000M"; negatives use the B/M/plain tiers of bigNumVolumeFormat instead.
                double d1 = (double) volume.longValue() / 1E6D;
                s = new StringBuilder(String.valueOf(bigNumFormater.format(d1))).append("M").toString();
            } else {
                s = (new StringBuilder("-")).append(bigNumVolumeFormat(Long.valueOf(-volume.longValue()))).toString();
            }
        } else {
            s = "";
        }
        return s;
    }

    /**
     * format volume with comma
     *
     * @param volume output volume
     * @return output volume
     */
    public static String volumeFormat(int volume) {
        return priceFormaterWithComma.format(volume);
    }

    /**
     * format volume with comma
     *
     * @param volume Long value
     * @return output string
     */
    public static String volumeFormat(Long volume) {
        return (volume == null) ? "" : priceFormaterWithComma.format(volume);
    }

    /**
     * percentage with 3 decimal places, NaN gives 0.000
     *
     * @param percent input Double value
     * @return output string
     */
    public static String percentFormatSpe(Double percent) {
        String s;
        if (percent != null) {
            Double d1 = new Double(percent.doubleValue());
            // Double.equals treats NaN as equal to NaN, unlike ==, so this test is what catches
            // NaN.
            if (d1.equals(Double.valueOf(Double.NaN)))
                s = "0.000";
            else
                s = decimalFormater.format(percent * 100D);
        } else {
            s = "";
        }
        return s;
    }

    /**
     * time format, insert a ':'
     *
     * @param time time, like 930, 1447
     * @return time string, like 09:30, 14:47
     */
    public static String timeFormat(Integer time) {
        String s;
        if (time != null) {
            // Pads to four digits before splitting, so 930 -> "0930" -> "09:30". Values above 9999
            // give more than four digits and a wrong split.
            String timestr = timeFormater.format(time);
            s = (new StringBuilder(String.valueOf(timestr.substring(0, 2)))).append(":").append(timestr.substring(2, 4)).toString();
        } else {
            s = "";
        }
        return s;
    }

    /**
     * price format calling priceFormat(price, decimalnum, NORMALNEGATIVESIGN, false);
     *
     * @param price      price Double to be formatted
     * @param decimalnum  trim to some decimal places
     * @return price format string
     */
    public static String priceFormat(Double price, int decimalnum) {
        return priceFormat(price, decimalnum, NORMALNEGATIVESIGN, false);
    }

    /**
     * To percent with some decimal places : 0.1233322 will trim to 12.33%
     *
     * @param price      Double value to be formated
     * @param decimalnum decimal place
     * @return perecent string
     */
    public static String percentFormat(Double price, int decimalnum) {
        return percentFormat(price, decimalnum, false, true);
    }

    /**
     * Get formatted price with some decimal places
     *
     *  decimalnum:
     *
     * 0 -> 123
     *
     * 1 -> 123.5
     *
     * 2 -> 123.56
     *
     * 3 -> 123.567
     *
     * 4 -> 123.5678
     *
     *
     *
     *  negativeSign:
     *
     * 0 -> don't show positive sign and negative sign
     *
     * 1 -> show positive sign
     *
     * 2 -> show negative sign
     *
     *
     *
     * @param price       Double value to e formated
     * @param decimalnum  trim to some decimal places
     * @param negativeSign negative sign
     * @param commaFormat a flag to decide whether show the number with comma such as 1,234.00
     * @return formated string
     */
    public static String priceFormat(Double price, int decimalnum, int negativeSign, boolean commaFormat) {
        String retStr = "";
        if (price != null) {
            // With NONEGATIVESIGN the magnitude is printed; with NORMALNEGATIVESIGN DecimalFormat
            // supplies the '-' itself.
            if (negativeSign == NONEGATIVESIGN && price < 0D)
                price = -price;

            if (commaFormat) {
                switch (decimalnum) {
                    case 0:
                        retStr = deFormater0.format(price);
                        break;

                    case 1:
                        retStr = deFormater1.format(price);
                        break;

                    case 2:
                        retStr = deFormater2.format(price);
                        break;

                    case 3:
                        retStr = deFormater3.format(price);
                        break;

                    // Decimal counts above 3 build a pattern per call; a negative count builds
                    // "###,##0." with no fraction digits.
                    default:
                        String str = "###,##0.";
                        for (int i = 0; i < decimalnum; i++) {
                            str = new StringBuilder(String.valueOf(str)).append("0").toString();
                        }
                        DecimalFormat priceFormater = new DecimalFormat(str);
                        retStr = priceFormater.format(price);
                        break;
                }
            } else {
                switch (decimalnum) {
                    case 0:
                        retStr = deFormater0Ex.format(price);
                        break;

                    case 1:
                        retStr = deFormater1Ex.format(price);
                        break;

                    case 2:
                        retStr = deFormater2Ex.format(price);
                        break;

                    case 3:
                        retStr = deFormater3Ex.format(price);
                        break;

                    default:
                        String str = "#####0.";
                        for (int i = 0; i < decimalnum; i++) {
                            str = new StringBuilder(String.valueOf(str)).append("0").toString();
                        }
                        DecimalFormat priceFormater = new DecimalFormat(str);
                        retStr = priceFormater.format(price);
                        break;
                }
            }

            // Zero never gets a '+'; the test uses the original sign because price was only
            // negated when negativeSign is NONEGATIVESIGN.
            if (negativeSign == WITHNEGATIVESIGN && price > 0.0d)
                retStr = (new StringBuilder("+")).append(retStr).toString();
        }
        return retStr;
    }

    /**
     * Get formatted percentage with some decimal places
     * @param percent    Double value
     * @param decimalnum decimal place
     * @param negativeSign a flag whether to show the positive sign
     * @param percentSign flag whether return percent symbol '%'
     * @return formated string
     */
    public static String percentFormat(Double percent, int decimalnum, boolean negativeSign, boolean percentSign) {
        String retStr = "";
        if (percent != null) {
            // Converts a fraction to percent: 0.1233 -> 12.33 with decimalnum 2.
            Double d = percent.doubleValue() * 100.0d;
            if (negativeSign) {
                retStr = priceFormat(d, decimalnum, WITHNEGATIVESIGN, false);
            } else {
                retStr = priceFormat(d, decimalnum, NORMALNEGATIVESIGN, false);
            }
            if (percentSign) {
                retStr = (new StringBuilder(String.valueOf(retStr))).append("%").toString();
            }
        }
        return retStr;
    }

    /**
     * code, unify all the code into 5-digits, numeric code, fil 0
     *
     * @param code the code
     * @return the formatted code
     */
    public static String formatCode(String code) {
        if (code != null) {
            code = code.trim();
            if (!code.equals("")) {
                boolean isInteger = CheckUtil.isInteger(code);
                // Only all-digit codes are padded to five (e.g. "5" -> "00005"); other codes are
                // only trimmed, and null is returned as null.
                if (isInteger && code.length() < 5) {
                    int size = 5 - code.length();
                    for (int i = 0; i < size; i++) {
                        code = "0" + code;
                    }
                }
            }
        }
        return code;
    }

    /**
     * QuantityFormat format quantity for display in trade. For example, add bracket "(" & ")" around the quantity
     *
     * @param quantity the quantity number
     * @param spacenum number of space left
     * @return the formatted string
     */
    public static String formatQuantity(Long quantity, int spacenum) {
        String retStr = "(";
        if (quantity == null) {
            // A null quantity gives brackets holding spacenum blanks, keeping column width; the
            // String overload returns "" instead.
            for (int i = 0; i < spacenum; i++) {
                retStr = new StringBuilder(String.valueOf(retStr)).append(" ").toString();
            }
            retStr = new StringBuilder(String.valueOf(retStr)).append(")").toString();
            return retStr;
        }

        String numberStr = quantity.toString();
        // Right-aligns the number inside the brackets; numbers longer than spacenum are not cut.
        if (numberStr.length() < spacenum) {
            int tempnum = spacenum - numberStr.length();
            for (int i = 0; i < tempnum; i++) {
                retStr = new StringBuilder(String.valueOf(retStr)).append(" ").toString();
            }
        }
        retStr = new StringBuilder(String.valueOf(retStr)).append(numberStr).append(")").toString();
        return retStr;
    }

    /**
     * quantity string bracket add, For example, add bracket "(" & ")" around the quantity
     *
     * @param bidVolume the quantity string
     * @param spacenum number of space left
     * @return quantity string bracket added string
     */
    public static String formatQuantity(String bidVolume, int spacenum) {
        String retStr = "(";
        if (bidVolume == null || bidVolume.equals("")) {
            retStr = "";
            return retStr;
        }
        if (bidVolume.length() < spacenum) {
            int tempnum = spacenum - bidVolume.length();
            for (int i = 0; i < tempnum; i++) {
                retStr = new StringBuilder(String.valueOf(retStr)).append(" ").toString();
            }

        }
        retStr = new StringBuilder(String.valueOf(retStr)).append(bidVolume).append(")").toString();
        return retStr;
    }

    /**
     * 如果该值为正，则该值的字符串要加上'+'
     *
     * @param numberStr number Str
     * @return formatted string
     */
    public static String formatSign(String numberStr) {
        if (numberStr != null) {
            try {
                // Only whole numbers are recognized; "1.5" or "abc" are returned as given, without
                // a sign.
                long l = Long.parseLong(numberStr);
                if (l > 0L)
                    numberStr = (new StringBuilder("+")).append(l).toString();
            } catch (Exception localException) {
            }
        } else {
            numberStr = "";
        }
        return numberStr;
    }

    /**
     * 如果该值为正，则该值的字符串要加上'+'
     *
     * @param value value
     * @return formatted string
     */
    public static String formatSign(Long value) {
        return (value == null) ? "" : ((value.longValue() > 0L) ? (new StringBuilder("+")).append(value).toString() : value.toString());
    }

    /**
     * formatNominal 格式化warrant的nominal
     *
     * @param nominal nominal price
     * @return formatted string
     */
    public static String formatNominal(Double nominal) {
        if (nominal != null) {
            // Fewer decimals as the value grows: 12.3456 -> "12.346", 123.456 -> "123.46", 1234.5
            // -> "1234.5", 12345.6 -> "12346".
            if (nominal < 100D)
                return priceFormat(nominal, 3, NORMALNEGATIVESIGN, false);
            if (nominal >= 100D && nominal < 1000D)
                return priceFormat(nominal, 2, NORMALNEGATIVESIGN, false);
            if (nominal >= 1000D && nominal < 10000D)
                return priceFormat(nominal, 1, NORMALNEGATIVESIGN, false);
            if (nominal >= 10000D)
                return priceFormat(nominal, 0, NORMALNEGATIVESIGN, false);
        }
        return "";
    }

    /**
     * formatNominal 格式化warrant的nominal
     *
     * @param nominal nominal price
     * @return formatted string
     */
    public static String formatNominal1(Double nominal) {
        if (nominal != null) {
            // Whole values print without ".0" (5.0 -> "5"); beyond int range intValue saturates,
            // so the toString branch is taken.
            if (nominal.intValue() == nominal.doubleValue())
                return Integer.toString(nominal.intValue());
            else
                return nominal.toString();
        }
        return "";
    }

    /**
     * formateDate 将样式为20080728转化为07/28/2008这样的字符串
     *
     * @param dateStr the date string in YYYYMMDD
     * @return formatted string
     */
    public static String formateDate(String dateStr) {
        return (dateStr != null) && (dateStr.length() == 8)
                ? new StringBuilder(String.valueOf(dateStr.substring(4, 6))).append("/").append(dateStr.substring(6, 8)).append("/").append(dateStr.substring(0, 4)).toString() : "";
    }

    /**
     * formateDate add format style
     */
    public static String formateDate(String dateStr, int formatid) {
        String str = "";
        if ((dateStr != null) && (dateStr.length() == 8))
            if (formatid == 1)
                str = new StringBuilder(String.valueOf(dateStr.substring(4, 6))).append("/").append(dateStr.substring(6, 8)).append("/").append(dateStr.substring(0, 4)).toString();
            else if (formatid == 2)
                str = new StringBuilder(String.valueOf(dateStr.substring(6, 8))).append("/").append(dateStr.substring(4, 6)).append("/").append(dateStr.substring(0, 4)).toString();
            else
                str = new StringBuilder(String.valueOf(dateStr.substring(6, 8))).append("/").append(dateStr.substring(4, 6)).append("/").append(dateStr.substring(0, 4)).toString();
        return str;
    }

    /**
     * formatDate 转化Calender时间到DD/MM/YYYY这样的样式
     *
     * @param time time
     * @return formatted string
     */
    public static String formatDate(long time) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(time);
        String retStr = "";
        // Calendar field constants: 5 is DAY_OF_MONTH, 2 is MONTH (zero-based, hence +1), 1 is
        // YEAR.
        retStr = (new StringBuilder(String.valueOf(retStr))).append(_getFullNum(c.get(5))).toString();
        retStr = (new StringBuilder(String.valueOf(retStr))).append("/").append(_getFullNum(c.get(2) + 1)).toString();
        retStr = (new StringBuilder(String.valueOf(retStr))).append("/").append(_getFullNum(c.get(1))).toString();
        return retStr;
    }

    /**
     * 转化Calender时间到HH:MM这种样式
     *
     * @param time time
     * @return formatted string
     */
    public static String formatTime(long time) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(time);
        String retStr = "";
        // Output starts with a space, e.g. " 09:30". 11 is HOUR_OF_DAY and 12 is MINUTE.
        retStr = new StringBuilder(String.valueOf(retStr)).append(" ").append(_getFullNum(c.get(11))).toString();
        retStr = new StringBuilder(String.valueOf(retStr)).append(":").append(_getFullNum(c.get(12))).toString();
        return retStr;
    }

    /**
     * _getFullNum
     *
     * @param num number
     * @return ret String
     */
    private static String _getFullNum(int num) {
        // Pads only to two digits; negatives are left as is.
        return num < 10 ? ("0" + num) : Integer.toString(num);
    }

    /**
     * timeFormat 将样式为yyyyMMddHHmm 转化为 hh:mm 这样的字符串
     *
     * @param timeStr the time string
     * @return formatted string
     */
    public static String timeFormat(String timeStr) {
        // Needs at least twelve characters, else StringIndexOutOfBoundsException; null throws
        // NullPointerException.
        String hourStr = timeStr.substring(8, 10);
        String minuteStr = timeStr.substring(10, 12);

        return new StringBuilder(String.valueOf(hourStr)).append(":").append(minuteStr).toString();
    }

    /**
     * strips leading zeros from a numeric code, other codes stay unchanged
     *
     * @param code the code
     * @return formatted string
     */
    public static String codeTrim(String code) {
        if (code != null) {
            try {
                // Parsing removes leading zeros ("00005" -> "5"); codes outside int range or with
                // non-digits are returned untouched. A leading '+' or '-' is accepted by the
                // parse.
                Integer i = Integer.parseInt(code);
                code = i.toString();
            } catch (NumberFormatException localNumberFormatException) {
            }
        }
        return code;
    }

    /**
     * formatStrike 用于输出非负正数的strike value
     *
     * @param nominal strike price
     * @return formatted string
     */
    public static String formatStrike(Double nominal) {
        if (nominal != null) {
            // The first three ranges format identically with three decimals; from 100000 the value
            // is truncated, not rounded, to an int.
            if (nominal < 1000D)
                return priceFormat(nominal, 3, NORMALNEGATIVESIGN, false);
            if (nominal >= 1000D && nominal < 10000D)
                return priceFormat(nominal, 3, NORMALNEGATIVESIGN, false);
            if (nominal >= 10000D && nominal < 100000D)
                return priceFormat(nominal, 3, NORMALNEGATIVESIGN, false);
            if (nominal >= 100000D)
                return Integer.toString(nominal.intValue());
        }
        return "";
    }

    /**
     * @param underlyingCode the underlying code, the part after the last '.' is used if present
     * @return formatted string
     */
    public static String formatUnderlyingCode(String underlyingCode) {
        String s;
        if (underlyingCode != null) {
            int pos = underlyingCode.lastIndexOf('.');
            // Text after the last '.' is returned as is; only codes without a dot are zero-padded
            // by formatCode.
            if (pos != -1)
                underlyingCode = underlyingCode.substring(pos + 1);
            else
                underlyingCode = formatCode(underlyingCode);
            s = underlyingCode;
        } else {
            s = "";
        }
        return s;
    }

    /**
     * 将srcPattern样式的日期转化成desPattern样式
     * @param str str of date
     * @param srcPattern pattern of date
     * @return formatted string
     * @param desPattern des pattern
     */
    public static String formatDate(String str, String srcPattern, String desPattern) {
        // Unlike getDateFormat, these formatters use the default zone, which the static block set
        // to GMT+08:00. Null patterns throw before str is checked.
        SimpleDateFormat srcFormat = new SimpleDateFormat(srcPattern);
        SimpleDateFormat desFormat = new SimpleDateFormat(desPattern);
        String result = "";
        if ((str != null) && (!str.trim().equalsIgnoreCase(""))) {
            try {
                result = desFormat.format(srcFormat.parse(str));
            } catch (ParseException e) {
                // A parse failure is only logged, and "" is returned.
                System.err.println((new StringBuilder("formatDate() err ! str = ")).append(str).append(", srcPattern = ").append(srcPattern).append(", desPattern = ").append(desPattern).toString());
            }
        }
        return result;
    }

    /**
     * Returns a new instance each call, so the result can be kept per thread; it is pinned to the
     * GMT+08:00 zone even if the default changes later.
     */
    public static SimpleDateFormat getDateFormat(String pattern) {
        SimpleDateFormat result = new SimpleDateFormat(pattern);
        result.setTimeZone(timeZone);
        return result;
    }

    /**
     * Values for the negativeSign argument of priceFormat: 1 adds '+' to positives, 2 keeps the
     * normal '-', 0 drops the sign.
     */
    public static final int WITHNEGATIVESIGN = 1;
    public static final int NORMALNEGATIVESIGN = 2;
    public static final int NONEGATIVESIGN = 0;
    public static final TimeZone timeZone;
}
