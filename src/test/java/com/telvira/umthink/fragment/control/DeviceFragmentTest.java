/*
 * Exercises the control centre's device list on top of the plug harness in PlugJobs. Bound devices
 * show as connected, and pull-to-refresh picks up a plug bound elsewhere. A row's switch arms and
 * disarms a plug, confirmed against the device stub's state. Long-press plus confirm deletes a
 * device, but a delete the cloud refuses keeps the row. A lost MQTT link while the screen is off
 * brings a dialog leading to customer service. The static touch helper feeds synthetic gestures to
 * the pull-to-refresh view.
 */
package com.telvira.umthink.fragment.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.os.PowerManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ListView;

import com.smarthome.umthink.R;
import com.stay.pull.lib.PullToRefreshListView;
import com.telvira.umthink.AppRun;
import com.telvira.umthink.activity.MainActivity;
import com.telvira.umthink.activity.alarm.PlugJobs;
import com.telvira.umthink.activity.personal.CustomerServiceActivity;
import com.telvira.umthink.mqtt.MyMqtt;
import com.telvira.umthink.params.AppVariant;
import com.telvira.umthink.sql.DatabaseUtil;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class DeviceFragmentTest extends PlugJobs {

    /**
     * Builds one event at x 100 with equal down and event times, dispatches it, and recycles it
     * afterwards.
     */
    static void touch(PullToRefreshListView v, int action, float y) {
        MotionEvent e = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, 100, y, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }

    @Test
    public void listShowsBoundDevicesConnectedAndPullRefreshesIt() throws Exception {
        MainActivity main = openList("PLUG0001", "LOCK0001");
        assertTrue(AppVariant.myMqtt.isConnected());
        ListView list = deviceList(main);
        // on screen: both rows connected (switch enabled), the lock added to its gateway
        assertTrue(list.getChildAt(rowOf(list, "PLUG0001")).findViewById(R.id.lamp_cb).isEnabled());
        android.view.View lock = list.getChildAt(rowOf(list, "LOCK0001"));
        assertTrue(lock.findViewById(R.id.lamp_cb).isEnabled());
        assertEquals("门锁状态：已添加", ((android.widget.TextView) lock.findViewById(R.id.lamp_connect_anfang)).getText().toString());
        // a plug bound meanwhile (e.g. on another phone) shows after a pull
        bind(USER, PW, "PLUG0002");
        PullToRefreshListView ptr = (PullToRefreshListView) main.findViewById(R.id.device_ptrlv);
        // Density turns dp distances into pixels. At density 2, for example, the move lands at y
        // 70 and the release at y 170.
        float dp = main.getResources().getDisplayMetrics().density;
        // The three events make one pull: press near the top, move past the touch slop, then
        // release further down so the pull counts.
        touch(ptr, MotionEvent.ACTION_DOWN, 10);
        touch(ptr, MotionEvent.ACTION_MOVE, 10 + 30 * dp);
        touch(ptr, MotionEvent.ACTION_UP, 10 + 80 * dp);
        // Three rows means the two original devices plus the newly bound plug.
        assertTrue(AppRun.waitFor(() -> list.getAdapter().getCount() == 3, 15000));
        // Runs the service the app started, then waits up to 20000 ms for every device to report
        // connected.
        runStartedService();
        assertTrue(AppRun.waitFor(PlugJobs::allConnected, 20000));
    }

    @Test
    public void rowSwitchArmsAndDisarmsThePlug() throws Exception {
        MainActivity main = openList("PLUG0001", "LOCK0001");
        ListView list = deviceList(main);
        int pos = rowOf(list, "PLUG0001");
        // Reads the row's state text on each call, so the waits below see updates as they land.
        java.util.function.Supplier<String> shown = () -> ((android.widget.TextView) list.getChildAt(pos)
                .findViewById(R.id.lamp_connect_anfang)).getText().toString();
        list.getChildAt(pos).findViewById(R.id.lamp_cb).performClick();
        assertTrue(AppRun.waitFor(() -> shown.get().endsWith(main.getString(R.string.mainlamp_connect_open)), 10000));
        // The device stub must agree with the screen that the plug is armed.
        assertTrue(deviceState("PLUG0001").getBoolean("armed"));
        list.getChildAt(pos).findViewById(R.id.lamp_cb).performClick();
        assertTrue(AppRun.waitFor(() -> shown.get().endsWith(main.getString(R.string.mainlamp_connect_close)), 10000));
        assertFalse(deviceState("PLUG0001").getBoolean("armed"));
    }

    /**
     * Calls the long-click listener directly, with a freshly built row view and pos as both
     * position and id. It then presses the positive button of the latest dialog, so the listener
     * must show that dialog before returning.
     */
    static void deleteRow(ListView list, String did) {
        int pos = rowOf(list, did);
        list.getOnItemLongClickListener().onItemLongClick(list, list.getAdapter().getView(pos, null, list), pos, pos);
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void longPressAndConfirmDeletesTheDeviceAndAFailedDeleteKeepsIt() throws Exception {
        MainActivity main = openList("PLUG0001", "PLUG0002");
        ListView list = deviceList(main);
        // removed from the account on another phone meanwhile: the cloud refuses, the row stays
        unbind(USER, PW, "PLUG0001");
        deleteRow(list, "PLUG0001");
        assertTrue(AppRun.waitFor(() -> "设备删除失败".equals(ShadowToast.getTextOfLatestToast()), 10000));
        // The refused delete leaves both rows in place.
        assertEquals(2, list.getAdapter().getCount());

        deleteRow(list, "PLUG0002");
        assertTrue(AppRun.waitFor(() -> list.getAdapter().getCount() == 1, 15000));
        // The stub's unbound record must now name PLUG0002.
        assertTrue(AppRun.control(CLOUD + "/stub/unbound").contains("PLUG0002"));
        // The local database keeps only the plug that was not deleted.
        assertEquals("[PLUG0001]", DatabaseUtil.getAllDeviceDid().toString());
        // the deleted plug still raises its alarm: the app passes it by and keeps its link
        AppRun.control(DEVICES + "/alarm?did=PLUG0002");
        // Waits 1500 ms so the alarm has time to arrive before the link is checked.
        AppRun.idle(1500);
        assertTrue(AppVariant.myMqtt.isConnected());
    }

    @Test
    public void lostLinkShowsTheDialogWhoseButtonOpensCustomerService() throws Exception {
        MainActivity main = openList("PLUG0001");
        // the app tells of a dropped link while the screen is off
        shadowOf((PowerManager) main.getSystemService(Context.POWER_SERVICE)).setIsInteractive(false);
        // The client returned by dropLink goes to endTakeover in the finally block, whatever the
        // assertions do.
        MqttClient other = dropLink();
        try {
            // The dialog must be both present and showing.
            assertTrue(AppRun.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing(), 10000));
            // The local record marks the plug as not connected.
            assertFalse(DatabaseUtil.getDeviceInfo("PLUG0001").isConnect2Mqtt());
            ListView list = deviceList(main);
            list.performItemClick(list.getChildAt(0), 0, 0); // a plug not connected does not open
            assertTrue(ShadowToast.getTextOfLatestToast().endsWith("未连接，请检查网络！"));
            // The refused tap starts no activity.
            assertEquals(null, AppRun.nextStarted());
            ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.dialog_btn_setting).performClick();
            AppRun.follow(CustomerServiceActivity.class, 5000);
            // the service ends with the link still down: the dropped client lets go of the bus
            MyMqtt dropped = AppVariant.myMqtt;
            service.destroy();
            // Cleared once destroyed, so the field no longer refers to the ended service.
            service = null;
            assertFalse(EventBus.getDefault().isRegistered(dropped));
        } finally {
            endTakeover(other);
        }
    }
}
