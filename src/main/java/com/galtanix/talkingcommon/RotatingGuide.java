/*
 * Splits a square view into three horizontal bands that can be turned by an angle, draws left and
 * right arrows at each band's centre and dashed lines between bands, and tells which band a
 * two-point gesture stayed inside. setSize lays out the unrotated band corners, setRotation turns
 * them about the centre into hit-test regions, and draw rotates the canvas by the same angle so
 * the drawing and the hit test line up. setSize must come before setRotation, and a new size only
 * reaches the hit test once setRotation is called again.
 */
package com.galtanix.talkingcommon;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Region;

import com.galtanix.talkingpanda.R;

public class RotatingGuide {

	private float rotation;
	private float halfSize;
	private boolean dashedLineVisible = true;

	private boolean secondEnabled = true;
	private final Region secondRegion = new Region();
	/**
	 * Four x,y corners of the unrotated band, clockwise from top-left; the path and region hold
	 * the rotated shape.
	 */
	private final float secondPoints[] = new float[8];
	private Path secondPath;

	private boolean firstEnabled = true;
	private final float firstPoints[] = new float[8];
	private final Region firstRegion = new Region();
	private Path firstPath;

	private Path thirdPath;
	private boolean thirdEnabled = true;
	private float thirdPoints[] = new float[8];
	private final Region thirdRegion = new Region();

	private final Paint dashedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	private Bitmap leftBitmap, rightBitmap;
	/**
	 * -1 until setSize is called, so the first call always differs from it.
	 */
	private int size = -1;
	private boolean swipeIndicator = true;

	public RotatingGuide(Context context) {
		dashedPaint.setColor(0x40000000);
		dashedPaint.setPathEffect(new DashPathEffect(new float[] { 10, 10 }, 0));
		dashedPaint.setStyle(Paint.Style.STROKE);
		bitmapPaint.setFilterBitmap(true);
		Resources res = context.getResources();
		leftBitmap = BitmapFactory.decodeResource(res, R.drawable.left);
		rightBitmap = BitmapFactory.decodeResource(res, R.drawable.right);
	}

	public void draw(Canvas cv) {
		cv.rotate(rotation, halfSize, halfSize);

		if (swipeIndicator) {
			// Arrows sit at the vertical centres of the bands, 1/6, 1/2 and 5/6 of the side; with
			// size 300 and a 40-pixel bitmap the first row is drawn at y ≈ 50 - 20 = 30, with the
			// right arrow flush against the right edge.
			float rightX = size - rightBitmap.getWidth(), firstY = size
					* 0.1666f - leftBitmap.getWidth() / 2.0f, secondY = size
					* 0.5f - leftBitmap.getWidth() / 2.0f, thirdY = size
					* 0.8334f - leftBitmap.getWidth() / 2.0f;
			if (firstEnabled) {
				cv.drawBitmap(leftBitmap, 0, firstY, bitmapPaint);
				cv.drawBitmap(rightBitmap, rightX, firstY, bitmapPaint);
			}
			if (secondEnabled) {
				cv.drawBitmap(leftBitmap, 0, secondY, bitmapPaint);
				cv.drawBitmap(rightBitmap, rightX, secondY, bitmapPaint);
			}
			if (thirdEnabled) {
				cv.drawBitmap(leftBitmap, 0, thirdY, bitmapPaint);
				cv.drawBitmap(rightBitmap, rightX, thirdY, bitmapPaint);
			}
		}

		// The lines use the unrotated edges of the middle band, y = 0.34 and 0.67 of the size,
		// because the canvas is already rotated; each line is drawn when a band on either side of
		// it is enabled.
		if (dashedLineVisible) {
			if (firstEnabled || secondEnabled) {
				cv.drawLine(secondPoints[0], secondPoints[1], secondPoints[2],
						secondPoints[3], dashedPaint);
			}
			if (secondEnabled || thirdEnabled) {
				cv.drawLine(secondPoints[6], secondPoints[7], secondPoints[4],
						secondPoints[5], dashedPaint);
			}
		}
	}

