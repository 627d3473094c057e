/*
 * Drives the bus-waiting screen against the BusServer's time-based bus data. It checks the rows,
 * the message, the live map and the saved waits. Because the server's buses move with the clock,
 * poll records the bus list just before and just after each poll, and assertShows accepts a screen
 * that matches either list. open builds the screen from a BusWaitInfo shaped like the one
 * LineResultActivity sends, and polls counts the update broadcasts that mark each answered poll.
 * Two tests bypass the server: the database test saves waitInfo values directly, and the mark test
 * feeds made-up BusState lists to the adapter.
 */
package com.belmedor.fushunxing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.MapView;
import com.belmedor.fushunxing.activity.BusQueryActivity;
import com.belmedor.fushunxing.activity.BusWaitAddActivity;
import com.belmedor.fushunxing.activity.BusWaitResultActivity;
import com.belmedor.fushunxing.activity.MapDisplayActivity;
import com.belmedor.fushunxing.activity.R;
import com.belmedor.fushunxing.adapter.BusWaitResultAdapter;
import com.belmedor.fushunxing.info.BusState;
import com.belmedor.fushunxing.info.BusWaitInfo;
import com.belmedor.fushunxing.info.LineStationInfo;
import com.belmedor.fushunxing.info.LonLatInfo;
import com.belmedor.fushunxing.info.SpecialLineInfo;
import com.belmedor.fushunxing.util.BusWaitDB;
import com.belmedor.fushunxing.util.Constants;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpServer;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.stream.Collectors;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import busserver.Data;

/** Bus waiting (BusWaitResultActivity, MapDisplayActivity flag 0) and my waits (BusWaitFragment, BusWaitAddActivity, BusWaitDB). */
public class BusWaitTest extends AppTestBase {
	private final Application app = RuntimeEnvironment.getApplication();

