// Stand-in for the Google Mobile Ads SDK, which no registry here serves: the banner size that
// TalkingPandaActivity asks for.
package com.google.android.gms.ads;

/**
 * Private here; the SDK's constructor is public.
 */
public final class AdSize {
	/**
	 * The standard banner, 320 x 50 dp.
	 */
	public static final AdSize BANNER = new AdSize(320, 50);

	final int widthDp, heightDp;

	private AdSize(int widthDp, int heightDp) {
		this.widthDp = widthDp;
		this.heightDp = heightDp;
	}
}
