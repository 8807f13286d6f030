package com.galtanix.talkingcommon.dsp;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.SystemClock;

import com.galtanix.talkingcommon.sound.SettingsHelper;

import java.util.Arrays;

/**
 * Listens on the microphone, records what is said and plays it back pitch-shifted, posting each
 * animation frame's mouth state and tilt to the handler.
 */
public class AudioThread extends Thread {
	/**
	 * One rate for recording, playback, the saved data and the video.
	 */
	public static final int SAMPLE_RATE = 16000;
	/**
	 * A frame of the animation: arg1 is 1 with the mouth open, arg2 the tilt in degrees.
	 */
	public static final int MSG_FRAME = 1;
	/**
	 * Playback has ended; a recording exists.
	 */
	public static final int MSG_PLAYED = 2;

	private static final int MAX_SECONDS = 10;
	// after markInteraction, this long a loud block starts no recording
	private static final long INTERACTION_PAUSE = 1000;

	private final Context context;
	private final Handler handler;
	private final int frameRate;
	private final int frameSize;
	private final PitchAnalyzer analyzer;
	private final short[] buffer = new short[SAMPLE_RATE * MAX_SECONDS];

	private AudioRecord recorder;
	private volatile short[] samples = new short[0];
	private volatile short[] played = new short[0];
	private volatile int pitchSteps;
	private volatile long lastInteraction = Long.MIN_VALUE / 2;

	// guarded by this
	private boolean paused, ended, recordRequested;
	private short[] replaySamples;
	private PitchResult replayResult;
	private String startMethod;
	private int threshold, silenceFrames;

	/**
	 * @param frameRate the animation's frames a second
	 */
	public AudioThread(Context context, Handler handler, int frameRate) {
		super("AudioThread");
		this.context = context.getApplicationContext();
		this.handler = handler;
		this.frameRate = frameRate;
		this.frameSize = SAMPLE_RATE / frameRate;
		this.analyzer = new PitchAnalyzer(SAMPLE_RATE, frameRate);
		readSettings();
	}

	private synchronized void readSettings() {
		startMethod = SettingsHelper.getStartMethod(context);
		String sensitivity = SettingsHelper.getSensitivity(context);
		threshold = "high".equals(sensitivity) ? 600 : "low".equals(sensitivity) ? 3000 : 1500;
		silenceFrames = frameRate * (SettingsHelper.isRecordLonger(context) ? 15 : 6) / 10;
	}

	public PitchAnalyzer getAnalyzer() {
		return analyzer;
	}

	public int getFrameRate() {
		return frameRate;
	}

	/**
	 * @return the last recording.
	 */
	public short[] getSamples() {
		return samples;
	}

	public int getSampleCount() {
		return samples.length;
	}

	/**
	 * @return the last recording as it was played, pitch-shifted.
	 */
	public short[] getPlayedSamples() {
		return played;
	}

	public void setPitchSteps(int steps) {
		pitchSteps = steps;
	}

	/**
	 * Touches and the app's own sounds call this so that they start no recording.
	 */
	public void markInteraction() {
		lastInteraction = SystemClock.uptimeMillis();
	}

	/**
	 * The record control: the next block starts a recording.
	 */
	public synchronized void startRecording() {
		recordRequested = true;
		notifyAll();
	}

	/**
	 * Plays the samples at the current pitch, with the given result, or a new analysis when null.
	 */
	public synchronized void replay(short[] samples, PitchResult result) {
		replaySamples = samples;
		replayResult = result;
		notifyAll();
	}

	public synchronized void pauseListening() {
		paused = true;
	}

	public synchronized void resumeListening() {
		readSettings();
		paused = false;
		notifyAll();
	}

	public synchronized void end() {
		ended = true;
		notifyAll();
	}

