/*
 * Builds a fixed 8-byte frame whose byte 4 counts the 3 bytes after it and whose bytes 6-7 hold
 * command 0x0006.
 */
package com.telvira.umthink.device.smartplug;

public class AppBindDevice {
	byte data[] = new byte[8];
		
	public AppBindDevice(){
		
		data[0]=0;
		data[1]=0;
		data[2]=0;
		data[3] = 0x3;
		data[4]=0x3;
		data[5] = 0;
		data[6] = 0;
		data[7] = 0x6;
		
	}
		
	public byte[] getData(){
		return data;
	}
}
