/*
 * Service center screen that shows a bundled HTML page in a WebView and offers two radio buttons
 * used as launchers. One opens the QR scan screen and the other opens the list of registered
 * repair codes. Each button only starts its activity; the radio group's checked state is not read
 * anywhere.
 */
package com.telvira.umthink.activity.personal;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.WebView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.telvira.umthink.base.BaseSwipeBackActivity;
import com.smarthome.umthink.R;

public class ServiceCenterActivity extends BaseSwipeBackActivity{
    private RadioButton   scan_it;
    private RadioButton   service_list;
    private WebView       webView;
    private RadioGroup    mRadioGroup;
    private Toolbar       toolbar         ;

    @Override
    public int bindLayout() {
        return R.layout.activity_service_center;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initView finds the buttons that initEvents attaches to, and initToolBar assigns the
        // toolbar that toolBarClickListen uses, so both pairs must keep this order.
        initView();
        initEvents();
        initToolBar();
        toolBarClickListen();
    }

    private void initEvents() {
        //扫一扫
        scan_it.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ServiceCenterActivity.this,MipcaActivityCapture.class);
                startActivity(intent);
            }
        });
        //售后服务列表
        service_list.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ServiceCenterActivity.this,ServiceCenterServiceListActivity.class);
                startActivity(intent);
            }
        });
    }
    private void toolBarClickListen() {
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
    private void initToolBar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar_service_center);
        toolbar.setNavigationIcon(R.drawable.icon_back);
    }//End of initToolBar
    private void initView(){
        webView = (WebView)findViewById(R.id.service_textview_webview);
        mRadioGroup = (RadioGroup) findViewById(R.id.service_center_RadioGroup);
        scan_it = (RadioButton) findViewById(R.id.service_center_scan_it);
        service_list = (RadioButton) findViewById(R.id.service_center_service_list);

        // Alpha 70 of 255 keeps the group background mostly transparent over the page.
        mRadioGroup.getBackground().setAlpha(70);
        // The page comes from the app's assets folder; the transparent background set next lets
        // the layout behind the WebView show through.
        webView.loadUrl("file:///android_asset/ls.html");
        webView.setBackgroundColor(Color.TRANSPARENT);
    }
}// End of class ServiceCenterActivity
