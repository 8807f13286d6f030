/*
 * Tests saving a take and the history screen that lists the saved files. record feeds 400 ms of
 * tone and waits until playback settles, so a take exists to save. save clicks a save or share
 * control and waits until the save control is enabled again. Each save writes a numbered
 * thumbnail, data file and video into the video folder. The history screen lists these files
 * newest first, and hands a picked data file back to the main screen as an activity result.
 */
package com.galtanix.talkingcommon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;

import com.galtanix.talkingcommon.dsp.PitchResult;
import com.galtanix.talkingpanda.R;

import org.jcodec.common.io.NIOUtils;
import org.jcodec.containers.mp4.demuxer.MP4Demuxer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class SaveAndHistoryTest extends ScreenTestBase {
	private File folder;

	/**
	 * The source is set before start, so the tone is there from the first reads.
	 */
	private void record() throws InterruptedException {
		hear(voice(400));
		start();
		awaitSpeaker();
		// The folder is read only after a take exists.
		folder = VideoShareHelper.getVideoFolder();
	}

	/**
	 * The control goes disabled at once. The loop then polls up to 300 times at 100 ms, about 30
	 * s, idling the main looper each time so that work posted there runs. If the save never
	 * finishes, the toast check fails.
	 */
	private void save(int button) throws InterruptedException {
		activity.findViewById(button).performClick();
		assertFalse(activity.findViewById(R.id.save_button).isEnabled());
		for (int i = 0; i < 300 && !activity.findViewById(R.id.save_button).isEnabled(); i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(activity.getString(R.string.saved), ShadowToast.getTextOfLatestToast());
	}

	private File file(String name) {
		return new File(folder, name);
	}

	private RecentHistoryActivity openHistory() {
		shadowOf(activity).clickMenuItem(R.id.menu_history);
		// History is started for a result. The test builds it from the captured intent, because
		// the shadow does not launch it.
		Intent intent = shadowOf(activity).getNextStartedActivityForResult().intent;
		return Robolectric.buildActivity(RecentHistoryActivity.class, intent).setup().get();
	}

	private void longPress(RecentHistoryActivity history, int position, int option) {
		GridView grid = (GridView) history.findViewById(R.id.grid);
		// The listener is called directly, with no view and id 0, and the option is then picked by
		// its position in the dialog.
		grid.getOnItemLongClickListener().onItemLongClick(grid, null, position, 0);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(option);
	}

	/**
	 * This is the pause, result, resume order in which a result reaches an activity coming back to
	 * the front.
	 */
	private void returnToMainScreen(Intent result) {
		controller.pause();
		shadowOf(activity).receiveResult(new Intent(activity, RecentHistoryActivity.class), Activity.RESULT_OK, result);
		controller.resume();
	}

	@Test
	public void saveWritesNumberedThumbnailDataAndVideoAndShareSendsTheVideo() throws Exception {
		record();
		save(R.id.save_button);
		// The first save takes number 0001.
		assertTrue(file("panda0001.thm").exists() && file("panda0001.dat").exists());
		MP4Demuxer mp4 = MP4Demuxer.createMP4Demuxer(NIOUtils.readableChannel(file("panda0001.mp4")));
		PitchResult result = activity.audioProcessor.getAnalyzer().getPitchResult();
		// The video has one frame per pitch-analysis frame, and its audio lasts as long as the
		// played samples at 16000 per second.
		assertEquals(result.getFrameCount(), mp4.getVideoTracks().get(0).getMeta().getTotalFrames());
		assertEquals(activity.audioProcessor.getPlayedSamples().length / 16000.0,
				mp4.getAudioTracks().get(0).getMeta().getTotalDuration(), 0.001);

		// Sharing also saves, as number 0002, and then sends the new video.
		save(R.id.share_button);
		assertTrue(file("panda0002.thm").exists() && file("panda0002.dat").exists());
		Intent sent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, sent.getAction());
		assertEquals(Uri.fromFile(file("panda0002.mp4")), sent.getParcelableExtra(Intent.EXTRA_STREAM));
	}

	@Test
	public void historyListsNewestFirstOpensAndSharesVideosAndDeletes() throws Exception {
		record();
		RecentHistoryActivity history = openHistory();
		// With nothing saved, the empty view shows.
		assertEquals(View.VISIBLE, history.findViewById(android.R.id.empty).getVisibility());

		save(R.id.save_button);
		save(R.id.save_button);
		history = openHistory();
		GridView grid = (GridView) history.findViewById(R.id.grid);
		assertEquals(2, grid.getAdapter().getCount());
		// Position 0 holds the newest save.
		assertEquals("panda0002.thm", ((File) grid.getAdapter().getItem(0)).getName());

		// Options 1 and 2 start a wrapper intent, and the real view or send intent is carried in
		// EXTRA_INTENT.
		longPress(history, 1, 1);
		Intent view = shadowOf(history).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(Uri.fromFile(file("panda0001.mp4")), view.getData());
		longPress(history, 1, 2);
		Intent share = shadowOf(history).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Uri.fromFile(file("panda0001.mp4")), share.getParcelableExtra(Intent.EXTRA_STREAM));

		// Option 3 asks for confirmation. Confirming deletes all three files of that save and
		// shrinks the grid to one item.
		longPress(history, 0, 3);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle(0);
		assertFalse(file("panda0002.thm").exists() || file("panda0002.dat").exists() || file("panda0002.mp4").exists());
		assertEquals(1, grid.getAdapter().getCount());

		// Opening a save whose video is gone shows video_error and starts nothing.
		file("panda0001.mp4").delete();
		longPress(history, 0, 1);
		assertEquals(history.getString(R.string.video_error), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void openingSavedDataBringsBackItsFaceStrokesPitchAndSound() throws Exception {
		record();
		float s = activity.emoticonView.getSize();
		// The fling sets eyes 2, which the restore is later checked for.
		fling(0.2f * s, 0.5f * s, 0.8f * s, 0.5f * s);
		activity.emoticonView.setMode(EmoticonView.MODE_DRAW);
		touch(MotionEvent.ACTION_DOWN, 20, 20);
		touch(MotionEvent.ACTION_MOVE, 60, 80);
		touch(MotionEvent.ACTION_UP, 60, 80);
		activity.pitchSelector.setPitch(-2);
		save(R.id.save_button);
		// Reset and pitch 0 make a successful restore visible.
		shadowOf(activity).clickMenuItem(R.id.menu_reset);
		activity.pitchSelector.setPitch(0);
		// Records how many speaker bytes exist before the restore, so that new sound can be told
		// apart.
		int played = speaker.size();

		RecentHistoryActivity history = openHistory();
		GridView grid = (GridView) history.findViewById(R.id.grid);
		// Tapping an item finishes history with the data file as its result.
		grid.performItemClick(null, 0, 0);
		assertTrue(history.isFinishing());
		returnToMainScreen(shadowOf(history).getResultIntent());
		EmoticonData data = pauseAndResume();
		assertEquals(2, data.e);
		assertEquals(1, data.dh.size());
		assertEquals(-2, activity.pitchSelector.getPitch());
		// Loading also plays the saved sound. The loop waits up to 5 s for the speaker to grow.
		for (int i = 0; i < 50 && speaker.size() <= played; i++) {
			Thread.sleep(100);
		}
		assertTrue(speaker.size() > played);

		// a damaged file is refused and the screen stays as it was
		File damaged = file("panda0009.dat");
		// Three bytes cannot be deserialized into saved data.
		try (FileOutputStream out = new FileOutputStream(damaged)) {
			out.write(new byte[] { 1, 2, 3 });
		}
		returnToMainScreen(new Intent().setData(Uri.fromFile(damaged)));
		assertEquals(activity.getString(R.string.data_error), ShadowToast.getTextOfLatestToast());
		// The failed load left the one restored stroke in place.
		assertEquals(1, pauseAndResume().dh.size());
	}
}
