/*
 * Shows a sorted list of contact-style entries as list rows, with a section letter header, a
 * title, a second line and an optional icon; all colours, sizes and flags are read live from
 * layout.indexbarview. getView fills recycled row views, hides the section header on every row
 * except the first of each sort-letter group, and lets icons load later: local files load at once,
 * while network icons are fetched through processNetImage after a short delay. Tapping a row
 * writes the item's link attributes into the index bar and opens the link through its page.
 * getPositionForSection lets the side bar jump to a letter group.
 */
package com.welmerex.gaea.client.html.view.indexbar;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welmerex.gaea.client.base.GaeaMain;
import com.welmerex.gaea.client.core.conn.DirectConnectManager;
import com.welmerex.gaea.client.core.event.ConnentURLEvent;
import com.welmerex.gaea.client.core.event.EventManager;
import com.welmerex.gaea.client.core.event.EventObj;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.model.AttributeLink;
import com.welmerex.gaea.client.util.DrawableUtil;
import com.welmerex.gaea.client.util.FileUtils;
import com.welmerex.gaea.client.util.Utils;
import com.welmerex.gaea.client.view.CallBackManager;

import java.util.List;

public class SortAdapter extends BaseAdapter {

	private Context mContext;
	/**
	 * Rows currently shown: either the full source list or a filtered one passed in through
	 * updateListView; dispose sets it to null, after which getCount and getView can no longer be
	 * called.
	 */
	private List<SortModel> list = null;
	Color c = null;
	/**
	 * Owning container; every style value and the searching state are read through it at draw
	 * time, so changes there take effect on the next getView.
	 */
	SortlistviewRelayout layout;

	public SortAdapter(Context mContext, List<SortModel> list,
			SortlistviewRelayout layout) {
		this.mContext = mContext;
		this.list = list;
		this.layout = layout;
	}

	/**
	 * update data
	 * 
	 * @param list
	 */
	public void updateListView(List<SortModel> list) {
		// Only the reference is stored, so the caller and the adapter share the same list object;
		// notifyDataSetChanged makes the ListView call getView again for visible rows.
		this.list = list;
		notifyDataSetChanged();
	}

	public int getCount() {
		return this.list.size();
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		// Ids are just positions, so an id names a different item once the list is filtered or
		// replaced.
		return position;
	}

	private String color_;

	public View getView(final int position, View view, ViewGroup arg2) {
		// Holder pattern: the row layout and its child lookups by resource name happen only when
		// no recycled view is supplied; a recycled view brings its holder back through the tag.
		ViewHolder viewHolder = null;
		final SortModel item = list.get(position);
		if (view == null) {
			viewHolder = new ViewHolder();
			view = LayoutInflater.from(mContext).inflate(
					Utils.getResourcesIdentifier(mContext,
							"R.layout.exmobi_addressbooke_item_two"), null);
			viewHolder.tvTitle = (TextView) view
					.findViewById(Utils.getResourcesIdentifier(mContext,
							"R.id.exmobi_addressbooke_title"));
			viewHolder.tvLetter = (TextView) view
					.findViewById(Utils.getResourcesIdentifier(mContext,
							"R.id.exmobi_addressbooke_catalog"));
			viewHolder.tvTitleTwo = (TextView) view.findViewById(Utils
					.getResourcesIdentifier(mContext,
							"R.id.exmobi_addressbooke_phone"));
			viewHolder.image = (ImageView) view
					.findViewById(Utils.getResourcesIdentifier(mContext,
							"R.id.exmobi_indexbar_image"));
			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}

		// The divider is looked up on every call because it is not kept in the holder.
		LinearLayout listline = (LinearLayout) view.findViewById(Utils
				.getResourcesIdentifier(mContext, "R.id.exmobi_indexbar_line"));
		// A positive borderSize shows the divider at that height in pixels, and a size of 1 is
		// raised to 2 and written back to the index bar; zero or less hides it.
		if (layout.indexbarview.borderSize > 0) {
			if (layout.indexbarview.borderSize == 1) {
				layout.indexbarview.borderSize = 2;
			}
			listline.setBackgroundColor(layout.indexbarview.borderColor);
			ViewGroup.LayoutParams lineParams = listline.getLayoutParams();
			if (lineParams == null) {
				lineParams = new LinearLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT,
						layout.indexbarview.borderSize);
			}
			lineParams.height = layout.indexbarview.borderSize;
			listline.setLayoutParams(lineParams);
		} else {
			listline.setVisibility(View.GONE);
		}

