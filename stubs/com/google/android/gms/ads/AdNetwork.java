/*
 * Stand-in for the Google Mobile Ads SDK and its ad network (the served SDK has another API, and the
 * network can't be reached here).
 * The network's answers: every load answers later on the main looper; a unit id of the form
 * ca-app-pub-<digits>/<digits> fills, any other gets error 3 "No fill.". A shown or seen ad pays once.
 */
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

public class AdNetwork {
    public static final AdValue PAID = new AdValue("USD", 1500);

    /** Answers a load later on the main looper: fill runs for a valid unit id, else noFill gets error 3. */
    public static void answer(String adUnitId, Runnable fill, java.util.function.Consumer<LoadAdError> noFill) {
        post(() -> {
            if (adUnitId != null && adUnitId.matches("ca-app-pub-\\d+/\\d+")) {
                fill.run();
            } else {
                noFill.accept(new LoadAdError(3, "No fill."));
            }
        });
    }

    public static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
