/*
 * Shows the shared category list from NativeAppManger as list rows, where each entry is a String
 * array: index 0 is the name and also the category type, index 1 is the second text, and index 2
 * is the icon url. getView reuses rows through a ViewHolder and shows the downloaded icon file if
 * it exists, or else the default drawable. For an icon url that is not on disk and not yet
 * requested, it schedules one delayed NativeGetImageEvent and records the url in reqIconList.
 * MyDataSetObserver then calls notifyDataSetChanged so the rows are drawn again and pick up the
 * new file. Tapping the tip image or the row posts a NativeGetAppListEvent for that row's
 * category.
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

import com.welmerex.gaea.client.base.GaeaMain;
import com.welmerex.gaea.client.core.event.EventManager;
import com.welmerex.gaea.client.html.activity.DownLoadManagerActivity;
import com.welmerex.gaea.client.manager.DownLoadInfo;
import com.welmerex.gaea.client.nativeapp.NativeAppManger;
import com.welmerex.gaea.client.nativeapp.event.NativeGetAppListEvent;
import com.welmerex.gaea.client.nativeapp.event.NativeGetImageEvent;
import com.welmerex.gaea.client.util.FileUtils;
import com.welmerex.gaea.client.util.Utils;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONException;

public class NativeAppMarkFenleiAdapter extends BaseAdapter {
    
	private Context mContext;
	private MyDataSetObserver mObserver;
	
	/**
	 * The constructor replaces this empty list with the list object
	 * NativeAppManger.appCategoryList holds at that moment, so rows read that shared list; if the
	 * manager later points its field at a new list, this adapter keeps the old one.
	 */
	private ArrayList<String[]> appCategoryList= new ArrayList<String[]>();
	/**
	 * Urls already handed to a delayed image request, matched case-insensitively, so each url is
	 * requested at most once per adapter however often its row is drawn; nothing here ever removes
	 * entries.
	 */
	public ArrayList<String>reqIconList= new ArrayList<String>();
	
	public NativeAppMarkFenleiAdapter(Context context){
		mContext = context;
		 appCategoryList = NativeAppManger.getInstance().appCategoryList;
		 // A single observer is passed to every image request this adapter sends, so any finished
		 // download redraws the whole list.
		 mObserver = new MyDataSetObserver();
	}
	
    @Override
    public int getCount() {
        return appCategoryList.size();
    }

    public Object getItem(int position) {
        return appCategoryList.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder vh;
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(Utils.getResourcesIdentifier(mContext, "R.layout.exmobi_native_appmark_list_item"), null);
            vh = new ViewHolder();
            vh.deskTopMoreListItemName = (TextView)convertView.findViewById(Utils.getResourcesIdentifier(mContext, "R.id.exmobi_emp_mark_list_item_text_nane"));
            vh.deskTopMoreListItemTip = (ImageView)convertView.findViewById(Utils.getResourcesIdentifier(mContext, "R.id.exmobi_emp_mark_list_tip"));
            vh.categoryDetailItemIcon = (ImageView)convertView.findViewById(Utils.getResourcesIdentifier(mContext, "R.id.exmobi_emp_mark_item_logo"));
            vh.emp_mark_list_item= (RelativeLayout)convertView.findViewById(Utils.getResourcesIdentifier(mContext, "R.id.exmobi_emp_mark_list_item"));
            vh.deskTopMoreListItemText = (TextView)convertView.findViewById(Utils.getResourcesIdentifier(mContext, "R.id.exmobi_emp_mark_list_item_text_cont"));
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder)convertView.getTag();
        }
        
		// The url is mapped to its local cache path, and whether that file exists decides between
		// the downloaded icon and the default grid icon; a row with a null or empty url still goes
		// through this lookup.
		String iconPath = NativeGetImageEvent.getHttpIconPath(appCategoryList.get(position)[2]);
		File fi = new File(iconPath);
		Drawable d = null;
		if (fi.exists()) {
			d = FileUtils.getDrawable(iconPath, mContext);
		} else {
			d = mContext.getResources().getDrawable(Utils.getResourcesIdentifier(mContext,"R.drawable.exmobi_native_grid_icon"));
		}
		// FileUtils.getDrawable can give null for an existing file, so the default icon is set by
		// resource id as a second fallback.
		if (d != null) {
			vh.categoryDetailItemIcon.setImageDrawable(d);
		} else {
			vh.categoryDetailItemIcon.setImageResource(Utils.getResourcesIdentifier(mContext, "R.drawable.exmobi_native_grid_icon"));
		}
        
        vh.deskTopMoreListItemName.setText(appCategoryList.get(position)[0]);
        vh.deskTopMoreListItemText.setText(appCategoryList.get(position)[1]);
        // Only a row with an icon url requests its icon; every row gets its own click listeners, so a
        // recycled view does not keep the listeners of an earlier row.
        if(appCategoryList.get(position)[2]!=null&&appCategoryList.get(position)[2].length()>0){
        	boolean isFind= false;
        	for(int i = 0; i < reqIconList.size(); i++){
        		if(reqIconList.get(i).equalsIgnoreCase(appCategoryList.get(position)[2])){
        			isFind  = true;
        			break;
        		}
        	}
        	// A file already on disk counts as found even if its url was never recorded, so no
        	// request is sent: a url missing from reqIconList but cached from an earlier run is
        	// skipped.
        	if(fi.exists()){
        		isFind  = true;
        	}
        	
        	if(!isFind){
        		// The request runs 300 ms later on openPageHander, but the url is recorded at
        		// once, so a second getView inside that delay does not post a duplicate.
        		Utils.openPageHander.postDelayed(new Runnable(){
					@Override
					public void run() {

				    	new NativeGetImageEvent(appCategoryList.get(position)[2],mObserver).send();	
					}
        			
        		}, 300);
        		reqIconList.add(appCategoryList.get(position)[2]);
        	}
        }
        	
        	  // Both listeners build the same request: a fixed appid_, the row's index-0 name as
        	  // category type and in requestData, posted to EventManager with code 3. A
        	  // JSONException is ignored, so the event is still posted with whatever requestData
        	  // already holds.
        	  vh.deskTopMoreListItemTip.setOnClickListener(new View.OnClickListener() {
        		  @Override
        		  public void onClick(View v) {
        			   String type = appCategoryList.get(position)[0];
        			   NativeGetAppListEvent event = new NativeGetAppListEvent();
        		       event.appid_ = "home_exmobi@welmerex";
        		       event.categoryType= type;
        		       try{
	        		       event.requestData.put("version", "1.0");
	        		       event.requestData.put("appcategory", type);
        		       }catch(JSONException e){
        		       }
	        		   EventManager.getInstance().postEvent(3, event, GaeaMain.context_);
        				  
        		  }
        		});
        	  
        	  vh.emp_mark_list_item.setOnClickListener(new View.OnClickListener() {
        		  @Override
        		  public void onClick(View v) {
        			  
        			   String type = appCategoryList.get(position)[0];
        			   NativeGetAppListEvent event = new NativeGetAppListEvent();
        		       event.appid_ = "home_exmobi@welmerex";
        		       event.categoryType= type;
        		       try{
	        		       event.requestData.put("version", "1.0");
	        		       event.requestData.put("appcategory", type);
        		       }catch(JSONException e){
        		       }
	        		   EventManager.getInstance().postEvent(3, event, GaeaMain.context_);
        		  }
        		});
        return convertView;
    }
   
    /**
     * Holds the row's views, looked up once by resource name when the row is inflated, so recycled
     * rows skip the lookups.
     */
    private class ViewHolder {
        TextView deskTopMoreListItemName;
        TextView deskTopMoreListItemText;
        ImageView deskTopMoreListItemTip;
        ImageView categoryDetailItemIcon;
        RelativeLayout emp_mark_list_item;
        
    }
    
	/**
	 * Only onNewTask and onFinishTask redraw the list; progress updates are ignored.
	 */
	private class MyDataSetObserver implements DownLoadManagerActivity.TaskObserver {
		@Override
		public void onNewTask() {
			NativeAppMarkFenleiAdapter.this.notifyDataSetChanged();
		}
		@Override
		public void onUpdateProgress(DownLoadInfo task) {
		}
		@Override
		public void onFinishTask(DownLoadInfo task) {
			NativeAppMarkFenleiAdapter.this.notifyDataSetChanged();
		}
	}
	

}
