/*
 * Creates the native helpers in a fixed order at each onCreate and exposes them, together with the
 * shared application context, through static fields that the script-facing static methods use. A
 * newer activity's onCreate replaces every helper. Permission results from the system are
 * forwarded to PermissionManager.
 */
package com.cocos.game;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.appsflyer.AppsFlyerLib;
import com.cocos.game.TarsosDSP.CameraUtils;
import com.cocos.game.TarsosDSP.TarsosDSP;
import com.cocos.game.https.HttpUtils;
import com.cocos.game.pay.GooglePlayBilling;
import com.cocos.game.vosk.VoskUtils;
import com.cocos.lib.CocosActivity;

import java.util.Map;

/**
 * The app's activity. The game script reaches each helper through the static fields set in onCreate.
 */
public class AppActivity extends CocosActivity {

    // Debug build: test ad ids and the test config host.
    public static boolean isDebug = true;
    /**
     * The static methods below need this field, so they only work after onCreate has run.
     */
    public static Context applicationContext;

    public static HttpUtils httpUtils;
    public static Adutils adutils;
    public static GooglePlayBilling googlePlayBilling;
    public static TarsosDSP tarsosDSP;
    public static VoskUtils voskUtils;
    public static CameraUtils cameraUtils;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate, so it is already set while the engine starts up.
        applicationContext = getApplicationContext();
        super.onCreate(savedInstanceState);
        // The helpers are created after super.onCreate; Adutils, billing, TarsosDSP, Vosk and
        // camera all get this activity.
        httpUtils = new HttpUtils();
        adutils = new Adutils(this);
        googlePlayBilling = new GooglePlayBilling(this, this);
        tarsosDSP = new TarsosDSP(this);
        voskUtils = new VoskUtils(this);
        cameraUtils = new CameraUtils(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Without this forward, PermissionManager callbacks would never learn the user's answer.
        PermissionManager.handlePermissionsResult(requestCode, permissions, grantResults);
    }

    public static boolean isDebug() {
        return isDebug;
    }

    public static String getDeviceOnlyId() {
        return CommonSysBridge.getDeviceOnlyId();
    }

    public static boolean isNetworkAvailable() {
        ConnectivityManager manager = (ConnectivityManager) applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // No active network gives null, which counts as unavailable, just as a network that is
        // present but not connected does.
        return info != null && info.isConnected();
    }

    public static void sendEventParam(String event, Map<String, Object> params) {
        // The event goes to AppsFlyer with the application context, so no activity is needed for
        // it.
        AppsFlyerLib.getInstance().logEvent(applicationContext, event, params);
    }
}
