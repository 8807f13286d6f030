/*
 * Draws a panda face from layered bitmaps chosen by three indices: faceIndex, eyeIndex and
 * mouthIndex. Parallel tables map each index to drawables and to vertical offsets stored as
 * fractions of the view width. faceIndex picks the face, the body bottom, an optional overlay and
 * its offset; eyeIndex picks the eye image with its offset and height; mouthIndex picks the closed
 * and open mouths, an optional extra, and the mouth and eye-limit offsets. cyclePart and
 * cyclePartBack step one index past zero table entries and then call the matching load method,
 * which rescales the bitmaps that the draw methods read under the same instance lock.
 */
package com.galtanix.talkingpanda;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.galtanix.talkingcommon.FaceRenderer;

public class PandaFaceView extends FaceRenderer {		
	/**
	 * Overlay offsets per face index, 14 entries like the other face tables; faces 0 and 1 have no
	 * overlay, so their 0.00 is never used.
	 */
	private static final float topOffsets[] = new float[] { 0.00f, 0.00f, 0.59f, 0.59f, 0.59f, 0.59f, 0.63f, 0.63f, 0.57f, 0.57f, 0.79f, 0.79f, 0.83f, 0.83f };
	
	/**
	 * Eye image heights as fractions of width, 26 entries indexed by eyeIndex like eyeOffsets and
	 * eyeResIds; drawFaceParts uses them to keep the eyes above the mouth's limit.
	 */
	private static final float eyeHeights[] = new float[] { 0.48f, 0.48f, 0.48f, 0.48f, 0.48f, 0.47f, 0.48f, 0.48f, 0.48f, 0.47f, 0.47f, 0.47f, 0.47f, 0.48f,
																												 0.48f, 0.48f, 0.47f, 0.47f, 0.48f, 0.48f, 0.48f, 0.47f, 0.47f, 0.64f, 0.48f, 0.48f };
	
	/**
	 * Preferred top of the eye image per eye index, before drawFaceParts may raise it.
	 */
	private static final float eyeOffsets[] = new float[] { 0.19f, 0.19f, 0.19f, 0.19f, 0.19f, 0.20f, 0.19f, 0.19f, 0.19f, 0.20f, 0.20f, 0.20f, 0.20f, 0.19f, 
																													0.19f, 0.19f, 0.20f, 0.20f, 0.19f, 0.19f, 0.19f, 0.20f, 0.20f, 0.03f, 0.19f, 0.19f };
	
	/**
	 * Body bottom per face index; several faces share one drawable, which loadFace decodes again
	 * on each face change.
	 */
	private static final int bottomResIds[] = new int[] { R.drawable.body1, R.drawable.body1, R.drawable.body3, 
  																											  R.drawable.body3,   R.drawable.body5, R.drawable.body5,  
  																											  R.drawable.body7,   R.drawable.body7, R.drawable.body5, 
  																											  R.drawable.body5,   R.drawable.body5, R.drawable.body5,
  																											  R.drawable.body5,   R.drawable.body5 };
  
	/**
	 * Overlay per face index, where 0 means none and loadFace sets overlayBitmap to null.
	 */
	private static final int   overlayResIds[] = new int[] { 0,   0, R.drawable.body3b,  R.drawable.body3b, R.drawable.body5b, R.drawable.body5b,
  																											 R.drawable.body7b, R.drawable.body7b, R.drawable.body9b, R.drawable.body9b,
  																											 R.drawable.body11b, R.drawable.body11b, R.drawable.body13b, R.drawable.body13b };
	
	/**
	 * Eye drawables at even indices only; each odd index holds 0, a hole that the cycle methods
	 * skip and isValidCombination rejects.
	 */
	private static final int eyeResIds[] = new int[] { R.drawable.eyes1,      0,
  																										 R.drawable.eyes3,      0,
  																										 R.drawable.eyes5,      0,
  																										 R.drawable.eyes7,      0,
  																										 R.drawable.eyes9,      0,
  																										 R.drawable.eyes11,     0,
  																										 R.drawable.eyes13,     0,
  																										 R.drawable.eyes15,     0,
  																										 R.drawable.eyes17,     0,
  																										 R.drawable.eyes19,     0,
  																										 R.drawable.eyes21,     0,
  																										 R.drawable.eyes23,     0,
  																										 R.drawable.eyes25,     0 };
	
