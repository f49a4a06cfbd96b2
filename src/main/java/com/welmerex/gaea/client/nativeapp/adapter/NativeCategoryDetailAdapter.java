/*
 * Shows the catalogue apps held by NativeAppManger as list rows, each with an icon, name, status
 * text and a hidden operation bar for install/update, delete/uninstall and details. getView
 * inflates and wires a row only when no recycled view is given; on every bind it chooses labels
 * and click handlers by comparing the server entry with the local record that NativeAppManger
 * returns for the same app id. The lastAppOperate field is shared by all rows so that opening one
 * operation bar collapses the one opened before. Icons not yet on disk are requested once per
 * artwork URL after a 300 ms delay. When a request reports completion, the observer triggers a
 * rebind, so the cached file is loaded.
 */
package com.welmerex.gaea.client.nativeapp.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welmerex.gaea.client.html.activity.AlertCustomDialog;
import com.welmerex.gaea.client.html.activity.DownLoadManagerActivity;
import com.welmerex.gaea.client.manager.DownLoadInfo;
import com.welmerex.gaea.client.manager.SrvManager;
import com.welmerex.gaea.client.nativeapp.AppInstallBroadCastReceiver;
import com.welmerex.gaea.client.nativeapp.AppUninstallBroadCastReceiver;
import com.welmerex.gaea.client.nativeapp.NativeAppDetialActivity;
import com.welmerex.gaea.client.nativeapp.NativeAppManger;
import com.welmerex.gaea.client.nativeapp.event.NativeGetImageEvent;
import com.welmerex.gaea.client.os.AppDataInfo;
import com.welmerex.gaea.client.os.Global;
import com.welmerex.gaea.client.os.ResMng;
import com.welmerex.gaea.client.os.UIbase;
import com.welmerex.gaea.client.util.FileUtils;
import com.welmerex.gaea.client.util.Utils;

import java.io.File;
import java.util.ArrayList;

public class NativeCategoryDetailAdapter extends BaseAdapter {
    /**
     * The constructor replaces this empty list with the manager's own empMarkServices_ reference.
     * The adapter therefore reads the shared list directly, and changes made to it elsewhere
     * appear after a data-set-changed notification.
     */
    private ArrayList<AppDataInfo> mWidgetsManager = new ArrayList<AppDataInfo>();

    private Context mContext;
    private LayoutInflater inflater;
    /**
     * Operation bar toggled most recently by any row, or null before the first tap. It is kept so
     * that the next toggle on a different row can collapse it.
     */
    private LinearLayout lastAppOperate;

    /**
     * Artwork URLs for which an icon fetch has already been scheduled, matched case-insensitively;
     * entries are only ever added, so each URL is requested at most once per adapter.
     */
    private ArrayList<String> reqIconList = new ArrayList<String>();
    /**
     * One observer instance is handed to every icon request, so any finished download leads to the
     * same rebind of the whole list.
     */
    final MyDataSetObserver observer = new MyDataSetObserver();

