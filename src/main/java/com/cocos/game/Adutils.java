/*
 * Keeps one ad object per unit id for each of four formats (reward video, open, interstitial,
 * banner), creating, loading and showing them when the game asks, and reports every lifecycle step
 * to analytics. The constructor adds a bottom-anchored container to the window for banners, builds
 * one callback that every ad object shares, and may preload an open ad. Load methods reuse the
 * cached object for a unit id, or else create, init, load and store a new one; show methods fall
 * back to those loaders with isShow true when nothing is cached. Callback events become
 * TaReportInfo records sent to TDAnalytics and AppsFlyer, and reward, show-failure and not-ready
 * outcomes go back to JS through JSBridge as JSON. When AppActivity.isDebug is set, every load and
 * show method swaps the given unit id for the fixed constants below.
 */
package com.cocos.game;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.ArrayMap;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import cn.thinkingdata.analytics.TDAnalytics;

import com.appsflyer.AppsFlyerLib;
import com.cocos.game.ads.BannerAds;
import com.cocos.game.ads.BaseAds;
import com.cocos.game.ads.InterstitialAds;
import com.cocos.game.ads.OpenAds;
import com.cocos.game.ads.RewardAds;
import com.google.android.gms.ads.AdSize;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Adutils {

    public static String AD_OPEN_VIEW = "ca-app-pub-3940256099942544/9257395921";
    public static String AD_BANNER_VIEW = "ca-app-pub-3940256099942544/9214589741";
    public static String AD_COLL_BANNER_VIEW = "ca-app-pub-3940256099942544/2014213617";
    public static String AD_INTERSTITIALAD = "ca-app-pub-3940256099942544/1033173712";
    public static String AD_REWARD_VIDEO = "ca-app-pub-3940256099942544/5224354917";

    public static String AD_TAG_OPENAD = "open";
    public static String AD_TAG_BANNER = "banner";
    public static String AD_TAG_INTERSTITIAL = "interstitial";
    public static String AD_TAG_VIDEO = "video";

    /**
     * These numeric strings are matched against the adType field of each entry in loadAds, so "1"
     * routes an entry to loadvideo and "4" routes it to loadOpenAd.
     */
    public static String AD_TAG_NUM_OPENAD = "4";
    public static String AD_TAG_NUM_BANNER = "2";
    public static String AD_TAG_NUM_INTERSTITIAL = "3";
    public static String AD_TAG_NUM_VIDEO = "1";

    private static String LOG_TAG = "ZX";

    private boolean isLoadingAd;   // 是否正在加载广告
    /**
     * Each ad map is keyed by unit id, after any debug substitution, so repeated loads of one id
     * reuse a single ad object.
     */
    private ArrayMap<String, RewardAds> rewardAds = new ArrayMap<>(); // 视频广告

    private ArrayMap<String, OpenAds> openAds = new ArrayMap<>(); // 开屏广告


    private ArrayMap<String, InterstitialAds> interAds = new ArrayMap<>(); //插屏
    private ArrayMap<String, BannerAds> bannerAds = new ArrayMap<>(); //banner广告

    private AppActivity mContext;
    /**
     * Holds the banner views that BannerAds places in it; showBanner and hideBanner only toggle
     * its visibility and never remove it.
     */
    private FrameLayout adContainerView = null;
    private BaseAds.BaseAdCallBack adCallBack;
    /**
     * Used as the analytics event name for load, show, click and complete events, and as the JS
     * callback channel for reward and failure results.
     */
    private String adEventName = "advertising";
    /**
     * Written into the extra id of cached interstitial and open ads just before they are shown, so
     * analytics for those shows report this value as the scene.
     */
    public String scene = "scene";

    public Adutils(AppActivity mContext) {
        this.mContext = mContext;
        this.adContainerView = new FrameLayout(mContext);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT
        );
        params.gravity = Gravity.BOTTOM;
        adContainerView.setLayoutParams(params);
        // Adding the container to the decor view overlays it on the whole window, and the BOTTOM
        // gravity set above pins it to the bottom edge of the screen.
        FrameLayout rootView = (FrameLayout) mContext.getWindow().getDecorView();
        rootView.addView(adContainerView);
        // One callback instance is passed to every ad object, so all formats report through the
        // same analytics and JS paths.
        adCallBack = new BaseAds.BaseAdCallBack() {
            @Override
            public void onAdLoaded(boolean isAutoLoad, BaseAds.AdBaseInfo adBaseInfo) {
                taTrackEvent(adEventName, new TaReportInfo(adBaseInfo,"ad_load_success"));
            }

            @Override
            public void onAdFailedToLoad(String code,BaseAds.AdBaseInfo adBaseInfo) {
                // The code string is split by TaReportInfo into an error code and a message at the
                // first colon.
                taTrackEvent(adEventName, new TaReportInfo(adBaseInfo,"ad_load_error",code));
            }

            @Override
            public void onAdRevenue(BaseAds.AdBaseInfo adBaseInfo,String currency, String sourceName, float revenue) {
                //ta
                TaReportInfo aRInfo = new TaReportInfo(adBaseInfo,null);
                AdrevenueInfo adrevenueInfo = new AdrevenueInfo(currency,revenue,sourceName);
                aRInfo.setAdrevenueInfo(adrevenueInfo);
                taTrackEvent("ad_revenue", aRInfo);
                //af
                AFTrackEvent("af_ad_revenue",aRInfo);
            }

            @Override
            public void onAdShown(BaseAds.AdBaseInfo adBaseInfo) {
                TaReportInfo info = new TaReportInfo(adBaseInfo,"ad_show");
                //ta
                taTrackEvent(adEventName, info);
                //af
                AFTrackEvent("af_ad_view", info);
            }
            @Override
            public void onAdFailedShowVideo(int code, BaseAds.AdBaseInfo adBaseInfo) {
                // A show failure produces no analytics event; only the JS side is told, with the
                // unit id, failure code and extra id.
                try {
                    JSONObject stats = new JSONObject();
                    stats.put("unitId",adBaseInfo.getAdId());
                    stats.put("stateCode",code);
                    stats.put("extra",adBaseInfo.getExtraId());
                    System.out.println("视频播放失败！！！");
                    JSBridge.sendToJsCallBack(adEventName,stats.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            @Override
            public void onAdClicked(BaseAds.AdBaseInfo adBaseInfo) {
                //ta
                TaReportInfo info =  new TaReportInfo(adBaseInfo,"ad_click");
                taTrackEvent(adEventName, info);
                //af
                AFTrackEvent("af_ad_click", info);
            }

            @Override
            public void onUserEarnedReward(BaseAds.AdBaseInfo adBaseInfo) {
                try {
                    JSONObject stats = new JSONObject();
                    stats.put("unitId",adBaseInfo.getAdId());
                    // The success code tells the JS side that the reward was earned; the
                    // ad_complete analytics event follows.
                    stats.put("stateCode", BaseAds.AdShowCode.success.getCode());
                    stats.put("extra",adBaseInfo.getExtraId());
                    JSBridge.sendToJsCallBack(adEventName,stats.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                //ta
                TaReportInfo info = new TaReportInfo(adBaseInfo,"ad_complete");
                taTrackEvent(adEventName, info);
                //af
                AFTrackEvent("af_ad_complete", info);
            }

            @Override
            public void onBeginLoad(BaseAds.AdBaseInfo adBaseInfo) {
                //ta
                taTrackEvent(adEventName, new TaReportInfo(adBaseInfo,"ad_load"));
            }

            // Closing an ad sends nothing to analytics or JS.
            @Override
            public void onAdClosed(BaseAds.AdBaseInfo adBaseInfo) {
            }

            @Override
            public void onAdLoading(BaseAds.AdBaseInfo adBaseInfo) {
                // Tells JS that the ad is not ready yet, using the no_loading code and no unit id
                // or extra.
                try {
                    JSONObject stats = new JSONObject();
                    System.out.println("修改内容");
                    stats.put("stateCode",BaseAds.AdShowCode.no_loading.getCode());
                    JSBridge.sendToJsCallBack(adEventName,stats.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
        // init runs only after adCallBack is built, because the open ad it may create is given
        // that callback.
        init();
    }

    private void init(){
        SharedPreferences mPreferences=mContext.getSharedPreferences(
                "MyAppPreferences", Context.MODE_PRIVATE);
        // The flag defaults to true, so while the key has never been written the open ad is loaded
        // and shown at startup; nothing in this class writes the key.
        Boolean isFirstUser = mPreferences.getBoolean(
                "isNewUser", true);
        if(isFirstUser){
            loadOpenAd("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX","1000000",true);
        }
    }
    private void initAds() {
    }

    public void AFTrackEvent(String event, TaReportInfo info)
    {
        System.out.println("event  ===" + event + "     info===" + info.getAFReportInfoToString());
        // The event values come from getAFReportInfo, so revenue fields are sent only when revenue
        // info was attached.
        AppsFlyerLib.getInstance().logEvent(mContext, event, info.getAFReportInfo());
    }

    public AdSize getAdSize() {
        DisplayMetrics displayMetrics = mContext.getResources().getDisplayMetrics();
        // Converts the screen width from pixels to dp, which the adaptive banner size expects; for
        // example 1080 px at density 3.0 gives 360 dp.
        int adWidth = (int) (displayMetrics.widthPixels / displayMetrics.density);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(mContext, adWidth);
    }

    /**
     * The cached banner is hidden if one exists, but the container is made invisible in either
     * case, on the UI thread because it is a view.
     */
    public void hideBanner(String adId) {
        BannerAds item = bannerAds.get(adId);
        if(item != null){
            item.hide();
        }
        System.out.println("hideBanner:"+adId);
        mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                adContainerView.setVisibility(View.INVISIBLE);
            }
        });

    }

    /**
     * Expects a JSON array of objects with adUid, uid and adType, and preloads each one without
     * showing it. A missing key throws, and the outer catch then ends the loop, so the entries
     * after it are not loaded.
     */
    public void loadAds(String adStr) {
        try {
            JSONArray jsonArray = new JSONArray(adStr);
            System.out.println("加载广告"+adStr+jsonArray.length());
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                System.out.println("加载广告"+jsonObject);
                if (jsonObject == null) {
                    continue;
                }
                String adId = jsonObject.getString("adUid");
                String extra = jsonObject.getString("uid");
                String adType = jsonObject.getString("adType");
                System.out.println("加载广告:"+adId+"广告类型:"+adType);
                // 根据类型加载广告
                if (adType.equals(Adutils.AD_TAG_NUM_VIDEO)) {
                   loadvideo(adId,extra,false);
                }
                if (adType.equals(Adutils.AD_TAG_NUM_BANNER)) {
                    // Preloaded banners get an empty collName and autoHide false, so in debug mode
                    // they use the plain banner id.
                    loadBanner(adId,extra,false,"",false);
                }
                if (adType.equals(Adutils.AD_TAG_NUM_INTERSTITIAL)) {
                   loadInterstitial(adId,extra,false);
                }

                if (adType.equals(Adutils.AD_TAG_NUM_OPENAD)) {
                    loadOpenAd(adId,extra,false);
                }

            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void loadBanner(String adId,String extra,boolean isShow,String collName,boolean autoHide){
        // In debug mode a non-empty collName selects AD_COLL_BANNER_VIEW and an empty or null one
        // selects AD_BANNER_VIEW.
        if(AppActivity.isDebug){
            if(collName == null || collName.equals("")){
                adId = Adutils.AD_BANNER_VIEW;
            }else{
                adId = Adutils.AD_COLL_BANNER_VIEW;
            }
        }
        BannerAds item = bannerAds.get(adId);
        if(item != null){
            // Only a non-empty extra replaces the stored one, so a blank extra keeps the previous
            // value; autoHide is not updated on this path.
            if(extra != null && !extra.isEmpty()){
                item.adBaseInfo.setExtraId(extra);
            }
            item.load(isShow);
            return;
        }
        BannerAds bA =  new BannerAds(mContext, adContainerView);
        // New banners draw into the shared adContainerView, so every banner appears at the bottom
        // of the window.
        bA.init(adId, adCallBack, extra, collName);
        bA.load(isShow);
        bA.setIsHideSmallBanner(autoHide);
        bannerAds.put(adId,bA);
    }

    public void loadInterstitial(String adId,String extra,boolean isShow){
        if(AppActivity.isDebug){
            adId = Adutils.AD_INTERSTITIALAD;
        }
        InterstitialAds item = interAds.get(adId);
        if(item != null){
            if(extra != null && !extra.isEmpty()){
                item.adBaseInfo.setExtraId(extra);
            }
            item.load(isShow);
            return;
        }
        InterstitialAds iA =  new InterstitialAds(mContext);
        iA.init(adId, adCallBack,extra);
        iA.load(isShow);
        interAds.put(adId,iA);
    }
    public void loadOpenAd(String adId,String extra,boolean isShow){
        if(AppActivity.isDebug){
            adId = Adutils.AD_OPEN_VIEW;
        }
        OpenAds item = openAds.get(adId);
        if(item != null){
            if(extra != null && !extra.isEmpty()){
                item.adBaseInfo.setExtraId(extra);
            }
            item.load(isShow);
            return;
        }
        OpenAds oA =  new OpenAds(mContext);
        oA.init(adId, adCallBack,extra);
        oA.load(isShow);
        openAds.put(adId,oA);
    }

    /**
     * A new reward ad with isShow true calls show directly instead of load; a cached one is always
     * loaded with isShow false.
     */
    public void loadvideo(String adId,String extra,boolean isShow){
        if(AppActivity.isDebug){
            adId = Adutils.AD_REWARD_VIDEO;
        }
        RewardAds item = rewardAds.get(adId);
        if(item != null){
            if(extra != null && !extra.isEmpty()){
                item.adBaseInfo.setExtraId(extra);
            }
            item.load(false);
            return;
        }
        RewardAds rA =  new RewardAds(mContext);
        rA.init(adId, adCallBack,extra);
        if(isShow){
            rA.show();
        }else{
            rA.load(false);
        }
        rewardAds.put(adId,rA);
    }

    /**
     * The container is made visible first, so a banner that loads later can appear. A cached
     * banner is loaded with show set and its autoHide updated; otherwise loadBanner creates one
     * that shows once loaded.
     */
    public void showBanner(String adId, String extra,String collName,boolean autoHide) {

        if(AppActivity.isDebug){
            if(collName == null || collName.equals("")){
                adId = Adutils.AD_BANNER_VIEW;
            }else{
                adId = Adutils.AD_COLL_BANNER_VIEW;
            }
        }
        BannerAds item = bannerAds.get(adId);
        System.out.println("展示banner"+adId+"是否自动隐藏"+autoHide+"是否展开"+collName+"是否extra"+extra);
        mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                adContainerView.setVisibility(View.VISIBLE);
            }
        });
        if (item != null) {
            item.load(true);
            item.setIsHideSmallBanner(autoHide);
        } else {
            loadBanner(adId,extra,true,collName,autoHide);
        }
    }

    public void showIntertistal(String adId, String by) {
        if(AppActivity.isDebug){
            adId = Adutils.AD_INTERSTITIALAD;
        }
        InterstitialAds item = interAds.get(adId);
        System.out.println("showIntertistal "+adId);
        if (item != null) {
            //show
            item.adBaseInfo.setExtraId(scene);
            item.show();
        } else {
            loadInterstitial(adId,by,true);
        }
    }

    public void showOpenAD(String adId, String by) {
        if(AppActivity.isDebug){
            adId = Adutils.AD_OPEN_VIEW;
        }
        OpenAds item = openAds.get(adId);
        if (item != null) {
            //show
            item.adBaseInfo.setExtraId(scene);
            item.show();
        } else {
            loadOpenAd(adId,by,true);
        }
    }

    public void showVideo(String adId, String by) {
        if(AppActivity.isDebug){
            adId = Adutils.AD_REWARD_VIDEO;
        }
        RewardAds item = rewardAds.get(adId);
        if (item != null) {
            //show
            item.adBaseInfo.setExtraId(by);
            item.show();
        } else {
            loadvideo(adId,by,true);
        }
    }

    /**
     * The toast is posted to the UI thread so this method can be called from any thread.
     */
    public void adLoadingToast() {
        mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(mContext, R.string.ad_loading, Toast.LENGTH_SHORT).show();
            }
        });
    }

    //ta 上报
    public void taTrackEvent(String eventName,TaReportInfo info){
        // The properties come from getReportInfo, so their shape depends on whether revenue info
        // was attached.
        TDAnalytics.track(eventName, info.getReportInfo());
    }
    //TA的特殊 上报使用
    public class TaReportInfo{
        /**
         * Holds one event's fields; the constructors that take an AdBaseInfo use its extra id as
         * the scene.
         */
        private String adType;
        private String action;
        private String adUnitId;
        private String scene;
        private long timestamp;
        private String adLoadErrorCode;
        private String adLoadErrorMessage;
        private AdrevenueInfo adrevenueInfo;

        public TaReportInfo(BaseAds.AdBaseInfo adBaseInfo,String action,String adLoadError){
            this(  adBaseInfo.getAdType(),action,adBaseInfo.getAdId(),adBaseInfo.getExtraId(),adLoadError);
        }

        public TaReportInfo(BaseAds.AdBaseInfo adBaseInfo,String action){
            this(  adBaseInfo.getAdType(),action,adBaseInfo.getAdId(),adBaseInfo.getExtraId(),null);
        }

        public TaReportInfo(String adType,String action,String adUnitId,String scene){
            this( adType,action,adUnitId,scene,null);
        }

        public TaReportInfo(String adType,String action,String adUnitId,String scene,String adLoadError){
            this.adType = adType;
            this.action = action;
            this.adUnitId = adUnitId;
            this.scene = scene;
            this.timestamp = System.currentTimeMillis();
            // adLoadError is "code:message"
            if(adLoadError!=null){
                // For example "3:No fill" gives code "3" and message "No fill".
                String[] array = adLoadError.split(":");
                this.adLoadErrorCode = array[0];
                this.adLoadErrorMessage = array[1];
            }
        }

        public void setAdrevenueInfo(AdrevenueInfo adrevenueInfo) {
            this.adrevenueInfo = adrevenueInfo;
        }

        /**
         * Builds the AppsFlyer event values: the TDAnalytics distinct id links the two services'
         * records, and revenue fields are added only for revenue events.
         */
        public Map<String, Object> getAFReportInfo(){
            Map<String, Object> newMap = new HashMap<>();
            newMap.put("ta_distinct_id", TDAnalytics.getDistinctId() );
            newMap.put("af_ad_unit_id", adUnitId );
            newMap.put("af_adrev_ad_type", adType );
            if(adrevenueInfo != null){
                newMap.put("af_currency", adrevenueInfo.getCurrency() );
                newMap.put("af_ad_source_name", adrevenueInfo.getSourceName() );
                newMap.put("af_revenue", adrevenueInfo.getRevenue() );
            }
            return newMap;
        }

        /**
         * Revenue events get revenue, currency and source but no action or scene; other events get
         * action when it is non-empty, plus scene. For example a load error gives ad_type, action
         * "ad_load_error", scene, ad_unit and a nested ad_load_error object.
         */
        public JSONObject getReportInfo() {
            JSONObject eventProperties = new JSONObject();
            try {
                eventProperties.put("ad_type", adType);
                if(adrevenueInfo != null){
                    eventProperties.put("revenue", adrevenueInfo.getRevenue());
                    eventProperties.put("currency", adrevenueInfo.getCurrency());
                    eventProperties.put("ad_source_name", adrevenueInfo.getSourceName());
                }else{
                    if(action != null && !action.isEmpty()){
                        eventProperties.put("action", action);
                    }
                    eventProperties.put("scene", scene);
                }
                eventProperties.put("ad_unit", adUnitId);
                if(adLoadErrorCode != null ){
                    JSONObject loadError = new JSONObject();
                    loadError.put("ad_load_error_code",adLoadErrorCode);
                    loadError.put("ad_load_error_message",adLoadErrorMessage);
                    eventProperties.put("ad_load_error", loadError);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return eventProperties;
        }

        /**
         * Builds the readable text that AFTrackEvent prints to the console before logging the
         * event.
         */
        public String getAFReportInfoToString(){
            String log=  "";
            if(adrevenueInfo != null){
                log += "af_currency" + ":"+ adrevenueInfo.getCurrency()+ "\n";
                log += "af_ad_source_name" + adrevenueInfo.getSourceName() + "\n";
                log += "af_revenue:"+ adrevenueInfo.getRevenue() * 1.5f;
            }
            return "ta_distinct_id："+TDAnalytics.getDistinctId()+"\naf_ad_unit_id:"+adUnitId + "\naf_adrev_ad_type："+adType + log;
        }
    }
    //ta 收入广告
    public class AdrevenueInfo{
        /**
         * Value holder for one paid event: the fields are set once in the constructor and only
         * read afterwards.
         */
        private String currency;
        private float revenue;
        private String sourceName;
        public String getCurrency() {
            return currency;
        }

        public float getRevenue() {
            return revenue;
        }


        public String getSourceName() {
            return sourceName;
        }



        public AdrevenueInfo(String currency, float revenue, String sourceName) {
            this.currency = currency;
            this.revenue = revenue;
            this.sourceName = sourceName;
        }

    }


}
