/*
 * Binds MyFile entries to rows of the same folder-item layout as the directory-only adapter,
 * showing both folders and files. Directory rows get the folder icon, an arrow and a bracketed
 * count of every entry inside, read from disk under the static SelectFileActivity.currentPath;
 * file rows get an icon chosen by FileHelper from the name's extension and no arrow. Both kinds
 * show the name and the last-modified time.
 */
package com.welmerex.gaea.client.html.activity.fileselect;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welmerex.gaea.client.mam.html5.MyFile;
import com.welmerex.gaea.client.util.Utils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class FileFolderSelectListAdapter extends BaseAdapter {


	private Context mContext;
	private LayoutInflater inflater;

	private ArrayList<MyFile> data;
	private int totalFile;

	public FileFolderSelectListAdapter(Context context , ArrayList<MyFile> data ) {
		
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
		// Returns the stored element, which may be null; getView leaves the row untouched for a
		// null entry.
		return data.get(position) != null ? data.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		// Row ids are positions, not stable identifiers.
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
            
            holder.ivFileChecked =(ImageView) view.findViewById(Utils.getResourcesIdentifier(this.mContext, "R.id.iv_file_folder_item_checked"));
            holder.ivFilePreview =(ImageView) view.findViewById(Utils.getResourcesIdentifier(this.mContext, "R.id.iv_file_folder_item_file"));
            holder.ivIcon =(ImageView) view.findViewById(Utils.getResourcesIdentifier(this.mContext, "R.id.iv_file_folder_item_folder"));
            holder.tvFileName =(TextView) view.findViewById(Utils.getResourcesIdentifier(this.mContext, "R.id.tv_file_folder_item_file"));
            holder.ivArrow =(ImageView) view.findViewById(Utils.getResourcesIdentifier(this.mContext, "R.id.iv_file_folder_item_arrow"));
            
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
                 holder.ivIcon.setImageResource(Utils.getResourcesIdentifier(mContext, "R.drawable.exmobi_common_dir"));
                 
                 // The count includes files and folders alike: a folder with two files and one
                 // subfolder shows "(3)".
                 int count = this.getFileCount(SelectFileActivity.currentPath+"/"+file.file.getName());
                 holder.tvFolderName.setText(file.file.getName()+"("+count+")");
                 
                 Date dNow = new Date(file.file.lastModified());
                 // kk is the 1 to 24 hour field, so half past midnight shows as 24:30.
                 SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd  kk:mm");  
                 holder.lastModifiedDate.setText(f.format(dNow));
                 // Set in both branches because a recycled row may come from the other kind.
                 holder.ivArrow.setVisibility(View.VISIBLE);
             }else{
            	 String fileName = file.file.getName();      	 
            	 holder.tvFolderName.setText(file.file.getName());
            	 // The extension is whatever follows the last dot: "photo.jpg" gives "jpg",
            	 // "a.tar.gz" gives "gz", and a name with no dot gives lastIndexOf -1, so the
            	 // substring starts at 0 and the whole name is passed.
            	 holder.ivIcon.setImageResource(FileHelper.getImageBySuffix(mContext, fileName.substring(fileName.lastIndexOf(".")+1, fileName.length())));
            	 Date dNow = new Date(file.file.lastModified());
            	 SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd  kk:mm");  
                 holder.lastModifiedDate.setText(f.format(dNow));
            	 holder.ivArrow.setVisibility(View.GONE);
            	 
             }
             
        }

        return view;

	}
	 private class ViewHolder {
		 	public RelativeLayout rlFolder;
		 	public TextView tvFolderName;
		 	public TextView lastModifiedDate;
		 	public RelativeLayout rlFile;
		 	public ImageView ivFileChecked;
		 	public ImageView ivFilePreview;
		 	public ImageView ivIcon;
		 	public TextView tvFileName;
		 	public ImageView ivArrow;
	       
	 }
	 
	 
		/**
		 * Counts every entry directly under filepath, files and folders; when listFiles returns
		 * null, as for a missing or unreadable path, the count is 0.
		 */
		public int getFileCount(String filepath) {

			int FileCount = 0;
			File dir = new File(filepath);
			File[] subdirs = null;
			if (dir != null) {
				subdirs = dir.listFiles();
				
			}

			if (subdirs != null) {
				FileCount = subdirs.length;
			}

		
			return FileCount;

		}
	 
	
}
