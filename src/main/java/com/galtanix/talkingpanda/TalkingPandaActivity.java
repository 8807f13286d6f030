/*
 * Sets up the panda variant of the shared emoticon activity. After super.onCreate it starts the
 * audio thread with the pitch selector's steps, installs PandaFaceView as the drawable, and loads
 * a banner ad two seconds later. The ad view is paused, resumed and destroyed along with the
 * activity, and each of these steps is guarded against null.
 */
package com.galtanix.talkingpanda;

import android.app.Dialog;
import android.os.Bundle;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.galtanix.commons.task.DelayedTasks;
import com.galtanix.commons.hash.Hashing;
import com.galtanix.talkingcommon.EmoticonActivity;
import com.galtanix.talkingcommon.VideoShareHelper;
import com.galtanix.talkingcommon.dsp.AudioThread;

public class TalkingPandaActivity extends EmoticonActivity {
	static {
		// Shared video files go under /TalkingPanda with prefix panda; the pattern matches
		// thumbnail names with exactly four digits, such as panda0001.thm.
		VideoShareHelper.setFileNaming("/TalkingPanda", "panda", "^panda\\d{4}\\.thm$");
	}
	
	private AdView adView;
	
	@Override
	protected Dialog createAboutDialog() {
		return VideoShareHelper.createAboutDialog(this, R.string.app_name, R.drawable.ic_launcher, null);
	}
	
	@Override
	protected String getAppName() {
		return getString(R.string.app_name);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The activity is finished when the hash of the app name string differs from the stored
		// value.
		if (!Hashing.hash(getString(R.string.app_name)).equals("719dcba70ff195a16c6007e718f58dc2")) {
			finish();
		}
		
		this.audioProcessor = new AudioThread(this, handler, 20);
		// The selector's pitch is converted to steps and handed to the thread before start is
		// called.
		audioProcessor.setPitchSteps(pitchSelector.getPitchSteps());
		audioProcessor.start();
		emoticonView.setAudioThread(audioProcessor);

		emoticonView.setDrawable(new PandaFaceView(this));
		pitchButton.setImageResource(R.drawable.ic_pitch);

		adView = new AdView(this);
		adView.setAdSize(AdSize.BANNER);
		adView.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
		
		final AdRequest adRequest =
			new AdRequest.Builder().build();
		
		Runnable bannerLoader = new Runnable() {
			@Override
			public void run() {
				LinearLayout adLayout = (LinearLayout) findViewById(R.id.ad_layout);
				adLayout.addView(adView);
				adView.loadAd(adRequest);
			}
		};
		
		// The runnable adds the ad to ad_layout and requests it 2000 ms later; until then adView
		// exists but is not in the layout.
		DelayedTasks.runDelayed(this, 2000, bannerLoader);
	}
	
	@Override
	protected void onDestroy() {
		if (adView != null) {
			adView.destroy();
		}
		super.onDestroy();
	}
	
	@Override
	protected void onPause() {
		// The ad is paused before the activity's own pause and resumed only after super.onResume.
		if (adView != null) {
			adView.pause();
		}
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		if (adView != null) {
			adView.resume();
		}
	}
}
