package com.talrotia.android.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.talrotia.launcher.Launcher;

import org.robolectric.util.ReflectionHelpers;

/** Steps the account tests share: start at Welcome, log in through the login screen, log out. */
public class AccountSteps {

	/** Welcome, then the logged-out home page. */
	public static Launcher start() throws Exception {
		Launcher l = Launcher.start();
		// On failure the message carries the screen dump.
		assertTrue("main screen\n" + l.show(), l.waitForActivity("MainActivity", 60000));
		l.run(2000);
		// the start-up notice covers Home until Back
		if (l.find("home_login") == null) l.step("back");
		assertTrue("home page\n" + l.show(), l.waitFor("home_login", 10000));
		return l;
	}

	/** A static field of an app class (the app's classes are reached by name). */
	public static Object stat(String cls, String field) throws Exception {
		// The field is read by reflection. An unknown class or field name throws.
		return ReflectionHelpers.getStaticField(Class.forName(cls), field);
	}

	public static boolean loggedIn() throws Exception {
		return (Boolean) stat("com.talrotia.global.MQS", "isLoginOn");
	}

	/** Home -> login screen -> user and password -> confirm the disclaimer; returns the user type. */
	public static int login(Launcher l, String user, String pwd) throws Exception {
		l.step("click home_login");
		assertTrue("login screen", l.waitFor("btn_confirm", 5000));
		l.step("type et_username " + user);
		l.step("type et_password " + pwd);
		l.step("click btn_confirm");
		assertTrue("disclaimer after login of " + user, l.waitFor("disclaimer1_confirm", 40000));
		assertTrue(loggedIn());
		l.step("click disclaimer1_confirm");
		// The user type is read after the disclaimer, as an Integer.
		return (Integer) stat("com.talrotia.global.ConnectionTool", "userType");
	}

	/** The app's text of a string resource. */
	public static String text(String name) {
		android.content.Context c = org.robolectric.RuntimeEnvironment.getApplication();
		// getIdentifier gives 0 for an unknown name, and getString then throws
		// Resources.NotFoundException.
		return c.getString(c.getResources().getIdentifier(name, "string", "com.dorravio.android"));
	}

	/** Back (once per page level) until the logout question shows, then confirm it. */
	public static void logout(Launcher l) throws Exception {
		boolean asked = false;
		// Presses Back at most four times, waiting 1.5 s after each one for the question.
		for (int i = 0; i < 4 && !asked; i++) {
			l.step("back");
			asked = l.waitFor(text("logout_logout_req"), 1500);
		}
		assertTrue("logout question", asked);
		l.step("click Confirm");
		assertTrue("home page after logout", l.waitFor("home_login", 20000));
		assertEquals(false, loggedIn());
	}

	/** Ends a test: a session still open is closed (so the next test starts logged out), then the app. */
	public static void end(Launcher l) throws Exception {
		if (loggedIn()) {
			// Logs out through LogoutInterface directly, without the screens, then gives it two
			// seconds.
			ReflectionHelpers.callStaticMethod(Class.forName("com.talrotia.android.home.LogoutInterface"), "goToLogout");
			l.run(2000);
		}
		l.stop();
	}

	/** Runs until the list with this id name shows n items (menu lists come in the app's language). */
	public static boolean waitForList(Launcher l, String id, int n, long ms) {
		// The deadline is in wall-clock time, checked every 100 ms.
		long end = System.currentTimeMillis() + ms;
		while (System.currentTimeMillis() < end) {
			l.run(100);
			android.view.View v = l.find(id);
			// The count must equal n exactly. A longer list does not pass.
			if (v instanceof android.widget.ListView && ((android.widget.ListView) v).getAdapter() != null
					&& ((android.widget.ListView) v).getAdapter().getCount() == n) return true;
		}
		return false;
	}
}
