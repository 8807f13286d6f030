package com.galtanix.talkingcommon.graphics;

import java.io.Serializable;

/**
 * One finished stroke: its own copy of the path, the pen and the face's rotation when drawn.
 */
public class DrawStep implements Serializable {
	private static final long serialVersionUID = 1L;

	public final SerializablePath path;
	public final int color;
	public final float width;
	public final int effect;
	public final float degrees;

	public DrawStep(SerializablePath path, int color, float width, int effect, float degrees) {
		// Copies the path, so later moveTo, quadTo or reset calls on the caller's live path leave
		// this stroke unchanged.
		this.path = new SerializablePath(path);
		this.color = color;
		this.width = width;
		this.effect = effect;
		this.degrees = degrees;
	}
}
