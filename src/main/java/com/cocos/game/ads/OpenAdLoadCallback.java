/*
 * Handles the result of one app open ad request and writes it into the owning OpenAds through the
 * OpenAdLoader that made the request. On success it stores the ad, resets the retry count, records
 * the load time that show() checks against its four-hour window, and shows the ad if the request
 * asked. On failure it clears the stored ad and retries while the count is within reloadMaxNum.
 */
package com.cocos.game.ads;

import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.appopen.AppOpenAd;

import java.util.Date;

// Load callback for an app open ad request.
class OpenAdLoadCallback extends AppOpenAd.AppOpenAdLoadCallback {
    final OpenAdLoader loader;

    OpenAdLoadCallback(OpenAdLoader loader) {
        this.loader = loader;
    }

    @Override
    public void onAdLoaded(AppOpenAd ad) {
        System.out.println("开屏加载成功！");
        // Called when an app open ad has loaded.
        loader.owner.isLoading = false;
        loader.owner.openAD = ad;
        loader.owner.curReloadNum = 0;
        loader.owner.adCallBack.onAdLoaded(loader.showOnLoad, loader.owner.adBaseInfo);
        loader.owner.openAD.setOnPaidEventListener(new OpenAdPaidListener(this, ad));
        // Set before show() below, so the freshly loaded ad passes the age check.
        loader.owner.loadAdAt = new Date().getTime();
        if (loader.showOnLoad) {
            loader.owner.show();
        }
    }

    @Override
    public void onAdFailedToLoad(LoadAdError loadAdError) {
        super.onAdFailedToLoad(loadAdError);
        // Called when an app open ad has failed to load.
        System.out.println("开屏加载失败==" + loadAdError.getCode() + loadAdError.getMessage());
        loader.owner.openAD = null;
        loader.owner.isLoading = false;
        // isLoading was cleared first, so load accepts this retry. Retries pass showOnLoad false.
        if (++loader.owner.curReloadNum <= loader.owner.reloadMaxNum) { // 继续请求直到达到最大加载次数
            loader.owner.load(false);
        }
        loader.owner.adCallBack.onAdFailedToLoad(loadAdError.getCode() + ":" + loadAdError.getMessage(), loader.owner.new AdBaseInfo(loader.owner.aduid, loader.owner.adTag, loader.owner.extraInfo));
        System.out.println("这里没走到？==" + loadAdError.getCode() + loadAdError.getMessage());
    }
}
