/*
 * Stand-in for the encrypted-database SDK that a build of the client can bundle (no registry
 * serves it): only the members that com.welmerex.gaea.export.cipherdb.ExmobiSdkCipherdbEngine
 * reflects on. It keeps each database as a plain SQLite file (the platform's
 * android.database.sqlite): passwords are taken but nothing is encrypted, and encrypt copies the
 * file as it is.
 */
package com.welmerex.exmobi.sdk.dbcipher;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;

public class SdkDBCipherEngine {
	private SQLiteDatabase db_;

	public SdkDBCipherEngine() {
	}

	/**
	 * The platform's SQLite needs no library loaded.
	 */
	public Boolean initCipherDataBase(Context context) {
		return true;
	}

	/**
	 * Opens dir/dbName, made when missing; a database that was open is closed first.
	 */
	public Boolean open(Context context, String dbName, String dir, String pwd) {
		close();
		try {
			new File(dir).mkdirs();
			db_ = SQLiteDatabase.openOrCreateDatabase(new File(dir, dbName), null);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	public Boolean isOpen() {
		return db_ != null && db_.isOpen();
	}

	public Boolean reKey(String pwd) {
		return isOpen();
	}

	public Boolean close() {
		if (db_ == null) {
			return false;
		}
		db_.close();
		db_ = null;
		return true;
	}

	public Boolean dropTable(String table) {
		return execute("DROP TABLE IF EXISTS " + quote(table));
	}

	public Boolean isTableExist(String table) {
		ArrayList<String[]> rows = rows("SELECT name FROM sqlite_master WHERE type = 'table' AND name = ?",
				new String[] { table });
		return rows != null && rows.size() > 1;
	}

	/**
	 * @return the table's columns as query gives them: cid, name, type, notnull, dflt_value, pk
	 */
	public ArrayList<String[]> getTableCols(String table) {
		return query("PRAGMA table_info(" + quote(table) + ")");
	}

	/**
	 * @return the column names, then one row of texts each; null when the query fails
	 */
	public ArrayList<String[]> query(String sql) {
		return rows(sql, null);
	}

	public Boolean execute(String sql) {
		try {
			db_.execSQL(sql);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Runs the statements in one transaction: all of them, or none when one fails.
	 */
	public Boolean transaction(ArrayList sqls) {
		if (!isOpen()) {
			return false;
		}
		db_.beginTransaction();
		try {
			for (Object sql : sqls) {
				db_.execSQL(String.valueOf(sql));
			}
			db_.setTransactionSuccessful();
			return true;
		} catch (Exception e) {
			return false;
		} finally {
			db_.endTransaction();
		}
	}

	public static Boolean encrypt(Context context, String dbPath, String encryptPath, String pwd) {
		try {
			Files.copy(new File(dbPath).toPath(), new File(encryptPath).toPath(), StandardCopyOption.REPLACE_EXISTING);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	private ArrayList<String[]> rows(String sql, String[] args) {
		try {
			Cursor cursor = db_.rawQuery(sql, args);
			ArrayList<String[]> rows = new ArrayList<String[]>();
			rows.add(cursor.getColumnNames());
			while (cursor.moveToNext()) {
				String[] row = new String[cursor.getColumnCount()];
				for (int i = 0; i < row.length; i++) {
					row[i] = cursor.getString(i);
				}
				rows.add(row);
			}
			cursor.close();
			return rows;
		} catch (Exception e) {
			return null;
		}
	}

	private static String quote(String name) {
		return "\"" + String.valueOf(name).replace("\"", "\"\"") + "\"";
	}
}
