/*
 * Tests the QR scan flow with the camera shadow feeding preview frames built here, where a
 * ZXing-encoded code is drawn into the luminance plane. The browser's title-bar button starts the
 * scanner for result. A URL makes the scanner finish with result code 90, and the browser, given
 * that result, loads the URL in its current tab. Other text instead starts the result screen
 * showing it. The stub server is passed to newProcess as the base URL and is stopped in finally.
 */
package com.solsatra.qpbrowser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;
import java.util.Collections;

import server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class QrScanTest {

    /** A 640x480 NV21 preview frame (the camera's default) with the QR code of text, or blank. */
    private static byte[] frame(String text) throws Exception {
        int width = 640, height = 480;
        // NV21 is a full-size Y plane followed by interleaved VU at quarter resolution, so 640 *
        // 480 * 3 / 2 = 460800 bytes.
        byte[] nv21 = new byte[width * height * 3 / 2];
        // Y of 255 is white, and chroma of 128 is neutral, giving a plain white frame.
        Arrays.fill(nv21, 0, width * height, (byte) 255);
        Arrays.fill(nv21, width * height, nv21.length, (byte) 128);
        if (text != null) {
            // The 300x300 matrix is drawn as Y 0 at offset (170, 90), which centres it: (640 -
            // 300) / 2 = 170 and (480 - 300) / 2 = 90.
            BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300,
                    Collections.singletonMap(EncodeHintType.CHARACTER_SET, "UTF-8"));
            for (int y = 0; y < 300; y++) {
                for (int x = 0; x < 300; x++) {
                    if (code.get(x, y)) nv21[(y + 90) * width + x + 170] = 0;
                }
            }
        }
        return nv21;
    }

    @Test
    public void scannedUrlOpensInTheBrowserAndOtherTextInTheResultScreen() throws Exception {
        StubServer server = StubServer.start();
        try {
            // CAMERA is granted up front so the scanner's permission check passes.
            shadowOf(BrowserTestSupport.newProcess(server.baseUrl(), true)).grantPermissions(Manifest.permission.CAMERA);
            BrowserTestSupport.setUpAsSplash(true);
            BrowserActivity browser = BrowserTestSupport.startBrowser(new Intent());
            // the title bar's scan button opens the scanner for request code 0
            browser.findViewById(R.id.home_qrcode).performClick();
            ShadowActivity.IntentForResult scan = shadowOf(browser).getNextStartedActivityForResult();
            assertEquals(ZxingCaptureActivity.class.getName(), scan.intent.getComponent().getClassName());
            assertEquals(0, scan.requestCode);

            ZxingCaptureActivity capture = Robolectric.buildActivity(ZxingCaptureActivity.class, scan.intent).setup().get();
            // A blank frame must not end the scanner.
            shadowOf(capture.camera).invokePreviewCallback(frame(null));
            assertFalse("a frame without a code is skipped", capture.isFinishing());
            shadowOf(capture.camera).invokePreviewCallback(frame("https://example.com/scanned"));
            assertTrue(capture.isFinishing());
            // The scanner sets 90 for a URL; the browser receives that code and data as if the
            // scanner had returned.
            assertEquals(90, shadowOf(capture).getResultCode());
            shadowOf(browser).receiveResult(scan.intent, 90, shadowOf(capture).getResultIntent());
            BrowserTestSupport.idle(10);
            assertEquals("https://example.com/scanned",
                    shadowOf(BrowserTestSupport.controller(browser).getCurrentTab().getWebView()).getLastLoadedUrl());

            // A second scanner is built from the same intent. Plain text starts
            // ZxingResultActivity instead of returning, and the result code stays 0, the value of
            // RESULT_CANCELED.
            capture = Robolectric.buildActivity(ZxingCaptureActivity.class, scan.intent).setup().get();
            shadowOf(capture.camera).invokePreviewCallback(frame("取件码 4711"));
            Intent shown = shadowOf(capture).getNextStartedActivity();
            TextView text = Robolectric.buildActivity(ZxingResultActivity.class, shown).setup().get()
                    .findViewById(R.id.zxing_result_text);
            assertEquals("取件码 4711", text.getText().toString());
            assertEquals(0, shadowOf(capture).getResultCode());
        } finally {
            server.stop();
        }
    }
}
