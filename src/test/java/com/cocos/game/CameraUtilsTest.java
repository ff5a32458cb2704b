/*
 * Runs CameraUtils against Robolectric's camera service with made-up camera characteristics, first
 * with only a back camera and then with a front one added. The visibility of the PreviewView in
 * the content view shows whether a camera was bound.
 */
package com.cocos.game;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.graphics.ImageFormat;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CameraMetadata;
import android.util.Size;
import android.view.View;

import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.camera.view.PreviewView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.StreamConfigurationMapBuilder;

@RunWith(RobolectricTestRunner.class)
public class CameraUtilsTest extends TestSupport {

    @Test
    public void openShowsTheFrontCameraPreviewAndCloseHidesIt() throws Exception {
        // Camera permission is granted up front, so opening does not stop at a permission request.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        shadowOf((CameraManager) activity.getSystemService(Context.CAMERA_SERVICE)).addCamera("0", camera(CameraMetadata.LENS_FACING_BACK));
        PreviewView preview = findPreview();
        AppActivity.cameraUtils.openCamera(); // no front camera: binding fails, the preview stays hidden
        // Waits until CameraX's provider future has finished, so the failed bind has had its
        // chance to run.
        waitFor(() -> ProcessCameraProvider.getInstance(activity).isDone());
        settle();
        assertEquals(View.INVISIBLE, preview.getVisibility());

        // The front camera is added only after the first attempt, and CameraX has to see it before
        // the second.
        shadowOf((CameraManager) activity.getSystemService(Context.CAMERA_SERVICE)).addCamera("1", camera(CameraMetadata.LENS_FACING_FRONT));
        ProcessCameraProvider provider = ProcessCameraProvider.getInstance(activity).get();
        // Two cameras in the provider means the new one has been picked up.
        waitFor(() -> provider.getAvailableCameraInfos().size() == 2);
        AppActivity.cameraUtils.openCamera();
        waitFor(() -> preview.getVisibility() == View.VISIBLE);
        AppActivity.cameraUtils.closeCamera();
        waitFor(() -> preview.getVisibility() == View.INVISIBLE);
    }

    private static CameraCharacteristics camera(int facing) {
        // Each camera gets its facing, a sensor orientation of 270, hardware level LIMITED and a
        // stream map.
        CameraCharacteristics characteristics = ShadowCameraCharacteristics.newCameraCharacteristics();
        ShadowCameraCharacteristics shadow = shadowOf(characteristics);
        shadow.set(CameraCharacteristics.LENS_FACING, facing);
        shadow.set(CameraCharacteristics.SENSOR_ORIENTATION, 270);
        shadow.set(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL, CameraMetadata.INFO_SUPPORTED_HARDWARE_LEVEL_LIMITED);
        StreamConfigurationMapBuilder sizes = StreamConfigurationMapBuilder.newBuilder();
        for (Size size : new Size[]{new Size(1280, 720), new Size(640, 480), new Size(320, 240)}) {
            // Each of the three sizes is listed for both the PRIVATE and YUV_420_888 formats.
            sizes.addOutputSize(ImageFormat.PRIVATE, size).addOutputSize(ImageFormat.YUV_420_888, size);
        }
        shadow.set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP, sizes.build());
        return characteristics;
    }

    private PreviewView findPreview() {
        // The preview has to be a direct child of the content view; deeper views are not searched.
        android.view.ViewGroup content = activity.findViewById(android.R.id.content);
        for (int i = 0; i < content.getChildCount(); i++) {
            if (content.getChildAt(i) instanceof PreviewView) {
                return (PreviewView) content.getChildAt(i);
            }
        }
        throw new AssertionError("no PreviewView in the content");
    }
}
