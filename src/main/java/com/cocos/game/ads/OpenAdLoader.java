/*
 * Runnable that OpenAds.load posts to the UI thread. It starts one app open request with the
 * prebuilt AdRequest and hands the result, with showOnLoad, to an OpenAdLoadCallback.
 */
package com.cocos.game.ads;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.appopen.AppOpenAd;

class OpenAdLoader implements Runnable {
    final OpenAds owner;
    final AdRequest request;
    final boolean showOnLoad;

    OpenAdLoader(OpenAds owner, AdRequest request, boolean showOnLoad) {
        this.owner = owner;
        this.request = request;
        this.showOnLoad = showOnLoad;
    }

    @Override
    public void run() {
        AppOpenAd.load(owner.mContext, owner.adID, request, new OpenAdLoadCallback(this));
    }
}
