/*
 * Keeps a single shared SQLite store of location records in the table "locationinfotab", opened
 * through XLocDbHelper. Each public operation is synchronized and first calls openDataBase. That
 * call reopens the handle when it is null and adds the netopen or battery columns when the table
 * lacks them. Records are inserted with a group number taken from the current row count and read
 * back newest first as LocItemDetail objects. They are removed by a full field match, by the
 * oldest record's group, or by the updatetime values of an upload list. The no-argument
 * getInstance returns null until getInstance(Context) has run.
 */
package com.welmerex.xloc.dbase;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.welmerex.xloc.location.Log;
import com.welmerex.xloc.model.LocItemDetail;

import java.util.ArrayList;

public class XLocDbManager {

	private static final int MaxCount = 10;
	// 位置信息表名
	private String loctablename = "locationinfotab";
	private XLocDbHelper mOpenHelper;
	private SQLiteDatabase mDb;
	private static XLocDbManager dbmanager = null;

	public static final int CellIDMaxCount = 1000;

	/**
	 * Tries a writable handle first and falls back to a read-only one. If both fail, mDb stays
	 * null and every later operation calls openDataBase to try again. Errors from
	 * createCellIDTable are ignored here.
	 */
	private XLocDbManager(Context context) {
		mOpenHelper = new XLocDbHelper(context);
		try {
			mDb = mOpenHelper.getWritableDatabase();
			// 1.可写模式数据库
		} catch (Exception e) {
			try {
				mDb = mOpenHelper.getReadableDatabase();
				// 2.只读 如果(1)抛出异常 则(2)将是数据库引用被打开的唯一方式，没有的话DB将一致被
				// 锁要么没空间不可写。

			} catch (Exception e1) {
			}
		}
		try {
			mOpenHelper.createCellIDTable(mDb);
		} catch (Exception e) {
		}

	}

	/**
	 * Only the first call creates the instance, so the Context passed on later calls is ignored.
	 */
	public static XLocDbManager getInstance(Context context) {
		if (dbmanager == null) {
			dbmanager = new XLocDbManager(context);
		}
		return dbmanager;
	}

	public static XLocDbManager getInstance() {
		return dbmanager;
	}

	/**
	 * The query returns every row only so that getColumnIndex can report -1 for a missing column,
	 * which then triggers the in-place table upgrade. If the read-only fallback also throws, the
	 * exception reaches the caller.
	 */
	public synchronized void openDataBase() {
		if (mDb == null) {
			try {
				mDb = mOpenHelper.getWritableDatabase();
				// 1.可写模式数据库
			} catch (Exception e) {
				mDb = mOpenHelper.getReadableDatabase();
				// 2.只读 如果(1)抛出异常 则(2)将是数据库引用被打开的唯一方式，没有的话DB将一致被
				// 锁要么没空间不可写。
			}
		}
		if (mDb != null) {
			Cursor cursor = mDb.query(loctablename, null, null, null, null,
					null, "updatetime DESC");
			if (cursor != null) {
				int netopen = cursor.getColumnIndex("netopen");
				if (netopen == -1) {
					Log.debugMessageLoc("数据库添加netopen等字段");
					mOpenHelper.alterTable(mDb);
				}
				int battery = cursor.getColumnIndex("battery");
				if (battery == -1) {
					Log.debugMessageLoc("数据库添加battery等字段");
					mOpenHelper.alterSndTable(mDb);
				}
				cursor.close();
			}
		}
	}

	/**
	 * Setting mDb to null makes the next openDataBase reopen the database.
	 */
	public synchronized void closeDataBase() {
		if (mDb != null) {
			mDb.close();
			mDb = null;
		}
	}

	/**
	 * Does nothing after closeDataBase, because mDb is then null. An open handle is never null
	 * here, so it only reopens a handle that was closed elsewhere.
	 */
	public synchronized void clearData(String tablename) {
		if (mDb != null) {
			if (!mDb.isOpen()) {
				mDb = mOpenHelper.getWritableDatabase();
			}
			mDb.delete(tablename, null, null);
		}
	}

	/**
	 * 删除位置信息表，然后重新创建
	 */
	public synchronized void deleteTable() {
		// onCreate runs after the drop so that the table exists again, empty and with the helper's
		// schema.
		if (mDb != null) {
			mDb.execSQL("DROP TABLE IF EXISTS " + loctablename);
		}
		if (mOpenHelper != null && mDb != null) {
			mOpenHelper.onCreate(mDb);
		}
	}

