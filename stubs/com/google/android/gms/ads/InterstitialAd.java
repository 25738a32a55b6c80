/*
 * Stand-in for the Google Mobile Ads SDK's interstitial (an ad service, not rebuilt here): loading
 * marks it loaded and showing uses it up; it shows nothing. Only the members AdConfig calls.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {

    private boolean loaded;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void loadAd() {
        loaded = true;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        loaded = false;
    }
}
