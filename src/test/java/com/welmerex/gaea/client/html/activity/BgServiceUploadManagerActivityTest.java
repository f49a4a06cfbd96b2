/*
 * Checks the background upload list against rows written straight into its database.
 * UploadDbManager is queried first so that it creates the database, and then three tasks are
 * inserted with raw SQLite. Next the activity is opened and each row's text is read from its
 * adapter. Progress is pushed through the activity's static instence, and the task still waiting
 * is deleted, which must stop the upload service and later start it again.
 */
package com.welmerex.gaea.client.html.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.welmerex.gaea.client.R;
import com.welmerex.upload.UpLoadService;
import com.welmerex.upload.dbbase.UploadDbManager;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The upload list: each task's state, the running task's progress, and deleting the running task.
 */
@RunWith(RobolectricTestRunner.class)
public class BgServiceUploadManagerActivityTest {

	/**
	 * Builds a fresh row view for position i from the adapter, so it reflects the adapter's
	 * current data whether or not the list has been laid out.
	 */
	static String row(ListView list, int i, int id) {
		return ((TextView) list.getAdapter().getView(i, null, list).findViewById(id)).getText().toString();
	}

	@Test
	public void listsTheTasksWithTheirStateAndProgress() {
		// The query makes UploadDbManager create the database file and table, so that the raw
		// openDatabase below finds them.
		UploadDbManager.getInstance(RuntimeEnvironment.getApplication()).queryAllTaskItemSortByTime();
		SQLiteDatabase db = SQLiteDatabase.openDatabase(RuntimeEnvironment.getApplication()
				.getDatabasePath(UploadDbManager.DB_NAME).getPath(), null, SQLiteDatabase.OPEN_READWRITE);
		// result 0 shows as Sent and 1 as Failed, and an empty result shows as Waiting; the end
		// time is shown without its last space-separated field.
		String[][] rows = { { "a.jpg", "0", "2024-05-06 07:08:09 123" }, { "b.doc", "1", "2024-05-06 07:09:00 001" },
				{ "c.txt", "", "" } };
		for (String[] r : rows) {
			ContentValues v = new ContentValues();
			v.put("name", r[0]);
			v.put("result", r[1]);
			v.put("endtime", r[2]);
			db.insert(UploadDbManager.TABLE, null, v);
		}
		db.close();

		BgServiceUploadManagerActivity screen = Robolectric.buildActivity(BgServiceUploadManagerActivity.class).setup().get();
		ListView list = screen.findViewById(R.id.exmobi_upload_list);
		assertEquals("Background uploads", ((TextView) screen.findViewById(R.id.exmobi_desktop_taskbar_text)).getText());
		assertEquals(3, list.getAdapter().getCount());
		assertEquals("a.jpg Sent 2024-05-06 07:08:09", row(list, 0, R.id.exmobi_uploading_item_info_filename) + " "
				+ row(list, 0, R.id.exmobi_uploading_item_info_progress) + " " + row(list, 0, R.id.exmobi_uploading_item_info_progress1));
		assertEquals("Failed 2024-05-06 07:09:00", row(list, 1, R.id.exmobi_uploading_item_info_progress) + " "
				+ row(list, 1, R.id.exmobi_uploading_item_info_progress1));
		assertEquals("Waiting", row(list, 2, R.id.exmobi_uploading_item_info_progress));

		// Id 3 is the third inserted row, c.txt, and its text changes from Waiting to sent/total
		// followed by the percent.
		BgServiceUploadManagerActivity.instence.onUpdateProgress("3", "0.50K", "1.00K", 50);
		assertEquals("0.50K/1.00K       50%", row(list, 2, R.id.exmobi_uploading_item_info_progress));

		View running = list.getAdapter().getView(2, null, list);
		// Cancel on that row deletes its task from the database and from the list, stops
		// UpLoadService, and within the two seconds idled starts it again.
		running.findViewById(R.id.exmobi_uploading_item_cancel).performClick();
		assertEquals(2, UploadDbManager.getInstance(screen).queryAllTaskItemSortByTime().size());
		assertEquals(2, list.getAdapter().getCount());
		assertEquals(UpLoadService.class.getName(), shadowOf(screen).getNextStoppedService().getComponent().getClassName());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(UpLoadService.class.getName(), shadowOf(screen).getNextStartedService().getComponent().getClassName());
	}
}
