package com.galtanix.commons.task;

import android.app.Activity;
import android.os.Handler;

/**
 * Runs tasks on an activity's UI thread after a delay.
 */
public class DelayedTasks {
	public static void runDelayed(Activity activity, long millis, Runnable task) {
		new Handler(activity.getMainLooper()).postDelayed(task, millis);
	}
}
