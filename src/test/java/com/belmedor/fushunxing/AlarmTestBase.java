/*
 * Shared setup and helpers for the alarm tests. resetStatics runs before and after every test and
 * clears three statics that outlive a test in the reused sandbox: the get-on manager, the activity
 * stack list and the location fix. busComes mirrors the server's get-on rule in code. It is used
 * to pick stations whose answer stays fixed while a test runs. The other helpers drive the alarm
 * screens and dialogs and read back posted notifications.
 */
package com.belmedor.fushunxing;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.belmedor.fushunxing.activity.R;
import com.belmedor.fushunxing.base.ActivityStackControlUtil;
import com.belmedor.fushunxing.service.AlarmGetonService;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import busserver.Data.Bus;
import busserver.Data.Line;

/** Helpers of the alarm tests; resets the process-wide state the alarms keep (Robolectric reuses the sandbox). */
public abstract class AlarmTestBase extends AppTestBase {
	protected Application app;

	@Before
	@After
	public void resetStatics() throws Exception {
		app = RuntimeEnvironment.getApplication();
		// alarmManager is private, so reflection nulls it, and the next getAlarmManager builds a
		// fresh manager on the current application.
		Field manager = AlarmGetonService.class.getDeclaredField("alarmManager");
		manager.setAccessible(true);
		manager.set(null, null);
		// Clears the list in place rather than replacing it, so the singleton keeps its own
		// reference.
		Field activities = ActivityStackControlUtil.class.getDeclaredField("activities");
		activities.setAccessible(true);
		((List<?>) activities.get(ActivityStackControlUtil.getActivityStackControlUtil())).clear();
		AppContext.geoPoint = null;
	}

	/** As the server answers bus!getBusCome: a bus within len stations before stationNum, or standing at it. */
	protected boolean busComes(Line line, int isUpDown, int stationNum, int len, long millis) {
		for (Bus b : server.data.buses(line, isUpDown, millis)) {
			// away is how many stations the bus still has to go: stationNum 5 and lastStation 3
			// give 2, which counts when len is at least 2.
			int away = stationNum - b.lastStation;
			// away 0 counts only when isStation is 0; a bus already past the station, with away
			// below 0, never counts.
			if (away == 0 && b.isStation == 0 || away > 0 && away <= len)
				return true;
		}
		return false;
	}

	/** Whether the server's answer stays the same over the next 18 s (shorter than a stop, so the test's requests fall in it). */
	protected boolean answerThroughout(boolean comes, Line line, int isUpDown, int stationNum, int len) {
		// Samples every 0.5 s from 1 s before now to 18 s after; a single sample that differs from
		// comes rejects the station.
		long now = System.currentTimeMillis();
		for (long t = now - 1000; t < now + 18000; t += 500)
			if (busComes(line, isUpDown, stationNum, len, t) != comes)
				return false;
		return true;
	}

	/** A station no bus reaches within one station while the test runs (each bus marks at most two, so one of a line's is free). */
	protected int quietStation(Line line, int isUpDown) {
		// Stations are numbered from 1, matching stationNum.
		for (int n = 1; n <= line.stations.size(); n++)
			if (answerThroughout(false, line, isUpDown, n, 1))
				return n;
		throw new AssertionError("no quiet station on " + line.name);
	}

	/** Opens a row of the alarm page (AlarmFragment) of the bus tab and builds the screen it starts. */
	protected <T extends Activity> ActivityController<T> openAlarmRow(Activity busQuery, int index, Class<T> cls) {
		((RadioGroup) busQuery.findViewById(R.id.radioGroup1)).check(R.id.radio4);
		// Switching radioGroup1 to radio4 brings up the table whose children are the alarm rows.
		ViewGroup table = (ViewGroup) busQuery.findViewById(R.id.tableView_myalarm);
		// For example, index 1 clicks child 2, skipping the divider at child 1.
		table.getChildAt(index * 2).performClick();// rows and dividers alternate
		Intent intent = started(busQuery);
		// Checks that the row launched the expected screen before building that screen from the
		// same intent.
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(cls, intent).setup();
	}

	/** Types a line into the insert screen's field, asks for its stations and checks the up direction is listed. */
	protected ListView showLine(Activity insert, String lineName, int count) {
		((TextView) insert.findViewById(R.id.et_inputLine)).setText(lineName);
		insert.findViewById(R.id.btn_refresh).performClick();
		ListView list = (ListView) insert.findViewById(R.id.listView_result);
		// Waits until the adapter lists exactly count stations, the length of the up route.
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == count);
		return list;
	}

	/** Picks an entry of a SimpleListDialog and returns its text. */
	protected static String pick(Dialog dialog, int position) {
		ListView list = (ListView) dialog.findViewById(R.id.dialog_simplelist_list);
		// The entry text is returned so the caller can compare it with what the row and the
		// database show afterwards.
		String choice = (String) list.getAdapter().getItem(position);
		// Passes the row view, its position and the position as id, as a tap on the list would.
		list.performItemClick(row(list, position), position, position);
		return choice;
	}

	protected static void confirm(Dialog dialog) {
		// button1 is the confirming button of these dialogs.
		dialog.findViewById(R.id.dialog_generic_btn_button1).performClick();
	}

	/** The texts of the notifications with that title, sorted (the manager hands them back in the order of their random ids). */
	protected List<String> notified(String title) {
		List<String> texts = new ArrayList<String>();
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Matches on the title extra; the text extra becomes the list entry.
		for (Notification n : shadowOf(nm).getAllNotifications())
			if (title.equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE))))
				texts.add(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)));
		// Natural ordering makes the result independent of the order the manager returns
		// notifications in.
		texts.sort(null);
		return texts;
	}
}
