/*
 * Lets the user pick a storage root and returns the files chosen under it to the calling activity.
 * onCreate reads the request code and the result key from the launch intent, and resets the static
 * SelectedFiles map and total size. The phone-memory, first external and second external entries
 * each open FolderActivity with the same request code. A RESULT_OK reply with that code is
 * answered with the absolute paths of every file in SelectedFiles.files. Both exits clear the
 * shared selection state before finishing.
 */
package com.welmerex.gaea.client.mam.html5;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.welmerex.gaea.client.util.Utils;

import java.io.File;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;

public class HomeActivity extends BaseActivity implements OnClickListener {

    private RelativeLayout rlMy, rlMM, rlBig, rlSD;
    private HomeActivity instance = this;
    private List<String> externalPaths;
    private String resultTag;
    /**
     * Request code taken from the launch intent (0 if absent); it is passed on to FolderActivity
     * and checked again in onActivityResult.
     */
    private int REQUEST;

    /**
     * The context must be an Activity, because the result is delivered through
     * startActivityForResult; any other Context throws ClassCastException. The request code
     * doubles as the extra read back in onCreate.
     */
    public static void actionStart(Context c, int REQUEST, String resultTag) {
        Intent intent = new Intent(c, HomeActivity.class);
        intent.putExtra("request", REQUEST);
        intent.putExtra("result", resultTag);
        ((Activity) c).startActivityForResult(intent, REQUEST);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The title, like every view and string here, is looked up by its resource name at runtime
        // rather than through generated R constants.
        setTitle(Utils.getString(Utils.getResourcesIdentifier(this, "R.string.exmobi_mam_html5_fileutils_allfiles")));

        REQUEST = getIntent().getIntExtra("request", 0);
        resultTag = getIntent().getStringExtra("result");

        // Index 0 of this list backs the large-storage entry and index 1 backs the SD-card entry
        // in onClick.
        externalPaths = SDCardScanner.getExtSDCardPaths();

        // A fresh empty map and a zero size are installed on each launch, so a new pick never
        // starts with files left from an earlier one.
        SelectedFiles.files = new HashMap<>();
        SelectedFiles.totalFileSize = 0L;
    }

    @Override
    public void initHandler(Message msg) {
    }

    @Override
    public void initLayout() {
        setContentView(Utils.getResourcesIdentifier(this, "R.layout.exmobi_mam_html5_file_home"));

    }

    @Override
    public void findAllButton() {
        super.findAllButton();
        // The right title text is the cancel label; its click is routed to onBackPressed in
        // onClick.
        showRightTxt(Utils.getString(Utils.getResourcesIdentifier(this, "R.string.exmobi_mam_html5_fileutils_cancle")));
        showLeftBtnLayout();
        rlMy = (RelativeLayout) this.findViewById(Utils.getResourcesIdentifier(this, "R.id.exmobi_mam_html5_rl_mobark_file_home_my"));
        rlMM = (RelativeLayout) this.findViewById(Utils.getResourcesIdentifier(this, "R.id.exmobi_mam_html5_rl_mobark_file_home_mm"));
        rlBig = (RelativeLayout) this.findViewById(Utils.getResourcesIdentifier(this, "R.id.exmobi_mam_html5_rl_mobark_file_home_big"));
        rlSD = (RelativeLayout) this.findViewById(Utils.getResourcesIdentifier(this, "R.id.exmobi_mam_html5_rl_mobark_file_home_sd"));

    }

    @Override
    public void initButtonCallBack() {
        super.initButtonCallBack();
        // The right title view is inherited from the base activity and is only usable after
        // super.initButtonCallBack and findAllButton have run.
        mobark_righttitle.setOnClickListener(this);
        rlMy.setOnClickListener(this);
        rlMM.setOnClickListener(this);
        rlBig.setOnClickListener(this);
        rlSD.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // View ids are compared against identifiers resolved by name on every click, not against
        // constants.
        if (v.getId() == Utils.getResourcesIdentifier(this, "R.id.exmobi_mam_html5_righttitle")) {
            onBackPressed();
        } else if (v.getId() == Utils.getResourcesIdentifier(this, "R.id.exmobi_mam_html5_rl_mobark_file_home_my")) {

        } else if (v.getId() == Utils.getResourcesIdentifier(this, "R.id.exmobi_mam_html5_rl_mobark_file_home_mm")) {
            // Browsing starts at the parent of the system root directory, which is typically the
            // filesystem root.
            FolderActivity.actionStart(instance, Environment.getRootDirectory().getParent(), REQUEST);
        } else if (v.getId() == Utils.getResourcesIdentifier(this, "R.id.exmobi_mam_html5_rl_mobark_file_home_big")) {
            // With fewer than one external path, a toast is shown and no folder screen opens.
            if (externalPaths != null && externalPaths.size() > 0) {
                FolderActivity.actionStart(instance, externalPaths.get(0), REQUEST);
            } else {
                Toast.makeText(instance,
                        Utils.getString(Utils.getResourcesIdentifier(this, "R.string.exmobi_mam_html5_fileutils_bigsdkcannotuse")),
                        Toast.LENGTH_SHORT).show();
            }
        } else if (v.getId() == Utils.getResourcesIdentifier(this, "R.id.exmobi_mam_html5_rl_mobark_file_home_sd")) {
            // The SD-card entry needs at least two paths, e.g. a list of size 1 shows the toast
            // here.
            if (externalPaths != null && externalPaths.size() > 1) {
                FolderActivity.actionStart(instance, externalPaths.get(1), REQUEST);
            } else {
                Toast.makeText(instance,
                        Utils.getString(Utils.getResourcesIdentifier(this, "R.string.exmobi_mam_html5_fileutils_sdkcannotuse")),
                        Toast.LENGTH_SHORT).show();
            }
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results with any other code or status are ignored, and this screen stays open.
        if (resultCode == RESULT_OK && requestCode == REQUEST) {
            JSONArray fileArr = new JSONArray();
            // Paths come out in HashMap iteration order, not selection order; e.g. two picks give
            // a string like ["/a/x.txt","/b/y.png"].
            Collection<File> files = SelectedFiles.files.values();
            for (File file : files) {
                fileArr.put(file.getAbsolutePath());
            }
            Intent intent = new Intent();
            // The JSON array string is stored under the key chosen by the caller in actionStart.
            intent.putExtra(resultTag, fileArr.toString());
            setResult(RESULT_OK, intent);

            clearSelectedFiles();
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        // An empty intent is returned with RESULT_CANCELED, so the caller gets no file list.
        setResult(RESULT_CANCELED, intent);

        clearSelectedFiles();
        finish();
    }

    /**
     * Runs on both the success and cancel paths, so the static selection does not outlive this
     * screen; onCreate builds a new map on the next launch.
     */
    private void clearSelectedFiles() {
        SelectedFiles.files = null;
        SelectedFiles.totalFileSize = 0L;
    }

}
