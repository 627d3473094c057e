/*
 * Robolectric tests of the app's start-up. LoadingActivity is reached through the package's
 * launcher intent; it shows an ad fetched from the test server, counts down, and then opens
 * MainActivity. MainActivity then picks its tab, shows the location, offers an update and starts
 * the get-off service. Tests move time with advance and read started activities, services and
 * dialogs back from Robolectric shadows. Server data is edited before an activity starts, because
 * the activity asks for it during start-up. startMain and assertNear are shared with TabsTest.
 */
package com.belmedor.fushunxing.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.belmedor.fushunxing.AppContext;
import com.belmedor.fushunxing.AppTestBase;
import com.belmedor.fushunxing.base.BaseDialog;
import com.belmedor.fushunxing.info.AlarmGetoffInfo;
import com.belmedor.fushunxing.util.Constants;
import com.sun.net.httpserver.HttpServer;

import java.util.Set;
import java.util.concurrent.CountDownLatch;

import net.tsz.afinal.FinalDb;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import busserver.Data;

public class StartAndMainTest extends AppTestBase {
	/**
	 * FOOTBAR and TABS are parallel arrays indexed by tab position: the radio button at index i
	 * selects tab i, whose activity is TABS[i], so both must keep MainActivity's tab order.
	 */
	static final int[] FOOTBAR = { R.id.main_footbar_channel, R.id.main_footbar_bus, R.id.main_footbar_around,
			R.id.main_footbar_recommend };
	static final Class<?>[] TABS = { ChannelActivity.class, BusQueryActivity.class, RoundActivity.class,
			RecommendActivity.class };
	private Application app;

	@Before
	public void noFixYet() {
		app = RuntimeEnvironment.getApplication();
		// AppContext.geoPoint is static, so a fix reached in an earlier test could otherwise still
		// be set when the next activity starts.
		AppContext.geoPoint = null;
	}

	/** The launcher shows the server's ad with the 跳过Ns countdown; skip opens MainActivity at once. */
	@Test
	public void launcherShowsAdAndSkipOpensMain() {
		Activity loading = launch();
		Button skip = loading.findViewById(R.id.btn_gonext);
		// The ad request goes out two seconds in, and its answer comes asynchronously, so the test
		// waits for the ad layout instead of asserting at once.
		advance(2000);
		waitFor(() -> loading.findViewById(R.id.layout_ad).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, loading.findViewById(R.id.layout_bg).getVisibility());
		assertNotNull(((ImageView) loading.findViewById(R.id.img_ad)).getDrawable());
		// The button reads 4 s when the ad appears, and each further second takes one off, giving
		// 3 s after the next advance.
		assertEquals("跳过4s", skip.getText().toString());
		advance(1000);
		assertEquals("跳过3s", skip.getText().toString());
		// peekNextStartedActivity leaves the queue of started activities untouched, so this check
		// consumes nothing that the click below must produce.
		assertNull(shadowOf(loading).peekNextStartedActivity());
		skip.performClick();
		assertEquals(MainActivity.class.getName(), shadowOf(loading).getNextStartedActivity().getComponent().getClassName());
		assertTrue(loading.isFinishing());
		// Ten more seconds cover the rest of the countdown; no second start shows the countdown
		// does not open MainActivity again after the skip.
		advance(10000);
		assertNull(shadowOf(loading).getNextStartedActivity());
	}

	/** LoadingActivity: the countdown ends in MainActivity once; an empty ad list or a failed request opens it without an ad. */
	@Test
	public void launcherOpensMainWhenCountdownEndsOrNoAd() {
		Activity loading = launch();
		advance(2000);
		waitFor(() -> loading.findViewById(R.id.layout_ad).getVisibility() == View.VISIBLE);
		// The ad shows 4 s. Three ticks bring it to 1 s with nothing started, and the fourth tick
		// reaches 0 s and opens MainActivity.
		for (int i = 0; i < 3; i++)
			advance(1000);
		assertEquals("跳过1s", ((Button) loading.findViewById(R.id.btn_gonext)).getText().toString());
		assertNull(shadowOf(loading).peekNextStartedActivity());
		advance(1000);
		assertEquals("跳过0s", ((Button) loading.findViewById(R.id.btn_gonext)).getText().toString());
		assertEquals(MainActivity.class.getName(), shadowOf(loading).getNextStartedActivity().getComponent().getClassName());
		advance(10000);
		assertNull(shadowOf(loading).getNextStartedActivity());

		// An empty ad list, and then a stopped server, take the two no-ad paths; each call
		// launches a fresh LoadingActivity.
		server.data.ads.clear();
		opensMainWithoutAd();
		server.stop();
		opensMainWithoutAd();
	}

