/*
 * Covers the lines page of BusQueryActivity: suggestions, search history, the line result screen
 * with its direction switch, favourite, SMS and map, and the nearby-lines screens. Expected values
 * are computed from the BusServer data, where route gives a line's stations for direction 0 or 1.
 * nearbyLines recomputes which line directions pass within 600 m of a station. Station numbers in
 * opened waits are 1-based row positions.
 */
package com.belmedor.fushunxing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.Spinner;

import com.baidu.mapapi.map.OverlayItem;
import com.belmedor.fushunxing.activity.LineNearActivity;
import com.belmedor.fushunxing.activity.LineResultActivity;
import com.belmedor.fushunxing.activity.MapDisplayActivity;
import com.belmedor.fushunxing.activity.NearLineActivity;
import com.belmedor.fushunxing.activity.BusWaitResultActivity;
import com.belmedor.fushunxing.activity.R;
import com.belmedor.fushunxing.info.BusWaitInfo;
import com.belmedor.fushunxing.info.CollectLineInfo;
import com.belmedor.fushunxing.info.HistorytLineInfo;
import com.belmedor.fushunxing.info.LineStationInfo;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import net.tsz.afinal.FinalDb;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import busserver.Data;

/** Line search, line result and nearby lines. */
public class LineSearchTest extends BusQueryTestBase {

	private static List<String> stationNames(BusWaitInfo info) {
		return info.getLineStationInfos().stream().map(LineStationInfo::getStationName).toList();
	}

	/** Suggestions (one picked), empty-input warning, search, history newest first, delete one, reopen, clear. */
	@Test
	public void lineSearch() {
		View page = page(0);
		AutoCompleteTextView keyword = (AutoCompleteTextView) page.findViewById(R.id.line_keyword);
		type(keyword, "1");
		List<String> like = new ArrayList<String>();
		for (Data.Line l : server.data.lines)
			if (l.name.contains("1"))
				like.add(l.name);
		// Suggestions are every line name containing "1", in server order.
		assertEquals(like, items(keyword.getAdapter()));
		assertTrue(keyword.isPopupShowing());
		String pickedName = like.get(like.size() - 1);
		keyword.setListSelection(like.size() - 1);
		// Completing a suggestion starts the result screen at once, without the search button.
		keyword.performCompletion();
		Intent picked = started(busQuery);
		assertEquals(pickedName, picked.getStringExtra("lineName"));
		open(picked);

		// Blank input counts as empty: it shows a toast and no screen starts.
		type(keyword, "  ");
		page.findViewById(R.id.line_btnSearch).performClick();
		assertEquals("输入的线路不能为空", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(busQuery).getNextStartedActivity());

		String other = server.data.lines.stream().filter(l -> !l.name.equals(pickedName)).findFirst().get().name;
		open(search(page, other));
		ListView list = (ListView) page.findViewById(R.id.listView_history);
		// History is newest first: the search just made sits above the picked line.
		assertEquals(List.of(other, pickedName), history(list));

		// The delete icon on row 0 removes that entry from both the list and the database.
		row(list, 0).findViewById(R.id.imageView_delete).performClick();
		assertEquals(List.of(pickedName), history(list));
		assertEquals(1, FinalDb.create(busQuery).findAll(HistorytLineInfo.class).size());

		row(list, 0).performClick();
		Intent reopened = started(busQuery);
		assertEquals(pickedName, reopened.getStringExtra("lineName"));
		// Reopening from history gives the same result text as the first search.
		assertEquals(picked.getStringExtra("lineResult"), reopened.getStringExtra("lineResult"));

		// With one name left, row 1 is the clear row, and tapping it empties both the list and the
		// database.
		row(list, 1).performClick();
		assertEquals(0, list.getAdapter().getCount());
		assertTrue(FinalDb.create(busQuery).findAll(HistorytLineInfo.class).isEmpty());
	}

