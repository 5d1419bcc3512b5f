// Stand-in for the Google Mobile Ads interstitial: a load reports loaded at once, show() reports the ad closed.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public class InterstitialAd {
    private String adUnitId;
    private AdListener adListener;
    private boolean loaded;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /** Loads at once: the ad is ready and the listener hears onAdLoaded. */
    public void loadAd(AdRequest request) {
        loaded = true;
        Log.d("InterstitialAd", "Stand-in ad loaded for unit " + adUnitId);
        if (adListener != null) {
            // Called before loadAd returns, unlike the real ad, which loads over the network and
            // calls back later.
            adListener.onAdLoaded();
        }
    }

    public boolean isLoaded() {
        return loaded;
    }

    /**
     * Shows the loaded ad, which the viewer closes at once: the listener hears onAdClosed. The ad is
     * used up before the listener runs, so a load the listener asks for stays loaded. Without a
     * loaded ad nothing happens.
     */
    public void show() {
        if (!loaded) {
            Log.d("InterstitialAd", "show() without a loaded ad");
            return;
        }
        loaded = false;
        Log.d("InterstitialAd", "Stand-in ad shown and closed");
        if (adListener != null) {
            adListener.onAdClosed();
        }
    }
}
