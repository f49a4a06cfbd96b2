/*
 * Browses from the external storage root and never goes above it, with currentPath holding the
 * folder on screen. Every tap, the up button and the refresh all go through showFolder, which
 * refills folders_ in place and notifies the adapter. The new-folder button hands this activity to
 * NewDialog as its listener. OK returns whatever folder is shown, and Cancel leaves the default
 * result.
 */
package com.welmerex.gaea.client.html.activity.fileselect;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.welmerex.gaea.client.html.activity.NewDialog;
import com.welmerex.gaea.client.mam.html5.MyFile;
import com.welmerex.gaea.client.util.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * The folder chooser: browses the folders of the storage, makes a new one, and returns the chosen
 * folder's path as "filename". The extra "sourcefile" names the file that is to go there.
 */
public class SelectDirActivity extends Activity implements NewDialog.PriorityListener {
	/**
	 * The folder being shown.
	 */
	public static String currentPath;

	/**
	 * The storage root, fixed in onCreate. The up button stops here.
	 */
	private String topPath_;
	/**
	 * This list is handed to the adapter. showFolder refills it in place and then only notifies
	 * the adapter.
	 */
	private final ArrayList<MyFile> folders_ = new ArrayList<MyFile>();
	private FileFolderListAdapter adapter_;
	private TextView pathText_;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(Utils.getResourcesIdentifier(this, "R.layout.exmobi_activity_select_dir"));
		String source = getIntent().getStringExtra("sourcefile");
		if (source != null) {
			((TextView) findViewById(Utils.getResourcesIdentifier(this, "R.id.exmobi_selectdir_title")))
					.setText(new File(source).getName());
		}
		topPath_ = Environment.getExternalStorageDirectory().getAbsolutePath();
		pathText_ = (TextView) findViewById(Utils.getResourcesIdentifier(this, "R.id.exmobi_selectdir_path"));
		ListView list = (ListView) findViewById(Utils.getResourcesIdentifier(this, "R.id.exmobi_selectdir_list"));
		adapter_ = new FileFolderListAdapter(this, folders_);
		list.setAdapter(adapter_);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				showFolder(folders_.get(position).file.getAbsolutePath());
			}
		});
		findViewById(Utils.getResourcesIdentifier(this, "R.id.exmobi_selectdir_up")).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Compares path strings: at the root nothing happens, so browsing never
						// climbs above the storage root.
						if (!currentPath.equals(topPath_)) {
							showFolder(new File(currentPath).getParent());
						}
					}
				});
		findViewById(Utils.getResourcesIdentifier(this, "R.id.exmobi_selectdir_new")).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						new NewDialog(SelectDirActivity.this, SelectDirActivity.this);
					}
				});
		findViewById(Utils.getResourcesIdentifier(this, "R.id.exmobi_selectdir_ok")).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Returns the folder on screen, which is the root itself when nothing was
						// tapped.
						setResult(RESULT_OK, new Intent().putExtra("filename", currentPath));
						finish();
					}
				});
		findViewById(Utils.getResourcesIdentifier(this, "R.id.exmobi_selectdir_cancel")).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});
		// Must run after adapter_ and pathText_ are assigned, because showFolder uses both.
		showFolder(topPath_);
	}

	/**
	 * Lists the folder's folders by name, hidden ones left out.
	 */
	void showFolder(String path) {
		currentPath = path;
		pathText_.setText(path);
		folders_.clear();
		// listFiles returns null for a folder that is missing or can't be read, and the list is
		// then shown empty.
		File[] files = new File(path).listFiles();
		if (files != null) {
			// File's natural order compares paths, which among one folder's children sorts by
			// name. On Unix-like systems this is case-sensitive, so "B" sorts before "a".
			Arrays.sort(files);
			for (File f : files) {
				// Names starting with "." are skipped. Plain files never appear in this list.
				if (f.isDirectory() && !f.getName().startsWith(".")) {
					MyFile folder = new MyFile();
					folder.file = f;
					folders_.add(folder);
				}
			}
		}
		adapter_.notifyDataSetChanged();
	}

	/**
	 * Shows the new folder that NewDialog made.
	 */
	@Override
	public void refreshPriorityUI() {
		showFolder(currentPath);
	}
}
