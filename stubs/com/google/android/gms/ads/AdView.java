/*
 * Stand-in for the Google Mobile Ads SDK and its ad network (the served SDK has another API, and the
 * network can't be reached here).
 * A loaded banner that is attached to a window reports its impression and one paid event.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
    private AdListener adListener = new AdListener() { };
    private OnPaidEventListener paidListener;
    private boolean unseen;
    private String adUnitId;

    public AdView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdSize(AdSize adSize) {
    }

    public void setAdListener(AdListener listener) {
        adListener = listener;
    }

    public void setOnPaidEventListener(OnPaidEventListener listener) {
        paidListener = listener;
    }

    /**
     * Gives a new ResponseInfo at any time, where the SDK gives null until an ad has loaded.
     */
    public ResponseInfo getResponseInfo() {
        return new ResponseInfo();
    }

    /**
     * The request is never read; only the unit id decides fill.
     */
    public void loadAd(AdRequest request) {
        AdNetwork.answer(adUnitId, () -> {
            unseen = true;
            adListener.onAdLoaded();
            reportImpression();
        }, adListener::onAdFailedToLoad);
    }

    public void destroy() {
        unseen = false;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        reportImpression();
    }

    private void reportImpression() {
        if (unseen && isAttachedToWindow()) {
            unseen = false;
            adListener.onAdImpression();
            if (paidListener != null) {
                paidListener.onPaidEvent(AdNetwork.PAID);
            }
        }
    }
}
