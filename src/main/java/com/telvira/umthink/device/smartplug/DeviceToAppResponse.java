/*
 * Integer status codes for device replies: TCP shutdown, login failure and success, binding
 * failure and success.
 */
package com.telvira.umthink.device.smartplug;

public class DeviceToAppResponse {
	
	public static final int DeviceTcpShutDown  =  0xff;
	public static final int LoginFail =  0x10; //登陆失败
	public static final int LoginSuccess  = 0x11; //登陆成功
	public static final int BindingFail  = 0x00;// 绑定失败
	public static final int BindingSuccess  = 0x01;// 绑定成功
}
