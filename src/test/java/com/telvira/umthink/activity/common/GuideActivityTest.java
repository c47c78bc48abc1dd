package com.telvira.umthink.activity.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.view.ViewPager;

import com.smarthome.umthink.R;
import com.telvira.umthink.AppRun;
import com.telvira.umthink.JobTest;

import org.junit.Test;

public class GuideActivityTest extends JobTest {

    @Test
    public void firstStartShowsTheGuideAndItsSecondPageLeadsToLogin() {
        GuideActivity guide = open(GuideActivity.class, new Intent(Intent.ACTION_MAIN));
        ViewPager pager = (ViewPager) guide.findViewById(R.id.guide_vp);
        assertEquals(2, pager.getAdapter().getCount());
        pager.setCurrentItem(1);
        AppRun.idle(200);
        pager.findViewById(R.id.view_guide_btn).performClick();
        AppRun.follow(LoginActivity.class, 8000);
    }

    @Test
    public void maintenanceNoticeOpensItsPageInsteadOfLogin() {
        AppRun.control(CLOUD + "/stub/set?maintenance=1&url=http://maintenance.example:8086/weihu.html");
        GuideActivity guide = open(GuideActivity.class, new Intent(Intent.ACTION_MAIN));
        ((ViewPager) guide.findViewById(R.id.guide_vp)).setCurrentItem(1);
        AppRun.idle(200);
        guide.findViewById(R.id.view_guide_btn).performClick();
        WebviewActivity page = AppRun.follow(WebviewActivity.class, 8000);
        assertTrue(page.getIntent().getStringExtra("url").startsWith("http://maintenance.example:8086/weihu.html?time="));
        assertTrue(guide.isFinishing());
    }
}
