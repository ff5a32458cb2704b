/*
 * Runnable that asks for an interstitial ad for ads.adID with ads.mContext; the load result goes
 * to an InterstitialAdLoader that carries the same ads object and the isLoadedShow flag.
 */
package com.cocos.game.ads;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.interstitial.InterstitialAd;

class LoadInterstitialTask implements Runnable {
    final InterstitialAds ads;
    final boolean isLoadedShow;

    @Override
    public void run() {

        AdRequest adRequest = new AdRequest.Builder().build();
        InterstitialAd.load(ads.mContext,ads.adID,adRequest,new InterstitialLoadCallback(new InterstitialAds.InterstitialAdLoader(ads, isLoadedShow)));
    }

    LoadInterstitialTask(InterstitialAds ads, boolean isLoadedShow) {
        this.ads = ads;
        this.isLoadedShow = isLoadedShow;
    }
}
