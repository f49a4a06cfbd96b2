/*
 * Runs a full-screen editor where the user writes or doodles on a HandImage on behalf of a
 * HandWritingView, which onCreate looks up in the active page using the "viewid" intent extra.
 * onCreate copies that view's mode, pen size and colour index into the shared InfoConstants, the
 * PaintSliderView and the ColorAdapter. It then wires the footer buttons, the colour grid and the
 * size slider so that each change reaches both the image and the source view. The two mode tabs
 * open a confirmation dialog whose OK button runs itemsOnClick, which switches slider and image to
 * the other mode together. Confirming stops the cursor, waits briefly, saves through the image,
 * finishes the activity and calls the source view back.
 */
package com.welmerex.gaea.client.html.activity;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welmerex.gaea.client.common.ActivityUtil;
import com.welmerex.gaea.client.core.event.EventManager;
import com.welmerex.gaea.client.core.view.WinManagerModule;
import com.welmerex.gaea.client.html.view.HandImage;
import com.welmerex.gaea.client.html.view.HandLinearLayout;
import com.welmerex.gaea.client.html.view.HandWritingView;
import com.welmerex.gaea.client.html.view.InfoConstants;
import com.welmerex.gaea.client.html.view.PaintSliderView;
import com.welmerex.gaea.client.html.view.RoundCornerImageView;
import com.welmerex.gaea.client.os.Global;
import com.welmerex.gaea.client.os.Rect_;
import com.welmerex.gaea.client.os.ResMng;
import com.welmerex.gaea.client.os.UIbase;
import com.welmerex.gaea.client.util.Utils;
import com.welmerex.gaea.handwriting.HandSignWritingLayout;
import com.welmerex.mobiark.uaa.MobArkAgent;

public class HandwritingActivity extends Activity {

    /**
     * Copied from the source view in onCreate; the values 2 and 3 hide both mode tabs and the bar
     * that holds them.
     */
    public int showtype = 0;
    /**
     * Shared with the image and the slider; the pen sizes for both modes are kept here, so a
     * slider drag and the drawing code see the same values.
     */
    public InfoConstants infoConstants;
    public HandImage image;
    /**
     * Screen size in pixels, read once in onCreate and used for the image size, the slider width
     * and the popup width.
     */
    int screenAllWidth_;
    int screenAllHeight_;
    private PopupWindow popupWindow;
    private SelectPicPopupWindow menuWindow;
    /**
     * The page view being edited; it receives every size and colour change and, on confirm, the
     * final callback.
     */
    HandWritingView pHandSignView_;
    HandSignWritingLayout handSignWritingView;
    private RelativeLayout layout_handwrite;
    private RelativeLayout layout_doodle;
    public TextView handWrite;
    public TextView handWriteT;
    private HandLinearLayout colorPanel;
    private GridView colorGridview;
    public ColorAdapter colorAdapter = null;
    private PaintSliderView sliderPanel;

    /**
     * Stays 0 when the intent carries no extras, and is then used as-is for the page lookup and
     * for the image.
     */
    private int viewId;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        MobArkAgent.setHardwareAccelerated(this);
        
