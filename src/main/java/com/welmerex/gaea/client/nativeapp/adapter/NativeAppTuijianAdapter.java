/*
 * Shows a grid of recommended apps taken from NativeAppManger.empMarkCategoryServices_, keeping
 * only apps that have a category equal, case-insensitively, to the localized string
 * exmobi_nativeappmanager_appcategory. getView shows the app name and picks its icon in order: the
 * app's own icon, then the downloaded artwork file, then the default drawable. For artwork that is
 * not on disk and not yet requested, it schedules one delayed NativeGetImageEvent. When a download
 * finishes, the observer calls the overridden notifyDataSetChanged, which builds the filtered list
 * again before the base class refreshes the grid.
 */
package com.welmerex.gaea.client.nativeapp.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welmerex.gaea.client.html.activity.DownLoadManagerActivity;
import com.welmerex.gaea.client.manager.DownLoadInfo;
import com.welmerex.gaea.client.nativeapp.NativeAppManger;
import com.welmerex.gaea.client.nativeapp.event.NativeGetImageEvent;
import com.welmerex.gaea.client.os.AppDataInfo;
import com.welmerex.gaea.client.os.Global;
import com.welmerex.gaea.client.os.ResMng;
import com.welmerex.gaea.client.util.FileUtils;
import com.welmerex.gaea.client.util.Utils;

import java.io.File;
import java.util.ArrayList;

public class NativeAppTuijianAdapter extends BaseAdapter {
    
	private Context mContext;
	/**
	 * The full service list, which is the manager's own list object and not a copy;
	 * mWidgetsManagerTuijian is the filtered subset that getCount and getView actually use.
	 */
	public  ArrayList<AppDataInfo> mWidgetsManager  = new ArrayList<AppDataInfo>();
    public ArrayList<AppDataInfo> mWidgetsManagerTuijian =new ArrayList<AppDataInfo>();
    /**
     * Artwork urls already handed to a delayed request, matched case-insensitively, so each is
     * requested at most once per adapter.
     */
    public ArrayList<String> reqIconList= new ArrayList<String>();
    /**
     * Passed to every image request; only its onFinishTask triggers a rebuild and redraw.
     */
    final MyDataSetObserver observer ;
    
	public NativeAppTuijianAdapter(Context context){
		mContext = context;
		 mWidgetsManager = NativeAppManger.getInstance().empMarkCategoryServices_;
		 // Apps with an empty category list are skipped, and the break stops at the first matching
		 // category, so an app listing the recommended category twice is still added once.
		 for(int i=0;i<mWidgetsManager.size();i++){
			 AppDataInfo appInfo = mWidgetsManager.get(i);
			 if(appInfo.category.size()>0){
				 for(int j=0;j<appInfo.category.size();j++){
					 
					 if(appInfo.category.get(j).equalsIgnoreCase(ResMng.getResString("exmobi_nativeappmanager_appcategory", context))){
						 mWidgetsManagerTuijian.add(appInfo);
						 break;
					 }
				 }
			 }
		 }
		 observer = new MyDataSetObserver();
	}
	
    @Override
    public int getCount() {
        return mWidgetsManagerTuijian.size();
    }

