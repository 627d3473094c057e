/*
 * Robolectric tests of the get-on (waiting) alarm, which polls the test server for an approaching
 * bus. They cover the add, switch, edit and delete flow through the screens, and the manager's
 * time window and notification. They also cover replies that arrive after stop or delete, retrying
 * after a failed request, and TimeRangeDialog's validation. The manager is reached through
 * AlarmGetonService.getAlarmManager. Its polling is observed through each alarm's handler: message
 * 0 is the next queued poll.
 */
package com.belmedor.fushunxing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TimePicker;

import com.belmedor.fushunxing.activity.AlarmGetonActivity;
import com.belmedor.fushunxing.activity.AlarmGetonInsertActivity;
import com.belmedor.fushunxing.activity.BusQueryActivity;
import com.belmedor.fushunxing.activity.R;
import com.belmedor.fushunxing.dialog.TimeRangeDialog;
import com.belmedor.fushunxing.info.AlarmGetonInfo;
import com.belmedor.fushunxing.service.AlarmGetonManager;
import com.belmedor.fushunxing.service.AlarmGetonService;
import com.belmedor.fushunxing.util.ServerURL;

import java.time.LocalTime;
import java.util.List;
import java.util.Set;

import net.tsz.afinal.FinalDb;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import busserver.BusServer;
import busserver.Data.Line;
import busserver.Data.Station;

public class AlarmGetonTest extends AlarmTestBase {

	/** A line short enough that "every station before the last" is an advance the list offers (1-5), with two buses up. */
	private Line shortLine() {
		// At most six stations keeps last - 1 within the offered advances of 1 to 5; at least two
		// up buses are also required.
		for (Line l : server.data.lines)
			if (l.stations.size() <= 6 && l.upBuses.size() >= 2)
				return l;
		// Fails the test if the generated data has no such line.
		throw new AssertionError();
	}

	/** An alarm as the insert screen makes it, up direction, all day. */
	private AlarmGetonInfo alarm(Line line, int stationNum, int advance) {
		List<Station> route = server.data.route(line, 0);
		AlarmGetonInfo info = new AlarmGetonInfo();
		// stationNum is 1-based, so the route index is one less; for example, stationNum 3 uses
		// route.get(2).
		info.setStationId(route.get(stationNum - 1).id);
		info.setStationName(route.get(stationNum - 1).name);
		info.setLineName(line.name);
		info.setStationNum(stationNum);
		info.setStationCount(advance);
		// 0 is the up direction, matching route(line, 0).
		info.setIsUpDown(0);
		// The heading is the up route's last station name, which the list shows after 开往:.
		info.setOrientationInfo(route.get(route.size() - 1).name);
		// A window of 00:00 to 23:59 covers the whole day, so it never holds polling back.
		info.setStartTime("00:00");
		info.setEndTime("23:59");
		info.setAlarmSwitch(true);
		return info;
	}

	private AlarmGetonInfo saved(String stationId) {
		return FinalDb.create(app).findById(stationId, AlarmGetonInfo.class);
	}

