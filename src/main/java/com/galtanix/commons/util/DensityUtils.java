package com.galtanix.commons.util;

import android.content.Context;

public class DensityUtils {
	/**
	 * @return the pixels for dp at the display's density.
	 */
	public static float dpToPx(Context context, float dp) {
		return dp * context.getResources().getDisplayMetrics().density;
	}
}
