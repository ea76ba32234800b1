// Stand-in for the ad service's InterstitialAd: no ad ever loads, isLoaded() stays false and
// show() does nothing, so the eraser's Done opens the result screen at once.
package com.google.android.gms.ads;

import android.content.Context;

/**
 * The constructor and setters keep nothing, so loadAd runs even without an ad unit ID, which the
 * real class requires before loading, and no listener is ever called.
 */
public final class InterstitialAd {
    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener listener) {
    }

    public void loadAd(AdRequest request) {
    }

    public boolean isLoaded() {
        return false;
    }

    public void show() {
    }
}
