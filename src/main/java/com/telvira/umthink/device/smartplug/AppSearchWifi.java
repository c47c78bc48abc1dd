/*
 * Builds a fixed 8-byte command 0x03 frame whose byte 4 counts the 3 bytes after it; dataLength
 * reports the array size.
 */
package com.telvira.umthink.device.smartplug;

public class AppSearchWifi {
	byte data[] = new byte[8];
		
	public AppSearchWifi(){
		
		data[0]=0;
		data[1]=0;
		data[2]=0;
		data[3] = 0x3;
		data[4] = 0x3;
		data[5] = 0;
		data[6] = 0;
		data[7] = (byte)0x3;
		
	}
		
	public byte[] getData(){
		return data;
	}
	public int dataLength(){
		return data.length;
	}
}
