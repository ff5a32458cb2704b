package com.cocos.game.ads;

import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.OnPaidEventListener;

class OpenAdPaidListener implements OnPaidEventListener {
    final OpenAdLoadCallback callback;

    OpenAdPaidListener(OpenAdLoadCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onPaidEvent(AdValue adValue) {
        // The source name is read from the owner's current openAD when the event fires.
        String adsourcename = callback.loader.owner.openAD.getResponseInfo().getLoadedAdapterResponseInfo().getAdSourceName();
        callback.loader.owner.adCallBack.onAdRevenue(callback.loader.owner.adBaseInfo, adValue.getCurrencyCode(), adsourcename, adValue.getValueMicros());
    }
}
