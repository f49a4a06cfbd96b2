/*
 * Opens xloc.db at version 1 and creates locationinfotab with seventeen columns. onUpgrade does
 * nothing, so callers bring older tables up to date through alterTable and then alterSndTable.
 */
package com.welmerex.xloc.dbase;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The location store's database, xloc.db, with its table locationinfotab. XLocDbManager reads
 * rows by column position, so the columns keep this order; tables of the two older layouts
 * get their missing columns added (alterTable, alterSndTable).
 */
public class XLocDbHelper extends SQLiteOpenHelper {
	private static final String TABLE = "locationinfotab";

	public XLocDbHelper(Context context) {
		super(context, "xloc.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE + " (applicationid TEXT, type TEXT, reporttype INTEGER,"
				+ " reportid TEXT, cellid TEXT, radiotype TEXT, bssid TEXT, longitude TEXT, latitude TEXT,"
				+ " address TEXT, updatetime TEXT, accuracy TEXT, netopen TEXT, gpsopen TEXT, ltype TEXT,"
				+ " battery TEXT, startuptime TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * Creates the location table when it is missing.
	 */
	public void createCellIDTable(SQLiteDatabase db) {
		// IF NOT EXISTS makes this do nothing on an existing table of any layout, so it adds no
		// columns.
		onCreate(db);
	}

	/**
	 * Adds the columns of the second layout: netopen, gpsopen, ltype.
	 */
	public void alterTable(SQLiteDatabase db) {
		// ADD COLUMN appends at the end, and SQLite rejects a column that already exists. Run this
		// once, only on a table lacking these columns, and before alterSndTable; the positions
		// then match onCreate.
		for (String column : new String[] { "netopen", "gpsopen", "ltype" }) {
			db.execSQL("ALTER TABLE " + TABLE + " ADD COLUMN " + column + " TEXT");
		}
	}

	/**
	 * Adds the columns of the third layout: battery, startuptime.
	 */
	public void alterSndTable(SQLiteDatabase db) {
		// Run after alterTable, so battery and startuptime land as the last two columns, as in
		// onCreate.
		for (String column : new String[] { "battery", "startuptime" }) {
			db.execSQL("ALTER TABLE " + TABLE + " ADD COLUMN " + column + " TEXT");
		}
	}
}
