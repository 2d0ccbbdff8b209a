package com.telvezo;

import com.talrotia.global.ConnectionTool;
import com.talrotia.global.MQS;
import com.talrotia.launcher.Launcher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.HashMap;

/** temporary probe (trade helper): steps from /tmp/probe-steps.txt after a faked trade session */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TradeProbeTmp {
	@Test
	public void probe() throws Exception {
		Launcher l = TradeLogin.open();
		BufferedReader r = new BufferedReader(new FileReader(System.getProperty("probe.steps", "/tmp/probe-steps.txt")));
		for (String s; (s = r.readLine()) != null;) {
			if (s.trim().isEmpty()) continue;
			System.out.println("> " + s);
			try { if (s.startsWith("rowclick ")) { String[] a = s.split(" "); TradeLogin.row(l, a[1], a[2], a[3]).findViewById(l.current().getResources().getIdentifier(a[4], "id", "com.dorravio.android")).performClick(); } else if (s.equals("eipo-on")) com.talrotia.utilities.APIConstants.IS_SHOW_EIPO = true; else if (s.startsWith("tcode ")) TradeLogin.code(l, s.substring(6)); else System.out.println(l.step(s)); } catch (Throwable t) { t.printStackTrace(System.out); }
		}
	}
}
