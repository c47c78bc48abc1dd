/*
 * Drives the plug's settings page from start to finish. It opens the page from the plug page,
 * turns the sound off, moves the sensitivity bar and saves from the toolbar. Then it checks what
 * the cloud record and the simulated plug received. It reopens the page to see the saved values
 * read back. Last, it raises an alarm to show that the saved mode takes effect: a notification
 * appears, but the arming sound is not played.
 */
package com.telvira.umthink.activity.alarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.Toolbar;

import com.smarthome.umthink.R;
import com.telvira.umthink.AppRun;
import com.telvira.umthink.params.AppVariant;

import org.json.JSONObject;
import org.junit.Test;

public class SocKetSetActivityTest extends PlugJobs {

    @Test
    public void savedSettingsReachCloudAndPlugShowOnReopeningAndRuleTheAlarm() throws Exception {
        SocketActivity page = openPlug(openList("PLUG0001"), "PLUG0001");
        page.findViewById(R.id.safrtysocket_shezhi).performClick();
        SocKetSetActivity set = AppRun.follow(SocKetSetActivity.class, 5000);
        // Gives the page time to load the stored settings, so the checks and edits below act on
        // what was stored rather than on the page's initial state.
        AppRun.idle(1500);
        CheckBox sound = (CheckBox) set.findViewById(R.id.socketset_souswitch);
        assertTrue(sound.isChecked());
        sound.setChecked(false); // message only
        ((SeekBar) set.findViewById(R.id.socketset_seekBar)).setProgress(30);
        menu((Toolbar) set.findViewById(R.id.socketset_toolbar));
        assertTrue(AppRun.waitFor(set::isFinishing, 10000));
        JSONObject c = cloudDevice(USER, PW, "PLUG0001");
        assertEquals(2, c.getInt("OPEN_MODEL"));
        assertEquals(30, c.getInt("OPEN_LIGHTNESS"));
        JSONObject plug = deviceState("PLUG0001");
        // The plug gets 70 for a bar position of 30, so the value sent to the plug is not the raw
        // bar value the cloud keeps.
        assertEquals(70, plug.getInt("sensitivity"));
        assertEquals(2, plug.getInt("openModel"));

        page.findViewById(R.id.safrtysocket_shezhi).performClick();
        SocKetSetActivity again = AppRun.follow(SocKetSetActivity.class, 5000);
        AppRun.idle(1500);
        assertFalse(((CheckBox) again.findViewById(R.id.socketset_souswitch)).isChecked());
        assertTrue(((CheckBox) again.findViewById(R.id.socketset_msgswitch)).isChecked());
        assertEquals(30, ((SeekBar) again.findViewById(R.id.socketset_seekBar)).getProgress());

        // message only: an alarm notifies without the sound
        AppRun.control(DEVICES + "/alarm?did=PLUG0001");
        NotificationManager nm = (NotificationManager) page.getSystemService(Context.NOTIFICATION_SERVICE);
        assertTrue(AppRun.waitFor(() -> shadowOf(nm).getNotification("PLUG0001", 0) != null, 10000));
        assertFalse(shadowOf(AppVariant.myMqtt.armSouAndMsgPush.soundPool).wasResourcePlayed(R.raw.arming));
    }
}
