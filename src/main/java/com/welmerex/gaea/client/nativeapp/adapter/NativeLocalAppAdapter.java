/*
 * Shows the apps returned by NativeAppManger's installed-widgets list as rows in a list view, and
 * wires each row's buttons to detail, uninstall, delete and install actions. getView inflates a
 * row layout once, caches its child views in a ViewHolder stored as the view's tag, and rebinds
 * that holder to the app at the requested position every time it is called. Tapping a row or its
 * more button toggles that row's operation panel, and the lastAppOperate field makes sure that
 * only one panel stays open across the list. Installed apps get a system uninstall action; apps
 * that are not installed get a confirmed delete and an install button that registers a
 * package-added receiver before installing.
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
import com.welmerex.gaea.client.nativeapp.AppInstallBroadCastReceiver;
import com.welmerex.gaea.client.nativeapp.AppUninstallBroadCastReceiver;
import com.welmerex.gaea.client.nativeapp.NativeAppDetialActivity;
import com.welmerex.gaea.client.nativeapp.NativeAppManger;
import com.welmerex.gaea.client.os.AppDataInfo;
import com.welmerex.gaea.client.os.Global;
import com.welmerex.gaea.client.os.ResMng;
import com.welmerex.gaea.client.os.UIbase;
import com.welmerex.gaea.client.util.FileUtils;
import com.welmerex.gaea.client.util.Utils;

import java.util.ArrayList;

public class NativeLocalAppAdapter extends BaseAdapter {

	private Context mContext;
	private LayoutInflater inflater;
	/**
	 * Replaced in the constructor by the manager's list, so getCount, getItem and getView all read
	 * that list and notifyDataChange only redraws from it.
	 */
	private ArrayList<AppDataInfo> mWidgetsManager = new ArrayList<AppDataInfo>();
	final MyDataSetObserver observer = new MyDataSetObserver();
	/**
	 * Operation panel toggled most recently by any row; shared by all row listeners so opening one
	 * row's panel can close another's.
	 */
	private LinearLayout lastAppOperate;

	public NativeLocalAppAdapter(Context context) {
		super();
		mContext = context;
		mWidgetsManager = NativeAppManger.getInstance().getInstalledWidgets();
		inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return mWidgetsManager.size();
	}

	@Override
	public Object getItem(int position) {
		return mWidgetsManager.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row position doubles as the id, so ids are not stable when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View contentView, ViewGroup root) {
		// 当前item
		final AppDataInfo appItem = mWidgetsManager.get(position);
		ViewHolder viewHolder;
		// Listeners on the row, the more button and the panel are attached only when a view is
		// inflated; they capture the holder, so they follow the view, not the item it currently
		// shows.
		if (contentView == null) {
			contentView = inflater.inflate(Utils.getResourcesIdentifier(mContext,"R.layout.exmobi_native_localapp_list_item"), null);
			viewHolder = new ViewHolder();
			viewHolder.emp_category_list_item = (android.widget.RelativeLayout) contentView
					.findViewById(Utils.getResourcesIdentifier(mContext,"R.id.exmobi_emp_category_list_item"));
			viewHolder.categoryDetailItemIcon = (ImageView) contentView
					.findViewById(Utils.getResourcesIdentifier(mContext,"R.id.exmobi_emp_category_item_logo"));
			viewHolder.categoryDetailItemName = (TextView) contentView
					.findViewById(Utils.getResourcesIdentifier(mContext,"R.id.exmobi_emp_category_app_name"));
			viewHolder.categoryDetailVersion = (TextView) contentView
					.findViewById(Utils.getResourcesIdentifier(mContext,"R.id.exmobi_emp_category_app_version"));
			viewHolder.categoryDetailItemBtn = (ImageView) contentView
					.findViewById(Utils.getResourcesIdentifier(mContext,"R.id.exmobi_native_more_btn"));
			viewHolder.installTxt = (TextView) contentView
					.findViewById(Utils.getResourcesIdentifier(mContext,"R.id.exmobi_native_download_txt"));
			viewHolder.removeTxt = ((TextView) contentView
					.findViewById(Utils.getResourcesIdentifier(mContext,"R.id.exmobi_native_remove_txt")));
			viewHolder.appOperate = (LinearLayout) contentView
					.findViewById(Utils.getResourcesIdentifier(mContext,"R.id.exmobi_widget_view_operate"));
			viewHolder.appInstallImg = (ImageView) contentView
					.findViewById(Utils.getResourcesIdentifier(mContext,"R.id.exmobi_native_appInstall_img"));
			viewHolder.appDeleteImg = (ImageView) contentView
					.findViewById(Utils.getResourcesIdentifier(mContext,"R.id.exmobi_native_appDelete_img"));
			viewHolder.appDetialImg = (ImageView) contentView
					.findViewById(Utils.getResourcesIdentifier(mContext,"R.id.exmobi_native_appDetial_img"));
			contentView.setTag(viewHolder);
			// Final copy of the holder so the anonymous listeners below can capture it.
			final ViewHolder holder = viewHolder;
			viewHolder.categoryDetailItemBtn
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Example: row A's panel is open and row B is tapped, so A is hidden,
							// B's panel is shown and lastAppOperate becomes B; tapping B again
							// hides B.
							if (lastAppOperate != null
									&& lastAppOperate != holder.appOperate) {
								// 点击别一个的时候,隐藏上一个的操作视图
								if (lastAppOperate.getVisibility() == View.VISIBLE) {
									lastAppOperate.setVisibility(View.GONE);
								}
							}

							int visible = holder.appOperate.getVisibility();
							if (visible != View.VISIBLE) {
								holder.appOperate.setVisibility(View.VISIBLE);
							} else {
								holder.appOperate.setVisibility(View.GONE);
							}
							lastAppOperate = holder.appOperate;
						}
					});
			// Same toggle as the more button, so a tap anywhere on the row opens or closes its
			// panel.
			viewHolder.emp_category_list_item
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (lastAppOperate != null
									&& lastAppOperate != holder.appOperate) {
								// 点击别一个的时候,隐藏上一个的操作视图
								if (lastAppOperate.getVisibility() == View.VISIBLE) {
									lastAppOperate.setVisibility(View.GONE);
								}
							}

							int visible = holder.appOperate.getVisibility();
							if (visible != View.VISIBLE) {
								holder.appOperate.setVisibility(View.VISIBLE);
							} else {
								holder.appOperate.setVisibility(View.GONE);
							}
							lastAppOperate = holder.appOperate;
						}
					});
			// Panels start collapsed only when the view is first inflated; a reused view keeps
			// whatever visibility it had.
			viewHolder.appOperate.setVisibility(View.GONE);
			// 不要删掉该语句，点击viewHolder.appOperate区域不会触发item的Click事件
			viewHolder.appOperate.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
				}
			});
		} else {
			viewHolder = (ViewHolder) contentView.getTag();
		}
		// 每次绑定都重设，避免复用的视图打开旧的应用详情
		viewHolder.appDetialImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The selected app is handed to the detail screen through a static field, set
				// before the activity starts.
				NativeAppDetialActivity.currentAppInfo = appItem;
				Intent intent = new Intent(mContext,
						NativeAppDetialActivity.class);
				mContext.startActivity(intent);
			}
		});

		// Falls back to the bundled grid icon when no drawable can be loaded from the app's icon
		// path.
		Drawable icon = FileUtils.getDrawable(appItem.icon_,
				contentView.getContext());
		if (icon == null)
			icon = mContext.getResources().getDrawable(
					Utils.getResourcesIdentifier(mContext,"R.drawable.exmobi_native_grid_icon"));
		viewHolder.categoryDetailItemIcon.setImageDrawable(icon);
		viewHolder.categoryDetailItemName.setText(appItem.name_);
		// The second text line shows an install status label, not the version number.
		if (appItem.hasInstall)
			viewHolder.categoryDetailVersion.setText(ResMng.getResString("exmobi_setuped",mContext));
		else
			viewHolder.categoryDetailVersion.setText(ResMng.getResString("exmobi_downloadmanager_downloaded",mContext));

		// 判断右下边图片是安装还是卸载
		if (appItem.hasInstall) {
			// Installed apps cannot use the install button; the delete button starts the system
			// uninstall screen instead.
			viewHolder.appInstallImg.setClickable(false);
			viewHolder.removeTxt.setText(ResMng.getResString("exmobi_res_msg_unload",mContext));
			viewHolder.appDeleteImg
					.setOnClickListener(new android.view.View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// ACTION_DELETE needs a package URI of the form package:<name>.
							Uri uri = Uri.parse("package:"
									+ appItem.apppackage);
							Intent it = new Intent(
									Intent.ACTION_DELETE, uri);
							// Because both calls share one try block, the removal receiver is
							// registered only if the uninstall screen started without throwing,
							// and a new receiver is registered on every tap; any exception is
							// swallowed.
							try {
								mContext.startActivity(it);
								// 注册广播
								AppUninstallBroadCastReceiver receiver = new AppUninstallBroadCastReceiver();
								IntentFilter filter = new IntentFilter(
										Intent.ACTION_PACKAGE_REMOVED);
								filter.addDataScheme("package");
								mContext.registerReceiver(receiver,
										filter);
							} catch (Exception e) {
							}
						}
					});
		} else {
			viewHolder.appDeleteImg.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Deletion of an app that is not installed asks for confirmation first;
					// removeWidget runs only from the dialog's OK button.
					AlertCustomDialog dialog = new AlertCustomDialog(
							mContext, UIbase.AlertType.ALERT_ASK,
							ResMng.getResString("exmobi_nativeshare_deleteapp",mContext),
							ResMng.getResString("exmobi_res_msg_ask",mContext),
							Global.getGlobal().currentApp_);
					dialog.show();
					// The OK listener is set after show(), and it removes the app by its id and
					// version rather than its package.
					dialog.setOkClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (appItem != null) {
								NativeAppManger.getInstance().removeWidget(
										appItem.appid_, appItem.version_,
										mContext);
							}
						}
					});
				};
			});
			viewHolder.removeTxt.setText(ResMng.getResString(
					"exmobi_nativecategory_delete",mContext));
			viewHolder.appInstallImg.setClickable(true);
			viewHolder.appInstallImg
					.setOnClickListener(new android.view.View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// 注册广播
							AppInstallBroadCastReceiver receiver = new AppInstallBroadCastReceiver();
							// Reads the version currently installed for the package before
							// installing and stores it on the receiver as oldAppversion.
							String version = Utils.getAppVersionByPackageName(
									v.getContext(), appItem.apppackage);
							receiver.oldAppversion = version;
							IntentFilter filter = new IntentFilter(
									Intent.ACTION_PACKAGE_ADDED);
							filter.addDataScheme("package");
							// One filter catches both fresh installs and replacements of an
							// existing package.
							filter.addAction(Intent.ACTION_PACKAGE_REPLACED);
							
							// A failed registration is ignored and the install below still runs.
							try {
								v.getContext().registerReceiver(receiver,
										filter);
							} catch (Exception e) {
							}

							NativeAppManger.installNativeApp(appItem.appid_);
						}
					});
		}

		return contentView;
	}

	/**
	 * Caches the row's child views so a reused row skips the resource lookups and findViewById
	 * calls.
	 */
	private class ViewHolder {
		RelativeLayout emp_category_list_item;
		ImageView categoryDetailItemIcon;
		TextView categoryDetailItemName;
		TextView categoryDetailVersion;
		ImageView categoryDetailItemBtn;
		TextView installTxt;
		TextView removeTxt;
		LinearLayout appOperate;
		ImageView appInstallImg;
		ImageView appDeleteImg;
		ImageView appDetialImg;
	}

	/*
	 * 刷新界面内容
	 */
	public void notifyDataChange() {
		notifyDataSetChanged();
	}

	/**
	 * 数据变化监听.
	 * 
	 */
	private class MyDataSetObserver implements DownLoadManagerActivity.TaskObserver {

		@Override
		public void onNewTask() {
		}

		@Override
		public void onUpdateProgress(DownLoadInfo arg0) {

		}

		@Override
		public void onFinishTask(DownLoadInfo downinfo) {

		}
	}

	public void installCompleted(AppDataInfo appmarket,ImageView imageView){
		imageView.setClickable(true);
		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
			}
		});

	}
}
