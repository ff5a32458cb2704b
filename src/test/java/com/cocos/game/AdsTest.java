/*
 * Drives the ad helpers through AppActivity.adutils against the real ads SDK, and checks the ad
 * events, script answers and logs they leave. Each test waits for asynchronous loads and then
 * checks order and counts.
 */
package com.cocos.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.cocos.game.ads.BannerAds;
import com.cocos.game.ads.BaseAds;
import com.cocos.game.ads.InterstitialAds;

import com.google.android.gms.ads.AdView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Proxy;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class AdsTest extends TestSupport {
    /**
     * Label that the ad events carry for the rewarded debug unit, in the form "video <unit id>".
     */
    private static final String VIDEO = "video " + Adutils.AD_REWARD_VIDEO;

    @Test
    public void rewardedVideoLoadsThenRewardsTheScript() throws Exception {
        // Both early calls come before the first load has finished, and each one is answered at
        // once with stateCode 600.
        AppActivity.adutils.showVideo("unit", "extra1");
        AppActivity.adutils.showVideo("unit", "extra1");
        waitFor(() -> adEvents("ad_load_success").contains(VIDEO));
        assertEquals(Collections.nCopies(2, "{\"stateCode\":600}"), scriptCalls("advertising"));

        AppActivity.adutils.showVideo("unit", "extra2");
        waitFor(() -> adEvents("ad_complete").contains(VIDEO));
        JSONObject reward = new JSONObject(scriptCalls("advertising").get(2));
        // In debug the test unit id is reported, not the "unit" that was passed in.
        assertEquals(Adutils.AD_REWARD_VIDEO, reward.getString("unitId"));
        assertEquals(0, reward.getInt("stateCode"));
        assertEquals("extra2", reward.getString("extra"));
        // Two loads: the first one, plus the reload started while the ad was showing.
        assertEquals(Collections.nCopies(2, VIDEO), adEvents("ad_load").stream().filter(VIDEO::equals).toList());
        assertEquals(List.of(VIDEO), adEvents("ad_show").stream().filter(VIDEO::equals).toList());
        assertTrue(printed.stream().anyMatch(l -> l.startsWith("event  ===af_ad_complete")));
        assertEquals(1, events("ad_revenue").stream().filter(e -> e.optString("ad_type").equals("video")).count());

        // The reload done while the rewarded ad was still open is shown next, without loading again.
        AppActivity.adutils.showVideo("unit", "extra2");
        waitFor(() -> Collections.frequency(adEvents("ad_complete"), VIDEO) == 2);
        // The preloaded ad is shown without the script being told to wait again, so there are
        // still only two 600 answers.
        assertEquals(2, Collections.frequency(scriptCalls("advertising"), "{\"stateCode\":600}"));
    }

    @Test
    public void unfilledVideoReportsTheErrorRetriesFiveTimesAndFailsTheWaitingShow() throws Exception {
        // Outside debug the given unit id is used as it is, so the bogus unit really gets
        // requested.
        AppActivity.isDebug = false;
        AppActivity.adutils.showVideo("bad-unit", "x");
        // Six errors means the first attempt plus five retries.
        waitFor(() -> adEvents("ad_load_error").size() == 6);
        settle();
        assertEquals(Collections.nCopies(6, "video bad-unit"), adEvents("ad_load_error"));
        assertEquals(Collections.nCopies(6, "video bad-unit"), adEvents("ad_load").stream().filter(e -> e.startsWith("video")).toList());
        JSONObject error = events("advertising").stream().filter(e -> e.has("ad_load_error")).findFirst().get()
                .getJSONObject("ad_load_error");
        // The code and message come from the SDK's no-fill error and are stored as strings.
        assertEquals("3", error.getString("ad_load_error_code"));
        assertEquals("No fill.", error.getString("ad_load_error_message"));
        // The waiting show gets a single failure that echoes the unit, the SDK code 3 and the
        // extra.
        assertEquals(List.of("{\"stateCode\":600}", "{\"unitId\":\"bad-unit\",\"stateCode\":3,\"extra\":\"x\"}"),
                scriptCalls("advertising"));
    }

    @Test
    public void interstitialLoadsAndShowsThenShowsThePreloadedOne() throws Exception {
        // The label's spelling is what the interstitial code logs.
        String unit = "inetersitital " + Adutils.AD_INTERSTITIALAD;
        AppActivity.adutils.showIntertistal("unit", "by");
        waitFor(() -> adEvents("ad_show").contains(unit));
        // The second success is the preload made after the first ad was shown.
        waitFor(() -> Collections.frequency(adEvents("ad_load_success"), unit) == 2);
        AppActivity.adutils.showIntertistal("unit", "by");
        waitFor(() -> Collections.frequency(adEvents("ad_show"), unit) == 2);
        // Three loads: the first, the preload for the second show, and one more after that show.
        assertEquals(3, Collections.frequency(adEvents("ad_load"), unit));

        List<String> calls = new CopyOnWriteArrayList<>();
        InterstitialAds ads = new InterstitialAds(activity);
        // The proxy records the name of every callback method; the handler returns null either
        // way, which suits void methods.
        ads.init(Adutils.AD_INTERSTITIALAD, (BaseAds.BaseAdCallBack) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{BaseAds.BaseAdCallBack.class}, (proxy, method, args) -> calls.add(method.getName()) ? null : null), "x");
        ads.load(true);
        // The main looper is stepped one task at a time, at most 50, until the ad closes.
        for (int i = 0; i < 50 && !calls.contains("onAdClosed"); i++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        assertTrue(calls.contains("onAdClosed"));
        ads.show(); // before the preload has come: the used ad is not shown again
        waitFor(() -> Collections.frequency(calls, "onAdLoaded") == 2);
        assertFalse(calls.contains("onAdFailedShowVideo"));
        // Pausing the activity makes the next show fail through onAdFailedShowVideo.
        controller.pause();
        ads.show();
        waitFor(() -> calls.contains("onAdFailedShowVideo"));
    }

    @Test
    public void bannerShowsInTheContainerHidesAndAutoHides() throws Exception {
        new BannerAds(activity, new FrameLayout(activity)).show(); // no ad view before init: nothing to load
        AppActivity.adutils.showBanner("unit", "e", "", false);
        waitFor(() -> banner() != null && adEvents("ad_show").contains("banner " + Adutils.AD_BANNER_VIEW));
        ViewGroup container = (ViewGroup) banner().getParent();
        // The banner's container hangs straight off the window's decor view rather than inside the
        // content view.
        assertSame(activity.getWindow().getDecorView(), container.getParent());
        assertEquals(View.VISIBLE, container.getVisibility());

        AppActivity.adutils.hideBanner(Adutils.AD_BANNER_VIEW);
        waitFor(() -> banner() == null);
        // Hiding removes the AdView and leaves the container in place but invisible.
        assertEquals(View.INVISIBLE, container.getVisibility());

        // Passing true asks for auto hide, and the timing check below expects it after at least
        // 900 ms.
        AppActivity.adutils.showBanner("unit", "e", "", true);
        waitFor(() -> banner() != null);
        assertEquals(View.VISIBLE, container.getVisibility());
        long shown = System.currentTimeMillis();
        waitFor(() -> banner() == null);
        assertTrue(System.currentTimeMillis() - shown >= 900);
    }

    @Test
    public void openAdIsLoadedAndShownForANewUserOnly() throws Exception {
        String open = "open " + Adutils.AD_OPEN_VIEW;
        waitFor(() -> adEvents("ad_show").contains(open));
        // The open ad is the very first ad loaded at start.
        assertEquals(open, adEvents("ad_load").get(0));

        printed.clear();
        // commit writes synchronously, so the second activity already reads isNewUser as false.
        activity.getSharedPreferences("MyAppPreferences", Context.MODE_PRIVATE).edit().putBoolean("isNewUser", false).commit();
        Robolectric.buildActivity(AppActivity.class).setup();
        settle();
        assertEquals(List.of(), adEvents("ad_load"));
    }

    @Test
    public void loadAdsCreatesEachTypeAndStopsAtABadEntry() throws Exception {
        AppActivity.isDebug = false;
        printed.clear();
        // Types 1 to 4 map to video, banner, interstitial and open; the entry with adType 9
        // follows them.
        AppActivity.adutils.loadAds("[{\"adUid\":\"ca-app-pub-1/1\",\"uid\":\"a\",\"adType\":\"1\"},"
                + "{\"adUid\":\"ca-app-pub-1/2\",\"uid\":\"b\",\"adType\":\"2\"},"
                + "{\"adUid\":\"ca-app-pub-1/3\",\"uid\":\"c\",\"adType\":\"3\"},"
                + "{\"adUid\":\"ca-app-pub-1/4\",\"uid\":\"d\",\"adType\":\"4\"},"
                + "{\"adUid\":\"ca-app-pub-1/5\",\"uid\":\"e\",\"adType\":\"9\"},"
                + "{\"adUid\":\"ca-app-pub-1/6\",\"adType\":\"1\"},"
                + "{\"adUid\":\"ca-app-pub-1/7\",\"uid\":\"g\",\"adType\":\"1\"}]");
        waitFor(() -> adEvents("ad_load_success").size() == 4);
        settle();
        // Only the first four entries load, in list order; nothing after the adType 9 entry is
        // loaded.
        assertEquals(List.of("video ca-app-pub-1/1", "banner ca-app-pub-1/2", "inetersitital ca-app-pub-1/3",
                "open ca-app-pub-1/4"), adEvents("ad_load_success"));
        // Loading by itself never shows an ad.
        assertEquals(List.of(), adEvents("ad_show"));
    }

    @Test
    public void adLoadingToastShowsTheLoadingText() {
        AppActivity.adutils.adLoadingToast();
        assertEquals(activity.getString(R.string.ad_loading), ShadowToast.getTextOfLatestToast());
    }

    private AdView banner() {
        return find(activity.getWindow().getDecorView());
    }

    /**
     * Depth-first search that returns the first AdView found, or null when the tree has none.
     */
    private static AdView find(View view) {
        if (view instanceof AdView) {
            return (AdView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                AdView found = find(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
