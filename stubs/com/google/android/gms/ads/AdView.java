// Stand-in for the Google Mobile Ads SDK, which no registry here serves: a plain view of the
// banner's size that says it is a stand-in and shows its state (loaded, paused, resumed,
// destroyed). It makes no network call.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

public class AdView extends TextView {
	private AdSize adSize;

	public AdView(Context context) {
		super(context);
		setBackgroundColor(Color.DKGRAY);
		setTextColor(Color.WHITE);
		setGravity(Gravity.CENTER);
	}

	public void setAdSize(AdSize adSize) {
		this.adSize = adSize;
	}

	/**
	 * Ignored here; the SDK keeps the id and requires it before loadAd.
	 */
	public void setAdUnitId(String adUnitId) {
	}

	public void loadAd(AdRequest request) {
		setText("Ad banner stand-in: loaded");
	}

	public void pause() {
		setText("Ad banner stand-in: paused");
	}

	public void resume() {
		setText("Ad banner stand-in: resumed");
	}

	public void destroy() {
		setText("Ad banner stand-in: destroyed");
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float density = getResources().getDisplayMetrics().density;
		setMeasuredDimension((int) (adSize.widthDp * density), (int) (adSize.heightDp * density));
	}
}
