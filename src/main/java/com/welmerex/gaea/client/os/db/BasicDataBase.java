/*
 * Opens or creates a private SQLite database by name and runs raw SQL texts on it, logging
 * failures instead of throwing them. Updates report success as a boolean; queries return all their
 * rows at once as text.
 */
package com.welmerex.gaea.client.os.db;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.welmerex.gaea.client.util.Log;

import java.util.ArrayList;

/**
 * A database of the client (SQLite, in the application's database folder) that runs SQL texts.
 */
public class BasicDataBase {
	private final SQLiteDatabase db_;

	public BasicDataBase(Context context, String name) {
		// The database is opened once, in the constructor, and kept for the object's life.
		db_ = context.openOrCreateDatabase(name, Context.MODE_PRIVATE, null);
	}

	/**
	 * Runs a statement that returns no rows.
	 *
	 * @return false when it failed
	 */
	public boolean executeUpdate(String sql) {
		try {
			db_.execSQL(sql);
			return true;
		} catch (SQLException e) {
			Log.e("BasicDataBase", sql + ": " + e.getMessage());
			return false;
		}
	}

	/**
	 * Runs a query.
	 *
	 * @return the column names, then one row each, the values as text; null when it failed
	 */
	public ArrayList<String[]> executeQuery(String sql) {
		Cursor cursor = null;
		try {
			cursor = db_.rawQuery(sql, null);
			ArrayList<String[]> rows = new ArrayList<String[]>();
			// Entry 0 is always the header, so an empty result still has one entry, and the data
			// rows start at index 1.
			rows.add(cursor.getColumnNames());
			while (cursor.moveToNext()) {
				String[] row = new String[cursor.getColumnCount()];
				for (int i = 0; i < row.length; i++) {
					// getString gives null for a NULL column value.
					row[i] = cursor.getString(i);
				}
				rows.add(row);
			}
			return rows;
		} catch (SQLException e) {
			Log.e("BasicDataBase", sql + ": " + e.getMessage());
			return null;
		} finally {
			// The cursor is closed on every path, the failing one included.
			if (cursor != null) {
				cursor.close();
			}
		}
	}
}
