/*
 * Builds three fixed price-band tables in memory when a Spread is constructed and exposes them
 * through the public tableList. Each table is a SpreadTable that holds its type number and an
 * ordered list of SpreadUnit bands. Each band carries a lower and upper price, a step value, a
 * decimal count, an exchange string and an inclusive flag. Within each list the bands run in
 * ascending order and touch end to end, so one band's priceTo equals the next band's priceFrom. No
 * method here reads the tables; callers work on tableList directly after construction.
 */
package com.telvezo.util;

import java.util.ArrayList;

/**
 * Each instance builds its own units, lists and tables, so two Spread objects share none of them.
 */
public class Spread {

    /**
     * This is a non-static inner class, so each SpreadUnit is tied to an enclosing Spread instance
     * and can only be created through one, as the constructor below does.
     */
    public class SpreadUnit {

        /**
         * Repeats the type of the SpreadTable the unit is put in; in every unit built here the two
         * values match.
         */
        int type;
        /**
         * Lower bound of the band; for every unit except the first in a list it equals the priceTo
         * of the unit before it.
         */
        double priceFrom;
        double priceTo;
        /**
         * Price step for the band. In table 1 it grows with price, from 0.001 below 0.25 up to 5.0
         * from 5000, while tables 2 and 3 each use a single step throughout (0.125 and 0.05).
         */
        double spreadValue;
        /**
         * Set to 3 in every unit built here, which matches the three decimal places of the finest
         * steps, 0.001 and 0.125.
         */
        int decimal;
        /**
         * Holds the string "SEHK" in every unit built here.
         */
        String exchange;
        /**
         * True only for the first unit of each table, the band whose priceFrom is that table's
         * lowest price; every later band passes false.
         */
        boolean inclusive;

        /**
         * Stores the arguments unchanged and does not check that from is below to or that bands do
         * not overlap, so the ordering rules hold only because the calls in the Spread constructor
         * keep them.
         */
        public SpreadUnit(int type, double from, double to, double value,
                          int decimal, String exchange, boolean inclusive) {
            this.type = type;
            this.priceFrom = from;
            this.priceTo = to;
            this.spreadValue = value;
            this.decimal = decimal;
            this.exchange = exchange;
            this.inclusive = inclusive;
        }
    }

    /**
     * Also a non-static inner class; it pairs a type number with the band list for that type.
     */
    public class SpreadTable {

        int type;
        ArrayList<SpreadUnit> list;

        /**
         * Keeps the given list by reference, so adding to that list later also changes the table;
         * the Spread constructor relies on switching to a new list for each table.
         */
        public SpreadTable(int type, ArrayList<SpreadUnit> list) {
            this.type = type;
            this.list = list;
        }
    }

    /**
     * Filled in the order type 1, 2, 3, so as built here index i holds the table of type i + 1.
     * The list is public and mutable, so callers can add or replace tables after construction.
     */
    public ArrayList<SpreadTable> tableList;

