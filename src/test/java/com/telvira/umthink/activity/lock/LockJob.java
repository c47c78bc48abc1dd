package com.telvira.umthink.activity.lock;

import android.app.Activity;
import android.content.Intent;

import com.telvira.umthink.AppRun;
import com.telvira.umthink.JobTest;
import com.telvira.umthink.activity.MainActivity;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** The lock jobs' common path: logged in with LOCK0001 bound, device list, service, the lock's page. */
abstract class LockJob extends JobTest {
    static final String USER = "13800138000", PW = "secret1", DID = "LOCK0001";
    /**
     * Controllers built by up(). They are destroyed in reverse order after each test.
     */
    private final List<ActivityController<? extends Activity>> shown = new ArrayList<>();
    MainActivity main;

    /** Device list → the lock, once the service has connected and the lock answered its status query. */
    LockManagerActivity openLock() throws Exception {
        account(USER, PW, DID);
        main = openDeviceList(USER, PW, 1);
        return reopenLock();
    }

    /** A tap on the lock in the device list. */
    LockManagerActivity reopenLock() {
        deviceList(main).performItemClick(null, 0, 0);
        return up(LockManagerActivity.class);
    }

    /** Brings up the activity the app started, keeping it to be closed after the test. */
    <T extends Activity> T up(Class<T> cls) {
        Intent[] found = new Intent[1];
        // Drains every started intent and keeps the last one for cls. Starts of other activities
        // in between therefore do not block the match.
        AppRun.waitFor(() -> {
            Intent i;
            while ((i = AppRun.nextStarted()) != null) {
                if (i.getComponent().getClassName().equals(cls.getName())) found[0] = i;
            }
            return found[0] != null;
        }, 10000);
        // Fails here rather than building the activity from a null intent.
        if (found[0] == null) throw new AssertionError(cls.getSimpleName() + " was not started");
        ActivityController<T> c = Robolectric.buildActivity(cls, found[0]).setup();
        shown.add(c);
        return c.get();
    }

    static boolean toastSays(String text) {
        return text.equals(ShadowToast.getTextOfLatestToast());
    }

    @After
    public void closeScreens() {
        // Reverse order closes the last screen opened first, as when backing out.
        for (int i = shown.size() - 1; i >= 0; i--) shown.get(i).pause().stop().destroy();
    }
}
