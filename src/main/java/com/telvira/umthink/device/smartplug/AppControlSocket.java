/*
 * Builds 27-byte command 0x93 frames: init writes the header and the static sn counter, then each
 * constructor sets bytes 12-13 to 0x13, 0x01, puts a selector in byte 14 and adds its own payload.
 * The selector is 99 for on/off, 10 for the month form, 0x82 for temperature, 23 for the timer and
 * 0x62 for the no-argument form.
 */
package com.telvira.umthink.device.smartplug;

import java.util.Arrays;

public class AppControlSocket {
	byte data[];

	/**
	 * Shared by every instance and written little-endian into bytes 8-11 of each frame.
	 */
	static int sn = 0;

	public void init() {

		data = new byte[27];
		data[0] = 0;
		data[1] = 0;
		data[2] = 0;
		data[3] = 3;
		data[4] = 23;
		data[5] = 0;
		data[6] = 0;
		data[7] = (byte)0x93;
		data[8] = (byte)(sn&0xff);
		data[9] = (byte)((sn>>8) & 0xff);
		data[10] = (byte)((sn>>16) & 0xff);
		data[11] = (byte)((sn>>24) & 0xff);
	}

	public AppControlSocket( boolean isOn) {
		init();
		data[12] = 0x13;
		data[13] = 0x1;
		data[14] = (byte) 99;

		if (isOn) {
			data[15] = 1;
			data[16] = 1;

		} else {
			data[15] = 2;
			data[16] = 1;
		}
		

		Arrays.fill(data, 17, 27, (byte) 0);
	}

	public AppControlSocket(int month) {
		init();
		data[12] = (byte) 0x13;
		data[13] = 0x1;
		data[14] = (byte) 10;
		data[15] = 0x00;
		data[16] = 1;
		data[17] = 0;
		data[18] = (byte) month;

		Arrays.fill(data, 19, 27, (byte) 0);
	}

	public AppControlSocket( int DeviceType,byte temperature) {
		init();
		data[12] = (byte) 0x13;
		data[13] = 0x1;
		data[14] = (byte) 0x82;
		data[15] = 0x00;
		data[16] = 1;
		data[17] = 0;
		data[26] = temperature;

		Arrays.fill(data, 18, 26, (byte) 0);
	}

	public AppControlSocket(boolean IsQuartz, int time, int interval, boolean openorclose) {
		init();
		data[12] = (byte) 0x13;
		data[13] = 0x1;
		data[14] = (byte) 23;

		
		if (openorclose) {
			data[15] = (byte) 1;
			data[19] = (byte) 1;
		} else {
			data[15] = (byte) 2;
			data[19] = (byte) 2;
		}
		data[16] = 2;
		if (IsQuartz) {
			data[17] = 1;
		} else {
			data[17] = 2;
		}

		data[18] = (byte)0;
		data[20] = (byte) (time&0xff);
		// Only the low 24 bits of interval are sent, big-endian: 70000 (0x011170) becomes 0x01,
		// 0x11, 0x70; time keeps only its low byte.
		data[21] = (byte) (interval>>16&0xff);
		data[22] = (byte) (interval>>8&0xff);
		data[23] = (byte) (interval&0xff);
		data[24] = 0;
		data[25] = 0;
		data[26] = 0;

	}
	
	public AppControlSocket( ) {
		init();
		
		data[12] = (byte) 0x13;
		data[13] = 0x1;
		data[14] = (byte) 0x62;
		data[15] = 0x00;
		data[16] = 1;
		
		Arrays.fill(data, 17, 27, (byte) 0);
	}
	
	public byte[] getData() {
		return data;
	}

}
