package com.galtanix.commons.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

/**
 * Opens, shares and hands back files and URLs through intents.
 */
public class FileOpener {
	public static void openUrl(Activity activity, String url) {
		activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}

	public static void viewFile(Activity activity, int titleId, File file, String mimeType) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(file), mimeType);
		activity.startActivity(Intent.createChooser(intent, activity.getString(titleId)));
	}

	public static void shareWithChooser(Activity activity, int titleId, File file, String mimeType) {
		activity.startActivity(Intent.createChooser(createShareIntent(file, mimeType), activity.getString(titleId)));
	}

	public static void share(Activity activity, File file, String mimeType) {
		activity.startActivity(createShareIntent(file, mimeType));
	}

	/**
	 * Hands the file back to the activity that started this one, then finishes.
	 */
	public static void openFile(Activity activity, File file) {
		activity.setResult(Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
		activity.finish();
	}

	private static Intent createShareIntent(File file, String mimeType) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType(mimeType);
		intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
		return intent;
	}
}
