/*
 * Base for tests that start on BusQueryActivity. Each test opens the activity fresh and lets its
 * first requests answer. Afterwards the static location is cleared so the next test starts without
 * one. The helpers find ViewPager pages by fragment tag, type and search in a page's field, and
 * read history lists, station names and map markers.
 */
package com.belmedor.fushunxing;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Adapter;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;

import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.OverlayItem;
import com.belmedor.fushunxing.activity.BusQueryActivity;
import com.belmedor.fushunxing.activity.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;

import busserver.Data;

/** BusQueryActivity (tab 1) with its fragments, and the steps of its search screens. */
public abstract class BusQueryTestBase extends AppTestBase {
	protected BusQueryActivity busQuery;

	@Before
	public void openBusQuery() {
		busQuery = Robolectric.buildActivity(BusQueryActivity.class).setup().get();
		waitFor(() -> true);
	}

	@After
	public void forgetLocation() {
		// AppContext.geoPoint is static and would otherwise carry over into later tests.
		AppContext.geoPoint = null;
	}

	/** The view of the ViewPager's page (0 lines, 1 stations). */
	protected View page(int position) {
		// FragmentPagerAdapter tags its fragments as "android:switcher:<pager id>:<position>".
		return busQuery.getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.vPager + ":" + position).getView();
	}

	/** Types into a search field and waits for the suggestions it asks for. */
	protected static void type(AutoCompleteTextView keyword, String text) {
		Adapter before = keyword.getAdapter();
		keyword.setText(text);
		// If the old adapter already lists the text, no new suggestions need to arrive, so either
		// condition ends the wait.
		waitFor(() -> keyword.getAdapter() != before || items(before).contains(text));
	}

	/** Types into the page's field, taps search and returns the Intent the page starts. */
	protected Intent search(View page, String text) {
		type((AutoCompleteTextView) page.findViewById(R.id.line_keyword), text);
		page.findViewById(R.id.line_btnSearch).performClick();
		return started(busQuery);
	}

	/** The names a history list shows above its clear row. */
	protected static List<String> history(ListView list) {
		List<String> names = new ArrayList<String>();
		// The last row is the clear row, so the loop stops one short of the count.
		for (int i = 0; i < list.getAdapter().getCount() - 1; i++)
			names.add(text(row(list, i), R.id.textView1));
		return names;
	}

	protected static List<String> names(List<Data.Station> stations) {
		List<String> list = new ArrayList<String>();
		for (Data.Station s : stations)
			list.add(s.name);
		return list;
	}

	/** A location fix at a station, as AppContext keeps it (BD-09). */
	protected static void locateAt(Data.Station station) {
		AppContext.geoPoint = bd09(station);
	}

	/** The marked items of the map's station overlay. */
	protected static List<OverlayItem> markers(Activity map) {
		List<OverlayItem> list = new ArrayList<OverlayItem>();
		// Only the first ItemizedOverlay that yields items is read. An empty overlay leaves the
		// list empty, so the next one is tried.
		for (Object overlay : ((MapView) map.findViewById(R.id.mapview)).getOverlays())
			if (overlay instanceof ItemizedOverlay && list.isEmpty())
				try {
					// getItem past the end throws IndexOutOfBoundsException, and that exception
					// ends the loop.
					for (int i = 0;; i++)
						list.add(((ItemizedOverlay) overlay).getItem(i));
				} catch (IndexOutOfBoundsException end) {
				}
		return list;
	}
}
