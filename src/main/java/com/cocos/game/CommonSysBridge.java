/*
 * Static helpers that read the app's version, the device's build details and its Android ID
 * through AppActivity.applicationContext, which must be set before any call. getDeviceInfo gathers
 * Build fields, the default locale's language and the device id into one JSON string.
 */
package com.cocos.game;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.webkit.JavascriptInterface;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class CommonSysBridge {

    public static int getAppVersionCode()
    {
        // Stays -1 when the package lookup fails, so callers can tell that no version was found.
        int versionCode = -1;
        try {
            PackageManager pm = AppActivity.applicationContext.getPackageManager();
            PackageInfo packageInfo = pm.getPackageInfo(AppActivity.applicationContext.getPackageName(), 0);
            versionCode = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }


    public static String getAppVersionName()
    {
        // Stays null when the package lookup fails.
        String versionName = null;
        try {
            PackageManager pm = AppActivity.applicationContext.getPackageManager();
            PackageInfo packageInfo = pm.getPackageInfo(AppActivity.applicationContext.getPackageName(), 0);
            versionName = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }

    public static String getDeviceInfo()
    {
        String deviceModel = Build.MODEL;
        String deviceBrand = Build.MANUFACTURER; // 设备品牌
        String androidVersion = Build.VERSION.RELEASE; // Android系统版本号
        int sdkVersion = Build.VERSION.SDK_INT; // Android SDK版本号
        String deviceName = Build.DEVICE; // 设备名称
        String productName = Build.PRODUCT; // 产品名称
        String hardwareInfo = Build.HARDWARE; // 硬件信息

        // The id comes from AppActivity.getDeviceOnlyId rather than the method of the same name in
        // this class.
        String deviceId = AppActivity.getDeviceOnlyId(); // 设备唯一标识符


        JSONObject deviceInfo = new JSONObject();
        Locale locale = Locale.getDefault();
        try {
            deviceInfo.put("model",deviceModel);
            deviceInfo.put("manufacturer",deviceBrand);
            deviceInfo.put("android_version", androidVersion);
            deviceInfo.put("sdk_version",sdkVersion);
            deviceInfo.put("device",deviceName);
            deviceInfo.put("product",productName);
            deviceInfo.put("hardware",hardwareInfo);
            deviceInfo.put("Language",locale.getLanguage());
            deviceInfo.put("device_id",deviceId);
            // The JSON string is returned from inside the try, so null is returned only if a put
            // throws.
            return deviceInfo.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }

    @JavascriptInterface
    public static String getDeviceOnlyId()
    {
        String deviceId = getAndroidId(AppActivity.applicationContext);
        // A null or empty Android ID becomes "Unknown", so callers always get a non-empty string.
        if (deviceId == null || deviceId.isEmpty()){
            return "Unknown";
        }
        return deviceId;
    }

    @JavascriptInterface
    public static String getAndroidId(Context context) {
        // Reads the Android ID from secure settings; on Android 8 and later this value differs
        // between apps signed with different keys.
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
