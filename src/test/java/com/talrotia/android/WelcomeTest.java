package com.talrotia.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import com.talrotia.gcm.GCMRegistrar;
import com.talrotia.global.MQS;
import com.talrotia.launcher.Launcher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

import static org.robolectric.Shadows.shadowOf;

/** The start, with its root, version and company checks, the trading day, the static data and the push registration. */
@RunWith(RobolectricTestRunner.class)
public class WelcomeTest {
	/** A rooted device: the server's disclaimer must be confirmed before the start goes on to the bar and Home. */
	@Test
	public void rootedDeviceConfirmsDisclaimerThenReachesHome() throws Exception {
		ShadowBuild.setTags("test-keys");
		Launcher l = Launcher.start();
		assertTrue(l.waitFor("dicsl_tv", 10000));
		l.step("wait 3000");
		assertEquals("Welcome", l.current().getClass().getSimpleName());
		l.step("click Confirm");
		assertTrue(l.waitForActivity("MainActivity", 20000));
		assertNotNull(l.find("Home"));
		assertEquals(standin.Market.ymd(standin.Market.today()), MQS.TRADING_DAY_LIST.get(0));
		assertTrue(MQS.isFinish_ini108Data);
		// the push registration reached the push server
		for (int i = 0; i < 25 && !GCMRegistrar.isRegisteredOnServer(RuntimeEnvironment.getApplication()); i++) l.run(200);
		assertTrue(GCMRegistrar.isRegisteredOnServer(RuntimeEnvironment.getApplication()));
		l.stop();
	}

	/** An older version that is still served: the optional update can be cancelled and the start goes on. */
	@Test
	public void optionalUpdateCancelledStartGoesOn() throws Exception {
		String pkg = RuntimeEnvironment.getApplication().getPackageName();
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).getInternalMutablePackageInfo(pkg).versionName = "0.9";
		Launcher l = Launcher.start();
		assertTrue(l.waitFor("Cancel", 10000));
		l.run(3000);
		assertEquals("Welcome", l.current().getClass().getSimpleName());
		l.step("click Cancel");
		assertTrue(l.waitForActivity("MainActivity", 20000));
		l.stop();
	}

	/** A second start in the same process, as a push message gives once the app is closed, reaches the main screen again. */
	@Test
	public void secondStartInTheSameProcessReachesTheMainScreen() throws Exception {
		Launcher l = Launcher.start();
		assertTrue(l.waitForActivity("MainActivity", 20000));
		Application app = RuntimeEnvironment.getApplication();
		app.startActivity(new Intent(app, Welcome.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
		assertTrue(l.waitForActivity("Welcome", 5000));
		assertTrue(l.waitForActivity("MainActivity", 20000));
		l.stop();
	}
}
