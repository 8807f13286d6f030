package com.galtanix.commons.task;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/**
 * Runs tasks on an activity's UI thread after a delay.
 */
public class DelayedTasks {
	public static void runDelayed(final Activity activity, long millis, final Runnable task) {
		new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
			@Override
			public void run() {
				activity.runOnUiThread(task);
			}
		}, millis);
	}
}
