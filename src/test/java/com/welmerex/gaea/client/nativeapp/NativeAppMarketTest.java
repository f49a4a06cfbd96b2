package com.welmerex.gaea.client.nativeapp;

import static com.welmerex.gaea.client.html.activity.Screens.ok;
import static com.welmerex.gaea.client.html.activity.Screens.text;
import static com.welmerex.gaea.client.html.activity.Screens.view;
import static com.welmerex.gaea.client.html.activity.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ViewFlipper;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.welmerex.gaea.client.base.GaeaMain;
import com.welmerex.gaea.client.html.view.ImageManager;
import com.welmerex.gaea.client.manager.SrvManager;
import com.welmerex.gaea.client.nativeapp.event.NativeGetImageEvent;
import com.welmerex.gaea.client.os.AppDataInfo;
import com.welmerex.gaea.client.os.Global;
import com.welmerex.gaea.client.util.Utils;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import platform.PlatformServer;

/**
 * The app market's jobs against the platform server stand-in, on a catalogue of two apps in two categories.
 */
@RunWith(RobolectricTestRunner.class)
public class NativeAppMarketTest {
	@Rule
	public TemporaryFolder folder_ = new TemporaryFolder();
	private PlatformServer server_;
	private NativeAppManger market_;

	@Before
	public void catalogue() throws Exception {
		File market = folder_.newFolder("market");
		Files.write(new File(market, "catalogue.json").toPath(), ("{\"categories\":["
				+ "{\"name\":\"Recommended\",\"description\":\"Picked\",\"icon\":\"mail.png\"},"
				+ "{\"name\":\"Office\",\"description\":\"Work\"}],\"apps\":["
				+ "{\"appid\":\"mail\",\"name\":\"Mail\",\"version\":\"2.0\",\"description\":\"Reads mail\",\"icon\":\"mail.png\","
				+ "\"apk\":\"mail.apk\",\"package\":\"com.example.mail\",\"category\":[\"Recommended\",\"Office\"]},"
				+ "{\"appid\":\"notes\",\"name\":\"Notes\",\"version\":\"1.0\",\"apk\":\"notes.apk\","
				+ "\"package\":\"com.example.notes\",\"category\":[\"Office\"]}]}").getBytes("UTF-8"));
		Files.copy(Paths.get("src/main/res/drawable/exmobi_native_grid_icon.png"), new File(market, "mail.png").toPath());
		Files.write(new File(market, "mail.apk").toPath(), new byte[2048]);
		Files.write(new File(market, "notes.apk").toPath(), new byte[1024]);
		server_ = PlatformServer.start(folder_.getRoot());
		GaeaMain.finishAllActivities();
		Global.getGlobal().init(RuntimeEnvironment.getApplication());
		Global.getGlobal().loadSetting(RuntimeEnvironment.getApplication());
		Global.getOaSetInfo().mngIp_ = "127.0.0.1";
		Global.getOaSetInfo().mngPort_ = server_.getPort();
		market_ = NativeAppManger.getInstance();
		market_.getInstalledWidgets().clear();
		market_.clean();
	}

	@After
	public void stopServer() {
		server_.stop();
	}

	private static View child(View row, String id) {
		return row.findViewById(Utils.getResourcesIdentifier(row.getContext(), "R.id." + id));
	}

	private NativeAppMarkActivity openMarket() throws Exception {
		NativeAppMarkActivity mark = Robolectric.buildActivity(NativeAppMarkActivity.class).setup().get();
		waitFor(() -> market_.appCategoryList.size() == 2);
		return mark;
	}

	@Test
	public void theMarketShowsRecommendedAppsCategoriesAndTheAppsOnTheDevice() throws Exception {
		NativeAppMarkActivity mark = openMarket();
		ViewFlipper pages = (ViewFlipper) view(mark, "exmobi_native_appmark_grid");
		assertEquals(2, pages.getDisplayedChild());
		assertEquals(View.VISIBLE, view(mark, "exmobi_native_appmark_emptylinear2").getVisibility());
		assertEquals("No apps from the market on this device", text(pages, "exmobi_native_appmark_emptyinfo4"));

		view(mark, "exmobi_native_appmark_tuijian").performClick();
		assertEquals(0, pages.getDisplayedChild());
		AdapterView<?> grid = (AdapterView<?>) view(mark, "exmobi_native_mark_gridview");
		assertEquals(1, grid.getAdapter().getCount());
		assertEquals("Mail", text(grid.getAdapter().getView(0, null, grid), "exmobi_native_grid_item_name"));

		view(mark, "exmobi_native_appmark_fenlei").performClick();
		assertEquals(1, pages.getDisplayedChild());
		AdapterView<?> categories = (AdapterView<?>) view(mark, "exmobi_native_appmark_list");
		View office = categories.getAdapter().getView(1, null, categories);
		assertEquals("Office", text(office, "exmobi_emp_mark_list_item_text_nane"));
		assertEquals("Work", text(office, "exmobi_emp_mark_list_item_text_cont"));
	}

