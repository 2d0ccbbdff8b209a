/*
 * Runs the quote screen as a user who is not logged in and presses "+" four times. The first press
 * adds 700 after a confirm, the second hits the duplicate check, and the third is refused for a
 * code without a name. The last comes after the watch list has been filled to 20 directly, and the
 * list's size shows the add was refused.
 */
package com.talrotia.android.quote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dorravio.android.R;
import com.talrotia.launcher.Launcher;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** "+" adds the shown stock to the watch list: confirm, duplicate, unknown code and a full list. */
@RunWith(RobolectricTestRunner.class)
public class AddToWatchListTest {

	@SuppressWarnings("unchecked")
	@Test
	public void addWithItsChecks() throws Exception {
		Launcher l = QuoteSteps.openQuote(null, null);
		QuoteSteps.enterCode(l, "700");
		assertTrue(QuoteSteps.waitText(l, "codename", "騰訊控股", 20000));
		l.step("click add_protfolio");
		assertTrue(l.waitFor(QuoteSteps.str(R.string.add_confirm), 5000));
		l.step("click " + QuoteSteps.str(R.string.confirm));
		// This is the list the "+" checks read. The test grows it further down so that the next
		// add reaches the 20-code limit.
		List<String> list = (List<String>) QuoteSteps.stat("com.talrotia.global.MQS", "watchListCode");
		assertTrue(list.contains("700"));
		l.step("click add_protfolio");
		assertTrue(l.waitFor(QuoteSteps.str(R.string.code_exist), 5000));
		l.step("click " + QuoteSteps.str(R.string.confirm));
		// a code whose name does not resolve cannot be added
		QuoteSteps.enterCode(l, "99999");
		assertTrue(QuoteSteps.waitText(l, "codename", "99999", 20000));
		l.step("click add_protfolio");
		assertTrue(l.waitFor(QuoteSteps.str(R.string.invalid_cannot_add), 5000));
		l.step("click " + QuoteSteps.str(R.string.confirm));
		// a full list (20 codes) takes no more
		for (int c = 1; list.size() < 20; c++) if (!list.contains(String.valueOf(c))) list.add(String.valueOf(c));
		QuoteSteps.enterCode(l, "388");
		assertTrue(QuoteSteps.waitText(l, "codename", "香港交易所", 20000));
		l.step("click add_protfolio");
		assertTrue(l.waitFor(QuoteSteps.str(R.string.max_code_reach), 5000));
		// The refused add leaves the size unchanged.
		assertEquals(20, list.size());
		l.stop();
	}
}
