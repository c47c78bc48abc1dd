/*
 * Checks the plug page against the simulated plug. Arming, an alarm, a reset and disarming each
 * change both the page's status text and the plug's state. An alarm rings and notifies as the
 * cloud's initial setting says. A lost MQTT link brings up a dialog that closes the page. The
 * status checks poll the page text with AppRun.waitFor, because the updates arrive after the
 * clicks return.
 */
package com.telvira.umthink.activity.alarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.widget.CheckBox;

import com.smarthome.umthink.R;
import com.telvira.umthink.AppRun;
import com.telvira.umthink.activity.MainActivity;
import com.telvira.umthink.device.smartplug.SmartPlugInfo;
import com.telvira.umthink.params.AppVariant;
import com.telvira.umthink.sql.DatabaseUtil;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class SocketActivityTest extends PlugJobs {

    /**
     * Compares the status line's current text with the expected one; passed to AppRun.waitFor so
     * the test polls until the page catches up.
     */
    static boolean shows(SocketActivity page, String status) {
        return status.equals(text(page, R.id.alarm_tv_status));
    }

    @Test
    public void armAlarmResetAndDisarmFollowThePlug() throws Exception {
        SocketActivity page = openPlug(openList("PLUG0001"), "PLUG0001");
        CheckBox arm = (CheckBox) page.findViewById(R.id.socket_warning_switch);
        arm.performClick();
        assertTrue(AppRun.waitFor(() -> shows(page, "安防状态"), 10000));
        assertTrue(deviceState("PLUG0001").getBoolean("armed"));

        // With the plug armed, a raised alarm moves the page to the alarm status and counts one
        // warning. It also leaves 1 as the plug's open_color in the local database.
        AppRun.control(DEVICES + "/alarm?did=PLUG0001");
        assertTrue(AppRun.waitFor(() -> shows(page, "报警状态"), 10000));
        assertEquals("1", text(page, R.id.alarm_warning_number));
        assertEquals(1, ((SmartPlugInfo) DatabaseUtil.getDeviceInfo("PLUG0001")).getOpen_color());

        page.findViewById(R.id.socket_warning_reset_switch).performClick();
        assertTrue(AppRun.waitFor(() -> shows(page, "安防状态"), 10000));
        assertFalse(deviceState("PLUG0001").getBoolean("alarm"));

        arm.performClick();
        assertTrue(AppRun.waitFor(() -> shows(page, "撤防状态"), 10000));
        assertFalse(deviceState("PLUG0001").getBoolean("armed"));
    }

    @Test
    public void alarmRingsAndNotifiesAsTheAlarmSettingSays() throws Exception {
        MainActivity main = openList("PLUG0001");
        // the cloud's start setting is sound and message (3)
        AppRun.control(DEVICES + "/alarm?did=PLUG0001");
        // No plug page is opened here, so the notification and the sound do not depend on that
        // page being shown.
        NotificationManager nm = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        assertTrue(AppRun.waitFor(() -> shadowOf(nm).getNotification("PLUG0001", 0) != null, 10000));
        assertTrue(shadowOf(AppVariant.myMqtt.armSouAndMsgPush.soundPool).wasResourcePlayed(R.raw.arming));
    }

    @Test
    public void lostLinkOnThePlugPageShowsItsDialog() throws Exception {
        SocketActivity page = openPlug(openList("PLUG0001"), "PLUG0001");
        // Another client now holds the app's MQTT id, so the next action on the page finds the
        // link gone.
        MqttClient other = dropLink();
        try {
            page.findViewById(R.id.socket_warning_switch).performClick();
            assertTrue(AppRun.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing(), 10000));
            AlertDialog lost = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
            assertEquals(page.getString(R.string.lamp_tcp_shutdown), shadowOf(lost).getMessage().toString());
            lost.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            assertTrue(AppRun.waitFor(page::isFinishing, 2000));
        } finally {
            endTakeover(other);
        }
    }
}
