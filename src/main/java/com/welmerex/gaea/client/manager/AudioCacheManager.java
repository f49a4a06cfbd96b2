/*
 * Tracks cached audio files kept under the data/audio folder in a table named AudioInfoTab, with
 * one row per file holding folder, file name, type and last-use time. A single shared instance
 * builds SQL strings by hand, escaping quotes, and runs them through the BasicDataBase it was
 * first created with. createTable and checkFiles both scan every row and delete any file, and its
 * row, whose last-use time is older than the configured cache-days setting; insert and upDate
 * record new files and refresh their time.
 */
package com.welmerex.gaea.client.manager;

import android.content.res.Resources;

import com.welmerex.gaea.client.base.GaeaMain;
import com.welmerex.gaea.client.core.event.EventObj;
import com.welmerex.gaea.client.os.Global;
import com.welmerex.gaea.client.os.db.BasicDataBase;
import com.welmerex.gaea.client.setting.OaSetInfo;
import com.welmerex.gaea.client.util.FileUtils;
import com.welmerex.gaea.client.util.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;

public class AudioCacheManager {

	// 单例模式
	public static AudioCacheManager gInstance_ = null;

	// 数据库存储操作对象
	public BasicDataBase sysDb_;

	/**
	 * Only the first call's database is used; later calls return the same instance and ignore
	 * their argument.
	 */
	public static AudioCacheManager getInstance(BasicDataBase sysDb) {
		if (gInstance_ == null) {
			gInstance_ = new AudioCacheManager(sysDb);
		}
		return gInstance_;
	}

	/**
	 * A null database leaves sysDb_ null, so every later query or update on this instance depends
	 * on a non-null first argument.
	 */
	private AudioCacheManager(BasicDataBase sysDb) {
		if (sysDb != null) {
			this.sysDb_ = sysDb;
		}
	}

	// SQL字符串字面量中的单引号转义
	private static String escapeSql(String value) {
		if (value == null) {
			return null;
		}
		// Doubling quotes keeps a value inside its SQL string literal, e.g. it's becomes it''s.
		return value.replace("'", "''");
	}

	// 创建表，并删除过期的缓存文件
	public boolean createTable() {
		StringBuffer tmp = new StringBuffer();
		tmp.append("create table ");
		tmp.append("AudioInfoTab");
		tmp.append("(");
		// Column order matters: the scans read index 1 as foldername, 2 as filename and 4 as
		// updatetime.
		tmp.append("uid").append(" INTEGER primary key autoincrement")
				.append(',');
		tmp.append("foldername").append(" nvarchar(256)")
				.append(',');
		tmp.append("filename").append(" nvarchar(100)")
				.append(',');
		tmp.append("type").append(" nvarchar(4)")
				.append(',');
		tmp.append("updatetime").append(" nvarchar(30)");
		tmp.append(")");
		String SQL = tmp.toString();
		// The result of the create statement becomes the return value unless the cleanup below
		// forces it to false.
		boolean flag = sysDb_.executeUpdate(SQL);
		// 删除过期的文件
		int nowSeconds = Utils.getSeconds();
		SQL = "select * from " + "AudioInfoTab" + ";";
		ArrayList<String[]> list = sysDb_.executeQuery(SQL);
		// Index 0 is skipped; isExist and checkExistSQL likewise need more than one entry, so the
		// first entry is not treated as a record.
		for (int i = 1; i < list.size(); i++) {
			String[] item = list.get(i);
			EventObj.AudioData data = new EventObj.AudioData();
			data.forderName_ = item[1];
			data.fileName_ = item[2];
			data.updatetime_ = item[4];
			Date tmpDate = Utils.parseStringToDate(data.updatetime_);
			long updateSeconds = tmpDate.getTime() / 1000;
			// The file path uses only the file name under data/audio; the folder name only selects
			// the database row.
			String path = Utils.getSysFilePath("data/audio");
			StringBuffer pathBuilder = new StringBuffer();
			pathBuilder.append(path);
			pathBuilder.append('/');
			pathBuilder.append(data.fileName_);
			path = pathBuilder.toString();
			File file = new File(path);

			// The setting is reread on each row. A null value or the never value stops the scan
			// and makes the method return false.
			OaSetInfo set = Global.getOaSetInfo();
			String day = set.saveCacheDays_;
			Resources resources = GaeaMain.getContext().getResources();
			if (day == null
					|| day.equalsIgnoreCase(resources
							.getString(Utils.getResourcesIdentifier(GaeaMain
									.getContext(),
									"R.string.exmobi_cache_threshold_day_never")))) {
				flag = false;
				break;
			}

			String associateString_unit = resources
					.getString(Utils.getResourcesIdentifier(GaeaMain
							.getContext(), "R.string.exmobi_cache_threshold_unit"));
			// Strips the unit text and parses the number, falling back to 3 days when parsing
			// fails.
			int nDay = Utils.parseToInt(
					day.replace(associateString_unit, ""),
					3);// 删除单位文字 eg:3天->3

			if (nDay < 0) {
				flag = false;
				break;
			}

			if (file.exists()) {

				// The threshold is nDay days in seconds, e.g. 3 days gives 259200. A row is
				// deleted only when its file still exists and its last use is older than that.
				if (nowSeconds - updateSeconds > nDay * 24 * 60 * 60) {
					// 文件上次访问时间超过nDay天，删除该文件
					deleteData(data);
				}
			}
		}

		return flag;
	}