	/** From the alarm page add a station's get-on alarm, switch it off and on, set advance stations and time range, delete it. */
	@Test
	public void getOnAlarm() {
		Line line = shortLine();
		List<Station> route = server.data.route(line, 0);
		// Built straight from its intent; row 0 of its alarm tab opens the get-on list.
		Activity busQuery = Robolectric.buildActivity(BusQueryActivity.class, new Intent(app, BusQueryActivity.class)).setup().get();
		ActivityController<AlarmGetonActivity> alarms = openAlarmRow(busQuery, 0, AlarmGetonActivity.class);
		ListView list = (ListView) alarms.get().findViewById(R.id.lv_alarm);
		assertEquals(0, list.getCount());

		alarms.get().findViewById(R.id.btn_add).performClick();
		AlarmGetonInsertActivity insert = open(started(alarms.get()));
		// Loads another line and switches it to down first, so the following load shows that a new
		// line resets the direction to up.
		Line other = server.data.lines.stream().filter(l -> l != line).findFirst().get();
		showLine(insert, other.name, server.data.route(other, 0).size());
		insert.findViewById(R.id.radio_down).performClick();// the next line opens on its up direction again
		ListView stations = showLine(insert, line.name, route.size());
		assertTrue(((RadioButton) insert.findViewById(R.id.radio_up)).isChecked());
		int num = quietStation(line, 0);// its polls answer 0: the alarm stays on
		Station station = route.get(num - 1);
		row(stations, num - 1).performClick();
		assertEquals("添加闹铃成功", ShadowToast.getTextOfLatestToast());
		advance(100);
		assertTrue(insert.isFinishing());
		// Index 0 is the only alarm the manager holds after this add.
		AlarmGetonInfo info = AlarmGetonService.getAlarmManager(app).getAlarmGetonInfo(0);
		waitFor(() -> info.getHandler().hasMessages(0));// answered 0: asks again later
		assertEquals(line.name, saved(station.id).getLineName());
		assertEquals(num, (int) saved(station.id).getStationNum());
		assertTrue(saved(station.id).getAlarmSwitch());

		alarms.pause().resume();
		View r = row(list, 0);
		assertEquals(station.name, text(r, R.id.tv_option));
		assertEquals(line.name + "  开往:" + route.get(route.size() - 1).name, text(r, R.id.tv_distance));
		assertEquals("时间:00:00-23:59", text(r, R.id.tv_time_select));
		// Switching off must both save false and drop the queued poll.
		r.findViewById(R.id.btn_switch).performClick();
		assertEquals("关闭闹铃", ShadowToast.getTextOfLatestToast());
		assertFalse(saved(station.id).getAlarmSwitch());
		assertFalse(info.getHandler().hasMessages(0));
		r.findViewById(R.id.btn_switch).performClick();
		assertTrue(saved(station.id).getAlarmSwitch());
		// Runs the main looper so the resumed alarm's first poll is sent, then waits for its reply
		// to queue the next one.
		shadowOf(Looper.getMainLooper()).idle();
		waitFor(() -> info.getHandler().hasMessages(0));

		r.findViewById(R.id.tv_stationcount_select_layout).performClick();
		// Third entry of the advance list; its text ends in 站, and the number is saved as
		// stationCount.
		String advance = pick(ShadowDialog.getLatestDialog(), 2);
		assertEquals("提前提醒:" + advance, text(row(list, 0), R.id.tv_stationcount_select));
		assertEquals(advance, saved(station.id).getStationCount() + "站");
		row(list, 0).findViewById(R.id.tv_time_select_layout).performClick();
		// Sets a 06:05 to 21:30 window; the single-digit minute must come back zero-padded in both
		// the row and the database.
		Dialog times = ShadowDialog.getLatestDialog();
		((TimePicker) times.findViewById(R.id.timePicker1)).setHour(6);
		((TimePicker) times.findViewById(R.id.timePicker1)).setMinute(5);
		((TimePicker) times.findViewById(R.id.timePicker2)).setHour(21);
		((TimePicker) times.findViewById(R.id.timePicker2)).setMinute(30);
		confirm(times);
		assertEquals("时间:06:05-21:30", text(row(list, 0), R.id.tv_time_select));
		assertEquals("06:05-21:30", saved(station.id).getStartTime() + "-" + saved(station.id).getEndTime());

		row(list, 0).findViewById(R.id.tv_delete).performClick();
		confirm(ShadowDialog.getLatestDialog());
		assertEquals(0, list.getCount());
		assertNull(saved(station.id));
		// Deleting also cancels polling, and the station stayed quiet throughout, so no 候车提醒 was
		// ever posted.
		assertFalse(info.getHandler().hasMessages(0));
		assertTrue(notified("候车提醒").isEmpty());
	}

	/** Outside its time window the manager asks nothing and looks again later; inside, a "1" notifies 候车提醒 and switches the alarm off. */
	@Test
	public void getOnPollsInsideWindowAndStopsWhenBusComes() {
		Line line = shortLine();
		int last = line.stations.size();
		// Precondition: for the next 18 s a bus is always within last - 1 stations of the last
		// stop, so any poll gets a yes.
		assertTrue(answerThroughout(true, line, 0, last, last - 1));// a bus is always somewhere before the last stop
		AlarmGetonInfo info = alarm(line, last, last - 1);
		// Chooses a window that excludes now: 13:00-23:59 before noon, otherwise 00:00-11:00. At
		// 09:30, for example, the window opens at 13:00.
		boolean morning = LocalTime.now().getHour() < 12;
		info.setStartTime(morning ? "13:00" : "00:00");
		info.setEndTime(morning ? "23:59" : "11:00");
		AlarmGetonManager manager = AlarmGetonService.getAlarmManager(app);
		manager.addNewAlarm(info);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(info.getHandler().hasMessages(0));// queued again at once: no request went out
		assertTrue(notified("候车提醒").isEmpty());

		// Widens the window on the same object the manager holds, so the next queued check sends a
		// request.
		info.setStartTime("00:00");
		info.setEndTime("23:59");
		// Moves the clock 15 s so the queued check comes due.
		advance(15000);
		waitFor(() -> !notified("候车提醒").isEmpty());
		// The notification text is the station name followed by 车到了.
		assertEquals(List.of(info.getStationName() + "车到了"), notified("候车提醒"));
		// The in-memory alarm and the saved row are both off, and no further poll is queued.
		assertFalse(info.getAlarmSwitch());
		assertFalse(saved(info.getStationId()).getAlarmSwitch());
		assertFalse(info.getHandler().hasMessages(0));
	}

