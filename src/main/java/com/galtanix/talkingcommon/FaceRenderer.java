package com.galtanix.talkingcommon;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

/**
 * An EmoticonDrawable whose parts are bitmaps picked by index. Subclasses hold the art tables;
 * faceIndex, eyeIndex and mouthIndex always equal facePart, eyePart and mouthPart.
 */
public abstract class FaceRenderer extends EmoticonDrawable {
	/**
	 * Width of the art that the parts are drawn for; scale is the view's width over it.
	 */
	private static final int BASE_WIDTH = 480;

	protected final Resources context;
	protected final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
	protected int width;
	protected float scale;
	protected int faceIndex, eyeIndex, mouthIndex;
	protected Bitmap faceBitmap, eyeBitmap, mouthOpenBitmap, mouthClosedBitmap;

	public FaceRenderer(Context context) {
		this.context = context.getResources();
	}

	public abstract void drawFaceParts(Canvas canvas, boolean mouthOpen);

	public abstract void drawBottom(Canvas canvas, Paint paint);

	public abstract void drawOverlay(Canvas canvas, Paint paint);

	public abstract void drawExtra(Canvas canvas, Paint paint, boolean mouthOpen);

	public abstract boolean isValidCombination(int face, int eyes, int mouth);

	public abstract void cyclePart(int part);

	public abstract void cyclePartBack(int part);

	public abstract void loadFace();

	public abstract void loadEyes();

	public abstract void loadMouth();

	@Override
	public void setEyePart(int eyes) {
		eyePart = eyeIndex = eyes;
		if (width > 0) {
			loadEyes();
		}
	}

	@Override
	public void setFacePart(int face) {
		facePart = faceIndex = face;
		if (width > 0) {
			loadFace();
		}
	}

	@Override
	public void setMouthPart(int mouth) {
		mouthPart = mouthIndex = mouth;
		if (width > 0) {
			loadMouth();
		}
	}

	@Override
	public boolean isValid(int face, int eyes, int mouth) {
		return isValidCombination(face, eyes, mouth);
	}

	@Override
	public void setBounds(Rect bounds) {
		width = bounds.width();
		scale = width / (float) BASE_WIDTH;
		refresh();
	}

	@Override
	public void refresh() {
		setEyePart(eyePart);
		setFacePart(facePart);
		setMouthPart(mouthPart);
	}

	@Override
	public void clear() {
		eyePart = facePart = mouthPart = 0;
		refresh();
	}

	@Override
	public void nextPart(int part) {
		cyclePart(part);
		eyePart = eyeIndex;
		facePart = faceIndex;
		mouthPart = mouthIndex;
	}

	@Override
	public void previousPart(int part) {
		cyclePartBack(part);
		eyePart = eyeIndex;
		facePart = faceIndex;
		mouthPart = mouthIndex;
	}

	@Override
	public void drawBack(Canvas canvas, Paint paint) {
		drawBottom(canvas, paint);
	}

	@Override
	public void drawLayer(Canvas canvas, boolean mouthOpen) {
		drawFaceParts(canvas, mouthOpen);
	}

	@Override
	public void drawFront(Canvas canvas, Paint paint) {
		drawOverlay(canvas, paint);
	}

	@Override
	public void drawOverlay(Canvas canvas, Paint paint, boolean mouthOpen) {
		drawExtra(canvas, paint, mouthOpen);
	}
}
