/*
 * Checks runtime permissions and requests the missing ones, returning the outcome to one
 * caller-supplied callback. checkAndRequestPermissions returns true when nothing needs asking.
 * Otherwise it stores the callback in a static field, asks Android for only the ungranted
 * permissions and returns false. handlePermissionsResult later splits Android's results into
 * granted and denied and calls that stored callback.
 */
package com.cocos.game;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

public class PermissionManager {

    // 定义回调接口
    public interface PermissionCallback {
        void onPermissionGranted();
        void onPermissionDenied(List<String> deniedPermissions);
    }

    /**
     * Holds the most recent requester only, so a second request made before the first answer
     * replaces the first callback.
     */
    private static PermissionCallback callback;

    public static boolean checkAndRequestPermissions(Activity activity, String[] permissions, int requestCode, PermissionCallback cb) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            // On this path the callback is neither stored nor called, so the caller must act on
            // the true result itself.
            return true; // Below 6.0 permissions are granted at install time
        }

        // For example, with CAMERA granted and RECORD_AUDIO not, only RECORD_AUDIO is requested.
        // An empty input array returns true.
        List<String> listPermissionsNeeded = new ArrayList<>();
        for (String p : permissions) {
            int result = ContextCompat.checkSelfPermission(activity, p);
            if (result != PackageManager.PERMISSION_GRANTED) {
                listPermissionsNeeded.add(p);
            }
        }

        if (!listPermissionsNeeded.isEmpty()) {
            callback = cb;
            ActivityCompat.requestPermissions(activity, listPermissionsNeeded.toArray(new String[0]), requestCode);
            return false;
        }

        return true;
    }

    public static void handlePermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Does nothing if no request ever stored a callback, for example when every permission was
        // already granted.
        if (callback == null) return; // Ensure callback is initialized

        List<String> deniedPermissions = new ArrayList<>();
        // Assumes grantResults runs parallel to permissions and is at least as long.
        for (int i = 0; i < permissions.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                deniedPermissions.add(permissions[i]);
            }
        }

        if (deniedPermissions.isEmpty()) {
            callback.onPermissionGranted();
        } else {
            callback.onPermissionDenied(deniedPermissions);
        }
    }
}
