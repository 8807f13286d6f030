/*
 * Shows the settings screen from an XML resource and keeps two list summaries, and the enabled
 * state of the dependent preferences, in step with stored values. The change listener is
 * registered only between onResume and onPause, so the updates also run on resume to catch changes
 * made meanwhile.
 */
package com.galtanix.talkingcommon;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;

import com.actionbarsherlock.R;
import com.actionbarsherlock.app.SherlockPreferenceActivity;
import com.galtanix.talkingcommon.sound.SettingsHelper;

/**
 * Settings activity.
 */
public class SettingsActivity extends SherlockPreferenceActivity implements
		SharedPreferences.OnSharedPreferenceChangeListener {
	private CheckBoxPreference recordLongerPref;
	private ListPreference sensitivityPref;
	private ListPreference startMethodPref;

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setTheme(R.style.Theme_Sherlock_Light_DarkActionBar);

		super.onCreate(savedInstanceState);

		addPreferencesFromResource(com.galtanix.talkingpanda.R.xml.settings);

		startMethodPref = (ListPreference) findPreference("start_recording_method");
		sensitivityPref = (ListPreference) findPreference("sensitivity_level");
		recordLongerPref = (CheckBoxPreference) findPreference("record_longer");
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void onPause() {
		super.onPause();
		getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void onResume() {
		super.onResume();
		getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
		updateRecordingPrefs();
		updateSensitivitySummary();
	}

	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		// Only the recording-method and sensitivity keys change the UI; other keys are ignored.
		if (key.equals("start_recording_method")) {
			updateRecordingPrefs();
		} else if (key.equals("sensitivity_level")) {
			updateSensitivitySummary();
		}
	}

	private void updateSensitivitySummary() {
		// getEntry gives the chosen item's display label, shown as the summary.
		sensitivityPref.setSummary(sensitivityPref.getEntry());
	}

	private void updateRecordingPrefs() {
		startMethodPref.setSummary(startMethodPref.getEntry());
		// Sensitivity and record-longer are enabled together exactly when SettingsHelper reports
		// recording enabled.
		if (SettingsHelper.isRecordingEnabled(this)) {
			sensitivityPref.setEnabled(true);
			recordLongerPref.setEnabled(true);
		} else {
			sensitivityPref.setEnabled(false);
			recordLongerPref.setEnabled(false);
		}
	}
}
