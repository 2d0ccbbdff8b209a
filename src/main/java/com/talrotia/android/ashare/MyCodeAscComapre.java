/*
 * Orders values numerically by the text after their first dot, or by the whole text when there is
 * no dot; "X.12" sorts after "Y.3".
 */
package com.talrotia.android.ashare;

import java.util.Comparator;

public class MyCodeAscComapre implements Comparator{

    @Override
    public int compare(Object arg0, Object arg1) {
        int obj1 = 0;
        int obj2 = 0;
        // If parsing fails, the error is printed and any value not yet parsed stays 0.
        try {
            obj1 = Integer.parseInt(getObj(arg0).toString());
            obj2 = Integer.parseInt(getObj(arg1).toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return  obj1-obj2;
    }
    private Object getObj(Object arg0) {
        if (arg0!=null&&arg0.toString().contains(".")) {
            return arg0.toString().substring(arg0.toString().indexOf(".")+1);
        }
        return arg0;
    }
}
