package com.telvira.umthink.activity.alarm;

import static org.junit.Assert.assertTrue;

import android.widget.ListView;
import android.widget.Toolbar;

import com.telvira.umthink.AppRun;
import com.telvira.umthink.JobTest;
import com.telvira.umthink.activity.MainActivity;
import com.telvira.umthink.device.DeviceInfo;

import com.telvira.umthink.params.AppVariant;
import com.telvira.umthink.tool.ToolParams;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.robolectric.RuntimeEnvironment;

/** Shared steps of the device-list and plug jobs: log in, open the list, let the service connect. */
public abstract class PlugJobs extends JobTest {
    protected static final String USER = "13800138000", PW = "abc12345";

    /** Registers, binds the devices, logs in, opens the device list and runs the service it starts. */
    protected MainActivity openList(String... dids) throws Exception {
        // Registers the account and binds these devices; the list is then opened expecting one row
        // per device passed here.
        account(USER, PW, dids);
        return openDeviceList(USER, PW, dids.length);
    }

    /**
     * Finds the row whose DeviceInfo has this DID. A missing device fails the test here rather
     * than returning -1.
     */
    protected static int rowOf(ListView list, String did) {
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            if (((DeviceInfo) list.getAdapter().getItem(i)).getDID().equals(did)) return i;
        throw new AssertionError(did + " not listed");
    }

    /** Taps the plug's row in the list and brings up the plug page it opens. */
    protected static SocketActivity openPlug(MainActivity main, String did) {
        ListView list = deviceList(main);
        int pos = rowOf(list, did);
        // Builds a fresh row view (no recycled view) and passes the row position both as position
        // and as id.
        list.performItemClick(list.getAdapter().getView(pos, null, list), pos, pos);
        return AppRun.follow(SocketActivity.class, 8000);
    }

    /** Drops the app's MQTT link as the broker does when another client takes its id; returns that client. */
    protected static MqttClient dropLink() throws Exception {
        // The id must match the app's own MQTT client id exactly: "andr_" plus the telephone id
        // plus "user_" plus USER. Only a clash with that id makes the broker drop the app.
        String id = "andr_" + ToolParams.getTelephoneId(RuntimeEnvironment.getApplication()) + "user_" + USER;
        MqttClient other = new MqttClient("tcp://127.0.0.1:61613", id, new MemoryPersistence());
        other.connect();
        // Callers must pass the returned client to endTakeover, or it keeps holding the app's id.
        assertTrue(AppRun.waitFor(() -> !AppVariant.myMqtt.isConnected(), 10000));
        return other;
    }

    /** Ends the client that took the link. */
    protected static void endTakeover(MqttClient other) throws Exception {
        other.disconnect();
        other.close();
    }

    /** Taps the toolbar's (first) menu item. */
    protected static void menu(Toolbar toolbar) {
        // Only item 0 is tapped, whatever else the menu holds.
        toolbar.getMenu().performIdentifierAction(toolbar.getMenu().getItem(0).getItemId(), 0);
    }
}
