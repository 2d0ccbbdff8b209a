package com.talrotia.android.market;

import com.talrotia.global.MQS;
import com.talrotia.launcher.Launcher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MarketProbeTest {
	void dump(Launcher l, String tag, String list) {
		System.out.println(tag + " n=" + Screens.count(l, list));
		for (int i = 0; i < Screens.count(l, list); i++) System.out.println(tag + " " + Screens.row(l, list, i));
	}
	@Test
	public void probe() throws Exception {
		Launcher l = Screens.free();
		l.step("click Market");
		Screens.waitRows(l, "market_indexes_listview", 2, 15000);
		l.step("click scrollmenu_Market_top20stock"); Screens.waitRows(l, "market_top_listview", 1, 10000); dump(l, "TOPT", "market_top_listview");
		l.step("click market_top_losers"); l.run(1500); dump(l, "TOPL", "market_top_listview");
		l.step("click scrollmenu_Market_top20warrant"); l.run(1500); dump(l, "TOPW", "market_top_listview");
		l.step("click scrollmenu_Market_hshares"); l.run(1500); dump(l, "HSH", "market_hsicci_listview");
		l.step("click scrollmenu_Market_ah"); l.run(1500); dump(l, "AH", "market_ah_listview");
		l.step("click scrollmenu_Market_south"); l.run(2500); dump(l, "SOUTH", "industry_top20_list");
		l.step("item industry_top20_list 0"); l.run(2000);
		System.out.println("QUOTE " + MQS.searchCode + " " + MQS.currentMainFragment);
		System.out.println(l.show());
		l.step("menu 1111"); l.run(3000);
		System.out.println("ASHARE " + MQS.currentMainFragment);
		dump(l, "RANK", "industry_top20_list");
		l.step("click constituents"); l.run(2000); dump(l, "CONS", "industry_top20_list");
		l.step("click industry"); l.run(2000); dump(l, "IND", "industry_top20_list");
		l.step("click ah"); l.run(2000); dump(l, "AAH", "market_ah_listview");
		l.step("click northbound"); l.run(2000); dump(l, "NB", "industry_top20_list"); System.out.println("NBQ " + Screens.text(l, "northbound_quota"));
		l.step("click quota"); l.run(2000); for (String s : new String[]{"dialy_banlance","dialy_total","dialy_of_total","agg_banlance","agg_total","agg_of_total","time"}) System.out.println("Q " + s + "=" + Screens.text(l, s));
		l.step("click risk_alert"); l.run(2000); dump(l, "RISK", "industry_top20_list");
		l.step("click ex_northbound"); l.run(2000); dump(l, "RISKE", "industry_top20_list");
		System.out.println(l.show());
	}
}