	/**
	 * Face drawables for all 14 face indices, alternating two images; no entry is 0, so every face
	 * index is valid.
	 */
	private static final int faceResIds[] = new int[] { R.drawable.face1, R.drawable.face2,
																											R.drawable.face1, R.drawable.face2,
																											R.drawable.face1, R.drawable.face2,
																											R.drawable.face1, R.drawable.face2,
																											R.drawable.face1, R.drawable.face2,
																											R.drawable.face1, R.drawable.face2,
																											R.drawable.face1, R.drawable.face2 };
	
	/**
	 * Closed mouths for 25 mouth indices, where zeros mark holes. Index 13 reuses the index 12
	 * drawable and differs only by the extra bitmap from extraResIds.
	 */
	private static final int mouthResIds[] = new int[] { R.drawable.mouth1, R.drawable.mouth2, R.drawable.mouth3,
																											 0,                     R.drawable.mouth5,
																											 0,                     R.drawable.mouth7,
																											 0,                     R.drawable.mouth9,
																											 0,                     R.drawable.mouth11,
																											 0,                     R.drawable.mouth13,
																											 R.drawable.mouth13,    R.drawable.mouth15,
																											 0,                     R.drawable.mouth17,
																											 0,                     R.drawable.mouth19,
																											 0,                     R.drawable.mouth21,
																											 0,                     R.drawable.mouth23,
																											 0,                     R.drawable.mouth25 };
	
	/**
	 * Open mouths, parallel to mouthResIds, with holes at the same indices.
	 */
	private static final int mouthOpenResIds[] = new int[] { R.drawable.mouth1b, R.drawable.mouth2b, R.drawable.mouth3b,
																													 0,                     R.drawable.mouth5b,
																													 0,                     R.drawable.mouth7b,
																													 0,                     R.drawable.mouth9b,
																													 0,                     R.drawable.mouth11b,
																													 0,                     R.drawable.mouth13b,
																													 R.drawable.mouth13b,   R.drawable.mouth15b,
																													 0,                     R.drawable.mouth17b,
																													 0,                     R.drawable.mouth19b,
																													 0,                     R.drawable.mouth21b,
																													 0,                     R.drawable.mouth23b,
																													 0,                     R.drawable.mouth25b };
	
