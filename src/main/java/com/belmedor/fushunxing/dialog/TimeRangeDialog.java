/*
 * Lets the user pick a start and an end time of day on two 24-hour pickers, and hands them to a
 * listener as zero-padded "HH:mm" strings only when the start is strictly earlier than the end.
 * The check compares both picks as minutes since midnight. Two static timeChange helpers convert
 * between such minute counts and "HH:mm" text.
 */
package com.belmedor.fushunxing.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TimePicker;
import android.widget.Toast;

import com.belmedor.fushunxing.activity.R;
import com.belmedor.fushunxing.base.BaseDialog;

public class TimeRangeDialog extends BaseDialog {

	private TimePicker timePicker1;
	private TimePicker timePicker2;
	private OnConfirmListener onConfirmListener;
	/**
	 * Context given to the constructor, kept so the confirm listener can show its validation
	 * toast.
	 */
	private Context appcontext;

	public interface OnConfirmListener {
		public void onConfirmClick(String startTime, String endTime);
	}

	public TimeRangeDialog(Context context) {
		super(context);
		this.appcontext = context;
		View view = LayoutInflater.from(context).inflate(R.layout.timerview,
				null);
		this.timePicker1 = (TimePicker) view.findViewById(R.id.timePicker1);
		this.timePicker2 = (TimePicker) view.findViewById(R.id.timePicker2);
		timePicker1.setIs24HourView(true);
		timePicker2.setIs24HourView(true);
		setDialogContentView(view);
		setButton1("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Worked example: 08:30 gives 510 and 17:05 gives 1025, so the pair passes; equal
				// times fail, and so does any range crossing midnight, such as 22:00 to 02:00.
				int startMinutes = timePicker1.getCurrentHour() * 60
						+ timePicker1.getCurrentMinute();
				int endMinutes = timePicker2.getCurrentHour() * 60
						+ timePicker2.getCurrentMinute();
				// On rejection only a toast is shown; no dismiss call is made on this path.
				if (startMinutes >= endMinutes) {
					Toast.makeText(appcontext, "起始时间需小于结束时间",
							Toast.LENGTH_SHORT).show();
				} else {
					if (onConfirmListener != null) {
						// Pads single-digit parts, so hour 7 and minute 5 become "07:05", while
						// two-digit values pass through unchanged.
						String s_a = timePicker1.getCurrentHour() + "";
						if (s_a.length() == 1) {
							s_a = "0" + s_a;
						}
						String s_b = timePicker1.getCurrentMinute() + "";
						if (s_b.length() == 1) {
							s_b = "0" + s_b;
						}
						String e_a = timePicker2.getCurrentHour() + "";
						if (e_a.length() == 1) {
							e_a = "0" + e_a;
						}
						String e_b = timePicker2.getCurrentMinute() + "";
						if (e_b.length() == 1) {
							e_b = "0" + e_b;
						}
						onConfirmListener.onConfirmClick(s_a + ":" + s_b, e_a
								+ ":" + e_b);
					}
					// Reached on every valid confirm, even when no listener is set.
					TimeRangeDialog.this.dismiss();
				}
			}
		});
		setButton2("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				TimeRangeDialog.this.dismiss();
			}
		});
	}

	/**
	 * 设置起始，结束时间
	 * 
	 * @param min
	 *            HH:mm
	 * @param max
	 *            HH:mm
	 */
	public void setValues(String min, String max) {
		// Each argument must contain a colon with numeric parts on both sides, or parseInt or the
		// array index throws; start < end is not checked here.
		int minhour = Integer.parseInt(min.split(":")[0]);
		int minminute = Integer.parseInt(min.split(":")[1]);
		this.timePicker1.setCurrentHour(minhour);
		this.timePicker1.setCurrentMinute(minminute);
		int maxhour = Integer.parseInt(max.split(":")[0]);
		int maxminute = Integer.parseInt(max.split(":")[1]);
		this.timePicker2.setCurrentHour(maxhour);
		this.timePicker2.setCurrentMinute(maxminute);
	}

	public void setOnConfirmListener(OnConfirmListener onConfirmListener) {
		this.onConfirmListener = onConfirmListener;
	}

	/**
	 * Splits a minute count with / and %, so 485 becomes "08:05"; hours do not wrap, so 1500 gives
	 * "25:00".
	 */
	public static String timeChange(int or) {
		String hour = (or / 60) + "";
		if (hour.length() < 2) {
			hour = "0" + hour;
		}
		String minute = (or % 60) + "";
		if (minute.length() < 2) {
			minute = "0" + minute;
		}
		return (hour + ":" + minute);
	}

	/**
	 * Inverse of the int overload: "08:05" gives 8*60+5 = 485; the same colon and number rules as
	 * setValues apply.
	 */
	public static int timeChange(String date) {
		return Integer.parseInt(date.split(":")[0]) * 60
				+ Integer.parseInt(date.split(":")[1]);
	}
}
