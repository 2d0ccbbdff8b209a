package com.telvezo.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The ticket's rules: price steps on the HK spread table (type 1), the price check, quantities in board lots. */
@RunWith(RobolectricTestRunner.class)
public class TradeRulesTest {
	/**
	 * Tolerance for comparing double prices, since tick arithmetic leaves rounding noise.
	 */
	private static final double E = 1e-9;

	@Test
	public void priceStepsFollowTheSpreadTable() {
		assertEquals(10.0, Util.getPriceUp(1, 9.99), E);
		// a band edge takes the higher band's tick going up and the lower band's going down
		assertEquals(10.02, Util.getPriceUp(1, 10.0), E);
		assertEquals(9.99, Util.getPriceDown(1, 10.0), E);
		// an off-tick price snaps to the tick, it does not skip one
		assertEquals(0.51, Util.getPriceUp(1, 0.503), E);
		assertEquals(10.0, Util.getPriceDown(1, 10.01), E);
		assertEquals(0.255, Util.getPriceUp(1, 0.25), E);
		// an unknown spread type leaves the price as it is
		assertEquals(3.3, Util.getPriceUp(9, 3.3), E);
	}

	@Test
	public void aPriceMustSitOnATickWithinTheRange() {
		assertTrue(Util.isValidPrice(1, 10.02));
		assertTrue(Util.isValidPrice(1, 320.2));
		// 10.01 misses the 0.02 tick that 10.0 steps up by, and 320.1 misses the 0.2 tick that
		// 320.2 sits on.
		assertFalse(Util.isValidPrice(1, 10.01));
		assertFalse(Util.isValidPrice(1, 320.1));
		// The range excludes both 0.005 and PRICE_MAX itself.
		assertFalse(Util.isValidPrice(1, 0.005));
		assertFalse(Util.isValidPrice(1, Util.PRICE_MAX));
		assertTrue(Util.isValidPrice(9, 10.01));
		// type 3 runs to the top of the range too
		assertTrue(Util.isValidPrice(3, 9500.05));
	}

	@Test
	public void ipoRatesAndRatiosKeepTheirFraction() {
		assertEquals("3.50", Util.getFormattedIpoRate("3.5"));
		assertEquals("62.50", Util.getFormattedIpoPercent("62.5"));
	}

	@Test
	public void quantitiesGoInBoardLots() {
		// An off-lot quantity snaps to the neighbouring lot, and an on-lot one moves a whole lot
		// (300 goes to 400 or 200). 0 stays 0.
		assertEquals(300, Util.getQtyUp(250, 100));
		assertEquals(400, Util.getQtyUp(300, 100));
		assertEquals(200, Util.getQtyDown(250, 100));
		assertEquals(200, Util.getQtyDown(300, 100));
		assertEquals(0, Util.getQtyDown(0, 100));
		assertTrue(Util.isValidQty(300, 100));
		assertFalse(Util.isValidQty(250, 100));
		assertFalse(Util.isValidQty(0, 100));
		// without a usable board lot any positive quantity passes
		assertTrue(Util.isValidQty(50, 0));
	}
}
