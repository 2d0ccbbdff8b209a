/*
 * Builds a twelve-bar series from CLOSE and feeds it to each indicator calculator, checking chosen
 * points against hand-worked values. Each bar's open equals its close, the high and low sit half a
 * point either side, and volume rises by 1000 a bar. line() gives a calculator a fresh series and
 * returns one of its output lists. Tests that need several lists call setOringalData and GetTIdata
 * directly. Points before an indicator has enough bars are expected as null, not zero.
 */
package com.talrotia.chart.ui.ti;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.talrotia.chart.ui.ti.parameter.BBollParameter;
import com.talrotia.chart.ui.ti.parameter.MaParameter;
import com.talrotia.chart.ui.ti.parameter.MacdParameter;
import com.talrotia.chart.ui.ti.parameter.ObvParameter;
import com.talrotia.chart.ui.ti.parameter.RocParameter;
import com.talrotia.chart.ui.ti.parameter.SarParameter;
import com.talrotia.chart.ui.ti.parameter.SriParameter;
import com.talrotia.chart.ui.ti.parameter.WillianParameter;
import com.talrotia.storage.struct.fieldstruct.chartstruct.ChartTIMap;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/** The rules of the chart's indicator calculators, on a 12-bar series that rises, falls and rises again. */
public class IndicatorRulesTest {

	/**
	 * Rises from 10 to 14 at index 4, falls to 11 at index 7, then climbs to 15. Trend indicators
	 * therefore meet both an up run and a reversal.
	 */
	static final double[] CLOSE = {10, 11, 12, 13, 14, 13, 12, 11, 12, 13, 14, 15};

	static OriginalData data() {
		OriginalData d = new OriginalData();
		List<String> t = new ArrayList<String>();
		List<Double> o = new ArrayList<Double>(), h = new ArrayList<Double>(), l = new ArrayList<Double>(), c = new ArrayList<Double>();
		List<Long> v = new ArrayList<Long>();
		for (int i = 0; i < CLOSE.length; i++) {
			// Times are consecutive days in yyyyMMdd form; Format uses them as the keys of each
			// line.
			t.add(String.format("202601%02d", i + 1));
			o.add(CLOSE[i]); h.add(CLOSE[i] + 0.5); l.add(CLOSE[i] - 0.5); c.add(CLOSE[i]);
			// Bar i has volume 1000*(i+1), so bar 1 has 2000 and bar 5 has 6000, the numbers the
			// OBV test works with.
			v.add(1000L * (i + 1));
		}
		d.setTimeList(t); d.setOpenList(o); d.setHighList(h); d.setLowList(l); d.setCloseList(c); d.setVolumeList(v);
		return d;
	}

	static List<Double> line(TiCalculator c, int i) {
		// A new series on every call, so no calculator sees lists changed by another.
		c.setOringalData(data());
		return c.GetTIdata()[i];
	}

	@Test
	public void movingAveragesOfEachType() {
		List<Double> sma = line(new SmaCalculator(new MaParameter(3, 5, 10, 20, 50, 0, true, false, false, false, false)), 0);
		assertNull(sma.get(1));                       // no value before a full window
		assertEquals(11.0, sma.get(2), 1e-9);         // (10+11+12)/3
		assertEquals(40 / 3.0, sma.get(5), 1e-9);     // (13+14+13)/3
		// Only the sixth argument differs from the call above: 1 selects the exponential average
		// and, below, 2 the weighted one.
		List<Double> ema = line(new SmaCalculator(new MaParameter(3, 5, 10, 20, 50, 1, true, false, false, false, false)), 0);
		assertEquals(10.0, ema.get(0), 1e-9);         // seeded with the first close
		assertEquals(10.5, ema.get(1), 1e-9);         // factor 2/(3+1)
		List<Double> wma = line(new SmaCalculator(new MaParameter(3, 5, 10, 20, 50, 2, true, false, false, false, false)), 0);
		assertEquals((10 + 2 * 11 + 3 * 12) / 6.0, wma.get(2), 1e-9); // newest weighs most
	}

	@Test
	public void bollingerBandsAreMeanPlusMinusDeviations() {
		BBollCalculator bb = new BBollCalculator(new BBollParameter(5, 2));
		bb.setOringalData(data());
		List[] r = bb.GetTIdata();
		// Closes 10 to 14 have mean 12. Their squared deviations are 4+1+0+1+4=10, and 10/5=2, so
		// the deviation is √2. Width 2 then puts the bands at about 9.17 and 14.83.
		double sd = Math.sqrt(2);                     // population deviation of 10..14
		assertEquals(12 - 2 * sd, (Double) r[0].get(4), 1e-9);
		assertEquals(12.0, (Double) r[1].get(4), 1e-9);
		assertEquals(12 + 2 * sd, (Double) r[2].get(4), 1e-9);
	}

