/*
 * Builds a picker dialog with one to three side-by-side wheel columns from a Config, then reports
 * the selection to a JavaScript function. In "normal" mode each column has its own fixed list. In
 * "union" mode the lists cascade: column 0 shows the parent list, column 1 the children of the
 * chosen parent, and column 2 the children of the chosen parent and child. The confirm button
 * reads the wheels and sends {code, value} to the static setCallback on the static page, and
 * cancel sends code -1. Both buttons then clear those statics and dismiss the inner dialog that
 * holds the layout.
 */
package com.welmerex.gaea.client.html.view.uipickerview;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.view.uipickerview.adapter.ArrayWheelAdapter;
import com.welmerex.gaea.client.html.view.uipickerview.listener.OnWheelChangedListener;
import com.welmerex.gaea.client.util.Utils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.NativeJson;

public class WheelMainDialog extends Dialog{
	
	
	
	/**
	 * Number of wheel columns; it sizes wv and decides how many entries getIndex and the confirm
	 * handler read, and getIndex handles only 1 to 3.
	 */
	private int col;
	
	private TextView textViewSure;
		
	private TextView textViewOver;
	
	/**
	 * Selects how columns are filled: "normal" or "union"; any other value builds no wheels.
	 */
	private String type;
	
	
	private LinearLayout wheelLayout;
	
	private LinearLayout titleLayout;
	
	private RelativeLayout allLayout;
	
	/**
	 * One wheel per column, index 0 leftmost, because they are added to wheelLayout in index
	 * order.
	 */
	private WheelView[] wv;
	
	
	private Context context;
	
	/**
	 * Separate Dialog that actually holds dialogView; show() and both buttons act on it rather
	 * than on this instance.
	 */
	private Dialog wheelDialog;
	

	/**
	 * Normal mode: entry i is the item list for column i, so it needs at least col entries.
	 */
	private ArrayList<String[]> arrayNormal = null;
	
	/**
	 * Union mode: items of column 0.
	 */
	private ArrayList<String> arrayParent = null;
	
	/**
	 * Union mode: entry p is the column 1 list when column 0 is at item p, so it needs one entry
	 * per parent item.
	 */
	private ArrayList<String[]> arrayChild = null;
	
	/**
	 * Union mode: entry p, then q, is the column 2 list for column 0 at p and column 1 at q.
	 */
	private ArrayList<ArrayList<String[]>> arrayChildTwo = null;
	
	/**
	 * The three arrays mirror what each wheel shows; getIndex and showDate index them by wheel
	 * position, so the union listeners replace an array and its adapter together.
	 */
	private String[] firstArrayString = null;
	
	private String[] secondArrayString = null;
	
	private String[] thirdArrayString = null;
	
	/**
	 * Scratch result of setNormalCurrentArray or setUnionCurrentArray, read by the init loop right
	 * after the call.
	 */
	private String[] currentArray;
	
	
	/**
	 * Initial union selections; column 0's is stored before column 1 is built because
	 * setUnionCurrentArray(1) uses it to pick the child list.
	 */
	private int unionFirstIndex = 0;
	
	private int unionSecondIndex = 0;
	
	private int unionThirdIndex = 0;
	
	/**
	 * Selected names, written by getIndex on confirm and by createDate on normal-mode changes.
	 */
	private String first;
	
	private String second;
	
	private String third;
	
	private int firstIndex;
	
	private int secondIndex;
	
	private int thirdIndex;
	
	/**
	 * Concatenation of the selected names built by createDate, e.g. "A", "B" gives "AB".
	 */
	private String dateStr;
	
	/**
	 * Parsed once in initViewColor and applied to every adapter, including those the union
	 * listeners rebuild.
	 */
	private int valueColor;
	
	private int itemColor;
	
	/**
	 * Static, so all instances share it; it must be set together with setCallback before a button
	 * press for the callback to run, and both handlers clear it afterwards.
	 */
	public static HtmlPage page;
	
	public static Function setCallback;
	
	View dialogView;

