/*
 * Drives SettingActivity and FeedBackActivity against the test server: the Wi-Fi row, the offline
 * map download with its progress dialog, the update check, feedback and the about dialog. Download
 * progress moves only with advance, so each step is a clock tick. Network results arrive
 * asynchronously and are awaited through toasts or dialogs. Failure paths stop the server first.
 */
package com.belmedor.fushunxing.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import br.com.dina.ui.widget.UITableView;

import com.belmedor.fushunxing.AppTestBase;
import com.belmedor.fushunxing.base.BaseDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class SettingsTest extends AppTestBase {
	private final Application app = RuntimeEnvironment.getApplication();

	/** Wi-Fi settings, offline map download with progress to 已是最新 (on after leaving the screen), update dialog, feedback and about. */
	@Test
	public void settingsRows() throws Exception {
		// The controller is kept so the activity can be paused and resumed mid-download.
		ActivityController<SettingActivity> controller = settingsController();
		SettingActivity settings = controller.get();
		row(settings, R.id.tableView, 0).performClick();
		assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(settings).getNextStartedActivity().getAction());

		TextView offline = settings.findViewById(R.id.tv_subtitile);
		assertEquals("下载", offline.getText().toString());
		offline.performClick();
		ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertTrue(progress.isShowing());
		advance(100);
		// After one 100 ms tick the download is under way but not finished.
		assertTrue(progress.getProgress() > 0 && progress.getProgress() < 100);
		// Pausing and resuming must not stop the download; ten more ticks are enough for it to
		// reach 100.
		controller.pause().resume();
		for (int i = 0; i < 10; i++)
			advance(100);
		assertFalse(progress.isShowing());
		assertEquals(100, progress.getProgress());
		assertEquals("已是最新", offline.getText().toString());
		assertEquals("下载完成", ShadowToast.getTextOfLatestToast());

		row(settings, R.id.tableView_about, 0).performClick();
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof BaseDialog);
		Dialog update = ShadowDialog.getLatestDialog();
		assertEquals(server.data.update.description, ((TextView) update.findViewById(R.id.dialog_generic_htv_message)).getText().toString());
		// Button 2 of the update dialog only dismisses it and starts nothing.
		update.findViewById(R.id.dialog_generic_btn_button2).performClick();
		assertFalse(update.isShowing());
		assertNull(shadowOf(settings).getNextStartedActivity());

		row(settings, R.id.tableView_about, 1).performClick();
		assertEquals(FeedBackActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());

		row(settings, R.id.tableView_about, 2).performClick();
		AlertDialog about = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("关于", shadowOf(about).getTitle().toString());
		String version = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName;
		// The about message holds a "版本：<versionName>" line taken from the package info.
		assertTrue(shadowOf(about).getMessage().toString().contains("版本：" + version + "\n"));
	}

	/** SettingActivity: a cancelled download stops and is dropped, so the row still offers 下载. */
	@Test
	public void cancelledOfflineDownloadStaysUndone() {
		SettingActivity settings = openSettings();
		TextView offline = settings.findViewById(R.id.tv_subtitile);
		offline.performClick();
		ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
		advance(100);
		// On this progress dialog the positive button cancels the download.
		progress.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		for (int i = 0; i < 10; i++)
			advance(100);
		assertFalse(progress.isShowing());
		assertEquals("下载", offline.getText().toString());
		// No toast at all, so no 下载完成 from a cancelled run.
		assertNull(ShadowToast.getTextOfLatestToast());
	}

	/**
	 * SettingActivity: no dialog but 已是最新版本 for the app's own version, a lower one by number, one containing "nothing"
	 * or a reply without a version; a second tap while checking sends nothing.
	 */
	@Test
	public void updateCheckWithoutNewerVersion() throws Exception {
		// Sets the installed versionName to "1.10" so that "1.9" is lower by number (9 < 10) even
		// though it sorts after "1.10" as a string.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "1.10";
		SettingActivity settings = openSettings();
		for (String version : new String[] { "1.10", "1.9", "1.11nothing", null }) {
			server.data.update.version = version;
			// Counts progress dialogs before the double tap; exactly one more afterwards shows the
			// second tap started no second check.
			long checks = ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof ProgressDialog).count();
			row(settings, R.id.tableView_about, 0).performClick();
			row(settings, R.id.tableView_about, 0).performClick();
			assertEquals(checks + 1, ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof ProgressDialog).count());
			waitFor(() -> ShadowToast.shownToastCount() > 0);
			assertEquals("已是最新版本", ShadowToast.getTextOfLatestToast());
			assertFalse(ShadowDialog.getLatestDialog().isShowing());
			// Clears the toast so the next version's wait needs a new one.
			ShadowToast.reset();
		}
		// Across all four replies the update dialog never appeared.
		assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof BaseDialog));
	}

	/** Feedback with empty content only warns; content and phone reach the server, which thanks and closes. */
	@Test
	public void feedbackSendsContentAndPhone() {
		SettingActivity settings = openSettings();
		row(settings, R.id.tableView_about, 1).performClick();
		FeedBackActivity feedback = Robolectric.buildActivity(FeedBackActivity.class, shadowOf(settings).getNextStartedActivity()).setup().get();
		View submit = feedback.findViewById(R.id.tv_submit);
		((EditText) feedback.findViewById(R.id.et_phone)).setText("13800000000");
		submit.performClick();
		assertEquals("请输入反馈内容", ShadowToast.getTextOfLatestToast());
		assertFalse(feedback.isFinishing());
		String content = server.data.lines.get(0).name + "的车来得太慢";
		((EditText) feedback.findViewById(R.id.et_content)).setText(" " + content + " ");
		submit.performClick();
		waitFor(feedback::isFinishing);
		assertEquals(1, server.feedback.size());
		assertEquals(content, server.feedback.get(0).content);
		assertEquals("13800000000", server.feedback.get(0).phone);
		assertEquals("提交成功,感谢您的反馈", ShadowToast.getTextOfLatestToast());
	}

	/** Without the server the update check and the feedback toast their errors and the feedback screen stays open. */
	@Test
	public void requestFailuresToast() {
		SettingActivity settings = openSettings();
		server.stop();
		row(settings, R.id.tableView_about, 0).performClick();
		waitFor(() -> ShadowToast.shownToastCount() > 0);
		assertEquals("网络链接错误,检查更新失败", ShadowToast.getTextOfLatestToast());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		FeedBackActivity feedback = Robolectric.buildActivity(FeedBackActivity.class, new Intent(settings, FeedBackActivity.class)).setup().get();
		((EditText) feedback.findViewById(R.id.et_content)).setText("反馈");
		feedback.findViewById(R.id.tv_submit).performClick();
		// The update check's failure toast is already counted, so the feedback error is the
		// second.
		waitFor(() -> ShadowToast.shownToastCount() > 1);
		assertEquals("网络链接错误", ShadowToast.getTextOfLatestToast());
		assertFalse(feedback.isFinishing());
	}

	/** SettingActivity with the Intent MainActivity's 设置 button builds. */
	private SettingActivity openSettings() {
		return settingsController().get();
	}

	private ActivityController<SettingActivity> settingsController() {
		return Robolectric.buildActivity(SettingActivity.class, new Intent(app, SettingActivity.class)).setup();
	}

	/** A row of a UITableView (rows alternate with dividers). */
	private static View row(SettingActivity settings, int table, int index) {
		// Rows and dividers alternate in the table, so row i is child 2i.
		return ((UITableView) settings.findViewById(table)).getChildAt(2 * index);
	}
}
