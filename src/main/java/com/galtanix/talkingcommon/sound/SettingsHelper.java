package com.galtanix.talkingcommon.sound;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.preference.PreferenceManager;

/**
 * Reads the app's settings from the default preferences; the keys and defaults match
 * res/xml/settings.xml.
 */
public class SettingsHelper {
	public static final String START_VOICE = "voice";
	public static final String START_OFF = "off";

	private static SharedPreferences prefs(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context);
	}

	public static boolean isSoundEnabled(Context context) {
		// Every getter falls back to its default when the key was never written.
		return prefs(context).getBoolean("sound_effects", true);
	}

	/**
	 * @return voice, button or off
	 */
	public static String getStartMethod(Context context) {
		return prefs(context).getString("start_recording_method", START_VOICE);
	}

	public static boolean isRecordingEnabled(Context context) {
		// Any value but off counts, button included. A missing key reads as voice, so recording is
		// on by default.
		return !START_OFF.equals(getStartMethod(context));
	}

	/**
	 * @return low, medium or high
	 */
	public static String getSensitivity(Context context) {
		return prefs(context).getString("sensitivity_level", "medium");
	}

	public static boolean isRecordLonger(Context context) {
		return prefs(context).getBoolean("record_longer", false);
	}

	/**
	 * @return true when the swipe arrows show
	 */
	public static boolean isSwipeArrowsEnabled(Context context) {
		return prefs(context).getBoolean("swipe_arrows", true);
	}

	/**
	 * @return true when the guide lines show
	 */
	public static boolean isGuideLinesEnabled(Context context) {
		return prefs(context).getBoolean("guide_lines", true);
	}

	public static int getDrawColor(Context context) {
		return prefs(context).getInt("draw_color", Color.RED);
	}

	public static void setDrawColor(Context context, int color) {
		// commit writes before returning, so a read right after, or one after a restart, sees the
		// new colour.
		prefs(context).edit().putInt("draw_color", color).commit();
	}

	public static int getDrawEffect(Context context) {
		// The value is the index used by PaintEffects.applyEffect, where 0 is plain.
		return prefs(context).getInt("draw_effect", 0);
	}

	public static void setDrawEffect(Context context, int effect) {
		prefs(context).edit().putInt("draw_effect", effect).commit();
	}
}
