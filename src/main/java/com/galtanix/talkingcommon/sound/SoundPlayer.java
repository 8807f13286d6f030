/*
 * Plays two sounds through a SoundPool that load creates only when the sound setting is on;
 * without it, or after release, both play methods do nothing. The pool allows two streams at once,
 * and release nulls it, so a second release does nothing.
 */
package com.galtanix.talkingcommon.sound;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import com.galtanix.talkingpanda.R;

public class SoundPlayer {
	private SoundPool soundPool;
	private int swipeSoundId;
	private int undoSoundId;
	
	public void release() {
		if (soundPool != null) {
			soundPool.release();
			soundPool = null;
		}
	}
	
	
	public void load(Context context) {
		if (SettingsHelper.isSoundEnabled(context)) {
			soundPool = new SoundPool(2,AudioManager.STREAM_MUSIC,0);
			swipeSoundId = soundPool.load(context, R.raw.swipe, 1);
			undoSoundId = soundPool.load(context, R.raw.undo, 1);
		} 
	}
	
	public void playSwipe() {
		if (soundPool != null) {
			soundPool.play(swipeSoundId, 1, 1, 0, 0, 1);
		}
	}
	
	public void playUndo() {
		if (soundPool != null) {
			soundPool.play(undoSoundId, 1, 1, 0, 0, 1);
		}
	}
}
