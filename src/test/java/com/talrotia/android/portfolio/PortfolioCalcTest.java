/*
 * Checks the portfolio sums and the parsing of server replies without any screen. The row helper
 * fills a PorDataStruct the way the portfolio does, and holdingsAndTotals feeds a map of such rows
 * to calculatePortfolioData. That map includes a row being deleted, a row without holdings and a
 * code with no row. serverLists passes comma-separated sync lines and a JSON name reply through
 * IQPortfolioFormatter.
 */
package com.talrotia.android.portfolio;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.talrotia.android.formatter.IQPortfolioFormatter;
import com.talrotia.global.PortfolioCaculateUtil;
import com.talrotia.storage.struct.portfliostruct.PorDataStruct;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The IQ portfolio's sums (PortfolioCaculateUtil) and how it reads the server's lists (IQPortfolioFormatter). */
@RunWith(RobolectricTestRunner.class)
public class PortfolioCalcTest {

	static PorDataStruct row(String nominal, String hld, String avg, String fee) {
		PorDataStruct ds = new PorDataStruct();
		ds.setNominal(nominal);
		ds.setShrHld(hld);
		ds.setPriceAvg(avg);
		ds.setHandingfee(fee);
		// The cost has to be stored first, because the next line's getPL reads it back through
		// getCost.
		ds.setCost(PortfolioCaculateUtil.getCost(hld, avg));
		ds.setLpl(PortfolioCaculateUtil.getPL(nominal, ds.getCost(), hld, fee));
		return ds;
	}

	@Test
	public void holdingsAndTotals() {
		assertEquals("1250.0", PortfolioCaculateUtil.getCost("100", "12.5"));
		assertEquals("", PortfolioCaculateUtil.getCost("", "12.5"));
		// (15 x 100) - 1250 - 20
		assertEquals("230.0", PortfolioCaculateUtil.getPL("15", "1250.0", "100", "20"));
		assertEquals("230.0", PortfolioCaculateUtil.getPL(row("15", "100", "12.5", "20")));
		// no price yet: no P/L, not minus the cost
		assertEquals("", PortfolioCaculateUtil.getPL("0", "1250.0", "100", "20"));
		// 230 / 1250 = 0.184, which is given as a percentage to one decimal place: 18.4.
		assertEquals("18.4", PortfolioCaculateUtil.getPL_Per("230.0", "1250.0"));
		// A zero cost yields an empty string instead of a division by zero.
		assertEquals("", PortfolioCaculateUtil.getPL_Per("230.0", "0"));

		Map<String, PorDataStruct> rows = new HashMap<String, PorDataStruct>();
		rows.put("700", row("400", "1000", "380", "50"));   // +19950
		rows.put("5", row("70", "2000", "72", "0"));        // -4000
		rows.put("388", row("300", "100", "290", ""));      // +1000, being deleted
		rows.put("1", row("50", "", "", ""));               // watched only
		// Only 700 and 5 count toward the totals. 388 is in the deleted list, "1" has no holding,
		// and "2" has no row in the map.
		PortfolioCaculateUtil.PortfolioEntity e = PortfolioCaculateUtil.calculatePortfolioData(
				Arrays.asList("700", "5", "388", "1", "2"), Arrays.asList("388"), rows);
		assertArrayEquals(new int[] {1, 0, 1}, e.upDownData);
		// 1000 x 380 plus 2000 x 72 = 524000.
		assertEquals(380000 + 144000, e.totalCost, 1e-9);
		assertEquals(400000 + 140000, e.totalPresentValue, 1e-9);
		// 19950 - 4000 = 15950, excluding 388's +1000 and leaving out the fee-free watched row.
		assertEquals(15950, e.totalPL, 1e-9);
		// 15950 / 524000 x 100 is about 3.04; the percentage is taken against the total cost.
		assertEquals(15950.0 / 524000 * 100, e.totalPL_Per, 1e-9);
	}

	@Test
	public void serverLists() {
		// Each line splits into seven fields: code, shares, average price, fee, date, a dash and
		// the order number. Empty fields become empty strings.
		ArrayList<HashMap<String, String>> sync = IQPortfolioFormatter.format4Sync(
				new ArrayList<String>(Arrays.asList("700,1000,380.0,50.0,12/12/2026,-,0", "5,,,,,-,1")));
		assertEquals("1000", sync.get(0).get("shrHld"));
		assertEquals("", sync.get(1).get("priceAvg"));
		assertEquals("1", sync.get(1).get("corderNO"));
		// a line with fewer than 7 fields (trailing empty ones are dropped) spoils the whole list
		assertNull(IQPortfolioFormatter.format4Sync(new ArrayList<String>(Arrays.asList("700,1000,380.0,50.0,12/12/2026,-,0", "5,,,,,,"))));

		// %s is filled with the second MultiQuote entry, so one reply carries two codes' names.
		String names = "[{\"Timestamp\":\"20261212\",\"MultiQuote\":[{\"Name\":\"騰訊控股\",\"NameEng\":\"TENCENT\"},%s]}]";
		// A Chinese name of "-" is still accepted, because the English name is present.
		assertEquals(Arrays.asList("騰訊控股", "TENCENT", "-", "HSBC"),
				new IQPortfolioFormatter().format4CodeName(String.format(names, "{\"Name\":\"-\",\"NameEng\":\"HSBC\"}")));
		// one code without any name: unknown code
		assertNull(new IQPortfolioFormatter().format4CodeName(String.format(names, "{\"Name\":\"--\",\"NameEng\":\"-\"}")));
	}
}