	/** The request answers before the 5 s fallback (the clock stays at 2 s) and MainActivity opens with no ad shown. */
	private void opensMainWithoutAd() {
		Activity loading = launch();
		advance(2000);
		// Waiting on the start instead of advancing keeps the clock at 2 s, so the start must come
		// from the reply or its failure, not from the 5 s fallback.
		waitFor(() -> shadowOf(loading).peekNextStartedActivity() != null);
		assertEquals(MainActivity.class.getName(), shadowOf(loading).getNextStartedActivity().getComponent().getClassName());
		assertEquals(View.GONE, loading.findViewById(R.id.layout_ad).getVisibility());
		assertTrue(loading.isFinishing());
	}

	/** LoadingActivity: an ad reply that comes after the 5 s fallback opened MainActivity opens nothing more. */
	@Test
	public void lateAdReplyOpensMainOnce() throws Exception {
		// The latch holds the slow server's answer until the test releases it, after the fallback
		// has fired.
		CountDownLatch release = new CountDownLatch(1);
		HttpServer slow = serve("[]", release);
		try {
			// The thread set is taken before launch so that waitForAnswers below concerns only
			// what the launch set off, here the late ad reply.
			Set<Thread> before = threads();
			Activity loading = launch();
			advance(5000);// the ad request goes out at 2 s and is still unanswered at 5 s
			assertEquals(MainActivity.class.getName(), shadowOf(loading).getNextStartedActivity().getComponent().getClassName());
			release.countDown();
			waitForAnswers(before);
			// Once the held reply has been handled, a second MainActivity start would be queued
			// here; none may be.
			assertNull(shadowOf(loading).getNextStartedActivity());
		} finally {
			// Counting down again does nothing to a latch already at zero, and frees the server's
			// handler if an assertion failed before the release above.
			release.countDown();
			slow.stop(0);
		}
	}

