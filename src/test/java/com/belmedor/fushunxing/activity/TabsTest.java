/*
 * Robolectric tests of what MainActivity's tabs show, each started through
 * StartAndMainTest.startMain. They cover the channel and recommend WebViews, the around map and
 * its centre button, and voice input on the bus tab's line field. The map's centre is read by
 * reflection from its MapController. Voice input is driven with raw touch events, and its results
 * are pushed through Robolectric's speech recognizer shadow. Fixes from setLocation are compared
 * after BD-09 conversion with assertNear.
 */
package com.belmedor.fushunxing.activity;

import static com.belmedor.fushunxing.activity.StartAndMainTest.assertNear;
import static com.belmedor.fushunxing.activity.StartAndMainTest.startMain;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.view.MotionEvent;
import android.webkit.WebView;
import android.widget.EditText;

import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.MapController;
import com.baidu.mapapi.map.MapView;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.belmedor.fushunxing.AppContext;
import com.belmedor.fushunxing.AppTestBase;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowSpeechRecognizer;
import org.robolectric.shadows.ShadowToast;

import busserver.Data;

public class TabsTest extends AppTestBase {

	@Before
	public void noFixYet() {
		// Clears the static fix, so roundWithoutFixCentresOnDefaultPoint really runs with no fix
		// at all.
		AppContext.geoPoint = null;
	}

	/** The 频道 and 推荐 tabs load the server's pages in their WebViews. */
	@Test
	public void channelAndRecommendLoadServerPages() {
		MainActivity main = startMain();
		main.findViewById(R.id.main_footbar_channel).performClick();
		// The page URL starts with server.url(), so the WebView address is built from the server's
		// base address.
		assertEquals(server.url() + "/WifiMobileLbs/lbs/portal!toChannel.action", loadedUrl(main));
		main.findViewById(R.id.main_footbar_recommend).performClick();
		assertEquals(server.url() + "/WifiMobileLbs/lbs/portal!toRecommend.action", loadedUrl(main));
	}

	/** The 周边 tab centres its map on the current location and its button re-centres on the newest fix. */
	@Test
	public void roundCentresOnLocation() throws Exception {
		Data.Station first = server.data.stations.get(0), later = server.data.stations.get(server.data.stations.size() - 1);
		setLocation(first);
		MainActivity main = startMain();
		// The test waits for the fix before opening the around tab, so that the map centres on the
		// fix rather than on the default point.
		waitFor(() -> AppContext.geoPoint != null);
		main.findViewById(R.id.main_footbar_around).performClick();
		RoundActivity round = (RoundActivity) main.getCurrentActivity();
		MapView map = round.findViewById(R.id.bmapView);
		assertNear(bd09(first), center(map));
		// assertSame, not equality: the first overlay's marker holds the very GeoPoint used as
		// centre.
		assertSame(center(map), ((ItemizedOverlay) map.getOverlays().get(0)).getItem(0).getPoint());

		setLocation(later);
		// One second lets the new fix reach AppContext.geoPoint, while the map keeps its old
		// centre until the button is pressed.
		advance(1000);
		assertNear(bd09(later), AppContext.geoPoint);
		assertNear(bd09(first), center(map));
		round.findViewById(R.id.btn_center).performClick();
		assertNear(bd09(later), center(map));
		// Still one overlay after re-centring: the marker is replaced, not added.
		assertEquals(1, map.getOverlays().size());
		assertSame(center(map), ((ItemizedOverlay) map.getOverlays().get(0)).getItem(0).getPoint());
	}

	/** RoundActivity: before any fix the map centres on the city's default point. */
	@Test
	public void roundWithoutFixCentresOnDefaultPoint() throws Exception {
		MainActivity main = startMain();
		main.findViewById(R.id.main_footbar_around).performClick();
		// The same object as AppContext.defaultpoint, not merely an equal point.
		assertSame(AppContext.defaultpoint, center(main.getCurrentActivity().findViewById(R.id.bmapView)));
	}

	/** A tap on the microphone of LineFragment's field starts Chinese recognition and puts the best result in. */
	@Test
	public void voiceInputFillsLineField() {
		EditText field = lineField();
		String line = server.data.lines.get(0).name;
		// The last pixel on the right hits the microphone; lineField has already waited for a
		// width, so this is not -1.
		tap(field, field.getWidth() - 1);
		SpeechRecognizer recognizer = ShadowSpeechRecognizer.getLatestSpeechRecognizer();
		Intent asked = shadowOf(recognizer).getLastRecognizerIntent();
		assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, asked.getAction());
		assertEquals("zh-CN", asked.getStringExtra(RecognizerIntent.EXTRA_LANGUAGE));
		Bundle results = new Bundle();
		// The first entry is the best result and is the one expected in the field; the second must
		// be ignored.
		results.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<String>(Arrays.asList(line, line + "1")));
		shadowOf(recognizer).triggerOnResults(results);
		waitFor(() -> true);
		assertEquals(line, field.getText().toString());
		// The cursor ends after the inserted text.
		assertEquals(line.length(), field.getSelectionStart());
		// The recognizer is destroyed once its results are used.
		assertEquals(true, shadowOf(recognizer).isDestroyed());
	}

	/** RecordUtil: a tap beside the microphone starts nothing; a recognition error only warns and keeps the text. */
	@Test
	public void voiceInputIgnoresOtherTapsAndWarnsOnError() {
		EditText field = lineField();
		// A tap at x = 1, on the left edge, must not create any recognizer.
		tap(field, 1);
		assertNull(ShadowSpeechRecognizer.getLatestSpeechRecognizer());
		tap(field, field.getWidth() - 1);
		SpeechRecognizer recognizer = ShadowSpeechRecognizer.getLatestSpeechRecognizer();
		shadowOf(recognizer).triggerOnError(SpeechRecognizer.ERROR_NO_MATCH);
		waitFor(() -> true);
		assertEquals("未能识别,请重试", ShadowToast.getTextOfLatestToast());
		// The field stays empty after the error; only the toast reacts.
		assertEquals("", field.getText().toString());
		assertEquals(true, shadowOf(recognizer).isDestroyed());
	}

	/** LineFragment's search field on the 公交 tab that MainActivity opens with. */
	private static EditText lineField() {
		EditText field = startMain().getCurrentActivity().findViewById(R.id.line_keyword);
		// Before layout the width is 0, so a tap at width minus 1 would land at -1 and miss the
		// microphone.
		waitFor(() -> field.getWidth() > 0);
		return field;
	}

	private static void tap(EditText field, float x) {
		long now = SystemClock.uptimeMillis();
		// Down and up at the same instant, at half height, form a tap at x with meta state 0.
		field.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, field.getHeight() / 2f, 0));
		field.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, field.getHeight() / 2f, 0));
		waitFor(() -> true);
	}

	private static String loadedUrl(MainActivity main) {
		return shadowOf((WebView) main.getCurrentActivity().findViewById(R.id.webView1)).getLastLoadedUrl();
	}

	/** The map's centre (the stand-in's MapController keeps it without a getter). */
	private static GeoPoint center(MapView map) throws Exception {
		Field center = MapController.class.getDeclaredField("center");
		// The field is not public, so it is made accessible before it is read.
		center.setAccessible(true);
		return (GeoPoint) center.get(map.getController());
	}
}
