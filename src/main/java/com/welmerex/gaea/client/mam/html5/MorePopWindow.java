/*
 * Shows the title bar's "more" menu as a drop-down popup and carries out the chosen action. The
 * list comes from PopListAdapter, and each item click is dispatched by its menuId to reload, go
 * home, close, share, copy the URL or open it externally. The web view, the title layout and the
 * anchor saved by showPopupWindow are shared by these actions. Sharing opens a separate
 * SharePopupWindow from the bottom and dims the activity window until it is dismissed.
 */
package com.welmerex.gaea.client.mam.html5;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebBackForwardList;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.welmerex.gaea.client.util.Utils;

public class MorePopWindow extends PopupWindow {
    private View conentView;
    private ListView lv;
    int w = 0;
    int h = 0;
    MorePopWindow window = null;
    PopListAdapter adapter = null;
    MamHtml5MainRelayout mamHtml5Layout = null;
    View titleBarPopView = null;
    Context mContext;
    WebView mWvContent;
    TextView mTitleView;
    /**
     * Bottom share popup; it is created in the constructor and again in showPopWindow if it has
     * become null.
     */
    public SharePopupWindow menuWindow;

    @SuppressWarnings("deprecation")
    public MorePopWindow(final Activity context, WebView webview, TextView tv,
            MamHtml5MainRelayout layout) {
        this.window = this;
        this.mContext = context;
        this.mWvContent = webview;
        this.mTitleView = tv;
        this.mamHtml5Layout = layout;

        if (menuWindow == null) {
            menuWindow = new SharePopupWindow(context, this.mWvContent, "",
                    this.mTitleView);
        }
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        conentView = inflater.inflate(Utils.getResourcesIdentifier(context, "R.layout.exmobi_mam_html5_action_bar_morpopup"), null);

        h = context.getResources().getDisplayMetrics().heightPixels;
        w = context.getResources().getDisplayMetrics().widthPixels;

        this.setContentView(conentView);
        // Width is half the screen plus 10 dp, e.g. 540 px plus 10 dp on a 1080-pixel-wide screen;
        // setListViewHight uses the same width for the list.
        this.setWidth(w / 2 + Utils.changeDipToPx(10));
        this.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);

        // Focusable and outside-touchable, so the popup takes key input and touches outside it
        // close it.
        this.setFocusable(true);
        this.setOutsideTouchable(true);
        this.update();
        // A background with color 0, which is fully transparent, so the popup shows no color of
        // its own.
        ColorDrawable dw = new ColorDrawable(0);
        this.setBackgroundDrawable(dw);

        this.setAnimationStyle(Utils.getResourcesIdentifier(context, "R.style.exmobi_mam_html5_AnimationPreview"));

        lv = (ListView) conentView.findViewById(Utils.getResourcesIdentifier(context, "R.id.exmobi_mam_html5_pop_listview"));
        adapter = new PopListAdapter(context, mamHtml5Layout);
        lv.setAdapter(adapter);
        lv.setDivider(null);
        // Must run after the adapter is set, since the list height is taken from its item count.
        setListViewHight();

