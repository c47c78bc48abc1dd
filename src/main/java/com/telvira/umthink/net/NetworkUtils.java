/*
 * Static helpers over ConnectivityManager and WifiManager: whether WiFi is connected or enabled,
 * the current SSID and BSSID, and a dialog that sends the user to the WiFi settings. SSID and
 * BSSID come back as empty strings instead of null.
 */
package com.telvira.umthink.net;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;

/**
 * WiFi相关的工具方法
 */
public class NetworkUtils {
    private NetworkUtils() {

    }

    /**
     * 当前是否连着WiFi
     */
    public static boolean isWifiConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // getActiveNetworkInfo is null when no network is active; a connected mobile network also
        // gives false.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /**
     * WiFi是否打开
     */
    public static boolean isWifiEnabled(Context context) {
        // Enabled only means the radio is on, even when no network is joined.
        return getWifiManager(context).isWifiEnabled();
    }

    /**
     * 当前WiFi的SSID（去掉两边的引号），没有时返回""
     */
    public static String getCurentWifiSSID(Context context) {
        WifiInfo info = getWifiManager(context).getConnectionInfo();
        if (info == null || info.getSSID() == null) {
            return "";
        }
        String ssid = info.getSSID();
        // The platform wraps SSIDs that decode as UTF-8 in double quotes; only a matching pair at
        // both ends is removed, e.g. "\"Home\"" becomes Home.
        if (ssid.length() >= 2 && ssid.startsWith("\"") && ssid.endsWith("\"")) {
            ssid = ssid.substring(1, ssid.length() - 1);
        }
        // The platform reports "<unknown ssid>" when no network is joined or the name is withheld;
        // that value and an empty name both map to "".
        if (ssid.length() == 0 || ssid.equals("<unknown ssid>")) {
            return "";
        }
        return ssid;
    }

    /**
     * 当前WiFi的BSSID，没有时返回""
     */
    public static String getCurentWifiBSSID(Context context) {
        WifiInfo info = getWifiManager(context).getConnectionInfo();
        if (info == null || info.getBSSID() == null) {
            return "";
        }
        return info.getBSSID();
    }

    /**
     * WiFi已打开但没有连接时，提示用户去WiFi设置页连接
     */
    public static void OpenWifiPopUp(final Context context) {
        // AlertDialog needs an Activity context to show; an application context cannot add the
        // dialog window.
        new AlertDialog.Builder(context)
                .setTitle("WiFi未连接")
                .setMessage("WiFi已打开，但未连接到任何网络，是否前往设置？")
                .setPositiveButton("设置", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        context.startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }

    private static WifiManager getWifiManager(Context context) {
        // Fetched through the application context so the service does not keep a reference to an
        // Activity.
        return (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }
}
