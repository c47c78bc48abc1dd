/*
 * Defines the status numbers for verification code, registration, login, binding and gesture
 * checks, with 0 as the normal or success result in every group.
 */
package com.telvira.umthink.params;

public class VerificationStateLibrary {
public static final Integer IDENTIFYCODE_NORMAL= 0;
public static final Integer IDENTIFYCODE_EXIST=1;
public static final Integer IDENTIFYCODE_TIMEOUT=2;

public static final Integer REGISTER_NOMAL= 0;
public static final Integer REGISTER_EXIST= 1;
//登录 0成功 1失败
public static final Integer LOGIN_NOMAL= 0;
public static final Integer LOGIN_ERROR=1;
//绑定 0成功 2无设备 3该设备已绑定
public static final Integer BINDING_SUCCESS=0;
/**
 * Binding has no code 1: 2 means no device and 3 means already bound.
 */
public static final Integer BINDING_NODEVICE=2;
public static final Integer BINDING_ALREADY=3;
//手势解锁0成功1密码不存在
public static final Integer GESTURE_NORMAL=0;
public static final Integer GESTURE_ERROR=1;

}
