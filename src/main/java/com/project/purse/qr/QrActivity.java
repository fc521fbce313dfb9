/*
 * Runs a camera scan screen whose title and hint come from the starting Intent. The camera is
 * opened in onResume and released in onPause, while the preview starts only in surfaceCreated,
 * which uses the camera field that onResume has already set. Each preview frame reaches
 * onPreviewFrame. The first frame that yields a code removes the preview callback, so no further
 * frames arrive, and its text goes on to validation.
 */
package com.project.purse.qr;

import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;

import com.evtevia.view.util.PreferencesUtils;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.multi.qrcode.QRCodeMultiReader;
import com.project.purse.BaseActivity;
import com.project.purse.R;
import com.project.purse.activity.home.sk.Sk_CodeActivity;

import org.json.JSONException;

import java.io.IOException;

/**
 * 扫一扫：标题和提示语由调用方给出（extras title、text）。
 * 摄像头预览的每一帧用 zxing 解码；读出的内容交给收款码验证（Sk_CodeActivity.HuifuFunctionValidation），
 * 没有码的帧继续扫描。
 */
public class QrActivity extends BaseActivity implements Camera.PreviewCallback, SurfaceHolder.Callback {
    /**
     * Opened anew on every resume and set back to null on pause. It is shared by the lifecycle
     * methods and the surface callback.
     */
    private Camera camera;

    @Override
    public void initLayout() {
        setContentView(R.layout.activity_qr);
    }

    @Override
    public void initView() {
        ((TextView) findViewById(R.id.tv_title)).setText(getIntent().getStringExtra("title"));
        ((TextView) findViewById(R.id.tv_text)).setText(getIntent().getStringExtra("text"));
        findViewById(R.id.leftButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((SurfaceView) findViewById(R.id.sv_preview)).getHolder().addCallback(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        camera = Camera.open();
        // Rotates only what is displayed. The frame bytes keep the sensor's orientation, which a
        // QR decode does not depend on.
        camera.setDisplayOrientation(90);
        camera.setPreviewCallback(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The callback is cleared before stopping and releasing, so no frame is delivered for a
        // camera that is being released.
        camera.setPreviewCallback(null);
        camera.stopPreview();
        camera.release();
        camera = null;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            camera.setPreviewDisplay(holder);
            camera.startPreview();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // The luminance source reads the first width × height bytes as the grey image, which is
        // the Y plane at the start of the default NV21 preview frame.
        Camera.Size size = camera.getParameters().getPreviewSize();
        String content;
        try {
            // 逐一尝试各组定位图案：只取第一组时，少数码（数据区像定位图案）读不出
            content = new QRCodeMultiReader().decodeMultiple(new BinaryBitmap(new HybridBinarizer(
                    new PlanarYUVLuminanceSource(data, size.width, size.height, 0, 0, size.width, size.height, false))))[0].getText();
        } catch (ReaderException e) {
            return;// 这一帧没有码，继续扫描
        }
        // Cleared at once after a successful decode, so later frames cannot validate the same code
        // again.
        camera.setPreviewCallback(null);
        try {
            // 限额用收款码页的默认值（10.00 至 50000 元，小额收款最低 100 元）
            Sk_CodeActivity.HuifuFunctionValidation(this, content,
                    PreferencesUtils.getString(this, PreferencesUtils.LOCATION), "10.00", "50000", "100");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
