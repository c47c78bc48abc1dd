package com.telvira.umthink.device.smartplug;

/**
 * Fixed 8-byte heartbeat packet laid out as in the header diagram below.
 */
public class AppToDeviceHeartBeat {

 byte[] data=new byte[8];
 
 public AppToDeviceHeartBeat(){
	 
	 data[0] = 0x00;//协议版本
	 data[1] = 0x00;//协议版本
	 data[2] = 0x00;//协议版本
	 // Protocol version 3, matching the version field parsed from search replies.
	 data[3] = 0x03;//协议版本
	 data[4] = 0x03;//可变包头长度
	 data[5] = 0x00;//标志位
	 data[6] = 0X00;//协议命令
	 // Command 0x0015 as a big-endian two-byte value.
	 data[7] = 0X15;//协议命令
 }
 
 /**
  * Returns the internal array itself, so a caller changing it changes later heartbeats too.
  */
 public byte[] getData(){
	 return data;
 }
/*协议头格式:
   0        1  2  3         4       5        6     7    8     9            n    n+1   n+2    n+3    n+4    n+5   
 -----------------------------------------------------------------------------------------------------    
 |      enginerProtocolVer         |varHeadLen|flag| engineProtocolCmd | dataLen |data......
 ------------------------------------------------------------------------------------------------------- 
 
 */
 
}
