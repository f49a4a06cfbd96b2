/*
 * Backs a grid of media items with one cell per MediaModel, showing a square thumbnail, a duration
 * text and a checkbox in each cell. getView inflates a cell once and caches its views in a
 * ViewHolder stored on the view's tag. It sizes the image to a third of the screen width and
 * starts a VideoLoadAsync task on the MediaAsync pool to load the thumbnail. Checkbox clicks
 * update the model's status flag and the mSelectedItems url list together, then
 * notifyDataSetChanged redraws every cell from the models.
 */
package com.welmerex.gaea.export.mediachooser.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welmerex.gaea.client.util.Utils;
import com.welmerex.gaea.export.mediachooser.MediaModel;
import com.welmerex.gaea.export.mediachooser.async.MediaAsync;
import com.welmerex.gaea.export.mediachooser.async.VideoLoadAsync;

import java.util.ArrayList;
import java.util.List;

public class GridViewAdapter extends ArrayAdapter<MediaModel> {
    /** 记录选择的图片url */
    public ArrayList<String> mSelectedItems = new ArrayList<String>();
    /** 图片集合 */
    private List<MediaModel> mGalleryModelList;
    /** 上下文 */
    public Context mContext;
    /** 屏幕宽 */
    private int mWidth;
    LayoutInflater viewInflater;

    /**
     * 构造函数
     * 
     * @param context
     *            上下文句柄
     * @param textViewResourceId
     *            资源id
     * @param galleyMediaList
     *            图片集合
     */
    public GridViewAdapter(Context context, int textViewResourceId, final List<MediaModel> galleyMediaList,
            boolean fromWechatpublic) {
        super(context, textViewResourceId, galleyMediaList);
        this.mGalleryModelList = galleyMediaList;
        this.mContext = context;
        this.viewInflater = LayoutInflater.from(this.mContext);
    }

    @Override
    public int getCount() {
        return mGalleryModelList.size();
    }

    /**
     * 改变图片状态
     */
    public void changeMediaModelStatus() {
        // Clears the status of every non-null model, and does nothing for a null or empty list;
        // mSelectedItems is left alone here, so the click listener clears it right after.
        if (mGalleryModelList != null && mGalleryModelList.size() > 0) {
            for (MediaModel galleryModel : mGalleryModelList) {
                if (galleryModel != null) {
                    galleryModel.status = false;
                }
            }
        }
    }

    @Override
    public MediaModel getItem(int position) {
        return this.mGalleryModelList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id.
        return position;
    }
    

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // The width is read only when a cell is inflated, and recycled cells reuse the stored
            // value; on a 1080 px wide screen each image becomes 360 by 360 px.
            mWidth = mContext.getResources().getDisplayMetrics().widthPixels;
            // The layout and view ids are resolved by name at run time through
            // Utils.getResourcesIdentifier rather than through R constants.
            convertView = viewInflater.inflate(Utils.getResourcesIdentifier(mContext, "R.layout.exmobi_view_grid_item_media_chooser"), parent,
                    false);
            holder = new ViewHolder();
            holder.checkBoxTextView = (CheckedTextView) convertView
                    .findViewById(Utils.getResourcesIdentifier(mContext, "R.id.exmobi_checkTextViewFromMediaChooserGridItemRowView"));
            holder.imageView = (ImageView) convertView.findViewById(Utils.getResourcesIdentifier(mContext, "R.id.exmobi_imageViewFromMediaChooserGridItemRowView"));
            holder.durationTextView = (TextView) convertView.findViewById(Utils.getResourcesIdentifier(mContext, "R.id.exmobi_video_size"));
            // The holder on the tag lets a recycled view skip the findViewById lookups in the else
            // branch.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The cast succeeds only if the image sits in a RelativeLayout; width and height get the
        // same value, so the cell is square.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.imageView.getLayoutParams();
        params.width = mWidth / 3;
        params.height = mWidth / 3;
        holder.imageView.setLayoutParams(params);
        // 设置图片
        VideoLoadAsync task = new VideoLoadAsync(this, holder.imageView, false, mWidth / 3);
        // Each bind starts a new task, recycled cells included, with the model's url as the source
        // and mWidth / 3 passed to the loader.
        task.executeOnExecutor(MediaAsync.THREAD_POOL_EXECUTOR, mGalleryModelList.get(position).url.toString());
        // 设置复选框状态
        holder.checkBoxTextView.setChecked(this.mGalleryModelList.get(position).status);
        // 设置文本内容
        holder.durationTextView.setText(this.mGalleryModelList.get(position).duration);
        // 设置点击选中事件监听器
        holder.checkBoxTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 判断当前选项状态
                MediaModel galleryModel = getItem(position);
                // Clicking an unchecked cell first clears every model's status and the url list;
                // clicking a checked cell skips this and only unchecks it. Example: A is checked
                // and B is clicked, so everything is cleared, B becomes true and the list is [B's
                // url]; clicking B again sets B false and removes its url.
                if (!galleryModel.status) {
                    // 将其他图片状态全部变为不选中状态
                    changeMediaModelStatus();
                    mSelectedItems.clear();
                }
                // 修改当前图片状态
                galleryModel.status = !galleryModel.status;
                if (galleryModel.status) {
                    // The other items were unchecked above and left this list.
                    mSelectedItems.add(galleryModel.url.toString());
                } else {
                    mSelectedItems.remove(galleryModel.url.toString().trim());
                }
                // Redraws all cells so that other checkboxes show the statuses cleared above.
                notifyDataSetChanged();
            }
        });
        return convertView;
    }

    /** 界面元素实体 */
    class ViewHolder {
        /** 复选框文本框 */
        CheckedTextView checkBoxTextView;
        /** 图片显示控件 */
        ImageView imageView;
        TextView durationTextView;

    }

    /**
     * Empties the class-level gallery cache of VideoLoadAsync and nulls its mCache. It also clears
     * the caller's model list, because the field holds that same object.
     */
    public void onDestroy() {
        if (VideoLoadAsync.getGalleryCache() != null) {
            VideoLoadAsync.getGalleryCache().clear();
        }
        VideoLoadAsync.mCache = null;
        if(mGalleryModelList != null){
            mGalleryModelList.clear();
            mGalleryModelList = null;
        }
        mSelectedItems.clear();
    }

}
