/*
 * Grid screen that lists one album's images, received as a serialized list in the starting intent.
 * onCreate reads title colors, sizes and type from the extras, then builds an ImageGridAdapter
 * over the list. Through the adapter's TextCallback the Finish button shows the number of selected
 * items. The adapter posts message 0 to mHandler when the selection limit is reached, and the
 * handler shows a toast. Closing the screen keeps the selection in AlbumBimp but frees the grid
 * list, the bitmap cache and the helper.
 */
package com.welmerex.gaea.client.html.activity.photoupload;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.welmerex.gaea.client.os.Global;
import com.welmerex.gaea.client.os.ResMng;
import com.welmerex.gaea.client.util.Utils;
import com.welmerex.mobiark.uaa.MobArkAgent;

import java.util.List;

/**
 * 类 名 称：ImageGridActivity
 * 功能说明：显示一个文件的图片集合界面
 */
public class ImageGridActivity extends Activity {
    private TextView back;
    private TextView centerText;
    private int leftTextColor,rightTextColor,centerTextColor;
    private int leftFontSize,rightFontSize,centerFontSize;
    /**
     * Starts as "" and may become null from the bundle. The "0".equals(type) check in initView
     * handles both.
     */
    private String type = "";

	public static final String EXTRA_IMAGE_LIST = "imagelist";

	GridView gridView;
	ImageGridAdapter adapter;
	AlbumHelper helper;
	Button finish;

	List<ImageItem> dataList;
	
	/**
	 * Created with no Looper argument while the activity is constructed, so it runs on that
	 * thread's looper. Message 0 comes from the adapter's select listener, and the toast text
	 * wraps AlbumBimp.nums between two resource strings.
	 */
	Handler mHandler = new Handler(){
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case 0:
				Toast.makeText(ImageGridActivity.this, ResMng.getResString("exmobi_cameraalbum_canselect", ImageGridActivity.this) + AlbumBimp.nums + ResMng.getResString("exmobi_cameraalbum_image", ImageGridActivity.this), Toast.LENGTH_LONG).show();
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MobArkAgent.setHardwareAccelerated(this);//设置启动硬件加速
        if(Global.isPAD){
            setRequestedOrientation(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
		setContentView(Utils.getResourcesIdentifier(this, "R.layout.exmobi_photoupload_image_grid"));
		
		helper = AlbumHelper.getHelper();
		helper.clearImagList();
		helper.init(getApplicationContext());

		// The adapter copies this list into AlbumBimp.dataList, and from then on the grid reads
		// the shared list.
		dataList = (List<ImageItem>) getIntent().getSerializableExtra(EXTRA_IMAGE_LIST);

		finish = (Button)findViewById(Utils.getResourcesIdentifier(this, "R.id.exmobi_img_grid_bt"));
		finish.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				exit();
			}
		});

		// getBundle must run before initView, which reads type. changeTitleBarFontColor must come
		// after initView, because back and centerText are found there.
		getBundle();
		
		initView();
		changeTitleBarFontColor();
	}

	/**
	 * Request 0 comes from the adapter's preview launch. The grid and the Finish count are re-read
	 * from AlbumBimp.selectbmp whatever the request or result code.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if( adapter != null ) {
			adapter.notifyDataSetChanged();
			if (adapter.textcallback != null)
				adapter.textcallback.onListen(AlbumBimp.selectbmp.size());
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Only finishes the activity. The selection stays in AlbumBimp.selectbmp.
	 */
	private void exit() {
		finish();
	}
	
	private void getBundle(){
		Bundle bundle = getIntent().getExtras();
		if( bundle != null ){
			// A missing key reads as 0, which changeTitleBarFontColor treats as "keep the layout
			// default".
			leftTextColor = bundle.getInt("leftextcolor");
			rightTextColor = bundle.getInt("rightextcolor");
			centerTextColor = bundle.getInt("centertextcolor");
			leftFontSize = bundle.getInt("leftfontsize");
			rightFontSize = bundle.getInt("rightfontsize");
			centerFontSize = bundle.getInt("centerfontsize");
			type = bundle.getString("type");
		}
	}
	
	//给title栏设置font size及color
	private void changeTitleBarFontColor() {
		// Colors are applied when non-zero, since an opaque ARGB color is negative as an int;
		// sizes are applied only when positive.
		if( leftTextColor != 0 )
			back.setTextColor(leftTextColor);
		if( leftFontSize > 0 )
			back.setTextSize(Utils.changePxToDip(leftFontSize));
		if( centerTextColor != 0 )
			centerText.setTextColor(centerTextColor);
		if( centerFontSize > 0 )
			centerText.setTextSize(Utils.changePxToDip(centerFontSize));
	}

	private void initView() {
        back = (TextView)findViewById(Utils.getResourcesIdentifier(this, "R.id.exmobi_imagegrid_back"));
		centerText = (TextView)findViewById(Utils.getResourcesIdentifier(this, "R.id.exmobi_imagegrid_center"));
		
		gridView = (GridView)findViewById(Utils.getResourcesIdentifier(this, "R.id.exmobi_imagegrid_gridview"));
		
		if("0".equals(type)){
			centerText.setText("选择图片");
		}

		// A transparent selector hides the default press highlight on grid cells.
		gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		adapter = new ImageGridAdapter(this, dataList, mHandler);
		gridView.setAdapter(adapter);
		adapter.setTextCallback(new ImageGridAdapter.TextCallback() {
			public void onListen(int count) {
				finish.setText(ResMng.getResString("exmobi_finish", ImageGridActivity.this) + "(" + count + ")");
			}
		});
		// Fired once here so the button shows the current count at once, for example "(2)" when
		// two items are already selected.
		if (adapter.textcallback != null)
			adapter.textcallback.onListen(AlbumBimp.selectbmp.size());

		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// A cell click only refreshes the grid. Selection is changed by the adapter's
				// check-box listener.
				adapter.notifyDataSetChanged();
			}
		});
		
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				exit();
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed on key down without action; exit runs on key up in onKeyUp.
		boolean ret = true;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			ret = true;
			break;
		default:
			ret = false;
		}
		return ret;
	}
	
	@Override 
    public boolean onKeyUp(int keyCode, KeyEvent event) { 
        boolean ret = true; 
        switch (keyCode) { 
        case KeyEvent.KEYCODE_BACK: 
        	exit();
			ret = true;
            break; 
        default: 
            ret = false; 
            break; 
        } 
        return ret; 
    } 
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Passing false clears and recycles only the grid list, so selected items survive this
		// screen.
		AlbumBimp.destroy(false);
		if(adapter != null && adapter.cache != null) {
			adapter.cache.destroyBitmapCache();
		}
		if(helper != null) {
			helper.destroy();
		}
	}
}
