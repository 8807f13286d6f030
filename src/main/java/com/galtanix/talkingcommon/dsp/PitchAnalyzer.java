package com.galtanix.talkingcommon.dsp;

/**
 * Splits a sound into animation frames: the mouth is open in a frame whose loudness is over a
 * threshold, and the head tilts by the loudness, to the other side at each new opening.
 */
public class PitchAnalyzer {
	// mean absolute amplitude that opens the mouth
	static final int OPEN_LEVEL = 800;
	private static final int MAX_TILT = 12;
	private static final int FULL_LEVEL = 8000;

	private final int samplesPerFrame;
	private PitchResult result = new PitchResult(0);

	public PitchAnalyzer(int sampleRate, int frameRate) {
		samplesPerFrame = sampleRate / frameRate;
	}

	/**
	 * @return the mean absolute amplitude of samples from (inclusive) to to (exclusive).
	 */
	static int level(short[] samples, int from, int to) {
		long sum = 0;
		for (int i = from; i < to; i++) {
			sum += Math.abs(samples[i]);
		}
		return to > from ? (int) (sum / (to - from)) : 0;
	}

	public synchronized PitchResult analyze(short[] samples) {
		PitchResult r = new PitchResult((samples.length + samplesPerFrame - 1) / samplesPerFrame);
		int side = 1;
		for (int f = 0; f < r.getFrameCount(); f++) {
			int level = level(samples, f * samplesPerFrame, Math.min(samples.length, (f + 1) * samplesPerFrame));
			r.mouthOpen[f] = level > OPEN_LEVEL;
			if (r.mouthOpen[f]) {
				if (f == 0 || !r.mouthOpen[f - 1]) {
					side = -side;
				}
				r.degrees[f] = side * Math.min(MAX_TILT, level * MAX_TILT / FULL_LEVEL);
			}
		}
		result = r;
		return r;
	}

	/**
	 * @return the result for the sound last played.
	 */
	public synchronized PitchResult getPitchResult() {
		return result;
	}

	synchronized void setPitchResult(PitchResult result) {
		this.result = result;
	}
}
