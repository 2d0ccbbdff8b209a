/*
 * Opens each entry of the More menu while logged out and checks what it shows. The website and
 * about pages are checked by the URL last loaded into their web view, and the disclaimer by its
 * Confirm button. The branch page is checked by the branches on its map overlay. It then logs in,
 * so the cash deposit entry, absent before, can be opened and checked by its title.
 */
package com.talrotia.android.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.webkit.WebView;

import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapView;
import com.talrotia.android.home.AccountSteps;
import com.talrotia.launcher.Launcher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

/** The More page: website, about, disclaimer, branch map; the account service pages only when logged in. */
@RunWith(RobolectricTestRunner.class)
public class MoreTest {

	@Test
	public void opensPagesMapAndServicePages() throws Exception {
		Launcher l = AccountSteps.start();
		try {
			l.step("menu 15");
			// find returns null when no view with that id is present, which is what is expected
			// here before any login.
			assertNull("service pages need a login", l.find("cash_deposit"));
			l.step("click more_website");
			assertTrue(l.waitFor("myWebView", 5000));
			// The shadow records the last URL handed to the web view, so the check does not depend
			// on the page actually rendering.
			assertEquals("http://127.0.0.1:18080/website", Shadows.shadowOf((WebView) l.find("myWebView")).getLastLoadedUrl());
			l.step("click newsContent_returnbutton");
			l.step("click more_about_us");
			assertTrue(l.waitFor("myWebView", 5000));
			assertEquals("http://127.0.0.1:18080/aboutus", Shadows.shadowOf((WebView) l.find("myWebView")).getLastLoadedUrl());
			l.step("click newsContent_returnbutton");
			l.step("click more_disclaimer");
			assertTrue(l.waitFor("Confirm", 5000));
			l.step("click Confirm");

			l.step("click more_branch");
			assertTrue(l.waitForActivity("CompanySiteActivity", 10000));
			// The wait gives the map activity time to add its overlay before get(0) reads it.
			l.run(3000);
			MapView map = (MapView) l.find("mapview01");
			ItemizedOverlay<?> branches = (ItemizedOverlay<?>) map.getOverlays().get(0);
			assertEquals(3, branches.size());
			String name = branches.getItem(1).getTitle();
			// The second of the three branches may carry its Chinese or its English title, so
			// either form is accepted.
			assertTrue(name, name.equals("旺角分行") || name.equals("Mong Kok Branch"));
			l.step("click newsContent_returnbutton");
			l.step("menu 0");
			AccountSteps.login(l, "trader1", "trade1234");
			l.step("menu 15");
			l.step("click cash_deposit");
			assertTrue(l.waitFor("myWebView", 5000));
			assertEquals("Cash deposit", ((com.talrotia.components.TransTextView) l.find("title")).getText());
			AccountSteps.logout(l);
		} finally {
			AccountSteps.end(l);
		}
	}
}
