/*
 * Stand-in for the Google Mobile Ads SDK and its ad network (the served SDK has another API, and the
 * network can't be reached here).
 * The part that the interstitial, rewarded and app open ads share: a show runs the display at once and the
 * user closes the ad a moment later. An ad shows once, and only while the app is in the foreground.
 */
package com.google.android.gms.ads;

import android.app.Activity;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;

import com.google.android.gms.ads.rewarded.RewardItem;

public abstract class FullScreenAd {
    private FullScreenContentCallback contentCallback;
    private OnPaidEventListener paidListener;
    private boolean shown;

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

    /** Shown, seen, paid, rewarded where there is a reward listener, then dismissed; or failed to show. */
    protected void present(Activity activity, OnUserEarnedRewardListener rewardListener) {
        AdNetwork.post(() -> {
            FullScreenContentCallback callback = contentCallback != null ? contentCallback : new FullScreenContentCallback() { };
            if (shown) {
                callback.onAdFailedToShowFullScreenContent(new AdError(1, "The ad has already been shown."));
                return;
            }
            // Casts the activity to LifecycleOwner, as CocosActivity is; the SDK's show takes any
            // Activity.
            if (!((LifecycleOwner) activity).getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
                callback.onAdFailedToShowFullScreenContent(new AdError(3, "The app is not in the foreground."));
                return;
            }
            shown = true;
            callback.onAdShowedFullScreenContent();
            callback.onAdImpression();
            if (paidListener != null) {
                paidListener.onPaidEvent(AdNetwork.PAID);
            }
            // Every show with a listener pays the reward, where the SDK rewards only once the user
            // has earned it.
            if (rewardListener != null) {
                rewardListener.onUserEarnedReward(new RewardItem() { });
            }
            AdNetwork.post(callback::onAdDismissedFullScreenContent);
        });
    }
}
