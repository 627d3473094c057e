/*
 * Drives the transfer tab of BusQueryActivity. Start and end fields are filled through
 * BusChangeChooseActivity, which stores picks as HistoryLocationInfo. Queries are then run against
 * the test server, and the result list and the BusChangeResultActivity detail screen are checked.
 * Expected schemes and stop counts are computed from server.data line orders. Every test starts
 * from the query activity and page set in @Before.
 */
package com.belmedor.fushunxing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Adapter;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.belmedor.fushunxing.activity.BusChangeChooseActivity;
import com.belmedor.fushunxing.activity.BusChangeResultActivity;
import com.belmedor.fushunxing.activity.BusQueryActivity;
import com.belmedor.fushunxing.activity.R;
import com.belmedor.fushunxing.adapter.HistoryLocationInfoAdapter;
import com.belmedor.fushunxing.fragment.BusChangeFragment;
import com.belmedor.fushunxing.info.HistoryLocationInfo;
import com.belmedor.fushunxing.util.ServerURL;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import net.tsz.afinal.FinalDb;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import busserver.Data;

/** Transfer search: BusChangeFragment (tab 换乘 of BusQueryActivity), BusChangeChooseActivity, BusChangeResultActivity. */
public class TransferTest extends AppTestBase {
	private BusQueryActivity query;
	private View page;

	@Before
	public void openTransferPage() {
		// Clicking radio2 switches the pager to the transfer page; its fragment's view then serves
		// every findViewById below.
		query = Robolectric.buildActivity(BusQueryActivity.class).setup().get();
		query.findViewById(R.id.radio2).performClick();
		page = fragment().getView();
	}

	/** Start and end from suggestions (the end chooser lists the history), swap, query, one scheme's steps. */
	@Test
	public void transferSearch() {
		Data.Station from = server.data.station("西站客运站"), to = server.data.station("南站");
		BusChangeChooseActivity chooser = choose(R.id.et_inputStart);
		// Suggestions are every station name containing the text, in the server's data order.
		assertEquals(names("西站"), suggest(chooser, "西站"));
		pick(chooser, from.name);
		assertEquals(from.name, text(R.id.et_inputStart));

		chooser = choose(R.id.et_inputEnd);
		// The start pick is already in the end chooser's history, so history is shared by both
		// fields.
		assertEquals(List.of(from.name), history(chooser));
		assertEquals(names(to.name), suggest(chooser, to.name));
		pick(chooser, to.name);
		assertEquals(to.name, text(R.id.et_inputEnd));

		// The swap button exchanges the fields: start becomes to and end becomes from, so the
		// scheme begins on the line through to.
		page.findViewById(R.id.button_change).performClick();
		assertEquals(to.name, text(R.id.et_inputStart));
		assertEquals(from.name, text(R.id.et_inputEnd));

		// each station lies on one line; the scheme rides the first to their shared station, then the second
		Data.Line first = server.data.line(server.data.passLine(to)), second = server.data.line(server.data.passLine(from));
		// The change station is the first station of the first line, in its order, that the second
		// line also serves.
		Data.Station change = server.data.station(first.stations.stream().filter(second.stations::contains).findFirst().get());
		// The stop count is the index distance along each line. For example, to at index 2 and
		// change at 5 on the first line, with change at 3 and from at 7 on the second, gives 3 + 4
		// = 7.
		int stops = Math.abs(first.stations.indexOf(change.id) - first.stations.indexOf(to.id))
				+ Math.abs(second.stations.indexOf(from.id) - second.stations.indexOf(change.id));
		ListView results = runQuery();
		assertEquals(1, results.getAdapter().getCount());
		View row = row(results, 0);
		assertEquals(first.name + "→" + second.name, ((TextView) row.findViewById(R.id.textView1)).getText().toString());
		assertEquals("换乘1次  共" + stops + "站", ((TextView) row.findViewById(R.id.textView2)).getText().toString());

		results.performItemClick(row, 0, 0);
		Intent shown = shadowOf(query).getNextStartedActivity();
		BusChangeResultActivity result = Robolectric.buildActivity(BusChangeResultActivity.class, shown).setup().get();
		// The detail header is the row's two texts joined by a newline.
		assertEquals(first.name + "→" + second.name + "\n换乘1次  共" + stops + "站",
				((TextView) result.findViewById(R.id.textView1)).getText().toString());
		List<String> steps = items(((ListView) result.findViewById(R.id.lv_changeResult)).getAdapter());
		// One change gives two numbered steps: ride the first line from to to change, then the
		// second from change to from.
		assertEquals(2, steps.size());
		assertTrue(steps.get(0), steps.get(0).startsWith("1. ") && steps.get(0).contains(to.name)
				&& steps.get(0).contains(first.name) && steps.get(0).contains(change.name));
		assertTrue(steps.get(1), steps.get(1).startsWith("2. ") && steps.get(1).contains(change.name)
				&& steps.get(1).contains(second.name) && steps.get(1).contains(from.name));
	}

