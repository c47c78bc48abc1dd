/*
 * Checks the rename page that opens from the plug page's toolbar menu. The page starts with the
 * cloud's current name and refuses to save when the name is unchanged or blank. A new name saved
 * from its toolbar reaches both the cloud record and the local device database.
 */
package com.telvira.umthink.activity.alarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.Toolbar;

import com.smarthome.umthink.R;
import com.telvira.umthink.AppRun;
import com.telvira.umthink.sql.DatabaseUtil;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class SocketModifyNameActivityTest extends PlugJobs {

    @Test
    public void renameFromThePlugPageOpensWithTheNameAndRefusesEmptyOrUnchanged() throws Exception {
        SocketActivity page = openPlug(openList("PLUG0001"), "PLUG0001");
        menu((Toolbar) page.findViewById(R.id.socket_toolbar));
        SocketModifyNameActivity rename = AppRun.follow(SocketModifyNameActivity.class, 5000);
        EditText box = (EditText) rename.findViewById(R.id.modify_socket_namep_EditText);
        String old = cloudDevice(USER, PW, "PLUG0001").getString("DEVICE_NAME");
        assertEquals(old, box.getText().toString());
        Toolbar bar = (Toolbar) rename.findViewById(R.id.modify_socket_name_toolbar);
        menu(bar);
        assertEquals("设备名与修改前相同", ShadowToast.getTextOfLatestToast());
        // A name of only spaces is refused with the same message as an empty one.
        box.setText("  ");
        menu(bar);
        assertEquals(rename.getString(R.string.maindevicechange_no_name), ShadowToast.getTextOfLatestToast());
        box.setText("书房插座");
        menu(bar);
        assertTrue(AppRun.waitFor(rename::isFinishing, 10000));
        assertEquals("书房插座", cloudDevice(USER, PW, "PLUG0001").getString("DEVICE_NAME"));
        assertEquals("书房插座", DatabaseUtil.getDeviceInfo("PLUG0001").getDeviceName());
    }
}
