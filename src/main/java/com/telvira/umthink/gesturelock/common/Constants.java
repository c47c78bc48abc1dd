/*
 * Integer codes for the three display states of a gesture point: normal, selected and wrong.
 */
package com.telvira.umthink.gesturelock.common;

public class Constants {
    /**
     * 手势点正常状态
     */
    public static final int POINT_STATE_NORMAL = 0;
    /**
     * 手势点被选中状态
     */
    public static final int POINT_STATE_SELECTED = 1;
    /**
     * 手势点被错误选中状态
     */
    public static final int POINT_STATE_WRONG = 2;
}
