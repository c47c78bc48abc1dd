/*
 * Holds app-wide switches and tuning values as static fields. All of them except MULTIPLE are
 * mutable and can be changed at runtime. isOpenLog is read by MLog on every call, so it decides
 * whether any of its messages reach the system log.
 */
package com.telvira.umthink.tool;

public class Constants {
    /*************************************
     * 是否执行Log打印
     *****************************************/
    public static boolean isOpenLog = false;

    /**
     * 调试开关
     */
    public static boolean isInsertDebug = true;

    /**
     * true: 是得用用户具体的用户名登陆，为false，则连最开始输手机号获取到的用户名登陆
     */
    public static boolean isOpenUniqueUser = true;

    /**
     * 意思是：点击左上角叉号，是否查看帮助：true (即查看后，再点击就不再显示) , false(即每次点击进入都按照帮助)
     */
    public static boolean isKeepOpenHelp = false;
    // 缩放倍数
    public static final double MULTIPLE = 0.8;


    /**
     * 是否显示小红点
     */
    public static boolean isShowRedPoint = false;

    /**
     * 媒体播放个数
     */
    public static int MEDIA_PLAY_NUM = 9;
    /**
     * 媒体播放速度
     */
    public static float MEDIA_PLAY_SPEED = 1F;


}
