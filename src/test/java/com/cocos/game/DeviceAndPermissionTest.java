/*
 * Checks CommonSysBridge's device JSON and version values, and PermissionManager's request and
 * callback path, including the forward through AppActivity.onRequestPermissionsResult.
 */
package com.cocos.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DeviceAndPermissionTest extends TestSupport {

    @Test
    public void deviceInfoAndVersionComeFromTheDeviceAndManifest() throws Exception {
        // Every listed key has to be present; only a few of the values are checked.
        JSONObject info = new JSONObject(CommonSysBridge.getDeviceInfo());
        for (String key : new String[]{"model", "manufacturer", "android_version", "sdk_version", "device",
                "product", "hardware", "Language", "device_id"}) {
            assertTrue(key, info.has(key));
        }
        // 35 is the SDK level that the test runs under.
        assertEquals(35, info.getInt("sdk_version"));
        // The JSON's device id is the same value that AppActivity gives the script.
        assertEquals(AppActivity.getDeviceOnlyId(), info.getString("device_id"));
        // The version name and code checked here are the app's, 1.0 and 1.
        assertEquals("1.0", CommonSysBridge.getAppVersionName());
        assertEquals(1, CommonSysBridge.getAppVersionCode());
    }

    @Test
    public void deniedPermissionReachesTheCallbackThroughTheActivity() {
        List<String> denied = new ArrayList<>();
        // When the permission is missing this returns false and asks the system using the given
        // request code 7.
        boolean granted = PermissionManager.checkAndRequestPermissions(activity,
                new String[]{Manifest.permission.RECORD_AUDIO}, 7, new PermissionManager.PermissionCallback() {
                    @Override
                    public void onPermissionGranted() {
                        denied.add("granted");
                    }

                    @Override
                    public void onPermissionDenied(List<String> deniedPermissions) {
                        denied.addAll(deniedPermissions);
                    }
                });
        assertFalse(granted);
        assertEquals(7, shadowOf(activity).getLastRequestedPermission().requestCode);

        // The answer goes in through the activity, so the test also covers AppActivity forwarding
        // it.
        activity.onRequestPermissionsResult(7, new String[]{Manifest.permission.RECORD_AUDIO},
                new int[]{PackageManager.PERMISSION_DENIED});
        // Only the denied permission reaches the callback, and onPermissionGranted is never
        // called.
        assertEquals(List.of(Manifest.permission.RECORD_AUDIO), denied);
    }

    @Test
    public void grantedPermissionReturnsTrueAtOnce() {
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // When the permission is already held the result is true at once, and the null callback is
        // never used.
        assertTrue(PermissionManager.checkAndRequestPermissions(activity,
                new String[]{Manifest.permission.RECORD_AUDIO}, 7, null));
    }
}
