/*
 * Builds a command 0x08 login frame with a 16-bit big-endian passcode length at bytes 8-9 and the
 * passcode bytes after it.
 */
package com.telvira.umthink.device.smartplug;

public class AppLoginDevice {
	byte data[];
		
	public AppLoginDevice(int PasscodeLen,String Passcode){
		data = new byte[10+PasscodeLen];

		data[0]=0;
		data[1]=0;
		data[2]=0;
		data[3] = 0x3;
		data[4] = 0xa;
		data[5] = 0;
		data[6] = 0;
		data[7] = (byte)0x8;
		data[8] = (byte)(((0xff00&PasscodeLen)>>8));
		data[9] = (byte)(0xff&PasscodeLen);
		// Throws if Passcode encodes to fewer than PasscodeLen bytes.
		System.arraycopy(Passcode.getBytes(),0,data,10,PasscodeLen);
	}
		
	public byte[] getData(){
		return data;
	}
}
