package com.talrotia.android.market;

import com.talrotia.launcher.Launcher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MarketIndexesTest {
	@Test
	public void probe() throws Exception {
		Launcher l = Screens.free();
		l.step("click Market");
		System.out.println("ROWS " + Screens.waitRows(l, "market_indexes_listview", 2, 15000));
		for (int i = 0; i < Screens.count(l, "market_indexes_listview"); i++) System.out.println("ROW " + Screens.row(l, "market_indexes_listview", i));
		System.out.println("TIME " + Screens.text(l, "time"));
		l.step("item market_indexes_listview 1");
		System.out.println("CODE " + com.talrotia.global.MQS.market_Inedx_code);
		l.step("click market_indexes_iv2");
		Screens.waitRows(l, "market_indexes_listview", 6, 15000);
		l.run(1000);
		for (int i = 0; i < Screens.count(l, "market_indexes_listview"); i++) System.out.println("CROW " + Screens.row(l, "market_indexes_listview", i));
		l.step("click market_indexes_iv3");
		l.run(2000);
		for (int i = 0; i < Screens.count(l, "market_indexes_listview"); i++) System.out.println("GROW " + Screens.row(l, "market_indexes_listview", i));
		System.out.println("TIME " + Screens.text(l, "time"));
	}
}
