/*
 * Loads and shows an AdMob app open ad for an Activity and reports its events to a BaseAdCallBack.
 * load posts an OpenAdLoader to the UI thread, and OpenAdLoadCallback stores the result in openAD
 * with its load time in loadAdAt. show displays that ad if it is under four hours old. Otherwise
 * it loads with showOnLoad true, so the ad appears once it arrives. After a dismissal or a show
 * failure the ad is dropped and a preload starts, while hide does nothing.
 */
package com.cocos.game.ads;

import android.app.Activity;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.appopen.AppOpenAd;

import java.util.Date;

public class OpenAds extends BaseAds {

    String adID = "";
    Activity mContext;
    AppOpenAd openAD;
    /**
     * Epoch milliseconds of the last successful load, written by OpenAdLoadCallback.
     */
    long loadAdAt = 0;
    BaseAds.BaseAdCallBack adCallBack;
    public BaseAds.AdBaseInfo adBaseInfo;

    String adTag = "open";

    @Override
    public void init(String adid, BaseAdCallBack cb, String extra) {
        adID = adid;
        aduid = adid;
        extraInfo = extra;
        adCallBack = cb;
        adBaseInfo = new AdBaseInfo(adid, adTag, extra);
    }

    @Override
    public void load(boolean isShowOnLoad) {
        if (isLoading) {
            // The ad is already loading.
            return;
        }
        isLoading = true;
        AdRequest request = new AdRequest.Builder().build();
        System.out.println("开始加载开屏广告" + adID);
        // onBeginLoad gets a new AdBaseInfo rather than adBaseInfo, built from the current aduid,
        // tag and extraInfo.
        adCallBack.onBeginLoad(new AdBaseInfo(aduid, adTag, extraInfo));
        mContext.runOnUiThread(new OpenAdLoader(this, request, isShowOnLoad));
    }

    @Override
    public void show() {
        // A loaded ad is only shown within four hours of loading.
        if (openAD != null && new Date().getTime() - loadAdAt < 4 * 3600 * 1000) {
            System.out.println("开屏展示！");
            openAD.setFullScreenContentCallback(new FullScreenContentCallback() {
                @Override
                public void onAdDismissedFullScreenContent() {
                    super.onAdDismissedFullScreenContent();
                    // The shown ad is used up, so the next show() loads instead of showing it again.
                    openAD = null;
                    load(false);
                }

                @Override
                public void onAdFailedToShowFullScreenContent(AdError adError) {
                    super.onAdFailedToShowFullScreenContent(adError);
                    openAD = null;
                    load(false);
                }

                @Override
                public void onAdShowedFullScreenContent() {
                    super.onAdShowedFullScreenContent();
                }

                @Override
                public void onAdClicked() {
                    adCallBack.onAdClicked(adBaseInfo);
                    super.onAdClicked();
                }

                @Override
                public void onAdImpression() {
                    adCallBack.onAdShown(adBaseInfo);
                }
            });
            // Show the app open ad
            mContext.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    openAD.show(mContext);
                }
            });
        } else {
            // If a load is already pending, this call is ignored, including its showOnLoad true.
            load(true);
        }
    }

    @Override
    public void destroy() {
        // Only drops the reference, and loadAdAt is left as it is.
        openAD = null;
    }

    @Override
    public void hide() {

    }

    public OpenAds(Activity activity) {
        mContext = activity;
    }
}
