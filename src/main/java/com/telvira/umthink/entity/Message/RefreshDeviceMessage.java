/*
 * Event holding only a what code, visible within this package.
 */
package com.telvira.umthink.entity.Message;

public class RefreshDeviceMessage {
    int what;

    public RefreshDeviceMessage(int what) {
        this.what = what;
    }
}
