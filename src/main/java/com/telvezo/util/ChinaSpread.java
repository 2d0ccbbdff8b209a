/*
 * Builds one spread table, numbered 1, holding a single SpreadUnit tagged "SEHK", and stores it in
 * the inherited tableList.
 */
package com.telvezo.util;

import java.util.ArrayList;

public class ChinaSpread extends Spread {

    public ChinaSpread() {
        tableList = new ArrayList<>();
        ArrayList<SpreadUnit> spreadList = new ArrayList<>();
        SpreadUnit unit = new SpreadUnit(1, 0.01, 9999.99, 0.01, 3, "SEHK", true);
        spreadList.add(unit);
        SpreadTable table = new SpreadTable(1, spreadList);
        tableList.add(table);
    }
}
