/*
 * Tests the lock page reached from the device list through LockJob.openLock. It checks the name,
 * the battery text and icon, the one-time master-password dialog and its rules, binding an unbound
 * lock to the gateway, opening the door, a fingerprint-opening notice and the protected page. Lock
 * state is set through the DEVICES control endpoint and read back with deviceState. Local state is
 * read through DatabaseUtil and the lock's own SharedPreferences.
 */
package com.telvira.umthink.activity.lock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.smarthome.umthink.R;
import com.telvira.umthink.AppRun;
import com.telvira.umthink.device.LockInfo;
import com.telvira.umthink.sql.DatabaseUtil;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class LockManagerActivityTest extends LockJob {

    /**
     * Fills both fields of the master-password dialog and confirms. A dialog that fails a rule
     * stays open, so the same dialog can be filled again.
     */
    private static void enterMasterPassword(Dialog d, String first, String second) {
        ((EditText) d.findViewById(R.id.dialog_et_password)).setText(first);
        ((EditText) d.findViewById(R.id.dialog_et_password_2)).setText(second);
        d.findViewById(R.id.dialog_btn_sure_yes).performClick();
    }

    private static String masterPassword(LockManagerActivity page) {
        // The preferences file is named after the lock id. An empty string means no master
        // password was saved.
        return page.getSharedPreferences(DID, Context.MODE_PRIVATE).getString("lock_master_password", "");
    }

    private static int batteryIcon(LockManagerActivity page) {
        TextView power = page.findViewById(R.id.lock_tv_powerLevel);
        // Index 1 of the compound drawables is the top drawable. Its source resource id shows
        // which battery icon was set.
        return shadowOf(power.getCompoundDrawables()[1]).getCreatedFromResId();
    }

    @Test
    public void theLockFromTheListShowsItsNameAndBatteryAndAsksOnceForAMasterPassword() throws Exception {
        LockManagerActivity page = openLock();
        assertEquals("大门指纹锁", text(page, R.id.lock_tv_lockName));
        assertEquals("电量正常", text(page, R.id.lock_tv_powerLevel));
        assertEquals(R.drawable.icon_battery_full, batteryIcon(page));
        // The overlay stays hidden for a lock that is already bound to the gateway.
        assertEquals(View.GONE, page.findViewById(R.id.lock_fl_show).getVisibility());

        Dialog master = ShadowDialog.getLatestDialog();
        assertTrue(master.isShowing());
        enterMasterPassword(master, "246810", "246810");
        assertTrue(toastSays("开启成功!"));
        assertFalse(master.isShowing());
        assertEquals("246810", masterPassword(page));
    }

    @Test
    public void masterPasswordRulesAndALowBattery() throws Exception {
        // Sets the battery to level 2 before the page opens. The page should then show ten days
        // left and the empty icon.
        AppRun.control(DEVICES + "/set?did=" + DID + "&battery=2");
        LockManagerActivity page = openLock();
        assertEquals("剩余10天", text(page, R.id.lock_tv_powerLevel));
        assertEquals(R.drawable.icon_battery_empty, batteryIcon(page));

        Dialog master = ShadowDialog.getLatestDialog();
        enterMasterPassword(master, "12345", "12345");
        assertTrue(toastSays("密码长度必须大于6位"));
        enterMasterPassword(master, "123456", "123457");
        assertTrue(toastSays("两次密码输入不一致"));
        assertTrue(master.isShowing());
        // The two refused attempts saved nothing.
        assertEquals("", masterPassword(page));
        enterMasterPassword(master, " 123456 ", "123456"); // trimmed, exactly 6 is enough
        assertFalse(master.isShowing());
        assertEquals("123456", masterPassword(page));

        page.findViewById(R.id.lock_ib_back).performClick();
        assertTrue(page.isFinishing());
        LockManagerActivity again = reopenLock();
        // No new dialog appears on reopening: the latest dialog is still the confirmed one, so the
        // prompt comes only once per lock.
        assertTrue(ShadowDialog.getLatestDialog() == master);
        assertEquals("大门指纹锁", text(again, R.id.lock_tv_lockName));
    }

    @Test
    public void anUnboundLockIsBoundToTheGatewayFromItsOverlay() throws Exception {
        // An unbound lock is stored locally with Bluetooth status 3 and shown with the overlay in
        // place of the lock icon.
        AppRun.control(DEVICES + "/set?did=" + DID + "&gatewayBound=0");
        LockManagerActivity page = openLock();
        assertEquals(3, ((LockInfo) DatabaseUtil.searchDevice(DID)).getStatus_bluetooth());
        assertEquals(View.VISIBLE, page.findViewById(R.id.lock_fl_show).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.lock_iv_lock).getVisibility());

        page.findViewById(R.id.lock_tv_addlock).performClick();
        // Binding ends asynchronously, and the overlay hiding within 15 s marks it. After that the
        // lock reports gatewayBound and the local status becomes 1.
        assertTrue(AppRun.waitFor(() -> page.findViewById(R.id.lock_fl_show).getVisibility() == View.GONE, 15000));
        assertEquals(View.GONE, page.findViewById(R.id.lock_tv_addlock).getVisibility());
        assertEquals(View.VISIBLE, page.findViewById(R.id.lock_iv_lock).getVisibility());
        assertTrue(toastSays("绑定门锁成功"));
        assertTrue(deviceState(DID).getBoolean("gatewayBound"));
        assertEquals(1, ((LockInfo) DatabaseUtil.searchDevice(DID)).getStatus_bluetooth());
    }

    @Test
    public void openingTheDoorOpensItAtTheLock() throws Exception {
        LockManagerActivity page = openLock();
        page.findViewById(R.id.lock_iv_open).performClick();
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        // The progress dialog closes when the open command is answered. By then the lock must
        // report the door open.
        assertTrue(AppRun.waitFor(() -> !progress.isShowing(), 15000));
        assertTrue(deviceState(DID).getBoolean("doorOpen"));
        assertTrue(toastSays("门锁已打开!"));
    }

    @Test
    public void aFingerprintOpeningAtTheLockIsNoticedWithTheUsersName() throws Exception {
        openLock();
        // A fingerprint opening by lock user 2 is triggered on the lock side. The toast must carry
        // the name stored for that user id.
        AppRun.control(DEVICES + "/finger?did=" + DID + "&user=2");
        assertTrue(AppRun.waitFor(() -> toastSays("指纹开锁成功,用户：妈妈"), 15000));
    }

    @Test
    public void theProtectedPageOpensAndGoesBack() throws Exception {
        LockManagerActivity page = openLock();
        page.findViewById(R.id.lock_tv_protected).performClick();
        LockProtectedActivity protectedPage = up(LockProtectedActivity.class);
        protectedPage.findViewById(R.id.protected_ib_back).performClick();
        assertTrue(protectedPage.isFinishing());
    }
}
