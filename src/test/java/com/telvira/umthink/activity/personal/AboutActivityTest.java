/*
 * Tests the about page opened from the personal centre. The current version shows at once, and the
 * latest version shows once the cloud's reply arrives. The privacy-notice page must load its
 * bundled HTML asset. Each page is left through its toolbar's back.
 */
package com.telvira.umthink.activity.personal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.smarthome.umthink.R;
import com.telvira.umthink.AppRun;
import com.telvira.umthink.activity.common.NoticeActivity;

import org.junit.Test;

public class AboutActivityTest extends PersonalCentre {

    @Test
    public void aboutShowsTheVersionsAndLeadsToThePrivacyNotice() throws Exception {
        // Makes the cloud report version 1.0, so the latest-version line must read 1.0.
        AppRun.control(CLOUD + "/stub/set?version=1.0&url=http://cloud-host.example:8090/umthink.apk");
        personalCentre();
        AboutActivity about = tap(main, R.id.personal_tv_soft_update, AboutActivity.class);
        TextView latest = (TextView) about.findViewById(R.id.aboult_newversion);
        assertEquals("当前版本号:1.0", text(about, R.id.aboult_nowversion));
        // The latest-version line stays hidden until the reply arrives, so its visibility is
        // polled for up to 10 s.
        assertTrue(AppRun.waitFor(() -> latest.getVisibility() == View.VISIBLE, 10000));
        assertEquals("最新版本号:1.0", latest.getText().toString());

        NoticeActivity notice = tap(about, R.id.about_btn_privacypolicy, NoticeActivity.class);
        assertEquals("隐私政策", text(notice, R.id.notice_tb_tv));
        assertEquals("file:///android_asset/yinsi.html", shadowOf((WebView) notice.findViewById(R.id.notice_wb)).getLastLoadedUrl());
        back(notice, R.id.notice_tb);
        back(about, R.id.main_toolbar);
    }
}
