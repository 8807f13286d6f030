/*
 * Tests recording and playback through the shadow microphone and speaker. A voice is played back
 * pitch-shifted, with per-frame mouth and tilt results. Silence, a recent interaction, the off
 * start method and the button start method each keep recording from starting, until it is allowed.
 */
package com.galtanix.talkingcommon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.galtanix.talkingcommon.dsp.PitchResult;
import com.galtanix.talkingpanda.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TalkingTest extends ScreenTestBase {
	/**
	 * Waits 1.5 s in real time for the audio thread to act, then requires that nothing was played
	 * or kept.
	 */
	private void assertNothingRecorded() throws InterruptedException {
		Thread.sleep(1500);
		assertEquals(0, speaker.size());
		assertEquals(0, activity.audioProcessor.getSampleCount());
	}

	@Test
	public void voiceIsPlayedBackPitchShiftedWithTheMouthOpenWhereLoud() throws Exception {
		// Pitch must be stored before start for the activity to read it.
		setting("pitch", 2);
		hear(voice(400, 300, 400));
		start();
		int played = awaitSpeaker();
		// 12 steps: an octave up, in half the samples
		assertEquals(activity.audioProcessor.getSampleCount() / 2, played);
		// the voice and the quiet between, without the silence that ended it
		assertEquals(16 * (400 + 300 + 400), activity.audioProcessor.getSampleCount());

		// 50 ms frames at double speed: 4 loud, 3 quiet, 4 loud
		PitchResult result = activity.audioProcessor.getAnalyzer().getPitchResult();
		assertEquals(11, result.getFrameCount());
		assertTrue(result.mouthOpen[0] && result.mouthOpen[3] && result.mouthOpen[7] && result.mouthOpen[10]);
		assertFalse(result.mouthOpen[4] || result.mouthOpen[5] || result.mouthOpen[6]);
		// The face tilts during voiced frames and stays level in the quiet ones.
		assertNotEquals(0, result.degrees[1]);
		assertEquals(0, result.degrees[5]);
		assertTrue(activity.findViewById(R.id.save_button).isEnabled());
	}

	@Test
	public void silenceAndVoiceRightAfterAnInteractionStartNoRecording() throws Exception {
		start();
		assertNothingRecorded();
		// Voice heard just after an interaction is ignored.
		activity.audioProcessor.markInteraction();
		hear(voice(400));
		assertNothingRecorded();

		// Advances the looper's clock past the time an interaction blocks recording.
		idle(1500);
		hear(voice(400));
		assertTrue(awaitSpeaker() > 0);
	}

	@Test
	public void startMethodOffRecordsNothing() throws Exception {
		setting("start_recording_method", "off");
		hear(voice(400));
		start();
		assertNothingRecorded();
	}

	@Test
	public void startMethodButtonRecordsOnlyFromTheRecordControl() throws Exception {
		setting("start_recording_method", "button");
		hear(voice(400));
		start();
		assertNothingRecorded();
		// With the button start method, recording begins only after this control is clicked.
		activity.findViewById(R.id.record_button).performClick();
		hear(voice(400));
		assertTrue(awaitSpeaker() > 0);
	}
}