	/** 公交 first, tabs by the radio group, the location line, the update dialog (1.10 above 1.9) and the get-off service. */
	@Test
	public void mainScreen() {
		// The installed version is set to 1.9 and the server offers 1.10. Read as decimals, 1.10
		// would be the lower one, so the dialog appearing means the versions are compared part by
		// part, 10 above 9.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "1.9";
		server.data.update.version = "1.10";
		Data.Station here = server.data.stations.get(0);
		setLocation(here);
		// Station 1 gets a get-off alarm switched on; MainActivity must find it to start the
		// service checked at the end.
		saveGetoffAlarm(server.data.stations.get(1), "true");
		MainActivity main = startMain();
		// MainActivity opens on tab 1, the bus query.
		assertEquals(1, main.getTabHost().getCurrentTab());
		assertTrue(main.getCurrentActivity() instanceof BusQueryActivity);
		assertEquals(R.id.main_footbar_bus, ((RadioGroup) main.findViewById(R.id.radioGroup)).getCheckedRadioButtonId());
		// Visiting 0, 2 and 3 and ending on 1 presses every button, including a return to the
		// starting tab.
		for (int tab : new int[] { 0, 2, 3, 1 }) {
			main.findViewById(FOOTBAR[tab]).performClick();
			assertEquals(tab, main.getTabHost().getCurrentTab());
			assertEquals(TABS[tab], main.getCurrentActivity().getClass());
		}

		// strAddr is filled asynchronously from the location fix, so the label is compared only
		// once it is set.
		waitFor(() -> ((AppContext) app).strAddr != null);
		assertEquals("当前位置:" + ((AppContext) app).strAddr, ((TextView) main.findViewById(R.id.textView_location)).getText().toString());
		// The point kept in AppContext is the fix converted to BD-09, compared within one
		// micro-degree.
		assertNear(bd09(here), AppContext.geoPoint);

		waitFor(() -> ShadowDialog.getLatestDialog() instanceof BaseDialog);
		Dialog update = ShadowDialog.getLatestDialog();
		assertEquals("版本升级", ((TextView) update.findViewById(R.id.dialog_generic_htv_title)).getText().toString());
		assertEquals(server.data.update.description, ((TextView) update.findViewById(R.id.dialog_generic_htv_message)).getText().toString());
		// The first button opens the download link. The intent's data is the server URL plus the
		// link path, as getApp answers it, and the dialog closes.
		update.findViewById(R.id.dialog_generic_btn_button1).performClick();
		Intent view = shadowOf((Activity) main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(server.url() + server.data.update.link, view.getDataString());
		assertFalse(update.isShowing());

		// The service intent carries the action and the app's package. Since Android 5,
		// startService rejects implicit intents, so the package is what lets this action-based
		// intent start.
		Intent service = shadowOf(app).getNextStartedService();
		assertEquals(Constants.ALARM_GETOFF_SERVICE_ACTION, service.getAction());
		assertEquals(app.getPackageName(), service.getPackage());
	}

	/** The currenttab broadcast moves tab and radio button together; the full-screen broadcasts hide and show the bars. */
	@Test
	public void mainBroadcasts() {
		MainActivity main = startMain();
		RadioGroup radio = main.findViewById(R.id.radioGroup);
		for (int tab : new int[] { 2, 0, 3, 1 }) {
			// Each broadcast carries the target index in the currenttab extra; the order 2, 0, 3,
			// 1 enters every tab from a different one.
			app.sendBroadcast(new Intent(Constants.mainBroadcast).putExtra("currenttab", tab));
			// The always-true wait is there only for the pause it gives, so the receiver runs
			// before the checks.
			waitFor(() -> true);
			assertEquals(tab, main.getTabHost().getCurrentTab());
			assertEquals(TABS[tab], main.getCurrentActivity().getClass());
			assertEquals(FOOTBAR[tab], radio.getCheckedRadioButtonId());
		}
		// A broadcast without the extra falls back to tab 0 and its radio button.
		app.sendBroadcast(new Intent(Constants.mainBroadcast));
		waitFor(() -> true);
		assertEquals(0, main.getTabHost().getCurrentTab());
		assertEquals(R.id.main_footbar_channel, radio.getCheckedRadioButtonId());

		// Full-screen on hides both include1 and the radio group; full-screen off shows both
		// again.
		app.sendBroadcast(new Intent(Constants.mainBroadcastFullScreenOn));
		waitFor(() -> true);
		assertEquals(View.GONE, main.findViewById(R.id.include1).getVisibility());
		assertEquals(View.GONE, radio.getVisibility());
		app.sendBroadcast(new Intent(Constants.mainBroadcastFullScreenOff));
		waitFor(() -> true);
		assertEquals(View.VISIBLE, main.findViewById(R.id.include1).getVisibility());
		assertEquals(View.VISIBLE, radio.getVisibility());
	}

	/** MainActivity: no update dialog for the app's own version, one containing "nothing" or a reply without a version; no get-off service while every get-off alarm is off. */
	@Test
	public void mainOffersOnlyNewerVersionsAndStartsServiceOnlyForOnAlarm() throws Exception {
		// The only get-off alarm is switched off, so no service may start in any pass of the loop.
		saveGetoffAlarm(server.data.stations.get(1), "false");
		String own = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName;
		// Three replies must not bring the dialog: the app's own version, a version with trailing
		// text, and a null version. Each pass starts a new MainActivity.
		for (String version : new String[] { own, server.data.update.version + "nothing", null }) {
			server.data.update.version = version;
			Set<Thread> before = threads();
			startMain();
			// The dialog could only appear after the version reply, so the reply is let through
			// before the check.
			waitForAnswers(before);
			// getShownDialogs covers every dialog shown so far in this test, so a dialog from an
			// earlier pass would also fail here; the version is the failure message.
			assertTrue(version, ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof BaseDialog));
		}
		assertNull(shadowOf(app).getNextStartedService());
	}

	static MainActivity startMain() {
		// setup() runs create, start, post-create, resume and visible, so the returned activity is
		// fully started.
		return Robolectric.buildActivity(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup().get();
	}

	private static Activity launch() {
		Application app = RuntimeEnvironment.getApplication();
		// Taking the intent from the package manager also checks the manifest's launcher entry,
		// which must name LoadingActivity.
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		assertEquals(LoadingActivity.class.getName(), launch.getComponent().getClassName());
		return Robolectric.buildActivity(LoadingActivity.class, launch).setup().get();
	}

	private void saveGetoffAlarm(Data.Station s, String on) {
		// The alarm is stored through FinalDb in the app's own database, with coordinates as
		// strings, a distance of 1000, and the switch as the string "true" or "false".
		AlarmGetoffInfo info = new AlarmGetoffInfo();
		info.setStationId(s.id);
		info.setStationName(s.name);
		info.setLat("" + s.lat);
		info.setLng("" + s.lng);
		info.setAlarmSwitch(on);
		info.setDistance("1000");
		FinalDb.create(app).save(info);
	}

	/** Same point up to the micro-degree MainActivity's cast may cut off. */
	static void assertNear(GeoPoint expected, GeoPoint actual) {
		assertNotNull(actual);
		// A delta of 1 on the E6 integers allows the one unit a truncating cast can lose, e.g.
		// 41.8807659 gives 41880765 instead of 41880766.
		assertEquals(expected.getLatitudeE6(), actual.getLatitudeE6(), 1);
		assertEquals(expected.getLongitudeE6(), actual.getLongitudeE6(), 1);
	}
}
