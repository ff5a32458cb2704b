/*
 * Stand-in for the Google Mobile Ads SDK and its ad network (the served SDK has another API, and the
 * network can't be reached here). The stand-in's AdView lays out as its container does, so a size carries nothing.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class AdSize {
    private AdSize() {
    }

    public static AdSize getCurrentOrientationAnchoredAdaptiveBannerAdSize(Context context, int width) {
        return new AdSize();
    }
}
