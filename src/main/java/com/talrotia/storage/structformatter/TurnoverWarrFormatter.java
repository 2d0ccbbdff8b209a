/*
 * Parses "put|call" the same way as the CBBC formatter, but into a TurnoverWarrStruct with call
 * and put turnover, their total and each side's share. Every call returns a new struct. It is left
 * empty when the string does not split into two pieces, the first piece is blank or a single
 * space, or either number cannot be read.
 */
package com.talrotia.storage.structformatter;

import com.talrotia.storage.struct.fieldstruct.TurnoverWarrStruct;
import com.talrotia.utilities.NumberFormatter;

import java.util.List;

public class TurnoverWarrFormatter extends FieldFormatter{
    private static TurnoverWarrFormatter turnoverWarrFormatter;
    public static TurnoverWarrFormatter getInstance(){
        if(turnoverWarrFormatter == null){
            turnoverWarrFormatter = new TurnoverWarrFormatter();
        }
        return turnoverWarrFormatter;
    }

    private TurnoverWarrFormatter(){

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
        String string = value;
        String[] values = string.split("\\|");
        TurnoverWarrStruct turnoverWarrStruct = new TurnoverWarrStruct();

        if(values.length == 2){
            if(!values[0].equals("") && !values[0].equals(" ")){
                Long call = null;
                Long put = null;
                try{
                    call = Long.parseLong(values[1]);
                    put = Long.parseLong(values[0]);
                }catch(NumberFormatException e){
                    if(values[0].contains(".") || values[1].contains(".")){
                        call = Long.parseLong(values[1].split("\\.")[0]);
                        put = Long.parseLong(values[0].split("\\.")[0]);
                    }
                }
                // For example "abc|700" parses call as 700 but leaves put null, so nothing is
                // filled in.
                if(call == null || put == null){
                    return turnoverWarrStruct;
                }
                Long total = call+put;

                turnoverWarrStruct.setCallTurnover(call);
                turnoverWarrStruct.setPutTurnover(put);
                turnoverWarrStruct.setAllTurnover(total);
                double callPer = 0;
                double putPer = 0;
                // Example "300|700": the total is 1000, the call share 0.7 and the put share 0.3.
                // A zero total keeps both shares at 0.
                if(total.longValue()!=0L) {
                    callPer = (double)call/total;
                    putPer = (double)put/total;
                }
                double callF = NumberFormatter.format(callPer);
                double putF = NumberFormatter.format(putPer);
                turnoverWarrStruct.setCallPercent(callF);
                turnoverWarrStruct.setPutPercent(putF);
            }
        }
        return turnoverWarrStruct;
    }
}
