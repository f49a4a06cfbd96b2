/*
 * Lists finished downloads from the shared DownLoadManager's list 1 and lets the user open each
 * file, save it elsewhere or delete it. The constructor registers an observer with the manager, so
 * new or finished tasks trigger notifyDataSetChanged and a rebind. mContext must be a
 * DownLoadManagerActivity: getView casts it to read theme colors, pick file icons and update the
 * tip, and the save action starts SelectDirActivity for a result through it. Tapping a row expands
 * its operation menu, and isOpen, openPosition and showView are shared by all rows so that at most
 * one menu is open at a time.
 */
package com.welmerex.gaea.client.common;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welmerex.gaea.client.html.activity.DownLoadManagerActivity;
import com.welmerex.gaea.client.html.activity.fileselect.SelectDirActivity;
import com.welmerex.gaea.client.manager.DownLoadInfo;
import com.welmerex.gaea.client.manager.DownLoadManager;
import com.welmerex.gaea.client.util.Utils;

public class DownLoadedAdapter extends BaseAdapter {

    private Context mContext;
    private MyDataSetObserver mObserver;
    private DownLoadManager downloadManager;
    private View clickView;
    /**
     * Menu view of the row that is currently open, or null when none is open. The click handler
     * hides it when another row opens.
     */
    private View showView;
    private boolean isOpen;
    /**
     * -1 means no row is open; it is kept in step with isOpen.
     */
    private int openPosition=-1;
    
	public DownLoadedAdapter(Context c) {
		mContext = c;
		mObserver=new MyDataSetObserver();
		downloadManager=DownLoadManager.getInstance(null);
		// Registration happens once per adapter. From then on the manager calls back into
		// MyDataSetObserver.
		downloadManager.addObserver(mObserver);
	}

	@Override
	public int getCount() {
		// list 1 holds the finished downloads
		return downloadManager.getCount(1);
	}

