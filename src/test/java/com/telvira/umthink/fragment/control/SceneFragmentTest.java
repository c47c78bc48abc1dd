/*
 * Calls home(), clicks the device tab and then the scene tab, and checks that the control fragment
 * container holds a SceneFragment whose view shows the coming-soon notice; it then checks that
 * clicking add starts no activity.
 */
package com.telvira.umthink.fragment.control;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Fragment;

import com.smarthome.umthink.R;
import com.telvira.umthink.AppRun;
import com.telvira.umthink.activity.personal.PersonalCentre;

import org.junit.Test;

public class SceneFragmentTest extends PersonalCentre {

    @Test
    public void theScenesEntryShowsTheScenesAndItsAddDoesNothing() throws Exception {
        home();
        AppRun.idle(100);
        main.findViewById(R.id.control_tv_device).performClick();
        main.findViewById(R.id.control_tv_scene).performClick();
        AppRun.idle(100);
        Fragment shown = main.getFragmentManager().findFragmentById(R.id.control_fragContainer);
        assertTrue(shown instanceof SceneFragment);
        assertTrue(shows(shown.getView(), "场景功能即将上线"));

        // The loop empties every activity start recorded so far, so the final assertNull sees only
        // what the add click started.
        while (AppRun.nextStarted() != null) { }
        main.findViewById(R.id.control_tv_add).performClick();
        AppRun.idle(100);
        assertNull(AppRun.nextStarted());
    }
}
