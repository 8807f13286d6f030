package com.galtanix.talkingcommon.dsp;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.galtanix.commons.callback.CancelCallback;
import com.galtanix.talkingpanda.R;

/**
 * Holds the selected pitch level, from -2 to +2, and turns it into steps for the audio side. It
 * also shows the pick dialog and persists the level under the "pitch" preference key.
 */
public class PitchSelector {
	private int pitch = -1; // -2 <-> +2
	private OnPitchChangedListener pitchListener;
	private CancelCallback cancelListener;
	private Context context;
	
	public interface OnPitchChangedListener {
		/**
		 * <p>Called when a pitch has been applied with notification enabled.</p>
		 * @param pitch Pitch as steps
		 * @param changed True if the applied value differs from the previous one
		 */
		public void onPitchChanged(int pitch, boolean changed);
	}
	
	public PitchSelector(Context context) {
		this.context = context;
		// Defaults to 1 when nothing is stored. The field starts at -1, so a stored 1 counts as
		// changed. No listener can be set yet, so nothing is notified here.
		this.applyPitch(PreferenceManager.getDefaultSharedPreferences(this.context).getInt("pitch", 1), true);
	}
	
	/**
	 * @return Pitch as steps 
	 */
	public int getPitchSteps() {
		// Raising and lowering use different step sizes: 2 gives 12, 1 gives 6, -1 gives -4 and -2
		// gives -8.
		return pitch > 0 ? pitch * 6 : pitch * 4;
	}
	
	/**
	 * @return Pitch as selected in the pitch dialog (-2 <-> +2)
	 */
	public int getPitch() {
		return pitch;
	}
	
	/**
	 * Save pitch with the supplied editor
	 * @param editor
	 */
	public void savePitch(SharedPreferences.Editor editor) {
		editor.putInt("pitch", pitch);
	}
	
	public void setCancelListener(CancelCallback onCancelListener) {
		cancelListener = onCancelListener;
	}
	
	public void setPitchListener(OnPitchChangedListener onPitchSelectedListener) {
		this.pitchListener = onPitchSelectedListener;
	}
	
	/**
	 * Applies the level without notifying the listener.
	 */
	public void setPitch(int pitch) {
		this.applyPitch(pitch, false); // called externally
	}
	
	/**
	 * Any level outside -2..2 is replaced by 1. The listener gets the step value, not the level.
	 */
	private void applyPitch(int pitch, boolean notifyListener) {
		boolean changed = pitch != this.pitch;
		
		if (changed) {
			if (pitch >= -2 && pitch <= 2) {
				this.pitch = pitch;
			} else {
				this.pitch = 1; // safe value
			}
		}
		
		// notify whenever requested, telling whether the value actually changed
		if (notifyListener && pitchListener != null) {
			pitchListener.onPitchChanged(getPitchSteps(), changed);
		}
	}
	
	public void showDialog() {
		final String[] values = context.getResources().getStringArray(R.array.pitch_values);
		
		// Falls back to item 3 when the current level matches no entry.
		int checkedItem = 3;
		
		for (int i = 0; i < values.length; i++) {
			// Every entry of pitch_values must parse as an int, or this throws. Entries must line
			// up index for index with pitch_keys.
			if (pitch == Integer.parseInt(values[i])) {
				checkedItem = i;
			}
		}
		
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(R.string.pitch);
		builder.setSingleChoiceItems(R.array.pitch_keys, checkedItem, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int item) {
				// A dialog pick always notifies, even when the same level is picked again (changed
				// is then false).
				applyPitch(Integer.parseInt(values[item]), true);
				dialog.dismiss();
			}
		});
		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				if (cancelListener != null) {
					cancelListener.onCancel(); 
				}
			}
		});
		
		builder.show();
	}
}