	@Test
	public void aCategoryListsItsAppsWithTheirActionsAndDownloadsOne() throws Exception {
		NativeAppMarkActivity mark = openMarket();
		AdapterView<?> categories = (AdapterView<?>) view(mark, "exmobi_native_appmark_list");
		// Office, which has no icon, shown in the row that Recommended had
		View row = categories.getAdapter().getView(0, null, categories);
		child(categories.getAdapter().getView(1, row, categories), "exmobi_emp_mark_list_item").performClick();
		waitFor(() -> shadowOf(mark).peekNextStartedActivity() != null);
		Intent office = shadowOf(mark).getNextStartedActivity();
		assertEquals("Office", office.getStringExtra("entryType"));
		Activity list = Robolectric.buildActivity(NativeCategoryDetailActivity.class, office).setup().get();
		assertEquals("Office", text(list, "exmobi_emp_taskbar_text"));
		AdapterView<?> apps = (AdapterView<?>) view(list, "exmobi_emp_category_detail_list");
		assertEquals(2, apps.getAdapter().getCount());
		View mail = apps.getAdapter().getView(0, null, apps);
		assertEquals("Mail", text(mail, "exmobi_emp_category_app_name"));
		assertEquals("Not downloaded", text(mail, "exmobi_emp_category_app_version"));
		assertEquals("Download", text(mail, "exmobi_native_download_txt"));

		child(mail, "exmobi_native_more_btn").performClick();
		assertEquals(View.VISIBLE, child(mail, "exmobi_widget_view_operate").getVisibility());
		child(mail, "exmobi_native_appInstall_img").performClick();
		ok();
		waitFor(() -> market_.getAppinfoByAppId("mail") != null);
		assertEquals(2048, new File(Utils.getSysFilePath("nativeapp", "mail.apk")).length());
		mail = apps.getAdapter().getView(0, mail, apps);
		assertEquals("Not installed", text(mail, "exmobi_emp_category_app_version"));
		assertEquals("Install", text(mail, "exmobi_native_download_txt"));
		assertEquals("Delete", text(mail, "exmobi_native_remove_txt"));
	}

