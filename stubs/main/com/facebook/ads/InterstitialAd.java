// Stand-in for the Audience Network SDK's InterstitialAd, which is not rebuilt here: only the
// members the app calls. It never loads an ad, so isAdLoaded() is always false and the listener
// is never called.
package com.facebook.ads;

import android.content.Context;

public class InterstitialAd implements Ad {

	public InterstitialAd(Context context) {
	}

	public void setAdListener(InterstitialAdListener listener) {
	}

	public void loadAd() {
	}

	public boolean isAdLoaded() {
		return false;
	}

	public void show() {
	}
}
