/*
 * Base swipe-back activity for the HTML5 screens. onCreate fixes portrait mode and left-edge
 * swiping, then runs the subclass's initLayout. It then builds a Handler that forwards each
 * message to the subclass's initHandler(Message), looks up the shared header views by resource
 * name, and wires the back image to finish. Subclasses must set their content view inside
 * initLayout, because the header lookup runs straight after it. The remaining helpers show or hide
 * those header views, show toasts, and send the user to the home screen.
 */
package com.welmerex.gaea.client.mam.html5;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.welmerex.gaea.client.util.Utils;
import com.welmerex.gaea.export.mam.StringUtils;

import java.util.Calendar;

public abstract class BaseActivity extends SwipeBackActivity {
    public static long time = 0;
    Calendar nowc;
    public Dialog mLoginProgressBar = null;
    protected TextView contact_num;
    private SwipeBackLayout mSwipeBackLayout;
    private Handler mHandler;
    public TextView titleText;
    public ImageView backImage;
    public TextView imUserState;
    protected ImageView mobark_img_second;
    protected ImageView mobark_img_disturb;
    protected ImageView mobark_img_first;
    protected TextView mobark_righttitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSwipeBackLayout = getSwipeBackLayout();
        // A transparent scrim means the screen underneath is not darkened while the user drags
        // this one away.
        mSwipeBackLayout.setScrimColor(Color.TRANSPARENT);
        // Only a drag starting at the left edge dismisses the screen.
        mSwipeBackLayout.setEdgeTrackingEnabled(SwipeBackLayout.EDGE_LEFT);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // Must run before findAllButton, since findViewById searches only the content view the
        // subclass sets here.
        initLayout();
        initHandler();
        findAllButton();
        // Runs after findAllButton because it needs backImage already looked up.
        initButtonCallBack();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Does nothing when the layout has no title view.
     */
    protected void setTitle(String title) {
        if (this.titleText != null) {
            this.titleText.setText(title);
        }
    }

    protected void setImUserState(String titlestate) {
        if (imUserState != null) {
            imUserState.setVisibility(View.VISIBLE);
            imUserState.setText(titlestate);
        }

    }

    @Override
    public void setTitle(int titleId) {
        // Resolves the string resource and delegates to the String overload. Because super is not
        // called, only the header text changes, not the window title.
        setTitle(this.getResources().getString(titleId));
    }

    /**
     * The first and second right-hand images are always shown or hidden together. Like the other
     * right-side helpers, this needs a layout that contains these views, since the fields are not
     * null-checked here.
     */
    protected void showRightBtnLayout() {
        mobark_img_first.setVisibility(View.VISIBLE);
        mobark_img_second.setVisibility(View.VISIBLE);

    }

    protected void showLeftBtnLayout() {
        backImage.setVisibility(View.VISIBLE);
    }

    protected void hideRightBtnLayout() {
        mobark_img_first.setVisibility(View.GONE);
        mobark_img_second.setVisibility(View.GONE);
    }

    protected void showFirstBtnLayout() {
        mobark_img_first.setVisibility(View.VISIBLE);
    }

    protected void showThirdBtnLayout() {
    }

    protected void showThirdBtnLayout(int drawable) {
    }

    protected void hideThirdTtnLayout() {

    }

    protected void showDisturbBtnLayout() {
        mobark_img_disturb.setVisibility(View.VISIBLE);
    }

    protected void hideDisturbBtnLayout() {
        mobark_img_disturb.setVisibility(View.GONE);

    }

    protected void showRightTxt(String txt) {
        mobark_righttitle.setVisibility(View.VISIBLE);
        mobark_righttitle.setText(txt);
    }

    protected void hideRightTxt() {
        mobark_righttitle.setVisibility(View.GONE);
    }

    protected void showNumTxt(int num) {

    }

    public abstract void initLayout();

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    public Handler getmHandler() {
        return mHandler;
    }

    /**
     * Receives every message sent to the handler returned by getmHandler, on the thread that
     * created that handler.
     */
    public abstract void initHandler(Message msg);

    private void initHandler() {
        // The no-argument Handler binds to the looper of the creating thread, which is the main
        // thread because onCreate calls this.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                initHandler(msg);
            }
        };

    }

    /**
     * 查找头部按钮
     */
    public void findAllButton() {
        // Each id is resolved by name at run time through Utils.getResourcesIdentifier. A view
        // absent from the current layout leaves its field null.
        backImage = (ImageView) this
                .findViewById(Utils
                        .getResourcesIdentifier(this,
                                "R.id.exmobi_mam_html5_img_backmenu"));
        titleText = (TextView) this
                .findViewById(Utils
                        .getResourcesIdentifier(this,
                                "R.id.exmobi_mam_html5_maintitle"));
        imUserState = (TextView) this
                .findViewById(Utils
                        .getResourcesIdentifier(this,
                                "R.id.exmobi_mam_html5_titlestate"));
        mobark_img_first = (ImageView) this
                .findViewById(Utils
                        .getResourcesIdentifier(this,
                                "R.id.exmobi_mam_html5_img_first"));
        mobark_img_second = (ImageView) this
                .findViewById(Utils
                        .getResourcesIdentifier(this,
                                "R.id.exmobi_mam_html5_img_second"));
        contact_num = (TextView) this
                .findViewById(Utils
                        .getResourcesIdentifier(this,
                                "R.id.exmobi_mam_html5_contact_num"));
        mobark_img_disturb = (ImageView) this
                .findViewById(Utils
                        .getResourcesIdentifier(this,
                                "R.id.exmobi_mam_html5_disturb"));
        mobark_righttitle = (TextView) this
                .findViewById(Utils
                        .getResourcesIdentifier(this,
                                "R.id.exmobi_mam_html5_righttitle"));
    }

    /**
     * 设置头部按钮事件
     */
    public void initButtonCallBack() {
        // Guarded because not every layout includes a back image.
        if (backImage != null) {
            backImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    BaseActivity.this.finish();
                }
            });
        }
    }

    public boolean isProgressBarShown() {
        return false;
    }

    public void showProgressBar() {

    }

    public void showProgressBar(String tip) {

    }

    public void showToast(String tip) {

        // Skips the toast when the activity is already finishing, or when the tip is null or empty
        // as judged by StringUtils.isNotEmpty.
        if (!this.isFinishing() && StringUtils.isNotEmpty(tip)) {
            Toast.makeText(this, tip, Toast.LENGTH_SHORT).show();
        }

    }

    public void showToast(int resId) {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    public void QuitAppDialog() {
        ExitApp();
    }

    private long exitTime = 0;

    private void ExitApp() {
        // Launching the home category shows the launcher in a new task. This activity is not
        // finished, so the app only moves to the background.
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addCategory(Intent.CATEGORY_HOME);
        startActivity(intent);
    }

    /**
     * T is inferred from the caller's target type and the cast is unchecked. For example,
     * ImageView v = $(id) on a TextView id fails with ClassCastException at the assignment, not
     * inside this method.
     */
    public <T extends View> T $(int id) {
        return (T) findViewById(id);
    }

    @Override
    public void finish() {
        // Without a focused view there is no window token to close the keyboard from.
        if (getCurrentFocus() != null) {
            // 隐藏软键盘
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            // Hides the keyboard before finishing so it does not linger over the screen being
            // returned to.
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
        super.finish();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, including the first one right after onCreate.
        checkLogin();

    }

    private void checkLogin() {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

}
