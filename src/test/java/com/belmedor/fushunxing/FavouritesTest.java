/*
 * Saves line and station favourites through the search pages' result screens. It then opens the
 * favourites screen for each kind and checks its rows, what a row opens, and deletion by long
 * press. The rows and the database are read side by side, so a delete must empty both.
 */
package com.belmedor.fushunxing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.ImageView;
import android.widget.ListView;

import com.belmedor.fushunxing.activity.CollectInfoActivity;
import com.belmedor.fushunxing.activity.R;
import com.belmedor.fushunxing.info.CollectLineInfo;
import com.belmedor.fushunxing.info.CollectStationInfo;
import com.belmedor.fushunxing.info.StationInfo;
import com.google.gson.Gson;

import java.util.List;

import net.tsz.afinal.FinalDb;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import busserver.Data;

/** The favourites screen (CollectInfoActivity) for lines (flag 1) and stations (flag 2). */
public class FavouritesTest extends BusQueryTestBase {

	/** Searches on the page, opens the result and taps its favourite star; returns the result's Intent. */
	private Intent saveFavourite(int page, String name) {
		Intent result = search(page(page), name);
		// Opening the result lets its requests answer before the star is tapped.
		open(result).findViewById(R.id.btn_save).performClick();
		return result;
	}

	private CollectInfoActivity openFavourites(int page, int button) {
		page(page).findViewById(button).performClick();
		Intent intent = started(busQuery);
		// Page 0 opens the screen with flag 1, and page 1 opens it with flag 2.
		assertEquals(page + 1, intent.getIntExtra("flag", 0));
		return open(intent);
	}

	private static void longPress(ListView list, int position) {
		// Calls the listener directly with a null view and the position as the id, since no row
		// view is needed.
		list.getOnItemLongClickListener().onItemLongClick(list, null, position, position);
	}

	/** Line and station favourites listed, opened, and deleted by a long press and its confirm. */
	@Test
	public void favourites() {
		Data.Line a = server.data.lines.get(0), b = server.data.lines.get(1);
		saveFavourite(0, a.name);
		Intent bResult = saveFavourite(0, b.name);
		CollectInfoActivity lines = openFavourites(0, R.id.btn_line_favour);
		assertEquals("线路收藏", text(lines.getWindow().getDecorView(), R.id.tv_title));
		ListView list = (ListView) lines.findViewById(R.id.listView_result);
		// Rows keep save order: line a first, then line b.
		assertEquals(List.of(a.name, b.name), List.of(text(row(list, 0), R.id.textView1), text(row(list, 1), R.id.textView1)));
		list.performItemClick(null, 1, 1);
		Intent opened = started(lines);
		assertEquals(b.name, opened.getStringExtra("lineName"));
		// The favourite opens the line with the same result text the search produced.
		assertEquals(bResult.getStringExtra("lineResult"), opened.getStringExtra("lineResult"));
		ImageView star = (ImageView) open(opened).findViewById(R.id.btn_save);
		// The star shows its pressed drawable, marking the line as already a favourite.
		assertEquals(R.drawable.btn_save_press, shadowOf(star.getDrawable()).getCreatedFromResId());
		longPress(list, 0);
		// Button 1 confirms the delete of row 0, which is line a.
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_generic_btn_button1).performClick();
		assertEquals(List.of(b.name), FinalDb.create(lines).findAll(CollectLineInfo.class).stream().map(CollectLineInfo::getLineName).toList());
		assertEquals(1, list.getAdapter().getCount());

		Data.Station s = server.data.station("百货大楼");
		saveFavourite(1, s.name);
		CollectInfoActivity stations = openFavourites(1, R.id.btn_station_favour);
		assertEquals("站点收藏", text(stations.getWindow().getDecorView(), R.id.tv_title));
		list = (ListView) stations.findViewById(R.id.listView_result);
		assertEquals(s.name, text(row(list, 0), R.id.textView1));
		// The second text view lists the lines passing the station, as the server reports them.
		assertEquals("途经线路:" + server.data.passLine(s), text(row(list, 0), R.id.textView2));
		list.performItemClick(null, 0, 0);
		StationInfo info = new Gson().fromJson(started(stations).getStringExtra("stationinfo"), StationInfo.class);
		assertEquals(s.id, info.getStationId());
		// lat travels as a string, so it is compared with the double's String.valueOf.
		assertEquals(String.valueOf(s.lat), info.getLat());
		longPress(list, 0);
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_generic_btn_button1).performClick();
		assertTrue(FinalDb.create(stations).findAll(CollectStationInfo.class).isEmpty());
		assertEquals(0, list.getAdapter().getCount());
	}

	/** While the delete confirm shows, the click that follows the long press opens nothing; cancel keeps the favourite. */
	@Test
	public void longPressCancelKeepsFavourite() {
		saveFavourite(0, server.data.lines.get(0).name);
		CollectInfoActivity lines = openFavourites(0, R.id.btn_line_favour);
		ListView list = (ListView) lines.findViewById(R.id.listView_result);
		longPress(list, 0);
		// The click that follows a long press must not start a screen while the confirm dialog is
		// up.
		list.performItemClick(null, 0, 0);
		assertNull(shadowOf(lines).getNextStartedActivity());
		Dialog confirm = ShadowDialog.getLatestDialog();
		// Button 2 cancels: the dialog closes and the favourite stays in both the list and the
		// database.
		confirm.findViewById(R.id.dialog_generic_btn_button2).performClick();
		assertFalse(confirm.isShowing());
		assertEquals(1, FinalDb.create(lines).findAll(CollectLineInfo.class).size());
		assertEquals(1, list.getAdapter().getCount());
	}
}
