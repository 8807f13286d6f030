package com.galtanix.talkingcommon;

import com.galtanix.talkingcommon.dsp.PitchResult;
import com.galtanix.talkingcommon.graphics.DrawStep;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * What emoticon.dat and a saved .dat file hold.
 */
public class EmoticonData implements Serializable {
	private static final long serialVersionUID = 1L;

	// background colour
	public int b;
	// strokes
	public ArrayList<DrawStep> dh;
	// eyes, face, mouth
	public int e, f, m;
	// pitch level
	public int p;
	// the analyzer's result for the sound
	public PitchResult qa;
	// the view's size that the strokes were drawn at
	public int s;
	// samples
	public short[] vb;
}
