package com.talrotia.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.talrotia.launcher.Launcher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Turning the device sideways on a quote opens the chart, upright closes it; Home has no landscape screen. */
@RunWith(RobolectricTestRunner.class)
public class LandscapeTest {
	@Test
	public void quoteTurnsToChartAndBack() throws Exception {
		// the user's settings (lan|color|update|button|timeout|portfolio|chart): chart mode 0 follows the device
		RuntimeEnvironment.getApplication().getSharedPreferences("PrefLan", 0).edit().putString("Settings", "2|0|0|0|15|0|0").commit();
		Launcher l = MainActivityTest.home();
		l.step("back");
		// Turning sideways on Home opens no other screen.
		l.rotate(true);
		assertEquals("MainActivity", l.current().getClass().getSimpleName());
		l.rotate(false);
		// This opens the quote screen and then waits for its data.
		l.step("click #22");
		l.run(2000);
		l.rotate(true);
		// Turning sideways on a quote opens the chart.
		assertTrue(l.waitForActivity("ChartActivity", 5000));
		l.rotate(false);
		assertTrue(l.waitForActivity("MainActivity", 5000));
		l.stop();
	}
}
