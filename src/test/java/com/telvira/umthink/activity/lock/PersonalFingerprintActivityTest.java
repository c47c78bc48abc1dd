/*
 * Tests the fingerprint-user list of a lock, opened from the lock page's manager link. It covers
 * listing, adding through two popups, renaming through an alert dialog, deleting, a name the lock
 * refuses, and numbered default names. The list is read by inflating each adapter row, listIs
 * polls until the comma-joined names match, and usersAtTheLock reads the ids and names held at the
 * lock. openUsers must run first, because it sets the list field the other helpers read.
 */
package com.telvira.umthink.activity.lock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.smarthome.umthink.R;
import com.telvira.umthink.AppRun;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

public class PersonalFingerprintActivityTest extends LockJob {
    private ListView list;

    private PersonalFingerprintActivity openUsers() throws Exception {
        openLock().findViewById(R.id.lock_tv_manager).performClick();
        PersonalFingerprintActivity users = up(PersonalFingerprintActivity.class);
        list = users.findViewById(R.id.fingerprint_lv);
        return users;
    }

    private String names() {
        List<String> n = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            n.add(((TextView) row(i).findViewById(R.id.item_fingerprint_tv_name)).getText().toString());
        }
        return String.join(",", n);
    }

    private View row(int position) {
        // Asks the adapter for a new view with no recycled one, so the row reflects the adapter's
        // current data.
        return list.getAdapter().getView(position, null, list);
    }

    private boolean listIs(String names) {
        // Polls for up to 15 s, because list changes show only after the lock answers.
        return AppRun.waitFor(() -> names.equals(names()), 15000);
    }

    private static PopupWindow popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /** Add: the guide popup while the lock runs its finger steps, then the naming popup. */
    private static View addUntilNaming(PersonalFingerprintActivity users) {
        users.findViewById(R.id.fingerprint_manager_tv_add).performClick();
        PopupWindow guide = popup();
        assertTrue(guide.isShowing());
        // The guide popup is replaced when the lock's finger steps end. The swap is detected by
        // the latest popup no longer being the guide, and the guide must be closed by then.
        assertTrue(AppRun.waitFor(() -> popup() != guide, 15000));
        assertTrue(!guide.isShowing() && popup().isShowing());
        return popup().getContentView();
    }

    private static String usersAtTheLock() throws Exception {
        JSONObject u = deviceState(DID).getJSONObject("users");
        List<String> n = new ArrayList<>();
        // Scans ids 1 to 9 in order, so the pairs come out as ascending id=name. Ids outside that
        // range are not reported.
        for (int id = 1; id < 10; id++) if (u.has("" + id)) n.add(id + "=" + u.getString("" + id));
        return String.join(",", n);
    }

    @Test
    public void fingerprintUsersAreListedAddedRenamedAndDeleted() throws Exception {
        PersonalFingerprintActivity users = openUsers();
        assertTrue(listIs("爸爸,妈妈"));

        View naming = addUntilNaming(users);
        assertEquals("未命名1", text(naming, R.id.pop_tv_name));
        ((EditText) naming.findViewById(R.id.pop_et_name)).setText("小明");
        naming.findViewById(R.id.pop_btn_sure).performClick();
        assertTrue(listIs("爸爸,妈妈,小明"));

        // Tapping a row's name opens a rename dialog whose view is the EditText.
        row(0).findViewById(R.id.item_fingerprint_tv_name).performClick();
        AlertDialog rename = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(rename).getView()).setText("老爸");
        rename.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(listIs("老爸,妈妈,小明"));

        row(1).findViewById(R.id.item_fingerprint_iv_delete).performClick();
        assertTrue(listIs("老爸,小明"));
        // Deleting the second row removed lock id 2, and the others kept their ids, so ids are not
        // renumbered.
        assertEquals("1=老爸,3=小明", usersAtTheLock());
    }

    @Test
    public void aNameTheLockRefusesClosesTheSpinner() throws Exception {
        PersonalFingerprintActivity users = openUsers();
        assertTrue(listIs("爸爸,妈妈"));
        View naming = addUntilNaming(users);
        AppRun.control(DEVICES + "/reset"); // the lock drops the new fingerprint meanwhile
        ((EditText) naming.findViewById(R.id.pop_et_name)).setText("小明");
        naming.findViewById(R.id.pop_btn_sure).performClick();
        Dialog spinner = ShadowDialog.getLatestDialog();
        assertTrue(spinner.isShowing());
        // The refusal arrives as a toast, and the spinner must be dismissed along with it.
        assertTrue(AppRun.waitFor(() -> toastSays("修改失败"), 10000));
        assertFalse(spinner.isShowing());
    }

    @Test
    public void skippingTheNameKeepsTheNextNumberedDefaultAndAnEmptyNameIsRefused() throws Exception {
        PersonalFingerprintActivity users = openUsers();
        assertTrue(listIs("爸爸,妈妈"));
        // Next without a name adds the user under the numbered default shown in the popup.
        addUntilNaming(users).findViewById(R.id.pop_btn_next).performClick();
        assertTrue(listIs("爸爸,妈妈,未命名1"));

        View naming = addUntilNaming(users);
        // The second default takes the next number after the first.
        assertEquals("未命名2", text(naming, R.id.pop_tv_name));
        ((EditText) naming.findViewById(R.id.pop_et_name)).setText("   ");
        naming.findViewById(R.id.pop_btn_sure).performClick();
        // A name made only of spaces counts as empty, and the naming popup stays open for another
        // try.
        assertTrue(toastSays("用户名不能为空"));
        assertTrue(popup().isShowing());
        naming.findViewById(R.id.pop_btn_next).performClick();
        assertTrue(listIs("爸爸,妈妈,未命名1,未命名2"));

        row(0).findViewById(R.id.item_fingerprint_tv_name).performClick();
        AlertDialog rename = ShadowAlertDialog.getLatestAlertDialog();
        // Confirming the rename without typing sends an empty name, which is refused. The lock
        // keeps all four users under ids 1 to 4.
        rename.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(AppRun.waitFor(() -> toastSays("新的命名不能为空"), 5000));
        assertEquals("1=爸爸,2=妈妈,3=未命名1,4=未命名2", usersAtTheLock());
    }
}
