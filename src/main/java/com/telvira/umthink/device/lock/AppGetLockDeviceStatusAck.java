/*
 * Decodes a packet the lock sends unprompted, carrying a user ID and a name. Byte delta+14 is the
 * ID, delta+15 is the name length, and the name starts at delta+16. getUserName builds a new
 * String from those bytes on each call.
 */
package com.telvira.umthink.device.lock;

import com.telvira.umthink.tool.MLog;

/**
 *      设备主动推送包
 */

public class AppGetLockDeviceStatusAck {
    public String did;
    public int userId;
    private final byte[] username;

    public AppGetLockDeviceStatusAck(byte[] datas, String did, int delta) {
        this.did = did;
        userId = datas[delta + 13 + 1];
        int usernamelenth = datas[delta + 13 + 2];
        username = new byte[usernamelenth];
        System.arraycopy(datas, delta + 13 + 3, username, 0, usernamelenth);
        MLog.d(this.getClass().getSimpleName(), "设备主动推送包用户名：" + new String(username));
    }

    public String getUserName() {
        return new String(username);
    }
}
