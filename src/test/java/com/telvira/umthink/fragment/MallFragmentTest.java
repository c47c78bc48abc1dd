/*
 * From the home screen, tapping the mall tab puts a MallFragment into home_fracontainer whose
 * visible text includes the under-construction notice.
 */
package com.telvira.umthink.fragment;

import static org.junit.Assert.assertTrue;

import android.app.Fragment;

import com.smarthome.umthink.R;
import com.telvira.umthink.AppRun;
import com.telvira.umthink.activity.personal.PersonalCentre;

import org.junit.Test;

public class MallFragmentTest extends PersonalCentre {

    @Test
    public void theMallTabShowsTheMall() throws Exception {
        home();
        main.findViewById(R.id.home_rb_mall).performClick();
        AppRun.idle(100);
        // The fragment is looked up by container id, so whatever the tab click placed there is the
        // thing checked.
        Fragment shown = main.getFragmentManager().findFragmentById(R.id.home_fracontainer);
        assertTrue(shown instanceof MallFragment);
        assertTrue(shows(shown.getView(), "商城正在建设中"));
    }
}
