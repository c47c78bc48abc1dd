/*
 * Checks the plug's timer page. It picks an open time and a close time through the time dialogs
 * and saves from the toolbar. Then it verifies the cloud record, the simulated plug's enabled
 * timers and the times shown when the page opens again.
 */
package com.telvira.umthink.activity.alarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.widget.TimePicker;
import android.widget.Toolbar;

import com.smarthome.umthink.R;
import com.telvira.umthink.AppRun;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class TimingActivityTest extends PlugJobs {

    /**
     * Taps a row, sets the time picker in the latest dialog and confirms it. The short idle lets
     * the page show the picked time before the next step.
     */
    static void pick(TimingActivity t, int row, int h, int m) {
        t.findViewById(row).performClick();
        AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        TimePicker p = (TimePicker) d.findViewById(R.id.time_picker);
        p.setCurrentHour(h);
        p.setCurrentMinute(m);
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppRun.idle(200);
    }

    @Test
    public void savedTimesReachThePlugAndTheCloudAndShowOnReopening() throws Exception {
        SocketActivity page = openPlug(openList("PLUG0001"), "PLUG0001");
        page.findViewById(R.id.scoket_timing).performClick();
        TimingActivity timing = AppRun.follow(TimingActivity.class, 5000);
        AppRun.idle(5000); // the stored times arrive first and would overwrite what was picked
        pick(timing, R.id.timing_rl_kai, 7, 30);
        pick(timing, R.id.timing_rl_guanbi, 22, 5);
        menu((Toolbar) timing.findViewById(R.id.timingstart_toolbar));
        assertTrue(AppRun.waitFor(timing::isFinishing, 10000));
        JSONObject c = cloudDevice(USER, PW, "PLUG0001");
        assertEquals(7, c.getInt("TIMINGOPEN_HOUR"));
        assertEquals(30, c.getInt("TIMINGOPEN_MINUTE"));
        assertEquals(22, c.getInt("TIMINGOFF_HOUR"));
        assertEquals(5, c.getInt("TIMINGOFF_MINUTE"));
        JSONObject timers = deviceState("PLUG0001").getJSONObject("timers");
        // The plug stores times as zero-padded text, so 7:30 becomes "07:30" and 22:5 becomes
        // "22:05". The cloud keeps hour and minute as separate numbers.
        assertEquals("07:30", timers.getJSONObject("open").getString("time"));
        assertEquals("22:05", timers.getJSONObject("close").getString("time"));
        assertTrue(timers.getJSONObject("open").getBoolean("enabled") && timers.getJSONObject("close").getBoolean("enabled"));

        page.findViewById(R.id.scoket_timing).performClick();
        TimingActivity again = AppRun.follow(TimingActivity.class, 5000);
        // Waits for the stored times to load before reading the labels, as on the first opening.
        AppRun.idle(5000);
        assertEquals("07:30", text(again, R.id.timing_tv_kaiqi));
        assertEquals("22:05", text(again, R.id.timing_tv_guanbi));
    }
}
