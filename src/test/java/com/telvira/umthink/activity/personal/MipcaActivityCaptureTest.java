/*
 * Feeds synthetic camera frames into the QR scanner, reached through personal centre and then
 * service centre, and checks what it does with the decoded text. A new repair code finishes the
 * scanner with a success toast and appears in the cloud's repair-code list. The same code scanned
 * again, or a QR holding other text, shows an alert dialog instead. That dialog's positive button
 * closes the scanner. Frames come from ZXing's QR encoder and reach the activity through
 * Robolectric's Camera shadow.
 */
package com.telvira.umthink.activity.personal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.hardware.Camera;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.smarthome.umthink.R;
import com.telvira.umthink.AppRun;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

public class MipcaActivityCaptureTest extends PersonalCentre {

    /** Personal centre → service centre → scan. */
    private MipcaActivityCapture scanner() throws Exception {
        ServiceCenterActivity centre = tap(main, R.id.personal_tv_service_center, ServiceCenterActivity.class);
        return tap(centre, R.id.service_center_scan_it, MipcaActivityCapture.class);
    }

    /** The camera shows a QR code holding the text: one 640x480 NV21 preview frame. */
    private static void show(MipcaActivityCapture scan, String text) throws Exception {
        // NV21 layout: w*h luma bytes followed by w*h/2 chroma bytes, so 307200 + 153600 = 460800
        // bytes for 640x480.
        int w = 640, h = 480;
        byte[] frame = new byte[w * h * 3 / 2];
        // All luma is 255 (white) and all chroma is 128 (neutral), so only the dark modules drawn
        // below carry contrast.
        Arrays.fill(frame, (byte) 255);
        Arrays.fill(frame, w * h, frame.length, (byte) 128);
        // A 300x300 module matrix, small enough to fit inside the frame with a white margin.
        BitMatrix qr = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
        for (int y = 0; y < 300; y++)
            for (int x = 0; x < 300; x++)
                if (qr.get(x, y)) frame[(90 + y) * w + 170 + x] = 0;
        // The camera is reached through the activity's private initElement and its camera field.
        // The activity's preview callback must already be registered for the frame to arrive.
        Object initElement = ReflectionHelpers.getField(scan, "initElement");
        Camera cam = ReflectionHelpers.getField(initElement, "camera");
        shadowOf(cam).invokePreviewCallback(frame);
    }

    /**
     * Waits for any alert dialog, then reads the text of the standard android message view.
     */
    private static String dialogSays(long millis) {
        AppRun.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null, millis);
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        return ((TextView) d.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void aScannedRepairCodeIsRegisteredOnTheCloud() throws Exception {
        personalCentre();
        MipcaActivityCapture scan = scanner();
        show(scan, "RP2016000001");
        assertTrue(AppRun.waitFor(scan::isFinishing, 10000));
        assertEquals(scan.getString(R.string.Mipca_capture_yes), ShadowToast.getTextOfLatestToast());
        // Queries the cloud as the test user; exactly one code is expected, and it must be the one
        // scanned.
        JSONArray codes = signed(USER, PW, "SearchRepairID").getJSONArray("RepairIDlist");
        assertEquals(1, codes.length());
        assertEquals("RP2016000001", codes.getJSONObject(0).getString("REPAIRID"));
    }

    @Test
    public void aCodeTwiceOrAForeignQrIsRefusedWithADialogThatCloses() throws Exception {
        personalCentre();
        MipcaActivityCapture scan = scanner();
        show(scan, "RP2016000002");
        assertTrue(AppRun.waitFor(scan::isFinishing, 10000));

        // A fresh scanner is opened, since the first one has finished.
        scan = scanner();
        show(scan, "RP2016000002");
        assertEquals("保修码已存在", dialogSays(10000));
        // The dialog keeps the scanner open until its button is pressed.
        assertFalse(scan.isFinishing());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(AppRun.waitFor(scan::isFinishing, 2000));

        // Without the reset, getLatestAlertDialog would still return the earlier dialog, and
        // dialogSays would read the old message at once.
        ShadowAlertDialog.reset();
        scan = scanner();
        // A URL is not in repair-code form, so a different refusal message is expected.
        show(scan, "http://example.com/not-a-repair-code");
        assertEquals("您的二维码不正确", dialogSays(10000));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(AppRun.waitFor(scan::isFinishing, 2000));
    }
}
