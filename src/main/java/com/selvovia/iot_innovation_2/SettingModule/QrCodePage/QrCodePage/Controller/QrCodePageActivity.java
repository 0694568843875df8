/*
 * Shows the camera preview on a SurfaceView and feeds each preview frame to a ZXing QR reader
 * until one decodes, then stops decoding and shows the decoded text. The camera is opened only
 * once the surface exists, either from surfaceCreated or from onResume when hasSurface is already
 * true. It is released in onPause. A result already shown keeps decoding off when the camera is
 * reopened after a pause.
 */
package com.selvovia.iot_innovation_2.SettingModule.QrCodePage.QrCodePage.Controller;

import android.hardware.Camera;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;

import com.example.noc2017.R;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.selvovia.iot_innovation_2.GlobalModule.GlobalService.GlobalTools;

/**
 * 二维码扫描：相机预览的每一帧交给 zxing 解码，找到第一个二维码后显示其内容
 */
public class QrCodePageActivity extends AppCompatActivity implements SurfaceHolder.Callback, Camera.PreviewCallback {

    private Camera camera;                  // 相机
    private SurfaceHolder surfaceHolder;    // 预览
    /**
     * Set in surfaceCreated and cleared in surfaceDestroyed. onResume opens the camera only while
     * it is true, because the preview display needs a live surface.
     */
    private boolean hasSurface = false;     // 预览是否已创建
    private TextView resultTextView;        // 扫描结果

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qr_code_page);
        GlobalTools.setStatusBarColor(this, R.color.colorTwo);

        resultTextView = findViewById(R.id.qr_code_result_text_view);
        findViewById(R.id.qr_code_back_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        surfaceHolder = ((SurfaceView) findViewById(R.id.qr_code_surface_view)).getHolder();
        surfaceHolder.addCallback(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (hasSurface) {
            openCamera();
        }
    }

    @Override
    protected void onPause() {
        closeCamera();
        super.onPause();
    }

    // 打开相机并开始预览
    private void openCamera() {
        // Guards against opening the camera twice when both onResume and surfaceCreated fire.
        if (null != camera) {
            return;
        }
        try {
            camera = Camera.open();
            camera.setPreviewDisplay(surfaceHolder);
            // Rotates only the displayed preview by 90 degrees; the frame bytes passed to
            // onPreviewFrame keep the sensor's orientation.
            camera.setDisplayOrientation(90);
            // 已经扫描到结果就不再解码
            if (resultTextView.getText().length() == 0) {
                camera.setPreviewCallback(this);
            }
            camera.startPreview();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 关闭相机
    private void closeCamera() {
        if (null != camera) {
            // The callback is cleared before stopping, so onPreviewFrame gets no further frames
            // from this camera.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // 预览帧为 NV21，前 width * height 字节为亮度
        Camera.Size size = camera.getParameters().getPreviewSize();
        // The full preview width and height serve as both the data size and the crop rectangle, so
        // the whole frame is scanned.
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height, 0, 0, size.width, size.height, false);
        try {
            // decode throws when a frame holds no readable QR code. The callback is removed only
            // on success, so no later frames are decoded.
            Result result = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source)));
            camera.setPreviewCallback(null);
            resultTextView.setText(result.getText());
        } catch (Exception e) {
            // 这一帧没有二维码
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (!hasSurface) {
            hasSurface = true;
            openCamera();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        hasSurface = false;
    }
}
