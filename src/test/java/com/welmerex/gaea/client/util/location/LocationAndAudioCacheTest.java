/*
 * Drives three components through their public calls under Robolectric: the serving-cell lookup,
 * fed by the shadow TelephonyManager; the location report store; and the audio file cache kept in
 * sys.db. The cell test changes the shadow radio step by step and reads the lookup after each
 * change. The store test inserts reports that differ only in time, then checks their order and
 * each kind of delete. The audio test ages rows by writing sys.db directly and switches the
 * cache-days setting between checkFiles runs.
 */
package com.welmerex.gaea.client.util.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;

import com.welmerex.gaea.client.base.GaeaMain;
import com.welmerex.gaea.client.core.event.EventObj;
import com.welmerex.gaea.client.manager.AudioCacheManager;
import com.welmerex.gaea.client.os.Global;
import com.welmerex.gaea.client.os.db.BasicDataBase;
import com.welmerex.gaea.client.util.Utils;
import com.welmerex.xloc.dbase.XLocDbManager;
import com.welmerex.xloc.model.LocItemDetail;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The cell lookup, the location store and the audio cache, through their public calls.
 */
@RunWith(RobolectricTestRunner.class)
public class LocationAndAudioCacheTest {
	/**
	 * Robolectric's application serves as the Context for every component and for opening sys.db
	 * directly.
	 */
	private final Application app_ = RuntimeEnvironment.getApplication();

	@Test
	public void theCellLookupGivesTheServingCellFromTheRadioOrNullWithoutOne() {
		TelephonyManager radio = (TelephonyManager) app_.getSystemService(Context.TELEPHONY_SERVICE);
		// With no cell location set on the shadow radio, the lookup gives null rather than an
		// empty list.
		assertNull(CellIDInfoManager.getCellInstance().getCellIDInfo(app_));

		GsmCellLocation gsm = new GsmCellLocation();
		gsm.setLacAndCid(4100, 22001);
		shadowOf(radio).setCellLocation(gsm);
		assertEquals(0, CellIDInfoManager.getCellInstance().getCellIDInfo(app_).size()); // no network yet
		// The operator string splits into country code 460 and network code 00, as the expected
		// string below shows.
		shadowOf(radio).setNetworkOperator("46000");
		ArrayList<CellIDInfo> cells = CellIDInfoManager.getCellInstance().getCellIDInfo(app_);
		assertEquals(1, cells.size()); // the platform lists no neighbours
		CellIDInfo cell = cells.get(0);
		assertEquals("gsm 22001 4100 460 00", cell.radioType + " " + cell.cellId + " " + cell.locationAreaCode + " "
				+ cell.mobileCountryCode + " " + cell.mobileNetworkCode);

		CdmaCellLocation cdma = new CdmaCellLocation();
		// The arguments are base station id 5, latitude and longitude in quarter-seconds of arc,
		// system id 13824 and network id 7. The expected string puts the base station id in
		// cellId, the network id in locationAreaCode and the system id in mobileNetworkCode, while
		// the country code still comes from the operator set above.
		cdma.setCellLocationData(5, 432000, 1728000, 13824, 7);
		shadowOf(radio).setCellLocation(cdma);
		cell = CellIDInfoManager.getCellInstance().getCellIDInfo(app_).get(0);
		assertEquals("cdma 5 7 460 13824", cell.radioType + " " + cell.cellId + " " + cell.locationAreaCode + " "
				+ cell.mobileCountryCode + " " + cell.mobileNetworkCode);
		// A degree is 14400 quarter-seconds, so 432000 / 14400 = 30 and 1728000 / 14400 = 120
		// degrees.
		assertEquals(30.0, cell.cdmaLatitude, 1e-9);
		assertEquals(120.0, cell.cdmaLongitude, 1e-9);
	}

	/**
	 * Builds a report with fixed fields; only updatetime varies, so two reports with the same time
	 * have equal field values.
	 */
	private static LocItemDetail report(String time) {
		LocItemDetail item = new LocItemDetail();
		item.applicationid = "sample";
		item.type = "gps";
		item.bssid = "aa:bb$wifi$4100";
		item.longitude = "120.15";
		item.latitude = "30.27";
		item.updatetime = time;
		return item;
	}