	/** Stations, direction switch, favourite on/off, SMS text, map (flag 1), a station opens bus waiting. */
	@Test
	public void lineResult() {
		Data.Line line = server.data.lines.get(0);
		LineResultActivity result = open(search(page(0), line.name));
		ListView stations = (ListView) result.findViewById(R.id.lv_lineResult);
		assertEquals(line.name, text(result.getWindow().getDecorView(), R.id.tv_title));
		assertEquals(names(server.data.route(line, 0)), items(stations.getAdapter()));

		// The first change switches to direction 1.
		result.findViewById(R.id.btn_change).performClick();
		List<Data.Station> down = server.data.route(line, 1);
		assertEquals(names(down), items(stations.getAdapter()));

		FinalDb db = FinalDb.create(result);
		result.findViewById(R.id.btn_save).performClick();
		assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
		assertEquals(line.name, db.findAll(CollectLineInfo.class).get(0).getLineName());
		// A second tap on the star removes the favourite.
		result.findViewById(R.id.btn_save).performClick();
		assertEquals("取消收藏", ShadowToast.getTextOfLatestToast());
		assertTrue(db.findAll(CollectLineInfo.class).isEmpty());

		result.findViewById(R.id.btn_sms).performClick();
		Intent sms = started(result);
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		// The body describes the route shown now, direction 1, and names its last station as the
		// heading.
		assertEquals("线路号：" + line.name + "\n开往方向：" + down.get(down.size() - 1).name + "\n经过的站点：" + names(down),
				sms.getStringExtra("sms_body"));

		result.findViewById(R.id.btn_map).performClick();
		Intent mapIntent = started(result);
		assertEquals(1, mapIntent.getIntExtra("flag", 0));
		MapDisplayActivity map = open(mapIntent);
		assertEquals(line.name, text(map.getWindow().getDecorView(), R.id.tv_title));
		// The map marks the stations of the route shown now, in order.
		assertEquals(names(down), markers(map).stream().map(OverlayItem::getTitle).toList());
		// Marker points are BD-09, so the expected value goes through the same conversion.
		assertEquals(bd09(down.get(0)).getLatitudeE6(), markers(map).get(0).getPoint().getLatitudeE6());

		// Position 2 is the third station of direction 1, so the wait has direction 1 and station
		// number 3.
		stations.performItemClick(null, 2, 2);
		Intent wait = started(result);
		assertEquals(BusWaitResultActivity.class.getName(), wait.getComponent().getClassName());
		BusWaitInfo info = new Gson().fromJson(wait.getStringExtra("data"), BusWaitInfo.class);
		assertEquals(List.of(line.name, 1, 3, down.get(2).name),
				List.of(info.getLinename(), info.getIsUpDown(), info.getStationNum(), info.getStationName()));
		assertEquals(names(down), stationNames(info));

		// The second change switches back to direction 0.
		result.findViewById(R.id.btn_change).performClick();
		assertEquals(names(server.data.route(line, 0)), items(stations.getAdapter()));
	}

