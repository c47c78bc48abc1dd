/*
 * Opens the company page from the personal centre, checks that its window shows a known phrase,
 * and leaves through the toolbar's back.
 */
package com.telvira.umthink.activity.personal;

import static org.junit.Assert.assertTrue;

import com.smarthome.umthink.R;

import org.junit.Test;

public class AboutYMActivityTest extends PersonalCentre {

    @Test
    public void aboutTheCompanyShowsItsText() throws Exception {
        personalCentre();
        AboutYMActivity page = tap(main, R.id.personal_tv_aboutym, AboutYMActivity.class);
        assertTrue(shows(page.getWindow().getDecorView(), "智能家居"));
        back(page, R.id.btnyoume_toolbar);
    }
}
