/*
 * Builds 22-byte command 0x90 frames with byte 8 set to 1; each constructor calls init for the
 * shared header and then writes its own payload into bytes 9-12.
 */
package com.telvira.umthink.device.smartplug;

import java.util.Arrays;

public class AppControlDevice {
	byte data[];

	public void init() {

		data = new byte[22];
		data[0] = 0;
		data[1] = 0;
		data[2] = 0;
		data[3] = 3;
		data[4] = 17;
		data[5] = 0;
		data[6] = 0;
		data[7] = (byte) 0x90;
		data[8] = 1;
	}

	public AppControlDevice(int DeviceType, boolean isOn) {
		init();
		data[9] = 0;
		data[10] = 3;
		if (isOn) {
			data[11] = 1;
		} else {
			data[11] = 0;
		}

		Arrays.fill(data, 13, 22, (byte) 0);
	}

	public AppControlDevice(int DeviceType, int progress) {
		init();

		init();
		data[9] = 0;
		data[10] = 0x22;


		data[11] = 0;
		// Only the low 8 bits of progress are kept.
		data[12] = (byte) progress;

		Arrays.fill(data, 13, 22, (byte) 0);
	}

	public AppControlDevice(int DeviceType, Short iArg, byte data0) {
		init();
		// iArg is stored big-endian with the high byte at index 9; a null Short throws on
		// unboxing.
		data[9] = (byte) ((iArg & 0xff00) >> 8);
		data[10] = (byte) (iArg & 0xff);
		data[11] = data0;
		Arrays.fill(data, 12, 22, (byte) 0);
	}

	public byte[] getData() {
		return data;
	}
}
