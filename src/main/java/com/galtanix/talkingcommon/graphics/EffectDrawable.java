/*
 * Draws a swatch that previews a draw effect: it fills its bounds with the background colour, then
 * strokes an S-shaped curve with a paint that the constructor sets up once from the pen's colour,
 * width and effect index. Alpha and colour filter changes go only to that paint, so they touch the
 * sample stroke but not the background fill.
 */
package com.galtanix.talkingcommon.graphics;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * Previews a draw effect: the background, then a sample stroke in the pen's colour and width.
 */
public class EffectDrawable extends Drawable {
	/**
	 * Only reported as the intrinsic size; draw follows getBounds.
	 */
	private final int width, height, backgroundColor;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public EffectDrawable(int width, int height, int backgroundColor, int drawColor, int effect, float drawWidth) {
		this.width = width;
		this.height = height;
		this.backgroundColor = backgroundColor;
		paint.setColor(drawColor);
		paint.setStrokeWidth(drawWidth);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeCap(Paint.Cap.ROUND);
		paint.setStrokeJoin(Paint.Join.ROUND);
		// Must come after setStrokeWidth, because the effect's dash lengths, blur radius or
		// roughness are sized from the width already on the paint.
		PaintEffects.applyEffect(paint, effect);
	}

	@Override
	public void draw(Canvas canvas) {
		Rect b = getBounds();
		// The clip keeps a thick, blurred or rough stroke inside the swatch; restore undoes it for
		// the caller's canvas.
		canvas.save();
		canvas.clipRect(b);
		canvas.drawColor(backgroundColor);
		Path wave = new Path();
		wave.moveTo(b.left + b.width() * 0.1f, b.exactCenterY());
		// For bounds 0..100 by 0..40 the curve starts at (10, 20), pulls toward (40, 0) and (60,
		// 40) and ends at (90, 20).
		wave.cubicTo(b.left + b.width() * 0.4f, b.top, b.left + b.width() * 0.6f, b.bottom, b.left + b.width() * 0.9f,
				b.exactCenterY());
		canvas.drawPath(wave, paint);
		canvas.restore();
	}

	@Override
	public int getIntrinsicWidth() {
		return width;
	}

	@Override
	public int getIntrinsicHeight() {
		return height;
	}

	@Override
	public void setAlpha(int alpha) {
		paint.setAlpha(alpha);
	}

	@Override
	public void setColorFilter(ColorFilter colorFilter) {
		paint.setColorFilter(colorFilter);
	}

	@Override
	public int getOpacity() {
		return PixelFormat.OPAQUE;
	}
}
