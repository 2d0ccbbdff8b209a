/*
 * Loads '|'-separated industry records into static collections that every instance shares and the
 * static getters read. Each record is code, traName, simName and engName, plus an optional fifth
 * field of space-separated stock codes. The stock codes fill a code-to-industry map and an
 * industry-to-codes map. Two-character industry codes stay out of the name lists and the
 * IndustryCode list. formatData only appends, so a second call without clear() repeats list
 * entries.
 */
package com.talrotia.utilities;

import com.talrotia.storage.staticdata.IndustryStruct;
import com.talrotia.storage.struct.newsstruct.IndustryCode;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public class IndustryCodeListFormatter {

    private static Map<String, IndustryStruct> INDUSTRY_MAP = new HashMap<String, IndustryStruct>();
    private static List<String> INDUSTRY_LIST = new Vector<String>();
    private static List<String> INDUSTRY_SC_LIST = new Vector<String>();
    private static List<String> INDUSTRY_TC_LIST = new Vector<String>();
    private static List<String> INDUSTRY_EN_LIST = new Vector<String>();
    public static List<IndustryCode> INDUSTRY_CODE_LIST = new Vector<IndustryCode>();
    private static Map<String, String> INDUSTRY_CODE_MAP = new HashMap<String, String>();
    private static Map<String, String[]> INDUSTRY_CODES_MAP = new HashMap<String, String[]>();
    /**
     * Per-instance running total of stock codes read; clear() does not reset it.
     */
    int codesN=0;

    public static void clear(){
        INDUSTRY_MAP.clear();
        INDUSTRY_LIST.clear();
        INDUSTRY_SC_LIST.clear();
        INDUSTRY_TC_LIST.clear();
        INDUSTRY_EN_LIST.clear();
        INDUSTRY_CODE_LIST.clear();
        INDUSTRY_CODE_MAP.clear();
        INDUSTRY_CODES_MAP.clear();
    }

    public Object formatData(Object value) {
        if (value == null)
            return null;

        String string = value.toString();
        if (string.trim().equals(""))
            return null;

        String[] values = string.split("\\|");
        for (int i = 0; i < values.length; i ++) {
            IndustryStruct industryStruct = new IndustryStruct();

            // Records with fewer than four comma fields throw ArrayIndexOutOfBoundsException.
            String[] valuess = values[i].split(",");
            String indCode = valuess[0];
            String traName = valuess[1];
            String simName = valuess[2];
            String engName = valuess[3];

            // The four lists are appended together, so equal indexes describe the same industry.
            if(indCode.length()!=2){
                INDUSTRY_SC_LIST.add(simName);
                INDUSTRY_TC_LIST.add(traName);
                INDUSTRY_EN_LIST.add(engName);
                INDUSTRY_LIST.add(indCode);

                IndustryCode industryCode = new IndustryCode();
                industryCode.setScName(simName);
                industryCode.setTcName(traName);
                industryCode.setEnName(engName);
                industryCode.setCode(indCode);
                INDUSTRY_CODE_LIST.add(industryCode);
            }
            String[] codeList = null;
            // Stock codes are read only when there are exactly five fields; a stock code listed
            // under several industries maps to the last one.
            if (valuess.length == 5) {
                codeList = valuess[4].split(" ");
                codesN+=codeList.length;
                INDUSTRY_CODES_MAP.put(indCode, codeList);
                for(int j = 0; j < codeList.length; j ++){
                    INDUSTRY_CODE_MAP.put(codeList[j], indCode);
                }
            }

            industryStruct.setTraName(traName);
            industryStruct.setSimName(simName);
            industryStruct.setEngName(engName);
            industryStruct.setCodeList(codeList);

            // Every record, two-character codes included, is stored here and replaces any earlier
            // record with the same code.
            INDUSTRY_MAP.put(indCode, industryStruct);
        }
        // Always returns null; the parsed data is reachable only through the static getters.
        return null;
    }

    public String getField() {
        return null;
    }

    /**
     * Returns the live shared list, so clear() also empties what callers hold.
     */
    public static List<String> getIndustryCodes() {
        return INDUSTRY_LIST;
    }

    public static List<IndustryCode> getIndustryCodeList() {
        return INDUSTRY_CODE_LIST;
    }

    public static String getIndustryCode(String code) {
        return INDUSTRY_CODE_MAP.get(code);
    }

    /**
     * Index 0 selects the traName list, 1 simName, 2 engName; any other value gives null.
     */
    public static List<String> getIndustryNames(int language) {
        List<String> list = null;
        switch (language) {
            case 0:
                list = INDUSTRY_TC_LIST;
                break;
            case 1:
                list = INDUSTRY_SC_LIST;
                break;
            case 2:
                list = INDUSTRY_EN_LIST;
                break;
        }
        return list;
    }

    /**
     * Unknown codes and languages outside 0 to 2 give null.
     */
    public static String getIndustryName(String industryCode, int language) {
        String name = null;
        IndustryStruct industryStruct = INDUSTRY_MAP.get(industryCode);
        if (industryStruct != null) {
            switch (language) {
                case 0:
                    name = industryStruct.getTraName();
                    break;
                case 1:
                    name = industryStruct.getSimName();
                    break;
                case 2:
                    name = industryStruct.getEngName();
                    break;
            }
        }
        return name;
    }

    /**
     * Null when the industry is unknown or its record had no fifth field.
     */
    public static String[] getIndustryStockCodeList(String industryCode) {
        return INDUSTRY_CODES_MAP.get(industryCode);
    }

}
