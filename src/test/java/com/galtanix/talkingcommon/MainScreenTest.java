/*
 * Robolectric tests of the main screen, with native graphics so that rendered pixels can be read.
 * Each test starts the activity through ScreenTestBase. Most tests read the state back with
 * pauseAndResume, which deserializes what the activity wrote on pause, so they check what persists
 * and not only the live view. Menu picks go through the shadow activity and the latest dialog, the
 * way a user would reach them.
 */
package com.galtanix.talkingcommon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.galtanix.talkingcommon.graphics.EffectDrawable;
import com.galtanix.talkingpanda.R;
import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;


@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainScreenTest extends ScreenTestBase {
	/**
	 * Renders the face into a square bitmap the size of the view, and fails the test if
	 * drawToBitmap reports failure.
	 */
	private Bitmap render() {
		int size = activity.emoticonView.getSize();
		Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		assertTrue(activity.emoticonView.drawToBitmap(bitmap, false, 0));
		return bitmap;
	}

	/**
	 * The pixel (40, 50) that later tests check is the midpoint of the first segment, from (20,
	 * 20) to (60, 80), so it lies under the stroke. The up event repeats the last point, so it
	 * adds no length.
	 */
	private void stroke() {
		touch(MotionEvent.ACTION_DOWN, 20, 20);
		touch(MotionEvent.ACTION_MOVE, 60, 80);
		touch(MotionEvent.ACTION_MOVE, 100, 40);
		touch(MotionEvent.ACTION_UP, 100, 40);
	}

	@Test
	public void startShowsFaceAndControlsThenTheBannerAfterTwoSeconds() {
		start();
		// The name check stays in force: this build's app name is not the expected one.
		assertTrue(activity.isFinishing());
		int size = activity.emoticonView.getSize();
		// Samples a point a fifth of the way down the centre line, which must be this exact light
		// grey.
		assertEquals(0xFFE6E6E6, render().getPixel(size / 2, size / 5));
		assertTrue(((ImageView) activity.pitchButton.findViewById(R.id.action_button_image)).getDrawable() != null);
		assertFalse(activity.findViewById(R.id.save_button).isEnabled());

		LinearLayout adLayout = (LinearLayout) activity.findViewById(R.id.ad_layout);
		// idle runs the main looper on its own clock. After 1900 ms there is no banner and after
		// 2100 ms there is one, which places the delay between the two.
		idle(1900);
		assertEquals(0, adLayout.getChildCount());
		idle(200);
		assertTrue(((AdView) adLayout.getChildAt(0)).getText().toString().endsWith("loaded"));
	}

	@Test
	public void pitchPickIsKeptAcrossRestarts() {
		start();
		assertEquals(1, activity.pitchSelector.getPitch());
		activity.pitchButton.performClick();
		// Item 4 yields pitch 2, so a list position and its pitch value are not the same number.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(4);
		assertEquals(2, activity.pitchSelector.getPitch());
		// A full destroy followed by a new start shows that the pick outlives the activity
		// instance.
		controller.pause().stop().destroy();
		start();
		assertEquals(2, activity.pitchSelector.getPitch());
	}

	@Test
	public void flingOverMiddleBandCyclesEyesAlsoWithFaceTurned() throws Exception {
		start();
		float s = activity.emoticonView.getSize();
		// A left-to-right fling moves the eyes forward to 2. The reverse fling moves them back to
		// 0, passing over 1.
		fling(0.2f * s, 0.5f * s, 0.8f * s, 0.5f * s);
		assertEquals(2, pauseAndResume().e);
		fling(0.8f * s, 0.5f * s, 0.2f * s, 0.5f * s);
		EmoticonData data = pauseAndResume();
		assertEquals(0, data.e);
		// turned past 45 degrees, a downward swipe goes forward
		activity.emoticonView.updateFrame(false, 60);
		fling(0.5f * s, 0.2f * s, 0.5f * s, 0.8f * s);
		assertEquals(2, pauseAndResume().e);

		// eyes 1 is a hole
		data.e = 1;
		// applyData refuses that eyes value and leaves it to the caller.
		assertThrows(IllegalArgumentException.class, () -> activity.emoticonView.applyData(data));
	}

	@Test
	public void modeControlsSwitchModeAndStrokesShowUntilUndoOrReset() throws Exception {
		start();
		shadowOf(activity).clickMenuItem(R.id.menu_draw);
		assertEquals(activity.getString(R.string.draw_mode), ShadowToast.getTextOfLatestToast());
		stroke();
		// The pen defaults to red, so the stroke's midpoint shows red.
		assertEquals(Color.RED, render().getPixel(40, 50));
		// dh holds one entry for each finished stroke.
		assertEquals(1, pauseAndResume().dh.size());
		shadowOf(activity).clickMenuItem(R.id.menu_undo);
		// Undo removes the stroke from both the picture and the saved list.
		assertNotEquals(Color.RED, render().getPixel(40, 50));
		assertEquals(0, pauseAndResume().dh.size());
		shadowOf(activity).clickMenuItem(R.id.menu_face);
		assertEquals(activity.getString(R.string.face_mode), ShadowToast.getTextOfLatestToast());

		shadowOf(activity).clickMenuItem(R.id.menu_draw);
		stroke();
		// Reset clears the strokes as well.
		shadowOf(activity).clickMenuItem(R.id.menu_reset);
		assertEquals(0, pauseAndResume().dh.size());
	}

	@Test
	public void penColourWidthAndBackgroundPicksReachTheView() throws Exception {
		start();
		// The dialog's list positions index this array, so position 4 should give colors[4].
		int[] colors = activity.getResources().getIntArray(R.array.color_values);
		shadowOf(activity).clickMenuItem(R.id.menu_pen_color);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(4);
		shadowOf(activity).clickMenuItem(R.id.menu_background);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		shadowOf(activity).clickMenuItem(R.id.menu_pen_width);
		SeekBar slider = (SeekBar) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
		// Progress 0 still gives one density unit, and 20 gives twenty, both measured in pixels.
		slider.setProgress(0);
		float density = activity.getResources().getDisplayMetrics().density;
		assertEquals(density, activity.emoticonView.getDrawWidth(), 0.01);
		slider.setProgress(20);
		assertEquals(20 * density, activity.emoticonView.getDrawWidth(), 0.01);

		// the pen colour is kept across pause and resume
		pauseAndResume();
		assertEquals(colors[4], activity.emoticonView.getDrawColor());
		assertEquals(colors[2], activity.emoticonView.getBackgroundColor());
		// The corner pixel lies outside the face, so it shows the picked background.
		assertEquals(colors[2], render().getPixel(1, 1));
	}

	@Test
	public void effectDialogListsEffectsWithPreviewsAndAppliesThePick() throws Exception {
		start();
		shadowOf(activity).clickMenuItem(R.id.menu_effect);
		Dialog dialog = ShadowDialog.getLatestDialog();
		// The list is the first child of the first child of the dialog's content view.
		ListView list = (ListView) ((ViewGroup) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0))
				.getChildAt(0);
		// There is one row for each name in draw_effects.
		assertEquals(activity.getResources().getStringArray(R.array.draw_effects).length, list.getAdapter().getCount());
		ImageView preview = (ImageView) list.getAdapter().getView(3, null, list).findViewById(R.id.effect_item_image);
		assertTrue(preview.getDrawable() instanceof EffectDrawable);
		// Clicking a row closes the dialog and sets that effect, which then persists.
		shadowOf(list).performItemClick(3);
		assertFalse(dialog.isShowing());
		assertEquals(3, activity.emoticonView.getDrawEffect());
		pauseAndResume();
		assertEquals(3, activity.emoticonView.getDrawEffect());
	}

	@Test
	public void strokesSurvivePauseAndComeBackRescaledAtAnotherSize() throws Exception {
		start();
		activity.emoticonView.setMode(EmoticonView.MODE_DRAW);
		stroke();
		EmoticonData data = pauseAndResume();
		assertEquals(1, data.dh.size());
		RectF before = new RectF();
		// true asks for exact bounds of the curve and not only its control points.
		data.dh.get(0).path.computeBounds(before, true);
		int size = activity.emoticonView.getSize();
		controller.pause().stop().destroy();

		// New qualifiers change the screen size for the next start, so the view comes up at
		// another size.
		RuntimeEnvironment.setQualifiers("w480dp-h800dp");
		start();
		// The restored stroke should be scaled by the new size over the old one. For example, at
		// 300 growing to 450, a right edge of 100 should come back near 150, within one pixel.
		float scale = activity.emoticonView.getSize() / (float) size;
		assertNotEquals(1, scale, 0.01);
		RectF after = new RectF();
		pauseAndResume().dh.get(0).path.computeBounds(after, true);
		assertEquals(before.right * scale, after.right, 1);
		assertEquals(before.bottom * scale, after.bottom, 1);
	}

	@Test
	public void aboutDialogShowsVersionAndOpensStoreAndFacebook() {
		start();
		shadowOf(activity).clickMenuItem(R.id.menu_about);
		AlertDialog about = ShadowAlertDialog.getLatestAlertDialog();
		// The title is the app name followed by " 1.0".
		assertEquals(activity.getString(R.string.app_name) + " 1.0", shadowOf(about).getTitle().toString());
		ViewGroup layout = (ViewGroup) ((ScrollView) ((ViewGroup) about.findViewById(android.R.id.custom)).getChildAt(0))
				.getChildAt(0);
		// The text colour must differ from the layout's background, or the text could not be seen.
		assertNotEquals(((ColorDrawable) layout.getBackground()).getColor(),
				((TextView) layout.getChildAt(0)).getCurrentTextColor());

		// Children 3 and 4 each start an activity whose data string is the link they open.
		layout.getChildAt(3).performClick();
		assertEquals("market://details?id=com.galtanix.talkingpanda",
				shadowOf(activity).getNextStartedActivity().getDataString());
		layout.getChildAt(4).performClick();
		assertEquals("http://www.facebook.com/ExampleAppPage", shadowOf(activity).getNextStartedActivity().getDataString());
	}
}
