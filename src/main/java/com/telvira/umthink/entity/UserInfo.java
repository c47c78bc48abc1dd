/*
 * Immutable pair of a door-lock fingerprint user's numeric id and name, fixed at construction.
 */
package com.telvira.umthink.entity;

/**
 * 门锁指纹用户
 */
public class UserInfo {
    private int userId;
    private String userName;

    public UserInfo(int userId, String userName) {
        this.userId = userId;
        this.userName = userName;
    }

    public int getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }
}
