/*
 * Builds a fixed 14-byte command 0x93 request: byte 4 counts the 9 bytes after it, bytes 8-11 hold
 * the static sn little-endian, and bytes 12-13 are 0x13, 0x05.
 */
package com.telvira.umthink.device.smartplug;

public class AppGetAlarmStatus {

	static int sn = 0;
	byte data[] = new byte[14];

	public AppGetAlarmStatus() {
		data[0] = 0;
		data[1] = 0;
		data[2] = 0;
		data[3] = 0x3;
		data[4] = 0x9;
		data[5] = 0;
		data[6] = 0;
		data[7] = (byte)0x93;
		data[8] = (byte)(sn&0xff);
		data[9] = (byte)((sn>>8) & 0xff);
		data[10] = (byte)((sn>>16) & 0xff);
		data[11] = (byte)((sn>>24) & 0xff);
		data[12] = (byte) 0x13;
		data[13] = (byte) 0x5;
	}

	public byte[] getData() {
		return data;
	}

}
