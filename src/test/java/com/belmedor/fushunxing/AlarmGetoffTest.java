/*
 * Robolectric tests of the get-off (arrival) alarm against the test bus server. The first test
 * drives the screens from app start: it adds, shows, tunes, switches, fires and deletes an alarm.
 * The second saves alarms straight into FinalDb and checks the service's distance rule. Both move
 * the position with setLocation or AppContext.geoPoint and step time with advance. They read
 * results back from the database and from posted notifications.
 */
package com.belmedor.fushunxing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.belmedor.fushunxing.activity.AlarmGetoffActivity;
import com.belmedor.fushunxing.activity.AlarmGetoffInsertActivity;
import com.belmedor.fushunxing.activity.MainActivity;
import com.belmedor.fushunxing.activity.R;
import com.belmedor.fushunxing.info.AlarmGetoffInfo;
import com.belmedor.fushunxing.service.AlarmGetoffService;
import com.belmedor.fushunxing.util.Constants;

import java.util.List;
import java.util.stream.Stream;

import net.tsz.afinal.FinalDb;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import busserver.Data;
import busserver.Data.Line;
import busserver.Data.Station;

public class AlarmGetoffTest extends AlarmTestBase {

	/**
	 * Expected ground distance in metres, from the server data's own formula; it is compared with
	 * the distance the list shows.
	 */
	private static double metres(Station a, Station b) {
		return Data.distance(a.lat, a.lng, b.lat, b.lng);
	}

	private AlarmGetoffInfo saved(Station s) {
		// Looks the alarm up by station id as its key; null means no row is stored.
		return FinalDb.create(app).findById(s.id, AlarmGetoffInfo.class);
	}

	/** The service as the app's last startService intent starts it. */
	private void startService() {
		Intent intent = null;
		// Drains the queue of started services and keeps the last intent; at least one start is
		// required, or intent stays null and getAction throws.
		for (Intent i; (i = shadowOf(app).getNextStartedService()) != null;)
			intent = i;
		assertEquals(Constants.ALARM_GETOFF_SERVICE_ACTION, intent.getAction());
		// Builds the service from that intent and delivers one start command, because Robolectric
		// does not run a service just because startService was called.
		Robolectric.buildService(AlarmGetoffService.class, intent).create().startCommand(0, 1);
	}

	/** From the app's start add a get-off alarm, see its distance, choose the distance, switch it, get 到站提醒 on arrival, delete it. */
	@Test
	public void getOffAlarm() {
		Line line = server.data.lines.get(0);
		List<Station> route = server.data.route(line, 0);
		Station here = route.get(0), target = route.get(1);
		setLocation(here);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Waits for the main screen's location fix to reach AppContext.geoPoint before opening the
		// alarm page.
		waitFor(() -> AppContext.geoPoint != null);
		ActivityController<AlarmGetoffActivity> alarms = openAlarmRow(main.getLocalActivityManager().getCurrentActivity(), 1,
				AlarmGetoffActivity.class);
		ListView list = (ListView) alarms.get().findViewById(R.id.lv_alarm);
		assertEquals(0, list.getCount());

		alarms.get().findViewById(R.id.btn_add).performClick();
		AlarmGetoffInsertActivity insert = open(started(alarms.get()));
		// Row 1 of the listed up route is the target station.
		row(showLine(insert, line.name, route.size()), 1).performClick();
		assertEquals("添加闹铃成功", ShadowToast.getTextOfLatestToast());
		// Lets the insert screen's delayed finish run.
		advance(100);
		assertTrue(insert.isFinishing());
		assertEquals("true", saved(target).getAlarmSwitch());

		// The list is read only after pause and resume, as it stands when the user returns to the
		// page.
		alarms.pause().resume();
		View r = row(list, 0);
		assertEquals(target.name, text(r, R.id.tv_option));
		String shown = text(r, R.id.tv_distance);
		assertTrue(shown, shown.matches("距离:\\d+米"));
		// Strips every non-digit from the distance text and allows 5 m of rounding against the
		// computed gap.
		assertEquals(metres(here, target), Double.parseDouble(shown.replaceAll("\\D", "")), 5);
		assertEquals("提醒距离: " + saved(target).getDistance() + "米", text(r, R.id.tv_distance_select));
		r.findViewById(R.id.tv_distance_select_layout).performClick();
		// Picks the first offered distance; its text ends in 米, and the number alone is saved.
		String choice = pick(ShadowDialog.getLatestDialog(), 0);
		assertEquals("提醒距离: " + choice, text(row(list, 0), R.id.tv_distance_select));
		assertEquals(choice, saved(target).getDistance() + "米");
		// The chosen distance is smaller than the current gap, so the alarm must stay silent while
		// standing at the first station.
		assertTrue(metres(here, target) > Double.parseDouble(saved(target).getDistance()));
		row(list, 0).findViewById(R.id.btn_switch).performClick();
		assertEquals("false", saved(target).getAlarmSwitch());
		row(list, 0).findViewById(R.id.btn_switch).performClick();
		assertEquals("true", saved(target).getAlarmSwitch());

		startService();
		advance(5000);
		// Still outside the chosen distance after 5 s, so nothing has fired yet.
		assertTrue(notified("到站提醒").isEmpty());
		// Standing on the target makes the gap about 0, inside any chosen distance.
		setLocation(target);
		advance(5000);
		assertEquals(List.of(target.name + "到了"), notified("到站提醒"));
		// Firing saves the alarm switched off, so it fires once only.
		assertEquals("false", saved(target).getAlarmSwitch());

		row(list, 0).findViewById(R.id.tv_delete).performClick();
		confirm(ShadowDialog.getLatestDialog());
		assertEquals(0, list.getCount());
		assertNull(saved(target));
	}

