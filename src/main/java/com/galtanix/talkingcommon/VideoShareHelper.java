/*
 * Builds an about dialog for the app and holds the video file naming settings: a folder name, a
 * file prefix and a name pattern, kept in static fields for the whole process. Callers set the
 * naming with setFileNaming, save it into an instance-state Bundle with saveFileNaming and put it
 * back with restoreFileNaming after the process is recreated. getVideoFolder resolves the folder
 * under external storage. Sharing and opening a video file go through FileOpener with the MP4
 * type.
 */
package com.galtanix.talkingcommon;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.text.util.Linkify;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ScrollView;
import android.widget.TextView;

import com.galtanix.commons.util.FileOpener;
import com.galtanix.commons.util.MarketHelper;
import com.galtanix.talkingpanda.R;

import java.io.File;

public class VideoShareHelper {

	public static AlertDialog createAboutDialog(final Activity activity,
			int appNameId, int iconId, final String proPackage) {
		// Both colours fall back to a white background and black text when the theme leaves them
		// unset; the array is recycled after the last read below.
		TypedArray ta = activity.getTheme().obtainStyledAttributes(
				new int[] { android.R.attr.background,
						android.R.attr.textColorPrimary });
		LinearLayout layout = new LinearLayout(activity);
		layout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT));
		layout.setOrientation(LinearLayout.VERTICAL);
		// Index 0 is the theme background colour; the text below reads index 1, the primary text
		// colour.
		layout.setBackgroundColor(ta.getColor(0, Color.WHITE));
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.CENTER_HORIZONTAL;
		TextView tv = new TextView(activity);
		tv.setLayoutParams(params);
		tv.setText("Copyright (c) 2017 Example Studio");
		tv.setTextColor(ta.getColor(1, Color.BLACK));
		tv.setTextSize(18);
		layout.addView(tv);
		ta.recycle();
		// This one params object is shared by every later text view and button, so a change to it
		// moves all of them; each is centred with a 10-pixel top margin.
		params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.CENTER_HORIZONTAL;
		params.topMargin = 10;
		tv = new TextView(activity);
		tv.setLayoutParams(params);
		tv.setAutoLinkMask(Linkify.WEB_URLS);
		tv.setText("www.examplestudio.example");
		tv.setTextSize(18);
		layout.addView(tv);
		tv = new TextView(activity);
		tv.setLayoutParams(params);
		tv.setAutoLinkMask(Linkify.WEB_URLS);
		tv.setText("www.examplestudio.example/privacy/");
		tv.setTextSize(18);
		layout.addView(tv);
		// The upgrade button appears only when a pro package name is given, and it opens that
		// package's store page.
		if (proPackage != null) {
			Button bt = new Button(activity);
			bt.setLayoutParams(params);
			bt.setText(activity.getString(R.string.upgrade));
			bt.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					MarketHelper.openMarketPage(activity,
							proPackage);
				}
			});
			layout.addView(bt);
		}
		Button bt = new Button(activity);
		bt.setLayoutParams(params);
		bt.setCompoundDrawablePadding(4);
		bt.setCompoundDrawablesWithIntrinsicBounds(activity.getResources()
				.getDrawable(R.drawable.commons_star), null, null, null);
		bt.setText(R.string.commons_rate_it);
		bt.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				MarketHelper.rateApp(activity);
			}
		});
		layout.addView(bt);
		Button btFB = new Button(activity);
		btFB.setCompoundDrawablePadding(4);
		btFB.setCompoundDrawablesWithIntrinsicBounds(activity.getResources()
				.getDrawable(R.drawable.commons_fb), null, null, null);
		btFB.setLayoutParams(params);
		btFB.setText(R.string.commons_fb);
		btFB.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				FileOpener.openUrl(
						activity, "http://www.facebook.com/ExampleAppPage");
			}
		});
		layout.addView(btFB);

		final ScrollView sv = new ScrollView(activity);
		sv.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT));
		sv.addView(layout);

		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setIcon(iconId);
		// If the app's own package info cannot be found, the dialog simply has no title.
		try {
			PackageInfo info = activity.getPackageManager().getPackageInfo(
					activity.getPackageName(), 0);
			builder.setTitle(activity.getString(appNameId) + " "
					+ info.versionName);
		} catch (PackageManager.NameNotFoundException e) {
		}
		// A null listener still closes the dialog when the button is pressed.
		builder.setNeutralButton(R.string.commons_close, null);
		AlertDialog ad = builder.create();
		// Zero spacing lets the scroll view fill the dialog body.
		ad.setView(sv, 0, 0, 0, 0);

		return ad;
	}

	public static File getVideoFolder() {
		File folder = new File(Environment.getExternalStorageDirectory(),
				folderName);

		// The result of mkdirs is not used; the exists and isDirectory test below covers both a
		// failed create and a plain file with that name, and in either case the storage root is
		// returned instead.
		if (!folder.exists()) {
			folder.mkdirs();
		}

		// check if exists
		if (!folder.exists() || !folder.isDirectory()) {
			folder = Environment.getExternalStorageDirectory();
		}

		return folder;
	}

	public static String getFileNamePattern() {
		return fileNamePattern;
	}

	public static String getFileNamePrefix() {
		return fileNamePrefix;
	}

	public static void setFileNaming(String folderName, String fileNamePrefix,
			String fileNamePattern) {
		VideoShareHelper.folderName = folderName;
		VideoShareHelper.fileNamePrefix = fileNamePrefix;
		VideoShareHelper.fileNamePattern = fileNamePattern;
	}

	/**
	 * All three parts must be set; any null counts as unset.
	 */
	public static boolean hasFileNaming() {
		return folderName != null && fileNamePrefix != null
				&& fileNamePattern != null;
	}

	public static void openWithChooser(Activity activity, File path) {
		// Lets the user pick an app to view the file, typed as MP4 whatever its extension.
		FileOpener.viewFile(
				activity, R.string.select_app, path, "video/mp4");
	}

	public static void restoreFileNaming(Bundle savedInstanceState) {
		// Restores only when a part is missing, so naming already set in this process wins over
		// the saved copy; the saved values may themselves be null if they were never set before
		// saving.
		if (!hasFileNaming() && savedInstanceState != null) {
			setFileNaming(savedInstanceState.getString("folderName"),
					savedInstanceState.getString("fileNamePrefix"),
					savedInstanceState.getString("fileNamePattern"));
		}
	}

	public static void saveFileNaming(Bundle outState) {
		if (outState != null) {
			// These keys must match the ones read in restoreFileNaming.
			outState.putString("folderName", folderName);
			outState.putString("fileNamePrefix", fileNamePrefix);
			outState.putString("fileNamePattern", fileNamePattern);
		}
	}

	/**
	 * standalone true forces a chooser with a title; otherwise the plain share path is used.
	 */
	public static void shareVideo(Activity activity, File path,
			boolean standalone) {
		if (standalone) {
			FileOpener.shareWithChooser(
					activity, R.string.share_video_via, path, "video/mp4");
		} else {
			FileOpener.share(
					activity, path, "video/mp4");
		}
	}

	private static String folderName;
	private static String fileNamePrefix;
	private static String fileNamePattern;
}
