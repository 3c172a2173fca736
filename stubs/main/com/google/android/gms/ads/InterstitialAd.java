// Stand-in for AdMob's InterstitialAd (Google Mobile Ads SDK), which is not rebuilt here: only the
// members the app calls. It never loads an ad, so isLoaded() is always false.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {

	public InterstitialAd(Context context) {
	}

	public void loadAd(AdRequest request) {
	}

	public boolean isLoaded() {
		return false;
	}

	public void show() {
	}
}