	/** Stations, polled buses and message, detour reason, live map redrawn on the next poll, refresh, add. */
	@Test
	public void busWaiting() {
		Data.Line line = server.data.lines.stream().filter(l -> l.comfort && detour(l) != null).findFirst().get();
		Data.Detour detour = detour(line);
		// Picks the station just past the detour's end, numbered from 1 as the screen numbers
		// them.
		int station = detour.end + 1;
		BusWaitResultActivity[] opened = new BusWaitResultActivity[1];
		// The screen is opened inside poll so that its first request is counted. The one-element
		// array carries the activity out of the lambda.
		List<List<Data.Bus>> polled = poll(line, detour.isUpDown, () -> opened[0] = open(line, detour.isUpDown, station));
		BusWaitResultActivity a = opened[0];
		// Waits for both the special-line data and the detour toast, so the rows checked below
		// already carry their detour marks.
		waitFor(() -> !SpecialLineInfo.specialLine.isEmpty() && "点击绕行站点查看绕行原因".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(line.name, ((TextView) a.findViewById(R.id.tv_top)).getText().toString());
		List<Data.Station> route = server.data.route(line, detour.isUpDown);
		ListView list = a.findViewById(R.id.listView_result);
		for (int i = 0; i < route.size(); i++)
			assertTrue(name(row(list, i)).getText().toString().startsWith(route.get(i).name));
		assertShows(a, polled, line, station);

		// Row index detour.start - 1 is station number detour.start, the first detour station, so
		// tapping it shows the detour reason.
		name(row(list, detour.start - 1)).performClick();
		assertEquals(detour.reason, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		a.findViewById(R.id.btn_map).performClick();
		Intent mapIntent = shadowOf(a).getNextStartedActivity();
		assertEquals(0, mapIntent.getIntExtra("flag", -1));
		MapDisplayActivity map = Robolectric.buildActivity(MapDisplayActivity.class, mapIntent).setup().get();
		MapView mapView = map.findViewById(R.id.mapview);
		int overlays = mapView.getOverlays().size();
		// The map's bus markers must match one of the two snapshots taken around the poll.
		assertTrue(polled.stream().anyMatch(buses -> titles(buses).equals(busMarkers(mapView))));

		// The bus overlay is the last one. Its reference is kept so the test can show it gets
		// replaced.
		Object drawn = mapView.getOverlays().get(overlays - 1);
		// Advancing 15 s of main-looper time brings the next poll, which must update both the list
		// and the map.
		List<List<Data.Bus>> next = poll(line, detour.isUpDown, () -> advance(15000));
		assertShows(a, next, line, station);
		// The overlay is replaced in place: a new object at the same position, with the overlay
		// count unchanged.
		assertNotSame(drawn, mapView.getOverlays().get(overlays - 1));
		assertEquals(overlays, mapView.getOverlays().size());
		assertTrue(next.stream().anyMatch(buses -> titles(buses).equals(busMarkers(mapView))));

		assertShows(a, poll(line, detour.isUpDown, () -> a.findViewById(R.id.btn_refresh).performClick()), line, station);

		a.findViewById(R.id.btn_add).performClick();
		assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
		// A second tap finds the same wait already saved and adds nothing, as the single saved row
		// below confirms.
		a.findViewById(R.id.btn_add).performClick();
		assertEquals("已添加", ShadowToast.getTextOfLatestToast());
		List<BusWaitInfo> saved = new BusWaitDB(app).getAll();
		assertEquals(1, saved.size());
		// Station numbers start at 1, so the saved name is route entry station - 1.
		assertEquals(route.get(station - 1).name, saved.get(0).getStationName());
		assertEquals(station, saved.get(0).getStationNum().intValue());
	}

	/** Empty replies: the screen says no bus came in yet and polls again 15 s later; an empty detour reply is no detour. */
	@Test
	public void emptyRepliesKeepPolling() throws Exception {
		// Points the app at a server that answers every request at once with an empty body. The
		// BusServer keeps running and is stopped after the test.
		HttpServer empty = serve("", new CountDownLatch(0));
		try {
			Set<Thread> before = threads();
			BusWaitResultActivity a = open(server.data.lines.get(0), 0, 1);
			// Waits until the screen's background requests finish and their answers have run on
			// the main looper.
			waitForAnswers(before);
			assertEquals("车辆未进场,请等待", ((TextView) a.findViewById(R.id.textView1)).getText().toString());
			View bar = a.findViewById(R.id.progressBar);
			// The progress bar is hidden between polls and visible again once the poll 15 s later
			// starts.
			assertEquals(View.INVISIBLE, bar.getVisibility());
			advance(15000);
			assertEquals(View.VISIBLE, bar.getVisibility());
		} finally {
			empty.stop(0);
		}
	}

	/** Add a station of a line's down direction, see it listed, open it, delete it after confirming. */
	@Test
	public void myWaits() {
		BusQueryActivity query = Robolectric.buildActivity(BusQueryActivity.class).setup().get();
		// radio3 switches the pager to page 3, the page with the add button and the wait list used
		// below.
		query.findViewById(R.id.radio3).performClick();
		View page = query.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.vPager + ":3").getView();
		page.findViewById(R.id.btn_add).performClick();
		BusWaitAddActivity add = Robolectric.buildActivity(BusWaitAddActivity.class, shadowOf(query).getNextStartedActivity()).setup().get();

		Data.Line line = server.data.lines.get(1);
		List<Data.Station> down = server.data.route(line, 1);
		ListView stations = add.findViewById(R.id.listView_result);
		((EditText) add.findViewById(R.id.et_inputLine)).setText(line.name);
		add.findViewById(R.id.btn_query).performClick();
		// The station list has no adapter until the line query answers.
		waitFor(() -> stations.getAdapter() != null);
		assertEquals("开往" + down.get(down.size() - 1).name, ((TextView) add.findViewById(R.id.radio_down)).getText().toString());
		add.findViewById(R.id.radio_down).performClick();
		assertEquals(down.size(), stations.getAdapter().getCount());
		// Row k is station number k + 1, as the opened wait confirms further down.
		int k = 2;
		View row = row(stations, k);
		assertEquals(down.get(k).name, ((TextView) row.findViewById(R.id.textView)).getText().toString());
		row.performClick();
		assertEquals("添加站点成功", ShadowToast.getTextOfLatestToast());
		// The add screen finishes after a short delay, which 100 ms of looper time covers.
		advance(100);
		assertTrue(add.isFinishing());

		ListView waits = page.findViewById(R.id.listView_buswait);
		waitFor(() -> waits.getAdapter().getCount() == 1);
		assertEquals(line.name + "(下行)  " + down.get(k).name, waits.getAdapter().getItem(0));
		// Tapping the wait row starts bus waiting, with the saved wait serialised as JSON under
		// "data".
		waits.performItemClick(null, 0, 0);
		Intent open = shadowOf(query).getNextStartedActivity();
		assertEquals(BusWaitResultActivity.class.getName(), open.getComponent().getClassName());
		BusWaitInfo opened = new Gson().fromJson(open.getStringExtra("data"), BusWaitInfo.class);
		assertEquals(down.get(k).name, opened.getStationName());
		assertEquals(k + 1, opened.getStationNum().intValue());
		assertEquals(1, opened.getIsUpDown());

		// Calls the long-press listener directly, then confirms with the dialog's first button.
		// Both the list and the database must end up empty.
		waits.getOnItemLongClickListener().onItemLongClick(waits, null, 0, 0);
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_generic_btn_button1).performClick();
		assertEquals(0, waits.getAdapter().getCount());
		assertTrue(new BusWaitDB(app).getAll().isEmpty());
	}

