// Stand-in for the ad service's AdListener: no ad ever loads, so nothing calls it here.
package com.google.android.gms.ads;

/**
 * Declares only onAdClosed, whereas the real AdListener also has load, open, click and failure
 * callbacks.
 */
public abstract class AdListener {
    public void onAdClosed() {
    }
}
