/*
 * Shows an adaptive AdMob banner inside a caller-supplied FrameLayout and passes its load,
 * failure, click, impression, close and paid events to a BaseAdCallBack. init must run first,
 * because it builds the AdView and binds the listeners that load, show and the retry logic depend
 * on. load sends one request at a time on the UI thread and retries failures through the counters
 * shared in BaseAds. When the request asked for it, onAdLoaded then calls show. show and hide only
 * move the view into and out of the layout, while destroy releases the AdView. With
 * setIsHideSmallBanner(true), each impression hides the banner again about one second later.
 */
package com.cocos.game.ads;

import android.app.Activity;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.widget.FrameLayout;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnPaidEventListener;

public class BannerAds extends BaseAds {

    private String adID = "";
    private AdView adView;
    /**
     * Holds the showOnLoad value of the last accepted load. onAdLoaded reads it to decide whether
     * to show the banner.
     */
    private boolean isLoadedShow;
    private String TAG = "banner";
    private Activity mContext;
    private FrameLayout layout;
    private boolean isHideShow;
    private Bundle collapsible;
    private BaseAdCallBack adCallBack;
    public AdBaseInfo adBaseInfo;
    /**
     * Set when a delayed hide is scheduled. hide() clears it, so a manual hide within that second
     * makes the pending thread return without hiding again.
     */
    private boolean isRunningHide = false;

    public BannerAds(Activity activity, FrameLayout bannerLayout) {
        layout = bannerLayout;
        this.mContext = activity;
    }

    /**
     * Runs on the UI thread and nulls adView there. After that, load returns at once and show only
     * calls that load, so nothing appears until init runs again.
     */
    public void destroy() {
        if (adView != null) {
            mContext.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    adView.destroy();
                    layout.removeView(adView);
                    adView = null;
                }
            });
        }
    }

    public AdSize getAdSize() {
        // Adaptive banner width in dp, taken from the full screen width.
        DisplayMetrics displayMetrics = mContext.getResources().getDisplayMetrics();
        float widthPixels = displayMetrics.widthPixels;
        float density = displayMetrics.density;

        // For example, 1080 px at density 2.75 gives 392.7, which is truncated to 392 dp.
        int adWidth = (int) (widthPixels / density);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(mContext, adWidth);

    }

    @Override
    public void hide() {
        if (layout != null && adView != null) {
            isRunningHide = false;
            mContext.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Clears every child of the layout, not only the banner. adView is kept, so
                    // show() can add it back without reloading.
                    layout.removeAllViews();
                }
            });
        }
    }

    @Override
    public void init(String adid, BaseAdCallBack callBack, String extraInfo) {
        init(adid, callBack, extraInfo, null);
    }

    /**
     * A non-empty collName is sent as the "collapsible" network extra on every request; null or
     * "" sends a plain request. Each call builds a new AdView and rebinds all listeners.
     */
    public void init(String adid, BaseAdCallBack callBack, String extraInfo, String collName) {
        this.adID = adid;
        aduid = adid;
        this.extraInfo = extraInfo;
        adCallBack = callBack;
        adView = new AdView(mContext);
        adView.setAdUnitId(adID);
        adView.setAdSize(getAdSize());
        if (collName != null && collName.equals("") == false) {
            collapsible = new Bundle();
            collapsible.putString("collapsible", collName);
        } else {
            collapsible = null;
        }

        adBaseInfo = new AdBaseInfo(aduid, TAG, extraInfo);
        adView.setOnPaidEventListener(new OnPaidEventListener() {
            @Override
            public void onPaidEvent(AdValue adValue) {
                // Reads the source name from the response of the ad that earned the revenue. The
                // value is passed in micros, so 500000 means 0.5 units of the currency.
                String adsourcename = adView.getResponseInfo().getLoadedAdapterResponseInfo().getAdSourceName();
                adCallBack.onAdRevenue(adBaseInfo, adValue.getCurrencyCode(), adsourcename, adValue.getValueMicros());
            }
        });
        adView.setAdListener(new AdListener() {

            @Override
            public void onAdClicked() {
                super.onAdClicked();
                adCallBack.onAdClicked(adBaseInfo);
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                // Cleared before the retry so that load() accepts it. The retry passes false, so
                // an ad requested with showOnLoad true that only loads on a retry is not shown
                // automatically.
                isLoading = false;
                adCallBack.onAdFailedToLoad(loadAdError.getCode() + ":" + loadAdError.getMessage(), adBaseInfo);
                if (++curReloadNum <= reloadMaxNum) {
                    load(false);
                }
            }

            @Override
            public void onAdImpression() {
                System.out.println("onAdImpression");
                adCallBack.onAdShown(adBaseInfo);
                if (isHideShow) {
                    isRunningHide = true;
                    // The wait runs off the UI thread, and hide() posts its own view change to the
                    // UI thread.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Thread.sleep(1000);
                                if (isRunningHide == false) {
                                    return;
                                }
                                hide();
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }).start();
                }
            }

            @Override
            public void onAdLoaded() {
                isLoading = false;
                // A success resets the retry budget for later failures.
                curReloadNum = 0;
                adCallBack.onAdLoaded(isLoadedShow, adBaseInfo);
                if (isLoadedShow) {
                    show();
                }
            }

            @Override
            public void onAdClosed() {
                adCallBack.onAdClosed(adBaseInfo);
            }

            @Override
            public void onAdOpened() {
                System.out.println("onAdOpened");

            }
        });
    }

    @Override
    public void load(boolean showOnLoad) {
        // Only one request at a time. A call made during a load is ignored, including its
        // showOnLoad value. Without an ad view (before init or after destroy) nothing is loaded.
        if (isLoading || adView == null) {
            return;
        }
        isLoading = true;
        // Recorded when the request is made, because the listener reads it only when the load
        // finishes.
        isLoadedShow = showOnLoad;
        mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (collapsible != null) {
                    AdRequest adRequest = new AdRequest.Builder()
                            .addNetworkExtrasBundle(AdMobAdapter.class, collapsible).build();
                    adView.loadAd(adRequest);
                } else {
                    AdRequest adRequest = new AdRequest.Builder().build();
                    adView.loadAd(adRequest);
                }
            }
        });
    }

    @Override
    public void show() {
        // Without an AdView, load(true) also returns at once, so before init or after destroy this
        // call does nothing.
        if (adView == null) {
            load(true);
            return;
        }
        mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Removing all views first detaches adView if it is already shown, so addView does
                // not fail on a view that already has a parent.
                layout.removeAllViews();
                layout.addView(adView);
            }
        });
    }

    public void setIsHideSmallBanner(boolean isHideSmallBanner) {
        isHideShow = isHideSmallBanner;
    }
}
