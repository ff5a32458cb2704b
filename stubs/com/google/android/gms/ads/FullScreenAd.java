/*
 * Stand-in for the Google Mobile Ads SDK and its ad network (the served SDK has another API, and the
 * network can't be reached here).
 * The part that the interstitial, rewarded and app open ads share: a show runs the whole display at once.
 */
package com.google.android.gms.ads;

import com.google.android.gms.ads.rewarded.RewardItem;

public abstract class FullScreenAd {
    private FullScreenContentCallback contentCallback;
    private OnPaidEventListener paidListener;

    protected static <T> void load(String adUnitId, T ad, AdLoadCallback<T> callback) {
        AdNetwork.answer(adUnitId, () -> callback.onAdLoaded(ad), callback::onAdFailedToLoad);
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        contentCallback = callback;
    }

    public void setOnPaidEventListener(OnPaidEventListener listener) {
        paidListener = listener;
    }

    public ResponseInfo getResponseInfo() {
        return new ResponseInfo();
    }

    /** Shown, seen, paid, rewarded where there is a reward listener, then dismissed. */
    protected void present(OnUserEarnedRewardListener rewardListener) {
        AdNetwork.post(() -> {
            FullScreenContentCallback callback = contentCallback != null ? contentCallback : new FullScreenContentCallback() { };
            callback.onAdShowedFullScreenContent();
            callback.onAdImpression();
            if (paidListener != null) {
                paidListener.onPaidEvent(AdNetwork.PAID);
            }
            if (rewardListener != null) {
                rewardListener.onUserEarnedReward(new RewardItem() { });
            }
            callback.onAdDismissedFullScreenContent();
        });
    }
}