	/** BusWaitDB: a wait counts as saved only when line, direction, station name and number all match; getAll is oldest first. */
	@Test
	public void busWaitDbDuplicateCheckAndOrder() {
		BusWaitDB db = new BusWaitDB(app);
		// the middle station of an odd-length line has the same number both ways; the next line shares it
		Data.Line first = server.data.lines.get(0), second = server.data.lines.get(1);
		// For 7 stations, num = 7 / 2 + 1 = 4, the middle station, which is also number 4 when
		// counted from the other end.
		int num = first.stations.size() / 2 + 1;
		assertEquals(first.stations.get(num - 1), second.stations.get(num - 1));
		assertEquals(1, first.stations.size() % 2);
		db.save(waitInfo(first, 0, num));
		assertTrue(db.isSaved(waitInfo(first, 0, num)));
		// The same name and number on another line is a different wait.
		assertFalse(db.isSaved(waitInfo(second, 0, num)));
		// Same line and same number in the other direction is not saved either.
		assertFalse(db.isSaved(waitInfo(first, 1, num)));
		BusWaitInfo renumbered = waitInfo(first, 0, num);
		// Only the station number differs, and that alone makes the wait unsaved.
		renumbered.setStationNum(num + 1);
		assertFalse(db.isSaved(renumbered));

		// save dates are kept to the second: let a second pass between saves
		nextSecond();
		db.save(waitInfo(second, 0, 1));
		nextSecond();
		db.save(waitInfo(first, 1, 2));
		List<String> order = new ArrayList<String>();
		for (BusWaitInfo info : db.getAll())
			order.add(info.getLinename() + info.getStationNum());
		// Oldest first: the first save, then the two saves made a second apart.
		assertEquals(List.of(first.name + num, second.name + 1, first.name + 2), order);
	}

	/** Detour marks: " (绕)" on start..end, dashes on start..end-1, icons at both ends; the chosen station stays highlighted. */
	@Test
	public void detourMarks() {
		Data.Line line = server.data.lines.stream().filter(l -> detour(l) != null).findFirst().get();
		Data.Detour detour = detour(line);
		BusWaitResultActivity a = open(line, detour.isUpDown, detour.start + 1);
		waitFor(() -> "点击绕行站点查看绕行原因".equals(ShadowToast.getTextOfLatestToast()));
		List<Data.Station> route = server.data.route(line, detour.isUpDown);
		ListView list = a.findViewById(R.id.listView_result);
		for (int n = 1; n <= route.size(); n++) {
			View row = row(list, n - 1);
			boolean inside = n >= detour.start && n <= detour.end;
			assertEquals(route.get(n - 1).name + (inside ? " (绕)" : ""), name(row).getText().toString());
			assertEquals(n >= detour.start && n < detour.end, row.findViewById(R.id.xuxian_raoxing).getVisibility() == View.VISIBLE);
			assertEquals(n == detour.start || n == detour.end,
					row.findViewById(R.id.xuxian_raoxing_startorend).getVisibility() == View.VISIBLE);
			// Pixel size divided by scaledDensity gives sp: 20 for the chosen station
			// (detour.start + 1) and 16 for every other row.
			assertEquals(n == detour.start + 1 ? 20f : 16f, name(row).getTextSize() / a.getResources().getDisplayMetrics().scaledDensity, 0.01);
		}
	}

