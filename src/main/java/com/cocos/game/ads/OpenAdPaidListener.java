package com.cocos.game.ads;

import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.OnPaidEventListener;
import com.google.android.gms.ads.appopen.AppOpenAd;

class OpenAdPaidListener implements OnPaidEventListener {
    final AppOpenAd ad;
    final OpenAdLoadCallback callback;

    OpenAdPaidListener(OpenAdLoadCallback callback, AppOpenAd ad) {
        this.callback = callback;
        this.ad = ad;
    }

    @Override
    public void onPaidEvent(AdValue adValue) {
        // The source name comes from the ad that earned the revenue, even after openAD is replaced.
        String adsourcename = ad.getResponseInfo().getLoadedAdapterResponseInfo().getAdSourceName();
        callback.loader.owner.adCallBack.onAdRevenue(callback.loader.owner.adBaseInfo, adValue.getCurrencyCode(), adsourcename, adValue.getValueMicros());
    }
}