	private static void packageBroadcast(String action, String version) {
		PackageInfo info = new PackageInfo();
		info.packageName = "com.example.mail";
		info.versionName = version;
		if (version != null) {
			shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
		} else {
			shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).removePackage(info.packageName);
		}
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(action, Uri.parse("package:com.example.mail")));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void theDetailDownloadsInstallsAndUninstallsTheApp() throws Exception {
		openMarket();
		NativeAppDetialActivity.currentAppInfo = market_.empMarkCategoryServices_.get(0);
		NativeAppDetialActivity detail = Robolectric.buildActivity(NativeAppDetialActivity.class).setup().get();
		assertEquals("Mail", text(detail, "exmobi_appdetial_name"));
		assertEquals("Version 2.0", text(detail, "exmobi_appdetial_version"));
		assertEquals("2.0 KB", text(detail, "exmobi_appdetial_size"));
		assertEquals("Reads mail", text(detail, "exmobi_native_detail_appDetail_one"));
		View install = view(detail, "exmobi_native_install_btn"), delete = view(detail, "exmobi_native_delete_btn");
		assertEquals(View.GONE, delete.getVisibility());

		install.performClick();
		waitFor(() -> delete.getVisibility() == View.VISIBLE);
		install.performClick();
		Intent installer = shadowOf(detail).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, installer.getAction());
		assertEquals("application/vnd.android.package-archive", installer.getType());
		assertEquals(Utils.getSysFilePath("nativeapp", "mail.apk"), installer.getData().getPath());
		packageBroadcast(Intent.ACTION_PACKAGE_ADDED, "2.0");
		assertEquals(View.GONE, install.getVisibility());
		assertTrue(market_.getAppinfoByAppId("mail").hasInstall);

		delete.performClick();
		Intent uninstaller = shadowOf(detail).getNextStartedActivity();
		assertEquals(Intent.ACTION_DELETE, uninstaller.getAction());
		assertEquals("package:com.example.mail", uninstaller.getDataString());
		packageBroadcast(Intent.ACTION_PACKAGE_REMOVED, null);
		assertNull(market_.getAppinfoByAppId("mail"));
	}

	@Test
	public void theAppsOnTheDeviceFollowTheInstallerAndUninstaller() throws Exception {
		NativeAppMarkActivity mark = openMarket();
		SrvManager.processNativeSetupScript("mail", "", market_.empMarkCategoryServices_.get(0).downloadurl);
		waitFor(() -> market_.getAppinfoByAppId("mail") != null);
		AdapterView<?> local = (AdapterView<?>) view(mark, "exmobi_native_appmark_list_local");
		View row = local.getAdapter().getView(0, null, local);
		assertEquals("Downloaded", text(row, "exmobi_emp_category_app_version"));
		child(row, "exmobi_native_appInstall_img").performClick();
		assertEquals("application/vnd.android.package-archive", shadowOf(mark).getNextStartedActivity().getType());
		packageBroadcast(Intent.ACTION_PACKAGE_ADDED, "2.0");
		row = local.getAdapter().getView(0, row, local);
		assertEquals("Installed", text(row, "exmobi_emp_category_app_version"));
		assertEquals("Uninstall", text(row, "exmobi_native_remove_txt"));

		child(row, "exmobi_native_appDelete_img").performClick();
		assertEquals("package:com.example.mail", shadowOf(mark).getNextStartedActivity().getDataString());
		packageBroadcast(Intent.ACTION_PACKAGE_REMOVED, null);
		assertEquals(0, local.getAdapter().getCount());
	}

	@Test
	public void anIconComesIntoTheImageCacheAndTheGridRedraws() throws Exception {
		NativeAppMarkActivity mark = openMarket();
		AdapterView<?> grid = (AdapterView<?>) view(mark, "exmobi_native_mark_gridview");
		final int[] changes = { 0 };
		grid.getAdapter().registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				changes[0]++;
			}
		});
		grid.getAdapter().getView(0, null, grid);
		waitFor(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			return changes[0] > 0;
		});
		String url = market_.empMarkCategoryServices_.get(0).artworkurl;
		assertEquals(new File("src/main/res/drawable/exmobi_native_grid_icon.png").length(),
				new File(NativeGetImageEvent.getHttpIconPath(url)).length());
		assertNotNull(ImageManager.getInstance().getCustomImage(url, null));
	}

	@Test
	public void theShareScreenShowsTheClientsAddressAsAQrCodeAndSendsItBySms() throws Exception {
		Global.getGlobal().saveSetting();
		Activity share = Robolectric.buildActivity(NaiveShareClientActivity.class).setup().get();
		Bitmap code = ((BitmapDrawable) ((ImageView) view(share, "exmobi_code")).getDrawable()).getBitmap();
		int[] pixels = new int[code.getWidth() * code.getHeight()];
		code.getPixels(pixels, 0, code.getWidth(), 0, 0, code.getWidth(), code.getHeight());
		String url = "http://127.0.0.1:" + server_.getPort() + "/market/client.apk";
		assertEquals(url, new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(
				code.getWidth(), code.getHeight(), pixels))), Map.of(DecodeHintType.PURE_BARCODE, true)).getText());

		view(share, "exmobi_native_share").performClick();
		Intent sms = shadowOf(share).getNextStartedActivity();
		assertEquals("smsto:", sms.getDataString());
		assertEquals(url, sms.getStringExtra("sms_body"));
	}

	private static AppDataInfo app(String appid) {
		AppDataInfo app = new AppDataInfo();
		app.appid_ = appid;
		app.apppackage = "com.example." + appid;
		return app;
	}

	@Test
	public void aRecycledCategoryRowShowsItsOwnApp() throws Exception {
		AppDataInfo installed = app("mail");
		installed.hasInstall = true;
		market_.getInstalledWidgets().add(installed);
		market_.empMarkServices_.add(app("mail"));
		market_.empMarkServices_.add(app("notes"));
		Activity list = Robolectric.buildActivity(NativeCategoryDetailActivity.class).setup().get();
		AdapterView<?> apps = (AdapterView<?>) view(list, "exmobi_emp_category_detail_list");
		View row = apps.getAdapter().getView(0, null, apps);
		assertEquals("Uninstall", text(row, "exmobi_native_remove_txt"));
		row = apps.getAdapter().getView(1, row, apps);
		assertEquals("Delete", text(row, "exmobi_native_remove_txt"));
		child(row, "exmobi_native_appDetial_img").performClick();
		assertEquals("notes", NativeAppDetialActivity.currentAppInfo.appid_);
	}

	@Test
	public void theInstallReceiverWaitsUntilTheAppsPackageChanges() throws Exception {
		AppDataInfo mail = app("mail");
		market_.getInstalledWidgets().add(mail);
		AppInstallBroadCastReceiver receiver = new AppInstallBroadCastReceiver();
		receiver.oldAppversion = "1.0";
		IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_REPLACED);
		filter.addDataScheme("package");
		RuntimeEnvironment.getApplication().registerReceiver(receiver, filter);
		packageBroadcast(Intent.ACTION_PACKAGE_REPLACED, "1.0");
		assertFalse(mail.hasInstall);
		packageBroadcast(Intent.ACTION_PACKAGE_REPLACED, "1.1");
		assertTrue(mail.hasInstall);
		assertEquals("1.1", mail.version_);
		assertFalse(shadowOf(RuntimeEnvironment.getApplication()).hasReceiverForIntent(
				new Intent(Intent.ACTION_PACKAGE_REPLACED, Uri.parse("package:com.example.mail"))));
	}
}
