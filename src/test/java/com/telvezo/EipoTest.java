package com.telvezo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.talrotia.launcher.Launcher;
import com.talrotia.utilities.APIConstants;
import com.telvezo.components.wheelkeyboard.WheelView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Apply for an IPO (disclaimer tick, quantity wheel, confirm), a second application for the same IPO is refused by
 * the server (RTN00402), the application is listed and cancelled after a confirmation. The e-IPO tab is a product
 * switch (APIConstants.IS_SHOW_EIPO, off in this build); the test turns it on.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EipoTest {
	@Test
	public void applyRefusedTwiceListAndCancel() throws Exception {
		Launcher l = TradeLogin.open();
		// The static switch is set after start-up but before menu 12 is opened, so the e-IPO tab
		// is shown; it stays set for the rest of the process.
		APIConstants.IS_SHOW_EIPO = true;
		l.step("menu 12");
		l.run(1000);
		l.step("click ipo_eipo");
		// Wheel index 1 is the 2,000-share quantity, which the listing check further down relies
		// on.
		apply(l, 1);
		assertTrue(l.waitFor("The application was received.", 10000));
		l.step("click button1");
		l.run(1000);
		// the server takes one application per IPO
		apply(l, 0);
		assertTrue(l.waitFor("You have already applied for this IPO.", 10000));
		l.step("click button1");
		l.step("click ipo_news_return");

		// the application is listed, and cancelled after a confirmation
		l.step("click btn_eipo_tab_app");
		// The row is found by its status, so only an application still in "Processing" matches.
		View app = TradeLogin.row(l, "app_list_view", "eipo_status", "Processing");
		assertNotNull(app);
		assertTrue(TradeLogin.cell(app, "eipo_stock").startsWith("02618"));
		// The quantity comes from the first application, at wheel index 1.
		assertEquals("2,000", TradeLogin.cell(app, "eipo_quantity"));
		app.findViewById(com.dorravio.android.R.id.eipo_detail_btn).performClick();
		assertEquals("Processing", TradeLogin.text(l, "eipo_detail_status", 10000));
		l.step("click btn_unsubscribe");
		assertTrue(l.waitFor("Cancel this application?", 3000));
		l.step("click OK");
		assertTrue(l.waitFor("The application was cancelled.", 10000));
	}

	/** opens the application of IPO 02618, accepts the disclaimer, picks a quantity on the wheel and applies */
	private static void apply(Launcher l, int wheelIndex) throws Exception {
		View row = TradeLogin.row(l, "sub_list_view", "eipo_sub_stockcode", "02618");
		assertNotNull(row);
		row.findViewById(com.dorravio.android.R.id.eipo_subscribe_btn).performClick();
		l.run(1000);
		// the disclaimer must be ticked before going on
		assertFalse(l.find("eipodisclaimer_confirm").isEnabled());
		l.step("click eipodisclaimer_agreement_checkBox");
		l.step("click eipodisclaimer_confirm");
		// Waits until the quantity field shows text, which means the disclaimer page has been
		// left.
		TradeLogin.text(l, "eipo_subscription_quantity", 10000);
		l.step("click eipo_subscription_quantity");
		l.run(500);
		((WheelView) l.find("wheel_quantity")).setCurrentItem(wheelIndex, true);
		l.run(1500);
		l.step("click wheel_ok");
		// Only index 1 has a known displayed value to check.
		if (wheelIndex == 1) assertEquals("2,000", TradeLogin.text(l, "eipo_subscription_quantity", 1000));
		l.step("click eipo_subscribe_btn");
		assertTrue(l.waitFor("Confirm the subscription?", 5000));
		l.step("click Confirm");
	}
}
