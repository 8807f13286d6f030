package com.galtanix.talkingcommon.dsp;

import java.io.Serializable;

/**
 * The mouth state and the head's tilt for each animation frame of a sound.
 */
public class PitchResult implements Serializable {
	private static final long serialVersionUID = 1L;

	public final boolean[] mouthOpen;
	public final int[] degrees;

	public PitchResult(int frames) {
		mouthOpen = new boolean[frames];
		degrees = new int[frames];
	}

	public int getFrameCount() {
		return mouthOpen.length;
	}
}
