/*
 * Shares its selection with the rest of the picker through the static SelectedFiles, so ticks
 * survive moving between folders and screens. showFolder refills files_ for a path and marks the
 * rows already in SelectedFiles.files. The list adapter and the count line are made in
 * initButtonCallBack, and showFolder needs them to exist. Each tap on a file flips its MyFile and
 * updates the map and the running byte total together.
 */
package com.welmerex.gaea.client.mam.html5;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.text.format.Formatter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.welmerex.gaea.client.html.activity.fileselect.FileHelper;
import com.welmerex.gaea.client.util.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

/**
 * The file picker's folder screen (from HomeActivity): browses the folder's folders and files, a
 * tap on a file ticks it into SelectedFiles or out again, and OK returns RESULT_OK to the request.
 * Back goes up to the folder it was started at, and from there closes without a result.
 */
public class FolderActivity extends BaseActivity {
	/**
	 * The folder from the intent; going up with back stops here.
	 */
	private String rootPath_;
	private String currentPath_;
	private final ArrayList<MyFile> files_ = new ArrayList<MyFile>();
	private ArrayAdapter<MyFile> adapter_;
	private TextView selected_;

	public static void actionStart(Activity activity, String dirPath, int request) {
		activity.startActivityForResult(new Intent(activity, FolderActivity.class).putExtra("path", dirPath), request);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Created only when absent, so ticks from an earlier screen of the picker are kept.
		if (SelectedFiles.files == null) {
			SelectedFiles.files = new HashMap<String, File>();
		}
		rootPath_ = getIntent().getStringExtra("path");
		// Uses selected_ and adapter_, so initButtonCallBack must have run by this point.
		showFolder(rootPath_);
	}

	@Override
	public void initLayout() {
		setContentView(Utils.getResourcesIdentifier(this, "R.layout.exmobi_mam_html5_folder"));
	}

	@Override
	public void initHandler(Message msg) {
	}

	@Override
	public void initButtonCallBack() {
		super.initButtonCallBack();
		showLeftBtnLayout();
		selected_ = (TextView) findViewById(Utils.getResourcesIdentifier(this, "R.id.exmobi_mam_html5_folder_selected"));
		adapter_ = new ArrayAdapter<MyFile>(this, android.R.layout.simple_list_item_1, files_) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				TextView row = (TextView) super.getView(position, convertView, parent);
				File file = getItem(position).file;
				row.setText(file.getName());
				row.setTextColor(Color.DKGRAY);
				row.setCompoundDrawablePadding(Utils.changeDipToPx(12));
				// Folders get the folder icon, and files an icon chosen by the text after the last
				// dot: "report.pdf" gives "pdf", and a name with no dot passes whole. A ticked row
				// also gets the tick icon on the right; 0 means no icon.
				row.setCompoundDrawablesWithIntrinsicBounds(file.isDirectory() ? Utils.getResourcesIdentifier(
						FolderActivity.this, "R.drawable.exmobi_common_dir") : FileHelper.getImageBySuffix(
						FolderActivity.this, file.getName().substring(file.getName().lastIndexOf('.') + 1)), 0,
						getItem(position).checked ? Utils.getResourcesIdentifier(FolderActivity.this,
								"R.drawable.exmobi_photo_album_selected") : 0, 0);
				return row;
			}
		};
		ListView list = (ListView) findViewById(Utils.getResourcesIdentifier(this, "R.id.exmobi_mam_html5_folder_list"));
		list.setAdapter(adapter_);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				MyFile item = files_.get(position);
				// Folders open instead of toggling, so a folder is never selected.
				if (item.file.isDirectory()) {
					showFolder(item.file.getAbsolutePath());
					return;
				}
				item.checked = !item.checked;
				if (item.checked) {
					SelectedFiles.files.put(item.file.getAbsolutePath(), item.file);
					// The length is added on tick and taken off on untick, so totalFileSize is the
					// sum of the ticked files' lengths as read at each tap.
					SelectedFiles.totalFileSize += item.file.length();
				} else {
					SelectedFiles.files.remove(item.file.getAbsolutePath());
					SelectedFiles.totalFileSize -= item.file.length();
				}
				showSelected();
			}
		});
		findViewById(Utils.getResourcesIdentifier(this, "R.id.exmobi_mam_html5_folder_ok")).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						setResult(RESULT_OK);
						finish();
					}
				});
	}

	/**
	 * Lists the folder's folders, then its files, each by name; hidden ones left out.
	 */
	private void showFolder(String path) {
		currentPath_ = path;
		// The root "/" has an empty name, so the path itself is shown.
		setTitle(new File(path).getName().length() > 0 ? new File(path).getName() : path);
		files_.clear();
		File[] files = new File(path).listFiles();
		if (files != null) {
			Arrays.sort(files);
			// Two passes over the sorted array: folders first, then files, each in path order.
			// Names starting with a dot are skipped.
			for (int pass = 0; pass < 2; pass++) {
				for (File f : files) {
					if (f.isDirectory() == (pass == 0) && !f.getName().startsWith(".")) {
						MyFile item = new MyFile();
						item.file = f;
						// Rows for files that were already chosen come back ticked.
						item.checked = SelectedFiles.files.containsKey(f.getAbsolutePath());
						files_.add(item);
					}
				}
			}
		}
		showSelected();
	}

	private void showSelected() {
		selected_.setText(getString(Utils.getResourcesIdentifier(this, "R.string.exmobi_mam_html5_fileutils_selected"),
				SelectedFiles.files.size(), Formatter.formatFileSize(this, SelectedFiles.totalFileSize)));
		adapter_.notifyDataSetChanged();
	}

	@Override
	public void onBackPressed() {
		// Goes up one level at a time until it reaches the start folder or the file system root;
		// only then does back close the screen, with no result set.
		if (currentPath_ != null && !currentPath_.equals(rootPath_) && new File(currentPath_).getParent() != null) {
			showFolder(new File(currentPath_).getParent());
		} else {
			super.onBackPressed();
		}
	}
}