	/**
	 * Extra layer per mouth index; only index 13 has one.
	 */
	private static final int   extraResIds[] = new int[] { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, R.drawable.mouth14c, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
	
	/**
	 * Lower limit for the eye image while the mouth is open, per mouth index: the bottom edge of
	 * the eyes may not pass width times this value.
	 */
	private static final float openEyeOffsets[] = new float[] { 0.64f, 0.64f, 0.70f, 0.70f, 0.65f, 0.82f, 0.64f, 0.65f, 0.63f, 0.66f, 0.64f, 0.64f, 0.66f, 0.66f, 
			                                                        0.71f, 0.65f, 0.63f, 0.63f, 0.63f, 0.67f, 0.67f, 0.67f, 0.64f, 0.65f, 0.65f };
	
	/**
	 * Top of the open mouth per mouth index, as a fraction of width.
	 */
	private static final float mouthOpenOffsets[] = new float[] { 0.60f, 0.60f, 0.64f, 0.66f, 0.60f, 0.61f, 0.64f, 0.65f, 0.63f, 0.66f, 0.64f, 0.64f, 0.66f, 0.66f, 
																																0.71f, 0.65f, 0.63f, 0.63f, 0.63f, 0.67f, 0.67f, 0.67f, 0.64f, 0.65f, 0.65f };
	
	/**
	 * Top of the extra layer per mouth index, read only when that index has an extra bitmap.
	 */
	private static final float extraOffsets[] = new float[] { 0.00f, 0.00f, 0.00f, 0.00f, 0.00f, 0.00f, 0.00f, 0.00f, 0.00f, 0.00f, 0.00f, 0.00f, 0.00f, 0.66f, 0.00f, 
																														0.00f, 0.00f, 0.00f, 0.00f, 0.00f, 0.00f, 0.62f, 0.00f, 0.00f, 0.00f };
	
	/**
	 * Eye limit like openEyeOffsets, used while the mouth is closed.
	 */
	private static final float closedEyeOffsets[] = new float[] { 0.67f, 0.67f, 0.74f, 0.73f, 0.68f, 0.84f, 0.66f, 0.67f, 0.66f, 0.70f, 0.66f, 0.66f, 0.66f, 0.66f,
            														 	 	 	 	 	 	 										0.73f, 0.69f, 0.67f, 0.66f, 0.66f, 0.70f, 0.70f, 0.70f, 0.67f, 0.68f, 0.67f };
	
	/**
	 * Top of the closed mouth per mouth index, as a fraction of width.
	 */
	private static final float mouthClosedOffsets[] = new float[] { 0.63f, 0.63f, 0.67f, 0.70f, 0.65f, 0.63f, 0.66f, 0.67f, 0.66f, 0.70f, 0.66f, 0.66f, 0.66f, 0.66f, 
		 																 	 	 	 	 	 											0.73f, 0.69f, 0.67f, 0.66f, 0.66f, 0.70f, 0.70f, 0.70f, 0.67f, 0.68f, 0.67f };
	
	// bitmaps
	private Bitmap extraBitmap;
	/**
	 * Scaled bitmaps replaced by loadFace; overlayBitmap stays null when the face has no overlay.
	 */
	private Bitmap bottomBitmap;
	private Bitmap overlayBitmap;
	
	public PandaFaceView(Context context) {
		super(context);
	}
	
	@Override
	public synchronized void drawFaceParts(Canvas canvas, boolean mouthOpen) {
		canvas.drawBitmap(faceBitmap,    0, 0, paint);
		
		float eyesOffsetY;
		
		// Open and closed states use separate mouth bitmaps and offsets, and each also sets the
		// eye limit eyesOffsetY.
		if (mouthOpen) {
			float mouthOffsetY = width * mouthOpenOffsets[mouthIndex];
			canvas.drawBitmap(mouthOpenBitmap, 0, mouthOffsetY, paint);
			eyesOffsetY = width * openEyeOffsets[mouthIndex];
		} else {
			float mouthOffsetY = width * mouthClosedOffsets[mouthIndex];
			canvas.drawBitmap(mouthClosedBitmap, 0, mouthOffsetY, paint);
			eyesOffsetY = width * closedEyeOffsets[mouthIndex];
		}
		
		float eyeOffsetY = width * eyeOffsets[eyeIndex];
		
		// avoid the eyes being drawn over the mouth
		if (eyeOffsetY + width * eyeHeights[eyeIndex] > eyesOffsetY) {
			// Moves the eye image up so its bottom edge lands exactly on the limit. For width 480,
			// mouth 0 open and eye 0, the limit is 307.2 and the eyes would end at 91.2 + 230.4 =
			// 321.6, so the top becomes 76.8.
			eyeOffsetY = eyesOffsetY - width * eyeHeights[eyeIndex];
		}
		
		canvas.drawBitmap(eyeBitmap, 0, eyeOffsetY, paint);
	}
	
	@Override
	public synchronized void drawBottom(Canvas canvas, Paint paint) {
		// The body is placed so its lower edge sits at y equal to width.
		canvas.drawBitmap(bottomBitmap,    0, width - bottomBitmap.getHeight(), paint);
	}
	
	@Override
	public synchronized void drawOverlay(Canvas canvas, Paint paint) {
		if (overlayBitmap != null) {
			// The overlay's top is at width times topOffsets[faceIndex]; faces without an overlay
			// draw nothing here.
			canvas.drawBitmap(overlayBitmap, 0, width * topOffsets[faceIndex], paint);
		}
	}
	
	@Override
	public synchronized void drawExtra(Canvas canvas, Paint paint, boolean mouthOpen) {
		if (extraBitmap != null) { 
			if (mouthOpen) {
				// With the mouth open, the extra is lifted by 0.02 of the width: for index 13 at
				// width 480, it is drawn at 307.2 instead of 316.8.
				canvas.drawBitmap(extraBitmap, 0, width * (extraOffsets[mouthIndex] - 0.02f), paint);
			} else {
				canvas.drawBitmap(extraBitmap, 0, width * extraOffsets[mouthIndex], paint);
			}
		}
	}
	
	/**
	 * Returns true if supplied parameters form a valid combination. 
	 * There are a few holes in the combinations.
	 * @param face
	 * @param eyes
	 * @param mouth
	 */
	@Override
	public boolean isValidCombination(int face, int eyes, int mouth) {
		// Indices outside the tables throw ArrayIndexOutOfBoundsException. Inside them, only odd
		// eye indices and the mouth holes are rejected, since no face entry is 0.
		return faceResIds[face] != 0 && eyeResIds[eyes] != 0 && mouthResIds[mouth] != 0;
	}
		
	private void nextEye() {
		// The loop wraps past the end to 0 and repeats until it lands on a non-zero entry. From
		// eye 0 it passes hole 1 and stops at 2. It ends because each table has non-zero entries.
		do {
			++eyeIndex;
			if (eyeIndex == eyeResIds.length) {
				eyeIndex = 0;
			}
		} while (eyeResIds[eyeIndex] == 0);
		
		loadEyes();
	}

	private void nextFace() {
		do {
			++faceIndex;
			if (faceIndex == faceResIds.length) {
				faceIndex = 0;
			}
		} while (faceResIds[faceIndex] == 0);
		
		loadFace();
	}
	
	private void nextMouth() {
		do {
			// From mouth 12 this stops at 13, which keeps the same mouth drawable but adds the
			// extra layer.
			mouthIndex++;
			if (mouthIndex == mouthResIds.length) {
				mouthIndex = 0;
			}
		} while (mouthResIds[mouthIndex] == 0);
		
		loadMouth();
	}
	
	// part: 0 = face, 1 = eyes, 2 = mouth
	@Override
	public void cyclePart(int part) {
		// Part values other than 0, 1 and 2 are ignored.
		if (part == 0) {
			nextFace();
		} else if (part == 1) {
			nextEye();
		} else if (part == 2) {
			nextMouth();
		}
	}
	


	private void previousEye() {
		// The same walk runs backward, wrapping below 0 to the last index: from eye 0 it goes to
		// 25, a hole, and stops at 24.
		do {
			--eyeIndex;
			if (eyeIndex == -1) {
				eyeIndex = eyeResIds.length - 1;
			}
		} while (eyeResIds[eyeIndex] == 0);
		
		loadEyes();
	}

	private void previousFace() {
		do {
			--faceIndex;
			if (faceIndex == -1) {
				faceIndex = faceResIds.length - 1;
			}
		} while (faceResIds[faceIndex] == 0);
		
		loadFace();
	}
	
	private void previousMouth() {
		do {
			mouthIndex--;
			// From mouth 0 this wraps to 24, which is non-zero, so the walk stops there.
			if (mouthIndex == -1) {
				mouthIndex = mouthResIds.length - 1;
			}
		} while (mouthResIds[mouthIndex] == 0);
		
		loadMouth();
	}
	
	@Override
	public void cyclePartBack(int part) {
		if (part == 0) {
			previousFace();
		} else if (part == 1) {
			previousEye();
		} else if (part == 2) {
			previousMouth();
		}
	}
	
	

	@Override
	public synchronized void loadEyes() {
		Bitmap whole = BitmapFactory.decodeResource(context, eyeResIds[eyeIndex]);
		// Decodes the full-size image and scales both sides by scale; the scaled copy replaces
		// eyeBitmap while the instance lock is held.
		eyeBitmap = Bitmap.createScaledBitmap(whole, (int)(whole.getWidth() * scale), (int)(whole.getHeight() * scale), true);
	}

	@Override
	public synchronized void loadFace() {
		Bitmap whole = BitmapFactory.decodeResource(context, faceResIds[faceIndex]);
		// The face is stretched to exactly width across while its height follows scale, so its
		// aspect ratio holds only when width equals the image width times scale.
		faceBitmap = Bitmap.createScaledBitmap(whole, width, (int)(whole.getHeight() * scale), true);

		// The body bottom and overlay follow faceIndex, so a face change always reloads them too.
		whole = BitmapFactory.decodeResource(context, bottomResIds[faceIndex]);
		bottomBitmap = Bitmap.createScaledBitmap(whole, (int)(whole.getWidth() * scale), (int)(whole.getHeight() * scale), true);

		if (overlayResIds[faceIndex] != 0) {
			whole = BitmapFactory.decodeResource(context, overlayResIds[faceIndex]);
			overlayBitmap = Bitmap.createScaledBitmap(whole, (int)(whole.getWidth() * scale), (int)(whole.getHeight() * scale), true);
		} else {
			overlayBitmap = null;
		}
	}

	@Override
	public synchronized void loadMouth() {
		Bitmap whole = BitmapFactory.decodeResource(context, mouthResIds[mouthIndex]);
		// Both mouth states are loaded together, so drawing can switch between open and closed
		// without decoding.
		mouthClosedBitmap = Bitmap.createScaledBitmap(whole, (int)(whole.getWidth() * scale), (int)(whole.getHeight() * scale), true);
		whole = BitmapFactory.decodeResource(context, mouthOpenResIds[mouthIndex]);
		mouthOpenBitmap = Bitmap.createScaledBitmap(whole, (int)(whole.getWidth() * scale), (int)(whole.getHeight() * scale), true);

		// Only mouth index 13 has an extra, so any other index sets extraBitmap to null and
		// drawExtra skips it.
		if (extraResIds[mouthIndex] != 0) {
			whole = BitmapFactory.decodeResource(context, extraResIds[mouthIndex]);
			extraBitmap = Bitmap.createScaledBitmap(whole, (int)(whole.getWidth() * scale), (int)(whole.getHeight() * scale), true);
		} else {
			extraBitmap = null;
		}
	}
}
