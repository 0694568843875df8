/*
 * Robolectric tests of the settings tab's QR-code scanner entry. The first test refuses the camera
 * on the first tap, grants it before the second tap, and builds the scanner activity from the
 * recorded intent. It then tells the scanner's surface callbacks that a surface exists, so the
 * page opens its camera, and feeds that camera NV21 frames built by frame: a blank frame must
 * leave the result text empty, and a frame carrying an encoded QR code must show the decoded text.
 * The second test makes the device report API 23 for one tap and checks that the tap asks for the
 * permission without starting the scanner.
 */
package com.selvovia.iot_innovation_2.SettingModule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;
import static android.os.Looper.getMainLooper;

import android.Manifest;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Build;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.example.noc2017.R;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.selvovia.iot_innovation_2.HomeModule.MainActivity;
import com.selvovia.iot_innovation_2.SettingModule.QrCodePage.QrCodePage.Controller.QrCodePageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class QrCodePageTest {

    /**
     * frame sizes its buffer and places the code using these values, so they must match the
     * preview size the page's camera reports, or the rows of the frame would be misread.
     */
    private static final int WIDTH = 640, HEIGHT = 480;   // ShadowCamera's default preview size

    // An NV21 preview frame: white, with the QR code of text (if any) drawn black into the luminance plane.
    private static byte[] frame(String text) throws Exception {
        // An NV21 frame is a full-size luminance plane followed by interleaved chroma at quarter
        // resolution: 640 times 480 gives 307200 luminance bytes, and the whole buffer is 460800
        // bytes.
        byte[] data = new byte[WIDTH * HEIGHT * 3 / 2];
        Arrays.fill(data, 0, WIDTH * HEIGHT, (byte) 255);
        // 128 is the neutral chroma value, so the frame carries no colour, only the white
        // luminance.
        Arrays.fill(data, WIDTH * HEIGHT, data.length, (byte) 128);
        if (text != null) {
            // QRCodeWriter scales the code, quiet zone included, to fill the requested 300 by 300
            // matrix.
            BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
            for (int y = 0; y < 300; y++) {
                for (int x = 0; x < 300; x++) {
                    // Offsets 170 across and 90 down centre the 300-pixel square in the frame,
                    // since (640 - 300) / 2 = 170 and (480 - 300) / 2 = 90; only luminance bytes
                    // are set to black.
                    if (matrix.get(x, y)) data[(y + 90) * WIDTH + x + 170] = 0;
                }
            }
        }
        return data;
    }

    @Test
    public void settingsQrCodeScansTheCodeInThePreview() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((RadioButton) main.findViewById(R.id.tab_bar_item_setting)).setChecked(true);
        // setChecked switches to the settings tab here, and idling runs the work that switch
        // posted, so the QR button can be found.
        shadowOf(getMainLooper()).idle();

        // first tap asks for the camera; the user grants it and taps again
        main.findViewById(R.id.setting_qr_code_button).performClick();
        // With no permission granted, the first tap records a permission request, and its first
        // entry must be the camera.
        assertEquals(Manifest.permission.CAMERA, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // The second tap comes after the grant and must start the scanner activity instead of
        // asking again.
        main.findViewById(R.id.setting_qr_code_button).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(QrCodePageActivity.class.getName(), intent.getComponent().getClassName());

        QrCodePageActivity page = Robolectric.buildActivity(QrCodePageActivity.class, intent).setup().get();
        SurfaceView surfaceView = page.findViewById(R.id.qr_code_surface_view);
        // Robolectric has no real surface, so every callback the page registered on the fake
        // holder is told that the surface was created; the page is expected to open its camera at
        // that moment.
        for (SurfaceHolder.Callback callback : shadowOf(surfaceView).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(surfaceView.getHolder());
        }
        // The page's camera is read from its private field named camera, so its shadow can hand in
        // preview frames; renaming that field breaks this test.
        ShadowCamera camera = shadowOf((Camera) ReflectionHelpers.getField(page, "camera"));
        TextView result = page.findViewById(R.id.qr_code_result_text_view);

        // A frame without a code must leave the result text unchanged at empty.
        camera.invokePreviewCallback(frame(null));
        assertEquals("", result.getText().toString());

        camera.invokePreviewCallback(frame("NOC2017 board 42"));
        assertEquals("NOC2017 board 42", result.getText().toString());
    }

    // An Android 6.0 (API 23) phone asks for the camera as well.
    @Test
    public void settingsQrCodeAsksForTheCameraOnApi23() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((RadioButton) main.findViewById(R.id.tab_bar_item_setting)).setChecked(true);
        shadowOf(getMainLooper()).idle();

        int sdk = Build.VERSION.SDK_INT;
        // SDK_INT is forced to 23 only around the tap and put back right after it, so the rest of
        // the run sees the real level.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 23);
        main.findViewById(R.id.setting_qr_code_button).performClick();
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        // Even at API 23 the tap must request the camera permission before anything else.
        assertEquals(Manifest.permission.CAMERA, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(main).getNextStartedActivity();                      // the permission dialog
        assertNull(shadowOf(main).getNextStartedActivity());          // and no scanner
    }
}