    public NativeCategoryDetailAdapter(Context c) {
        mContext = c;
        // Assigns the manager's list by reference, not by copy; getCount and getItem follow its
        // current size and contents.
        this.mWidgetsManager = NativeAppManger.getInstance().empMarkServices_;

        inflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public int getCount() {
        return mWidgetsManager.size();
    }

    public Object getItem(int position) {
        return mWidgetsManager.get(position);
    }

    public long getItemId(int position) {
        // The position serves as the id, so ids follow list order and change when items are
        // inserted or removed.
        return position;
    }

    /**
     * Builds or reuses a row, then rebinds it to the item at position: icon, name, install/delete
     * state, the status line, and possibly an icon fetch. Listeners that depend on the item are
     * set again on every bind, because recycled views keep the listeners of their previous item.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        final AppDataInfo appItem = mWidgetsManager.get(position);
        ViewHolder holder;
        if (convertView == null) {
            // Layout and view ids are resolved from name strings through
            // Utils.getResourcesIdentifier rather than generated R constants, so these names must
            // match the packaged resources.
            convertView = inflater.inflate(Utils.getResourcesIdentifier(
                    mContext, "R.layout.exmobi_native_applist_item"), null);
            holder = new ViewHolder();
            holder.emp_category_list_item = (RelativeLayout) convertView
                    .findViewById(Utils.getResourcesIdentifier(mContext,
                            "R.id.exmobi_emp_category_list_item"));
            holder.categoryDetailItemIcon = (ImageView) convertView
                    .findViewById(Utils.getResourcesIdentifier(mContext,
                            "R.id.exmobi_emp_category_item_logo"));
            holder.categoryDetailItemName = (TextView) convertView
                    .findViewById(Utils.getResourcesIdentifier(mContext,
                            "R.id.exmobi_emp_category_app_name"));
            holder.categoryDetailVersion = (TextView) convertView
                    .findViewById(Utils.getResourcesIdentifier(mContext,
                            "R.id.exmobi_emp_category_app_version"));
            holder.appOperate = (LinearLayout) convertView
                    .findViewById(Utils.getResourcesIdentifier(mContext,
                            "R.id.exmobi_widget_view_operate"));
            holder.appInstall = (LinearLayout) convertView
                    .findViewById(Utils.getResourcesIdentifier(mContext,
                            "R.id.exmobi_native_appInstall_line"));
            holder.appDelete = (LinearLayout) convertView
                    .findViewById(Utils.getResourcesIdentifier(mContext,
                            "R.id.exmobi_native_appDelete_line"));
            holder.appDetial = (LinearLayout) convertView
                    .findViewById(Utils.getResourcesIdentifier(mContext,
                            "R.id.exmobi_native_appDetial_line"));

            holder.appInstallImg = (ImageView) convertView
                    .findViewById(Utils.getResourcesIdentifier(mContext,
                            "R.id.exmobi_native_appInstall_img"));
            holder.appDeleteImg = (ImageView) convertView
                    .findViewById(Utils.getResourcesIdentifier(mContext,
                            "R.id.exmobi_native_appDelete_img"));
            holder.appDetialImg = (ImageView) convertView
                    .findViewById(Utils.getResourcesIdentifier(mContext,
                            "R.id.exmobi_native_appDetial_img"));

            // 点击应用自带的更多按钮
            holder.appMoreImg = (ImageView) convertView
                    .findViewById(Utils.getResourcesIdentifier(mContext,
                            "R.id.exmobi_native_more_btn"));
            holder.installTxt = (TextView) convertView
                    .findViewById(Utils.getResourcesIdentifier(mContext,
                            "R.id.exmobi_native_download_txt"));
            holder.removeTxt = (TextView) convertView
                    .findViewById(Utils.getResourcesIdentifier(mContext,
                            "R.id.exmobi_native_remove_txt"));

            // Freshly inflated rows start with the bar collapsed; a recycled row keeps whatever
            // visibility its bar had.
            holder.appOperate.setVisibility(View.GONE);

            holder.appOperate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Add do nothing to avoid keydown on widge layout
                }
            });

            // Final copy of the holder for the anonymous listeners below. They are created once
            // per inflated view and stay tied to that view's own holder, whichever position it
            // later shows.
            final ViewHolder holder2 = holder;
            holder.appMoreImg.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Toggle example: tapping row A while lastAppOperate is null opens A and
                    // stores A; tapping row B then collapses A, opens B and stores B; tapping B
                    // again finds it visible and collapses it.
                    if (lastAppOperate != null
                            && lastAppOperate != holder2.appOperate
                            && lastAppOperate.getVisibility() == View.VISIBLE) {
                        lastAppOperate.setVisibility(View.GONE);
                    }
                    int visibility = holder2.appOperate.getVisibility();
                    if (visibility != View.VISIBLE) {
                        holder2.appOperate.setVisibility(View.VISIBLE);
                    } else {
                        holder2.appOperate.setVisibility(View.GONE);
                    }

                    lastAppOperate = holder2.appOperate;
                }
            });

            // Tapping anywhere on the row runs the same toggle as the more button.
            holder.emp_category_list_item
                    .setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (lastAppOperate != null
                                    && lastAppOperate != holder2.appOperate
                                    && lastAppOperate.getVisibility() == View.VISIBLE) {
                                lastAppOperate.setVisibility(View.GONE);
                            }

                            int visibility = holder2.appOperate.getVisibility();
                            if (visibility != View.VISIBLE) {
                                holder2.appOperate.setVisibility(View.VISIBLE);
                            } else {
                                holder2.appOperate.setVisibility(View.GONE);
                            }

                            lastAppOperate = holder2.appOperate;

                        }
                    });
            holder.appDetialImg.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // The item is read from the view tag, not captured, because this listener is
                    // created once per view while the tag is refreshed on every bind. The detail
                    // activity takes the item through its static field, so the field must be set
                    // before the activity starts.
                    NativeAppDetialActivity.currentAppInfo = (AppDataInfo) v.getTag();
                    Intent intent = new Intent(mContext,
                            NativeAppDetialActivity.class);
                    mContext.startActivity(intent);
                }
            });

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Keeps the detail button pointing at the item currently bound to this recycled row.
        holder.appDetialImg.setTag(appItem);

        // Loads the cached icon if its file already exists for this artwork URL; otherwise the
        // default grid icon is shown until the fetch below completes and the list is rebound.
        String iconPath = NativeGetImageEvent.getHttpIconPath(appItem.artworkurl);
        File reqIconFile = new File(iconPath);
        Drawable drawable = null;
        if (reqIconFile.exists()) {
            drawable = FileUtils.getDrawable(iconPath, mContext);
        } else {
            drawable = mContext.getResources().getDrawable(Utils
                    .getResourcesIdentifier(mContext,
                            "R.drawable.exmobi_native_grid_icon"));
        }
        // Falls back to the default icon by resource id whenever no drawable was obtained.
        if (drawable != null) {
            holder.categoryDetailItemIcon.setImageDrawable(drawable);
        } else {
            holder.categoryDetailItemIcon.setImageResource(Utils
                    .getResourcesIdentifier(mContext,
                            "R.drawable.exmobi_native_grid_icon"));
        }

        holder.categoryDetailItemName.setText(appItem.name_);

        // A non-null result means the app is known locally, so the row offers delete/uninstall and
        // update or install. A null result leads to the download branch below.
        final AppDataInfo appItemInfo = NativeAppManger.getInstance()
                .getAppinfoByAppId(appItem.appid_);
        if (appItemInfo != null) {
            holder.appInstallImg.setImageResource(Utils
                    .getResourcesIdentifier(mContext,
                            "R.drawable.exmobi_native_install_click_bg"));
            // Copies the local package name onto the server entry so that the entry carries it
            // too.
            appItem.apppackage = appItemInfo.apppackage;
            holder.appDeleteImg.setClickable(true);
            // An installed app is removed through the system uninstall screen. An app that is
            // known locally but not installed is removed from the manager after confirmation.
            if (appItemInfo.hasInstall) {
                holder.removeTxt.setText(ResMng.getResString(
                        "exmobi_res_msg_unload", mContext));
                holder.appDeleteImg.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        // ACTION_DELETE with a package: URI opens the system uninstall prompt. The
                        // receiver for ACTION_PACKAGE_REMOVED needs the package data scheme,
                        // because those broadcasts carry a package: URI and a filter without the
                        // scheme would not match them. Exceptions from starting or registering are
                        // caught so they do not leave the click handler.
                        Uri uri = Uri.parse("package:"
                                + appItemInfo.apppackage);
                        Intent it = new Intent(Intent.ACTION_DELETE, uri);
                        try {
                            mContext.startActivity(it);
                            AppUninstallBroadCastReceiver appBroadCastReceiver = new AppUninstallBroadCastReceiver();
                            IntentFilter intentFilter = new IntentFilter(
                                    Intent.ACTION_PACKAGE_REMOVED);
                            intentFilter.addDataScheme("package");
                            mContext.registerReceiver(
                                    appBroadCastReceiver, intentFilter);
                        } catch (Exception e) {
                        }
                    }
                });
            } else {
                holder.appDeleteImg.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Removal happens only from the OK listener, after the user confirms the
                        // question dialog.
                        AlertCustomDialog dialog = new AlertCustomDialog(
                                mContext,
                                UIbase.AlertType.ALERT_ASK,
                                ResMng.getResString("exmobi_nativeshare_deleteapp", mContext),
                                ResMng.getResString("exmobi_res_msg_ask", mContext),
                                Global.getGlobal().currentApp_);
                        dialog.show();
                        dialog.setOkClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (appItem != null) {
                                    NativeAppManger.getInstance()
                                            .removeWidget(appItem.appid_,
                                                    appItem.version_, mContext);
                                }
                            }
                        });

                    }
                });

                holder.removeTxt.setText(ResMng.getResString(
                        "exmobi_nativecategory_delete", mContext));
            }

            // A positive result from Utils.compareVersion on the server version and the local
            // version selects the update branch; any other result goes to the installed or
            // not-installed handling.
            int result = Utils.compareVersion(appItem.serversion_,
                    appItemInfo.version_);
            if (result > 0) {
                holder.appInstallImg.setClickable(true);
                holder.installTxt.setText(ResMng.getResString(
                        "exmobi_nativecategory_update", mContext));
                // Update goes through the same setup script as a first download, using this
                // entry's version and download URL, and runs only after the user confirms.
                holder.appInstallImg.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AlertCustomDialog dialog = new AlertCustomDialog(
                                mContext,
                                UIbase.AlertType.ALERT_ASK,
                                ResMng.getResString("exmobi_nativecategory_updateapp", mContext),
                                ResMng.getResString("exmobi_res_msg_ask", mContext),
                                Global.getGlobal().currentApp_);
                        dialog.show();
                        dialog.setOkClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (appItem != null) {
                                    SrvManager.processNativeSetupScript(appItem.appid_,
                                                            appItem.version_,
                                                            appItem.downloadurl);
                                }
                            }
                        });

                    }
                });

                holder.categoryDetailVersion.setText(ResMng.getResString("exmobi_nativecategory_canupdate", mContext));
            } else {
                // If no update is available and the app is installed, the install button is made
                // unclickable and the row shows the installed label.
                if (appItemInfo.hasInstall) {
                    holder.installTxt.setText(ResMng.getResString(
                            "exmobi_res_msg_down", mContext));
                    holder.appInstallImg.setClickable(false);
                    holder.categoryDetailVersion.setText(ResMng
                            .getResString("exmobi_setuped", mContext));
                } else {
                    holder.installTxt.setText(ResMng.getResString(
                            "exmobi_res_msg_setup", mContext));
                    holder.categoryDetailVersion.setText(ResMng.getResString(
                            "exmobi_res_msg_notsetup", mContext));

                    // If the app is not installed, the install button first registers a receiver
                    // for package add or replace broadcasts and then starts the installation
                    // through the manager.
                    holder.appInstallImg.setClickable(true);
                    holder.appInstallImg
                            .setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    AppInstallBroadCastReceiver appBroadCastReceiver = new AppInstallBroadCastReceiver();
                                    // The current version is read before the installation starts,
                                    // so the receiver holds the version that was on the device
                                    // beforehand, for comparison when the broadcast arrives.
                                    appBroadCastReceiver.oldAppversion = Utils
                                            .getAppVersionByPackageName(
                                                    v.getContext(),
                                                    appItemInfo.apppackage);
                                    IntentFilter intentFilter = new IntentFilter(
                                            Intent.ACTION_PACKAGE_ADDED);
                                    intentFilter
                                            .addDataScheme("package");
                                    // Adding ACTION_PACKAGE_REPLACED lets the same receiver catch
                                    // an install over an existing package as well as a fresh one.
                                    intentFilter
                                            .addAction(Intent.ACTION_PACKAGE_REPLACED);
                                    try {
                                        v.getContext().registerReceiver(
                                                appBroadCastReceiver,
                                                intentFilter);
                                    } catch (Exception e) {
                                    }

                                    // Installation starts whether or not the receiver registration
                                    // succeeded, because the try block covers only the
                                    // registration.
                                    NativeAppManger
                                            .installNativeApp(appItemInfo.appid_);
                                }
                            });
                }

            }
        } else {
            // With no local record, the row offers a download: delete is made unclickable, and the
            // install button asks for confirmation and then runs the setup script with this
            // entry's version and URL.
            holder.appInstallImg.setImageResource(Utils
                    .getResourcesIdentifier(mContext,
                            "R.drawable.exmobi_native_download_click_bg"));
            holder.appDeleteImg.setClickable(false);
            holder.removeTxt.setText(ResMng.getResString("exmobi_nativecategory_delete", mContext));
            holder.appInstallImg.setClickable(true);
            holder.installTxt.setText(ResMng.getResString(
                    "exmobi_res_msg_down", mContext));
            holder.appInstallImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AlertCustomDialog dialog = new AlertCustomDialog(
                            mContext,
                            UIbase.AlertType.ALERT_ASK,
                            ResMng.getResString("exmobi_nativeshare_downloadapp", mContext),
                            ResMng.getResString("exmobi_res_msg_ask", mContext),
                            Global.getGlobal().currentApp_);
                    dialog.show();
                    dialog.setOkClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (appItem != null) {
                                SrvManager.processNativeSetupScript(appItem.appid_,
                                                        appItem.version_,
                                                        appItem.downloadurl);
                            }
                        }
                    });
                }
            });

            holder.categoryDetailVersion.setText(ResMng.getResString(
                    "exmobi_nativecategory_nodownload", mContext));

        }

        // Icon fetching is considered only for a non-null, non-empty artwork URL.
        if (appItem.artworkurl != null && appItem.artworkurl.length() > 0) {
            boolean isFind = false;
            // Linear, case-insensitive search of URLs already scheduled, so URLs that differ only
            // in letter case count as the same request.
            for (int i=0; i <reqIconList.size();i++) {
                if (reqIconList.get(i).equalsIgnoreCase(appItem.artworkurl)) {
                    isFind = true;
                    break;
                }
            }
            String reqIconPath = NativeGetImageEvent
                    .getHttpIconPath(appItem.artworkurl);
            File reqIconFile1 = new File(reqIconPath);
            // An icon file already on disk also counts as found, even if this adapter never
            // requested it.
            if (reqIconFile1.exists()) {
                isFind = true;
            }
            if (!isFind) {
                // The request is posted 300 ms later on Utils.openPageHander. The URL is recorded
                // right away, so binds during or after the delay do not queue a second request for
                // it.
                Utils.openPageHander.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        new NativeGetImageEvent(appItem.artworkurl, observer)
                                .send();
                    }
                }, 300);
                reqIconList.add(appItem.artworkurl);
            }
        }

        return convertView;
    }

    /**
     * Public wrapper around notifyDataSetChanged; the download observer uses it to rebind every
     * visible row.
     */
    public void notifyDataChange() {
        notifyDataSetChanged();
    }

    /**
     * Caches each row's child views, looked up by resource name once per inflation, so rebinding a
     * recycled row needs no further lookups.
     */
    private class ViewHolder {
        ImageView categoryDetailItemIcon;
        TextView categoryDetailItemName;
        TextView categoryDetailVersion;
        RelativeLayout emp_category_list_item;
        LinearLayout appOperate;
        LinearLayout appInstall;
        LinearLayout appDelete;
        LinearLayout appDetial;
        ImageView appInstallImg;
        ImageView appDeleteImg;
        ImageView appDetialImg;
        ImageView appMoreImg;
        TextView installTxt;
        TextView removeTxt;
    }

    /**
     * Icon download observer; only completion matters here, so new-task and progress events are
     * ignored.
     */
    private class MyDataSetObserver implements DownLoadManagerActivity.TaskObserver {
        @Override
        public void onNewTask() {

        }

        @Override
        public void onUpdateProgress(DownLoadInfo task) {

        }

        @Override
        public void onFinishTask(DownLoadInfo task) {
            // Rebinding makes getView look again for the icon file, which now exists, so the
            // fetched image replaces the default icon.
            notifyDataChange();
        }

    }

}
