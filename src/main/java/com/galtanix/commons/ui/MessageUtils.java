package com.galtanix.commons.ui;

import android.content.Context;
import android.widget.Toast;

public class MessageUtils {
	public static void showToast(Context context, int resId) {
		Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
	}
}
