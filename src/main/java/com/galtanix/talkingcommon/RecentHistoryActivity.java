/*
 * Shows saved recordings as a grid of thumbnails, newest first, and lets the user open the data
 * file, open or share the video, or delete all three files. Files are found by matching names in
 * the video folder against the naming pattern. Each thumbnail's companions share its base name
 * with .dat or .mp4 extensions. The list and adapter are rebuilt on each resume and after a
 * delete, while the decoded-thumbnail cache lasts across rebuilds; without file naming on resume
 * the activity closes.
 */
package com.galtanix.talkingcommon;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.util.LruCache;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.galtanix.commons.util.FileOpener;
import com.galtanix.commons.ui.MessageUtils;
import com.galtanix.talkingpanda.R;

import java.io.File;
import java.io.FilenameFilter;
import java.util.Arrays;
import java.util.Comparator;

public class RecentHistoryActivity extends SherlockActivity implements AdapterView.OnItemClickListener,
		AdapterView.OnItemLongClickListener {
	private TextView emptyView;
	private File[] files;
	private GridView grid;
	/**
	 * Capped at 2 MiB of bitmap bytes, since entries are sized by byte count rather than counted.
	 */
	private final LruCache<File, Bitmap> thumbnailCache = new LruCache<File, Bitmap>(2 * 1024 * 1024) {
		@TargetApi(12)
		@Override
		protected int sizeOf(File key, Bitmap value) {
			return bitmapSize(key, value);
		}

		// Before API 12 the size is row bytes times height, e.g. a 240-pixel ARGB_8888 thumbnail
		// is 960 × 240 = 230,400 bytes.
		@TargetApi(12)
		protected int bitmapSize(File key, Bitmap value) {
			// getByteCount() is only available from API 12
			return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1 ? value.getByteCount() : value.getRowBytes()
					* value.getHeight();
		}
	};

	private void confirmDelete(final File thmFile) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setIcon(android.R.drawable.ic_dialog_alert);
		builder.setTitle(R.string.confirm_delete);
		builder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {
				deleteFiles(thmFile);
			}
		});
		builder.setNegativeButton(android.R.string.no, null);
		builder.show();
	}

	private void deleteFiles(File thmFile) {
		// Delete thumbnail file
		if (thmFile != null && thmFile.exists()) {
			// Each file is deleted only if found; the cache entry is dropped so a new file with
			// the same name gets a fresh thumbnail.
			thmFile.delete();
		}
		// And associated data file.
		File dataFile = findDataFile(thmFile);
		if (dataFile != null) {
			dataFile.delete();
		}

		// Also video file
		File videoFile = findVideoFile(thmFile);
		if (videoFile != null) {
			videoFile.delete();
		}

		thumbnailCache.remove(thmFile);
		refreshList();
	}

	private File findDataFile(File thmFile) {
		String thmPath = thmFile.getAbsolutePath();
		int idx = thmPath.lastIndexOf('.');
		if (idx != -1) {
			// Swaps the extension after the last dot, e.g. /x/a.b.png becomes /x/a.b.dat; returns
			// null with no dot or no such file.
			String dataPath = thmPath.substring(0, idx) + ".dat";
			final File dataFile = new File(dataPath);
			if (dataFile.exists()) {
				return dataFile;
			}
		}
		return null;
	}

	private File[] listThumbnails() {
		File[] files = null;
		File thumbnailFolder = VideoShareHelper.getVideoFolder();

		if (thumbnailFolder.exists() && thumbnailFolder.isDirectory()) {
			files = thumbnailFolder.listFiles(new FilenameFilter() {
				public boolean accept(File dir, String name) {
					return name.matches(VideoShareHelper.getFileNamePattern());
				}
			});
			if (files != null) {
				// Sort by last modified date, most recent first.
				Arrays.sort(files, new Comparator<File>() {
					public int compare(File o1, File o2) {
						return compareByDate(o1, o2);
					}

					public int compareByDate(File file1, File file2) {
						// Arguments are swapped so newer times sort first; equal times fall back
						// to names in reverse order.
						int result = Long.valueOf(file2.lastModified()).compareTo(Long.valueOf(file1.lastModified()));
						if (result == 0) {
							// Still could be same date, compare by name.
							result = file2.getName().compareTo(file1.getName());
						}
						return result;
					}
				});
			}
		}

		// A missing folder or failed listing yields an empty array, so callers never get null.
		if (files == null) {
			files = new File[0];
		}

		return files;
	}

	private File findVideoFile(File thmFile) {
		String thmPath = thmFile.getAbsolutePath();
		int idx = thmPath.lastIndexOf('.');
		if (idx != -1) {
			String videoPath = thmPath.substring(0, idx) + ".mp4";
			final File videoFile = new File(videoPath);
			if (videoFile.exists()) {
				return videoFile;
			}
		}
		return null;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setTheme(com.actionbarsherlock.R.style.Theme_Sherlock_Light_DarkActionBar);
		getSupportActionBar().setHomeButtonEnabled(false);

		super.onCreate(savedInstanceState);

		setContentView(R.layout.recent_history);
		emptyView = (TextView) findViewById(android.R.id.empty);
		grid = (GridView) findViewById(R.id.grid);
		grid.setOnItemClickListener(this);
		grid.setOnItemLongClickListener(this);
	}

	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// position indexes the same files array the current adapter was built from.
		openData(files[position]);
	}

	public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.options);

		builder.setItems(R.array.options, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {
				// Option indexes: 1 opens the video, 2 shares it, 3 asks before deleting, and any
				// other index, including 0, opens the data file.
				if (item == 1) {
					openVideo(files[position]);
				} else if (item == 2) {
					shareVideo(files[position]);
				} else if (item == 3) {
					confirmDelete(files[position]);
				} else {
					openData(files[position]);
				}
			}
		});

		builder.show();
		return true;
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		VideoShareHelper.restoreFileNaming(savedInstanceState);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Lists only when file naming is available, which onRestoreInstanceState restores after
		// recreation; otherwise the activity finishes.
		if (VideoShareHelper.hasFileNaming()) {
			refreshList();
		} else {
			finish();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		VideoShareHelper.saveFileNaming(outState);
	}

	private void openData(File thmFile) {
		File dataFile = findDataFile(thmFile);
		if (dataFile != null) {
			FileOpener.openFile(this, dataFile);
		} else {
			MessageUtils.showToast(this, R.string.data_error);
		}
	}

	private void openVideo(File thmFile) {
		File videoFile = findVideoFile(thmFile);
		if (videoFile != null) {
			VideoShareHelper.openWithChooser(this, videoFile);
		} else {
			MessageUtils.showToast(this, R.string.video_error);
		}
	}

	private void refreshList() {
		files = listThumbnails();
		final RecentHistoryAdapter adapter = new RecentHistoryAdapter(this, files, thumbnailCache);
		// An empty result shows the empty view and detaches the adapter; otherwise a fresh adapter
		// shares the thumbnail cache.
		if (adapter.getCount() > 0) {
			emptyView.setVisibility(View.GONE);
			grid.setVisibility(View.VISIBLE);
			grid.setAdapter(adapter);
		} else {
			emptyView.setVisibility(View.VISIBLE);
			grid.setVisibility(View.GONE);
			grid.setAdapter(null);
		}
	}

	private void shareVideo(File thmFile) {
		File videoFile = findVideoFile(thmFile);
		if (videoFile != null) {
			VideoShareHelper.shareVideo(this, videoFile, true);
		} else {
			MessageUtils.showToast(this, R.string.video_error);
		}
	}
}
