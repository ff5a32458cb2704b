/*
 * Stand-in for the Google Mobile Ads SDK and its ad network (the served SDK has another API, and the
 * network can't be reached here).
 */
package com.google.android.gms.ads;

public abstract class AdLoadCallback<AdT> {
    public void onAdLoaded(AdT ad) {
    }

    public void onAdFailedToLoad(LoadAdError adError) {
    }
}