	/** Query is refused with an empty field (checked first) or the same station twice, spaces ignored; nothing is sent. */
	@Test
	public void emptyAndSameStationWarnings() {
		Data.Station station = server.data.stations.get(0);
		page.findViewById(R.id.btn_query).performClick();
		assertEquals("输入的站点不能为空", ShadowToast.getTextOfLatestToast());
		// With only the end set the empty warning still comes, so emptiness is checked before
		// sameness.
		fragment().setEnd(station.name);
		page.findViewById(R.id.btn_query).performClick();
		assertEquals("输入的站点不能为空", ShadowToast.getTextOfLatestToast());
		// For a name such as 南站 this gives " 南 站"; it matches the end only once spaces are
		// removed.
		fragment().setStart(" " + station.name.charAt(0) + " " + station.name.substring(1));
		page.findViewById(R.id.btn_query).performClick();
		assertEquals("起始站点不能相同", ShadowToast.getTextOfLatestToast());
		// The query's progress dialog would be the latest dialog, so none means no request was
		// made.
		assertNull("no query started (its progress dialog)", ShadowDialog.getLatestDialog());
	}

	/** A direct ride is listed as 直达; a query without schemes, or a failed one, replaces the old rows by none. */
	@Test
	public void directEmptyAndFailedResults() {
		Data.Line line = server.data.lines.get(0);
		List<Data.Station> route = server.data.route(line, 0);
		fragment().setStart(route.get(0).name);
		fragment().setEnd(route.get(route.size() - 1).name);
		ListView results = runQuery();
		View row = row(results, 0);
		assertEquals(line.name, ((TextView) row.findViewById(R.id.textView1)).getText().toString());
		// A route of 10 stations gives "直达  共9站", since stops count the gaps between stations.
		assertEquals("直达  共" + (route.size() - 1) + "站", ((TextView) row.findViewById(R.id.textView2)).getText().toString());

		// A name with 北 appended is expected to match no station, so the query returns no schemes.
		fragment().setEnd(route.get(0).name + "北");
		assertEquals(0, runQuery().getAdapter().getCount());
		assertEquals("未查询到相关数据", ShadowToast.getTextOfLatestToast());

		// A query with rows first, so the failed query below must visibly replace them with none.
		fragment().setEnd(route.get(1).name);
		assertTrue(runQuery().getAdapter().getCount() > 0);
		// Points the app's requests at an address the test server does not serve, so the next
		// query fails.
		ServerURL.setUrls("http://127.0.0.1:1");
		assertEquals(0, runQuery().getAdapter().getCount());
		assertEquals("网络链接错误", ShadowToast.getTextOfLatestToast());
	}

