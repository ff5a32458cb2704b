/*
 * Receives the result of one interstitial request and writes it back into the owning
 * InterstitialAds. It reaches that owner through the loader that made the request, which also
 * carries that request's showOnLoad flag.
 */
package com.cocos.game.ads;

import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

// Load callback for an interstitial request.
class InterstitialLoadCallback extends InterstitialAdLoadCallback {
    final InterstitialAds.InterstitialAdLoader loader;

    InterstitialLoadCallback(InterstitialAds.InterstitialAdLoader loader) {
        this.loader = loader;
    }

    @Override
    public void onAdLoaded(InterstitialAd ad) {
        loader.owner.isLoading = false;
        loader.owner.interstitialAd = ad;
        System.out.println("插屏加载成功");
        loader.owner.curReloadNum = 0;
        ad.setOnPaidEventListener(new InterstitialPaidListener(this, ad));
        loader.owner.adCallBack.onAdLoaded(loader.showOnLoad, loader.owner.adBaseInfo);
        if (loader.showOnLoad) {
            loader.owner.show();
        }
    }

    @Override
    public void onAdFailedToLoad(LoadAdError loadAdError) {
        loader.owner.interstitialAd = null;
        loader.owner.isLoading = false;
        // isLoading is already false, so this retry is accepted. Retries never show on load, and
        // the failure report below comes after the retry has been posted.
        if (++loader.owner.curReloadNum <= loader.owner.reloadMaxNum) { // 继续请求直到达到最大加载次数
            loader.owner.load(false);
        }
        loader.owner.adCallBack.onAdFailedToLoad(loadAdError.getCode() + ":" + loadAdError.getMessage(), loader.owner.adBaseInfo);
        System.out.println("插屏加载失败" + loadAdError.getMessage());
    }
}
