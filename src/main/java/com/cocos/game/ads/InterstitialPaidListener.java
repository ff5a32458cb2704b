/*
 * Forwards each paid event of one loaded interstitial to the owner's adCallBack. It takes the ad
 * source name from that ad's own response info and passes the value in micros, for example 250000
 * for 0.25 units of the currency.
 */
package com.cocos.game.ads;

import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.OnPaidEventListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;

class InterstitialPaidListener implements OnPaidEventListener {
    final InterstitialAd ad;
    final InterstitialLoadCallback callback;

    InterstitialPaidListener(InterstitialLoadCallback callback, InterstitialAd ad) {
        this.callback = callback;
        this.ad = ad;
    }

    @Override
    public void onPaidEvent(AdValue adValue) {
        String adsourcename = ad.getResponseInfo().getLoadedAdapterResponseInfo().getAdSourceName();
        callback.loader.owner.adCallBack.onAdRevenue(callback.loader.owner.adBaseInfo, adValue.getCurrencyCode(), adsourcename, adValue.getValueMicros());
    }
}
