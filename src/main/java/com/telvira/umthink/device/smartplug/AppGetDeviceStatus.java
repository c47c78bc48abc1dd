/*
 * Builds a fixed 9-byte command 0x90 request with byte 8 set to 2 and byte 4 counting the 4 bytes
 * after it.
 */
package com.telvira.umthink.device.smartplug;

public class AppGetDeviceStatus {
	byte data[] = new byte[9];

	public AppGetDeviceStatus(){
		data[0]=0;
		data[1]=0;
		data[2]=0;
		data[3] = 0x3;
		data[4] = 0x4;
		data[5] = 0;
		data[6] = 0;
		data[7] = (byte)0x90;
		data[8] = (byte)2;
	}
	
	public byte[] getData(){
		return data;
	}
}
