package com.telvira.umthink;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/** The start (README): launches the app through the manifest's launcher intent, lets it run, writes each screen to target/screens/. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity activity = AppRun.bring(launch);
        int n = 0;
        long end = System.currentTimeMillis() + Long.getLong("umthink.run.millis", 8000);
        while (activity != null) {
            AppRun.idle(1500);
            System.out.println("activity up: " + activity.getClass().getName());
            AppRun.screenshot(activity, new File("target/screens/" + (++n) + "-" + activity.getClass().getSimpleName() + ".png"));
            Intent next = null;
            while (System.currentTimeMillis() < end && (next = AppRun.nextStarted()) == null) AppRun.idle(200);
            activity = next == null || next.getComponent() == null ? null
                    : AppRun.bring(next);
        }
    }
}
