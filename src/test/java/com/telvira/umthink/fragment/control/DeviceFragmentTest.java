package com.telvira.umthink.fragment.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.ListView;

import com.smarthome.umthink.R;
import com.stay.pull.lib.PullToRefreshListView;
import com.telvira.umthink.AppRun;
import com.telvira.umthink.JobTest;
import com.telvira.umthink.activity.MainActivity;
import com.telvira.umthink.device.DeviceInfo;
import com.telvira.umthink.params.AppVariant;
import com.telvira.umthink.sql.DatabaseUtil;

import org.junit.Test;

public class DeviceFragmentTest extends JobTest {
    static final String USER = "13800138000", PW = "abc12345";

    static boolean allConnected() {
        java.util.List<DeviceInfo> all = DatabaseUtil.getAllDeviceInfo();
        if (all.isEmpty()) return false;
        for (DeviceInfo d : all) if (!d.isConnect2Mqtt()) return false;
        return true;
    }

    /** Logs in with a plug and the lock bound, opens the device list and lets the service connect. */
    protected MainActivity openList(String... dids) throws Exception {
        register(USER, PW);
        for (String did : dids) bind(USER, PW, did);
        loggedIn(USER, PW);
        MainActivity main = open(MainActivity.class, new Intent());
        ListView list = listOf(main);
        assertTrue(runFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == dids.length, 15000));
        runStartedService();
        assertTrue(runFor(DeviceFragmentTest::allConnected, 20000));
        return main;
    }

    /** Like AppRun.waitFor, but lets the main looper's clock run too, so posted delays come due. */
    static boolean runFor(java.util.function.BooleanSupplier cond, long millis) {
        return AppRun.waitFor(() -> {
            org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            return cond.getAsBoolean();
        }, millis);
    }

    static ListView listOf(MainActivity main) {
        return ((PullToRefreshListView) main.findViewById(R.id.device_ptrlv)).getRefreshableView();
    }

    @Test
    public void deviceListShowsBoundDevicesConnected() throws Exception {
        MainActivity main = openList("PLUG0001", "LOCK0001");
        assertTrue(AppVariant.myMqtt.isConnected());
        ListView list = listOf(main);
        AppRun.idle(500);
        assertEquals(2, list.getAdapter().getCount());
    }
}