	/** Bus marks: 绕行, 到站, and 指数 with its band's icon (>5, 3..5, <=2) only on comfort lines with a known index. */
	@Test
	public void busMarks() {
		Data.Line comfort = server.data.lines.stream().filter(l -> l.comfort).findFirst().get();
		Data.Line plain = server.data.lines.stream().filter(l -> !l.comfort).findFirst().get();
		BusWaitResultActivity a = open(comfort, 0, 1);
		// Waits until the first poll has answered, so its answer has already landed before the
		// list is set by hand below.
		waitFor(() -> !SpecialLineInfo.specialLine.isEmpty() && polls() > 0);
		// The arguments are bus(lastStation, isStation, factor, away). Row i shows the buses whose
		// lastStation is i + 1.
		List<BusState> buses = List.of(bus(1, 0, 8, 2), bus(2, 0, 8, 0), bus(3, 1, 8, 0), bus(4, 1, 5, 0), bus(5, 1, 3, 0),
				bus(6, 1, 2, 0), bus(7, 1, -1, 0), bus(7, 1, 8, 2));
		ListView list = a.findViewById(R.id.listView_result);
		BusWaitResultAdapter adapter = (BusWaitResultAdapter) list.getAdapter();
		adapter.setBusStateList(buses, comfort.name);
		// Row 0 shows 绕行 because away is 2, whatever the other fields say.
		assertMark(row(list, 0), R.id.linner_onstation, 0, "绕行", R.drawable.bus_raoxing);
		assertMark(row(list, 1), R.id.linner_onstation, 0, "到站", R.drawable.bus_shushi);
		// isStation 1 puts the mark in linnerlayout. Factor 8 is above 5, factors 5 and 3 fall in
		// 3..5, and factor 2 is at most 2.
		assertMark(row(list, 2), R.id.linnerlayout, 0, "指数:8", R.drawable.bus_shushi);
		assertMark(row(list, 3), R.id.linnerlayout, 0, "指数:5", R.drawable.bus_zhengchang);
		assertMark(row(list, 4), R.id.linnerlayout, 0, "指数:3", R.drawable.bus_zhengchang);
		assertMark(row(list, 5), R.id.linnerlayout, 0, "指数:2", R.drawable.bus_baoman);
		// Station 7 has two buses between stations. Factor -1 gives no index text, and the
		// detouring bus comes second.
		assertMark(row(list, 6), R.id.linnerlayout, 0, "", R.drawable.bus_shushi);
		assertMark(row(list, 6), R.id.linnerlayout, 1, "绕行", R.drawable.bus_raoxing);
		// The same buses shown for a plain line carry no index text at all.
		adapter.setBusStateList(buses, plain.name);
		assertMark(row(list, 2), R.id.linnerlayout, 0, "", R.drawable.bus_shushi);
	}

	private Data.Detour detour(Data.Line line) {
		// Lines are compared by identity. The result is null when the line has no detour.
		return server.data.detours.stream().filter(d -> server.data.line(d.line) == line).findFirst().orElse(null);
	}

	/** The wait as LineResultActivity builds it from the server's line. */
	private BusWaitInfo waitInfo(Data.Line line, int isUpDown, int num) {
		List<Data.Station> route = server.data.route(line, isUpDown);
		List<Map<String, String>> stations = new ArrayList<Map<String, String>>();
		List<LonLatInfo> points = new ArrayList<LonLatInfo>();
		for (Data.Station s : route) {
			// lat and lng are stored as strings, in the form "" + double writes them.
			stations.add(Map.of("stationId", s.id, "stationName", s.name, "lat", "" + s.lat, "lng", "" + s.lng));
			LonLatInfo point = new LonLatInfo();
			point.setLat("" + s.lat);
			point.setLng("" + s.lng);
			points.add(point);
		}
		BusWaitInfo info = new BusWaitInfo();
		info.setLinename(line.name);
		info.setIsUpDown(isUpDown);
		info.setStationNum(num);
		info.setStationName(route.get(num - 1).name);
		// A Gson round trip turns the maps into LineStationInfo objects by field name.
		info.setLineStationInfos(new Gson().fromJson(new Gson().toJson(stations), new TypeToken<List<LineStationInfo>>() {
		}.getType()));
		info.setLatInfos(points);
		return info;
	}

	private static void nextSecond() {
		long second = System.currentTimeMillis() / 1000;
		// Idles the looper until the epoch second changes, so two saves never share a second.
		waitFor(() -> System.currentTimeMillis() / 1000 > second);
	}

	private BusWaitResultActivity open(Data.Line line, int isUpDown, int num) {
		Intent intent = new Intent(app, BusWaitResultActivity.class).putExtra("data", new Gson().toJson(waitInfo(line, isUpDown, num)));
		return Robolectric.buildActivity(BusWaitResultActivity.class, intent).setup().get();
	}

	private static long polls() {
		// Every broadcast with this action sent so far counts as one answered poll.
		return shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
				.filter(i -> Constants.busstateupdateBroadcast.equals(i.getAction())).count();
	}

