/*
 * Builds the indicator maps for a chart. tiHandler flattens the main chart's per-date bars into
 * parallel price lists. For each requested indicator name it then looks up or creates a
 * calculator, gives it the lists and stores the formatted map in the chart's whole-indicator map.
 * Calculators are cached in a static map by full name, so parameters passed later for a name that
 * is already cached are not applied. Both public handler methods are synchronized on the class, so
 * only one run happens at a time.
 */
package com.talrotia.chart.ui.ti;

import com.talrotia.chart.ui.ti.parameter.BBollParameter;
import com.talrotia.chart.ui.ti.parameter.BWParameter;
import com.talrotia.chart.ui.ti.parameter.DmiParameter;
import com.talrotia.chart.ui.ti.parameter.EnvParameter;
import com.talrotia.chart.ui.ti.parameter.MaParameter;
import com.talrotia.chart.ui.ti.parameter.MacdParameter;
import com.talrotia.chart.ui.ti.parameter.MomParameter;
import com.talrotia.chart.ui.ti.parameter.ObvParameter;
import com.talrotia.chart.ui.ti.parameter.PBParameter;
import com.talrotia.chart.ui.ti.parameter.RocParameter;
import com.talrotia.chart.ui.ti.parameter.SarParameter;
import com.talrotia.chart.ui.ti.parameter.SriParameter;
import com.talrotia.chart.ui.ti.parameter.StcParameter;
import com.talrotia.chart.ui.ti.parameter.VolParameter;
import com.talrotia.chart.ui.ti.parameter.WillianParameter;
import com.talrotia.storage.struct.fieldstruct.chartstruct.ChartData;
import com.talrotia.storage.struct.fieldstruct.chartstruct.ChartMainMap;
import com.talrotia.storage.struct.fieldstruct.chartstruct.ChartMainStruct;
import com.talrotia.storage.struct.fieldstruct.chartstruct.ChartTIMap;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class TiChandler {
    /**
     * Keyed by the full name, such as "SMA_1", so two names with the same prefix get separate
     * calculators; no entry is removed in this class.
     */
    private static Map<String, Calculator> tiMap = new ConcurrentHashMap<String, Calculator>();
    /**
     * Read and written only through getTime and setTime.
     */
    private static long lTime = 0;

    public static synchronized void tiHandler(final boolean bClear, final ChartData chartData4Storage,
                                              Map<String, Object[]> tiParas) {
        // Any exception, including a null chart data or main map, ends the run silently and leaves
        // whatever was already put into wholeTiMap.
        try {
            ChartMainMap data4MainChart = chartData4Storage.getMainMap();
            OriginalData originalData = new OriginalData();
            List dateList = new ArrayList();
            List openList = new ArrayList();
            List highList = new ArrayList();
            List lowList = new ArrayList();
            List closeList = new ArrayList();
            List volumeList = new ArrayList();

            // The lists are attached before they are filled, and every calculator in this run
            // shares these same list objects.
            originalData.setHighList(highList);
            originalData.setLowList(lowList);
            originalData.setOpenList(openList);
            originalData.setCloseList(closeList);
            originalData.setVolumeList(volumeList);
            originalData.setTimeList(dateList);

            // Bars are taken in the main map's key-iteration order, so the lists follow that
            // order.
            for (String date : data4MainChart.getMap().keySet()) {
                ChartMainStruct oneData = data4MainChart.getMap().get(date);
                // A bar with any zero field, volume included, is skipped in full, so the six lists
                // keep the same length and stay aligned by index.
                if (oneData.getHigh() == 0 || oneData.getLow() == 0 || oneData.getOpen() == 0 || oneData.getClose() == 0 || oneData.getVolume() == 0)
                    continue;

                dateList.add(date);
                highList.add(oneData.getHigh());
                lowList.add(oneData.getLow());
                openList.add(oneData.getOpen());
                closeList.add(oneData.getClose());
                volumeList.add(oneData.getVolume());
            }

            Map<String, ChartTIMap> wholeTiMap = chartData4Storage.getWholeTiMap();
            // Without bClear, maps for names not requested this time stay in place, and requested
            // names are overwritten.
            if (bClear)
                wholeTiMap.clear();

            for (String tiName : tiParas.keySet()) {
                Calculator calculator = tiMap.get(tiName);
                // A name with an unknown prefix gives null and is not cached, so it is tried again
                // on the next call and adds nothing.
                if (calculator == null) {
                    calculator = createCalculator(tiName, tiParas.get(tiName));
                    if (calculator != null)
                        tiMap.put(tiName, calculator);
                }

                if (calculator != null) {
                    TiCalculator cal = calculator.cal;
                    // The calculator keeps this data after the call, until the next run replaces
                    // it.
                    cal.setOringalData(originalData);
                    ChartTIMap tiMap = cal.Format();
                    tiMap.setIsUpdate(true);
                    wholeTiMap.put(tiName, tiMap);
                }

            }
        } catch (Exception e) {
        }
    }

    /**
     * The part before the first underscore picks the indicator, ignoring case, so "rsi_2" makes an
     * RSI calculator. paras are read by position, and a shorter array throws an
     * ArrayIndexOutOfBoundsException that ends up in tiHandler's catch. The first constructor
     * argument is stored as the Calculator's index.
     */
    private static Calculator createCalculator(String sTiName, Object[] paras) {
        Calculator c = null;
        String s = sTiName.split("_")[0];
        if (s.equalsIgnoreCase("MACD")) {
            c = new Calculator(11, sTiName, new MacdCalculator(new MacdParameter(parseInt(paras[0]), parseInt(paras[1]), parseInt(paras[2]))));
        } else if (s.equalsIgnoreCase("SMA")) {
            // SMA reads eleven entries: six ints followed by five booleans.
            c = new Calculator(2, sTiName, new SmaCalculator(new MaParameter(parseInt(paras[0]), parseInt(paras[1]), parseInt(paras[2]), parseInt(paras[3]), parseInt(paras[4]), parseInt(paras[5]), parseBln(paras[6]), parseBln(paras[7]), parseBln(paras[8]), parseBln(paras[9]), parseBln(paras[10]))));
        } else if (s.equalsIgnoreCase("SAR")) {
            c = new Calculator(1, sTiName, new SarCalculator(new SarParameter(parseDbe(paras[0]), parseDbe(paras[1]))));
        } else if (s.equalsIgnoreCase("RSI")) {
            c = new Calculator(3, sTiName, new SriCalculator(new SriParameter(parseInt(paras[0]), parseBln(paras[1]), parseInt(paras[2]))));
        } else if (s.equalsIgnoreCase("BB")) {
            c = new Calculator(4, sTiName, new BBollCalculator(new BBollParameter(parseInt(paras[0]), parseDbe(paras[1]))));
        } else if (s.equalsIgnoreCase("VOL")) {
            c = new Calculator(5, sTiName, new VolCalculator(new VolParameter(parseInt(paras[0]), parseBln(paras[1]), parseInt(paras[2]))));
        } else if (s.equalsIgnoreCase("OBV")) {
            c = new Calculator(6, sTiName, new ObvCalculator(new ObvParameter(parseBln(paras[0]))));
        } else if (s.equalsIgnoreCase("ROC")) {
            c = new Calculator(7, sTiName, new RocCalculator(new RocParameter(parseInt(paras[0]))));
        } else if (s.equalsIgnoreCase("MOM")) {
            c = new Calculator(8, sTiName, new MomCalculator(new MomParameter(parseInt(paras[0]))));
        } else if (s.equalsIgnoreCase("DMI")) {
            c = new Calculator(9, sTiName, new DmiCalculator(new DmiParameter(parseInt(paras[0]), parseBln(paras[1]))));
        } else if (s.equalsIgnoreCase("STC")) {
            c = new Calculator(10, sTiName, new StcCalculator(new StcParameter(parseInt(paras[0]), parseInt(paras[1]), parseInt(paras[2]), parseInt(paras[3]), parseInt(paras[4]))));
        } else if (s.equalsIgnoreCase("ENV")) {
            c = new Calculator(12, sTiName, new EnvCalculator(new EnvParameter(parseInt(paras[0]), parseDbe(paras[1]))));
        } else if (s.equalsIgnoreCase("BW")) {
            c = new Calculator(13, sTiName, new BWCalculator(new BWParameter(parseInt(paras[0]), parseDbe(paras[1]))));
        } else if (s.equalsIgnoreCase("PB")) {
            c = new Calculator(14, sTiName, new PBCalculator(new PBParameter(parseInt(paras[0]), parseDbe(paras[1]))));
        } else if (s.equalsIgnoreCase("WILL")) {
            c = new Calculator(14, sTiName, new WilliamCalcultor(new WillianParameter(parseInt(paras[0]), parseInt(paras[1]), parseBln(paras[2]))));
        }
        return c;
    }

    /**
     * A null or unparsable value becomes 0; "12" gives 12, but "12.5" gives 0.
     */
    private static int parseInt(Object o) {
        int i = 0;
        if (o != null) {
            try {
                i = Integer.parseInt(o.toString());
            } catch (Exception e) {
                i = 0;
            }
        }
        return i;
    }

    /**
     * Only "true", in any case, gives true; null and every other text give false.
     */
    private static boolean parseBln(Object o) {
        boolean b = false;
        if (o != null) {
            try {
                b = Boolean.parseBoolean(o.toString());
            } catch (Exception e) {
                b = false;
            }
        }
        return b;
    }

    /**
     * A null or unparsable value becomes 0.0; "0.02" gives 0.02.
     */
    private static double parseDbe(Object o) {
        double d = 0;
        if (o != null) {
            try {
                d = Double.parseDouble(o.toString());
            } catch (Exception e) {
                d = 0;
            }
        }
        return d;
    }

    public static synchronized void TiHnaler(final boolean bClear, final ChartData chartData4Storage, Set<String> tiNamesSet) {

    }

    public static long getTime() {
        return lTime;
    }

    public static void setTime(long time) {
        lTime = time;
    }

    /**
     * Returns a calculator only after tiHandler has created one for that exact name; a null or
     * unknown name gives null.
     */
    public static TiCalculator getCalculator(String tiName) {
        if (tiName == null)
            return null;
        if (tiMap.containsKey(tiName))
            return tiMap.get(tiName).cal;
        return null;
    }

    /**
     * Pairs a calculator with its full name and the number chosen in createCalculator; only cal is
     * read in this class.
     */
    private static class Calculator {
        public Calculator(int index, String tiName, TiCalculator cal) {
            this.index = index;
            this.tiName = tiName;
            this.cal = cal;
        }

        public int index = 0;
        public String tiName = null;
        public TiCalculator cal = null;
    }

}
