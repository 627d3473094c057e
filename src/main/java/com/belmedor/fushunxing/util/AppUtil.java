/*
 * Two static helpers. One asks ActivityManager whether this process's importance is foreground.
 * The other orders dotted version names numerically, part by part.
 */
package com.belmedor.fushunxing.util;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;
import android.os.Process;

public class AppUtil {

	/** 本应用没有界面在前台时为true */
	public static boolean isApplicationBroughtToBackground(Context context) {
		ActivityManager am = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		// Finds this process by pid; if it is not in the running list at all, the method falls
		// through and reports it as backgrounded.
		for (RunningAppProcessInfo info : am.getRunningAppProcesses()) {
			if (info.pid == Process.myPid())
				return info.importance != RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
		}
		return true;
	}

	/**
	 * Compares two version names part by part as numbers, so "1.10" is above "1.9". A part counts
	 * by its leading digits ("1nothing" is 1), and a missing part is 0.
	 */
	public static int compareVersion(String a, String b) {
		String[] x = a.split("\\."), y = b.split("\\.");
		// Loops to the longer length, so "1.2" equals "1.2.0" and is below "1.2.1".
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int d = Integer.compare(versionPart(x, i), versionPart(y, i));
			if (d != 0)
				return d;
		}
		return 0;
	}

	private static int versionPart(String[] parts, int i) {
		// The regex drops everything from the first non-digit on: "3rc1" gives "3", and "rc" gives
		// "", which counts as 0.
		String digits = i < parts.length ? parts[i].replaceAll("\\D.*", "") : "";
		return digits.isEmpty() ? 0 : Integer.parseInt(digits);
	}
}
