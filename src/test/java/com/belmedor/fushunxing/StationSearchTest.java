/*
 * Drives the station page (page 1) of the bus query screen against the test server and checks each
 * screen against answers computed from server.data. It covers station search, suggestions,
 * history, the station result with its favourite, SMS and map actions, nearby stations and error
 * toasts. Intents are taken with started(...) and only become activities through open(...). A
 * station reaches history only when its result activity is opened.
 */
package com.belmedor.fushunxing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;

import com.baidu.mapapi.map.OverlayItem;
import com.belmedor.fushunxing.activity.LineResultActivity;
import com.belmedor.fushunxing.activity.MapDisplayActivity;
import com.belmedor.fushunxing.activity.NearStationActivity;
import com.belmedor.fushunxing.activity.R;
import com.belmedor.fushunxing.activity.StationResultActivity;
import com.belmedor.fushunxing.info.CollectStationInfo;
import com.belmedor.fushunxing.info.HistoryStationInfo;
import com.belmedor.fushunxing.info.StationInfo;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import net.tsz.afinal.FinalDb;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProgressDialog;
import org.robolectric.shadows.ShadowToast;

import busserver.Data;

/** Station search, station result and nearby stations. */
public class StationSearchTest extends BusQueryTestBase {

	/**
	 * The station travels as Gson JSON in the "stationinfo" extra, so it is parsed back the same
	 * way.
	 */
	private static StationInfo station(Intent intent) {
		return new Gson().fromJson(intent.getStringExtra("stationinfo"), StationInfo.class);
	}

	/** Station names found by the text, in the server's data order. */
	private List<String> containing(String text) {
		List<String> list = new ArrayList<String>();
		for (Data.Station s : server.data.stations)
			if (s.name.contains(text))
				list.add(s.name);
		return list;
	}