	/**
	 * Returns false when no database handle could be opened or the insert fails. The type argument
	 * only labels the failure log message. The item's own reporttype is replaced further down.
	 */
	public synchronized boolean insertLOCItem2(LocItemDetail item, String type) {
		boolean flag = true;

		ContentValues initialValues = new ContentValues();
		initialValues.put("applicationid", item.applicationid);
		initialValues.put("type", item.type);
		initialValues.put("reporttype", item.reporttype);
		initialValues.put("reportid", item.reportid);
		initialValues.put("cellid", item.cellid);
		initialValues.put("radiotype", item.radiotype);
		initialValues.put("bssid", item.bssid);
		initialValues.put("longitude", item.longitude);
		initialValues.put("latitude", item.latitude);
		initialValues.put("address", item.address);
		initialValues.put("updatetime", item.updatetime);
		initialValues.put("accuracy", item.accuracy);
		initialValues.put("netopen", item.netopen);
		initialValues.put("gpsopen", item.gpsopen);
		initialValues.put("ltype", item.ltype);
		initialValues.put("battery", item.batterystatus);
		initialValues.put("startuptime", item.startuptime);

		// For example, type "CellID" with cellid "4501" is logged as "CellID:4501".
		if ("CellID".equalsIgnoreCase(type)) {
			type += ":" + item.cellid;
		}
		this.openDataBase();
		if (mDb != null) {
			int reporttype = 0;
			Cursor cursor = mDb.query(loctablename, null, null, null, null,
					null, "updatetime DESC");
			if (cursor != null) {
				int size = cursor.getCount();

				cursor.close();
				// 每240条记录为一个报告类型分组
				reporttype = size / 240;
			}
			initialValues.put("reporttype", reporttype);
			// SQLiteDatabase.insert returns -1 when the row could not be written.
			long ret = mDb.insert(loctablename, null, initialValues);
			if (ret == -1) {
				Log.debugMessageLoc(type + "  插入本地数据库失败!!!  ");
				flag = false;
			}
		} else {
			flag = false;
		}

		return flag;
	}

	/**
	 * Rows are matched on eleven fields, each compared as a string. bssid, netopen, gpsopen,
	 * ltype, battery and startuptime are not compared. Returns true only when exactly one row was
	 * deleted, so two identical matching rows are both removed and false is returned.
	 */
	public synchronized boolean deleteLOCItem2(LocItemDetail item) {
		boolean flag = false;
		this.openDataBase();
		if (mDb != null) {
			String strSQL = "applicationid=?" + " and " + "type=?" + " and "
					+ "reporttype=?" + " and " + "cellid=?" + " and "
					+ "radiotype=?" + " and " + "longitude=?" + " and "
					+ "latitude=?" + " and " + "address=?" + " and "
					+ "updatetime=?" + " and " + "reportid=?" + " and "
					+ "accuracy=?";
			String[] args = new String[] { String.valueOf(item.applicationid),
					String.valueOf(item.type),
					String.valueOf(item.reporttype),
					String.valueOf(item.cellid),
					String.valueOf(item.radiotype),
					String.valueOf(item.longitude),
					String.valueOf(item.latitude),
					String.valueOf(item.address),
					String.valueOf(item.updatetime),
					String.valueOf(item.reportid),
					String.valueOf(item.accuracy) };
			try {
				if (mDb.delete(loctablename, strSQL, args) == 1) {
					flag = true;
				}
			} catch (Exception e) {
			}
		}
		return flag;
	}

	/** 根据当前状态报告类型，删除本地数据库数据 */
	public synchronized boolean deleteByReporttype(LocItemDetail item) {
		openDataBase();
		if (mDb != null) {
			Cursor cursor = mDb.query(loctablename, null, null, null, null,
					null, "updatetime DESC");
			if (cursor == null) {
				return false;
			}
			// With rows sorted by updatetime DESC, the last position holds the oldest record, so
			// the group of the oldest record is the one deleted. The item argument is overwritten
			// and its own values are not used.
			int reporttype = 0;
			int size = cursor.getCount();
			// On an empty table the group stays 0 and the delete removes nothing, so the method
			// returns false.
			if (size > 0) {
				cursor.moveToPosition(size - 1);
				item = buildLocDetail(cursor);
				reporttype = item.reporttype;
			}
			cursor.close();
			String strSQL = "reporttype=" + "'" + reporttype + "'";
			try {
				// This reports success when the group's rows are removed. It also returns true
				// when no database could be opened.
				if (mDb.delete(loctablename, strSQL, null) == 0) {
					return false;
				}
			} catch (Exception e) {
				return false;
			}
		}
		return true;
	}

