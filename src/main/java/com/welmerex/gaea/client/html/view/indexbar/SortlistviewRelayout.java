/*
 * Builds an address-book-style screen inside a FrameLayout: a header with a search box and cancel
 * button, a sorted ListView with a footer, and a letter side bar with an optional tip view.
 * initDatasortlistviewRelayout must be called first, since it stores the IndexbarView and creates
 * the views and adapter that setdata, filterData and isSearchIng use. Typing filters
 * SourceDateList by name, phone or both depending on searchType, sorts the result with
 * PinyinComparator and passes it to the adapter, while the side bar is hidden during a search.
 * Touching a side bar letter scrolls to the first row of that letter.
 */
package com.welmerex.gaea.client.html.view.indexbar;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welmerex.gaea.client.os.ResMng;
import com.welmerex.gaea.client.util.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 类似通讯录界面
 * 
 */
public class SortlistviewRelayout extends FrameLayout {
	public Context context_;
	private ListView sortListView;
	TextView cancel;
	private SideBar sideBar;
	private TextView dialog;
	public SortAdapter adapter;
	private ClearEditText mClearEditText;
	TextView footerText;
	/**
	 * 汉字转换成拼音的类
	 */
	private CharacterParser characterParser;
	/**
	 * Full unfiltered data; the adapter starts with this same list object, and filtering always
	 * reads from it.
	 */
	private List<SortModel> SourceDateList = new ArrayList<SortModel>();

	/**
	 * 根据拼音来排列ListView里面的数据类
	 */
	private PinyinComparator pinyinComparator;
	/**
	 * Source of every style and flag for this screen; it is also read by SortAdapter and handed to
	 * SideBar.
	 */
	public IndexbarView indexbarview;

	public SortlistviewRelayout(Context context) {
		super(context);
		context_ = context;
	}

	/**
	 * The inflated layout is added before initViews runs, because initViews finds its children
	 * with findViewById on this view.
	 */
	public void initDatasortlistviewRelayout(IndexbarView indexbarview) {
		this.indexbarview = indexbarview;
		LayoutInflater inflater = LayoutInflater.from(context_);
		LinearLayout viewp = (LinearLayout) inflater.inflate(Utils
				.getResourcesIdentifier(context_,
						"R.layout.exmobi_addressbooke_activity_main"), null);

		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);

