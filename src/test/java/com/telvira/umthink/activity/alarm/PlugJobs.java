package com.telvira.umthink.activity.alarm;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.Toolbar;

import com.smarthome.umthink.R;
import com.stay.pull.lib.PullToRefreshListView;
import com.telvira.umthink.AppRun;
import com.telvira.umthink.JobTest;
import com.telvira.umthink.activity.MainActivity;
import com.telvira.umthink.device.DeviceInfo;
import com.telvira.umthink.sql.DatabaseUtil;

import com.telvira.umthink.params.AppVariant;
import com.telvira.umthink.tool.MD5Util;
import com.telvira.umthink.tool.ToolParams;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Shared steps of the device-list and plug jobs: log in, open the list, let the service connect. */
public abstract class PlugJobs extends JobTest {
    protected static final String USER = "13800138000", PW = "abc12345";

    /** Like AppRun.waitFor, but lets the main looper's clock run too, so posted delays come due. */
    protected static boolean runFor(BooleanSupplier cond, long millis) {
        return AppRun.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return cond.getAsBoolean();
        }, millis);
    }

    protected static boolean allConnected() {
        List<DeviceInfo> all = DatabaseUtil.getAllDeviceInfo();
        for (DeviceInfo d : all) if (!d.isConnect2Mqtt()) return false;
        return !all.isEmpty();
    }

    /** Registers, binds the devices, logs in, opens the device list and runs the service it starts. */
    protected MainActivity openList(String... dids) throws Exception {
        register(USER, PW);
        for (String did : dids) bind(USER, PW, did);
        loggedIn(USER, PW);
        MainActivity main = open(MainActivity.class, new Intent());
        ListView list = listOf(main);
        assertTrue(runFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == dids.length, 15000));
        runStartedService();
        assertTrue(runFor(PlugJobs::allConnected, 20000));
        return main;
    }

    protected static ListView listOf(MainActivity main) {
        return ((PullToRefreshListView) main.findViewById(R.id.device_ptrlv)).getRefreshableView();
    }

    protected static int rowOf(ListView list, String did) {
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            if (((DeviceInfo) list.getAdapter().getItem(i)).getDID().equals(did)) return i;
        throw new AssertionError(did + " not listed");
    }

    /** Taps the plug's row in the list and brings up the plug page it opens. */
    protected static SocketActivity openPlug(MainActivity main, String did) {
        ListView list = listOf(main);
        int pos = rowOf(list, did);
        list.performItemClick(list.getAdapter().getView(pos, null, list), pos, pos);
        return AppRun.follow(SocketActivity.class, 8000);
    }

    protected static JSONObject plugState(String did) throws Exception {
        return new JSONObject(AppRun.control(DEVICES + "/state?did=" + did));
    }

    /** Drops the app's MQTT link as the broker does when another client takes its id; returns that client. */
    protected static MqttClient dropLink() throws Exception {
        String id = "andr_" + ToolParams.getTelephoneId(RuntimeEnvironment.getApplication()) + "user_" + USER;
        MqttClient other = new MqttClient("tcp://127.0.0.1:61613", id, new MemoryPersistence());
        other.connect();
        assertTrue(runFor(() -> !AppVariant.myMqtt.isConnected(), 10000));
        return other;
    }

    /** Ends the client that took the link; the app's dropped client can no longer unregister itself. */
    protected static void endTakeover(MqttClient other) throws Exception {
        other.disconnect();
        other.close();
        if (EventBus.getDefault().isRegistered(AppVariant.myMqtt)) EventBus.getDefault().unregister(AppVariant.myMqtt);
    }

    /** The device's record on the cloud, as the user's device list gives it. */
    protected static JSONObject cloudDevice(String did) throws Exception {
        JSONArray a = cloud("dataInfo", "tableName", "DEVICE", "USER_ID", USER, "USER_NAME", USER, "random", "7",
                "tokenId", MD5Util.MD5(USER + PW + "7")).getJSONArray("data");
        for (int i = 0; i < a.length(); i++) if (a.getJSONObject(i).getString("DID").equals(did)) return a.getJSONObject(i);
        return null;
    }

    /** Taps the toolbar's (first) menu item. */
    protected static void menu(Toolbar toolbar) {
        toolbar.getMenu().performIdentifierAction(toolbar.getMenu().getItem(0).getItemId(), 0);
    }
}