	// 生成删除表记录的sql
	public String getDeleteSQL(String foldername, String filename) {

		StringBuffer tmpSql = new StringBuffer();
		tmpSql.append("delete from ");
		tmpSql.append("AudioInfoTab");
		tmpSql.append(" where ");
		// The folder and file conditions are added only for non-empty values, so they narrow the
		// delete only when given.
		if (foldername != null && foldername.length() > 0) {
			tmpSql.append("foldername").append(" = ")
					.append('\'').append(escapeSql(foldername)).append('\'')
					.append(" ");
		}

		if (filename != null && filename.length() > 0) {
			tmpSql.append("and ").append("filename").append(" = ")
					.append('\'').append(escapeSql(filename)).append('\'')
					.append(" ");
		}
		tmpSql.append(";");
		return tmpSql.toString();
	}

	public boolean deleteData(EventObj.AudioData info) {

		// The file is deleted before the row, and the return value reflects only the row deletion.
		String SQL = getDeleteSQL(info.forderName_, info.fileName_);
		// 删除文件
		String path = Utils.getSysFilePath("data/audio");
		StringBuffer pathBuilder = new StringBuffer();
		pathBuilder.append(path);
		pathBuilder.append('/');
		pathBuilder.append(info.fileName_);
		path = pathBuilder.toString();
		File file = new File(path);
		if (file.exists()) {
			file.delete();
		}

		return sysDb_.executeUpdate(SQL);
	}

	// 判断这张表中，是否存在此目录和文件名的记录
	public boolean isExist(String foldername, String filename) {

		String SQL = getQuerySQL(foldername, filename);

		ArrayList<String[]> list = sysDb_.executeQuery(SQL);
		if (list != null && list.size() > 1) {
			return true;
		} else {
			return false;
		}

	}

	// 更新数据库记录中的最后使用时间
	public boolean upDate(EventObj.AudioData info) {

		// 执行sql
		StringBuffer tmpSql = new StringBuffer();
		tmpSql.append("UPDATE ");
		tmpSql.append("AudioInfoTab");
		tmpSql.append(" ");
		tmpSql.append("SET ");
		// Refreshes the last-use time to the current date string, which restarts the row's expiry
		// countdown, and overwrites the type.
		tmpSql.append("updatetime").append("=")
				.append('\'').append(Utils.getDateString()).append('\'')
				.append(" ");
		tmpSql.append(" ");
		tmpSql.append(",").append("type").append("=")
				.append('\'').append(escapeSql(info.type_)).append('\'').append(" ");
		tmpSql.append("where ");

		if (info.forderName_ != null && info.forderName_.length() > 0) {
			tmpSql.append("foldername").append(" = ")
					.append('\'').append(escapeSql(info.forderName_)).append('\'')
					.append(" ");
		}

		if (info.fileName_ != null && info.fileName_.length() > 0) {
			tmpSql.append("and ").append("filename").append(" = ")
					.append('\'').append(escapeSql(info.fileName_)).append('\'')
					.append(" ");
		}

		tmpSql.append(";");

		String sql = tmpSql.toString();

		return sysDb_.executeUpdate(sql);

	}