	/** A reply that comes after its alarm was switched off, or deleted, asks nothing more. */
	@Test
	public void getOnReplyAfterStopOrDeleteAsksNothingMore() {
		Line line = shortLine();
		// Quiet station with an advance of 1, so every reply is 0, which would otherwise queue
		// another poll.
		AlarmGetonInfo info = alarm(line, quietStation(line, 0), 1);// its polls answer 0
		AlarmGetonManager manager = AlarmGetonService.getAlarmManager(app);
		// Threads alive before the request; this set is what waitForAnswers is given.
		Set<Thread> before = threads();
		manager.addNewAlarm(info);
		shadowOf(Looper.getMainLooper()).idle();// the request goes out
		// Stops the alarm while its request is in flight; the late reply must not queue another
		// poll.
		manager.stopAlarm(info);
		waitForAnswers(before);
		assertFalse(info.getHandler().hasMessages(0));

		before = threads();
		// Same check for delete: resume sends a fresh request, then the alarm is removed before
		// the reply.
		manager.resumeAlarm(info);
		shadowOf(Looper.getMainLooper()).idle();
		manager.removeAlarm(info);
		waitForAnswers(before);
		assertFalse(info.getHandler().hasMessages(0));
	}

	/** A request that fails leaves the alarm on and asks again after the interval. */
	@Test
	public void getOnRetriesAfterFailure() {
		BusServer gone = BusServer.start(0);
		// Points the app at a server that is stopped straight away, so every request fails.
		ServerURL.setUrls(gone.url());
		gone.stop();
		AlarmGetonInfo info = alarm(shortLine(), 1, 1);
		AlarmGetonService.getAlarmManager(app).addNewAlarm(info);
		shadowOf(Looper.getMainLooper()).idle();
		// A failed request still queues the next poll.
		waitFor(() -> info.getHandler().hasMessages(0));
		// The failure changes nothing else: the switch stays on in memory and in the database, and
		// nothing is posted.
		assertTrue(info.getAlarmSwitch());
		assertTrue(saved(info.getStationId()).getAlarmSwitch());
		assertTrue(notified("候车提醒").isEmpty());
	}

	/** TimeRangeDialog confirms only a start strictly before the end, reporting zero-padded "HH:mm"; its minute conversions invert each other. */
	@Test
	public void timeRangeNeedsStartBeforeEnd() {
		Activity activity = Robolectric.buildActivity(AlarmGetonActivity.class).setup().get();
		TimeRangeDialog dialog = new TimeRangeDialog(activity);
		String[] range = new String[2];
		dialog.setOnConfirmListener((start, end) -> {
			range[0] = start;
			range[1] = end;
		});
		dialog.show();
		// Equal times and an end before the start are both refused: a toast appears, the dialog
		// stays open and the listener is not called.
		for (String[] wrong : new String[][] { { "08:30", "08:30" }, { "18:00", "07:15" } }) {
			dialog.setValues(wrong[0], wrong[1]);
			confirm(dialog);
			assertEquals("起始时间需小于结束时间", ShadowToast.getTextOfLatestToast());
			assertTrue(dialog.isShowing());
			assertNull(range[0]);
		}
		// Unpadded input such as 7:5 is accepted and reported as 07:05.
		dialog.setValues("7:5", "7:06");
		confirm(dialog);
		assertEquals("07:05", range[0]);
		assertEquals("07:06", range[1]);
		assertFalse(dialog.isShowing());
		// Every minute of a day must survive the trip through both timeChange overloads unchanged.
		for (int m = 0; m < 24 * 60; m++)
			assertEquals(m, TimeRangeDialog.timeChange(TimeRangeDialog.timeChange(m)));
		// 9 * 60 + 5 = 545 minutes formats as 09:05.
		assertEquals("09:05", TimeRangeDialog.timeChange(9 * 60 + 5));
	}
}
