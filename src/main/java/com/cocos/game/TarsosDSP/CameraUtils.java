/*
 * Shows a full-screen front-camera preview over the activity with CameraX, and uses the
 * PreviewView's visibility as the open or closed flag. The constructor calls init, which adds the
 * hidden view. openCamera fetches the camera provider on the main thread, binds a Preview to the
 * activity's lifecycle, then shows the view. closeCamera hides the view and unbinds every use
 * case. The context must also be a LifecycleOwner, because bindPreview casts it to one.
 */
package com.cocos.game.TarsosDSP;

import android.app.Activity;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CaptureRequest;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.Preview;
import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.camera.view.PreviewView;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.LifecycleOwner;

import com.google.common.util.concurrent.ListenableFuture;

import java.util.Collections;
import java.util.concurrent.ExecutionException;

public class CameraUtils {

    /**
     * Besides showing frames, this view's visibility is the state that openCamera and closeCamera
     * check.
     */
    private PreviewView preview;
    /**
     * Kept after the first successful get in openCamera, so later opens reuse it; closeCamera
     * unbinds through it only once it has been obtained.
     */
    private ProcessCameraProvider cameraProvider;
    private ListenableFuture<ProcessCameraProvider> cameraProviderFuture;
    private Preview mPreview;
    private CameraSelector cameraSelector;
    private Activity context;
    public CameraUtils(Activity context){
        this.context=context;
        init();
    }


    TextureView textureView;

    private CameraDevice cameraDevice;
    private CaptureRequest.Builder captureRequestBuilder;
    private CameraCaptureSession cameraCaptureSession;


    /**
     * Builds a new Preview and front-lens selector on each call and feeds the preview into the
     * PreviewView's surface. bindToLifecycle throws IllegalArgumentException when no camera
     * matches, and openCamera catches that.
     */
    private void bindPreview(@NonNull ProcessCameraProvider cameraProvider) {
        mPreview = new Preview.Builder()
                .build();
        cameraSelector = new CameraSelector.Builder()
                .requireLensFacing(CameraSelector.LENS_FACING_FRONT)
                .build();

        mPreview.setSurfaceProvider(preview.getSurfaceProvider());
        cameraProvider.bindToLifecycle((LifecycleOwner)context, cameraSelector, mPreview);
    }


    public void closeCamera(){
        // Already hidden means already closed, so nothing is posted to the UI thread.
        if(preview.getVisibility()!=View.VISIBLE)return;
        // Views must be changed on the UI thread, so the hide and the unbind run there.
        this.context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                preview.setVisibility(View.INVISIBLE);
                if (cameraProvider!=null)cameraProvider.unbindAll();
            }
        });

    }

    /**
     * The view fills the activity and starts invisible, so nothing shows until openCamera has
     * bound the camera.
     */
    public void init(){
        preview=new PreviewView(context);
        FrameLayout.LayoutParams params=new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,FrameLayout.LayoutParams.MATCH_PARENT);
        context.addContentView(preview,params);
        // A Z of 0 leaves the preview at base elevation, so views with a higher Z draw over it.
        preview.setZ(0);
        preview.setVisibility(View.INVISIBLE);

    }

    public void openCamera(){
        if(preview.getVisibility()==View.VISIBLE)return;


        // Posting to the main looper lets callers invoke openCamera from any thread.
        new Handler(Looper.getMainLooper()).post(()->{
            cameraProviderFuture = ProcessCameraProvider.getInstance(context);
            // The listener runs on the main executor after the future completes, so get() returns
            // without blocking.
            cameraProviderFuture.addListener(()->{
                try{
                    if(cameraProvider==null){
                        cameraProvider = cameraProviderFuture.get();
                    }
                    bindPreview(cameraProvider);
                    // The view is shown only after the bind succeeds; after an exception it stays
                    // hidden, so a later openCamera tries again.
                    preview.setVisibility(View.VISIBLE);
                }catch(ExecutionException | InterruptedException | IllegalArgumentException | IllegalStateException e){

                    e.printStackTrace();
                }
            }, ContextCompat.getMainExecutor(context));
        });

    }

    /**
     * Camera2 preview into textureView's surface; it dereferences textureView and cameraDevice, so
     * both must be non-null.
     */
    public void startPreview() {
        try {
            SurfaceTexture texture = textureView.getSurfaceTexture();


            Surface surface = new Surface(texture);
            captureRequestBuilder = cameraDevice.createCaptureRequest(
                    CameraDevice.TEMPLATE_PREVIEW);
            captureRequestBuilder.addTarget(surface);


            // The session uses only that one surface, and the request can start only once
            // onConfigured has delivered the session.
            cameraDevice.createCaptureSession(Collections.singletonList(surface),
                    new CameraCaptureSession.StateCallback() {
                        @Override
                        public void onConfigured(CameraCaptureSession session) {

                            cameraCaptureSession = session;

                            try {

                                // Repeats the preview frame request until the session closes; the
                                // null callback means no per-frame results are reported.
                                cameraCaptureSession.setRepeatingRequest(
                                        captureRequestBuilder.build(),null,null);
                            } catch (CameraAccessException e) {
                                e.printStackTrace();
                            }
                        }
                        @Override
                        public void onConfigureFailed(CameraCaptureSession session) {
                        }
                    }, null);
        } catch (CameraAccessException e) {
            e.printStackTrace();
        }
    }


}
