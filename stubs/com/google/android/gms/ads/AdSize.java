/*
 * Stand-in for the Google Mobile Ads SDK and its ad network (the served SDK has another API, and the
 * network can't be reached here). An anchored adaptive banner is the given width and the standard banner height.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class AdSize {
    private final int width;
    private final int height;

    private AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public static AdSize getCurrentOrientationAnchoredAdaptiveBannerAdSize(Context context, int width) {
        return new AdSize(width, 50);
    }
}
