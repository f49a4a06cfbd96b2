/*
 * Runs the folder chooser used for saving a file. It starts with a source file and a button id,
 * shows the file's name, makes a new folder through its dialog, enters it and returns its absolute
 * path. Music is made under the storage root beforehand, so the list is checked with the new
 * folder beside it.
 */
package com.welmerex.gaea.client.html.activity.fileselect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.welmerex.gaea.client.R;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The folder chooser of "save as": a new folder through NewDialog, into it, and back with its path.
 */
@RunWith(RobolectricTestRunner.class)
public class SelectDirActivityTest {

	@Test
	public void makesAFolderEntersItAndReturnsItsPath() {
		File root = Environment.getExternalStorageDirectory();
		new File(root, "Music").mkdirs();
		// The title shows only the last part of sourcefile, here a.pdf.
		Intent start = new Intent().putExtra("sourcefile", "/x/ExMobi/data/download/a.pdf").putExtra("buttonId", 7);
		SelectDirActivity chooser = Robolectric.buildActivity(SelectDirActivity.class, start).setup().get();
		assertEquals("a.pdf", ((TextView) chooser.findViewById(R.id.exmobi_selectdir_title)).getText().toString());

		chooser.findViewById(R.id.exmobi_selectdir_new).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.edit_directory)).setText(" Saved ");
		dialog.findViewById(R.id.edit_sure).performClick();
		assertTrue(new File(root, "Saved").isDirectory());

		ListView list = chooser.findViewById(R.id.exmobi_selectdir_list);
		// The list holds Music and Saved, with Saved second. Its label adds its item count in
		// brackets, 0 for a new folder.
		assertEquals(2, list.getAdapter().getCount());
		TextView second = list.getAdapter().getView(1, null, list).findViewById(R.id.tv_file_folder_item_folder);
		assertEquals("Saved(0)", second.getText().toString());
		// The tap enters Saved. OK then returns that folder's path as the filename extra with
		// RESULT_OK and finishes the chooser.
		list.performItemClick(null, 1, 1);
		chooser.findViewById(R.id.exmobi_selectdir_ok).performClick();

		assertEquals(Activity.RESULT_OK, shadowOf(chooser).getResultCode());
		assertEquals(new File(root, "Saved").getAbsolutePath(), shadowOf(chooser).getResultIntent().getStringExtra("filename"));
		assertTrue(chooser.isFinishing());
	}
}
