/*
 * Drives one SCLibrary instance to broadcast Wi-Fi credentials to a nearby device. rlwAirlinkInit
 * initialises the library, attaches the message handler and sets up Wi-Fi with the context.
 * rlwAirlinkStart waits for the phone's own IP, builds a profile from SSID, password and that IP,
 * and starts sending. rlwAirlinkStop halts the sending and exits the library. All three methods
 * share the library instance created with the object.
 */
package com.peldavel.airlink;

import android.content.Context;
import android.os.Handler;

import com.telvira.umthink.tool.MLog;
import com.realtek.simpleconfiglib.SCLibrary;

public class RlwAirlink {
    private static final String TAG = "UseSimpleConfig";
    private static final String defaultPINcode = "";
    private SCLibrary simpleconfLib =new SCLibrary();

    /**
     * airlink  start
     * @param ssid    WiFi ssid
     * @param key     WiFi  password
     * @param bssid   unused
     * @param time    airlink times (s)  range : 1-120  default 60s
     */
     public void rlwAirlinkStart(String ssid, String key, String bssid, int time) {
        // Clamps the duration: zero or negative becomes 60 s and 120 or more becomes 120 s, so
        // time 90 stays 90 and gives 90000 ms below.
        if (time<=0){
            time=60;
        }else if (time>=120){
            time=120;
        }
        int TotalConfigTimeMs = 1000 * time;

        // Polls WifiGetIpInt up to 200 more times with no delay between reads, stopping at the
        // first nonzero IP.
        int connect_count = 200;

        int wifiIP = simpleconfLib.WifiGetIpInt();
        while ((connect_count > 0) && (wifiIP == 0)) {
            wifiIP = simpleconfLib.WifiGetIpInt();
            connect_count--;
        }
        // With no IP after polling, this only logs and returns, so nothing is sent.
        if (wifiIP == 0) {
            MLog.e(TAG,"Allocating IP, please wait a moment");
        } else {
            // log mac
            MLog.i(TAG,"mac:" + simpleconfLib.WifiGetMacStr());
            simpleconfLib.rtk_sc_reset();
            String PINSet = null;
            if (PINSet == null) {
                simpleconfLib.rtk_sc_set_default_pin(defaultPINcode);
            }
            simpleconfLib.rtk_sc_set_pin(PINSet);
            simpleconfLib.rtk_sc_set_ssid(ssid);
            MLog.i(TAG,"ssid: "+ssid);
            simpleconfLib.rtk_sc_set_password(key);
            // The password itself is never written to the log, only a mask.
            MLog.i(TAG,"key: ******");
            simpleconfLib.rtk_sc_set_ip(wifiIP);
            MLog.i(TAG,"wifiIP: "+wifiIP);
            simpleconfLib.rtk_sc_build_profile();
            // These settings are static fields, so they are shared by every SCLibrary instance;
            // the total time is the clamped value in milliseconds.
            SCLibrary.ProfileSendTimeMillis = TotalConfigTimeMs;
            SCLibrary.ProfileSendTimeIntervalMs = 50;
            SCLibrary.PacketSendTimeIntervalMs = 0;
            SCLibrary.EachPacketSendCounts = 1;
            simpleconfLib.rtk_sc_start();
        }
    }

    /**
     * stop airlink
     */
    public void rlwAirlinkStop() {
        // Sending is stopped before the library is exited.
        simpleconfLib.rtk_sc_stop();
        simpleconfLib.rtk_sc_exit();
    }
    private void setMsgHandler(Handler handler) {
        simpleconfLib.TreadMsgHandler = handler;
    }

    /**
     *
     * @param handler   监听
     * @param ctx       Context
     */
    public void rlwAirlinkInit(Handler handler, Context ctx) {
        // The library is initialised before the handler is attached and Wi-Fi is set up with the
        // context.
        simpleconfLib.rtk_sc_init();
        setMsgHandler(handler);
        simpleconfLib.WifiInit(ctx);
    }
}