	/** Suggestions (one picked: one hit opens the result), several hits open the pick list, empty-input warning, history. */
	@Test
	public void stationSearch() {
		View page = page(1);
		AutoCompleteTextView keyword = (AutoCompleteTextView) page.findViewById(R.id.line_keyword);
		type(keyword, "医院");
		List<String> hits = containing("医院");
		assertEquals(hits, items(keyword.getAdapter()));
		// The first hit's name matches only itself, so completing it gives exactly one hit and
		// opens the result at once instead of the pick list.
		assertEquals(List.of(hits.get(0)), containing(hits.get(0)));
		keyword.setListSelection(0);
		keyword.performCompletion();
		Intent single = started(busQuery);
		assertEquals(server.data.passLine(server.data.station(hits.get(0))), station(single).getPassLine());
		open(single);

		type(keyword, "医院");
		page.findViewById(R.id.line_btnSearch).performClick();
		waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
				&& ShadowDialog.getLatestDialog().findViewById(R.id.dialog_simplelist_list) != null);
		ListView pick = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_simplelist_list);
		assertEquals(hits, items(pick.getAdapter()));
		// Position 1 picks the second hit, so the data must hold at least two stations containing
		// 医院.
		pick.performItemClick(null, 1, 1);
		Intent picked = started(busQuery);
		assertEquals(hits.get(1), station(picked).getStationName());
		open(picked);

		// A single space counts as empty input: the text is trimmed before the check, and nothing
		// is started.
		type(keyword, " ");
		page.findViewById(R.id.line_btnSearch).performClick();
		assertEquals("输入的站点不能为空", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(busQuery).getNextStartedActivity());

		ListView list = (ListView) page.findViewById(R.id.listView_history);
		// History is newest first: hits[0] was opened first and hits[1] second, giving [hits[1],
		// hits[0]].
		assertEquals(List.of(hits.get(1), hits.get(0)), history(list));
		// This intent is taken but not opened, so history keeps its order for the delete below.
		row(list, 1).performClick();
		assertEquals(hits.get(0), station(started(busQuery)).getStationName());
		row(list, 0).findViewById(R.id.imageView_delete).performClick();
		assertEquals(List.of(hits.get(0)), history(list));
		// With one entry left, row 1 is the row after the last entry; clicking it empties both the
		// list and the HistoryStationInfo table.
		row(list, 1).performClick();
		assertEquals(0, list.getAdapter().getCount());
		assertTrue(FinalDb.create(busQuery).findAll(HistoryStationInfo.class).isEmpty());
	}

	/** The lines through the station, favourite on/off, SMS, map (flag 2), a line opens its result. */
	@Test
	public void stationResult() {
		Data.Station station = server.data.station("百货大楼");
		StationResultActivity result = open(search(page(1), station.name));
		assertEquals(station.name, text(result.getWindow().getDecorView(), R.id.tv_top));
		ListView lines = (ListView) result.findViewById(R.id.lv_stationResult);
		// passLine is a comma-separated string of line names, and the result lists them in that
		// order.
		List<String> through = Arrays.asList(server.data.passLine(station).split(","));
		assertEquals(through, items(lines.getAdapter()));

		FinalDb db = FinalDb.create(result);
		// The save button toggles the favourite: the first click stores the station with its pass
		// lines, the second removes it.
		result.findViewById(R.id.btn_save).performClick();
		assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
		CollectStationInfo saved = db.findAll(CollectStationInfo.class).get(0);
		assertEquals(station.id, saved.getStationId());
		assertEquals(server.data.passLine(station), saved.getPassLines());
		result.findViewById(R.id.btn_save).performClick();
		assertEquals("取消收藏", ShadowToast.getTextOfLatestToast());
		assertTrue(db.findAll(CollectStationInfo.class).isEmpty());

		result.findViewById(R.id.btn_sms).performClick();
		assertEquals("站点：" + station.name + "-附近的线路：\n" + server.data.passLine(station),
				started(result).getStringExtra("sms_body"));

		result.findViewById(R.id.btn_map).performClick();
		Intent mapIntent = started(result);
		assertEquals(2, mapIntent.getIntExtra("flag", 0));
		MapDisplayActivity map = open(mapIntent);
		assertEquals(station.name, markers(map).get(0).getTitle());
		// Only the longitude is compared, after converting the station with bd09 as the map does.
		assertEquals(bd09(station).getLongitudeE6(), markers(map).get(0).getPoint().getLongitudeE6());

		// Position 1 opens the second line through the station, with its name in "lineName".
		lines.performItemClick(null, 1, 1);
		Intent line = started(result);
		assertEquals(LineResultActivity.class.getName(), line.getComponent().getClassName());
		assertEquals(through.get(1), line.getStringExtra("lineName"));
	}

	/** Nearby stations to NearStationActivity, a row to the station's result, the map (flag 2) with them all. */
	@Test
	public void nearbyStations() {
		Data.Station here = server.data.station("百货大楼");
		locateAt(here);
		page(1).findViewById(R.id.btn_station_around).performClick();
		NearStationActivity near = open(started(busQuery));
		// The expected rows are every station within 600 of here by Data.distance, nearest first;
		// here itself has distance 0 and comes first.
		List<Data.Station> within = new ArrayList<Data.Station>();
		for (Data.Station s : server.data.stations)
			if (Data.distance(here.lat, here.lng, s.lat, s.lng) <= 600)
				within.add(s);
		within.sort((a, b) -> Double.compare(Data.distance(here.lat, here.lng, a.lat, a.lng),
				Data.distance(here.lat, here.lng, b.lat, b.lng)));
		ListView rows = (ListView) near.findViewById(R.id.listView_result);
		assertEquals(within.size(), rows.getAdapter().getCount());
		for (int i = 0; i < within.size(); i++) {
			assertEquals(within.get(i).name, text(row(rows, i), R.id.tv_station));
			assertEquals("途经线路:" + server.data.passLine(within.get(i)), text(row(rows, i), R.id.tv_stationinfo));
		}

		rows.performItemClick(null, 0, 0);
		assertEquals(within.get(0).id, station(started(near)).getStationId());

		near.findViewById(R.id.btn_map).performClick();
		Intent mapIntent = started(near);
		assertEquals(2, mapIntent.getIntExtra("flag", 0));
		List<OverlayItem> markers = markers(open(mapIntent));
		// The map markers follow the same nearest-first order as the list rows.
		assertEquals(names(within), markers.stream().map(OverlayItem::getTitle).toList());
	}

	/** StationResultActivity keeps a station in history once; HistoryStationInfoAdapter keeps the five newest. */
	@Test
	public void historyKeepsFiveOncePerName() {
		View page = page(1);
		List<String> names = new ArrayList<String>();
		// Takes the first six stations whose name matches no other station, so each search opens
		// its result directly; fewer than six would make subList throw.
		for (Data.Station s : server.data.stations)
			if (containing(s.name).size() == 1 && names.size() < 6)
				names.add(s.name);
		for (String name : names)
			open(search(page, name));
		// Opening names[2] again neither adds a second row nor moves it forward. After six opens,
		// newest first is [n5..n0]; keeping five drops n0, leaving [n5, n4, n3, n2, n1].
		open(search(page, names.get(2)));
		List<String> newest = new ArrayList<String>(names.subList(1, 6));
		Collections.reverse(newest);
		assertEquals(newest, history((ListView) page.findViewById(R.id.listView_history)));
		FinalDb db = FinalDb.create(busQuery);
		assertEquals(5, db.findAll(HistoryStationInfo.class).size());
		assertTrue(db.findAllByWhere(HistoryStationInfo.class, "stationName = '" + names.get(0) + "'").isEmpty());
	}

	/** Search errors on both pages only warn: nothing found, the server out of reach, nearby search without a location fix. */
	@Test
	public void searchErrorsOnlyWarn() {
		// "99" is neither a line nor part of any station name, so both pages find nothing.
		assertNull(server.data.line("99"));
		assertTrue(containing("99").isEmpty());
		for (int p = 0; p < 2; p++) {
			type((AutoCompleteTextView) page(p).findViewById(R.id.line_keyword), "99");
			page(p).findViewById(R.id.line_btnSearch).performClick();
			waitFor(() -> "未查询到相关数据".equals(ShadowToast.getTextOfLatestToast()));
			// Clears the toast so the next wait cannot pass on the previous message.
			ShadowToast.reset();
		}
		// The field still holds "99", so each click now sends a request that fails and must also
		// close its progress dialog.
		server.stop();
		for (int p = 0; p < 2; p++) {
			page(p).findViewById(R.id.line_btnSearch).performClick();
			waitFor(() -> "网络链接错误".equals(ShadowToast.getTextOfLatestToast()));
			assertFalse(ShadowProgressDialog.getLatestDialog().isShowing());
			ShadowToast.reset();
		}
		// locateAt was never called here, so both nearby buttons only toast and start nothing.
		for (int id : new int[] { R.id.btn_line_around, R.id.btn_station_around }) {
			busQuery.findViewById(id).performClick();
			assertEquals("定位失败", ShadowToast.getTextOfLatestToast());
		}
		assertNull(shadowOf(busQuery).getNextStartedActivity());
	}
}
