package com.solsatra.qpbrowser;

import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.tormetra.publiccode.util.DeviceUtils;

import java.io.IOException;

/**
 * The QR-code scanner that the title bar's scan button opens with request code 0. Each camera
 * preview frame is decoded with ZXing until a code is read: a web address comes back as result
 * code 90 with its text as extra "result", which the browser opens; other text is shown by
 * ZxingResultActivity.
 */
public class ZxingCaptureActivity extends UmengStatisticsBaseActivity
        implements Camera.PreviewCallback, SurfaceHolder.Callback {

    /** The open camera while the screen is resumed; null without one. */
    Camera camera;
    private SurfaceHolder holder;
    private final QRCodeReader reader = new QRCodeReader();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zxing_capture);
        ((TextView) findViewById(R.id.app_title)).setText(R.string.zxing_title);
        findViewById(R.id.app_back).setOnClickListener(v -> finish());
        SurfaceView preview = new SurfaceView(this);
        ((ViewGroup) findViewById(R.id.zxing_preview)).addView(preview, 0, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        preview.getHolder().addCallback(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            camera = Camera.open();
            camera.setPreviewCallback(this);
            if (holder != null) {
                camera.setPreviewDisplay(holder);
            }
            camera.startPreview();
        } catch (RuntimeException | IOException e) {
            releaseCamera();
            Toast.makeText(this, "无法打开相机", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onPause() {
        releaseCamera();
        super.onPause();
    }

    private void releaseCamera() {
        if (camera != null) {
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    /** A frame in the preview's default NV21 format: its luminance plane is what ZXing reads. */
    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        if (data == null || isFinishing()) {
            return;
        }
        Camera.Size size = camera.getParameters().getPreviewSize();
        String text;
        try {
            Result result = reader.decode(new BinaryBitmap(new HybridBinarizer(new PlanarYUVLuminanceSource(
                    data, size.width, size.height, 0, 0, size.width, size.height, false))));
            text = result.getText();
        } catch (Exception e) {
            // No code in this frame: wait for the next one
            return;
        } finally {
            reader.reset();
        }
        onCodeRead(text);
    }

    private void onCodeRead(String text) {
        releaseCamera();
        if (text.regionMatches(true, 0, "http://", 0, 7) || text.regionMatches(true, 0, "https://", 0, 8)
                || text.regionMatches(true, 0, "www.", 0, 4)) {
            setResult(90, new Intent().putExtra("result", text));
        } else {
            Intent intent = new Intent(this, ZxingResultActivity.class);
            intent.putExtra("qrcode_result", text);
            DeviceUtils.startActivitySafely(this, intent);
        }
        finish();
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        holder = surfaceHolder;
        try {
            if (camera != null) {
                camera.setPreviewDisplay(holder);
                camera.startPreview();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        holder = null;
    }

    @Override
    public boolean isPageTrackingDisabled() {
        return false;
    }
}
