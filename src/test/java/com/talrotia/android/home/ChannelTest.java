/*
 * Opens the channel list through menu 17 and checks where its entries lead. Entry 2 starts a dial
 * intent carrying its phone number. Entry 1 starts the Tv activity with the stream address in the
 * "url" extra.
 */
package com.talrotia.android.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.talrotia.launcher.Launcher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

/** The TV channel list from the menu XML; a video opens the player, a phone entry the dialer. */
@RunWith(RobolectricTestRunner.class)
public class ChannelTest {

	@Test
	public void listsChannelsAndOpensThem() throws Exception {
		Launcher l = AccountSteps.start();
		l.step("menu 17");
		assertTrue(AccountSteps.waitForList(l, "channel_listview", 3, 10000));
		// Kept before the tap because the dial intent is only recorded on the activity that
		// started it; it is not launched, so this activity stays current for the next tap.
		Activity main = l.current();
		l.step("item channel_listview 2");
		Intent dial = Shadows.shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:+85221234567", dial.getDataString());
		l.step("item channel_listview 1");
		assertTrue(l.waitForActivity("Tv", 5000));
		assertEquals("rtsp://127.0.0.1:18554/vod/commentary", l.current().getIntent().getStringExtra("url"));
		l.stop();
	}
}
