// Stand-in for the Audience Network SDK's interstitial listener: only the callback the app uses.
package com.facebook.ads;

public interface InterstitialAdListener {

	void onInterstitialDismissed(Ad ad);
}
