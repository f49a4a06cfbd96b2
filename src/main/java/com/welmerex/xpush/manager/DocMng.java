/*
 * Keeps push messages in an SQLite table and brings new ones in from the platform server.
 * getDataBase opens the file lazily under the current root and reopens it when that root changes,
 * and every query and update goes through it. syncDoc fetches messages on a worker thread and
 * passes each one to store. store sorts a message as a remote wipe, a direct push or a page
 * message, and writes files and a row as each kind needs. It then posts handOn to broadcast the
 * message and blocks until that broadcast is done, so messages are handled strictly one after
 * another.
 */
package com.welmerex.xpush.manager;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.provider.Settings;

import com.welmerex.gaea.client.core.conn.NetworkModule;
import com.welmerex.gaea.client.core.event.EventManager;
import com.welmerex.gaea.client.core.view.WinManagerModule;
import com.welmerex.gaea.client.html.view.ExmobiWebView;
import com.welmerex.gaea.client.os.Global;
import com.welmerex.gaea.client.util.FileUtils;
import com.welmerex.gaea.client.util.Utils;
import com.welmerex.xloc.location.Log;
import com.welmerex.xpush.valueobj.DocInfo;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The push store: the push messages in the table pushdoc of the SQLite file data/db/xpush.db
 * under the client's root, numbered (docid) in the order they arrive. readed is "1" once read.
 */
public class DocMng {
	public static final String TABLE = "pushdoc";
	/**
	 * The columns in the order of seleteMessage.
	 */
	private static final String COLUMNS = "appid, target, cookie, title, pushid, readed, content, doctype, docid, "
			+ "updated, channelid";

	/**
	 * The open store; only getDataBase replaces it, and that method is synchronized so two threads
	 * cannot open it at once.
	 */
	private SQLiteDatabase db_;

	/**
	 * @return the store of the client's current root, made when missing
	 */
	private synchronized SQLiteDatabase getDataBase() {
		// Built on each call, so a change of the client's root moves the store with it.
		String path = Global.getFileRootPath() + "data/db/xpush.db";
		// Reopens when the store was never opened, has been closed, or was opened for another
		// root's file.
		if (db_ == null || !db_.isOpen() || !path.equals(db_.getPath())) {
			// The folders must exist before SQLite can create the file in them.
			new File(path).getParentFile().mkdirs();
			db_ = SQLiteDatabase.openOrCreateDatabase(path, null);
			// AUTOINCREMENT keeps docids rising and never reuses them after deletes; every text
			// column defaults to '' and readed defaults to '0', so a new row starts unread.
			db_.execSQL("create table if not exists " + TABLE + " (docid integer primary key autoincrement,"
					+ " appid text not null default '', target text not null default '',"
					+ " cookie text not null default '', title text not null default '',"
					+ " pushid text not null default '', readed text not null default '0',"
					+ " content text not null default '', doctype text not null default '',"
					+ " updated text not null default '', channelid text not null default '')");
		}
		return db_;
	}

