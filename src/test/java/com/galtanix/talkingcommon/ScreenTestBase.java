/*
 * Shared setup for the screen tests. Before each test the microphone hears nothing and a listener
 * gathers every byte written to the speaker. After each test the activity is torn down and its
 * audio thread gets up to 2 s to end. The helpers write preferences, start the activity, advance
 * the main looper's clock, build tone patterns and touches, wait for playback to settle, and read
 * back the state saved on pause.
 */
package com.galtanix.talkingcommon;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.MotionEvent;

import com.galtanix.talkingpanda.Launch;
import com.galtanix.talkingpanda.TalkingPandaActivity;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;

import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.time.Duration;

/**
 * Starts the main screen as the app does, with a microphone that hears the samples given to
 * hear() and a speaker whose bytes are kept.
 */
public abstract class ScreenTestBase {
	protected ActivityController<TalkingPandaActivity> controller;
	protected TalkingPandaActivity activity;
	protected final ByteArrayOutputStream speaker = new ByteArrayOutputStream();
	/**
	 * The audio side writes the speaker buffer and the test thread reads it, so both lock on it.
	 */
	private final ShadowAudioTrack.OnAudioDataWrittenListener listener = (track, data, format) -> {
		synchronized (speaker) {
			speaker.write(data, 0, data.length);
		}
	};

	@Before
	public void setUpAudio() {
		// Replaces any source left over from the previous test.
		hear(new short[0]);
		ShadowAudioTrack.addAudioDataListener(listener);
	}

	@After
	public void tearDown() throws InterruptedException {
		ShadowAudioTrack.removeAudioDataListener(listener);
		if (controller != null) {
			controller.pause().stop().destroy();
			// Waits for the audio thread only after destroy has been called.
			activity.audioProcessor.join(2000);
		}
	}

	/**
	 * Takes Boolean, Integer or String values; any other type fails the String cast. commit writes
	 * at once, so the value is stored before the activity reads it.
	 */
	protected static void setting(String key, Object value) {
		android.content.SharedPreferences.Editor e = PreferenceManager
				.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit();
		if (value instanceof Boolean) {
			e.putBoolean(key, (Boolean) value);
		} else if (value instanceof Integer) {
			e.putInt(key, (Integer) value);
		} else {
			e.putString(key, (String) value);
		}
		e.commit();
	}

	protected TalkingPandaActivity start() {
		controller = Robolectric.buildActivity(TalkingPandaActivity.class).setup();
		return activity = controller.get();
	}

	/**
	 * Runs the tasks due within that span of looper time, without waiting in real time.
	 */
	protected static void idle(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	protected static void hear(short[] samples) {
		ShadowAudioRecord.setSource(new Launch.Microphone(samples));
	}

	/**
	 * @return loud 300 Hz tone and silence in turn, for the given milliseconds each.
	 */
	protected static short[] voice(int... millis) {
		int total = 0;
		for (int m : millis) {
			// There are 16 samples per millisecond at 16000 per second. For example, voice(400,
			// 300, 400) gives 6400 tone samples, 4800 zeros and 6400 tone samples.
			total += m * 16;
		}
		short[] s = new short[total];
		int pos = 0;
		for (int i = 0; i < millis.length; i++) {
			for (int j = 0; j < millis[i] * 16; j++, pos++) {
				// Even-numbered spans are tone and odd-numbered spans are silence. The phase
				// follows pos, so it carries on across spans.
				s[pos] = i % 2 == 0 ? (short) (8000 * Math.sin(2 * Math.PI * 300 * pos / 16000.0)) : 0;
			}
		}
		return s;
	}

	/**
	 * @return the samples that the speaker got, once it has had none for a while (at most 8 s).
	 */
	protected int awaitSpeaker() throws InterruptedException {
		int last = -1;
		// Polls every 100 ms, up to 80 times. It stops once the count is non-zero and unchanged
		// between two polls. The byte count is halved because each sample takes 16 bits.
		for (int i = 0; i < 80; i++) {
			Thread.sleep(100);
			int now;
			synchronized (speaker) {
				now = speaker.size() / 2;
			}
			if (now > 0 && now == last) {
				break;
			}
			last = now;
		}
		// Lets the main looper run its posted work once the sound has stopped.
		idle(5000);
		return Math.max(last, 0);
	}

	/**
	 * @return the emoticon as the activity keeps it across pause and resume.
	 */
	protected EmoticonData pauseAndResume() throws Exception {
		// Pausing makes the activity write emoticon.dat, which is read here before resuming.
		controller.pause();
		EmoticonData data;
		try (ObjectInputStream in = new ObjectInputStream(activity.openFileInput("emoticon.dat"))) {
			data = (EmoticonData) in.readObject();
		}
		controller.resume();
		return data;
	}

	protected void touch(int action, float x, float y) {
		MotionEvent e = MotionEvent.obtain(100, 100, action, x, y, 0);
		activity.emoticonView.dispatchTouchEvent(e);
		e.recycle();
	}

	/**
	 * Swipes from (x1, y1) to (x2, y2) in 30 ms.
	 */
	protected void fling(float x1, float y1, float x2, float y2) {
		long t = 1000;
		// The four events are 10 ms apart, at the start, the two thirds and the end; for example,
		// 0 to 90 passes 30 and 60.
		MotionEvent[] events = { MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x1, y1, 0),
				MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, (2 * x1 + x2) / 3, (2 * y1 + y2) / 3, 0),
				MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, (x1 + 2 * x2) / 3, (y1 + 2 * y2) / 3, 0),
				MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, x2, y2, 0) };
		for (MotionEvent e : events) {
			activity.emoticonView.dispatchTouchEvent(e);
		}
	}
}
