package com.galtanix.commons.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

/**
 * Opens an app's page in the store.
 */
public class MarketHelper {
	public static void openMarketPage(Activity activity, String packageName) {
		activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
	}

	public static void rateApp(Activity activity) {
		openMarketPage(activity, activity.getPackageName());
	}
}