    public Object getItem(int position) {
    	// Returns null for the position one past the end instead of throwing; getCount never
    	// reports that position, so only a direct caller can pass it.
    	if(position == mWidgetsManagerTuijian.size()){
    		return null;
    	}
        return mWidgetsManagerTuijian.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder vh;
        final AppDataInfo appItem = mWidgetsManagerTuijian.get(position);
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        	// The pad or phone layout is chosen only at inflation time, so a recycled view keeps
        	// the layout it was first made with.
        	if(Global.isPAD){
        		  convertView = inflater.inflate(Utils.getResourcesIdentifier(mContext, "R.layout.exmobi_native_grid_item_pad"), null);
        	}else{
              convertView = inflater.inflate(Utils.getResourcesIdentifier(mContext, "R.layout.exmobi_native_grid_item"), null);
        	}
            vh = new ViewHolder();
            vh.deskTopGridItemView = (RelativeLayout)convertView.findViewById(Utils.getResourcesIdentifier(mContext, "R.id.exmobi_native_grid_item_layout"));
            vh.deskTopGridItemIcon = (ImageView)convertView.findViewById(Utils.getResourcesIdentifier(mContext, "R.id.exmobi_native_grid_item_logo"));
            vh.deskTopGridItemName = (TextView)convertView.findViewById(Utils.getResourcesIdentifier(mContext, "R.id.exmobi_native_grid_item_name"));
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder)convertView.getTag();
        }
        
        if(position == mWidgetsManagerTuijian.size()){
        	 vh.deskTopGridItemName.setText(" ");
        	 return convertView;
        }else{
        	vh.deskTopGridItemName.setText(appItem.name_);
        }
        
        //加载顺序：
        //1. 应用图标
        //2. 服务器下载的图标
        //3. 默认图标。 
        Drawable d = FileUtils.getDrawable(appItem.icon_, mContext);
		if (d == null) {
			// The downloaded file is used only when the app's own icon gives no drawable; a null
			// cache path or a missing file falls back to the default grid icon.
			String iconPath = NativeGetImageEvent.getHttpIconPath(appItem.artworkurl);
			if (iconPath != null) {
				File fi = new File(iconPath);
				if (fi.exists()) {
					d = FileUtils.getDrawable(iconPath, mContext);
				} else {
					d = mContext.getResources().getDrawable(Utils.getResourcesIdentifier(mContext,
									"R.drawable.exmobi_native_grid_icon"));
				}
			} else {
				d = mContext.getResources().getDrawable(Utils.getResourcesIdentifier(mContext,"R.drawable.exmobi_native_grid_icon"));
			}
		}
		if (d != null) {
			vh.deskTopGridItemIcon.setImageDrawable(d);
		}
        
        // This request logic is the same as in NativeAppMarkFenleiAdapter: a url counts as found
        // if it was already requested or its file is already cached, and only then is no request
        // sent.
        if(appItem.artworkurl!=null&&appItem.artworkurl.length()>0){
        	boolean isFind= false;
        	for(int i = 0; i < reqIconList.size(); i++){
        		if(reqIconList.get(i).equalsIgnoreCase(appItem.artworkurl)){
        			isFind  = true;
        			break;
        		}
        	}
        	
        	String iconPath = NativeGetImageEvent.getHttpIconPath(appItem.artworkurl);
			File fi = new File(iconPath);
			if (fi.exists()) {
				isFind  = true;
			}
        	if(!isFind){
        		// The url is recorded at once, not when the 300 ms delay ends, so redraws inside
        		// that delay post no second request.
        		Utils.openPageHander.postDelayed(new Runnable(){
    				@Override
    				public void run() {
    					new NativeGetImageEvent(appItem.artworkurl,observer).send();
    				}
    			}, 300);
        		reqIconList.add(appItem.artworkurl);
        	}
        	return convertView;
        }
        return convertView;
    }
    
    /**
     * Reads the manager's field again and runs the same filter as the constructor, so apps added
     * since construction appear before the grid is redrawn. Because this clears and refills the
     * list first, every caller, including the observer, sees a current count.
     */
    public void notifyDataSetChanged() { 
    	mWidgetsManagerTuijian.clear();
		 mWidgetsManager = NativeAppManger.getInstance().empMarkCategoryServices_;
		 for(int i=0;i<mWidgetsManager.size();i++){
			 AppDataInfo appInfo = mWidgetsManager.get(i);
			 if(appInfo.category.size()>0){
				 for(int j=0;j<appInfo.category.size();j++){
					 
					 if(appInfo.category.get(j).equalsIgnoreCase(ResMng.getResString("exmobi_nativeappmanager_appcategory", mContext))){
						 mWidgetsManagerTuijian.add(appInfo);
						 break;
					 }
				 }
			 }
		 }
        super.notifyDataSetChanged();
    }
   
    private class ViewHolder {
    	RelativeLayout deskTopGridItemView;
        TextView deskTopGridItemName;
        ImageView deskTopGridItemIcon;
    }
    
	private class MyDataSetObserver implements DownLoadManagerActivity.TaskObserver {
		@Override
		public void onNewTask() {
		}
		@Override
		public void onUpdateProgress(DownLoadInfo task) {
		}
		@Override
		public void onFinishTask(DownLoadInfo task) {
			NativeAppTuijianAdapter.this.notifyDataSetChanged();
		}
	}
}
