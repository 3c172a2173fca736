package com.syvetor.callerid.fragment;

import android.support.v4.app.FragmentActivity;

import com.facebook.ads.Ad;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

/**
 * Base of the screens that show interstitial ads, from AdMob and from the Audience Network. Here
 * both SDKs are the stand-ins in stubs/ (see the README), which never load an ad.
 */
public class AdWrapperActivity extends FragmentActivity {

	public InterstitialAd interstitial;
	public com.facebook.ads.InterstitialAd fbInterstitialAd;

	public void loadAdmobInterstitial() {
		if (interstitial == null)
			interstitial = new InterstitialAd(this);
		interstitial.loadAd(new AdRequest.Builder().build());
	}

	public void loadFBInterstitialAd() {
		if (fbInterstitialAd == null)
			fbInterstitialAd = new com.facebook.ads.InterstitialAd(this);
		fbInterstitialAd.loadAd();
	}

	/**
	 * Loads the next Audience Network interstitial once the shown one is closed.
	 */
	public void setFBIntersttialListener() {
		fbInterstitialAd.setAdListener(new InterstitialAdListener() {
			@Override
			public void onInterstitialDismissed(Ad ad) {
				loadFBInterstitialAd();
			}
		});
	}
}
