/*
 * Abstract base for the banner, interstitial and app open ad wrappers. It fixes the init, load,
 * show, hide and destroy calls and holds state that their listeners update directly. isLoading
 * blocks overlapping requests. curReloadNum counts consecutive load failures and is reset to zero
 * on success, and a failure retries only while the incremented count stays within reloadMaxNum.
 */
package com.cocos.game.ads;

public abstract class BaseAds {
    protected boolean isLoading = false;
    public String extraInfo = null;
    protected String aduid = null;

    /**
     * With 5, failures one to five each trigger a retry and the sixth does not, so one load call
     * can make up to six requests.
     */
    protected int reloadMaxNum = 5;
    protected int curReloadNum = 0;

    public BaseAds() {
    }

    public abstract void init(String adid, BaseAdCallBack cb, String extra);

    public abstract void load(boolean showOnLoad);

    public abstract void show();

    public abstract void hide();

    public abstract void destroy();

    /**
     * An inner class, not static, so each instance needs an enclosing ad object, as in owner.new
     * AdBaseInfo(...).
     */
    public class AdBaseInfo {
        public AdBaseInfo(String id, String type, String extra) {
            adId = id;
            adType = type;
            extraId = extra;
        }

        private String adId;//代码位id
        private String adType;// 广告类型
        private String extraId;/*额外的标示符*/

        public String getAdId() {
            return adId;
        }

        public String getAdType() {
            return adType;
        }

        public String getExtraId() {
            return extraId;
        }

        public void setExtraId(String extra) {
            extraId = extra;
        }
    }

    public interface BaseAdCallBack {
        void onBeginLoad(AdBaseInfo info);

        void onAdLoading(AdBaseInfo info);

        void onAdLoaded(boolean show, AdBaseInfo info);

        void onAdFailedToLoad(String err, AdBaseInfo info);

        void onAdFailedShowVideo(int status, AdBaseInfo info);

        void onAdShown(AdBaseInfo info);

        void onAdClicked(AdBaseInfo info);

        void onAdClosed(AdBaseInfo info);

        void onUserEarnedReward(AdBaseInfo info);

        /**
         * Implementations receive AdValue micros here, so 1500000 means 1.5 units of the currency.
         */
        void onAdRevenue(AdBaseInfo baseinfo, String currency, String source, float value);
    }

    public enum AdShowCode {
        success(0),
        failed_show_close(-2),
        failed_show_err(-3),

        failed_no_fill(3),
        failed_no_wifi(2),
        no_loading(600),

        ;

        private final int code;

        AdShowCode(int _code) {
            code = _code;
        }

        public int getCode() {
            return code;
        }
    }

}
