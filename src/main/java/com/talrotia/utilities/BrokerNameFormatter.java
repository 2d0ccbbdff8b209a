/*
 * Parses a broker list string into lookup maps and display lists. The input holds records
 * separated by "|", each with comma-separated fields: code, English name, traditional Chinese
 * name, simplified Chinese name, region, and a space-separated list of child codes. formatData
 * returns a map with five fixed keys: a code-to-struct map for records, a code-to-struct map for
 * child codes, and three lists of code and name pairs, one per language. It returns null for null
 * or blank input.
 */
package com.talrotia.utilities;

import com.talrotia.storage.staticdata.BrokerSrchStruct;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class BrokerNameFormatter {

    public Map<String, Object> formatData(String _str) {
        if (_str != null && !_str.trim().equals("")) {
            String code, nameTc, nameSc, nameEn, region;
            String[] brokersGroup;
            ArrayList<String[]> brokers_tc = new ArrayList<String[]>();
            ArrayList<String[]> brokers_sc = new ArrayList<String[]>();
            ArrayList<String[]> brokers_en = new ArrayList<String[]>();
            Map<String, Object> brokers = new HashMap<String, Object>();

            Map<String, BrokerSrchStruct> map_brokers_group = new HashMap<String, BrokerSrchStruct>();
            Map<String, BrokerSrchStruct> map_brokers_child = new HashMap<String, BrokerSrchStruct>();

            // Example: "1,Alpha,A1,,HK,11 12" gives a record for 1 and child entries 11 and 12
            // that both carry Alpha, A1 and HK. Its SC pair is ["1","Alpha"] because the SC name
            // is empty. String.split drops trailing empty fields, so a record such as
            // "1,Alpha,,,," yields only two elements, and the index reads below throw
            // ArrayIndexOutOfBoundsException.
            String[] values = _str.split("\\|");
            for (int i = 0; i < values.length; i++) {
                String[] brokerInfo = values[i].split(",");
                code = brokerInfo[0];
                nameEn = brokerInfo[1];
                nameTc = brokerInfo[2];
                nameSc = brokerInfo[3];
                region = brokerInfo[4];
                brokersGroup = brokerInfo[5].split(" ");

                BrokerSrchStruct bss = new BrokerSrchStruct();
                bss.setCode(code);
                bss.setScName(nameSc);
                bss.setTcName(nameTc);
                bss.setEngName(nameEn);
                bss.setRegion(region);


                // Keyed by code, so a repeated code keeps only its last record here, while the
                // three lists below still get one pair per record.
                map_brokers_group.put(code, bss);

                String[] temp_tc = new String[2];
                temp_tc[0] = code;
                // Falls back to the English name when the TC name is empty; the SC pair below
                // follows the same rule.
                if (nameTc == null || nameTc.equals(""))
                    temp_tc[1] = nameEn;
                else
                    temp_tc[1] = nameTc;

                String[] temp_sc = new String[2];
                temp_sc[0] = code;
                if (nameSc == null || nameSc.equals(""))
                    temp_sc[1] = nameEn;
                else
                    temp_sc[1] = nameSc;

                String[] temp_en = new String[2];
                temp_en[0] = code;
                temp_en[1] = nameEn;

                brokers_tc.add(temp_tc);
                brokers_sc.add(temp_sc);
                brokers_en.add(temp_en);

                // Each child code gets its own struct that copies the parent record's names and
                // region. If a later record lists the same child code, its struct replaces the
                // earlier one.
                for (int j = 0; j < brokersGroup.length; j++) {
                    BrokerSrchStruct bss1 = new BrokerSrchStruct();
                    String code2 = brokersGroup[j];
                    bss1.setCode(code2);
                    bss1.setScName(nameSc);
                    bss1.setTcName(nameTc);
                    bss1.setEngName(nameEn);
                    bss1.setRegion(region);
                    map_brokers_child.put(code2, bss1);
                }
            }
            brokers.put("brokers_gp", map_brokers_group);
            brokers.put("brokers_child", map_brokers_child);
            brokers.put("brokers_tc", brokers_tc);
            brokers.put("brokers_sc", brokers_sc);
            brokers.put("brokers_en", brokers_en);
            return brokers;
        }
        return null;
    }
}