        ActivityUtil.setNoTitle(this);
        ActivityUtil.prohibitScreenShot(this);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            viewId = bundle.getInt("viewid");
        }
        infoConstants = new InfoConstants();
        colorAdapter = new ColorAdapter(this);
        setContentView(Utils.getResourcesIdentifier(this, "R.layout.exmobi_handwriting_layout"));
        DisplayMetrics displayMetric = getResources().getDisplayMetrics();
        screenAllWidth_ = displayMetric.widthPixels;
        screenAllHeight_ = displayMetric.heightPixels;
        // The drawing area handed to the image is the full screen minus 96 dp, while the image's
        // layout params below stretch it over the whole screen.
        Rect_ alloc = new Rect_(0, 0, screenAllWidth_, screenAllHeight_ - Utils.changeDipToPx(96));
        image = (HandImage) findViewById(Utils.getResourcesIdentifier(this, "R.id.exmobi_handwriting_layout_handimg"));
        image.setViewInfo(this, alloc, infoConstants, viewId);
        FrameLayout.LayoutParams imageparams = (android.widget.FrameLayout.LayoutParams) image.getLayoutParams();
        imageparams.width = screenAllWidth_;
        imageparams.height = screenAllHeight_;
        image.setLayoutParams(imageparams);
        sliderPanel = (PaintSliderView) findViewById(Utils.getResourcesIdentifier(this, "R.id.exmobi_handwriting_paintslider"));
        sliderPanel.screemWidth = screenAllWidth_;
        sliderPanel.setInfoConstants(infoConstants);
        sliderPanel.setMode(image.getMode());
        EventManager em = EventManager.getInstance();
        // Module 0 is cast to WinManagerModule; the view is then looked up by id in the active
        // page of the active window.
        WinManagerModule wm = (WinManagerModule) em.getModule(0);
        com.welmerex.gaea.client.html.view.View mView = wm.getActiveWindow().getActivePage().intIdMap_.get(viewId);
        if (mView instanceof HandWritingView) {
            pHandSignView_ = (HandWritingView) mView;
            showtype = pHandSignView_.showtype;
            sliderPanel.setWritingView(pHandSignView_);
            if (pHandSignView_.mode_ == InfoConstants.HANDWRITINGMODE_GRAFFITI) {
                sliderPanel.setPenSize(InfoConstants.minGraffiti);
                image.setHandType(false);
                infoConstants.setGraffitiPenSize(pHandSignView_.getgraffitiSize());
                image.setColor(colorAdapter.color_list[colorAdapter.selectColor]);
            } else {
                infoConstants.setPenSize(pHandSignView_.getBrushSize());
                image.setColor(pHandSignView_.getPaintColor());
            }
            colorAdapter.setColor(pHandSignView_.getPaintColor());
        }
        colorPanel = (HandLinearLayout) findViewById(Utils.getResourcesIdentifier(this, "R.id.exmobi_handwriting_color"));
        // Dragging the slider knob maps its position on the bar to the pen size of the current mode
        sliderPanel.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // Only the last x matters for the drag: each move adds the difference
                        // since the previous event.
                        sliderPanel.lastPoint_.x_ = (int) event.getX();
                        sliderPanel.lastPoint_.y_ = (int) event.getY();
                        break;

                    case MotionEvent.ACTION_MOVE:
                        int x;
                        x = (int) event.getX() - sliderPanel.lastPoint_.x_;
                        sliderPanel.lastPoint_.x_ = (int) event.getX();
                        sliderPanel.brushPosRect_.x_ += x;
                        // The knob's left edge is clamped so its centre stays on the bar: with the
                        // bar at x 40 and 400 px wide and a 30 px knob, x_ stays within 25..425,
                        // so the centre stays within 40..440.
                        if (sliderPanel.brushPosRect_.x_ < sliderPanel.brushProgressBarRect_.x_
                                - sliderPanel.brushPosRect_.width_ / 2) {
                            sliderPanel.brushPosRect_.x_ = sliderPanel.brushProgressBarRect_.x_
                                    - sliderPanel.brushPosRect_.width_ / 2;
                        }
                        if (sliderPanel.brushPosRect_.x_ > sliderPanel.brushProgressBarRect_.x_
                                + sliderPanel.brushProgressBarRect_.width_ - sliderPanel.brushPosRect_.width_
                                / 2) {

                            sliderPanel.brushPosRect_.x_ = sliderPanel.brushProgressBarRect_.x_
                                    + sliderPanel.brushProgressBarRect_.width_ - sliderPanel.brushPosRect_.width_ / 2;
                        }
                        sliderPanel.brushPos_ = sliderPanel.brushPosRect_.x_;
                        // x is reused as the knob centre, which drives the size mapping below.
                        x = sliderPanel.brushPosRect_.x_ + sliderPanel.brushPosRect_.width_ / 2;
                        if (image.getMode() == InfoConstants.HANDWRITINGMODE_HANDWRITING) {
                            // Size grows linearly with the centre's distance past a 20 dp offset.
                            // With a 400 px bar and a size range of 20, each pixel adds 0.05, so a
                            // centre 200 px past the offset gives the minimum plus 10, truncated
                            // to int.
                            double len = (InfoConstants.maxBrushSize - InfoConstants.minBrushSize)
                                    / (double) sliderPanel.brushProgressBarRect_.width_ * (x - Utils.changeDipToPx(20));
                            sliderPanel.penSize_ = (int) (InfoConstants.minBrushSize + len);
                            infoConstants.setPenSize(sliderPanel.penSize_);
                            pHandSignView_.setBrushSize(sliderPanel.penSize_);
                        } else {
                            double len = (InfoConstants.maxGraffiti - InfoConstants.minGraffiti)
                                    / (double) sliderPanel.brushProgressBarRect_.width_ * (x - Utils.changeDipToPx(20));
                            sliderPanel.penSize_ = (int) (InfoConstants.minGraffiti + len);
                            infoConstants.setGraffitiPenSize(sliderPanel.penSize_);
                            pHandSignView_.setgraffitiSize(sliderPanel.penSize_);
                        }
                        sliderPanel.postInvalidate();
                        break;
                    case MotionEvent.ACTION_OUTSIDE:
                        break;
                }
                return true;
            }
        });
        ImageView sliderImage = (ImageView) findViewById(Utils.getResourcesIdentifier(this,
                "R.id.exmobi_handlewrit_footer_write"));
        sliderImage.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The slider and the colour panel are never left open together: opening one hides
                // the other.
                if (sliderPanel.getVisibility() == View.VISIBLE) {
                    sliderPanel.setVisibility(View.GONE);
                    sliderPanel.setSliderShow(false);
                    // Hiding the slider restarts the image's cursor timer.
                    image.startCurorTimer();
                } else {
                    sliderPanel.setVisibility(View.VISIBLE);
                    sliderPanel.setSliderShow(true);
                    colorPanel.setVisibility(View.GONE);
                }
                // The image accepts strokes only while the slider is hidden, so dragging the knob
                // never draws on the canvas.
                image.setIsCanDraw(sliderPanel.getVisibility() == View.VISIBLE ? false : true);
            }
        });
        ImageView deleteImage = (ImageView) findViewById(Utils.getResourcesIdentifier(this,
                "R.id.exmobi_handlewrit_footer_delete"));
        deleteImage.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The image is cleared in memory first and then redrawn; the source view is not
                // changed until confirm.
                image.onDeleteFont();
                image.clearMemDC();
                image.postInvalidate();
            }
        });
        ImageView colorImage = (ImageView) findViewById(Utils.getResourcesIdentifier(this,
                "R.id.exmobi_handlewrit_footer_color"));
        colorImage.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (colorPanel.getVisibility() == View.VISIBLE) {
                    colorPanel.setVisibility(View.GONE);
                    image.startCurorTimer();
                } else {
                    colorPanel.setVisibility(View.VISIBLE);
                    sliderPanel.setVisibility(View.GONE);
                }
                image.setIsCanDraw(sliderPanel.getVisibility() == View.VISIBLE ? false : true);
            }
        });
        colorGridview = (GridView) findViewById(Utils.getResourcesIdentifier(this, "R.id.exmobi_handwritting_gridView"));
        // A transparent selector hides the grid's default highlight; the check mark drawn in
        // getView shows the selection instead.
        colorGridview.setSelector(new ColorDrawable(0));
        colorGridview.setAdapter(colorAdapter);
        colorGridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position is a palette index; the adapter and the source view both store the
                // index.
                colorAdapter.setColor(position);
                pHandSignView_.setPenColor(position);
                // The handwriting branch passes the index itself to the image, while the graffiti
                // branch resolves it to the ARGB value in color_list.
                if (image.getMode() == InfoConstants.HANDWRITINGMODE_HANDWRITING) {
                    image.setColor(colorAdapter.getSelectColor());
                } else {
                    image.setColor(colorAdapter.color_list[colorAdapter.selectColor]);
                }
                colorPanel.setVisibility(View.GONE);
                image.startCurorTimer();
                // The grid is redrawn so the check mark moves to the new position.
                colorAdapter.notifyDataSetChanged();
            }
        });
        handWrite = (TextView) findViewById(Utils.getResourcesIdentifier(this, "R.id.exmobi_hand_write"));
        handWriteT = (TextView) findViewById(Utils.getResourcesIdentifier(this, "R.id.exmobi_hand_write2"));
        layout_handwrite = (RelativeLayout) findViewById(Utils.getResourcesIdentifier(this, "R.id.exmobi_handwrite_write"));
        layout_doodle = (RelativeLayout) findViewById(Utils.getResourcesIdentifier(this, "R.id.exmobi_handwrite_doodle"));
        LinearLayout line = (LinearLayout) findViewById(Utils.getResourcesIdentifier(this,
                "R.id.exmobi_handwriting_taskbar_center"));
        // Types 2 and 3 hide the mode switch, so the mode chosen in onCreate is kept for the whole
        // session.
        if (showtype == 2 || showtype == 3) {
            layout_handwrite.setVisibility(View.GONE);
            layout_doodle.setVisibility(View.GONE);
            line.setVisibility(View.GONE);
        }
        handWrite.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // This tab acts only when the image is not already in handwriting mode, and only
                // after the user confirms in the dialog.
                if (image.getMode() != InfoConstants.HANDWRITINGMODE_HANDWRITING) {
                    AlertCustomDialog dialog = new AlertCustomDialog(v.getContext(), UIbase.AlertType.ALERT_BLUE,
                            ResMng.getResString("exmobi_res_handwriting_graffiti_clear", v.getContext()),
                            ResMng.getResString("exmobi_res_msg_ask", v.getContext()), "");
                    dialog.show();
                    dialog.setOkClickListener(itemsOnClick);

                }
            }
        });

        handWriteT.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // This tab acts only when the image is not already in graffiti mode; both tabs
                // share itemsOnClick, which switches to whichever mode is not active.
                if (image.getMode() != InfoConstants.HANDWRITINGMODE_GRAFFITI) {
                    AlertCustomDialog dialog = new AlertCustomDialog(v.getContext(), UIbase.AlertType.ALERT_BLUE,
                            ResMng.getResString("exmobi_res_handwriting_clear", v.getContext()),
                            ResMng.getResString("exmobi_res_msg_ask", v.getContext()), "");
                    dialog.show();
                    dialog.setOkClickListener(itemsOnClick);

                }
            }
        });

        LinearLayout confimClick = (LinearLayout) findViewById(Utils.getResourcesIdentifier(this,
                "R.id.exmobi_handwriting_taskbar_ok"));
        confimClick.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Graffiti work can always be confirmed; in handwriting mode, confirming needs
                // isWrite_ set and isPainting_ clear, otherwise the tap does nothing.
                if (image.getMode() == InfoConstants.HANDWRITINGMODE_GRAFFITI
                        || (!image.isPainting_ && image.isWrite_)) {
                    image.stopTimer();
                    image.setDrawCursor(false);
                    image.postInvalidate();
                    // Save after a short delay so the view is redrawn without the cursor first
                    Utils.getOpenPageHander().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // saveAndExit runs first, and the source view is called back and
                            // invalidated only after the activity has been finished.
                            image.saveAndExit();
                            finish();
                            pHandSignView_.onCallBack();
                            pHandSignView_.invalidate();
                        }
                    }, 200l);
                }
            }
        });
        TextView backClick = (TextView) findViewById(Utils.getResourcesIdentifier(this, "R.id.exmobi_handwriting_back"));
        backClick.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Back finishes without saving and without calling the source view back.
                finish();
            }
        });
        // The active tab gets white text and its border drawable, while the other gets light-blue
        // text and a transparent background; itemsOnClick swaps these the same way.
        if (image.getMode() == InfoConstants.HANDWRITINGMODE_HANDWRITING) {
            handWriteT.setTextColor(getResources().getColor(
                    Utils.getResourcesIdentifier(this, "R.color.exmobi_light_blue")));
            handWrite.setTextColor(Color.WHITE);
            layout_doodle.setBackgroundColor(Color.TRANSPARENT);
            layout_handwrite
                    .setBackgroundResource(Utils.getResourcesIdentifier(this, "R.drawable.exmobi_text_border_left"));
        } else {
            handWrite.setTextColor(getResources().getColor(
                    Utils.getResourcesIdentifier(this, "R.color.exmobi_light_blue")));
            handWriteT.setTextColor(Color.WHITE);
            layout_handwrite.setBackgroundColor(Color.TRANSPARENT);
            layout_doodle.setBackgroundResource(Utils.getResourcesIdentifier(this,
                    "R.drawable.exmobi_text_border_right"));
        }


    }

    /**
     * Returns the selected palette index, not a colour value.
     */
    public int getPenColor() {
        return colorAdapter.getSelectColor();
    }

    /*
     * 取消选择颜色和笔刷粗细界面
     */
    public void hidenView() {
        sliderPanel.setVisibility(View.GONE);
        colorPanel.setVisibility(View.GONE);
    }

    /**
     * Runs when OK is pressed in either tab's dialog. The slider switches mode before the image,
     * and each branch resets the slider to the minimum size of the new mode.
     */
    private View.OnClickListener itemsOnClick = new View.OnClickListener() {
        public void onClick(View v) {
            sliderPanel.changeMode();
            // Moving from handwriting to graffiti gives the image the ARGB value of the selected
            // palette entry and turns its hand type off.
            if (image.getMode() == InfoConstants.HANDWRITINGMODE_HANDWRITING) {
                image.changeMode();
                sliderPanel.setPenSize(InfoConstants.minGraffiti);
                layout_handwrite.setBackgroundColor(Color.TRANSPARENT);
                layout_doodle.setBackgroundResource(Utils.getResourcesIdentifier(HandwritingActivity.this,
                        "R.drawable.exmobi_text_border_right"));
                handWrite.setTextColor(getResources().getColor(
                        Utils.getResourcesIdentifier(HandwritingActivity.this, "R.color.exmobi_light_blue")));
                handWriteT.setTextColor(Color.WHITE);
                image.setColor(colorAdapter.color_list[colorAdapter.getSelectColor()]);
                image.setHandType(false);
            } else {
                image.changeMode();
                sliderPanel.setPenSize(InfoConstants.minBrushSize);
                layout_doodle.setBackgroundColor(Color.TRANSPARENT);
                layout_handwrite.setBackgroundResource(Utils.getResourcesIdentifier(HandwritingActivity.this,
                        "R.drawable.exmobi_text_border_left"));
                handWriteT.setTextColor(getResources().getColor(
                        Utils.getResourcesIdentifier(HandwritingActivity.this, "R.color.exmobi_light_blue")));
                handWrite.setTextColor(Color.WHITE);
                image.setColor(colorAdapter.getSelectColor());
                image.setHandType(true);
                image.startCurorTimer();
            }
            image.postInvalidate();

        }
    };

    /**
     * Feeds the colour grid from a palette of ten ARGB values and marks the selected index with a
     * check image.
     */
    public static class ColorAdapter extends BaseAdapter {

        /**
         * An index into color_list; getView and the click handlers index the palette with it, so
         * it must stay below color_list.length, including after setColorList.
         */
        public int selectColor = 9;
        public Integer[] color_list = { Color.parseColor("#FF1177"), Color.parseColor("#FE0000"),
                Color.parseColor("#FF9700"), Color.parseColor("#FFFF01"), Color.parseColor("#23DD22"),
                Color.parseColor("#10DDCC"), Color.parseColor("#65A9FE"), Color.parseColor("#6766CC"),
                Color.parseColor("#888888"), Color.parseColor("#000000") };

        Context mContext;
        private LayoutInflater mInflater;

        public ColorAdapter(Context context) {
            this.mContext = context;
            this.mInflater = LayoutInflater.from(context);
        }
        public void setColorList(Integer[] interColorList) {
            color_list = interColorList;
        }
        public int getSelectColor() {
            return selectColor;
        }

        /**
         * Takes a palette index, not a colour value.
         */
        public void setColor(int color) {
            selectColor = color;
        }

        public int getCount() {
            return color_list.length;
        }

        public Object getItem(int position) {
            return color_list[position];
        }

        public long getItemId(int position) {
            return position;
        }

        /**
         * A recycled convertView is reused, but its size, colour and check state are set again on
         * each call, so no state leaks between positions.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = mInflater.inflate(
                        Utils.getResourcesIdentifier(mContext, "R.layout.exmobi_hand_color_item"), null);
            }
            // Each cell is forced to 32 dp by 32 dp whatever the item layout declares.
            convertView.setLayoutParams(new AbsListView.LayoutParams(Utils.changeDipToPx(32), Utils.changeDipToPx(32)));
            RoundCornerImageView img = (RoundCornerImageView) convertView.findViewById(Utils.getResourcesIdentifier(
                    mContext, "R.id.exmobi_hand_ImageView"));
            ImageView cBox = (ImageView) convertView.findViewById(Utils.getResourcesIdentifier(mContext,
                    "R.id.exmobi_hand_CheckBox"));
            img.setColor(color_list[position]);
            // Only the cell at the selected index shows the check image; every other cell hides
            // it.
            if (position == getSelectColor()) {
                cBox.setVisibility(View.VISIBLE);
            } else {
                cBox.setVisibility(View.GONE);
            }
            cBox.setImageResource(Utils.getResourcesIdentifier(mContext, "R.drawable.exmobi_photo_album_selected"));
            return convertView;

        }

        public final class ViewHolder {
            public ImageView img;
            public ImageView cBox;
        }
    }

    /**
     * Shows a full-width popup 160 dp tall below v. The y offset is location[1] minus 160 dp minus
     * the task bar height: at density 3 with location[1] at 1200 and a 72 px task bar, the offset
     * is 1200 - 480 - 72 = 648 px.
     */
    public void showSelectColorPopUpWindow(View v, int[] location) {
        LayoutInflater layoutinf = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = layoutinf.inflate(Utils.getResourcesIdentifier(this,
                "R.layout.exmobi_handwriting_selectcolor"), null);
        // A popup already showing is dismissed first, so only one exists at a time.
        if (popupWindow != null && popupWindow.isShowing()) {
            dismissPopUpWindow();
        }
        popupWindow = new PopupWindow(layout, screenAllWidth_, Utils.changeDipToPx(160));

        popupWindow.showAsDropDown(v, 0, location[1] - Utils.changeDipToPx(160) - Global.getGlobal().taskBarHeight_);
        // Outside touches are allowed but focus is not taken, so the rest of the screen keeps
        // receiving input.
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(false);

    }

    public void dismissPopUpWindow() {
        if (popupWindow != null) {
            if (popupWindow.isShowing()) {
                // Any exception from dismiss is swallowed, and the reference is cleared either
                // way.
                try {
                    popupWindow.dismiss();
                } catch (Exception e) {
                }
            }
            popupWindow = null;
        }
    }

    protected void onDestroy() {
        super.onDestroy();
        menuWindow = null;
        popupWindow = null;
        colorGridview = null;
        colorAdapter = null;
        handWrite = null;
        handWriteT = null;
        if (image != null) {
            // The image and the slider get their own onDestroy calls before the activity drops its
            // references.
            image.onDestroy();
        }
        image = null;
        if (sliderPanel != null) {
            sliderPanel.onDestroy();
        }
        colorPanel = null;
        infoConstants = null;
        handSignWritingView = null;
    }

}
