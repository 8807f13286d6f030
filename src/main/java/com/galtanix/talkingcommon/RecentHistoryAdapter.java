/*
 * Shows a fixed array of image files as square thumbnails, decoding each file into a bitmap on
 * demand and keeping it in a cache that the caller passes in and may share. The first layout pass
 * of a row fixes the side length, which later rows reuse.
 */
package com.galtanix.talkingcommon;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.galtanix.talkingpanda.R;

import java.io.File;

public class RecentHistoryAdapter extends ArrayAdapter<File> {

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			final View v = inflater.inflate(R.layout.recent_history_item, parent, false);
			v.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				@Override
				public void onGlobalLayout() {
					// keep items square
					if (v.getWidth() != v.getHeight()) {
						// Width wins: the row is forced to width by width, and the value is
						// remembered for rows inflated later.
						itemSize = v.getWidth();
						v.setLayoutParams(new AbsListView.LayoutParams(itemSize, itemSize));
					}
				}
			});
			convertView = v;
			// Rows inflated after the first layout start at the known square size instead of
			// waiting for their own layout pass.
			if (itemSize != -1) {
				convertView.setLayoutParams(new AbsListView.LayoutParams(itemSize, itemSize));
			}
		}
		convertView.setTag(position);

		File file = getItem(position);
		Bitmap img = imageCache.get(file);
		if (img == null) {
			// A file that cannot be decoded yields null, which is not cached, so it is decoded
			// again on the next bind and the image view is cleared.
			img = BitmapFactory.decodeFile(file.getAbsolutePath());
			if (img != null) {
				imageCache.put(file, img);
			}
		}
		((ImageView) convertView).setImageBitmap(img);
		return convertView;
	}

	public RecentHistoryAdapter(Context context, File[] files, android.support.v4.util.LruCache<File, Bitmap> cache) {
		super(context, -1, files);
		this.imageCache = cache;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	private final android.support.v4.util.LruCache<File, Bitmap> imageCache;
	private LayoutInflater inflater;
	private int itemSize = -1;
}
