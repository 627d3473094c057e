/*
 * Base for the app's Robolectric tests: before each test it starts a BusServer on a free port and
 * points ServerURL at it, and after each test it stops that server. The static helpers drive the
 * main looper while background HTTP threads answer, so a test performs an action and then calls
 * waitFor, started, open or waitForAnswers to see its effect. serve switches the app to a second,
 * scripted server whose replies a latch can hold back. The other helpers read views and adapters
 * and fake a location fix.
 */
package com.belmedor.fushunxing;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.Adapter;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.utils.CoordinateConvert;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.belmedor.fushunxing.util.ServerURL;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import busserver.BusServer;
import busserver.Data;

/** Runs the bus-server stand-in on a free port and points the app at it. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	protected BusServer server;

	@Before
	public void startServer() {
		// Port 0 lets the server pick any free port, so server.url() is only known once it has
		// started.
		server = BusServer.start(0);
		ServerURL.setUrls(server.url());
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Runs the main looper (and lets background requests answer) until the condition holds. */
	public static void waitFor(BooleanSupplier condition) {
		// Ten seconds from now. A condition still false at that point fails the test with "timed
		// out" instead of hanging.
		long deadline = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < deadline);
			// Each round runs the queued main-looper work, then sleeps 10 ms so background request
			// threads can post their answers.
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		// One more idle after the condition holds runs any work that its last step posted.
		// waitFor(() -> true) relies on this alone.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The threads alive now, for waitForAnswers. */
	public static Set<Thread> threads() {
		return Thread.getAllStackTraces().keySet();
	}

	/** Waits until the requests started since threads() (FinalHttp's "Thread-" threads) are answered on the main looper. */
	public static void waitForAnswers(Set<Thread> before) {
		shadowOf(Looper.getMainLooper()).idle();
		// Counts as answered once no thread named "Thread-" that was missing from the snapshot is
		// still alive. Threads that were already in the snapshot are ignored even if they are
		// still running.
		waitFor(() -> threads().stream().noneMatch(t -> !before.contains(t) && t.getName().startsWith("Thread-")));
	}

	/** Points the app at a plain server that answers every request with body once release is counted down. */
	public static HttpServer serve(String body, CountDownLatch release) throws IOException {
		HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		s.createContext("/", ex -> {
			try {
				// Each exchange blocks here until the latch reaches zero. A latch built with a
				// count of 0 answers at once.
				release.await();
			} catch (InterruptedException e) {
				throw new IOException(e);
			}
			byte[] b = body.getBytes(StandardCharsets.UTF_8);
			// HttpServer reads -1 as "no body", so an empty body goes out with length 0 instead of
			// as a chunked reply.
			ex.sendResponseHeaders(200, b.length == 0 ? -1 : b.length);
			ex.getResponseBody().write(b);
			ex.close();
		});
		s.start();
		// Replaces the URL that startServer set, for the rest of the test. The caller must stop
		// the returned server.
		ServerURL.setUrls("http://127.0.0.1:" + s.getAddress().getPort());
		return s;
	}

	/** The text of the TextView with that id under view. */
	public static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	/** Moves the main looper's clock on, running what falls due. */
	public static void advance(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** Waits for the next screen the activity starts and returns its Intent. */
	public static Intent started(Activity from) {
		waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
		return shadowOf(from).getNextStartedActivity();
	}

	/** Builds the screen an Intent names, as the system would start it. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T open(Intent intent) {
		try {
			T activity = Robolectric.buildActivity((Class<T>) Class.forName(intent.getComponent().getClassName()), intent)
					.setup().get();
			// Runs whatever the new screen posted while it was being set up.
			waitFor(() -> true);
			return activity;
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/**
	 * Gives each item as String.valueOf renders it, in adapter order. A null adapter gives an
	 * empty list.
	 */
	public static List<String> items(Adapter adapter) {
		List<String> list = new ArrayList<String>();
		for (int i = 0; adapter != null && i < adapter.getCount(); i++)
			list.add(String.valueOf(adapter.getItem(i)));
		return list;
	}

	/** The row the list's adapter builds at a position. */
	public static View row(ListView list, int position) {
		return list.getAdapter().getView(position, null, list);
	}

	/** The station's BD-09 point, as the map and the app's location keep it. */
	public static GeoPoint bd09(Data.Station s) {
		// Degrees become integer microdegrees before conversion. For example, a latitude of 41.5
		// becomes 41500000.
		return CoordinateConvert.fromWgs84ToBaidu(new GeoPoint((int) Math.round(s.lat * 1e6), (int) Math.round(s.lng * 1e6)));
	}

	/** Gives the device a last known GPS fix (WGS-84) at the station. */
	public static void setLocation(Data.Station s) {
		Application app = RuntimeEnvironment.getApplication();
		// The fine-location permission is granted first, so a screen that checks it before reading
		// the last known location finds it allowed.
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(s.lat);
		l.setLongitude(s.lng);
		l.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, l);
	}
}
