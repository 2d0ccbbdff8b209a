package com.talrotia.android.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.webkit.WebView;

import com.talrotia.launcher.Launcher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

/** The promotion list (menu XML "Others"); a page opens in the app and survives the screen being recreated. */
@RunWith(RobolectricTestRunner.class)
public class PromotionTest {

	@Test
	public void listsPromotionsAndOpensOne() throws Exception {
		Launcher l = AccountSteps.start();
		l.step("menu 18");
		assertTrue(AccountSteps.waitForList(l, "promotion_listview", 3, 10000));
		l.step("item promotion_listview 1");
		assertTrue(l.waitFor("myWebView", 5000));
		WebView web = (WebView) l.find("myWebView");
		assertEquals("http://127.0.0.1:18080/promo_page?id=2&title=Commission%20offer", Shadows.shadowOf(web).getLastLoadedUrl());
		// the system recreates the screen with the page on it, e.g. on a rotation
		l.recreate();
		assertEquals("MainActivity", l.current().getClass().getSimpleName());
		l.stop();
	}
}
