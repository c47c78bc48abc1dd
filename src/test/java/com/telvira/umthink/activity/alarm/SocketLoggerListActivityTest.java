/*
 * Raises two alarms on one plug and one on a second plug, then opens the first plug's alarm log.
 * It waits for exactly two rows, which shows that the log keeps one row per alarm and leaves out
 * the other plug's alarm.
 */
package com.telvira.umthink.activity.alarm;

import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.smarthome.umthink.R;
import com.telvira.umthink.AppRun;

import org.junit.Test;

public class SocketLoggerListActivityTest extends PlugJobs {

    @Test
    public void alarmLogListsTheAlarmsThePlugRaised() throws Exception {
        SocketActivity page = openPlug(openList("PLUG0001", "PLUG0002"), "PLUG0001");
        AppRun.control(DEVICES + "/alarm?did=PLUG0001");
        AppRun.control(DEVICES + "/alarm?did=PLUG0001");
        AppRun.control(DEVICES + "/alarm?did=PLUG0002");
        page.findViewById(R.id.scoket_journal).performClick();
        SocketLoggerListActivity log = AppRun.follow(SocketLoggerListActivity.class, 5000);
        ListView rows = (ListView) log.findViewById(R.id.socket_logger_listview);
        assertTrue(AppRun.waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 2, 10000));
    }
}
