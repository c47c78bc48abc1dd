/*
 * Checks that the message centre, opened from MainActivity's personal tab, lists one alarm from
 * each of two plugs bound to the account. The alarms are raised before MainActivity is built. The
 * wait covers both the adapter being set later and its count reaching 2.
 */
package com.telvira.umthink.activity.personal;

import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;

import com.smarthome.umthink.R;
import com.telvira.umthink.AppRun;
import com.telvira.umthink.activity.MainActivity;
import com.telvira.umthink.activity.alarm.PlugJobs;

import org.junit.Test;

public class ActivityMessageCenterTest extends PlugJobs {

    @Test
    public void messageCentreListsTheAlarmsOfAllDevices() throws Exception {
        account(USER, PW, "PLUG0001", "PLUG0002");
        loggedIn(USER, PW);
        AppRun.control(DEVICES + "/alarm?did=PLUG0001");
        AppRun.control(DEVICES + "/alarm?did=PLUG0002");
        MainActivity main = open(MainActivity.class, new Intent());
        main.findViewById(R.id.home_rb_personal).performClick();
        // A short idle lets the personal tab's views settle before its message-centre link is
        // tapped.
        AppRun.idle(300);
        main.findViewById(R.id.personal_tv_message_center).performClick();
        ActivityMessageCenter centre = AppRun.follow(ActivityMessageCenter.class, 5000);
        ListView rows = (ListView) centre.findViewById(R.id.message_center_listview);
        assertTrue(AppRun.waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 2, 10000));
    }
}