	/** The service notifies every switched-on alarm strictly within its distance on the same tick, once each, saving it switched off; no fix, no check. */
	@Test
	public void getOffServiceComparesDistance() {
		List<Station> route = server.data.route(server.data.lines.get(0), 0);
		Station here = route.get(0), near = route.get(1), far = route.get(2);
		// The limit is the midpoint of the near and far gaps, so near falls inside it and far
		// outside; for example, 400 m and 900 m give 650.
		String limit = String.valueOf((int) ((metres(here, near) + metres(here, far)) / 2));
		FinalDb db = FinalDb.create(app);
		for (Station s : List.of(here, near, far)) {
			AlarmGetoffInfo info = new AlarmGetoffInfo();
			info.setStationId(s.id);
			info.setStationName(s.name);
			info.setLat(String.valueOf(s.lat));
			info.setLng(String.valueOf(s.lng));
			info.setAlarmSwitch("true");
			info.setDistance(limit);
			db.save(info);
			if (s == here) { // the same place once more, switched off
				// Re-saving the same object under another id adds a second row at here that is
				// switched off and must stay silent.
				info.setStationId("off");
				info.setAlarmSwitch("false");
				db.save(info);
			}
		}
		// Started with no location fix, so the first 5 s tick checks nothing.
		Robolectric.buildService(AlarmGetoffService.class, new Intent(Constants.ALARM_GETOFF_SERVICE_ACTION)
				.setPackage(app.getPackageName())).create().startCommand(0, 1);
		advance(5000);
		assertTrue(notified("到站提醒").isEmpty());
		// Sets the fix directly at here's position via bd09 instead of through setLocation.
		AppContext.geoPoint = bd09(here);
		advance(5000);
		// here, at gap 0, and near fire on the same tick; far and the switched-off row do not. The
		// expected list is sorted because notified sorts.
		assertEquals(Stream.of(here.name + "到了", near.name + "到了").sorted().toList(), notified("到站提醒"));
		// A further tick adds nothing, because both fired alarms were saved switched off.
		advance(5000);
		assertEquals(2, notified("到站提醒").size());
		assertEquals("false", saved(here).getAlarmSwitch());
		assertEquals("false", saved(near).getAlarmSwitch());
		assertEquals("true", saved(far).getAlarmSwitch());
	}
}
