/*
 * Starts the app's GCM intent service with a receive intent carrying a message and the IPO type
 * id. It finds the notification that results by its ticker text and fires that notification's
 * content intent. It then checks that MainActivity comes up with the IPO screen recorded as
 * current.
 */
package com.talrotia.android.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.talrotia.android.MenuFragment;
import com.talrotia.global.MQS;
import com.talrotia.launcher.Launcher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/** A push message becomes a notification; tapping it opens the screen of its type. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

	@Test
	public void pushOpensItsScreen() throws Exception {
		Launcher l = AccountSteps.start();
		Application app = RuntimeEnvironment.getApplication();
		// The service is named by class, so the intent goes straight to that component and not
		// through a broadcast.
		app.startService(new Intent("com.google.android.c2dm.intent.RECEIVE")
				.setClassName(app, "com.dorravio.android.gcm.GCMIntentService")
				.putExtra("message", "New IPO open for subscription").putExtra("typeId", MQS.MSG_IPO));
		l.run(2000);
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification push = null;
		// Ticker text is compared as a String; if several notifications match, the last one is
		// kept.
		for (Notification n : Shadows.shadowOf(nm).getAllNotifications())
			if ("New IPO open for subscription".equals(String.valueOf(n.tickerText))) push = n;
		push.contentIntent.send();
		l.run(3000);
		assertTrue(l.waitForActivity("MainActivity", 10000));
		l.run(2000);
		assertEquals(MenuFragment.IPO, AccountSteps.stat("com.talrotia.global.MQS", "curMainFmId"));
		l.stop();
	}
}
