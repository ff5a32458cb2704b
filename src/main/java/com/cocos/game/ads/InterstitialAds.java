/*
 * Loads and shows one AdMob interstitial at a time for an Activity and reports its events to a
 * BaseAdCallBack. load posts an InterstitialAdLoader to the UI thread. Its
 * InterstitialLoadCallback stores the loaded ad in interstitialAd, clears isLoading and shows the
 * ad when asked. show installs a full-screen callback and displays the stored ad, or starts a load
 * if none is stored. A dismissal or a show failure triggers the next preload. init must come
 * before load, since load reports through adCallBack.
 */
package com.cocos.game.ads;

import android.app.Activity;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.interstitial.InterstitialAd;

public class InterstitialAds extends BaseAds {

    String adID = "";
    /**
     * Set by the load callback and cleared once the ad is shown, so a non-null value is a loaded
     * ad not yet displayed.
     */
    InterstitialAd interstitialAd;
    Activity mContext;
    BaseAds.BaseAdCallBack adCallBack;
    public BaseAds.AdBaseInfo adBaseInfo;
    private String adTag = "inetersitital";


    // Requests an interstitial on the UI thread; showOnLoad shows it once loaded.
    static class InterstitialAdLoader implements Runnable {
        final InterstitialAds owner;
        final boolean showOnLoad;

        InterstitialAdLoader(InterstitialAds owner, boolean showOnLoad) {
            this.owner = owner;
            this.showOnLoad = showOnLoad;
        }

        @Override
        public void run() {
            AdRequest adRequest = new AdRequest.Builder().build();
            InterstitialAd.load(owner.mContext, owner.adID, adRequest, new InterstitialLoadCallback(this));

        }
    }

    @Override
    public void init(String adid, BaseAdCallBack cb, String extra) {
        adID = adid;
        aduid = adid;
        extraInfo = extra;
        adCallBack = cb;
        adBaseInfo = new AdBaseInfo(adid, adTag, extra);
    }

    @Override
    public void load(boolean showOnLoad) {
        // A call made while a request is pending is dropped, so its showOnLoad value is lost.
        if (isLoading) {
            return;
        }
        isLoading = true;
        adCallBack.onBeginLoad(adBaseInfo);
        System.out.println("开始加载插屏广告");
        mContext.runOnUiThread(new InterstitialAdLoader(this, showOnLoad));
    }

    @Override
    public void show() {
        System.out.println("展示插屏广告");
        if (interstitialAd != null) {
            mContext.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                        @Override
                        public void onAdDismissedFullScreenContent() {
                            super.onAdDismissedFullScreenContent();
                            adCallBack.onAdClosed(adBaseInfo);
                            // Preloading after dismissal means the next show() usually finds an ad
                            // ready.
                            load(false);
                        }

                        @Override
                        public void onAdShowedFullScreenContent() {
                            // The ad shows only once, so show() loads instead of showing it again.
                            interstitialAd = null;
                        }

                        @Override
                        public void onAdFailedToShowFullScreenContent(AdError adError) {
                            super.onAdFailedToShowFullScreenContent(adError);
                            // Every show failure is reported with code 3 and followed by a new
                            // load.
                            adCallBack.onAdFailedShowVideo(AdShowCode.failed_no_fill.getCode(), adBaseInfo);
                            load(false);
                        }

                        @Override
                        public void onAdClicked() {
                            adCallBack.onAdClicked(adBaseInfo);
                        }

                        @Override
                        public void onAdImpression() {
                            adCallBack.onAdShown(adBaseInfo);
                        }
                    });

                    interstitialAd.show(mContext);
                }
            });
        } else {
            // Loads without showing, so a show() with nothing ready only prepares the next ad.
            load(false);
        }
    }

    @Override
    public void destroy() {
        // Only drops the reference. A load still in flight can set a new ad afterwards.
        interstitialAd = null;
    }

    @Override
    public void hide() {

    }

    public InterstitialAds(Activity activity) {
        mContext = activity;
    }
}
