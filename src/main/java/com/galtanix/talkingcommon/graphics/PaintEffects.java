package com.galtanix.talkingcommon.graphics;

import android.graphics.BlurMaskFilter;
import android.graphics.DashPathEffect;
import android.graphics.DiscretePathEffect;
import android.graphics.Paint;

/**
 * The draw effects, in the order of R.array.draw_effects: plain, dashed, dotted, soft, rough.
 */
public class PaintEffects {
	/**
	 * Gives the paint the effect of that index, sized from its stroke width.
	 */
	public static void applyEffect(Paint paint, int effect) {
		// The floor of 1 keeps dash and blur sizes above zero for a width-0 pen. For example,
		// width 6 gives dashes 18 on and 12 off.
		float w = Math.max(1, paint.getStrokeWidth());
		// Both are cleared first, so switching effects never stacks the old one. Index 0 and
		// unknown indexes end up plain.
		paint.setPathEffect(null);
		paint.setMaskFilter(null);
		switch (effect) {
		case 1:
			paint.setPathEffect(new DashPathEffect(new float[] { 3 * w, 2 * w }, 0));
			break;
		case 2:
			paint.setPathEffect(new DashPathEffect(new float[] { 1, 2 * w }, 0));
			break;
		case 3:
			paint.setMaskFilter(new BlurMaskFilter(w / 2, BlurMaskFilter.Blur.NORMAL));
			break;
		case 4:
			paint.setPathEffect(new DiscretePathEffect(w, w / 3));
			break;
		}
	}
}
