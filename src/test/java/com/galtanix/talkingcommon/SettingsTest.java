/*
 * Tests the settings screen, where choosing off for the start method disables the recording
 * options and summaries follow the picked values. It also tests that turning off the swipe arrows
 * changes the main screen once it resumes. Native graphics lets the arrow test read real pixels.
 */
package com.galtanix.talkingcommon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.preference.ListPreference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingsTest extends ScreenTestBase {
	/**
	 * findPreference belongs to the deprecated android.preference screens.
	 */
	@SuppressWarnings("deprecation")
	@Test
	public void startMethodOffDisablesSensitivityAndRecordLongerAndSummariesFollow() {
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		ListPreference method = (ListPreference) settings.findPreference("start_recording_method");
		ListPreference sensitivity = (ListPreference) settings.findPreference("sensitivity_level");
		assertEquals("Voice", method.getSummary());
		assertEquals("Medium", sensitivity.getSummary());

		// off disables both recording options, and going back to voice enables them again.
		method.setValue("off");
		assertEquals("Off", method.getSummary());
		assertFalse(sensitivity.isEnabled());
		assertFalse(settings.findPreference("record_longer").isEnabled());
		method.setValue("voice");
		assertTrue(sensitivity.isEnabled() && settings.findPreference("record_longer").isEnabled());
		sensitivity.setValue("high");
		assertEquals("High", sensitivity.getSummary());
	}

	/**
	 * Draws the view straight into a bitmap and samples near the left edge at mid-height, where an
	 * arrow is expected.
	 */
	private int arrowPixel() {
		int size = activity.emoticonView.getSize();
		Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		activity.emoticonView.draw(new Canvas(bitmap));
		return bitmap.getPixel(10, size / 2);
	}

	@Test
	public void swipeArrowsTurnedOffAreHiddenOnTheMainScreenOnResume() {
		start();
		int withArrows = arrowPixel();
		setting("swipe_arrows", false);
		// The setting takes effect only when the screen resumes.
		controller.pause().resume();
		assertNotEquals(withArrows, arrowPixel());
	}
}
