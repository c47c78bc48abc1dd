/*
 * Opens the service centre from the personal tab and checks three things: its WebView was last
 * pointed at the bundled ls.html asset, the asset's text contains 服务中心, and the toolbar back arrow
 * finishes the screen.
 */
package com.telvira.umthink.activity.personal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.smarthome.umthink.R;

import org.junit.Test;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public class ServiceCenterActivityTest extends PersonalCentre {

    @Test
    public void theServiceCentreShowsItsPage() throws Exception {
        personalCentre();
        ServiceCenterActivity centre = tap(main, R.id.personal_tv_service_center, ServiceCenterActivity.class);
        WebView page = (WebView) centre.findViewById(R.id.service_textview_webview);
        // The shadow only records the requested URL and renders nothing, so the page content is
        // checked below by reading the asset directly.
        assertEquals("file:///android_asset/ls.html", shadowOf(page).getLastLoadedUrl());
        try (InputStream in = centre.getAssets().open("ls.html")) {
            assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("服务中心"));
        }
        back(centre, R.id.toolbar_service_center);
    }
}