	// 插入新的数据缓存表记录
	public boolean insert(EventObj.AudioData info) {

		StringBuffer tmpSql = new StringBuffer();
		tmpSql.append("insert into ");
		tmpSql.append("AudioInfoTab");
		tmpSql.append("(").append("foldername").append(",")
								.append("filename").append(",")
								.append("type").append(",")
								.append("updatetime").append(") values(");
		// Null fields pass through escapeSql as null and are appended as the text null inside
		// quotes.
		tmpSql.append('\'').append(escapeSql(info.forderName_)).append('\'');
		tmpSql.append(",").append('\'').append(escapeSql(info.fileName_)).append('\'');
		tmpSql.append(",").append('\'').append(escapeSql(info.type_)).append('\'');
		// The stored time comes from Utils.getDateString and must stay readable by
		// Utils.parseStringToDate in the scans.
		tmpSql.append(",").append('\'').append(Utils.getDateString()).append('\'');
		tmpSql.append(");");

		String sql = tmpSql.toString();

		return sysDb_.executeUpdate(sql);
	}

	// 判断这张表中，是否存在此文件名和类型的记录
	public boolean checkExistSQL(String filename, String type) {
		StringBuffer s = new StringBuffer();
		s.append("select * from ").append("AudioInfoTab");
		s.append(" where ");
		if (filename != null && filename.length() > 0) {
			s.append("filename").append(" = ").append('\'').append(escapeSql(filename)).append('\'').append(" ");
		}

		if (type != null && type.length() > 0) {
			s.append("and ").append("type").append(" = ").append('\'').append(escapeSql(type)).append('\'').append(" ");
		}

		s.append(';');

		ArrayList<String[]> list = sysDb_.executeQuery(s.toString());
		if (list != null && list.size() > 1) {
			return true;
		} else {
			return false;
		}
	}

	// 生成按目录和文件名查询记录的sql
	public String getQuerySQL(String foldername, String filename) {
		StringBuffer s = new StringBuffer();
		s.append("select * from ").append("AudioInfoTab");
		s.append(" where ");
		if (foldername != null && foldername.length() > 0) {
			s.append("foldername").append(" = ").append('\'').append(escapeSql(foldername)).append('\'').append(" ");
		}

		if (filename != null && filename.length() > 0) {
			s.append("and ").append("filename").append(" = ").append('\'').append(escapeSql(filename)).append('\'').append(" ");
		}
		
		s.append(';');
		
		return s.toString();
	}

	// 清空表
	public boolean clearAllData() {

		// Removes the whole audio folder, then recreates it empty so later saves still have a
		// target directory.
		String path = Utils.getSysFilePath("data/audio");
		File file = new File(path);
		FileUtils.deleteFolder(file);
		file.mkdirs();

		// 执行sql
		StringBuffer tmpSql = new StringBuffer();
		tmpSql.append("delete from ");
		tmpSql.append("AudioInfoTab");
		tmpSql.append(";");

		String sql = tmpSql.toString();

		return sysDb_.executeUpdate(sql);
	}

	/**
	 * 定时检查缓存的文件是否还在存在，超过设定天数的记录将被删除
	 * 
	 */
	public void checkFiles() {
		// Same expiry pass as in createTable, except that it returns nothing and has no check for
		// a negative day count.
		int nowSeconds = Utils.getSeconds();
		String SQL = "select * from " + "AudioInfoTab" + ";";
		ArrayList<String[]> list = sysDb_.executeQuery(SQL);
		for (int i = 1; i < list.size(); i++) {
			String[] item = list.get(i);
			EventObj.AudioData data = new EventObj.AudioData();
			data.forderName_ = item[1];
			data.fileName_ = item[2];
			data.updatetime_ = item[4];
			Date tmpDate = Utils.parseStringToDate(data.updatetime_);
			long updateSeconds = tmpDate.getTime() / 1000;
			String path = Utils.getSysFilePath("data/audio");
			StringBuffer pathBuilder = new StringBuffer();
			pathBuilder.append(path);
			pathBuilder.append('/');
			pathBuilder.append(data.fileName_);
			path = pathBuilder.toString();
			File file = new File(path);

			OaSetInfo set = Global.getOaSetInfo();
			String day = set.saveCacheDays_;
			Resources resources = GaeaMain.getContext().getResources();
			if (day == null
					|| day.equalsIgnoreCase(resources
							.getString(Utils.getResourcesIdentifier(GaeaMain
									.getContext(),
									"R.string.exmobi_cache_threshold_day_never")))) {
				break;
			}

			String associateString_unit = resources
					.getString(Utils.getResourcesIdentifier(GaeaMain
							.getContext(), "R.string.exmobi_cache_threshold_unit"));
			int nDay = Utils.parseToInt(
					day.replace(associateString_unit, ""),
					3);// 删除单位文字 eg:3天->3

			if (file.exists()) {

				if (nowSeconds - updateSeconds > nDay * 24 * 60 * 60) {
					// 文件上次访问时间超过nDay天，删除该文件
					deleteData(data);
				}
			}
		}
	}
}