	/** Nearby lines to NearLineActivity, a row to bus waiting, map to LineNearActivity with its spinner. */
	@Test
	public void nearbyLines() {
		Data.Station here = server.data.station("百货大楼");
		// Sets the location the screen reads, already in BD-09.
		locateAt(here);
		page(0).findViewById(R.id.btn_line_around).performClick();
		Intent nearIntent = started(busQuery);
		NearLineActivity near = open(nearIntent);

		record Near(Data.Line line, int dir, List<Data.Station> route, int nearest) {
		}
		List<Near> expected = new ArrayList<Near>();// each line and direction with a station within the 600 m asked for
		for (Data.Line l : server.data.lines)
			for (int d = 0; d < 2; d++) {
				List<Data.Station> route = server.data.route(l, d);
				// m[i] is the distance from here to route station i, as computed by Data.distance.
				double[] m = route.stream().mapToDouble(s -> Data.distance(here.lat, here.lng, s.lat, s.lng)).toArray();
				int best = java.util.stream.IntStream.range(0, m.length).boxed().min((i, j) -> Double.compare(m[i], m[j])).get();
				// Only line directions whose nearest station lies within 600 m are kept, in server
				// order, and the rows must follow that order.
				if (m[best] <= 600)
					expected.add(new Near(l, d, route, best));
			}
		ListView rows = (ListView) near.findViewById(R.id.listView_result);
		assertEquals(expected.size(), rows.getAdapter().getCount());
		for (int k = 0; k < expected.size(); k++) {
			Near e = expected.get(k);
			assertEquals(e.line.name + "(开往:" + e.route.get(e.route.size() - 1).name + ")最近站点:" + e.route.get(e.nearest).name
					+ "|运营时间:" + e.line.hours, text(row(rows, k), R.id.tv_line) + text(row(rows, k), R.id.tv_orientation)
							+ text(row(rows, k), R.id.tv_lineinfo));
		}

		int last = expected.size() - 1;
		Near e = expected.get(last);
		rows.performItemClick(null, last, last);
		BusWaitInfo info = new Gson().fromJson(started(near).getStringExtra("data"), BusWaitInfo.class);
		// The row opens the wait at its nearest station: route index nearest, station number
		// nearest + 1.
		assertEquals(List.of(e.line.name, e.dir, e.nearest + 1), List.of(info.getLinename(), info.getIsUpDown(), info.getStationNum()));
		assertEquals(names(e.route), stationNames(info));

		near.findViewById(R.id.btn_map).performClick();
		LineNearActivity map = open(started(near));
		Spinner spinner = (Spinner) map.findViewById(R.id.tv_title);
		// Set before any selection is made, and cleared after the test.
		System.setProperty("robolectric.useRealSpinnerSelection", "true");// a selection lays out and reports as on a device
		assertEquals(expected.size(), spinner.getAdapter().getCount());
		for (int k : new int[] { 0, last }) {
			Near n = expected.get(k);
			assertEquals(n.line.name + (n.dir == 0 ? "(上行)" : "(下行)"), spinner.getAdapter().getItem(k));
			if (k > 0)
				spinner.setSelection(k);// the first entry is selected (and drawn) when the screen opens
			// Expects one marker per station plus one for the current position. The wait ends once
			// the selected line's first station heads the list.
			waitFor(() -> markers(map).size() == n.route.size() + 1 && n.route.get(0).name.equals(markers(map).get(0).getTitle()));
			// The nearest station's marker takes its own title instead of the plain station name.
			assertEquals("最近站点:" + n.route.get(n.nearest).name, markers(map).get(n.nearest).getTitle());
			assertEquals("当前位置", markers(map).get(n.route.size()).getTitle());
		}

		// the screen torn down while a row's query runs takes the query dialog with it
		ActivityController<NearLineActivity> again = Robolectric.buildActivity(NearLineActivity.class, nearIntent).setup();
		// The snapshot is taken before the row click, so the request thread that the click starts
		// is the one waited for.
		Set<Thread> before = threads();
		((ListView) again.get().findViewById(R.id.listView_result)).performItemClick(null, 0, 0);
		Dialog query = ShadowDialog.getLatestDialog();
		assertTrue(query.isShowing());
		// Destroying the screen closes the query dialog.
		again.destroy();
		assertFalse(query.isShowing());
		// Lets the request that is still running finish before the test ends.
		waitForAnswers(before);
	}

	/** HistoryLineInfoAdapter keeps the five newest searches (the oldest leaves the database); a name already kept is not added again or moved. */
	@Test
	public void historyKeepsFiveOncePerName() {
		View page = page(0);
		List<String> names = new ArrayList<String>();
		for (Data.Line l : server.data.lines.subList(0, 3)) {
			// Each of the first three lines is searched twice: first by its name with 路 removed,
			// then by its full name, six searches in all.
			names.add(l.name.replace("路", ""));
			names.add(l.name);
		}
		for (String name : names)
			open(search(page, name));
		// Only five of the six searches fit: searches 2 to 6 stay, newest first, and the first one
		// leaves.
		List<String> newest = new ArrayList<String>(names.subList(1, 6));
		Collections.reverse(newest);
		ListView list = (ListView) page.findViewById(R.id.listView_history);
		assertEquals(newest, history(list));
		FinalDb db = FinalDb.create(busQuery);
		assertEquals(5, db.findAll(HistorytLineInfo.class).size());
		// The first search is gone from the database too.
		assertTrue(db.findAllByWhere(HistorytLineInfo.class, "lineName = '" + names.get(0) + "'").isEmpty());

		// Searching a kept name again leaves both the list and the stored count as they were.
		open(search(page, names.get(1)));
		assertEquals(newest, history(list));
		assertEquals(5, db.findAll(HistorytLineInfo.class).size());
	}

	@After
	public void fakeSpinnerSelection() {
		// The property is process-wide, so it is removed after each test.
		System.clearProperty("robolectric.useRealSpinnerSelection");
	}
}