		final LinearLayout listitem = (LinearLayout) view.findViewById(Utils
				.getResourcesIdentifier(mContext,
						"R.id.exmobi_indexbar_listitem"));
		listitem.setBackgroundColor(layout.indexbarview.bgColor_);
		// Pressed feedback: ACTION_DOWN paints backgroundClickColor, and UP or CANCEL restores
		// bgColor_; when the header with its search box is shown, a press also closes the soft
		// keyboard.
		listitem.setOnTouchListener(new View.OnTouchListener(){

			public boolean onTouch(View arg0, MotionEvent event) {
				 switch (event.getAction()) {
	                case MotionEvent.ACTION_DOWN:
	                	if (layout.indexbarview.isshowheader) {
	                    InputMethodManager imm = (InputMethodManager) arg0.getContext()
	                            .getSystemService(Context.INPUT_METHOD_SERVICE);
	                    imm.hideSoftInputFromWindow(arg0.getWindowToken(), 0);
						}
	                	listitem.setBackgroundColor(layout.indexbarview.backgroundClickColor);
	                    break;
	                case MotionEvent.ACTION_UP:
	                	listitem.setBackgroundColor(layout.indexbarview.bgColor_);
	                    break;
	                case MotionEvent.ACTION_CANCEL:
	                	listitem.setBackgroundColor(layout.indexbarview.bgColor_);
	                    break;     
	                default:
	                    break;
	                }
				// Returning false leaves the event unconsumed, so the click listener below still
				// fires.
				return false;
			}
			
		});

		listitem.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// Attribute keys 287 and 357 receive the item's urltype and filename before the
				// link is built, so the page sees the tapped row's values.
				layout.indexbarview.urlType_ = item.urltype;
				layout.indexbarview.getAttributes().setAttribute(
						287, item.urltype);
				layout.indexbarview.getAttributes().setAttribute(
						357, item.filename);

