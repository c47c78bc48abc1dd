/*
 * Turns one door-lock open record into display fields: an icon, an icon background color, the time
 * and the message text.
 */
package com.telvira.umthink.entity.Message;

/**
 * 门锁开门记录的一行
 */
public class LockOpenLogMessage {
    // 手机远程开锁时记录里的名称
    public static final String REMOTE_NAME = "手机远程";

    private int icon;
    private int icon_bg;
    private String time;
    private String message;

    /**
     * @param fingerName 记录的FINGER_NAME（指纹用户名，远程开锁为"手机远程"）
     * @param time       记录的REGISTE_TIME
     */
    public LockOpenLogMessage(String fingerName, String time) {
        this.time = time;
        // Calling equals on the constant sends a null fingerName to the fingerprint branch, which
        // produces "null 指纹开锁".
        if (REMOTE_NAME.equals(fingerName)) {
            icon = android.R.drawable.ic_menu_call;
            // A packed ARGB color int for the icon background.
            icon_bg = 0xFFFF9800;
            message = "手机远程开锁";
        } else {
            icon = android.R.drawable.ic_lock_lock;
            icon_bg = 0xFF4CAF50;
            message = fingerName + " 指纹开锁";
        }
    }

    public int getIcon() {
        return icon;
    }

    public int getIcon_bg() {
        return icon_bg;
    }

    public String getTime() {
        return time;
    }

    public String getMessage() {
        return message;
    }
}
