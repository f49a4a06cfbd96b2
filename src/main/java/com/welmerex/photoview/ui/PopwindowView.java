/*
 * Shows a full-width popup listing pages, one row per page numbered from 1 up to size, with the
 * current page marked by an icon. Tapping a row dismisses the popup and passes the 1-based page
 * number to the hosting ViewPagerActivity. Lifting a finger above the dialog area dismisses it
 * too. Layouts and ids are looked up by name through Utils.getResourcesIdentifier.
 */
package com.welmerex.photoview.ui;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.welmerex.gaea.client.util.Utils;

import java.util.ArrayList;

public class PopwindowView extends PopupWindow{
	private Context mContext;
	private View mMenuView;
	private ListView listView;
	ArrayList<String> listdata=new ArrayList<String>();
	private int currentPage_;
	/**
	 * size sets the number of rows, and currentPage (1-based) picks the row that shows the icon.
	 * The context must be a ViewPagerActivity, since the item click casts it.
	 */
	public PopwindowView(Context context_,int size,int currentPage){
		super(context_);
		mContext=context_;
		currentPage_=currentPage;
		LayoutInflater inflater =(LayoutInflater) context_.getSystemService(Context.LAYOUT_INFLATER_SERVICE);			
		mMenuView = inflater.inflate(Utils.getResourcesIdentifier(mContext, "R.layout.exmobi_exit_dialog_from_settings"), null);
		
		listView=(ListView)mMenuView.findViewById(Utils.getResourcesIdentifier(mContext, "R.id.exmobi_preview_pop_listview"));
		for(int i=0;i<size;i++){
			// Labels are 1-based: size 3 gives rows for pages 1, 2 and 3.
			String index="第"+(i+1)+"页";
			listdata.add(index);
		}
		//设置弹出窗体的View  
        this.setContentView(mMenuView);  
        //设置弹出窗体的宽  
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);  
        //设置弹出窗体的高  
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);  
        //设置弹出窗体可点击  
        this.setFocusable(true);  
        
        //实例化一个ColorDrawable颜色为半透明  
        ColorDrawable dw = new ColorDrawable(0xb0000000);  
        //设置弹出窗体的背景  
        this.setBackgroundDrawable(dw);
        //mMenuView添加OnTouchListener监听判断获取触屏位置如果在选择框外面则销毁弹出框  
        mMenuView.setOnTouchListener(new View.OnTouchListener(){  
  
            public boolean onTouch(View v, MotionEvent event) {  
                  
                // Only an ACTION_UP above the top of the dialog view dismisses. Returning true for
                // every event makes the root view consume all touches that reach it.
                int height = mMenuView.findViewById(Utils.getResourcesIdentifier(mContext, "R.id.exmobi_exit_dialog")).getTop();
                int y=(int) event.getY();
                if(event.getAction()==MotionEvent.ACTION_UP){
                    if(y<height){
                        dismiss();
                    }
                }                 
                return true;  
            }  
        }); 
       listView.setAdapter(new ListAdapter());
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				// arg2 is the 0-based row, so row 0 selects page 1.
				dismiss();
				((ViewPagerActivity)mContext).getSelectPage(arg2+1);
			}
		});
	}
	/*设置选定项*/
	public void setSelectItem(int crrentPage){
		// Takes a 1-based page, so page 4 scrolls to row 3. The icon does not move, because it
		// follows currentPage_, which is set only in the constructor.
		listView.setSelection(crrentPage-1);
		
	}

	/**
	 * Backed by listdata; each item id is its position.
	 */
	class ListAdapter extends BaseAdapter{
		
		
		@Override
		public int getCount() {
			
			return listdata.size();
		}

		@Override
		public Object getItem(int position) {
			return listdata.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder vhHolder;
			if (null == convertView) {
				LayoutInflater inflater = (LayoutInflater) mContext
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(Utils.getResourcesIdentifier(mContext, "R.layout.exmobi_preview_pop_list_item"), null);
				vhHolder = new ViewHolder();
				vhHolder.ItemName = (TextView) convertView.findViewById(Utils.getResourcesIdentifier(mContext, "R.id.exmobi_preview_item_text"));
				vhHolder.ItemIcon=(ImageView) convertView.findViewById(Utils.getResourcesIdentifier(mContext, "R.id.exmobi_preview_item_img"));
				convertView.setTag(vhHolder);
			} else {
				vhHolder = (ViewHolder) convertView.getTag();
			}
				// Runs for recycled rows too, so a mark left over from an earlier position is
				// hidden.
				if(position==currentPage_-1){
					vhHolder.ItemIcon.setVisibility(View.VISIBLE);
				}else{
					vhHolder.ItemIcon.setVisibility(View.GONE);
				}
			
				
		
			vhHolder.ItemName.setText(listdata.get(position));

			return convertView;
		}
		
	}
	private  class ViewHolder {

		TextView ItemName;
		ImageView ItemIcon;
	}
}