	/**
	 * @return the numbers of the stored messages, oldest first, or null when the store cannot be read
	 */
	public int[] seleteMessageId() {
		try {
			Cursor c = getDataBase().rawQuery("select docid from " + TABLE + " order by docid", null);
			// getCount sizes the array up front; an empty table gives an empty array, which
			// callers can tell apart from the null of a failed read.
			int[] ids = new int[c.getCount()];
			for (int i = 0; c.moveToNext(); i++) {
				ids[i] = c.getInt(0);
			}
			c.close();
			return ids;
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * @return the message's fields: 0 appid, 1 target, 2 cookie, 3 title, 4 pushid, 5 read ("1"),
	 *         6 content, 7 docType, 8 docId, 9 updated, 10 channelId; null when there is none
	 */
	public String[] seleteMessage(int docId) {
		// Fields come back in COLUMNS order, so field i is the i-th name there; for example
		// fields[8] is the docid as text.
		Cursor c = getDataBase().rawQuery("select " + COLUMNS + " from " + TABLE + " where docid=?",
				new String[] { String.valueOf(docId) });
		try {
			if (!c.moveToFirst()) {
				return null;
			}
			String[] fields = new String[c.getColumnCount()];
			for (int i = 0; i < fields.length; i++) {
				fields[i] = c.getString(i);
			}
			return fields;
		} finally {
			c.close();
		}
	}

	public void upDateMsgReaded(String pushid) {
		// Marks every row that has this pushid, so all copies of a duplicate pushid become read
		// together.
		getDataBase().execSQL("update " + TABLE + " set readed='1' where pushid=?", new Object[] { pushid });
	}

	public void deleteMessagebyDocId(String pushid) {
		// Removes all rows with this pushid; the docid plays no part.
		getDataBase().execSQL("delete from " + TABLE + " where pushid=?", new Object[] { pushid });
	}

	/**
	 * Deletes the message of a direct push, numbered by its notification.
	 */
	public void deleteDirectMessage(int docId) {
		// Matches the unique row number, so at most one message goes.
		getDataBase().execSQL("delete from " + TABLE + " where docid=?", new Object[] { docId });
	}

	public void deleteAllMessage() {
		getDataBase().execSQL("delete from " + TABLE);
	}

	/**
	 * @return how many messages are unread
	 */
	public int getUnReaded() {
		// Any value other than '1' counts as unread, including the '0' default.
		Cursor c = getDataBase().rawQuery("select count(*) from " + TABLE + " where readed<>'1'", null);
		try {
			return c.moveToFirst() ? c.getInt(0) : 0;
		} finally {
			c.close();
		}
	}

	/**
	 * @param where the caller's filter, such as "where pushid='x'"
	 * @return the messages that it selects, newest first
	 */
	public ArrayList<DocInfo> getPushInfoList(String where) {
		// where is put into the SQL as it stands, so it must begin with "where" or be blank; for
		// example "where pushid='x'" gives "... pushid='x' order by docid desc".
		return query("select " + COLUMNS + " from " + TABLE + " " + where + " order by docid desc", null);
	}

	/**
	 * @param where the caller's filter, " " for all
	 * @param limit the most to return, or -1 for all
	 * @return the messages that it selects, newest first
	 */
	public List<DocInfo> getDocInfoList(String where, int limit) {
		// SQLite reads a negative limit as no limit, so -1 returns every match; a limit of 20
		// gives the 20 highest docids.
		return query("select " + COLUMNS + " from " + TABLE + " " + where + " order by docid desc limit ?",
				new String[] { String.valueOf(limit) });
	}

	/**
	 * Maps rows selected in COLUMNS order to DocInfo; cookie (index 2) and content (index 6) are
	 * not carried over, and target goes into addational.
	 */
	private ArrayList<DocInfo> query(String sql, String[] args) {
		ArrayList<DocInfo> list = new ArrayList<DocInfo>();
		Cursor c = getDataBase().rawQuery(sql, args);
		try {
			while (c.moveToNext()) {
				DocInfo doc = new DocInfo();
				doc.appid = c.getString(0);
				doc.addational = c.getString(1);
				doc.title = c.getString(3);
				doc.pushid = c.getString(4);
				// Only the text '1' reads as true.
				doc.readed = "1".equals(c.getString(5));
				doc.docType = c.getString(7);
				doc.docId = c.getLong(8);
				doc.updated = c.getString(9);
				doc.channelId = c.getString(10);
				list.add(doc);
			}
		} finally {
			c.close();
		}
		return list;
	}

	// ---- the push client ----

	/**
	 * Stores a message.
	 *
	 * @param target the page that it opens: page text, or "xpush:name" for a file of the message
	 * @return its number (docid)
	 */
	public long insertMessage(String appid, String target, String cookie, String title, String pushid,
			String content, String docType, String channelId) {
		ContentValues v = new ContentValues();
		v.put("appid", appid);
		v.put("target", target);
		v.put("cookie", cookie);
		v.put("title", title);
		v.put("pushid", pushid);
		v.put("content", content);
		v.put("doctype", docType);
		v.put("channelid", channelId);
		// The arrival time as yyyy-MM-dd HH:mm:ss in the device's time zone; Locale.US keeps the
		// digits ASCII whatever the user's language.
		v.put("updated", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new java.util.Date()));
		// insert gives the new docid, or -1 when the row cannot be written.
		return getDataBase().insert(TABLE, null, v);
	}

	/**
	 * Fetches the client's new messages from the platform server on a worker thread (GET
	 * push/messages?clientid=, answered {"code":0,"messages":[…]}), stores each and hands it on
	 * through Services.context on the UI thread (see handOn), one at a time: a message is stored
	 * once the one before it has been handled, so that it is the newest stored while it is.
	 */
	public void syncDoc() {
		// Read before the thread starts; store hands every message on through this context.
		final Context context = Services.context;
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// The client is known by its Android id; a null id is sent as an empty
					// clientid.
					String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
					JSONArray messages = new JSONObject(NetworkModule.http(Global.getGlobal().getBcsServerUrl()
							+ "push/messages?clientid=" + (id == null ? "" : id), null)).optJSONArray("messages");
					// A missing messages array means there is nothing to store; the answer's code
					// is not checked.
					for (int i = 0; messages != null && i < messages.length(); i++) {
						// store returns only after the message has been broadcast, so messages go
						// out in order; an exception from one ends the loop, and the rest of this
						// answer is not stored.
						store(context, messages.getJSONObject(i));
					}
				} catch (Exception e) {
					Log.e("xpush syncDoc: " + e);
				}
			}
		}).start();
	}

	/**
	 * Stores the message and hands it on. A message is {pushid, appid, title, target, doctype,
	 * channelid, cookie, content, files: {name: text}}, its files going to newpushfile/<pushid>/;
	 * or a direct push {pushid, pushmsgtype: Notify|App|appinstall, pushmsgcontent: {titlehead,
	 * title, app, page, immediately, appid, appversion, param}}, stored without a page to open from
	 * the list; or the remote wipe, {pushmsgtype: bomb}, not stored.
	 */
	public void store(final Context context, final JSONObject msg) throws Exception {
		// Every action is prefixed with the package name, so each app that embeds the client gets
		// its own action strings.
		final String pkg = context.getApplicationInfo().packageName;
		final String type = msg.optString("pushmsgtype");
		final Intent intent;
		// A wipe is only broadcast; nothing is written to the store.
		if (type.equalsIgnoreCase("bomb")) {
			intent = new Intent(pkg + "com.fh.exmobisdk.derecttcppush.bomb");
		} else if (type.length() > 0) {
			JSONObject direct = msg.optJSONObject("pushmsgcontent");
			// pushmsgcontent may arrive as an object or as text; content keeps the text form
			// either way, for both the row and the broadcast.
			String content = direct == null ? msg.optString("pushmsgcontent") : direct.toString();
			try {
				direct = direct == null ? new JSONObject(content) : direct;
			} catch (JSONException e) {
				direct = new JSONObject(); // content that is no JSON: stored as the receiver takes it
			}
			// doctype "false" marks a row with no page to open from the list; the new docid goes
			// out as drectpushid, which ties the notification to its row.
			long docId = insertMessage(direct.optString("app"), direct.optString("page"), "",
					direct.optString("title"), msg.optString("pushid"), content, "false", "");
			intent = new Intent(pkg + "com.fh.exmobisdk.derecttcppush").putExtra("pushmsgtype", type)
					.putExtra("pushmsgcontent", content).putExtra("drectpushid", String.valueOf(docId));
		} else {
			String pushid = msg.optString("pushid");
			JSONObject files = msg.optJSONObject("files");
			// Canonical paths resolve ".." and links, so both checks below compare real locations
			// on disk.
			String base = new File(Global.getFileRootPath() + "newpushfile").getCanonicalPath() + File.separator;
			String dir = new File(Global.getFileRootPath() + "newpushfile/" + pushid).getCanonicalPath()
					+ File.separator;
			for (Iterator<String> names = files == null ? null : files.keys(); names != null && names.hasNext();) {
				String name = names.next();
				String path = Global.getFileRootPath() + "newpushfile/" + pushid + "/" + name;
				// The first check stops a pushid such as "../x" from leaving newpushfile; the
				// second skips a file name such as "../a" that resolves outside the message's own
				// folder.
				if (!dir.startsWith(base) || !new File(path).getCanonicalPath().startsWith(dir)) {
					continue; // a name that leads out of the message's folder is not written
				}
				FileUtils.writeFile(path, files.getString(name));
			}
			// doctype defaults to "true" when the server sends none.
			long docId = insertMessage(msg.optString("appid"), msg.optString("target"), msg.optString("cookie"),
					msg.optString("title"), pushid, msg.optString("content"), msg.optString("doctype", "true"),
					msg.optString("channelid"));
			// The docid goes out twice: as a long, and cut to an int as maxid.
			intent = new Intent(pkg + "com.fh.xpush.tonotification").putExtra("docid", docId)
					.putExtra("maxid", (int) docId).putExtra("pushid", pushid).putExtra("title", msg.optString("title"));
		}
		// handOn counts this down once the broadcast has reached every receiver.
		final CountDownLatch handled = new CountDownLatch(1);
		Utils.openPageHander.post(new Runnable() {
			@Override
			public void run() {
				handOn(context, intent, msg, handled);
			}
		});
		// Only a worker thread waits. A caller on the main thread returns at once, because
		// blocking there would hold the UI thread that the hand-on is posted to.
		if (Looper.myLooper() != Looper.getMainLooper()) {
			handled.await();
		}
	}

	/**
	 * On the UI thread: the broadcast to the push receiver (and the push list), and a message
	 * for a page to the page's web views that monitor pushes; handled counts down once every
	 * receiver has had the broadcast.
	 */
	private static void handOn(Context context, Intent intent, JSONObject msg, final CountDownLatch handled) {
		// The final result receiver of an ordered broadcast runs after all the other receivers,
		// which is what lets the latch mean that the message has been fully handled.
		context.sendOrderedBroadcast(intent, null, new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				handled.countDown(); // every receiver has had it
			}
		}, null, 0, null, null);
		// Only page messages (the tonotification action) go to the web views; direct pushes and
		// wipes do not.
		if (intent.getAction().endsWith("tonotification")) {
			// Module 0 is cast to the window manager that holds the open web views.
			WinManagerModule windows = (WinManagerModule) EventManager.getInstance().getModule(0);
			// Iterates over a copy, so a handler that opens or closes views cannot change the list
			// during the loop.
			for (ExmobiWebView view : new ArrayList<ExmobiWebView>(windows.htmlViews_)) {
				view.handleOnPushEvent(msg.toString());
			}
		}
	}
}
