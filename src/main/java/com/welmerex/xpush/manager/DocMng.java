package com.welmerex.xpush.manager;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.welmerex.gaea.client.os.Global;
import com.welmerex.xpush.valueobj.DocInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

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

	private SQLiteDatabase db_;

	/**
	 * @return the store of the client's current root, made when missing
	 */
	private synchronized SQLiteDatabase getDataBase() {
		String path = Global.getFileRootPath() + "data/db/xpush.db";
		if (db_ == null || !db_.isOpen() || !path.equals(db_.getPath())) {
			new File(path).getParentFile().mkdirs();
			db_ = SQLiteDatabase.openOrCreateDatabase(path, null);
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
		getDataBase().execSQL("update " + TABLE + " set readed='1' where pushid=?", new Object[] { pushid });
	}

	public void deleteMessagebyDocId(String pushid) {
		getDataBase().execSQL("delete from " + TABLE + " where pushid=?", new Object[] { pushid });
	}

	/**
	 * Deletes the message of a direct push, numbered by its notification.
	 */
	public void deleteDirectMessage(int docId) {
		getDataBase().execSQL("delete from " + TABLE + " where docid=?", new Object[] { docId });
	}

	public void deleteAllMessage() {
		getDataBase().execSQL("delete from " + TABLE);
	}

	/**
	 * @return how many messages are unread
	 */
	public int getUnReaded() {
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
		return query("select " + COLUMNS + " from " + TABLE + " " + where + " order by docid desc", null);
	}

	/**
	 * @param where the caller's filter, " " for all
	 * @param limit the most to return, or -1 for all
	 * @return the messages that it selects, newest first
	 */
	public List<DocInfo> getDocInfoList(String where, int limit) {
		return query("select " + COLUMNS + " from " + TABLE + " " + where + " order by docid desc limit ?",
				new String[] { String.valueOf(limit) });
	}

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
}