	/**
	 * Order matters here: colors are read before the wheels are built, because the adapters take
	 * valueColor, and col and type are read before wv is allocated.
	 */
	public WheelMainDialog(Context context, int style,Config config){
		  super(context, style);  
		  this.context = context;
		  arrayChild = config.mArrayChildC;
		  arrayChildTwo = config.mArrayChildTwoC;
		  arrayParent = config.mArrayParentC;
		  arrayNormal = config.mArrayC;
		 
		  
		  LayoutInflater mInflater = LayoutInflater.from(context);
		  // Layout and view ids are resolved by resource name through
		  // Utils.getResourcesIdentifier.
		  dialogView = mInflater.inflate(Utils.getResourcesIdentifier(context, "R.layout.exmobi_dialog_wheel_view"), null);
		  textViewSure = (TextView)dialogView.findViewById(Utils.getResourcesIdentifier(context, "R.id.yes_view"));
		  textViewOver = (TextView)dialogView.findViewById(Utils.getResourcesIdentifier(context, "R.id.no_view"));
		  wheelLayout = (LinearLayout)dialogView.findViewById(Utils.getResourcesIdentifier(context, "R.id.wheel_layout"));
		  titleLayout = (LinearLayout)dialogView.findViewById(Utils.getResourcesIdentifier(context, "R.id.title_layout"));
		  allLayout = (RelativeLayout) dialogView.findViewById(Utils.getResourcesIdentifier(context, "R.id.back_over"));
		  
		  
		  // Unit 1 is TypedValue.COMPLEX_UNIT_DIP, so both buttons use 15dp text.
		  textViewSure.setTextSize(1, 15);
		  textViewOver.setTextSize(1, 15);
		  
		  // Must run before the wheel init methods, which read valueColor.
		  initViewColor(config);
		  

		  
		  // col belongs to this instance, so creating a second dialog does not change the
		  // column count seen by the first one's handlers.
		  col = config.col;
		  type = config.type;
		  

		  
		  wv = new WheelView[col];
		 
		  if("normal".equals(type)){
			 
			  initNormalWeel(config);
			  setNormalChangeListener();
		  }
		  if("union".equals(type)){
			  initFiledWeel(config);
			  setUnionChangeListener();
		  }
		
		
		  textViewSure.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				// Reads the wheels at click time, so the result matches their final positions even
				// in union mode, where no listener updates first or second.
				getIndex();
				
				// For col 2 the payload looks like
				// {"code":0,"value":[{"name":"A","index":0},{"name":"B","index":3}]}.
				JSONObject data = new JSONObject(); 
				
				if(WheelMainDialog.this == null){
					try {
						data.put("code", -1);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}else{
					try {
						data.put("code", 0);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
					JSONObject jsonFirst = new JSONObject(); 
					
					JSONArray jsonArray = new JSONArray();
					
					try {
						jsonFirst.put("name", first);
						jsonFirst.put("index", firstIndex);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
					try {
						jsonArray.put(0, jsonFirst);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
					
					// Entries are added only for the columns present, so value has exactly col
					// entries for col 1 to 3.
					if(col>=2){
						 JSONObject jsonSecond = new JSONObject(); 
							
						 try {
							jsonSecond.put("name", second);
							jsonSecond.put("index", secondIndex);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						 
						 try {
							jsonArray.put(1, jsonSecond);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					
					if(col==3){
						 JSONObject jsonThird = new JSONObject(); 
							
						 try {
							jsonThird.put("name", third);
							jsonThird.put("index", thirdIndex);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						 
						 try {
							jsonArray.put(2, jsonThird);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				
									
					
					try {
						data.put("value", jsonArray);
					} catch (JSONException e) {
						e.printStackTrace();
					} 
					
					// The callback runs only when setCallback, page and page.js_ are all set;
					// clearing them means later clicks do nothing until they are assigned again.
					if(setCallback!=null&&page!=null&&page.js_!=null){ 
						NativeJson object=new NativeJson(data.toString()); 
						page.js_.callJSFunction(setCallback, new Object[]{object}); 
						page = null;
						setCallback=null;
						setCallback = null;
					}
				}
				// Dismisses the dialog whether or not a callback ran.
				wheelDialog.dismiss();
			}
		});
		  
		  // Cancel reports only code -1, with no value array.
		  textViewOver.setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View v) {
					
					
					JSONObject data = new JSONObject(); 
					
					try {
						data.put("code", -1);
						
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
					if(setCallback!=null&&page!=null&&page.js_!=null){ 
						NativeJson object=new NativeJson(data.toString()); 
						page.js_.callJSFunction(setCallback, new Object[]{object}); 
						page = null;
						setCallback=null;
						setCallback = null;
					}
					wheelDialog.dismiss();
				}
			});
		  
		  // Uses the same style as this dialog and fills the width with the inflated view.
		  wheelDialog = new Dialog(context,style);
		  LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		  wheelDialog.setContentView(dialogView, params);
	}

	/**
	 * Color.parseColor throws IllegalArgumentException on an unrecognized string, so every Config
	 * color must be parseable.
	 */
	private void initViewColor(Config config){
		//获取遮挡背景色
		allLayout.setBackgroundDrawable(new ColorDrawable(Color.parseColor((config.overlayBgColor))));
		// Maps overlayOpacity from 0..1 to an alpha of 0..255; for example 0.5 gives 127.5, which
		// the int cast truncates to 127.
		allLayout.getBackground().setAlpha((int) (config.overlayOpacity*255));
		
		//标题栏背景色
		titleLayout.setBackgroundColor(Color.parseColor(config.titleBgColor));
		
		//标题文字颜色
		textViewOver.setTextColor(Color.parseColor(config.titleColor));
		textViewSure.setTextColor(Color.parseColor(config.titleColor));
		
		//值文字的颜色	
		valueColor = Color.parseColor(config.valueColor);

	}
	
	
	
	/**
	 * Builds each column with 7 visible, non-cyclic items over arrayNormal.get(i), then moves it
	 * to the item matching the Config init value.
	 */
	private void initNormalWeel(Config config){
			
		for(int i=0;i<col;i++){
				
				wv[i] = null;
				
				wv[i] = new WheelView(context);
				
				wv[i].setVisibleItems(7);
	
				wv[i].isCyclic = false;
				
				wv[i].setWheelBackground(Color.parseColor(config.WeelBgColor));
			
				setNormalCurrentArray(i);
				
							
				ArrayWheelAdapter<String> arrayAdapter = new ArrayWheelAdapter<String>(context, currentArray);
				
				arrayAdapter.setTextColor(valueColor);
									
				int index = setNormalInitStringIndex(i, arrayAdapter, config);
				
				wv[i].setViewAdapter(arrayAdapter);
				
				wv[i].setCurrentItem(index);
				
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.MATCH_PARENT);
				params.weight = 1;
				// Weight 1 on every wheel, so the columns share the width equally.
				wheelLayout.addView(wv[i], params);
				
			 }				
	}
	
	/**
	 * Sets both the column's own array and currentArray; an i outside 0..2 leaves currentArray
	 * unchanged.
	 */
	private void setNormalCurrentArray(int i){
		switch (i) {
		case 0:	
			firstArrayString = arrayNormal.get(0);
			currentArray = firstArrayString;
			break;
		case 1:
			secondArrayString = arrayNormal.get(1);
			currentArray = secondArrayString;			
			break;
		case 2:
			thirdArrayString = arrayNormal.get(2);
			currentArray = thirdArrayString;	
			break;	
		default:
			break;
		}
	}
	
	/**
	 * Looks up the Config init value for column i in its adapter; shared by both modes, and it
	 * returns 0 for i outside 0..2.
	 */
	private int setNormalInitStringIndex(int i,ArrayWheelAdapter<String> arrayAdapter,Config config){
		int index = 0;
		switch (i) {
			case 0:	
					index = arrayAdapter.getIndex(config.initfirst);
				break;
			case 1:
					index = arrayAdapter.getIndex(config.initSecond);
				break;
			case 2:
					index = arrayAdapter.getIndex(config.initThird);
				break;
			default:
				break;
		}
		return index;
	}
	
	/**
	 * Any wheel change refreshes first, second, third and dateStr through showDate.
	 */
	private void setNormalChangeListener(){
		for(int i=0;i<col;i++){	
			wv[i].addChangingListener(new OnWheelChangedListener() {
				public void onChanged(WheelView wheel, int oldValue, int newValue) {
					showDate();
				}
			});	 			 			 
		}
	}
	
	
	/**
	 * Cascades union changes downward; with col 1 no listeners are added.
	 */
	private void setUnionChangeListener(){
		if(col==3){
			wv[0].addChangingListener(new OnWheelChangedListener() {
				public void onChanged(WheelView wheel, int oldValue, int newValue) {
					   // newValue is the new column 0 position, so it directly selects that
					   // parent's child list.
					   secondArrayString = arrayChild.get(newValue);
					   ArrayWheelAdapter<String> arrayAdapter = new ArrayWheelAdapter<String>(context, secondArrayString);
					   arrayAdapter.setTextColor(valueColor);
					   wv[1].setViewAdapter(arrayAdapter);
					   
					   // Column 2 takes the grandchild list of the first child, matching column
					   // 1's reset to item 0.
					   thirdArrayString = arrayChildTwo.get(newValue).get(0);
					   ArrayWheelAdapter<String> arrayAdapterChild = new ArrayWheelAdapter<String>(context, thirdArrayString);
					   arrayAdapterChild.setTextColor(valueColor);
					   wv[2].setViewAdapter(arrayAdapterChild);		
					   
					   // Both lower wheels go back to item 0 so their positions stay inside the
					   // new, possibly shorter, arrays.
					   wv[1].setCurrentItem(0);
					   wv[2].setCurrentItem(0);
				}
			});	 
						 
			wv[1].addChangingListener(new OnWheelChangedListener() {			
				public void onChanged(WheelView wheel, int oldValue, int newValue) {
					 // Reads column 0's current item so column 2's list matches both parents.
					 thirdArrayString = arrayChildTwo.get(wv[0].getCurrentItem()).get(newValue);
					 ArrayWheelAdapter<String> arrayAdapterChild = new ArrayWheelAdapter<String>(context, thirdArrayString);
					 arrayAdapterChild.setTextColor(valueColor);
					 wv[2].setViewAdapter(arrayAdapterChild);
					 
					 wv[2].setCurrentItem(0);
				}
			});			
			wv[2].addChangingListener(new OnWheelChangedListener() {			
				public void onChanged(WheelView wheel, int oldValue, int newValue) {
				}
			});			
		}else if(col==2){
			wv[0].addChangingListener(new OnWheelChangedListener() {
				public void onChanged(WheelView wheel, int oldValue, int newValue) {
					   secondArrayString = arrayChild.get(newValue);
					   ArrayWheelAdapter<String> arrayAdapter = new ArrayWheelAdapter<String>(context, secondArrayString);
					   arrayAdapter.setTextColor(valueColor);
					   wv[1].setViewAdapter(arrayAdapter);
					   wv[1].setCurrentItem(0);
				}
			});	 
			wv[1].addChangingListener(new OnWheelChangedListener() {			
				public void onChanged(WheelView wheel, int oldValue, int newValue) {
				}
			});			
		}
	}
	
	
	/**
	 * Columns are built in order, each using the initial indices of earlier columns; for example,
	 * with initfirst at 2 and initSecond at 1, column 1 shows arrayChild.get(2) and column 2 shows
	 * arrayChildTwo.get(2).get(1).
	 */
	private void initFiledWeel(Config config){
		for(int i=0;i<col;i++){
			
			wv[i] = null;
			
			wv[i] = new WheelView(context);
			
			wv[i].setVisibleItems(7);
			
			wv[i].setCyclic(false);
			
			wv[i].setWheelBackground(Color.parseColor(config.WeelBgColor));
			
			setUnionCurrentArray(i);
						
			ArrayWheelAdapter<String> arrayAdapter = new ArrayWheelAdapter<String>(context, currentArray);
			arrayAdapter.setTextColor(valueColor);
			// Each column's initial index is stored before the next column is built, because
			// setUnionCurrentArray reads it.
			if(i==0){
				unionFirstIndex = setNormalInitStringIndex(i, arrayAdapter, config);
				wv[i].setViewAdapter(arrayAdapter);
				wv[i].setCurrentItem(unionFirstIndex);
			}
			if(i==1){
				unionSecondIndex = setNormalInitStringIndex(i, arrayAdapter, config);
				wv[i].setViewAdapter(arrayAdapter);
				wv[i].setCurrentItem(unionSecondIndex);
			}
			if(i==2){
				unionThirdIndex = setNormalInitStringIndex(i, arrayAdapter, config);
				wv[i].setViewAdapter(arrayAdapter);
				wv[i].setCurrentItem(unionThirdIndex);
			}
			
			
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.MATCH_PARENT);
			params.weight = 1;
			wheelLayout.addView(wv[i], params);
		}		
	}
	
	private void setUnionCurrentArray(int i){
		switch (i) {
			case 0:
				// Converts the parent list so it can be indexed like the other column arrays.
				firstArrayString = arrayParent.toArray(new String[0]);
				currentArray = firstArrayString;
				break;
			case 1:
				secondArrayString = arrayChild.get(unionFirstIndex);
				currentArray = secondArrayString;
				break;
			case 2:	
				thirdArrayString = arrayChildTwo.get(unionFirstIndex).get(unionSecondIndex);
				currentArray = thirdArrayString;	
				break;	
			default:
				break;
			}
	}
	
	
	/**
	 * Reads the current item of each present column and passes null for absent ones, which
	 * createDate uses to tell the column count.
	 */
	void showDate() {  
		if(col==1){
			 createDate(firstArrayString[wv[0].getCurrentItem()],null,null);
		}
		if(col==2){
			 createDate(firstArrayString[wv[0].getCurrentItem()],secondArrayString[wv[1].getCurrentItem()],null);
		}
		if(col==3){
			 createDate(firstArrayString[wv[0].getCurrentItem()],secondArrayString[wv[1].getCurrentItem()],thirdArrayString[wv[2].getCurrentItem()]);
		}
    } 

	/**
	 * A null month means one column and a null day means two; only the present names are written
	 * and concatenated into dateStr.
	 */
	void createDate(String year,String month,String day) {  
				
		if(month==null){
			first = year;
			dateStr = year;
		}else if(day==null){
			first = year;
			second = month;
			dateStr = year + month;
		}else{
			first = year;
			second = month;
			third = day;	
			dateStr = year + month + day;
		}
				 		
    } 
	
	/**
	 * Shows wheelDialog, the dialog that holds the layout, instead of this one.
	 */
	@Override
	public void show(){
		wheelDialog.show();
	}
	
	/**
	 * Refreshes names and indices from the wheels' current items; a col outside 1..3 leaves them
	 * untouched.
	 */
	private void getIndex(){
		switch (col) {
		case 1:
			 first = firstArrayString[wv[0].getCurrentItem()];
			 firstIndex = wv[0].getCurrentItem();	
			break;
		case 2:
			 first = firstArrayString[wv[0].getCurrentItem()];
			 second = secondArrayString[wv[1].getCurrentItem()];
			 firstIndex = wv[0].getCurrentItem();
			 secondIndex = wv[1].getCurrentItem();
			break;
		case 3:
			first = firstArrayString[wv[0].getCurrentItem()];
			second = secondArrayString[wv[1].getCurrentItem()];
			third = thirdArrayString[wv[2].getCurrentItem()];
			firstIndex = wv[0].getCurrentItem();
			secondIndex = wv[1].getCurrentItem();
			thirdIndex = wv[2].getCurrentItem();
			break;
		default:
			break;
		}
	}

}
