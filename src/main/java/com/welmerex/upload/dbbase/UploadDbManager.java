/*
 * Keeps the upload tasks in one SQLite table through one SQLiteOpenHelper per application context,
 * shared through the static getInstance calls. Reads return UpTaskDetailItem objects filled by
 * column position from COLUMNS, and writes update or delete one row matched by id. Every instance
 * method locks the manager, so calls from different threads run one at a time.
 */
package com.welmerex.upload.dbbase;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.welmerex.upload.model.UpTaskDetailItem;

import java.util.ArrayList;

/**
 * The background upload tasks, one row each in the table uploadtask of upload.db. A task is
 * written by its creator (name, isusewifi "1"/"0", params) and sent by UpLoadService, which
 * stores its result.
 */
public class UploadDbManager {
	public static final String DB_NAME = "upload.db";
	public static final String TABLE = "uploadtask";
	/**
	 * The order must match the index reads in queryAllTaskItemSortByTime: id is column 0 and
	 * showtype column 10.
	 */
	private static final String COLUMNS = "id, name, result, isusewifi, params, type, resulttext, endtime, "
			+ "formsubmitid, status, showtype";

	private static UploadDbManager instance_;
	private final Context context_;
	private final SQLiteOpenHelper helper_;

	private UploadDbManager(Context context) {
		context_ = context.getApplicationContext();
		helper_ = new SQLiteOpenHelper(context_, DB_NAME, null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				// Text columns are not null with default '', so reads give no null strings, and
				// the same constraint rejects a null string in an update.
				db.execSQL("create table if not exists " + TABLE
						+ " (id integer primary key autoincrement, name text not null default '',"
						+ " result text not null default '', isusewifi text not null default '0',"
						+ " params text not null default '', type text not null default '',"
						+ " resulttext text not null default '', endtime text not null default '',"
						+ " formsubmitid text not null default '', status integer not null default 0,"
						+ " showtype integer not null default 0)");
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
	}

	/**
	 * @return the tasks of the context's application
	 */
	public static synchronized UploadDbManager getInstance(Context context) {
		// A call with a different application context replaces the instance and its helper.
		if (instance_ == null || instance_.context_ != context.getApplicationContext()) {
			instance_ = new UploadDbManager(context);
		}
		return instance_;
	}

	/**
	 * @return the instance made by getInstance(Context)
	 */
	public static UploadDbManager getInstance() {
		// Null until getInstance(Context) has run once.
		return instance_;
	}

	/**
	 * @return every task, oldest first
	 */
	public synchronized ArrayList<UpTaskDetailItem> queryAllTaskItemSortByTime() {
		ArrayList<UpTaskDetailItem> list = new ArrayList<UpTaskDetailItem>();
		// getWritableDatabase also creates upload.db on first use; autoincrement ids only grow, so
		// ordering by id gives creation order.
		Cursor c = helper_.getWritableDatabase().rawQuery("select " + COLUMNS + " from " + TABLE + " order by id", null);
		try {
			while (c.moveToNext()) {
				UpTaskDetailItem item = new UpTaskDetailItem();
				item.id = c.getString(0);
				item.name = c.getString(1);
				item.result = c.getString(2);
				item.isUseWifi = c.getString(3);
				item.params = c.getString(4);
				item.type = c.getString(5);
				item.resultText = c.getString(6);
				item.endtime = c.getString(7);
				item.formsubmitid = c.getString(8);
				item.status = c.getInt(9);
				item.showtype = c.getInt(10);
				list.add(item);
			}
		} finally {
			c.close();
		}
		return list;
	}

	/**
	 * Stores the task's state: result, type, status, result text, showtype, end time and form id.
	 */
	public synchronized boolean updateTaskItem(UpTaskDetailItem item) {
		ContentValues values = new ContentValues();
		values.put("result", item.result);
		values.put("type", item.type);
		values.put("status", item.status);
		values.put("resulttext", item.resultText);
		values.put("showtype", item.showtype);
		values.put("endtime", item.endtime);
		values.put("formsubmitid", item.formsubmitid);
		// name, isusewifi and params are not written, so their stored values stay; returns false
		// when no row has the id.
		return helper_.getWritableDatabase().update(TABLE, values, "id=?", new String[] { item.id }) > 0;
	}

	public synchronized boolean deleteTaskItem(UpTaskDetailItem item) {
		// False when no row had the id, as after a second delete of the same task.
		return helper_.getWritableDatabase().delete(TABLE, "id=?", new String[] { item.id }) > 0;
	}

	/**
	 * Closes the database; the next call opens it again.
	 */
	public synchronized void closeDataBase() {
		// SQLiteOpenHelper opens the database again on the next getWritableDatabase.
		helper_.close();
	}
}