	@Test
	public void theLocationStoreKeepsReportsNewestFirstAndDeletesThem() {
		XLocDbManager store = XLocDbManager.getInstance(app_);
		assertTrue(store.insertLOCItem2(report("2024-05-01 10:00:00"), "gps"));
		assertTrue(store.insertLOCItem2(report("2024-05-01 10:05:00"), "CellID"));
		assertEquals(2, store.queryCellIdItemCount());
		// queryLOCItem2(null) lists rows newest first. The expected lac 4100 is the last
		// $-separated field of the report's bssid.
		ArrayList<LocItemDetail> rows = store.queryLOCItem2(null);
		assertEquals("2024-05-01 10:05:00", rows.get(0).updatetime);
		assertEquals("4100", rows.get(0).lac);

		// Deleting the older row leaves the newer one at the head of the list.
		assertTrue(store.deleteLOCItem2(rows.get(1)));
		assertEquals("2024-05-01 10:05:00", store.queryLOCItem2(null).get(0).updatetime);
		store.insertLOCItem2(report("2024-05-01 10:10:00"), "gps");
		// the oldest report group goes whole, and the call says so
		assertTrue(store.deleteByReporttype(null));
		assertEquals(0, store.queryCellIdItemCount());

		store.insertLOCItem2(report("2024-05-01 11:00:00"), "gps");
		store.insertLOCItem2(report("2024-05-01 11:05:00"), "gps");
		// A freshly built report with the same fields as the earlier one removes that row, which
		// leaves one row of the two.
		store.deleteByUploadList(new ArrayList<LocItemDetail>(Arrays.asList(report("2024-05-01 11:00:00"))));
		assertEquals(1, store.queryCellIdItemCount());
		// clearData takes the table name and empties that table.
		store.clearData("locationinfotab");
		assertEquals(0, store.queryCellIdItemCount());
	}

	/**
	 * Creates the entry's empty file under data/audio, so that checkFiles has a real file to
	 * delete. The folder is made first because createNewFile fails when the parent is missing.
	 */
	private static EventObj.AudioData audio(String name) throws Exception {
		EventObj.AudioData data = new EventObj.AudioData();
		data.forderName_ = "voice";
		data.fileName_ = name;
		data.type_ = "amr";
		File file = new File(Utils.getSysFilePath("data/audio"), name);
		file.getParentFile().mkdirs();
		file.createNewFile();
		return data;
	}

	/**
	 * Writes a fixed time far in the past into the row's updatetime, straight in sys.db, the same
	 * database the cache is built on. The next checkFiles then finds the row older than any day
	 * limit.
	 */
	private void age(String name) {
		SQLiteDatabase db = app_.openOrCreateDatabase("sys.db", Context.MODE_PRIVATE, null);
		db.execSQL("update AudioInfoTab set updatetime = ? where filename = ?", new Object[] { "2000-01-01 00:00:00", name });
		db.close();
	}

	@Test
	public void theAudioCacheTracksFilesAndPurgesThoseOlderThanTheSettingsDays() throws Exception {
		// The context and global settings are set up before the cache is built.
		// Global.getOaSetInfo() then gives the settings object whose saveCacheDays_ the test
		// changes.
		GaeaMain.setContext(app_);
		Global.getGlobal().init(app_);
		Global.getGlobal().loadSetting(app_);
		AudioCacheManager cache = AudioCacheManager.getInstance(new BasicDataBase(app_, "sys.db"));
		assertTrue(cache.createTable());
		EventObj.AudioData old = audio("old.amr");
		EventObj.AudioData fresh = audio("fresh.amr");
		assertTrue(cache.insert(old) && cache.insert(fresh));
		assertTrue(cache.isExist("voice", "old.amr"));
		assertTrue(cache.checkExistSQL("fresh.amr", "amr"));
		assertFalse(cache.isExist("voice", "none.amr"));
		age("old.amr");

		// never, as the settings screen stores it (the label), keeps every file
		Global.getOaSetInfo().saveCacheDays_ = "Never";
		cache.checkFiles();
		assertTrue(cache.isExist("voice", "old.amr"));
		// With a three-day limit, the aged row and its file both go, while the row that was not
		// aged stays.
		Global.getOaSetInfo().saveCacheDays_ = "3d";
		cache.checkFiles();
		assertFalse(cache.isExist("voice", "old.amr"));
		assertFalse(new File(Utils.getSysFilePath("data/audio"), "old.amr").exists());
		assertTrue(cache.isExist("voice", "fresh.amr"));

		age("fresh.amr");
		// upDate gives the aged row a current time again, so the next checkFiles keeps it.
		assertTrue(cache.upDate(fresh));
		cache.checkFiles();
		assertTrue(cache.isExist("voice", "fresh.amr"));
		assertTrue(cache.deleteData(fresh));
		assertFalse(cache.isExist("voice", "fresh.amr"));
		assertTrue(cache.clearAllData());
	}
}