		addView(viewp, params);
		initViews();
	}

	private void initViews() {
		// 实例化汉字转拼音类
		characterParser = CharacterParser.getInstance();

		pinyinComparator = new PinyinComparator();

		sortListView = (ListView) findViewById(Utils.getResourcesIdentifier(
				context_, "R.id.exmobi_addressbooke_country_lvcountry"));
		RelativeLayout header = (RelativeLayout) findViewById(Utils
				.getResourcesIdentifier(context_,
						"R.id.exmobi_indexbar_header"));
		header.setBackgroundColor(indexbarview.header_background_color);
		if (!indexbarview.isshowheader) {
			header.setVisibility(View.GONE);
		} else {
			header.setVisibility(View.VISIBLE);
		}
		sideBar = (SideBar) findViewById(Utils.getResourcesIdentifier(context_,
				"R.id.exmobi_addressbooke_sidrbar"));
		sideBar.indexbar = indexbarview;
		dialog = (TextView) findViewById(Utils.getResourcesIdentifier(context_,
				"R.id.exmobi_addressbooke_dialog"));
		// The footer is added before setAdapter, which older ListView versions require; its height
		// comes from ResMng.
		footerText=new TextView(context_);
		footerText.setGravity(Gravity.CENTER);
		footerText.setHeight(ResMng.gInstance_.getFontSize(60));
		footerText.setSingleLine(true);
		footerText.setTextColor(indexbarview.footer_color);
		footerText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				indexbarview.footer_font_size);
		sortListView.addFooterView(footerText);
		if(indexbarview.footertext!=null&&indexbarview.footertext.length()>0){
			footerText.setText(indexbarview.footertext);
		}else{
			footerText.setVisibility(View.GONE);
		}
		// The adapter gets the same list object as SourceDateList, not a copy.
		adapter = new SortAdapter(context_, SourceDateList, this);
		sortListView.setAdapter(adapter);

		// Only when isshowtip is set is the tip view styled and attached to the side bar.
		if (indexbarview.isshowtip) {
			ViewGroup.LayoutParams lp = (ViewGroup.LayoutParams) dialog
					.getLayoutParams();
			if (lp != null) {
				lp.width = (int) indexbarview.tipWidth;
				lp.height = (int) indexbarview.tipHeight;
				dialog.setLayoutParams(lp);
			}
			dialog.setTextColor(indexbarview.tip_color);
			dialog.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					indexbarview.tip_font_size);
			Drawable drawable = new ColorDrawable(
					indexbarview.tip_background_color);
			dialog.setBackgroundDrawable(drawable);
			sideBar.setTextView(dialog);

		}
		sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

			public void onTouchingLetterChanged(String s) {
				// Empty letters and letters with no rows (-1) leave the scroll position unchanged.
				if (s.length() > 0) {
					int position = adapter.getPositionForSection(s);
					if (position != -1) {
						sortListView.setSelection(position);
					}
				}
			}
		});

		EditText backgroundEdit = (EditText) findViewById(Utils
				.getResourcesIdentifier(context_, "R.id.exmobi_indexbar_bgedit"));
		backgroundEdit.setBackgroundColor(indexbarview.text_border_color);

		mClearEditText = (ClearEditText) findViewById(Utils
				.getResourcesIdentifier(context_, "R.id.exmobi_indexbar_search"));
		mClearEditText.setTextColor(indexbarview.text_color);
		mClearEditText.setBackgroundColor(indexbarview.text_background_color);
		mClearEditText.setHint(indexbarview.prompt);
		mClearEditText.setHintTextColor(indexbarview.text_prompt_color);
		// The cast requires the search box's parent to be a RelativeLayout; text_border_size
		// becomes an equal margin on all four sides.
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mClearEditText
				.getLayoutParams();
		int margin = indexbarview.text_border_size;
		lp.setMargins(margin, margin, margin, margin);
		mClearEditText.setLayoutParams(lp);

		mClearEditText.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// onTextChanged runs after the edit, so isSearchIng already reflects the new text.
				if (isSearchIng()) {
					sideBar.setVisibility(View.GONE);
				} else {
					sideBar.setVisibility(View.VISIBLE);
				}
				filterData(s.toString());
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			public void afterTextChanged(Editable s) {

			}
		});
		// cancel is assigned below; this works because the click can only happen after initViews
		// has finished.
		mClearEditText.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				cancel.setVisibility(View.VISIBLE);
			}
		});
		cancel = (TextView) findViewById(Utils.getResourcesIdentifier(context_,
				"R.id.exmobi_indexbar_btn_cancel"));
		cancel.setBackgroundColor(0);
		cancel.setTextColor(indexbarview.cancel_text_color);
		cancel.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Clearing the text fires the watcher, which shows the full list and the side bar
				// again.
				mClearEditText.setText("");
				cancel.setVisibility(View.GONE);
				InputMethodManager imm = (InputMethodManager) v.getContext()
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

			}
		});
	}

	/**
	 * Replaces the full data and shows it unfiltered, even if the search box still holds text; the
	 * footer is refreshed from footertext.
	 */
	public void setdata(List<SortModel> list) {
		this.SourceDateList = list;
		adapter.updateListView(SourceDateList);
		sideBar.postInvalidate();
		if(indexbarview.footertext!=null&&indexbarview.footertext.length()>0){
			footerText.setVisibility(View.VISIBLE);
			footerText.setText(indexbarview.footertext);
			}else{
				footerText.setVisibility(View.GONE);
			}
	}
	/**
	 * Only swaps the source for later filtering; the adapter and the rows on screen are not
	 * updated.
	 */
	public void setSourceDateList(List<SortModel> sm){
		this.SourceDateList =sm;
		
	}

	/**
	 * 根据输入框中的值来过滤数据并更新ListView
	 * 
	 * @param filterStr
	 */
	@SuppressLint("DefaultLocale") 
	private void filterData(String filterStr) {
		// A row matches when the query appears anywhere in the field, or when the field's
		// CharacterParser spelling, lowercased, starts with the lowercased query. Example: phone
		// "13800" with query "380" matches by substring. Type "1" checks the phone, "2" the name
		// and then the phone, and any other value the name only.
		List<SortModel> filterDateList = new ArrayList<SortModel>();
		if (TextUtils.isEmpty(filterStr)) {
			// An empty query uses SourceDateList itself, so the sort below reorders the source
			// list in place.
			filterDateList = SourceDateList;
		} else {
			filterDateList.clear();
			if(indexbarview.searchType.equalsIgnoreCase("1")){//电话号码 
				for (SortModel sortModel : SourceDateList) {
				    String phone = sortModel.getPhone();
				    if (phone.indexOf(filterStr.toString()) != -1
							|| characterParser.getSelling(phone)
							.toLowerCase().startsWith(
									filterStr.toLowerCase()))
					filterDateList.add(sortModel);
				}	
			}else if(indexbarview.searchType.equalsIgnoreCase("2")){//姓名或电话号码 
				for (SortModel sortModel : SourceDateList) {
				    String name = sortModel.getName();
					String phone = sortModel.getPhone();
				    if (name.indexOf(filterStr.toString()) != -1
							|| characterParser.getSelling(name)
							.toLowerCase().startsWith(
									filterStr.toLowerCase())){
				    	filterDateList.add(sortModel);
				    }else if (phone.indexOf(filterStr.toString()) != -1
					|| characterParser.getSelling(phone)
					.toLowerCase().startsWith(
							filterStr.toLowerCase())){
				    	filterDateList.add(sortModel);
				    }
				}	
			}else{
				for (SortModel sortModel : SourceDateList) {
				    String name = sortModel.getName();
				    if (name.indexOf(filterStr.toString()) != -1
							|| characterParser.getSelling(name)
							.toLowerCase().startsWith(
									filterStr.toLowerCase())){
				    	filterDateList.add(sortModel);
				    }
				}	
			}
			
			
		}

		// 根据a-z进行排序
		Collections.sort(filterDateList, pinyinComparator);
		// Rows are always sorted before being shown, so the first-of-group header logic in the
		// adapter works for filtered results too.
		adapter.updateListView(filterDateList);
	}

	/**
	 * True while the search box has any text; the adapter uses this to hide section headers.
	 */
	public boolean isSearchIng() {
		return mClearEditText.getText().toString().length() > 0;
	}

	/**
	 * Empties and drops both the source list and the adapter; this screen must not receive data or
	 * text changes afterwards.
	 */
	public void dispose() {
		SourceDateList.clear();
		SourceDateList = null;
		adapter.dispose();
		adapter = null;
	}

}
