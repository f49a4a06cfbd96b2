/*
 * Binds a list of MyFile entries to rows of a folder-item layout, filling in only entries that are
 * directories. For a directory row the folder part is shown and the file part hidden, the label
 * gets the number of subdirectories in brackets, and the last-modified time is formatted. The
 * count is read from disk on every bind, using the static SelectDirActivity.currentPath joined
 * with the entry's name, so that path must name the folder being listed.
 */
package com.welmerex.gaea.client.html.activity.fileselect;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welmerex.gaea.client.mam.html5.MyFile;
import com.welmerex.gaea.client.util.Utils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class FileFolderListAdapter extends BaseAdapter {


	private Context mContext;
	private LayoutInflater inflater;
	private ArrayList<MyFile> data;


	public FileFolderListAdapter(Context context , ArrayList<MyFile> data ) {
		
		this.mContext = context;
		this.data = data;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

	}
	@Override
	public int getCount() {
		// A null list yields zero rows instead of failing.
		return data == null ? 0 : data.size();
	}


	@Override
	public MyFile getItem(int position) {
		// Returns the stored element, which may be null; getView skips null entries.
		return data.get(position) != null ? data.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		// Row ids are just positions, so they are not stable across changes to the list.
		return position;
	}

	
	@Override
	public View getView(int position, View convertView,
			ViewGroup parent) {
		ViewHolder holder;
        View view;
		/**
		 * 避免重复创建view
		 */
		if (convertView == null) {
            view = inflater.inflate(Utils.getResourcesIdentifier(mContext, "R.layout.exmobi_activity_file_folder_item"), null);
            holder = new ViewHolder();
            
            holder.rlFolder=(RelativeLayout) view.findViewById(Utils.getResourcesIdentifier(this.mContext, "R.id.rl_file_folder_item_folder"));
            holder.tvFolderName=(TextView) view.findViewById(Utils.getResourcesIdentifier(this.mContext, "R.id.tv_file_folder_item_folder"));
            holder.lastModifiedDate=(TextView) view.findViewById(Utils.getResourcesIdentifier(this.mContext, "R.id.tv_file_folder_item_folderDate"));
            
            holder.rlFile =(RelativeLayout) view.findViewById(Utils.getResourcesIdentifier(this.mContext, "R.id.rl_file_folder_item_file"));
            
            view.setTag(holder);

        } else {
        	 view = convertView;
             holder = (ViewHolder) view.getTag();
        }

		MyFile file = getItem(position);

        if (file != null) {
             if (file.file.isDirectory()){
            	
                 holder.rlFolder.setVisibility(view.VISIBLE);
                 holder.rlFile.setVisibility(view.GONE);
                 
                 // A folder "docs" holding three subfolders is labelled "docs(3)"; plain files
                 // inside are not counted.
                 int folderCount = getFileCount(SelectDirActivity.currentPath+"/"+file.file.getName());
                 holder.tvFolderName.setText(file.file.getName()+"("+folderCount+")");
                 
                 Date dNow = new Date(file.file.lastModified());
                 // kk is the 1 to 24 hour field, so half past midnight shows as 24:30.
                 SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd  kk:mm");  
                 holder.lastModifiedDate.setText(f.format(dNow));
             }
             
        }

        return view;

	}
	 private class ViewHolder {
		 	public RelativeLayout rlFolder;
		 	public TextView tvFolderName;
		 	public TextView lastModifiedDate;
		 	public RelativeLayout rlFile;
	        
	       
	 }
	 
	 
		 /**
		  * Counts only the subdirectories directly under filepath; when listFiles returns null, as
		  * for a missing or unreadable path, the count is 0.
		  */
		 public int getFileCount(String filepath){
		    
			int FileCount = 0;
			int fileFolderCount = 0;
			File dir = new File(filepath);
			File[] subdirs = null;
			if(dir!=null){
				subdirs = dir.listFiles();
			}
			if(subdirs!=null){
				FileCount = subdirs.length;
			}
			
			
			
			ArrayList<File> list = new ArrayList<File>(FileCount);
			
			for (int i = 0; i < FileCount; i++) {
				File fi = subdirs[i];
				if (fi.isDirectory()){
					list.add(fi);
					fileFolderCount++;
				}
					
			}
			
			return fileFolderCount;

			
		}
		 
	 
}