	/** 根据上传列表，删除本地数据库中的数据 */
	public synchronized void deleteByUploadList(
			ArrayList<LocItemDetail> uploadlist) {
		this.openDataBase();
		if (mDb != null && uploadlist != null) {

			// Each item is matched by updatetime alone, so every row sharing that timestamp is
			// deleted. A count other than 1 is only logged. A failed item does not stop the loop.
			for (int i = 0; i < uploadlist.size(); i++) {
				LocItemDetail item = uploadlist.get(i);
				String strSQL = "updatetime=?";
				try {
					if (mDb.delete(loctablename, strSQL,
							new String[] { String.valueOf(item.updatetime) }) != 1) {
						Log.debugMessageLoc("第" + i + "数据删除失败：" + item.toString());
					}
				} catch (Exception e) {
					Log.debugMessageLoc("第" + i + "数据删除异常：" + item.toString()
							+ "原因：" + e.getMessage());
				}
			}
		}
		return;
	}

	public synchronized ArrayList<LocItemDetail> queryLOCItem2(
			LocItemDetail item) {

		// Returns null when no database handle is available and an empty list when the table has
		// no rows. Otherwise the records are ordered newest first.
		ArrayList<LocItemDetail> itemlist = null;
		this.openDataBase();
		if (mDb != null) {
			Cursor cursor = mDb.query(loctablename, null, null, null, null,
					null, "updatetime DESC");
			itemlist = new ArrayList<LocItemDetail>(1);
			if (cursor != null) {
				int size = cursor.getCount();
				for (int i = 0; i < size; i++) {
					cursor.moveToPosition(i);
					LocItemDetail et = buildLocDetail(cursor);
					if (et != null)
						itemlist.add(et);
				}
				cursor.close();
			}
		}

		return itemlist;
	}

	/**
	 * Reads columns by position 0–16, so it depends on the table's column order matching the order
	 * used in insertLOCItem2.
	 */
	private LocItemDetail buildLocDetail(Cursor cursor) {
		LocItemDetail et = null;
		if (cursor != null) {
			et = new LocItemDetail();
			et.applicationid = cursor.getString(0);
			et.type = cursor.getString(1);
			et.reporttype = cursor.getInt(2);
			et.reportid = cursor.getString(3);
			et.cellid = cursor.getString(4);
			et.radiotype = cursor.getString(5);
			et.bssid = cursor.getString(6);
			et.longitude = cursor.getString(7);
			et.latitude = cursor.getString(8);
			et.address = cursor.getString(9);
			et.updatetime = cursor.getString(10);
			// lac is the third "$"-separated field of bssid. For example, "a$b$c" gives "c", and a
			// value with fewer than three fields gives "".
			String[] bssids = et.bssid.split("\\$");
			if (bssids != null && bssids.length > 2) {
				et.lac = bssids[2];
			} else {
				et.lac = "";
			}
			try {
				et.accuracy = cursor.getString(11);
			} catch (Exception e) {
				et.accuracy = "";
				Log.debugMessageLoc("数据库读取位置信息失败，原因是： " + e.getMessage());
			}
			et.netopen = cursor.getString(12);
			et.gpsopen = cursor.getString(13);
			et.ltype = cursor.getString(14);
			et.batterystatus = cursor.getString(15);
			// A missing value or the text "null" both become "-1", so callers get a placeholder
			// instead of null.
			if (et.batterystatus == null || "null".equals(et.batterystatus)) {
				Log.debugMessageLoc("数据库读取battery为null");
				et.batterystatus = "-1";
			}
			et.startuptime = cursor.getString(16);
			if (et.startuptime == null || "null".equals(et.startuptime)) {
				Log.debugMessageLoc("数据库读取startuptime为null");
				et.startuptime = "-1";
			}
		}
		return et;
	}

	/** 查询实时本地数据库的数量 */
	public synchronized int queryCellIdItemCount() {
		// Counts every row in the location table. If the query throws, the method tries to create
		// the cell ID table and returns 0.
		int count = 0;
		openDataBase();
		try {
			if (mDb != null) {
				Cursor cursor = mDb.query(loctablename, null, null, null, null,
						null, "updatetime DESC");
				if (cursor != null) {
					count = cursor.getCount();
				}
				cursor.close();
			}
		} catch (Exception e) {
			try {
				mOpenHelper.createCellIDTable(mDb);
			} catch (Exception e1) {
			}
			count = 0;
		}
		return count;
	}
}
