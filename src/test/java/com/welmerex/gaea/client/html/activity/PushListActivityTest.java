/*
 * Drives the push list screen against the push store's SQLite file. Rows go straight into the
 * pushdoc table, the screen is built, and then taps, a broadcast and the clear button act on it,
 * with the list adapter and the store read back after each. The helpers share one database file,
 * so each assertion depends on the rows left by the steps before it: three rows, then one fewer,
 * then one more, then none.
 */
package com.welmerex.gaea.client.html.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.welmerex.gaea.client.R;
import com.welmerex.gaea.client.base.GaeaAndroid;
import com.welmerex.gaea.client.os.Global;
import com.welmerex.xpush.manager.Services;
import com.welmerex.xpush.valueobj.DocInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The push list over the push store: newest first, a tap marks read and opens the page, a message
 * without a page shows and goes, a new message comes on top, clear all.
 */
@RunWith(RobolectricTestRunner.class)
public class PushListActivityTest {

	/**
	 * Inserts one row with a fixed app and target page, so only title, pushid and doctype vary.
	 * The test reads rows back through docMng by ids 1, 2 and 3 in insert order. A doctype of
	 * "true" gives a message that opens its page; "false" gives one that is only shown.
	 */
	static void store(String title, String pushid, String docType) {
		Services.docMng.seleteMessageId();
		SQLiteDatabase db = SQLiteDatabase.openDatabase(Global.getFileRootPath() + "data/db/xpush.db", null,
				SQLiteDatabase.OPEN_READWRITE);
		ContentValues v = new ContentValues();
		v.put("appid", "crm");
		v.put("target", "news.xhtml");
		v.put("title", title);
		v.put("pushid", pushid);
		v.put("doctype", docType);
		db.insert("pushdoc", null, v);
		db.close();
	}

	/**
	 * Joins the adapter's item titles in display order, each followed by ';'. An empty list gives
	 * "" and three rows give e.g. "Third;Second;First;".
	 */
	static String titles(ListView list) {
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			s.append(((DocInfo) list.getAdapter().getItem(i)).title).append(';');
		}
		return s.toString();
	}

	@Test
	public void listsNewestFirstOpensMarksReadAndClears() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// Global must be initialised before store, because store builds the database path from the
		// root path.
		Global.getGlobal().init(app);
		store("First", "p1", "true");
		store("Second", "p2", "false");
		store("Third", "p3", "true");
		PushListActivity screen = Robolectric.buildActivity(PushListActivity.class).setup().get();
		ListView list = screen.findViewById(R.id.exmobi_push_listview);
		// The list fills asynchronously, so this sleeps and drains the main looper at most 100
		// times, about 2 s, until three rows are in. A further 100 ms of idling lets pending posts
		// settle.
		for (int i = 0; i < 100 && list.getAdapter().getCount() < 3; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
		assertEquals("Third;Second;First;", titles(list));

		// Position 0 is Third (p3, doctype true). Tapping it sets column 5 of row 3 to "1" while
		// row 1 stays "0", starts GaeaAndroid and records the target page and push id in the
		// static openEvent_.
		list.performItemClick(null, 0, 0);
		assertEquals("1", Services.docMng.seleteMessage(3)[5]);
		assertEquals("0", Services.docMng.seleteMessage(1)[5]);
		assertEquals(GaeaAndroid.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
		assertEquals("news.xhtml p3", GaeaAndroid.openEvent_.xhtml_ + " " + GaeaAndroid.openEvent_.pushidentifier_);
		// openEvent_ is static, so it is reset to keep this tap's value out of later checks.
		GaeaAndroid.openEvent_ = null;

		// Position 1 is now Second, whose doctype is false. Its title shows in an alert, and the
		// row leaves both the store and the list.
		list.performItemClick(null, 1, 1);
		Dialog alert = ShadowDialog.getLatestDialog();
		assertEquals("Second", ((TextView) alert.findViewById(R.id.exmobi_alert_message)).getText().toString());
		assertNull(Services.docMng.seleteMessage(2));
		assertEquals("Third;First;", titles(list));

		store("Fourth", "p4", "true");
		// The action is the package name with the suffix appended directly, with no separator.
		// maxid 4 is the id the fourth insert gets, and the new row goes on top.
		screen.sendBroadcast(new Intent(app.getPackageName() + "com.fh.xpush.tonotification").putExtra("maxid", 4));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Fourth;Third;First;", titles(list));

		// Clear all asks first; only after OK is the list emptied. The deleteall broadcast is
		// expected as the second broadcast sent in this test.
		screen.findViewById(R.id.exmobi_desktop_pushtaskbar_delete).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.exmobi_alert_ok).performClick();
		assertEquals("", titles(list));
		assertEquals(app.getPackageName() + "com.fh.xpush.openmessage.deleteall",
				shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(1).getAction());
	}
}
