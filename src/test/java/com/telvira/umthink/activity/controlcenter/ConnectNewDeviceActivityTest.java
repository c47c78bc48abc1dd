/*
 * Tests the add-device screen under Robolectric, with the phone reporting a connection to the
 * Wi-Fi network HomeNet. The @Before method sets the Wi-Fi and connectivity shadows, clears local
 * devices, and registers and logs in USER. Screens built here go through up, which records their
 * controllers so @After can pause, stop and destroy them and restore the provisioning time limit.
 * The tests cover adding a plug from the control centre, the password and network checks on Next,
 * a plug bound by another user before the app binds it, a timeout, and the shutdown of the
 * screen's UDP threads.
 */
package com.telvira.umthink.activity.controlcenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.smarthome.umthink.R;
import com.telvira.umthink.AppRun;
import com.telvira.umthink.JobTest;
import com.telvira.umthink.activity.MainActivity;
import com.telvira.umthink.net.udp.PoolUdp;
import com.telvira.umthink.params.AppVariant;
import com.telvira.umthink.sql.DatabaseUtil;
import com.telvira.umthink.sql.SPManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ConnectNewDeviceActivityTest extends JobTest {
    /**
     * OTHER is a second account that binds plugs first. WIFI_PW has 9 characters, above the
     * 8-character minimum that Next checks.
     */
    static final String USER = "13800138000", OTHER = "13900139000", PW = "secret1", WIFI_PW = "wifipass1";
    final List<ActivityController<?>> screens = new ArrayList<>();

    /** The phone is on the Wi-Fi network "HomeNet", as the system reports it (sticky connectivity broadcast included). */
    @Before
    public void onWifi() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("HomeNet");
        shadowOf(info).setBSSID("02:00:00:00:00:01");
        shadowOf(info).setInetAddress(InetAddress.getByName("192.168.1.23"));
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(true);
        shadowOf(wifi).setConnectionInfo(info);
        network(ConnectivityManager.TYPE_WIFI);
        // Clears local devices so that a plug stored by an earlier test cannot satisfy the
        // isExsitLocalDevice checks.
        DatabaseUtil.deleteAllLocalDevice();
        register(USER, PW);
        loggedIn(USER, PW);
    }

    @After
    public void leaveScreens() {
        for (ActivityController<?> c : screens) c.pause().stop().destroy();
        // noAnswerInTimeShowsTheTimeout lowers this static limit to 3. Without this reset, later
        // tests would keep the short limit.
        AppVariant.SimpleConifgMaxSecond = 100;
    }

    /**
     * Makes the given network type active and sends the connectivity action as a sticky broadcast.
     * A receiver registered later still gets it, and one already registered gets it at once.
     */
    static void network(int type) {
        Application app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                type, 0, true, NetworkInfo.State.CONNECTED));
        app.sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    <T extends android.app.Activity> T up(ActivityController<T> c) {
        // Records the controller for teardown and then hands back its activity. Callers pass
        // controllers that are already set up.
        screens.add(c);
        return c.get();
    }

    ConnectNewDeviceActivity open() {
        return up(Robolectric.buildActivity(ConnectNewDeviceActivity.class, new Intent()).setup());
    }

    /** Types the password, goes through both steps and taps Begin. */
    static void begin(ConnectNewDeviceActivity add, String password) {
        ((EditText) add.findViewById(R.id.connectnewdevice_nowwifipassword)).setText(password);
        // Next is tapped twice. The first tap leaves the first step; the second runs the password
        // and network checks and, when both pass, shows Begin, which the assertion requires.
        add.findViewById(R.id.connectnewdevice_btnBegin_xia).performClick();
        add.findViewById(R.id.connectnewdevice_btnBegin_xia).performClick();
        assertEquals(View.VISIBLE, add.findViewById(R.id.connectnewdevice_btnBegin).getVisibility());
        add.findViewById(R.id.connectnewdevice_btnBegin).performClick();
    }

    /** The add-device screen's own threads (UDP send, receive and the data handler) still alive. */
    static List<String> udpThreads() {
        // Scans the stack of each live thread for a run frame of a class in the app's net.udp
        // package. It collects one entry per matching frame, so the count equals the thread count
        // only while each thread has a single such frame.
        List<String> found = new ArrayList<>();
        for (Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet())
            for (StackTraceElement el : e.getValue())
                if (el.getClassName().startsWith("com.telvira.umthink.net.udp.") && el.getMethodName().equals("run"))
                    found.add(el.getClassName());
        return found;
    }

    @Test
    public void addsTheNewPlugFromTheControlCentre() {
        // Saves the network name and password that the add screen is expected to prefill, before
        // MainActivity is built.
        SPManager.getAPPSP().edit().putString("umthink_config_ssid", "HomeNet")
                .putString("umthink_config_password", WIFI_PW).putBoolean("umthink_help_home", false).commit();
        MainActivity main = up(Robolectric.buildActivity(MainActivity.class, new Intent()).setup());
        // Gives MainActivity 2.5 s of idle time before the add button is tapped.
        AppRun.idle(2500);
        main.findViewById(R.id.control_tv_add).performClick();
        // Builds the add screen from the intent the control centre actually started, so it gets
        // whatever extras that intent carries.
        ConnectNewDeviceActivity add = up(Robolectric.buildActivity(ConnectNewDeviceActivity.class,
                AppRun.nextStarted()).setup());
        assertEquals("HomeNet", text(add, R.id.connectnewdevice_nowwifitext));
        assertEquals(WIFI_PW, text(add, R.id.connectnewdevice_nowwifipassword));

        begin(add, WIFI_PW);
        ListView list = deviceList(main);
        // The add screen finishing together with a single row in the main device list marks the
        // end of provisioning and the list refresh. Up to 20 s is allowed for both.
        assertTrue(AppRun.waitFor(() -> add.isFinishing() && list.getAdapter().getCount() == 1, 20000));
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("客厅插座", text(row, R.id.lamp_name));
        assertTrue(DatabaseUtil.isExsitLocalDevice("PLUG0001"));
    }

    @Test
    public void nextAsksForWifiAndAPasswordOfEightCharacters() {
        ConnectNewDeviceActivity add = open();
        View next = add.findViewById(R.id.connectnewdevice_btnBegin_xia), begin = add.findViewById(R.id.connectnewdevice_btnBegin);
        next.performClick();
        // An empty password, eight spaces and seven characters are each refused with the same
        // toast while Begin stays hidden. So blanks count as empty, and 7 characters is one short
        // of the limit.
        for (String pw : new String[]{"", "        ", "1234567"}) {
            ((EditText) add.findViewById(R.id.connectnewdevice_nowwifipassword)).setText(pw);
            next.performClick();
            assertEquals("密码不能为空且不小于8位数!", ShadowToast.getTextOfLatestToast());
            assertEquals(View.GONE, begin.getVisibility());
        }
        ((EditText) add.findViewById(R.id.connectnewdevice_nowwifipassword)).setText("12345678");
        // Mobile data replaces the shown network name once the broadcast is handled. Next then
        // asks for Wi-Fi even though the password has a valid 8 characters.
        network(ConnectivityManager.TYPE_MOBILE);
        AppRun.idle(100);
        assertEquals(add.getString(R.string.connectnewdevice_now_mobile_change), text(add, R.id.connectnewdevice_nowwifitext));
        next.performClick();
        assertEquals("请在WIFI网络下重试!", ShadowToast.getTextOfLatestToast());
        // Back on Wi-Fi, the same password passes and Begin appears.
        network(ConnectivityManager.TYPE_WIFI);
        AppRun.idle(100);
        next.performClick();
        assertEquals(View.VISIBLE, begin.getVisibility());
    }

    @Test
    public void aPlugBoundMeanwhileByAnotherUserFailsAndRetryReturnsToProvisioning() throws Exception {
        register(OTHER, PW);
        ConnectNewDeviceActivity add = open();
        begin(add, WIFI_PW);
        // The plug answers the search; before the app binds it, another user binds it (and the other plugs).
        long end = System.currentTimeMillis() + 20000;
        while (!DatabaseUtil.isExsitLocalDevice("PLUG0001") && System.currentTimeMillis() < end) Thread.sleep(50);
        // OTHER takes all three plugs, so the app's own bind of the plug it just found is refused
        // as already bound to someone else.
        for (String did : new String[]{"PLUG0001", "PLUG0002", "PLUG0003"}) bind(OTHER, PW, did);
        // follow waits up to 20 s for the failure screen's intent, which is then built and tracked
        // like the other screens.
        ConnectFailureActivity failure = up(Robolectric.buildActivity(ConnectFailureActivity.class, follow(20000)).setup());
        assertEquals("绑定失败", text(failure, R.id.connectnewdevicetoolbar_failure_textview));
        assertEquals("该设备已被其他用户绑定", ShadowToast.getTextOfLatestToast());
        assertTrue(add.isFinishing());
        // The finished add screen is the first tracked controller. It is torn down here and
        // removed from the list so @After skips it.
        screens.remove(0).pause().stop().destroy();

        failure.findViewById(R.id.connectnewdevice_failure_btn).performClick();
        // Retry must start a fresh add screen within 5 s, and that screen again reads HomeNet.
        ConnectNewDeviceActivity again = up(Robolectric.buildActivity(ConnectNewDeviceActivity.class, follow(5000)).setup());
        assertTrue(failure.isFinishing());
        assertEquals("HomeNet", text(again, R.id.connectnewdevice_nowwifitext));
    }

    @Test
    public void noAnswerInTimeShowsTheTimeout() throws Exception {
        register(OTHER, PW);
        for (String did : new String[]{"PLUG0001", "PLUG0002", "PLUG0003"}) bind(OTHER, PW, did);
        // With all plugs already bound by OTHER, the test expects no stored device and the timeout
        // screen. A 3 s limit lets that screen appear well inside the 20 s wait.
        AppVariant.SimpleConifgMaxSecond = 3;
        ConnectNewDeviceActivity add = open();
        begin(add, WIFI_PW);
        ConnectFailureActivity failure = up(Robolectric.buildActivity(ConnectFailureActivity.class, follow(20000)).setup());
        assertEquals("连接超时", text(failure, R.id.connectnewdevicetoolbar_failure_textview));
        assertTrue(add.isFinishing());
        assertTrue(DatabaseUtil.getAllLocalDeviceInfo().isEmpty());
    }

    @Test
    public void leavingTheScreenEndsItsSearchThreadsAndLeavesTheUiThreadAlone() throws Exception {
        ConnectNewDeviceActivity add = open();
        // Opening the screen is enough to start its three UDP threads, which are polled for up to
        // 5 s.
        assertTrue(AppRun.waitFor(() -> udpThreads().size() == 3, 5000));
        add.onBackPressed();
        assertTrue(add.isFinishing());
        screens.remove(0).pause().stop().destroy();
        // Leaving the screen must not leave the test's own thread interrupted, and it must clear
        // the static socket in PoolUdp.
        assertFalse(Thread.currentThread().isInterrupted());
        assertNull(PoolUdp.socket);
        // The threads may end only after destroy returns, so their exit is polled for up to 5 s.
        assertTrue(AppRun.waitFor(() -> udpThreads().isEmpty(), 5000));
    }

    /** The next activity the app started (it must exist within the time). */
    static Intent follow(long millis) {
        // The one-element array lets the lambda keep the intent it finds. nextStarted is called
        // inside the condition, so polling stops at the first non-null intent.
        Intent[] found = new Intent[1];
        AppRun.waitFor(() -> (found[0] = AppRun.nextStarted()) != null, millis);
        // Turns a timeout into a test failure instead of returning null to the caller.
        if (found[0] == null) throw new AssertionError("no activity was started");
        return found[0];
    }
}
