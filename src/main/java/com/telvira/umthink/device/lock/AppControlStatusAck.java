/*
 * Reads only the open flag: byte delta+14 equal to 1 means open.
 */
package com.telvira.umthink.device.lock;

/**
 *	锁状态回复包
 */

public class AppControlStatusAck {
    public boolean isOpen;

    public AppControlStatusAck(byte[] datas, String did, int delta) {
        isOpen = datas[delta + 13 + 1] == 1;
    }


}