	@Override
	public void run() {
		short[] block = new short[frameSize];
		int count = -1, silent = 0;
		while (true) {
			short[] replay;
			PitchResult result;
			boolean start;
			synchronized (this) {
				while (!ended && (paused || (SettingsHelper.START_OFF.equals(startMethod) && replaySamples == null))) {
					releaseRecorder();
					count = -1;
					waitQuietly();
				}
				if (ended) {
					break;
				}
				replay = replaySamples;
				result = replayResult;
				replaySamples = null;
				start = recordRequested;
				recordRequested = false;
			}
			if (replay != null) {
				releaseRecorder();
				count = -1;
				samples = replay;
				play(result);
				continue;
			}

			if (recorder == null) {
				int size = Math.max(AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
						AudioFormat.ENCODING_PCM_16BIT), frameSize * 8);
				recorder = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
						AudioFormat.ENCODING_PCM_16BIT, size);
				recorder.startRecording();
			}
			int n = recorder.read(block, 0, frameSize);
			if (n <= 0) {
				continue;
			}
			int level = PitchAnalyzer.level(block, 0, n);
			if (count < 0) {
				if (!start && !(SettingsHelper.START_VOICE.equals(startMethod) && level > threshold
						&& SystemClock.uptimeMillis() - lastInteraction > INTERACTION_PAUSE)) {
					continue;
				}
				count = 0;
				silent = 0;
			}
			n = Math.min(n, buffer.length - count);
			System.arraycopy(block, 0, buffer, count, n);
			count += n;
			silent = level > threshold ? 0 : silent + 1;
			if (silent >= silenceFrames || count == buffer.length) {
				// The run of silence that ended the recording is left out.
				int length = Math.max(0, count - (silent >= silenceFrames ? silent * frameSize : 0));
				count = -1;
				if (length > 0) {
					releaseRecorder();
					samples = Arrays.copyOf(buffer, length);
					play(null);
				}
			}
		}
		releaseRecorder();
	}

	private void waitQuietly() {
		try {
			wait();
		} catch (InterruptedException e) {
			ended = true;
		}
	}

	private void releaseRecorder() {
		if (recorder != null) {
			recorder.stop();
			recorder.release();
			recorder = null;
		}
	}

	/**
	 * Plays the recording pitch-shifted and posts its frames; returns once it has played out, so
	 * that the microphone does not hear it.
	 */
	private void play(PitchResult result) {
		short[] sound = shift(samples, pitchSteps);
		if (result == null) {
			result = analyzer.analyze(sound);
		} else {
			analyzer.setPitchResult(result);
		}
		played = sound;

		long start = SystemClock.uptimeMillis();
		int frames = result.getFrameCount();
		for (int f = 0; f < frames; f++) {
			handler.sendMessageAtTime(handler.obtainMessage(MSG_FRAME, result.mouthOpen[f] ? 1 : 0, result.degrees[f]),
					start + f * 1000L / frameRate);
		}
		handler.sendMessageAtTime(handler.obtainMessage(MSG_PLAYED), start + frames * 1000L / frameRate);

		byte[] pcm = new byte[sound.length * 2];
		for (int i = 0; i < sound.length; i++) {
			pcm[2 * i] = (byte) sound[i];
			pcm[2 * i + 1] = (byte) (sound[i] >> 8);
		}
		long end = System.currentTimeMillis() + sound.length * 1000L / SAMPLE_RATE;
		AudioTrack track = new AudioTrack(AudioManager.STREAM_MUSIC, SAMPLE_RATE, AudioFormat.CHANNEL_OUT_MONO,
				AudioFormat.ENCODING_PCM_16BIT, Math.max(AudioTrack.getMinBufferSize(SAMPLE_RATE,
						AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT), frameSize * 2),
				AudioTrack.MODE_STREAM);
		track.play();
		track.write(pcm, 0, pcm.length);
		try {
			Thread.sleep(Math.max(0, end - System.currentTimeMillis()));
		} catch (InterruptedException e) {
		}
		track.stop();
		track.release();
	}

	/**
	 * Resamples by 2^(steps/12): 12 steps give an octave up in half the samples.
	 */
	static short[] shift(short[] in, int steps) {
		double ratio = Math.pow(2, steps / 12.0);
		short[] out = new short[(int) (in.length / ratio)];
		for (int i = 0; i < out.length; i++) {
			double pos = i * ratio;
			int j = (int) pos;
			int a = in[j], b = j + 1 < in.length ? in[j + 1] : a;
			out[i] = (short) (a + (b - a) * (pos - j));
		}
		return out;
	}
}
