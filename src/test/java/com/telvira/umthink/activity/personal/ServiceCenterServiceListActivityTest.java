/*
 * Registers two repair codes for the user on the cloud, then opens the service list from the
 * service centre. Its ListView must show exactly those two codes, in the order they were
 * registered, before the screen is left through the toolbar back arrow.
 */
package com.telvira.umthink.activity.personal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListAdapter;
import android.widget.ListView;

import com.smarthome.umthink.R;
import com.telvira.umthink.AppRun;

import org.junit.Test;

public class ServiceCenterServiceListActivityTest extends PersonalCentre {

    @Test
    public void theListShowsTheUsersRepairCodes() throws Exception {
        personalCentre();
        // Done before the list opens, so its load already finds both codes.
        for (String code : new String[] {"RP2016000003", "RP2016000004"})
            signed(USER, PW, "GetRepairID", "dataJson", code);
        ServiceCenterActivity centre = tap(main, R.id.personal_tv_service_center, ServiceCenterActivity.class);
        ServiceCenterServiceListActivity list = tap(centre, R.id.service_center_service_list, ServiceCenterServiceListActivity.class);
        ListView lv = (ListView) list.findViewById(R.id.weibao_ListView);
        // The adapter is only set once loading ends, so the test waits up to 10000 ms for it.
        assertTrue(AppRun.waitFor(() -> lv.getAdapter() != null, 10000));
        ListAdapter rows = lv.getAdapter();
        assertEquals(2, rows.getCount());
        // Passing a null convertView builds a fresh row. shows then searches the row's visible
        // text views for the code.
        assertTrue(shows(rows.getView(0, null, lv), "RP2016000003"));
        assertTrue(shows(rows.getView(1, null, lv), "RP2016000004"));
        back(list, R.id.weibao_toolbar);
    }
}
