/*
 * Loads and plays Google Mobile Ads rewarded video ads, and reports each stage to a
 * BaseAdCallBack. load() requests an ad on the UI thread, caches it with its load time, and
 * attaches revenue and full-screen listeners. show() plays the cached ad if it is under an hour
 * old, and otherwise starts a fresh load. The isLoading, isShow and isEarnedReward flags link the
 * two paths: they decide whether show() only reports loading, whether a failed load also counts as
 * a failed show, and which callback fires when the ad is dismissed. init() must run first, because
 * load and show use the callback and info object it sets. Failed loads retry through the inherited
 * curReloadNum and reloadMaxNum counters.
 */
package com.cocos.game.ads;

import android.app.Activity;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnPaidEventListener;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

import java.util.Date;

public class RewardAds extends BaseAds {
    private String adID = "";
    public BaseAds.AdBaseInfo adBaseInfo;
    BaseAdCallBack adCallBack;
    RewardedAd rewardAd;
    /**
     * Epoch milliseconds of the last successful load. While it is still 0, show() computes an age
     * of decades, so it always loads instead of showing.
     */
    long adLoadedAt = 0;

    Activity mContext;

    private String adTAG = "video";

    /**
     * Set only by the reward listener, and read when the ad is dismissed to choose between the
     * reward callback and the closed-early failure. It is cleared after every dismissal, so each
     * showing starts unrewarded.
     */
    boolean isEarnedReward = false; //是否完成
    /**
     * Set when show() gets past the loading check. While it is true, a load error is reported both
     * as a load failure and as a failed show.
     */
    boolean isShow = false; //是否正在展示

    public RewardAds(Activity context) {
        this.mContext = context;
    }

    /**
     * Must be called before load() or show(). Both of them dereference adCallBack and adBaseInfo,
     * which exist only after this runs.
     */
    @Override
    public void init(String id, BaseAdCallBack callBack, String extraInfo) {
        this.adCallBack = callBack;
        this.adID = id;
        this.aduid = id;
        this.extraInfo = extraInfo;
        this.adBaseInfo = new AdBaseInfo(id, adTAG, extraInfo);
    }

    @Override
    public void hide() {
    }

    @Override
    public void destroy() {
        // With the cached ad dropped, the next show() finds rewardAd null and falls back to
        // loading.
        rewardAd = null;
    }

    @Override
    public void load(boolean autoShow) {
        // Only one request can be in flight. isLoading is cleared only inside the load callbacks,
        // so a second call before they fire does nothing.
        if (isLoading) return;
        System.out.println("开始加载视频广告");
        isLoading = true;
        mContext.runOnUiThread(new Runnable() {
            public void run() {
                AdRequest adRequest = new AdRequest.Builder().build();
                adCallBack.onBeginLoad(adBaseInfo);
                RewardedAd.load(mContext, aduid, adRequest, new RewardedAdLoadCallback() {
                    @Override
                    public void onAdLoaded(@NonNull RewardedAd ad) {
                        rewardAd = ad;
                        isLoading = false;
                        curReloadNum = 0;
                        adLoadedAt = (new Date()).getTime();
                        // show() runs before the loaded callback. isLoading is already false and
                        // adLoadedAt has just been set, so show() passes both of its checks and
                        // plays the ad immediately.
                        if (autoShow) show();
                        adCallBack.onAdLoaded(autoShow, adBaseInfo);
                        ad.setOnPaidEventListener(new OnPaidEventListener() {
                            @Override
                            public void onPaidEvent(@NonNull AdValue adValue) {
                                // Names the ad network that filled this ad. getValueMicros is in
                                // millionths of the currency unit, so 1500 means 0.0015.
                                String adSourceName = ad.getResponseInfo().getLoadedAdapterResponseInfo().getAdSourceName();
                                adCallBack.onAdRevenue(adBaseInfo, adValue.getCurrencyCode(), adSourceName, adValue.getValueMicros());
                            }
                        });
                        ad.setFullScreenContentCallback(new FullScreenContentCallback() {
                            public void onAdDismissedFullScreenContent() {
                                if (!isEarnedReward) {
                                    // Dismissed without the reward listener having fired, so the
                                    // user closed the ad early.
                                    adCallBack.onAdFailedShowVideo(AdShowCode.failed_show_close.getCode(), adBaseInfo);
                                } else {
                                    adCallBack.onUserEarnedReward(adBaseInfo);
                                }
                                isEarnedReward = false;
                                // With rewardAd null, the next show() has to load again. A newer ad,
                                // loaded while this one was showing, is kept.
                                if (rewardAd == ad) {
                                    rewardAd = null;
                                }
                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent(AdError adError) {
                                // The ad could not be displayed. Clearing isShow stops a later
                                // load failure from reporting a second show failure.
                                isShow = false;
                                adCallBack.onAdFailedShowVideo(AdShowCode.failed_no_fill.getCode(), adBaseInfo);
                            }

                            @Override
                            public void onAdShowedFullScreenContent() {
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
                    }

                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError adError) {
                        adCallBack.onAdFailedToLoad(adError.getCode() + ":" + adError.getMessage(), adBaseInfo);
                        rewardAd = null;
                        if (isShow) {
                            // A load error code of 0 is reported as failed_show_err instead of
                            // being passed on as 0.
                            if (adError.getCode() == 0) {
                                adCallBack.onAdFailedShowVideo(AdShowCode.failed_show_err.getCode(), adBaseInfo);
                            } else {
                                /**这里把loadads的adError直接透传过去*/
                                adCallBack.onAdFailedShowVideo(adError.getCode(), adBaseInfo);
                            }
                        }
                        // isLoading is cleared before the retry below, so the recursive load()
                        // gets past its own guard.
                        isLoading = false;
                        isShow = false;
                        // curReloadNum counts consecutive failures and is reset to 0 on success.
                        // With reloadMaxNum 3, failures 1 to 3 each start another load, and the
                        // 4th stops retrying.
                        curReloadNum++;
                        if (curReloadNum <= reloadMaxNum) {
                            load(false);
                        }
                        System.out.println("==" + adError.getMessage());
                    }
                });
            }
        });
    }

    @Override
    public void show() {
        // While a load is running, show() only reports loading and does not set isShow. The ad
        // will not play by itself when that load finishes.
        if (isLoading) {
            adCallBack.onAdLoading(adBaseInfo);
            return;
        }
        isShow = true;
        // 缓存的广告一小时内有效
        if (((new Date()).getTime() - adLoadedAt) < 3600000L && rewardAd != null) {
            mContext.runOnUiThread(new Runnable() {
                public void run() {
                    rewardAd.show(mContext, new OnUserEarnedRewardListener() {

                        @Override
                        public void onUserEarnedReward(@NonNull RewardItem rewardItem) {
                            System.out.println("视频播放成功");
                            // The reward is only flagged here and reported on dismissal.
                            // load(false) starts fetching the next ad while this one is still on
                            // screen.
                            isEarnedReward = true;
                            isShow = false;
                            load(false);
                        }
                    });
                }
            });
        } else {
            // The load does not auto-show, so the caller has to call show() again after
            // onAdLoaded.
            load(false);
            adCallBack.onAdLoading(adBaseInfo);
        }
    }
}