	@Override
	public Object getItem(int position) {
		return downloadManager.getItem(1, position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
	    // The context is cast on every bind, so this adapter throws ClassCastException under any
	    // other context type.
	    final DownLoadManagerActivity activity=(DownLoadManagerActivity) mContext;

	    final View temp;
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			temp = inflater.inflate(Utils.getResourcesIdentifier(
                    mContext,"R.layout.exmobi_downloaded_item"),null);
			// Border colors are applied only when a row is inflated, and a reused row keeps the
			// colors it got then. A border_color of 0 leaves the layout's own line colors.
			if(activity.border_color!=0){
	            LinearLayout line=(LinearLayout)temp.findViewById(Utils.getResourcesIdentifier(
	                    mContext,
	                    "R.id.exmobi_widget_view_line"));
	            line.setBackgroundColor(activity.border_color);
	            
	            LinearLayout line1=(LinearLayout)temp.findViewById(Utils.getResourcesIdentifier(
	                    mContext,
	                    "R.id.exmobi_widget_view_line1"));
	            line1.setBackgroundColor(activity.border_color);
	            
	            ImageView left=(ImageView)temp.findViewById(Utils.getResourcesIdentifier(
	                    mContext,
	                    "R.id.exmobi_widget_view_img_line_left"));
	            left.setBackgroundDrawable(new ColorDrawable(activity.border_color));
	            
	            ImageView right=(ImageView)temp.findViewById(Utils.getResourcesIdentifier(
	                    mContext,
	                    "R.id.exmobi_widget_view_img_line_right"));
	            right.setBackgroundDrawable(new ColorDrawable(activity.border_color));
			}
		} else {
			temp = convertView;
		}
		
		// Looked up on each bind, since the row may be reused and its listeners are replaced below
		// with ones for the current position.
		final RelativeLayout rel=(RelativeLayout)temp.findViewById
		    (Utils.getResourcesIdentifier(
                mContext,
                "R.id.exmobi_show_download_info"));
		
        if(activity.back_color!=0){
            rel.setBackgroundColor(activity.back_color);
        }
        
        if(activity.back_click_color!=0){
            // The touch listener only swaps colors for press feedback. Returning false leaves the
            // event unconsumed, so the click listener set below still runs.
            rel.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch(event.getAction()){
                        case MotionEvent.ACTION_DOWN:
                            rel.setBackgroundColor(activity.back_click_color);
                            break;
                            
                        case MotionEvent.ACTION_UP:
                            // On release or cancel the row goes back to back_color; a back_color
                            // of 0 is a fully transparent color.
                            rel.setBackgroundColor(activity.back_color);
                            break;
                            
                        case MotionEvent.ACTION_CANCEL:
                            rel.setBackgroundColor(activity.back_color);
                            break;
                    }
                    return false;
                }
            });
        }
        
	    // isOpen is one flag for the whole adapter. Only the row at openPosition shows its menu and
	    // the extend mark; every other bound row, recycled or not, shows collapsed.
	    View menu=temp.findViewById(Utils.getResourcesIdentifier(
                mContext,
                "R.id.exmobi_operation_menu_layout"));
	    ImageView mark=(ImageView)temp.findViewById(Utils.getResourcesIdentifier(
                mContext,
                "R.id.exmobi_downloaded_item_mark"));
	    // Rebinding must reset the menu both ways, because a reused row may have been the open one
	    // at another position. When this is the open position, showView is pointed at this row's
	    // menu view.
	    if(isOpen && position==openPosition){
	        menu.setVisibility(View.VISIBLE);
	        showView=menu;
	        mark.setBackgroundResource(Utils.getResourcesIdentifier(
                    mContext,
                    "R.drawable.exmobi_download_extend"));
	    }else{
	        menu.setVisibility(View.GONE);
	        mark.setBackgroundResource(Utils.getResourcesIdentifier(
                    mContext,
                    "R.drawable.exmobi_download_collapse"));
	    }
	    
	    // A new listener on each bind captures this row's final position and view.
	    rel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                View line=temp.findViewById(Utils.getResourcesIdentifier(
                        mContext,
                        "R.id.exmobi_operation_menu_layout"));
                ImageView image=(ImageView)temp.findViewById(Utils.getResourcesIdentifier(
                        mContext,
                        "R.id.exmobi_downloaded_item_mark"));
                // There are three cases. If nothing is open, this row opens. If this row is open,
                // it closes. If another row is open, that one closes and this one opens. Example:
                // with row 2 open, tapping row 5 takes the last branch, which hides row 2's menu,
                // collapses its mark and sets openPosition to 5.
                if(!isOpen){
                    line.setVisibility(View.VISIBLE);
                    image.setBackgroundResource(Utils.getResourcesIdentifier(
                            mContext,
                            "R.drawable.exmobi_download_extend"));
                    showView=line;
                    openPosition=position;
                    isOpen=true;
                }else{
                    if(position==openPosition){
                        line.setVisibility(View.GONE);
                        image.setBackgroundResource(Utils.getResourcesIdentifier(
                                mContext,
                                "R.drawable.exmobi_download_collapse"));
                        showView=null;
                        openPosition=-1;
                        isOpen=false;
                    }else{
                        // Finds the previous row's mark through the menu's parent, so the menu and
                        // the mark must share a parent in the item layout.
                        ImageView image_pre=(ImageView)((View)showView.getParent()).findViewById(
                                Utils.getResourcesIdentifier(
                                        mContext,
                                        "R.id.exmobi_downloaded_item_mark"));
                        image_pre.setBackgroundResource(Utils.getResourcesIdentifier(
                                mContext, 
                                "R.drawable.exmobi_download_collapse"));
                        showView.setVisibility(View.GONE);
                        
                        line.setVisibility(View.VISIBLE);
                        image.setBackgroundResource(Utils.getResourcesIdentifier(
                                mContext,
                                "R.drawable.exmobi_download_extend"));
                        
                        showView=line;
                        openPosition=position;
                        isOpen=true;
                    }
                }
                
                clickView=rel;
            }
        });
	    
	    LinearLayout operateOpen=(LinearLayout)temp.findViewById(Utils.getResourcesIdentifier(
                mContext,
                "R.id.exmobi_operation_menu_layout_open"));
	    LinearLayout operateSave=(LinearLayout)temp.findViewById(Utils.getResourcesIdentifier(
                mContext,
                "R.id.exmobi_operation_menu_layout_save"));
        LinearLayout operateDelete=(LinearLayout)temp.findViewById(Utils.getResourcesIdentifier(
                mContext,
                "R.id.exmobi_operation_menu_layout_delete"));

        operateOpen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes only the row position; the manager works out which file it refers to.
                DownLoadManager.getInstance(null).menuOpenFile(position);
            }
        });
        
        operateSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The id of the tapped save view is sent along as the buttonId extra.
                int buttonId=v.getId();
                ((DownLoadManagerActivity)mContext).childIndex=position;
                Intent intent=new Intent(mContext,SelectDirActivity.class);
                String filePath=DownLoadManager.getInstance(null).getFilePath(position);
                intent.putExtra("sourcefile", filePath);
                intent.putExtra("buttonId", buttonId);
                ((DownLoadManagerActivity)mContext).startActivityForResult(intent, 1001);
            }
        });
        
        operateDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Open-menu state is reset before deletion so that openPosition does not stay
                // pointed at a position that may hold a different file once the list changes.
                if(showView!=null){
                    showView.setVisibility(View.GONE);
                    showView=null;
                }
                isOpen=false;
                openPosition=-1;
                if(clickView!=null){
                    clickView=null;
                }
                DownLoadManager.getInstance(null).menuDelTaskAndFile(position);
            }
        });
        
		// Item at this position in the manager's finished list, cast to DownLoadInfo.
		DownLoadInfo info=(DownLoadInfo)getItem(position);
		ImageView downloadedFileIcon=(ImageView)temp.findViewById(Utils.getResourcesIdentifier(
                mContext,
                "R.id.exmobi_downloaded_item_fileicon"));
		TextView downloadedFileName=(TextView)temp.findViewById(Utils.getResourcesIdentifier(
                mContext,
                "R.id.exmobi_downloaded_item_filename"));
		TextView downloadedFileSize=(TextView)temp.findViewById(Utils.getResourcesIdentifier(
                mContext,
                "R.id.exmobi_downloaded_item_filesize"));
		
        // A color of 0 keeps the layout's default text color.
        if(activity.color!=0){
            downloadedFileName.setTextColor(activity.color);
        }
        if(activity.sndcolor!=0){
            downloadedFileSize.setTextColor(activity.sndcolor);
        }
		
		// The extension is the text after the last dot, so "report.pdf" gives "pdf". A name with
		// no dot makes lastIndexOf return -1, so the whole name is used.
		String appendix=info.fileName_.substring(info.fileName_.lastIndexOf('.')+1);
		downloadedFileIcon.setImageDrawable
		    (((DownLoadManagerActivity)mContext).getDrawableByMimetype(mContext,appendix));
        downloadedFileName.setText(info.fileName_);
        downloadedFileSize.setText(getReasonableLabel(info.totalBytes_));
        ((DownLoadManagerActivity)mContext).downloadSetTip();
		return temp;
	}

    /**
     * Sizes under 1000 bytes are shown as plain bytes. Otherwise the size is divided by 1024 for
     * KB, and by 1024 again for MB once the KB value reaches 1024, with one decimal. Examples: 999
     * gives "999 B", 1000 gives "1.0 KB" (0.98 rounded), 1500 gives "1.5 KB" and 5000000 gives
     * "4.8 MB". Sizes above 1024 MB stay in MB, and String.format uses the default locale, so the
     * decimal mark may be a comma.
     */
    public String getReasonableLabel(long size) {   
        String s;   
        if (size < 1000L) {   
            s = size + " B";   
        } else {   
            float f = size / 1024.0F;   
            if (f < 1024.0F) {   
                s = String.format("%.1f", Float.valueOf(size / 1024.0F)) + " KB";   
            } else {   
                float f1 = f / 1024.0F;   
                s = String.format("%.1f", Float.valueOf(f1)) + " MB";   
            }   
        }   
        return s;   
    } 
    
	/**
	 * Refreshes the list when the manager reports a new or finished task; progress updates do
	 * nothing here.
	 */
	private class MyDataSetObserver implements DownLoadManagerActivity.TaskObserver {

        @Override
        public void onUpdateProgress(DownLoadInfo task) {
        }

        @Override
        public void onNewTask() {
            notifyDataSetChanged();
        }

        @Override
        public void onFinishTask(DownLoadInfo task) {
            // A finished task also triggers the activity's downloadedClick after the refresh.
            notifyDataSetChanged(); 
            ((DownLoadManagerActivity)mContext).downloadedClick();
        }
	}
	
}
