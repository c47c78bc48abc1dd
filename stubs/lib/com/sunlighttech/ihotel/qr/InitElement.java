// Stand-in for InitElement of the QR scanning library. It opens the back camera
// (android.hardware.Camera) once the SurfaceView's surface exists, shows the preview on it and
// decodes every preview frame (NV21, the luminance plane is used) as a QR code with zxing core.
// The first decoded text plays the beep (skipped if it cannot be played) and is handed once to
// the Activity's OkCallbacks.isOk on the UI thread. The whole frame is decoded; the container and
// crop layouts are only the drawn scanning window.
package com.sunlighttech.ihotel.qr;

import android.app.Activity;
import android.content.res.AssetFileDescriptor;
import android.content.res.Configuration;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.RelativeLayout;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.sunlighttech.ihotel.qr.util.OkCallbacks;

import java.util.List;

@SuppressWarnings("deprecation")
public class InitElement implements SurfaceHolder.Callback, Camera.PreviewCallback {
    private final Activity activity;
    private final OkCallbacks callbacks;
    private final AssetFileDescriptor beep;
    private final QRCodeReader reader = new QRCodeReader();
    private SurfaceHolder holder;
    private Camera camera;
    private int previewWidth;
    private int previewHeight;
    /** 已识别出结果，不再解码 */
    private boolean done = false;
    private boolean paused = false;

    public InitElement(Activity activity, RelativeLayout container, RelativeLayout cropLayout,
                       AssetFileDescriptor beep) {
        this.activity = activity;
        this.callbacks = (OkCallbacks) activity;
        this.beep = beep;
    }

    public void initSurfaceHolder(SurfaceView surfaceView) {
        paused = false;
        holder = surfaceView.getHolder();
        holder.addCallback(this);
        Surface surface = holder.getSurface();
        // 表面已经建好（或这里没有真正的表面，不会再有 surfaceCreated）时直接打开相机，
        // 否则等 surfaceCreated
        if (surface == null || surface.isValid()) {
            openCamera();
        }
    }

    public void actPause() {
        paused = true;
        if (holder != null) {
            holder.removeCallback(this);
        }
        closeCamera();
    }

    public void actDestory() {
        actPause();
        if (beep != null) {
            try {
                beep.close();
            } catch (Exception e) {
                // IOException; under Robolectric on Java 17 closing may also throw at run time
                e.printStackTrace();
            }
        }
    }

    private void openCamera() {
        if (camera != null || paused) {
            return;
        }
        try {
            camera = Camera.open();
            if (camera == null) {
                return;
            }
            Camera.Parameters parameters = camera.getParameters();
            List<String> focusModes = parameters.getSupportedFocusModes();
            if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                camera.setParameters(parameters);
            }
            Camera.Size size = camera.getParameters().getPreviewSize();
            previewWidth = size.width;
            previewHeight = size.height;
            if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                camera.setDisplayOrientation(90);
            }
            camera.setPreviewDisplay(holder);
            camera.setPreviewCallback(this);
            camera.startPreview();
        } catch (Exception e) {
            // 相机被占用或打不开
            e.printStackTrace();
            closeCamera();
        }
    }

    private void closeCamera() {
        if (camera != null) {
            try {
                camera.setPreviewCallback(null);
                camera.stopPreview();
            } catch (Exception e) {
                e.printStackTrace();
            }
            camera.release();
            camera = null;
        }
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera cam) {
        if (done || data == null || data.length < previewWidth * previewHeight || previewWidth == 0) {
            return;
        }
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, previewWidth, previewHeight,
                0, 0, previewWidth, previewHeight, false);
        Result result;
        try {
            result = reader.decode(new BinaryBitmap(new HybridBinarizer(source)));
        } catch (ReaderException e) {
            // 这一帧里没有二维码
            return;
        } finally {
            reader.reset();
        }
        done = true;
        if (camera != null) {
            camera.setPreviewCallback(null);
        }
        playBeep();
        final String text = result.getText();
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                callbacks.isOk(text);
            }
        });
    }

    private void playBeep() {
        if (beep == null) {
            return;
        }
        MediaPlayer player = new MediaPlayer();
        try {
            player.setAudioStreamType(AudioManager.STREAM_MUSIC);
            player.setDataSource(beep.getFileDescriptor(), beep.getStartOffset(), beep.getLength());
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    mp.release();
                }
            });
            player.prepare();
            player.start();
        } catch (Exception e) {
            // 放不出提示音就跳过
            player.release();
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        openCamera();
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        closeCamera();
    }
}