	/** Chooser: empty refresh warns; a pick is kept once; cleared input lists the history newest first; a row sets the field. */
	@Test
	public void chooserHistory() {
		List<String> picks = List.of(server.data.stations.get(2).name, server.data.stations.get(5).name);
		BusChangeChooseActivity chooser = choose(R.id.et_inputEnd);
		chooser.findViewById(R.id.btn_refresh).performClick();
		assertEquals("输入框不可为空", ShadowToast.getTextOfLatestToast());
		// Picks p0 in the end chooser, then p1 and p0 again in start choosers; the repeated p0
		// must not add a second history row.
		for (String name : List.of(picks.get(0), picks.get(1), picks.get(0))) {
			suggest(chooser, name);
			pick(chooser, name);
			chooser = choose(R.id.et_inputStart);
		}
		assertEquals(2, FinalDb.create(query).findAll(HistoryLocationInfo.class).size());
		suggest(chooser, picks.get(0));
		((EditText) chooser.findViewById(R.id.editText_place)).setText("");
		// Clearing the input shows the history, with p1 first: the repeated pick of p0 did not
		// move it ahead.
		assertEquals(List.of(picks.get(1), picks.get(0)), history(chooser));
		ListView list = chooser.findViewById(R.id.listView);
		row(list, 0).performClick();
		// Lets the chooser's result reach the page before the field is read.
		advance(100);
		assertEquals(picks.get(1), text(R.id.et_inputStart));
		assertTrue(chooser.isFinishing());
	}

	/**
	 * FragmentPagerAdapter names its fragments "android:switcher:<pager id>:<position>", and the
	 * transfer page is at position 2.
	 */
	private BusChangeFragment fragment() {
		// FragmentPagerAdapter's tag for page 2
		return (BusChangeFragment) query.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.vPager + ":2");
	}

	private String text(int id) {
		return ((TextView) page.findViewById(id)).getText().toString();
	}

	/** Touches a field of the transfer page and builds the chooser it starts. */
	private BusChangeChooseActivity choose(int field) {
		// The fields open the chooser on touch rather than click, so a bare ACTION_DOWN is
		// dispatched.
		page.findViewById(field).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		return Robolectric.buildActivity(BusChangeChooseActivity.class, shadowOf(query).getNextStartedActivity()).setup().get();
	}

	/** Types into the chooser and returns the suggestions it lists. */
	private static List<String> suggest(BusChangeChooseActivity chooser, String text) {
		ListView list = chooser.findViewById(R.id.listView);
		((EditText) chooser.findViewById(R.id.editText_place)).setText(text);
		// Typing swaps the history adapter for an ArrayAdapter of suggestions, so the wait ends
		// once the suggestions are in place.
		waitFor(() -> list.getAdapter() instanceof ArrayAdapter);
		return items(list.getAdapter());
	}

	/** Picks a suggestion; the chooser tells the page and closes. */
	private static void pick(BusChangeChooseActivity chooser, String name) {
		ListView list = chooser.findViewById(R.id.listView);
		// The name must be among the current suggestions; its index is the clicked position.
		list.performItemClick(null, items(list.getAdapter()).indexOf(name), 0);
		advance(100);
		assertTrue(chooser.isFinishing());
	}

	private static List<String> history(BusChangeChooseActivity chooser) {
		Adapter adapter = ((ListView) chooser.findViewById(R.id.listView)).getAdapter();
		// Holds only while the input is empty and the list shows the history adapter.
		assertTrue(adapter instanceof HistoryLocationInfoAdapter);
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++)
			names.add(((HistoryLocationInfo) adapter.getItem(i)).getLocationName());
		return names;
	}

	/**
	 * Names in the server's data order, the order the chooser is expected to suggest them.
	 */
	private List<String> names(String part) {
		return server.data.stations.stream().map(s -> s.name).filter(n -> n.contains(part)).collect(Collectors.toList());
	}

	/** Clicks 查询 and waits for the new result list. */
	private ListView runQuery() {
		ListView results = page.findViewById(R.id.listView_result);
		// The wait compares adapter identity, so it ends only if the fragment sets a new adapter
		// for every query, even an empty or failed one.
		Adapter old = results.getAdapter();
		page.findViewById(R.id.btn_query).performClick();
		waitFor(() -> results.getAdapter() != old);
		return results;
	}
}
