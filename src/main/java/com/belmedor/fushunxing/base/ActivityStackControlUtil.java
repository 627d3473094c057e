/*
 * Keeps one process-wide list of live activities so a running screen can be found by its class.
 * BaseActivity adds itself in onCreate and removes itself in onDestroy.
 */
package com.belmedor.fushunxing.base;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * 记录当前存在的Activity
 */
public class ActivityStackControlUtil {
	/**
	 * Created eagerly when the class loads, so getActivityStackControlUtil never returns null.
	 */
	private static ActivityStackControlUtil instance = new ActivityStackControlUtil();
	private List<Activity> activities = new ArrayList<Activity>();

	public static ActivityStackControlUtil getActivityStackControlUtil() {
		return instance;
	}

	public void addActivity(Activity activity) {
		activities.add(activity);
	}

	public void finishActivity(Activity activity) {
		activities.remove(activity);
	}

	/** 该类的Activity实例, 没有则为null */
	public Activity getActivity(Class<?> cls) {
		for (Activity activity : activities) {
			// Classes must match exactly, so a subclass instance does not match its parent's
			// class. When several match, the earliest added wins.
			if (activity.getClass() == cls)
				return activity;
		}
		return null;
	}
}
