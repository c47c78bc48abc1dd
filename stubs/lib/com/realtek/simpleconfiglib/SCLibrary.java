// Stand-in for SCLibrary of the Wi-Fi "simple config" provisioning library (the device-side
// one-key Wi-Fi setup). It keeps the settings it is given and reads the phone's Wi-Fi address,
// but sends NOTHING on the network: rtk_sc_start / rtk_sc_stop only mark the state, and nothing
// is ever posted to TreadMsgHandler.
package com.realtek.simpleconfiglib;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;

public class SCLibrary {
    public static int ProfileSendTimeMillis;
    public static int ProfileSendTimeIntervalMs;
    public static int PacketSendTimeIntervalMs;
    public static int EachPacketSendCounts;

    public Handler TreadMsgHandler;

    private WifiManager wifiManager;
    private String defaultPin;
    private String pin;
    private String ssid;
    private String password;
    private int ip;
    private boolean profileBuilt;
    private boolean sending;

    public SCLibrary() {
    }

    public void rtk_sc_init() {
        rtk_sc_reset();
    }

    public void WifiInit(Context context) {
        wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    /** 手机当前 Wi-Fi 的 IP（int），没有连接时为 0 */
    public int WifiGetIpInt() {
        WifiInfo info = wifiInfo();
        return info == null ? 0 : info.getIpAddress();
    }

    public String WifiGetMacStr() {
        WifiInfo info = wifiInfo();
        return info == null ? null : info.getMacAddress();
    }

    private WifiInfo wifiInfo() {
        return wifiManager == null ? null : wifiManager.getConnectionInfo();
    }

    public void rtk_sc_reset() {
        defaultPin = null;
        pin = null;
        ssid = null;
        password = null;
        ip = 0;
        profileBuilt = false;
        sending = false;
    }

    public void rtk_sc_set_default_pin(String pin) {
        this.defaultPin = pin;
    }

    public void rtk_sc_set_pin(String pin) {
        this.pin = pin;
    }

    public void rtk_sc_set_ssid(String ssid) {
        this.ssid = ssid;
    }

    public void rtk_sc_set_password(String password) {
        this.password = password;
    }

    public void rtk_sc_set_ip(int ip) {
        this.ip = ip;
    }

    public void rtk_sc_build_profile() {
        profileBuilt = true;
    }

    /** 不发送任何数据 */
    public void rtk_sc_start() {
        sending = profileBuilt;
    }

    public void rtk_sc_stop() {
        sending = false;
    }

    public void rtk_sc_exit() {
        rtk_sc_stop();
        TreadMsgHandler = null;
    }
}
