/*
 * Drives the customer-service screen from the personal centre and checks what a long press on its
 * QR image does. The image is written as a JPEG under the external Pictures folder, its path is
 * stored in app preferences, and exactly one row is inserted into the external images collection.
 * The second test shows that pressing again while the file exists leaves both the file and the
 * insert count alone. Pressing after the file is deleted writes the file and inserts again. A
 * custom ImageDecoder shadow lets the gallery insert decode the file under Robolectric.
 */
package com.telvira.umthink.activity.personal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.ImageDecoder;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.TextView;

import com.smarthome.umthink.R;
import com.telvira.umthink.AppRun;
import com.telvira.umthink.sql.SPManager;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowImageDecoder;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.util.List;

/**
 * Registers FileDecoder for every test in the class, so any image decoding done during the gallery
 * insert goes through it.
 */
@Config(shadows = CustomerServiceActivityTest.FileDecoder.class)
public class CustomerServiceActivityTest extends PersonalCentre {

    /** Robolectric's legacy ImageDecoder lacks the file form that insertImage(path) uses on this SDK: read the file as a stream. */
    @Implements(value = ImageDecoder.class, isInAndroidSdk = false, minSdk = 31)
    public static class FileDecoder extends ShadowImageDecoder {
        /**
         * Replaces the file-descriptor entry point and hands the work to the InputStream overload
         * of nCreate, with an 8192-byte read buffer.
         */
        @Implementation
        protected static ImageDecoder nCreate(FileDescriptor fd, long length, boolean animated, ImageDecoder.Source src) {
            return nCreate(new FileInputStream(fd), new byte[8192], animated, src);
        }
    }

    /**
     * Done condition for the waits below. The status text must start with the saved message and
     * the activity's private status field must read 0. Both have to hold, so stale text alone
     * never ends a wait.
     */
    private static boolean saidWhere(CustomerServiceActivity cs, TextView tv) {
        return tv.getText().toString().startsWith("图片已保存") && (int) ReflectionHelpers.getField(cs, "status") == 0;
    }

    @Test
    public void longPressSavesTheQrUnderPicturesAndIntoTheGallery() throws Exception {
        // Set before the screen opens, so external storage reports as mounted from the start.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        personalCentre();
        CustomerServiceActivity cs = tap(main, R.id.personal_tv_customservice, CustomerServiceActivity.class);
        TextView tv = (TextView) cs.findViewById(R.id.customer_tv);
        // Taken before the press and read only afterwards, so the assertions rely on this list
        // reflecting inserts made later.
        List<ShadowContentResolver.InsertStatement> inserts = shadowOf(cs.getContentResolver()).getInsertStatements();

        assertTrue(cs.findViewById(R.id.customer_im).performLongClick());
        // Polls for up to 10000 ms, because the saving is not assumed to be finished when
        // performLongClick returns.
        assertTrue(AppRun.waitFor(() -> saidWhere(cs, tv), 10000));
        // The expected location is Pictures/umthink under the external storage root. The
        // preference must hold exactly this path.
        File file = new File(Environment.getExternalStorageDirectory(), "Pictures/umthink/优么智能微信二维码.jpg");
        assertTrue(file.length() > 0);
        assertEquals(file.getPath(), SPManager.getAPPSP().getString("umthink_QRCode_path", ""));
        assertEquals(1, inserts.size());
        // The single insert is checked to target the external images collection, by URI prefix.
        assertTrue(inserts.get(0).getUri().toString().startsWith(MediaStore.Images.Media.EXTERNAL_CONTENT_URI.toString()));
    }

    @Test
    public void aSavedFileIsOnlyPointedToAndAMissingOneIsSavedAgain() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        personalCentre();
        CustomerServiceActivity cs = tap(main, R.id.personal_tv_customservice, CustomerServiceActivity.class);
        TextView tv = (TextView) cs.findViewById(R.id.customer_tv);
        List<ShadowContentResolver.InsertStatement> inserts = shadowOf(cs.getContentResolver()).getInsertStatements();
        cs.findViewById(R.id.customer_im).performLongClick();
        assertTrue(AppRun.waitFor(() -> saidWhere(cs, tv), 10000));
        // The file is located through the stored preference rather than a fixed path, so the rest
        // of the test follows whatever the activity recorded.
        File file = new File(SPManager.getAPPSP().getString("umthink_QRCode_path", ""));

        // Clearing the text makes saidWhere false until the activity writes its message again, so
        // the next wait reacts to this press and not the earlier one.
        tv.setText("");
        // If the modification time is unchanged after the second press, the file was not
        // rewritten.
        long written = file.lastModified();
        cs.findViewById(R.id.customer_im).performLongClick();
        assertTrue(AppRun.waitFor(() -> saidWhere(cs, tv), 5000));
        assertEquals(written, file.lastModified());
        // Still one insert, because an existing file is only pointed to.
        assertEquals(1, inserts.size());

        // the path is still stored, the file is gone: it is written again
        assertTrue(file.delete());
        // Cleared again for the same reason as before the second press.
        tv.setText("");
        cs.findViewById(R.id.customer_im).performLongClick();
        // Success now needs both the message and the file back on disk.
        assertTrue(AppRun.waitFor(() -> saidWhere(cs, tv) && file.exists(), 10000));
        // The rewrite adds a second gallery insert.
        assertEquals(2, inserts.size());
    }
}