				HtmlPage tempPage = layout.indexbarview.getPage();
				AttributeLink link = layout.indexbarview.getAttributeLink(
						item.href, item.urltype, item.filename,
						Utils.getTargetTypebyString(item.target));
				// Nothing opens when getAttributeLink returns null.
				if (link != null) {
					tempPage.handleLinkOpen(link, layout.indexbarview, false,
							GaeaMain.context_);
				}
			}
		});
		// Text styles are applied on every call, not only on inflate, so a recycled view never
		// keeps stale settings.
		viewHolder.tvTitle.setTextColor(layout.indexbarview.fontColor);
		viewHolder.tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				layout.indexbarview.fontSize_);
		viewHolder.tvTitleTwo.setTextColor(layout.indexbarview.sndFontColor_);
		viewHolder.tvTitleTwo.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				layout.indexbarview.sndFontSize_);

		viewHolder.tvLetter.setTextColor(layout.indexbarview.section_color);
		viewHolder.tvLetter.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				layout.indexbarview.section_font_size);
		viewHolder.tvLetter.setBackgroundColor(layout.indexbarview.section_background_color);

		// Icon size is reset on each call; new params get 5 dip left and right margins, while
		// existing params keep their margins.
		ViewGroup.LayoutParams imageParams = viewHolder.image
				.getLayoutParams();
		if (imageParams == null) {
			imageParams = new LinearLayout.LayoutParams(
					layout.indexbarview.iconWidth,
					layout.indexbarview.iconHeight);
			((LinearLayout.LayoutParams) imageParams).leftMargin = Utils
					.changeDipToPx(5);
			((LinearLayout.LayoutParams) imageParams).rightMargin = Utils
					.changeDipToPx(5);
		}
		imageParams.width = layout.indexbarview.iconWidth;
		imageParams.height = layout.indexbarview.iconHeight;
		viewHolder.image.setLayoutParams(imageParams);
		// Icon choice: hidden when icons are off; default drawable when the item has no icon;
		// otherwise the default is shown first and then replaced by a cached or newly loaded
		// drawable.
		if (!layout.indexbarview.isshowicon) {
			viewHolder.image.setVisibility(View.GONE);
		} else if (item.icon == null || item.icon.length() == 0) {
			viewHolder.image
					.setImageDrawable(layout.indexbarview.defaultDrawable);
		} else {
			viewHolder.image
					.setImageDrawable(layout.indexbarview.defaultDrawable);
			if (com.welmerex.gaea.client.html.view.View.isUrlLocal(item.icon)) {
				// Local icons are decoded once and kept in item.localDrawable, so scrolling back
				// does not read the file again.
				if (item.localDrawable == null) {
					// Round icons go through DrawableUtil.toRoundBitmap; if this throws, the
					// exception is dropped and localDrawable stays null.
					if (layout.indexbarview.iconround) {
						try {
							Bitmap mm = FileUtils.getBitmap(item.icon,
									GaeaMain.context_);
							item.localDrawable = new BitmapDrawable(
									DrawableUtil.toRoundBitmap(mm,
											mm.getWidth(), mm.getHeight()));
						} catch (Exception e) {
						}
					} else {
						item.localDrawable = FileUtils.getDrawable(item.icon,
								GaeaMain.context_);
					}
				}
				viewHolder.image.setImageDrawable(item.localDrawable);
			} else {
				// Network icons: a cached drawable wins; after a failed download the default is
				// shown, or the error drawable if there is no default; otherwise a waiting image
				// is shown while the fetch is queued.
				if (item.localDrawable != null) {
					viewHolder.image.setImageDrawable(item.localDrawable);
				} else {
					if (item.isNetImageError) {
						if (layout.indexbarview.defaultDrawable != null) {
							viewHolder.image
									.setImageDrawable(layout.indexbarview.defaultDrawable);
						} else {
							viewHolder.image
									.setImageDrawable(layout.indexbarview.errorDrawable);
						}
					} else {
						viewHolder.image
								.setImageDrawable(layout.indexbarview.waitingDrawable);
						final ViewHolder vh = viewHolder;
						// The fetch is posted 10 ms later on Utils.openPageHander instead of
						// running inside getView.
						Utils.openPageHander.postDelayed(new Runnable() {
							public void run() {
								processNetImage(item, vh.image);
							}
						}, 10);
					}
				}
			}
		}

		// 找出与当前项分类字母相同的第一项的位置
		int section = -1;
		// Example: sort letters A, A, B, B, B; for position 3 the scan stops at index 2, so the
		// header is hidden, while position 2 equals its section and shows "B".
		String tmp1 = list.get(position).getSortLetters();
		for (int i = 0; i < getCount(); i++) {
			String tmp2 = list.get(i).getSortLetters();
			if (tmp1.equals(tmp2)) {
				section = i;
				break;
			}
		}
		if (!layout.indexbarview.isshowsectionheader) {
			viewHolder.tvLetter.setVisibility(View.GONE);
		} else {
			// 如果当前位置等于该分类首字母的Char的位置 ，则认为是第一次出现
			if (position == section) {
				viewHolder.tvLetter.setVisibility(View.VISIBLE);
				if (color_ != null && color_.matches("([0-f]|[0-F]){6}")) {
					int icolor = Color.parseColor("#f7" + color_);
					viewHolder.tvLetter.setBackgroundColor(icolor);
				}
				viewHolder.tvLetter.setText(item.getShowLetters());
			} else {
				viewHolder.tvLetter.setVisibility(View.GONE);
			}
		}
		// While the search box has text, section headers are hidden for every row, because the
		// filtered rows no longer form complete letter groups.
		if (layout.isSearchIng()) {
			viewHolder.tvLetter.setVisibility(View.GONE);
		}
		viewHolder.tvTitle.setText(item.getName());
		// The second line is shown only for a non-empty phone; getPhone must not return null here.
		if (item.getPhone().length() > 0) {
			viewHolder.tvTitleTwo.setVisibility(View.VISIBLE);
			viewHolder.tvTitleTwo.setText(item.getPhone());
		} else {
			viewHolder.tvTitleTwo.setVisibility(View.GONE);
		}
		return view;
	}

	/**
	 * Loads a network icon at most once per item, because imageRequest is set before any work. A
	 * cached file is read from IMG_CACHEDIR under the md5 of the URL with its url type removed.
	 * Otherwise a direct-connection request or a background image event is sent, with the index
	 * bar registered in CallBackManager first.
	 */
	private void processNetImage(SortModel item, ImageView imageView) {
		if (!item.imageRequest) {
			item.imageRequest = true;
			String imgUrl = item.icon;
			boolean isCached = FileUtils.isFileCached(imgUrl,
					EventObj.IMG_CACHEDIR);
			// The cache is used only when the file exists and the index bar enables caching;
			// otherwise the image is requested again.
			if (isCached && layout.indexbarview.cached) {
				String tmpUrl = FileUtils.removeUrlType(imgUrl);
				String keyurl = Utils.md5(tmpUrl);
				imgUrl = EventObj.IMG_CACHEDIR + keyurl;
				try {
					if (layout.indexbarview.iconround) {
						try {
							Bitmap mm = FileUtils
									.getBitmap(imgUrl, GaeaMain.context_);
							item.localDrawable = new BitmapDrawable(
									DrawableUtil.toRoundBitmap(mm,
											mm.getWidth(), mm.getHeight()));
						} catch (Exception e) {
							// If rounding fails, the plain drawable is used instead.
							item.localDrawable = FileUtils.getDrawable(imgUrl,
									GaeaMain.context_);
						}
					} else {
						item.localDrawable = FileUtils.getDrawable(imgUrl,
								GaeaMain.context_);
					}
					imageView.setImageDrawable(item.localDrawable);
				} catch (OutOfMemoryError e) {
					// On OutOfMemoryError the item keeps the default drawable and a collection is
					// requested; the image view is not updated.
					item.localDrawable = layout.indexbarview.defaultDrawable;
					System.gc();
				}
			} else {
				// For "directurl:" the 10-character prefix is removed and the rest goes to
				// DirectConnectManager, with the full URL passed along as well.
				if (imgUrl.startsWith("directurl:")) {
					CallBackManager.getInstance().put(layout.indexbarview);
					String tempUrl = imgUrl
							.substring(10);
					DirectConnectManager.Instance_.processDirectUrlReq(tempUrl,
							layout.indexbarview, imgUrl,
							layout.indexbarview.getPage(),
							107);
				} else {
					HtmlPage page = layout.indexbarview.getPage();

					// Background image request bound to the page and the index bar; url and appid
					// are always sent, and pushidentifier, channelid and charset only when
					// non-empty.
					final ConnentURLEvent request = new ConnentURLEvent(
							page.appid_, 6);
					request.isPreview_ = false;
					request.isBackGroundReq_ = true;
					request.isNewWindow_ = false;
					request.htmlPage_ = page;
					request.htmlPageUniqueIdentifier_ = request.htmlPage_.uniqueIdentifier_;
					request.ctrlView_ = layout.indexbarview;
					request.isGetImgReq_ = true;
					request.srcModule_ = 0;

					request.postParam_.put("url", imgUrl);
					request.postParam_.put("appid", request.htmlPage_.appid_);
					request.mark = imgUrl;

					if (request.htmlPage_ != null
							&& request.htmlPage_.pushidentifier_.length() > 0)
						request.postParam_.put("pushidentifier",
								request.htmlPage_.pushidentifier_);

					if (request.htmlPage_ != null
							&& request.htmlPage_.channelid_.length() > 0) {
						request.postParam_.put("channelid",
								request.htmlPage_.channelid_);
					}

					if (page.charset_.length() > 0) {
						request.postParam_.put("charset", page.charset_);
					}

					CallBackManager.getInstance().put(layout.indexbarview);
					// The event is posted to Utils.openPageHander rather than sent from this
					// method.
					Utils.openPageHander.post(new Runnable() {
						public void run() {
							EventManager.getInstance().postEvent(
									1, request,
									GaeaMain.getContext());
						}
					});
				}
			}

		}
	}

	/**
	 * Cached child views of one row, stored in the row's tag.
	 */
	static final class ViewHolder {
		TextView tvLetter;
		TextView tvTitle;
		TextView tvTitleTwo;
		ImageView image;
	}

	/**
	 * Index of the first item whose sort letters equal section, or -1 if none; for A, A, B, "B"
	 * gives 2. A linear scan, so the list is expected to be sorted.
	 */
	public int getPositionForSection(String section) {
		for (int i = 0; i < getCount(); i++) {
			String sortStr = list.get(i).getSortLetters();
			if (section.equals(sortStr)) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Clears the list in place, which also empties any list that shares this object, then drops
	 * the reference; the adapter cannot be used again.
	 */
	public void dispose() {
		list.clear();
		list = null;
	}
}
