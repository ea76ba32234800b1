// Stand-in for the ad service's AdRequest: it carries nothing, since no ad is ever fetched.
package com.google.android.gms.ads;

/**
 * build() takes no settings and yields an empty request, while the real Builder also accepts
 * keywords, test devices and other options.
 */
public final class AdRequest {
    public static final class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
