package com.talrotia.android.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dorravio.android.R;
import com.talrotia.launcher.Launcher;

import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * A free user reads house news by category, opens an article, zooms and shares it; a streaming user also has
 * the commentary (columnists and their columns) and rumour tabs; with a trade login a "(code)" in an article opens
 * the order ticket.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NewsJobTest {

	/**
	 * null when the view is missing or is no TextView.
	 */
	static String text(Launcher l, String id) {
		View v = l.find(id);
		return v instanceof TextView ? ((TextView) v).getText().toString() : null;
	}

	@Test
	public void readNewsAsFreeStreamingAndTradeUser() throws Exception {
		Launcher l = Launcher.start();
		assertTrue(l.waitForActivity("MainActivity", 30000));
		// free user: house news only, the tab strip is hidden
		l.step("click #5");
		assertTrue(l.waitFor("Hang Seng Index ends morning 0.8% higher as banks lead", 10000));
		// The rumour tab is absent for a free user.
		assertNull(l.find("news_rumor"));
		l.step("item data_list 1");
		assertTrue(l.waitFor("news_return", 10000));
		assertEquals("Tencent (00700) extends buyback for a ninth day", text(l, "headline"));
		// zoom in twice: the second step is refused at the top level
		TextView content = (TextView) l.find("news_content").findViewById(R.id.content);
		float size = content.getTextSize();
		l.step("click btn_zoomin");
		float bigger = content.getTextSize();
		l.step("click btn_zoomin");
		assertTrue(bigger > size);
		// The second zoom-in leaves the size as the first one set it.
		assertEquals(bigger, content.getTextSize(), 0.01);
		l.step("click btn_zoomout");
		l.step("click btn_sns");
		// Sharing must offer mail.
		assertNotNull(l.find("btn_mail"));
		l.step("click btn_mail");
		l.step("click news_return");
		l.step("click scrollmenu_News_blocktrade");
		assertTrue(l.waitFor("Block trade: 2.5 million HKEX (00388) shares change hands", 10000));

		// streaming user with a trade login: commentary and rumours
		Logins.login(l, "trader1", "trade1234");
		l.step("click #5");
		assertTrue(l.waitFor("news_rumor", 10000));
		l.step("click news_rumor");
		assertTrue(l.waitFor("Talk of a tech giant adding to its buyback", 10000));
		l.step("click news_comment");
		assertTrue(l.waitFor("Banks carry the index, for now", 10000));
		assertNull(l.find("《Guest》")); // a column of an unknown author is left out
		ListView list = (ListView) l.find("data_list");
		int warrants = -1;
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			if (((HashMap<?, ?>) list.getAdapter().getItem(i)).get("hl").toString().startsWith("《Benny Leung on Warrants》")) warrants = i;
		l.step("item data_list " + warrants);
		assertTrue(l.waitFor("comment_gallery", 10000));
		list = (ListView) l.find("data_list");
		// The columnist's own list holds one row.
		assertEquals(1, list.getAdapter().getCount()); // only that column of the columnist
		l.step("item data_list 0");
		assertTrue(l.waitFor("《Benny Leung on Warrants》Picking a Tencent call", 10000));

		// a "(code)" in an article opens the order ticket
		l.step("click news_talrotia");
		assertTrue(l.waitFor("Tencent (00700) extends buyback for a ninth day", 10000));
		l.step("item data_list 1");
		assertTrue(l.waitFor("news_return", 10000));
		content = (TextView) l.find("news_content").findViewById(R.id.content);
		// Drawing lays out the text before it is touched. Width and height are at least 1 because
		// createBitmap rejects zero.
		content.draw(new Canvas(Bitmap.createBitmap(Math.max(1, content.getWidth()), Math.max(1, content.getHeight()), Bitmap.Config.ARGB_8888)));
		int windows = l.windows().size();
		// Taps every 4 px along y = 6 until a new window opens, which is the order ticket from a
		// "(code)" link.
		for (int x = 0; x < content.getWidth() && l.windows().size() == windows; x += 4) {
			long t = SystemClock.uptimeMillis();
			content.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 6, 0));
			// A down and an up 50 ms apart make one tap.
			content.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, 6, 0));
			l.run(20);
		}
		// The new window must exist, or no "(code)" was hit across the line.
		assertTrue(l.windows().size() > windows);
		l.step("back");
		Logins.logout(l);
		l.stop();
	}
}
