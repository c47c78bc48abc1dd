package com.telvira.umthink.activity.lock;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.smarthome.umthink.R;
import com.telvira.umthink.AppRun;
import com.telvira.umthink.JobTest;
import com.telvira.umthink.activity.MainActivity;
import com.telvira.umthink.sql.DatabaseUtil;
import com.stay.pull.lib.PullToRefreshListView;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;
import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The lock jobs' common path: logged in with LOCK0001 bound, device list, service, the lock's page. */
abstract class LockJob extends JobTest {
    static final String USER = "13800138000", PW = "secret1", DID = "LOCK0001";
    private final List<ActivityController<? extends Activity>> shown = new ArrayList<>();
    MainActivity main;

    /** Device list → the lock, once the service has connected and the lock answered its status query. */
    LockManagerActivity openLock() throws Exception {
        register(USER, PW);
        bind(USER, PW, DID);
        loggedIn(USER, PW);
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class, new Intent()).setup();
        shown.add(c);
        main = c.get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3)); // the list asks the cloud 2 s after it shows
        AppRun.waitFor(() -> DatabaseUtil.getDeviceSize() > 0, 30000);
        runStartedService();
        AppRun.waitFor(() -> DatabaseUtil.searchDevice(DID).isConnect2Mqtt(), 30000);
        return reopenLock();
    }

    /** A tap on the lock in the device list. */
    LockManagerActivity reopenLock() {
        ListView list = ((PullToRefreshListView) main.findViewById(R.id.device_ptrlv)).getRefreshableView();
        list.performItemClick(null, 0, 0);
        return up(LockManagerActivity.class);
    }

    /** Brings up the activity the app started, keeping it to be closed after the test. */
    <T extends Activity> T up(Class<T> cls) {
        Intent[] found = new Intent[1];
        AppRun.waitFor(() -> {
            Intent i;
            while ((i = AppRun.nextStarted()) != null) {
                if (i.getComponent().getClassName().equals(cls.getName())) found[0] = i;
            }
            return found[0] != null;
        }, 10000);
        if (found[0] == null) throw new AssertionError(cls.getSimpleName() + " was not started");
        ActivityController<T> c = Robolectric.buildActivity(cls, found[0]).setup();
        shown.add(c);
        return c.get();
    }

    static boolean toastSays(String text) {
        return text.equals(ShadowToast.getTextOfLatestToast());
    }

    static JSONObject lockState() throws Exception {
        return new JSONObject(AppRun.control(DEVICES + "/state?did=" + DID));
    }

    @After
    public void closeScreens() {
        for (int i = shown.size() - 1; i >= 0; i--) shown.get(i).pause().stop().destroy();
        if (main != null) {
            for (Fragment f : main.getFragmentManager().getFragments()) {
                if (EventBus.getDefault().isRegistered(f)) EventBus.getDefault().unregister(f);
            }
        }
    }
}
