package com.galtanix.talkingcommon;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

/**
 * A face made of three exchangeable parts, drawn by EmoticonView in layers.
 */
public abstract class EmoticonDrawable {
	public int eyePart;
	public int facePart;
	public int mouthPart;

	public abstract void setEyePart(int eyes);

	public abstract void setFacePart(int face);

	public abstract void setMouthPart(int mouth);

	public abstract boolean isValid(int face, int eyes, int mouth);

	public abstract void setBounds(Rect bounds);

	/**
	 * Loads the parts again from eyePart, facePart and mouthPart.
	 */
	public abstract void refresh();

	/**
	 * Goes back to the first face, eyes and mouth.
	 */
	public abstract void clear();

	/**
	 * @param part 0 = top band, 1 = middle band, 2 = bottom band
	 */
	public abstract void nextPart(int part);

	public abstract void previousPart(int part);

	public abstract void drawBack(Canvas canvas, Paint paint);

	public abstract void drawLayer(Canvas canvas, boolean mouthOpen);

	public abstract void drawFront(Canvas canvas, Paint paint);

	public abstract void drawOverlay(Canvas canvas, Paint paint, boolean mouthOpen);
}
