/*
 * Turns a "put|call" turnover string into a TurnoverCBBCStruct holding bull and bear turnover,
 * their sum and each side's share, with the shares passed through NumberFormatter.format. A null
 * or blank input yields null. A string that does not split into exactly two pieces, or whose first
 * piece is empty or a single space, yields an empty struct. The class is a lazily created
 * singleton.
 */
package com.talrotia.storage.structformatter;

import com.talrotia.storage.struct.fieldstruct.TurnoverCBBCStruct;
import com.talrotia.utilities.NumberFormatter;

import java.util.List;

public class TurnoverCBBCFormatter extends FieldFormatter{
    private static TurnoverCBBCFormatter turnoverCBBCFormatter;
    String field;
    public static TurnoverCBBCFormatter getInstance(){
        if(turnoverCBBCFormatter == null){
            turnoverCBBCFormatter = new TurnoverCBBCFormatter();
        }
        return turnoverCBBCFormatter;
    }

    private TurnoverCBBCFormatter(){

    }
    public String getField(){
        return field;
    }
    @Override
    public Object formatList(List value) {
        return null;
    }

    @Override
    public Object formatString(String value) {
        field=field;
        TurnoverCBBCStruct turnoverCBBCStruct;
        if(value ==null){
            turnoverCBBCStruct =null;
        }else{
            String string = value;
            if(string.trim().equals("")){
                turnoverCBBCStruct = null;
            }else{
                String[] values = string.split("\\|");
                turnoverCBBCStruct = new TurnoverCBBCStruct();

                // The first piece is the bear (put) turnover and the second the bull (call)
                // turnover.
                if(values.length == 2){
                    if (!values[0].equals("") && !values[0].equals(" ")){
                        Long call = null;
                        Long put = null;
                        try{
                            call = Long.parseLong(values[1]);
                            put = Long.parseLong(values[0]);
                        }catch(NumberFormatException e){
                            if(values[0].contains(".") || values[1].contains(".")){
                                call = Long.parseLong(values[1].split("\\.")[0]);
                                put = Long.parseLong(values[0].split("\\.")[0]);
                            }else{
                                throw e;
                            }
                        }
                        Long total = call+put;

                        turnoverCBBCStruct.setBullTurnover(call);
                        turnoverCBBCStruct.setBearTurnover(put);
                        turnoverCBBCStruct.setAllTurnover(total);
                        double callPer = 0, putPer = 0;
                        // Example: put 300 and call 700 give a total of 1000 and shares of 0.7 and
                        // 0.3. A zero total leaves both shares at 0 instead of dividing by zero.
                        if(total.longValue()!=0L) {
                            callPer = (double)call/total;
                            putPer = (double)put/total;
                        }
                        double callF = NumberFormatter.format(callPer);
                        double putF = NumberFormatter.format(putPer);
                        turnoverCBBCStruct.setBullPercent(callF);
                        turnoverCBBCStruct.setBearPercent(putF);
                    }
                }
            }
        }
        return turnoverCBBCStruct;
    }
}