	@Test
	public void sarStartsAtTheLowAcceleratesAndFlipsToTheExtremeHigh() {
		List<Double> sar = line(new SarCalculator(new SarParameter()), 0);
		assertEquals(9.5, sar.get(0), 1e-9);          // lowest low of the up trend
		// Worked: 9.5 + 0.04×3 = 9.62.
		assertEquals(9.5 + 0.04 * (12.5 - 9.5), sar.get(3), 1e-9); // factor 0.02, grown by 0.02 at the new high
		assertEquals(14.5, sar.get(7), 1e-9);         // the fall through the SAR flips it to the highest high
		assertTrue(sar.get(8) < sar.get(7));          // and it then follows the price down
		List<Double> slow = line(new SarCalculator(new SarParameter(0.01, 0.2)), 0);
		// Worked: 0.01 plus one 0.02 step is 0.03, so 9.5 + 0.09 = 9.59.
		assertEquals(9.5 + 0.03 * (12.5 - 9.5), slow.get(3), 1e-9); // the minimum speed is the starting factor
	}

	@Test
	public void obvAddsVolumeOnUpDaysAndSubtractsOnDownDays() {
		List<Double> obv = line(new ObvCalculator(new ObvParameter(false)), 0);
		assertEquals(0.0, obv.get(0), 1e-9);
		// Bars 1 to 4 each close above the bar before, so their volumes add up to 14000. Bar 5
		// closes lower and takes off its 6000, leaving 8000.
		assertEquals(2000 + 3000 + 4000 + 5000, obv.get(4), 1e-9);
		assertEquals(14000 - 6000, obv.get(5), 1e-9);
	}

	@Test
	public void rocIsThePercentChangeOverTheInterval() {
		List<Double> roc = line(new RocCalculator(new RocParameter(2)), 0);
		assertNull(roc.get(1));
		assertEquals(20.0, roc.get(2), 1e-9);         // 12 against 10
		assertEquals(-15.384615384615387, roc.get(7), 1e-9); // 11 against 13
	}

	@Test
	public void macdIsFastLessSlowEmaWithItsSignalAndDifference() {
		MacdCalculator c = new MacdCalculator(new MacdParameter(2, 3, 2));
		c.setOringalData(data());
		List<Double>[] r = c.GetTIdata();
		// The first bar has no MACD; the lists start one bar in.
		assertNull(r[0].get(0));
		assertEquals(32 / 3.0 - 10.5, r[0].get(1), 1e-9); // EMA(2) 10+1*2/3 less EMA(3) 10+1/2
		assertEquals(r[0].get(1), r[1].get(1), 1e-9);      // the signal line starts at the MACD
		// The difference is still null on the bar where the signal line starts, and defined by bar
		// 5.
		assertNull(r[2].get(1));
		assertEquals(r[0].get(5) - r[1].get(5), r[2].get(5), 1e-9);
		assertEquals(0.0, r[3].get(5), 0);
	}

	@Test
	public void rsiStartsAtTheFirstWindowWithALoss() {
		List<Double> rsi = line(new SriCalculator(new SriParameter(3, false, 5)), 0);
		assertNull(rsi.get(4));                       // the windows from 10 and from 11 only rise
		// Worked: the average gain is 2/3 and the average loss 1/3, so RS is 2 and 100 − 100/3 =
		// 66.67.
		assertEquals(200 / 3.0, rsi.get(5), 1e-9);    // window 12,13,14,13: gains 1+1, loss 1
	}

	@Test
	public void williamsRIsTheCloseWithinTheRangeOfTheLastDays() {
		List<Double> will = line(new WilliamCalcultor(new WillianParameter(3, 2, false)), 0);
		assertNull(will.get(1));
		// Worked: bars 2 to 4 span 11.5 to 14.5, a range of 3. (14.5−14)/3 × −100 gives −16.67.
		assertEquals(-50 / 3.0, will.get(4), 1e-9);   // close 14 in 11.5..14.5
		// Worked: (13.5−11)/3 × −100 gives −83.33.
		assertEquals(-250 / 3.0, will.get(7), 1e-9);  // close 11 in 10.5..13.5
	}

	@Test
	public void formatPutsTheLinesOnTheLatestDates() {
		SmaCalculator c = new SmaCalculator(new MaParameter(3, 5, 10, 20, 50, 0, true, false, false, false, false));
		c.setOringalData(data());
		ChartTIMap m = c.Format();
		// The last SMA value, (13+14+15)/3 = 14, must appear under the last bar's time in the
		// first line, named Sma1.
		assertEquals(14.0, m.getChartTiMap().get("Sma1").getTiLineMap().get("20260112").getValue(), 1e-9);
	}
}
