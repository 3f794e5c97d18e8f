/*
 * Runs a QR scan over the camera preview. Depending on hasSurface, onResume opens the camera
 * through CameraManager either at once or after surfaceCreated. initCamera then starts the preview
 * and asks for one frame. onPreviewFrame decodes that frame and either asks for the next one or
 * hands the text to ConfigHolder's handler and finishes. onPause stops the preview and releases
 * the camera, so a resumed screen reopens it. The title's text, colour and size also come from
 * ConfigHolder.
 */
package com.selnovan.thumei.Activity.qr.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.hardware.Camera;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.selnovan.thumei.Activity.qr.ConfigHolder;
import com.selnovan.thumei.Activity.qr.zxing.camera.CameraManager;
import com.selnovan.thumei.Activity.qr.zxing.view.ResultPointAdapter;
import com.selnovan.thumei.Activity.qr.zxing.view.ViewfinderView;
import com.selnovan.thumei.R;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Scan screen: the camera preview under the ViewfinderView overlay. Preview frames are decoded
 * one at a time with zxing until a QR code is found; its text goes to the ResultHandler that
 * QrScan.scan stored in ConfigHolder, and the screen closes.
 */
public class CaptureActivity extends AppCompatActivity implements SurfaceHolder.Callback, Camera.PreviewCallback {
    private static final String TAG = CaptureActivity.class.getSimpleName();

    private SurfaceView previewView;
    private ViewfinderView viewfinderView;
    private boolean hasSurface;
    /**
     * One reader serves every frame, and it is reset after each attempt so no state carries over.
     */
    private final QRCodeReader reader = new QRCodeReader();
    /**
     * The only hint sends found result points to the ViewfinderView through ResultPointAdapter.
     */
    private final Map<DecodeHintType, Object> hints = new HashMap<>();

    public static void start(Context context) {
        Intent intent = new Intent(context, CaptureActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_capture);
        // init must run before the getInstance calls made later. It creates the manager only on
        // its first call.
        CameraManager.init(getApplicationContext());

        previewView = (SurfaceView) findViewById(R.id.capture_preview);
        viewfinderView = (ViewfinderView) findViewById(R.id.capture_viewfinder);
        hints.put(DecodeHintType.NEED_RESULT_POINT_CALLBACK, new ResultPointAdapter(viewfinderView));

        TextView titleText = (TextView) findViewById(R.id.capture_title);
        titleText.setText(ConfigHolder.getInstance().getTitleText(getResources()));
        titleText.setTextColor(ConfigHolder.getInstance().getTitleColor(getResources()));
        titleText.setTextSize(ConfigHolder.getInstance().getTitleSize());

        ImageView backButton = (ImageView) findViewById(R.id.capture_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * The camera opens once the preview surface exists: here when it is kept from before, else in
     * surfaceCreated.
     */
    @Override
    protected void onResume() {
        super.onResume();
        SurfaceHolder holder = previewView.getHolder();
        if (hasSurface) {
            initCamera(holder);
        } else {
            // This activity's surfaceCreated opens the camera once the surface exists.
            holder.addCallback(this);
        }
    }

    @Override
    protected void onPause() {
        // The preview and its callback are stopped before the camera is released.
        CameraManager.getInstance().stopPreview();
        CameraManager.getInstance().closeDriver();
        // When a surface already exists, the callback stays registered so surfaceDestroyed can
        // still reset hasSurface.
        if (!hasSurface) {
            previewView.getHolder().removeCallback(this);
        }
        super.onPause();
    }

    private void initCamera(SurfaceHolder holder) {
        try {
            CameraManager.getInstance().openDriver(holder);
        } catch (IOException | RuntimeException e) {
            // No camera, or it is in use or not permitted.
            Log.w(TAG, "open camera failed", e);
            // Finishing here ends the scan without calling the result handler.
            finish();
            return;
        }
        CameraManager.getInstance().startPreview();
        // Only one frame is requested here. onPreviewFrame asks for each following one, so frames
        // are decoded one at a time.
        CameraManager.getInstance().requestPreviewFrame(this);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // The guard keeps a repeated surfaceCreated from opening the camera twice.
        if (!hasSurface) {
            hasSurface = true;
            initCamera(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Clearing the flag makes the next onResume wait for surfaceCreated again.
        hasSurface = false;
    }

    /**
     * Decodes the whole NV21 frame (its Y plane); a frame without a readable code asks for the
     * next one.
     */
    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // The camera's preview size, not the screen size, describes the frame bytes.
        Point size = CameraManager.getInstance().getCameraResolution();
        // The crop starts at (0,0) and covers the whole frame. For example, a 1280x720 preview
        // decodes all 1280x720 luminance bytes, not only the framing rect.
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.x, size.y,
                0, 0, size.x, size.y, false);
        Result result = null;
        try {
            // Any ReaderException, such as not-found, checksum or format, just means trying the
            // next frame.
            result = reader.decode(new BinaryBitmap(new HybridBinarizer(source)), hints);
        } catch (ReaderException e) {
            // not found in this frame
        } finally {
            reader.reset();
        }
        if (result == null) {
            CameraManager.getInstance().requestPreviewFrame(this);
            return;
        }
        // The handler gets this activity as its context before the screen finishes.
        ConfigHolder.getInstance().getHandler().handle(this, result.getText());
        finish();
    }
}