	// returns 0 for first, 1 for second and 2 for third
	public int hitTest(int x1, int y1, int x2, int y2) {
		// The gesture's start and end must both fall in the same band. Bands are tried top first,
		// and a match in a disabled band returns -1 without trying the others.
		if (firstRegion.contains(x1, y1) && firstRegion.contains(x2, y2)) {
			if (firstEnabled) {
				return 0;
			}
		} else if (secondRegion.contains(x1, y1) && secondRegion.contains(x2, y2)) {
			if (secondEnabled) {
				return 1;
			}
		} else if (thirdRegion.contains(x1, y1) && thirdRegion.contains(x2, y2)) {
			if (thirdEnabled) {
				return 2;
			}
		}

		return -1;
	}

	public void setRotation(float rotation) {
		this.rotation = rotation;
		float pts[] = new float[8];
		RectF b = new RectF();
		Matrix matrix = new Matrix();
		// Rotation is about the view centre, matching the canvas rotation in draw, so each region
		// covers its band as drawn.
		matrix.setRotate(rotation, size / 2, size / 2);

		// first
		matrix.mapPoints(pts, firstPoints);
		firstPath = new Path();
		firstPath.moveTo(pts[0], pts[1]);
		firstPath.lineTo(pts[2], pts[3]);
		firstPath.lineTo(pts[4], pts[5]);
		firstPath.lineTo(pts[6], pts[7]);
		firstPath.close();
		// Region.setPath needs a clip region; the path's own bounds, cut to whole pixels, are
		// used.
		firstPath.computeBounds(b, true);
		firstRegion.setPath(firstPath, new Region((int) b.left, (int) b.top,
				(int) b.right, (int) b.bottom));

		// second
		matrix.mapPoints(pts, secondPoints);
		secondPath = new Path();
		secondPath.moveTo(pts[0], pts[1]);
		secondPath.lineTo(pts[2], pts[3]);
		secondPath.lineTo(pts[4], pts[5]);
		secondPath.lineTo(pts[6], pts[7]);
		secondPath.close();
		secondPath.computeBounds(b, true);
		secondRegion.setPath(secondPath, new Region((int) b.left, (int) b.top,
				(int) b.right, (int) b.bottom));

		// third
		matrix.mapPoints(pts, thirdPoints);
		thirdPath = new Path();
		thirdPath.moveTo(pts[0], pts[1]);
		thirdPath.lineTo(pts[2], pts[3]);
		thirdPath.lineTo(pts[4], pts[5]);
		thirdPath.lineTo(pts[6], pts[7]);
		thirdPath.close();
		thirdPath.computeBounds(b, true);
		thirdRegion.setPath(thirdPath, new Region((int) b.left, (int) b.top,
				(int) b.right, (int) b.bottom));
	}

	public void setDashedLineVisible(boolean visible) {
		this.dashedLineVisible = visible;
	}

	public void setSize(int size) {
		if (this.size != size) {
			this.size = size;
			halfSize = size / 2.0f;
			// Bands reach 20% of the side past the square on the left, right, top and bottom so
			// that they still cover the corners after rotation. For size 300, x runs from -60 to
			// 360 and the bands split y at -60, 102, 201 and 360.
			firstPoints[0] = -size * 0.2f;
			firstPoints[1] = -size * 0.2f;
			firstPoints[2] = size * 1.2f;
			firstPoints[3] = firstPoints[1];
			firstPoints[4] = firstPoints[2];
			firstPoints[5] = size * 0.34f;
			firstPoints[6] = firstPoints[0];
			firstPoints[7] = firstPoints[5];
			secondPoints[0] = -size * 0.2f;
			secondPoints[1] = size * 0.34f;
			secondPoints[2] = size * 1.2f;
			secondPoints[3] = secondPoints[1];
			secondPoints[4] = secondPoints[2];
			secondPoints[5] = size * 0.67f;
			secondPoints[6] = secondPoints[0];
			secondPoints[7] = secondPoints[5];
			thirdPoints[0] = -size * 0.2f;
			thirdPoints[1] = size * 0.67f;
			thirdPoints[2] = size * 1.2f;
			thirdPoints[3] = thirdPoints[1];
			thirdPoints[4] = thirdPoints[2];
			thirdPoints[5] = size * 1.2f;
			thirdPoints[6] = thirdPoints[0];
			thirdPoints[7] = thirdPoints[5];
		}
	}

	public void setSwipeIndicator(boolean visible) {
		this.swipeIndicator = visible;
	}
}
