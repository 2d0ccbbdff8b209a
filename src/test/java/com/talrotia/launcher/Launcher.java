package com.talrotia.launcher;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.IBinder;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.AbsSpinner;
import android.widget.AdapterView;
import android.widget.TextView;

import com.talrotia.components.TransTextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app on the host as Android would: starts the stand-in server, builds the launcher
 * activity (Welcome) under Robolectric, lets the main looper run while the app's threads work,
 * builds each activity and service the app starts, hands activity results back, and takes steps
 * (show, click, type, item, back, wait, menu, shot) from a file or standard input.
 * Tests call {@link #start()} and {@link #step(String)} from inside their own Robolectric test.
 */
public class Launcher {
	private final List<Entry> stack = new ArrayList<Entry>();
	private final List<Service> services = new ArrayList<Service>();
	private String lastToast;
	private long lastPump;
	private boolean inBackground;
	private static boolean launched;

	/** one activity the launcher built, with the request it was started for */
	static class Entry {
		ActivityController<? extends Activity> controller;
		Intent intent;
		int requestCode;
		Activity starter;
		boolean resumed;
		boolean stopped;
		/** a floating or translucent activity: the one under it is paused, not stopped, and stays shown */
		boolean seeThrough;
	}

	/** Started by main(): the steps run inside Robolectric's sandbox. */
	@RunWith(RobolectricTestRunner.class)
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public static class Session {
		@Test
		public void run() throws Exception {
			Launcher l = start();
			String file = System.getProperty("launcher.steps", "-");
			InputStream in = file.equals("-") || file.isEmpty() ? System.in : new FileInputStream(file);
			BufferedReader r = new BufferedReader(new InputStreamReader(in, "UTF-8"));
			System.out.println(l.step("show"));
			for (String line; (line = r.readLine()) != null;) {
				line = line.trim();
				if (line.isEmpty() || line.startsWith("#")) continue;
				System.out.println("> " + line);
				System.out.println(l.step(line));
			}
			l.stop();
		}
	}

	public static void main(String[] args) {
		Result result = JUnitCore.runClasses(Session.class);
		for (Failure f : result.getFailures()) {
			System.err.println(f.getTrace());
		}
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	/** Starts the stand-in and the launcher activity and runs until the first screen is up. */
	public static Launcher start() throws Exception {
		if (launched) newProcess();
		launched = true;
		Launcher l = new Launcher();
		try {
			Class.forName("standin.StandIn").getMethod("start").invoke(null);
		} catch (ClassNotFoundException e) {
			System.err.println("launcher: no stand-in server (standin.StandIn)");
		}
		l.bindServices();
		Application app = RuntimeEnvironment.getApplication();
		// the device has an accelerometer (the app's orientation listeners use it)
		shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE)).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		l.setForeground(true);
		Class<?> main = Class.forName(System.getProperty("launcher.activity", "com.talrotia.android.Welcome"));
		l.open(new Intent(app, main), -1, null);
		l.run(300);
		return l;
	}

	/**
	 * Robolectric keeps the app's classes (and their statics) from one test to the next; a second
	 * start sets the start-up and connection flags back to what a new process has (loaded static
	 * data is kept).
	 */
	private static void newProcess() throws Exception {
		// the old process's streaming socket ends with it
		Class.forName("com.talrotia.global.TCPCommunicate").getMethod("destory").invoke(null);
		Object[][] flags = {
				{ "com.talrotia.android.Welcome", "current_done", 0, "total_done", 0, "isIntoProgram", false,
						"hasRegisted", false, "hasUnRegisred", true, "jump2", "" },
				{ "com.talrotia.android.MenuFragment", "lastCheckId", -1 },
				{ "com.talrotia.android.AppStatusService", "haveGoneToBackground", false },
				{ "com.talrotia.global.MQS", "isLoginOn", false, "isReconneting", false, "canTryHTTP", true,
						"checkNetwork", false, "isConnectWork", true, "countDisplay", 0, "showCount", 0,
						"curMainFmId", -1, "isLandscape", false, "pref_resize", null,
						"checkVersionResult", "", "verifyCompanyResult", "" },
				{ "com.talrotia.global.SettingHandler", "prefLan", null },
				{ "com.talrotia.global.ConnectionTool", "popupUrl", "", "clickUrl", "", "userType", 0,
						"loginDataMap", null } };
		for (Object[] c : flags) {
			Class<?> cls = Class.forName((String) c[0]);
			for (int i = 1; i < c.length; i += 2) {
				ReflectionHelpers.setStaticField(cls, (String) c[i], c[i + 1]);
			}
		}
	}

	/** Services the app binds (AppStatusService) are created here, as Android would on bind. */
	private void bindServices() {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(Looper.getMainLooper()).idle();
		try {
			Class<? extends Service> cls = Class.forName("com.talrotia.android.AppStatusService").asSubclass(Service.class);
			Intent i = new Intent(app, cls);
			Service s = Robolectric.buildService(cls, i).create().get();
			services.add(s);
			IBinder b = s.onBind(i);
			for (ServiceConnection c : shadowOf(app).getBoundServiceConnections()) {
				c.onServiceConnected(new ComponentName(app, cls), b);
			}
		} catch (ClassNotFoundException e) {
			// the app has no such service
		}
	}

	/** The running service of that class (one the app bound or started), or null. */
	public <T extends Service> T service(Class<T> cls) {
		for (Service s : services) {
			if (cls.isInstance(s)) return cls.cast(s);
		}
		return null;
	}

	/** Ends the services and activities still running. */
	public void stop() {
		for (int i = stack.size() - 1; i >= 0; i--) {
			close(stack.get(i));
		}
		stack.clear();
		for (Service s : services) {
			s.onDestroy();
		}
	}

	public Activity current() {
		return stack.isEmpty() ? null : stack.get(stack.size() - 1).controller.get();
	}

	/** Lets the app work for ms milliseconds (main looper, its threads, started activities). */
	public void run(long ms) {
		long end = System.currentTimeMillis() + ms;
		do {
			pump();
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				return;
			}
		} while (System.currentTimeMillis() < end);
		pump();
	}

	/** Runs until a visible view (or the latest toast) shows the text; false after ms. */
	public boolean waitFor(String text, long ms) {
		long end = System.currentTimeMillis() + ms;
		while (System.currentTimeMillis() < end) {
			run(50);
			if (find(text) != null || text.equals(ShadowToast.getTextOfLatestToast())) return true;
		}
		return false;
	}

	/** Runs until the front activity is of the named class (simple or full name); false after ms. */
	public boolean waitForActivity(String name, long ms) {
		long end = System.currentTimeMillis() + ms;
		while (System.currentTimeMillis() < end) {
			run(50);
			Activity a = current();
			if (a != null && (a.getClass().getName().equals(name) || a.getClass().getSimpleName().equals(name))) return true;
		}
		return false;
	}

	private void pump() {
		long now = System.currentTimeMillis();
		ShadowLooper looper = shadowOf(Looper.getMainLooper());
		// the main looper's clock follows the real one, so delayed messages come due
		looper.idleFor(Duration.ofMillis(lastPump == 0 ? 0 : Math.max(0, now - lastPump)));
		lastPump = now;
		Application app = RuntimeEnvironment.getApplication();
		ShadowActivity.IntentForResult next;
		while ((next = shadowOf(app).getNextStartedActivityForResult()) != null) {
			open(next.intent, next.requestCode, current());
			looper.idle();
		}
		Intent svc;
		while ((svc = shadowOf(app).getNextStartedService()) != null) {
			startService(svc);
			looper.idle();
		}
		for (int i = stack.size() - 1; i >= 0; i--) {
			Entry e = stack.get(i);
			if (e.controller.get().isFinishing()) {
				stack.remove(i);
				close(e);
				deliverResult(e);
				looper.idle();
			}
		}
		Activity top = current();
		if (top != null && !inBackground && !stack.get(stack.size() - 1).resumed) {
			Entry front = stack.get(stack.size() - 1);
			orient(top.getClass());
			// the front activity, and each one that it shows through, starts again; the front one resumes
			for (int i = stack.size() - 1; i >= 0; i--) {
				Entry e = stack.get(i);
				if (e.stopped) e.controller.restart();
				e.stopped = false;
				e.controller.get().getWindow().getDecorView().setVisibility(View.VISIBLE);
				if (!e.seeThrough) break;
			}
			front.controller.resume();
			front.resumed = true;
			looper.idle();
		}
	}

	private void open(Intent intent, int requestCode, Activity starter) {
		ComponentName cn = intent.getComponent();
		if (cn == null) {
			System.out.println("launcher: intent for another app: " + intent);
			return;
		}
		Class<? extends Activity> cls;
		try {
			cls = Class.forName(cn.getClassName()).asSubclass(Activity.class);
		} catch (ClassNotFoundException e) {
			System.out.println("launcher: no activity " + cn.getClassName());
			return;
		}
		Entry top = stack.isEmpty() ? null : stack.get(stack.size() - 1);
		boolean paused = top != null && top.resumed && !top.controller.get().isFinishing();
		if (paused) {
			top.controller.pause();
			top.resumed = false;
		}
		Entry e = new Entry();
		e.intent = intent;
		e.requestCode = requestCode;
		e.starter = starter;
		stack.add(e);
		orient(cls);
		e.controller = Robolectric.buildActivity(cls, intent);
		e.resumed = true;
		e.controller.setup();
		TypedArray window = e.controller.get().obtainStyledAttributes(com.android.internal.R.styleable.Window);
		e.seeThrough = ActivityInfo.isTranslucentOrFloating(window);
		window.recycle();
		// as Android does, the activity below stops and its window is hidden, unless the new one shows it through
		if (paused && !e.seeThrough) stopAndHide(top);
	}

	private static void stopAndHide(Entry e) {
		if (e.resumed) e.controller.pause();
		e.controller.stop();
		e.resumed = false;
		e.stopped = true;
		e.controller.get().getWindow().getDecorView().setVisibility(View.INVISIBLE);
	}

	/**
	 * As a device does, lays out an activity that the manifest fixes to landscape sideways (the display's width and
	 * height swapped) and the others upright, the way the launcher's device is held.
	 */
	private static void orient(Class<?> cls) {
		Application app = RuntimeEnvironment.getApplication();
		int o;
		try {
			o = app.getPackageManager().getActivityInfo(new ComponentName(app, cls), 0).screenOrientation;
		} catch (Exception e) {
			o = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
		}
		boolean land = ActivityInfo.isFixedOrientationLandscape(o);
		if (land != (app.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)) {
			RuntimeEnvironment.setQualifiers(land ? "+land" : "+port");
		}
	}

	private void close(Entry e) {
		if (e.resumed) e.controller.pause();
		e.controller.stop().destroy();
		e.resumed = false;
	}

	private void deliverResult(Entry e) {
		if (e.requestCode < 0 || e.starter == null) return;
		ShadowActivity sa = shadowOf(e.controller.get());
		shadowOf(e.starter).receiveResult(e.intent, sa.getResultCode(), sa.getResultIntent());
	}

	private void startService(Intent intent) {
		ComponentName cn = intent.getComponent();
		if (cn == null) return;
		try {
			Class<? extends Service> cls = Class.forName(cn.getClassName()).asSubclass(Service.class);
			Service s = Robolectric.buildService(cls, intent).create().startCommand(0, 1).get();
			services.add(s);
			if (s instanceof android.app.IntentService) {
				ReflectionHelpers.callInstanceMethod(android.app.IntentService.class, s, "onHandleIntent",
						ReflectionHelpers.ClassParameter.from(Intent.class, intent));
			}
		} catch (ClassNotFoundException e) {
			System.out.println("launcher: no service " + cn.getClassName());
		}
	}

	/** Turns the device sideways (landscape) or upright: an accelerometer reading to the listeners. */
	public void rotate(boolean landscape) {
		SensorManager sm = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
		float[] g = landscape ? new float[] { 9.8f, 0, 0 } : new float[] { 0, 9.8f, 0 };
		shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder(sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), g)
				.setTimestamp(System.nanoTime()).build());
		run(300);
	}

	/** The system recreates the front activity, as on a rotation: its saved state goes to a new instance. */
	public void recreate() {
		stack.get(stack.size() - 1).controller.recreate();
		run(300);
	}

	/** The Home key: the front activity is paused and stopped, the app's process goes to the background. */
	public void toBackground() {
		pump();
		for (Entry e : stack) {
			if (!e.stopped) stopAndHide(e);
		}
		setForeground(false);
		inBackground = true;
		run(200);
	}

	/** Back to the app: the process comes to the foreground, the front activity restarts and resumes. */
	public void toForeground() {
		setForeground(true);
		inBackground = false;
		run(200);
	}

	private void setForeground(boolean fore) {
		Application app = RuntimeEnvironment.getApplication();
		ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo(app.getPackageName(),
				android.os.Process.myPid(), new String[] { app.getPackageName() });
		info.importance = fore ? ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
				: ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
		List<ActivityManager.RunningAppProcessInfo> list = new ArrayList<ActivityManager.RunningAppProcessInfo>();
		list.add(info);
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(list);
	}

	/** The shown windows, front first (dialogs and pop-ups before their activity). */
	public List<View> windows() {
		List<View> views = ReflectionHelpers.getField(WindowManagerGlobal.getInstance(), "mViews");
		List<View> out = new ArrayList<View>();
		for (View v : views) {
			if (v.isShown() && v.isAttachedToWindow()) out.add(0, v);
		}
		return out;
	}

	/**
	 * A page that slid out stays drawn until a frame ends its animation; Robolectric runs the animation on the looper
	 * but draws no frames, so a shot drops such pages as a device's next frame does.
	 */
	private static void endExitAnimations(View v) {
		if (!(v instanceof ViewGroup)) return;
		ViewGroup g = (ViewGroup) v;
		g.clearDisappearingChildren();
		for (int i = 0; i < g.getChildCount(); i++) endExitAnimations(g.getChildAt(i));
	}

	/** The view with this id name, or else with this text (whole, then part), front window first. */
	public View find(String key) {
		for (int pass = 0; pass < 3; pass++) {
			for (View w : windows()) {
				View v = find(w, key, pass);
				if (v != null) return v;
			}
		}
		return null;
	}

	private View find(View v, String key, int pass) {
		if (!v.isShown()) return null;
		if (pass == 0 && key.equals(idName(v))) return v;
		String t = text(v);
		if (t != null) {
			t = t.trim();
			if (pass == 1 && t.equals(key) || pass == 2 && t.contains(key)) return v;
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				View f = find(g.getChildAt(i), key, pass);
				if (f != null) return f;
			}
		}
		return null;
	}

	/** The text a view shows: a TextView's, or a TransTextView's (which draws its own); else null. */
	static String text(View v) {
		if (v instanceof TextView) return ((TextView) v).getText().toString();
		if (v instanceof TransTextView) return ((TransTextView) v).getText();
		return null;
	}

	static String idName(View v) {
		if (v.getId() == View.NO_ID) return "";
		if ((v.getId() >>> 24) == 0) return "#" + v.getId();
		try {
			return v.getResources().getResourceEntryName(v.getId());
		} catch (Exception e) {
			return "#" + v.getId();
		}
	}

	/** Each visible view that has an id or a text: id name, class, text; front window first. */
	public String show() {
		StringBuilder sb = new StringBuilder();
		Activity a = current();
		sb.append("[").append(a == null ? "no activity" : a.getClass().getName()).append("]\n");
		for (View w : windows()) {
			sb.append("window ").append(w.getClass().getSimpleName()).append('\n');
			show(w, sb, 1);
		}
		String toast = ShadowToast.getTextOfLatestToast();
		if (toast != null && !toast.equals(lastToast)) {
			sb.append("toast: ").append(toast).append('\n');
			lastToast = toast;
		}
		return sb.toString();
	}

	private void show(View v, StringBuilder sb, int depth) {
		if (v.getVisibility() != View.VISIBLE) return;
		String id = idName(v);
		String text = text(v);
		if (text == null) text = "";
		if (!id.isEmpty() || !text.isEmpty() || v instanceof AdapterView) {
			for (int i = 0; i < depth; i++) sb.append("  ");
			sb.append(id.isEmpty() ? "-" : id).append(' ').append(v.getClass().getSimpleName());
			if (!text.isEmpty()) sb.append(" \"").append(text.replace("\n", "\\n")).append('"');
			if (v instanceof AdapterView && ((AdapterView<?>) v).getAdapter() != null) {
				sb.append(" items=").append(((AdapterView<?>) v).getAdapter().getCount());
			}
			sb.append('\n');
			depth++;
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) show(g.getChildAt(i), sb, depth);
		}
	}

	/** Runs one step and returns what it has to say. */
	public String step(String line) throws Exception {
		String[] p = line.trim().split("\\s+", 3);
		String cmd = p[0];
		String arg = line.trim().length() > cmd.length() ? line.trim().substring(cmd.length()).trim() : "";
		pump();
		if (cmd.equals("show")) {
			return show();
		} else if (cmd.equals("click")) {
			View v = find(arg);
			if (v == null) return "no view " + arg;
			// a touch lands on the nearest clickable view around the one named
			while (!v.isClickable() && v.getParent() instanceof View) v = (View) v.getParent();
			v.performClick();
		} else if (cmd.equals("type")) {
			View v = find(p[1]);
			if (!(v instanceof TextView)) return "no text field " + p[1];
			((TextView) v).setText(p.length > 2 ? p[2] : "");
		} else if (cmd.equals("focus")) {
			View v = find(arg);
			if (v == null) return "no view " + arg;
			// as a tap on a field: it takes the focus, and the field that had it loses it
			if (!v.requestFocus()) return "cannot focus " + arg;
		} else if (cmd.equals("item")) {
			View v = find(p[1]);
			if (!(v instanceof AdapterView)) return "no list " + p[1];
			AdapterView<?> list = (AdapterView<?>) v;
			int pos = Integer.parseInt(p[2]);
			if (list instanceof AbsSpinner) {
				((AbsSpinner) list).setSelection(pos);
			} else {
				View item = list.getAdapter().getView(pos, null, list);
				list.performItemClick(item, pos, list.getAdapter().getItemId(pos));
			}
		} else if (cmd.equals("page")) {
			View v = p.length < 3 ? null : find(p[1]);
			if (!(v instanceof ViewPager)) return "no pager " + arg;
			((ViewPager) v).setCurrentItem(Integer.parseInt(p[2]));
		} else if (cmd.equals("back")) {
			List<View> w = windows();
			if (w.isEmpty()) return "no window";
			w.get(0).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			w.get(0).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		} else if (cmd.equals("wait")) {
			run(Long.parseLong(arg));
			return "";
		} else if (cmd.equals("menu")) {
			ReflectionHelpers.callStaticMethod(Class.forName("com.talrotia.android.MenuFragment"), "changeMainMenu",
					ReflectionHelpers.ClassParameter.from(int.class, Integer.parseInt(arg)));
		} else if (cmd.equals("rotate")) {
			rotate(arg.startsWith("land"));
		} else if (cmd.equals("home")) {
			toBackground();
		} else if (cmd.equals("return")) {
			toForeground();
		} else if (cmd.equals("shot")) {
			List<View> w = windows();
			if (w.isEmpty()) return "no window";
			View root = w.get(w.size() - 1);
			Bitmap bm = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
			Canvas c = new Canvas(bm);
			Rect display = new Rect(0, 0, bm.getWidth(), bm.getHeight());
			for (int i = w.size() - 1; i >= 0; i--) {
				int[] xy = new int[2];
				w.get(i).getLocationOnScreen(xy);
				// as a device's window manager does, a window is kept inside the display
				Rect at = new Rect(xy[0], xy[1], xy[0] + w.get(i).getWidth(), xy[1] + w.get(i).getHeight());
				Gravity.applyDisplay(Gravity.NO_GRAVITY, display, at);
				endExitAnimations(w.get(i));
				c.save();
				c.translate(at.left, at.top);
				w.get(i).draw(c);
				c.restore();
			}
			OutputStream os = new FileOutputStream(arg);
			bm.compress(Bitmap.CompressFormat.PNG, 100, os);
			os.close();
			return "saved " + arg;
		} else {
			return "unknown step " + cmd;
		}
		run(200);
		return "";
	}
}