        initView();
    }

    public void setListViewHight() {

        ViewGroup.LayoutParams layoutParam = lv.getLayoutParams();
        layoutParam.width = w / 2 + Utils.changeDipToPx(10);
        // The height fits every row at 51 dp each, e.g. 5 menus give 255 dp, so the list does not
        // scroll.
        layoutParam.height = adapter.getCount()
                * Utils.changeDipToPx(51);
        lv.setLayoutParams(layoutParam);
    }

    /**
     * 通知数据有改变
     */
    public void notifyDataSetChanged() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * After this the web view, context and self references are null, and the click handlers' null
     * checks skip the actions that need them.
     */
    public void onDestroy() {
        menuWindow.onDestroy();
        mWvContent = null;
        mContext = null;
        window = null;
    }

    /**
     * 复制
     * 
     * @param content
     */
    @SuppressWarnings("deprecation")
    public static void copy(String content, Context context) {
        // The clipboard receives the trimmed text.
        ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        cmb.setText(content.trim());
    }

    public void initViews() {

    }

    @SuppressWarnings("deprecation")
    public void showPopWindow(View parent) {
        if (menuWindow == null) {
            menuWindow = new SharePopupWindow(mContext, this.mWvContent, "",
                    this.mTitleView);
        }
        menuWindow.showAtLocation(parent, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

        // Dim the activity window while the share menu is shown
        final Window window = ((Activity) mContext).getWindow();
        final WindowManager.LayoutParams lp = ((Activity) mContext).getWindow().getAttributes();
        final float alpha = lp.alpha;
        lp.alpha = 0.6f;
        window.setAttributes(lp);

        menuWindow.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = window.getAttributes();
                lp.alpha = alpha;
                window.setAttributes(lp);
            }
        });

    }

    private void initView() {
        // 取消listview选中黑色
        lv.setCacheColorHint(0);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                PopListAdapter.Menu menu = (PopListAdapter.Menu) adapter.getItem(position);
                processListItemClick(menu, position);
            }
        });
    }

    private void goBackHome() {
        WebBackForwardList mWebBackForwardList = mWvContent.copyBackForwardList();
        if (mWebBackForwardList != null) {
            // Index 0 means the first entry is already showing, so nothing is done.
            int count = mWebBackForwardList.getCurrentIndex();
            if (count > 0) {
                // Goes back current index steps to the first history entry. For example, at index 3
                // it goes back 3 steps.
                mWvContent.goBackOrForward(-count);
            }
        }
    }

    public void showPopupWindow(View view) {

        // The anchor is kept so the share action can later show the bottom popup against the same
        // view.
        titleBarPopView = view;
        // 判断是否已经弹出
        if (!isShowing()) {
            // The popup toggles: a second call while it is showing dismisses it. It drops 10 px
            // below the anchor, offset right by half the screen minus 20 dp.
            this.showAsDropDown(titleBarPopView, w / 2
                    - Utils.changeDipToPx(20), 10);
        } else {
            this.dismiss();
        }
    }

    /**
     * 具体的item点击处理事件
     * 
     * @param menu
     * @param position
     */
    private void processListItemClick(PopListAdapter.Menu menu, int position) {
        // Ids are matched with equals; an id that matches no branch does nothing and leaves the
        // popup open.
        if (menu.menuId.equals("refresh")) {
            if (mWvContent != null) {
                mWvContent.reload();
            }
            if (window != null && window.isShowing()) {
                window.dismiss();
            }
            if (mamHtml5Layout != null && mamHtml5Layout.nativeView_ != null) {
                // Any error page from the earlier load is hidden once the reload has been started.
                mamHtml5Layout.nativeView_.getExmobiWebView().hideErrorPage();
            }
            if (window != null && window.isShowing()) {
                window.dismiss();
            }
        } else if (menu.menuId.equals("home")) {
            // Home type 0 closes the whole page; any other value only steps the web view back to
            // its first history entry.
            if (mamHtml5Layout != null && mamHtml5Layout.hometype == 0) {
                mamHtml5Layout.closePage();
            } else {
                goBackHome();
            }

            if (window != null && window.isShowing()) {
                window.dismiss();
            }
        } else if (menu.menuId.equals("close")) {
            // Close acts only for home type 0; for other types the item just dismisses the popup.
            if (mamHtml5Layout != null && 0 == mamHtml5Layout.hometype){
                mamHtml5Layout.closePage();
            } 

            if (window != null && window.isShowing()) {
                window.dismiss();
            }
        } else if (menu.menuId.equals("share")) {
            // Uses the anchor saved by showPopupWindow; the share popup is shown before this menu
            // is dismissed.
            showPopWindow(titleBarPopView);

            if (window != null && window.isShowing()) {
                window.dismiss();
            }
        } else if (menu.menuId.equals("copyUrl")) {
            if (mWvContent != null) {
                String url = mWvContent.getUrl();
                copy(url, mContext);
            }
            if (window != null && window.isShowing()) {
                window.dismiss();
            }
        } else if (menu.menuId.equals("open")) {
            if (mWvContent != null) {
                String url = mWvContent.getUrl();
                // The current URL is handed to whichever activity handles ACTION_VIEW for it.
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                mContext.startActivity(intent);
            }
            if (window != null && window.isShowing()) {
                window.dismiss();
            }
        }
    }
}