    /**
     * Does all the table building at once, so a new Spread holds every band as soon as the
     * constructor returns.
     */
    public Spread() {
        tableList = new ArrayList<>();

        // Band list for table 1. The unit variable is reused as a scratch reference, which is
        // harmless because each add keeps the object and the next assignment creates a new one.
        ArrayList<SpreadUnit> list = new ArrayList<SpreadUnit>();
        SpreadUnit unit;
        // The first band of table 1 starts at 0.01 and is the only band in this table flagged
        // inclusive.
        unit = new SpreadUnit(1, 0.01, 0.1, 0.001, 3, "SEHK", true);
        list.add(unit);
        unit = new SpreadUnit(1, 0.1, 0.2, 0.001, 3, "SEHK", false);
        list.add(unit);
        unit = new SpreadUnit(1, 0.2, 0.25, 0.001, 3, "SEHK", false);
        list.add(unit);
        // The step changes from 0.001 to 0.005 here; the band from 0.25 to 0.4 spans 0.15, exactly
        // 30 steps of 0.005.
        unit = new SpreadUnit(1, 0.25, 0.4, 0.005, 3, "SEHK", false);
        list.add(unit);
        unit = new SpreadUnit(1, 0.4, 0.5, 0.005, 3, "SEHK", false);
        list.add(unit);
        unit = new SpreadUnit(1, 0.5, 0.75, 0.01, 3, "SEHK", false);
        list.add(unit);
        unit = new SpreadUnit(1, 0.75, 1.0, 0.01, 3, "SEHK", false);
        list.add(unit);
        unit = new SpreadUnit(1, 1.0, 1.25, 0.01, 3, "SEHK", false);
        list.add(unit);
        unit = new SpreadUnit(1, 1.25, 1.5, 0.01, 3, "SEHK", false);
        list.add(unit);
        unit = new SpreadUnit(1, 1.5, 1.75, 0.01, 3, "SEHK", false);
        list.add(unit);
        unit = new SpreadUnit(1, 1.75, 2.0, 0.01, 3, "SEHK", false);
        list.add(unit);
        unit = new SpreadUnit(1, 2.0, 2.5, 0.01, 3, "SEHK", false);
        list.add(unit);
        unit = new SpreadUnit(1, 2.5, 3.0, 0.01, 3, "SEHK", false);
        list.add(unit);
        unit = new SpreadUnit(1, 3.0, 3.5, 0.01, 3, "SEHK", false);
        list.add(unit);
        unit = new SpreadUnit(1, 3.5, 4.0, 0.01, 3, "SEHK", false);
        list.add(unit);
        unit = new SpreadUnit(1, 4.0, 4.5, 0.01, 3, "SEHK", false);
        list.add(unit);
        unit = new SpreadUnit(1, 4.5, 5.0, 0.01, 3, "SEHK", false);
        list.add(unit);
        unit = new SpreadUnit(1, 5.0, 10.0, 0.01, 3, "SEHK", false);
        list.add(unit);
        unit = new SpreadUnit(1, 10.0, 15.0, 0.02, 3, "SEHK", false);
        list.add(unit);
        unit = new SpreadUnit(1, 15.0, 20.0, 0.02, 3, "SEHK", false);
        list.add(unit);
        unit = new SpreadUnit(1, 20.0, 25.0, 0.05, 3, "SEHK", false);
        list.add(unit);
        unit = new SpreadUnit(1, 25.0, 30.0, 0.05, 3, "SEHK", false);
        list.add(unit);
        unit = new SpreadUnit(1, 30.0, 35.0, 0.05, 3, "SEHK", false);
        list.add(unit);
        unit = new SpreadUnit(1, 35.0, 40.0, 0.05, 3, "SEHK", false);
        list.add(unit);
        unit = new SpreadUnit(1, 40.0, 45.0, 0.05, 3, "SEHK", false);
        list.add(unit);
        unit = new SpreadUnit(1, 45.0, 50.0, 0.05, 3, "SEHK", false);
        list.add(unit);
        unit = new SpreadUnit(1, 50.0, 55.0, 0.05, 3, "SEHK", false);
        list.add(unit);
        unit = new SpreadUnit(1, 55.0, 60.0, 0.05, 3, "SEHK", false);
        list.add(unit);
        unit = new SpreadUnit(1, 60.0, 65.0, 0.05, 3, "SEHK", false);
        list.add(unit);
        unit = new SpreadUnit(1, 65.0, 70.0, 0.05, 3, "SEHK", false);
        list.add(unit);
        unit = new SpreadUnit(1, 70.0, 75.0, 0.05, 3, "SEHK", false);
        list.add(unit);
        unit = new SpreadUnit(1, 75.0, 80.0, 0.05, 3, "SEHK", false);
        list.add(unit);
        unit = new SpreadUnit(1, 80.0, 85.0, 0.05, 3, "SEHK", false);
        list.add(unit);
        unit = new SpreadUnit(1, 85.0, 90.0, 0.05, 3, "SEHK", false);
        list.add(unit);
        unit = new SpreadUnit(1, 90.0, 95.0, 0.05, 3, "SEHK", false);
        list.add(unit);
        unit = new SpreadUnit(1, 95.0, 100.0, 0.05, 3, "SEHK", false);
        list.add(unit);
        // From 100 upward the step of table 1 rises with the price: 0.1, then 0.2 from 200, 0.5
        // from 500, 1.0 from 1000, 2.0 from 2000 and 5.0 from 5000.
        unit = new SpreadUnit(1, 100.0, 150.0, 0.1, 3, "SEHK", false);
        list.add(unit);
        unit = new SpreadUnit(1, 150.0, 200.0, 0.1, 3, "SEHK", false);
        list.add(unit);
        unit = new SpreadUnit(1, 200.0, 300.0, 0.2, 3, "SEHK", false);
        list.add(unit);
        unit = new SpreadUnit(1, 300.0, 400.0, 0.2, 3, "SEHK", false);
        list.add(unit);
        unit = new SpreadUnit(1, 400.0, 500.0, 0.2, 3, "SEHK", false);
        list.add(unit);
        unit = new SpreadUnit(1, 500.0, 750.0, 0.5, 3, "SEHK", false);
        list.add(unit);
        unit = new SpreadUnit(1, 750.0, 1000.0, 0.5, 3, "SEHK", false);
        list.add(unit);
        unit = new SpreadUnit(1, 1000.0, 1500.0, 1.0, 3, "SEHK", false);
        list.add(unit);
        unit = new SpreadUnit(1, 1500.0, 2000.0, 1.0, 3, "SEHK", false);
        list.add(unit);
        unit = new SpreadUnit(1, 2000.0, 3000.0, 2.0, 3, "SEHK", false);
        list.add(unit);
        unit = new SpreadUnit(1, 3000.0, 4000.0, 2.0, 3, "SEHK", false);
        list.add(unit);
        unit = new SpreadUnit(1, 4000.0, 5000.0, 2.0, 3, "SEHK", false);
        list.add(unit);
        unit = new SpreadUnit(1, 5000.0, 7500.0, 5.0, 3, "SEHK", false);
        list.add(unit);
        // The last band of table 1 stops at 9995, which is 10000 less this band's step of 5.0.
        unit = new SpreadUnit(1, 7500.0, 9995.0, 5.0, 3, "SEHK", false);
        list.add(unit);

        // Wraps the 50 bands built above under type 1 and appends them as the first entry of
        // tableList.
        SpreadTable table = new SpreadTable(1, list);
        tableList.add(table);

        // A new list is needed here because table 1 keeps a reference to the previous list, so
        // adding type 2 bands to it would put them into table 1 as well.
        list = new ArrayList<SpreadUnit>();
        // Table 2 starts at 0.50 rather than 0.01, and every band uses the same step of 0.125;
        // only the band widths differ.
        unit = new SpreadUnit(2, 0.50, 20.00, 0.125, 3, "SEHK", true);
        list.add(unit);
        unit = new SpreadUnit(2, 20.00, 30.00, 0.125, 3, "SEHK", false);
        list.add(unit);
        unit = new SpreadUnit(2, 30.00, 40.00, 0.125, 3, "SEHK", false);
        list.add(unit);
        unit = new SpreadUnit(2, 40.00, 50.00, 0.125, 3, "SEHK", false);
        list.add(unit);
        unit = new SpreadUnit(2, 50.00, 60.00, 0.125, 3, "SEHK", false);
        list.add(unit);
        unit = new SpreadUnit(2, 60.00, 65.00, 0.125, 3, "SEHK", false);
        list.add(unit);
        unit = new SpreadUnit(2, 65.00, 70.00, 0.125, 3, "SEHK", false);
        list.add(unit);
        unit = new SpreadUnit(2, 70.00, 75.00, 0.125, 3, "SEHK", false);
        list.add(unit);
        unit = new SpreadUnit(2, 75.00, 80.00, 0.125, 3, "SEHK", false);
        list.add(unit);
        unit = new SpreadUnit(2, 80.00, 85.00, 0.125, 3, "SEHK", false);
        list.add(unit);
        unit = new SpreadUnit(2, 85.00, 90.00, 0.125, 3, "SEHK", false);
        list.add(unit);
        unit = new SpreadUnit(2, 90.00, 91.00, 0.125, 3, "SEHK", false);
        list.add(unit);
        unit = new SpreadUnit(2, 91.00, 92.00, 0.125, 3, "SEHK", false);
        list.add(unit);
        unit = new SpreadUnit(2, 92.00, 93.00, 0.125, 3, "SEHK", false);
        list.add(unit);
        unit = new SpreadUnit(2, 93.00, 94.00, 0.125, 3, "SEHK", false);
        list.add(unit);
        unit = new SpreadUnit(2, 94.00, 95.00, 0.125, 3, "SEHK", false);
        list.add(unit);
        unit = new SpreadUnit(2, 95.00, 96.00, 0.125, 3, "SEHK", false);
        list.add(unit);
        unit = new SpreadUnit(2, 96.00, 97.00, 0.125, 3, "SEHK", false);
        list.add(unit);
        unit = new SpreadUnit(2, 97.00, 98.00, 0.125, 3, "SEHK", false);
        list.add(unit);
        unit = new SpreadUnit(2, 98.00, 99.00, 0.125, 3, "SEHK", false);
        list.add(unit);
        unit = new SpreadUnit(2, 99.00, 100.00, 0.125, 3, "SEHK", false);
        list.add(unit);
        unit = new SpreadUnit(2, 100.00, 101.00, 0.125, 3, "SEHK", false);
        list.add(unit);
        unit = new SpreadUnit(2, 101.00, 102.00, 0.125, 3, "SEHK", false);
        list.add(unit);
        unit = new SpreadUnit(2, 102.00, 103.00, 0.125, 3, "SEHK", false);
        list.add(unit);
        unit = new SpreadUnit(2, 103.00, 104.00, 0.125, 3, "SEHK", false);
        list.add(unit);
        unit = new SpreadUnit(2, 104.00, 105.00, 0.125, 3, "SEHK", false);
        list.add(unit);
        // The bands narrow to 2.5 wide here; for example, 105.00 to 107.50 holds 20 steps of
        // 0.125.
        unit = new SpreadUnit(2, 105.00, 107.50, 0.125, 3, "SEHK", false);
        list.add(unit);
        unit = new SpreadUnit(2, 107.5, 110.00, 0.125, 3, "SEHK", false);
        list.add(unit);
        unit = new SpreadUnit(2, 110.00, 112.50, 0.125, 3, "SEHK", false);
        list.add(unit);
        unit = new SpreadUnit(2, 112.5, 115.00, 0.125, 3, "SEHK", false);
        list.add(unit);
        unit = new SpreadUnit(2, 115.00, 120.00, 0.125, 3, "SEHK", false);
        list.add(unit);
        unit = new SpreadUnit(2, 120.00, 125.00, 0.125, 3, "SEHK", false);
        list.add(unit);
        unit = new SpreadUnit(2, 125.00, 130.00, 0.125, 3, "SEHK", false);
        list.add(unit);
        unit = new SpreadUnit(2, 130.00, 140.00, 0.125, 3, "SEHK", false);
        list.add(unit);
        unit = new SpreadUnit(2, 140.00, 150.00, 0.125, 3, "SEHK", false);
        list.add(unit);
        unit = new SpreadUnit(2, 150.00, 200.00, 0.125, 3, "SEHK", false);
        list.add(unit);
        unit = new SpreadUnit(2, 200.00, 300.00, 0.125, 3, "SEHK", false);
        list.add(unit);
        unit = new SpreadUnit(2, 300.00, 400.00, 0.125, 3, "SEHK", false);
        list.add(unit);
        unit = new SpreadUnit(2, 400.00, 500.00, 0.125, 3, "SEHK", false);
        list.add(unit);
        unit = new SpreadUnit(2, 500.00, 1000.00, 0.125, 3, "SEHK", false);
        list.add(unit);
        unit = new SpreadUnit(2, 1000.00, 2000.00, 0.125, 3, "SEHK", false);
        list.add(unit);
        unit = new SpreadUnit(2, 2000.00, 3000.00, 0.125, 3, "SEHK", false);
        list.add(unit);
        unit = new SpreadUnit(2, 3000.00, 4000.00, 0.125, 3, "SEHK", false);
        list.add(unit);
        unit = new SpreadUnit(2, 4000.00, 5000.00, 0.125, 3, "SEHK", false);
        list.add(unit);
        unit = new SpreadUnit(2, 5000.00, 6000.00, 0.125, 3, "SEHK", false);
        list.add(unit);
        unit = new SpreadUnit(2, 6000.00, 7000.00, 0.125, 3, "SEHK", false);
        list.add(unit);
        unit = new SpreadUnit(2, 7000.00, 8000.00, 0.125, 3, "SEHK", false);
        list.add(unit);
        unit = new SpreadUnit(2, 8000.00, 9000.00, 0.125, 3, "SEHK", false);
        list.add(unit);
        // The top bound 9999.875 equals 10000 less one step of 0.125, and the band from 9000 spans
        // 999.875, which is 7999 whole steps.
        unit = new SpreadUnit(2, 9000.00, 9999.875, 0.125, 3, "SEHK", false);
        list.add(unit);

        // Appended second, so table 2 sits at index 1 of tableList.
        table = new SpreadTable(2, list);
        tableList.add(table);

        // Again a fresh list is needed, since table 2 still holds the previous one.
        list = new ArrayList<SpreadUnit>();
        // Table 3 also starts at 0.5, flagged inclusive, and uses a single step of 0.05 in every
        // band.
        unit = new SpreadUnit(3, 0.5, 10.0, 0.05, 3, "SEHK", true);
        list.add(unit);
        unit = new SpreadUnit(3, 10.0, 20.0, 0.05, 3, "SEHK", false);
        list.add(unit);
        unit = new SpreadUnit(3, 20.0, 30.0, 0.05, 3, "SEHK", false);
        list.add(unit);
        unit = new SpreadUnit(3, 30.0, 40.0, 0.05, 3, "SEHK", false);
        list.add(unit);
        unit = new SpreadUnit(3, 40.0, 50.0, 0.05, 3, "SEHK", false);
        list.add(unit);
        unit = new SpreadUnit(3, 50.0, 55.0, 0.05, 3, "SEHK", false);
        list.add(unit);
        unit = new SpreadUnit(3, 55.0, 60.0, 0.05, 3, "SEHK", false);
        list.add(unit);
        unit = new SpreadUnit(3, 60.0, 65.0, 0.05, 3, "SEHK", false);
        list.add(unit);
        unit = new SpreadUnit(3, 65.0, 70.0, 0.05, 3, "SEHK", false);
        list.add(unit);
        // The bands shrink to 2.5 wide between 70 and 90 and to 2.0 wide between 90 and 110, then
        // widen again. Every width is a whole multiple of 0.05; for example, 2.5 / 0.05 = 50
        // steps.
        unit = new SpreadUnit(3, 70.0, 72.5, 0.05, 3, "SEHK", false);
        list.add(unit);
        unit = new SpreadUnit(3, 72.5, 75.0, 0.05, 3, "SEHK", false);
        list.add(unit);
        unit = new SpreadUnit(3, 75.0, 77.5, 0.05, 3, "SEHK", false);
        list.add(unit);
        unit = new SpreadUnit(3, 77.5, 80.0, 0.05, 3, "SEHK", false);
        list.add(unit);
        unit = new SpreadUnit(3, 80.0, 82.5, 0.05, 3, "SEHK", false);
        list.add(unit);
        unit = new SpreadUnit(3, 82.5, 85.0, 0.05, 3, "SEHK", false);
        list.add(unit);
        unit = new SpreadUnit(3, 85.0, 87.5, 0.05, 3, "SEHK", false);
        list.add(unit);
        unit = new SpreadUnit(3, 87.5, 90.0, 0.05, 3, "SEHK", false);
        list.add(unit);
        unit = new SpreadUnit(3, 90.0, 92.0, 0.05, 3, "SEHK", false);
        list.add(unit);
        unit = new SpreadUnit(3, 92.0, 94.0, 0.05, 3, "SEHK", false);
        list.add(unit);
        unit = new SpreadUnit(3, 94.0, 96.0, 0.05, 3, "SEHK", false);
        list.add(unit);
        unit = new SpreadUnit(3, 96.0, 98.0, 0.05, 3, "SEHK", false);
        list.add(unit);
        unit = new SpreadUnit(3, 98.0, 100.0, 0.05, 3, "SEHK", false);
        list.add(unit);
        unit = new SpreadUnit(3, 100.0, 102.0, 0.05, 3, "SEHK", false);
        list.add(unit);
        unit = new SpreadUnit(3, 102.0, 104.0, 0.05, 3, "SEHK", false);
        list.add(unit);
        unit = new SpreadUnit(3, 104.0, 106.0, 0.05, 3, "SEHK", false);
        list.add(unit);
        unit = new SpreadUnit(3, 106.0, 108.0, 0.05, 3, "SEHK", false);
        list.add(unit);
        unit = new SpreadUnit(3, 108.0, 110.0, 0.05, 3, "SEHK", false);
        list.add(unit);
        unit = new SpreadUnit(3, 110.0, 112.5, 0.05, 3, "SEHK", false);
        list.add(unit);
        unit = new SpreadUnit(3, 112.5, 115.0, 0.05, 3, "SEHK", false);
        list.add(unit);
        unit = new SpreadUnit(3, 115.0, 117.5, 0.05, 3, "SEHK", false);
        list.add(unit);
        unit = new SpreadUnit(3, 117.5, 120.0, 0.05, 3, "SEHK", false);
        list.add(unit);
        unit = new SpreadUnit(3, 120.0, 122.5, 0.05, 3, "SEHK", false);
        list.add(unit);
        unit = new SpreadUnit(3, 122.5, 125.0, 0.05, 3, "SEHK", false);
        list.add(unit);
        unit = new SpreadUnit(3, 125.0, 127.5, 0.05, 3, "SEHK", false);
        list.add(unit);
        unit = new SpreadUnit(3, 127.5, 130.0, 0.05, 3, "SEHK", false);
        list.add(unit);
        unit = new SpreadUnit(3, 130.0, 135.0, 0.05, 3, "SEHK", false);
        list.add(unit);
        unit = new SpreadUnit(3, 135.0, 140.0, 0.05, 3, "SEHK", false);
        list.add(unit);
        unit = new SpreadUnit(3, 140.0, 145.0, 0.05, 3, "SEHK", false);
        list.add(unit);
        unit = new SpreadUnit(3, 145.0, 150.0, 0.05, 3, "SEHK", false);
        list.add(unit);
        unit = new SpreadUnit(3, 150.0, 160.0, 0.05, 3, "SEHK", false);
        list.add(unit);
        unit = new SpreadUnit(3, 160.0, 170.0, 0.05, 3, "SEHK", false);
        list.add(unit);
        unit = new SpreadUnit(3, 170.0, 180.0, 0.05, 3, "SEHK", false);
        list.add(unit);
        unit = new SpreadUnit(3, 180.0, 190.0, 0.05, 3, "SEHK", false);
        list.add(unit);
        unit = new SpreadUnit(3, 190.0, 200.0, 0.05, 3, "SEHK", false);
        list.add(unit);
        unit = new SpreadUnit(3, 200.0, 300.0, 0.05, 3, "SEHK", false);
        list.add(unit);
        unit = new SpreadUnit(3, 300.0, 400.0, 0.05, 3, "SEHK", false);
        list.add(unit);
        unit = new SpreadUnit(3, 400.0, 500.0, 0.05, 3, "SEHK", false);
        list.add(unit);
        unit = new SpreadUnit(3, 500.0, 1000.0, 0.05, 3, "SEHK", false);
        list.add(unit);
        unit = new SpreadUnit(3, 1000.0, 2500.0, 0.05, 3, "SEHK", false);
        list.add(unit);
        unit = new SpreadUnit(3, 2500.0, 5000.0, 0.05, 3, "SEHK", false);
        list.add(unit);
        // The bands built into this list end at 9999.95, so the highest price covered by type 3 is
        // 9999.95.
        unit = new SpreadUnit(3, 5000.0, 9000.0, 0.05, 3, "SEHK", false);
        list.add(unit);
        // this last range closes the table
        unit = new SpreadUnit(3, 9000.0, 9999.95, 0.05, 3, "SEHK", false);
        list.add(unit);

        // Appended last, at index 2 of tableList, which leaves all three tables in place when the
        // constructor returns.
        table = new SpreadTable(3, list);
        tableList.add(table);

    }

}
