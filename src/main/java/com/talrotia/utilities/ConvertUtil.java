/*
 * Converts between boxed numbers, strings and primitives, returning 0, null or "" for null input
 * instead of unboxing or dereferencing it.
 */
package com.talrotia.utilities;

public class ConvertUtil {
    /**
     * Null, empty or whitespace-only input returns 0 without parsing. Unparsable text such as
     * "1,2" prints the stack trace and also returns 0.
     */
    public static double stringToDouble(String value){
        double result = 0;
        if(value!=null&&!value.trim().equals("")){
            try {
                result=Double.parseDouble(value);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        return result;
    }
    public static int toint(Integer in){
        return in==null?0:in;
    }
    /**
     * Truncates toward zero, so 2.9 becomes 2 and -2.9 becomes -2; null stays null.
     */
    public static Integer toInt(Double d){
        return d==null?null:d.intValue();
    }
    public static long tolong(Long in){
        return in==null?0l:in;
    }

    public static Long toLong(Double d){
        return d==null?null:d.longValue();
    }

    public static double todouble(Double in){
        return in==null?0d:in;
    }
    /**
     * Parses the object's toString form, so a non-numeric object throws NumberFormatException
     * instead of returning 0.
     */
    public static double todouble(Object d){
        if(d == null){
            return 0d;
        }else{
            return Double.parseDouble(d.toString());
        }
    }
    public static String toString(Object o){
        if(o == null){
            return "";
        }else{
           return o.toString();
        }
    }
}
