/*
 * Every folder shown goes through showFolder, which fills files_ with the folders and then the
 * files the filter accepts, and notifies the adapter. A tap on a folder opens it in place. A tap
 * on a file returns its absolute path and closes the screen. The up button climbs no higher than
 * the start folder. currentPath is static and is set on every call to showFolder.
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

import com.welmerex.gaea.client.mam.html5.MyFile;
import com.welmerex.gaea.client.util.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * The file chooser: browses the folders from the extra "path" (the storage's root by default)
 * down, with their files that DreFileFilter lets through (the suffixes of the extra "filter",
 * comma-separated; all when none), and returns the tapped file's path as "filename". It has the
 * folder chooser's layout without its new-folder and OK buttons.
 */
public class SelectFileActivity extends Activity {
	/**
	 * The folder being shown.
	 */
	public static String currentPath;

	private String topPath_;
	private DreFileFilter filter_;
	private final ArrayList<MyFile> files_ = new ArrayList<MyFile>();
	private FileFolderSelectListAdapter adapter_;
	private TextView pathText_;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(Utils.getResourcesIdentifier(this, "R.layout.exmobi_activity_select_dir"));
		String filter = getIntent().getStringExtra("filter");
		// For example, " jpg , PNG " is trimmed and split into {"jpg", "PNG"}. An absent or blank
		// filter passes null instead of an empty array.
		filter_ = new DreFileFilter(filter == null || filter.trim().length() == 0 ? null : filter.trim().split("\\s*,\\s*"));
		topPath_ = getIntent().getStringExtra("path");
		// A missing start path, or one that is not a folder, falls back to the storage root.
		if (topPath_ == null || !new File(topPath_).isDirectory()) {
			topPath_ = Environment.getExternalStorageDirectory().getAbsolutePath();
		}
		// The shared layout's new-folder and OK buttons are hidden, because here a file is
		// returned by tapping it.
		findViewById(Utils.getResourcesIdentifier(this, "R.id.exmobi_selectdir_new")).setVisibility(View.GONE);
		findViewById(Utils.getResourcesIdentifier(this, "R.id.exmobi_selectdir_ok")).setVisibility(View.GONE);
		pathText_ = (TextView) findViewById(Utils.getResourcesIdentifier(this, "R.id.exmobi_selectdir_path"));
		ListView list = (ListView) findViewById(Utils.getResourcesIdentifier(this, "R.id.exmobi_selectdir_list"));
		adapter_ = new FileFolderSelectListAdapter(this, files_);
		list.setAdapter(adapter_);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				File file = files_.get(position).file;
				if (file.isDirectory()) {
					showFolder(file.getAbsolutePath());
				} else {
					setResult(RESULT_OK, new Intent().putExtra("filename", file.getAbsolutePath()));
					finish();
				}
			}
		});
		findViewById(Utils.getResourcesIdentifier(this, "R.id.exmobi_selectdir_up")).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Compares strings with topPath_, so the up button stops at the start
						// folder even when that folder lies deeper than the storage root.
						if (!currentPath.equals(topPath_)) {
							showFolder(new File(currentPath).getParent());
						}
					}
				});
		findViewById(Utils.getResourcesIdentifier(this, "R.id.exmobi_selectdir_cancel")).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});
		showFolder(topPath_);
	}

	/**
	 * Lists the folder's folders, then its files, each by name; hidden ones left out.
	 */
	void showFolder(String path) {
		currentPath = path;
		pathText_.setText(path);
		files_.clear();
		File[] files = new File(path).listFiles();
		if (files != null) {
			// One sort orders both passes below by name.
			Arrays.sort(files);
			// Two passes over the same sorted array put every folder before every file.
			for (File f : files) {
				if (f.isDirectory() && !f.getName().startsWith(".")) {
					files_.add(myFile(f));
				}
			}
			for (File f : files) {
				// Files are kept only when the filter accepts them, while folders never go through
				// the filter.
				if (f.isFile() && filter_.accept(f)) {
					files_.add(myFile(f));
				}
			}
		}
		adapter_.notifyDataSetChanged();
	}

	/**
	 * Wraps a File as a list row, leaving MyFile's other fields at their defaults.
	 */
	private static MyFile myFile(File f) {
		MyFile file = new MyFile();
		file.file = f;
		return file;
	}
}