	/** Runs what makes the screen poll; returns the server's buses just before and just after the answer. */
	private List<List<Data.Bus>> poll(Data.Line line, int isUpDown, Runnable trigger) {
		long count = polls();
		// The server's bus positions depend on the time passed in, so the list is taken once
		// before the trigger and once after the answer.
		List<Data.Bus> before = server.data.buses(line, isUpDown, System.currentTimeMillis());
		trigger.run();
		waitFor(() -> polls() > count);
		return List.of(before, server.data.buses(line, isUpDown, System.currentTimeMillis()));
	}

	/** The rows show the marks of one polled bus list, and the message names its nearest bus coming. */
	private static void assertShows(BusWaitResultActivity a, List<List<Data.Bus>> polled, Data.Line line, int station) {
		StringBuilder shown = new StringBuilder();
		ListView list = a.findViewById(R.id.listView_result);
		Adapter adapter = list.getAdapter();
		// Each row contributes its marks at the station, then '|', then the marks between this
		// station and the next, then ';'.
		for (int i = 0; i < adapter.getCount(); i++)
			shown.append(texts(row(list, i).findViewById(R.id.linner_onstation))).append('|')
					.append(texts(row(list, i).findViewById(R.id.linnerlayout))).append(';');
		String message = ((TextView) a.findViewById(R.id.textView1)).getText().toString();
		assertFalse(message.endsWith("\n"));
		for (String part : message.split("\n"))
			assertTrue(message, part.endsWith(";"));
		assertTrue(shown + " / " + message, polled.stream().anyMatch(buses -> {
			StringBuilder expected = new StringBuilder();
			for (int n = 1; n <= adapter.getCount(); n++)
				for (int at = 0; at < 2; at++) {
					for (Data.Bus b : buses)
						if (b.lastStation == n && b.isStation == at)
							expected.append(b.away == 2 ? "绕行" : at == 0 ? "到站" : line.comfort && b.factor != -1 ? "指数:" + b.factor : "").append(',');
					expected.append(at == 0 ? '|' : ';');
				}
			Data.Bus nearest = null;
			// The nearest bus is the one furthest along but not past the station, ranked by
			// lastStation * 2 + isStation. For station 5, a bus at station 4 (rank 8) beats one
			// after station 3 (rank 7), and a bus after station 5 is excluded.
			for (Data.Bus b : buses)
				if ((b.lastStation < station || b.lastStation == station && b.isStation == 0)
						&& (nearest == null || b.lastStation * 2 + b.isStation > nearest.lastStation * 2 + nearest.isStation))
					nearest = b;
			return expected.toString().equals(shown.toString())
					&& (nearest == null ? message.contains("暂无") : message.split("\n")[0].contains(String.valueOf(nearest.busNo)));
		}));
	}

	private static String texts(ViewGroup group) {
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < group.getChildCount(); i++)
			b.append(((TextView) group.getChildAt(i).findViewById(R.id.text)).getText()).append(',');
		return b.toString();
	}

	private static List<String> titles(List<Data.Bus> buses) {
		return buses.stream().map(b -> b.busNo + "号车").collect(Collectors.toList());
	}

	/** Titles of the bus overlay, the last one MapDisplayActivity adds. */
	private static List<String> busMarkers(MapView mapView) {
		// Reads items until getItem throws past the end.
		ItemizedOverlay overlay = (ItemizedOverlay) mapView.getOverlays().get(mapView.getOverlays().size() - 1);
		List<String> titles = new ArrayList<String>();
		try {
			for (int i = 0;; i++)
				titles.add(overlay.getItem(i).getTitle());
		} catch (IndexOutOfBoundsException end) {
			return titles;
		}
	}

	private static TextView name(View row) {
		return row.findViewById(R.id.station_name);
	}

	private static BusState bus(int lastStation, int isStation, int factor, int away) {
		BusState bus = new BusState();
		// The bus number is set equal to the station, so each bus is told apart by where it is.
		bus.setBusNum(lastStation);
		bus.setLastStation(lastStation);
		bus.setIsStation(isStation);
		bus.setFactor(factor);
		bus.setAway(away);
		return bus;
	}

	private void assertMark(View row, int container, int index, String text, int icon) {
		View mark = ((ViewGroup) row.findViewById(container)).getChildAt(index);
		assertEquals(text, ((TextView) mark.findViewById(R.id.text)).getText().toString());
		// Compares bitmap content rather than drawable objects.
		assertTrue(((BitmapDrawable) ((ImageView) mark.findViewById(R.id.icon)).getDrawable()).getBitmap()
				.sameAs(((BitmapDrawable) app.getResources().getDrawable(icon)).getBitmap()));
	}
}
