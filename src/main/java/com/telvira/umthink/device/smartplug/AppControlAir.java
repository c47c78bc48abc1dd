package com.telvira.umthink.device.smartplug;

public class AppControlAir {
	byte data[];
	int delta=0;

	/**
	 * Never incremented here, so every packet carries the same sequence value.
	 */
	static int sn = 0;

	/**
	 * Payload tail is 0x12, 1, name length, then name bytes; the length is one byte, so names
	 * above 255 bytes wrap.
	 */
	public AppControlAir(String InfraredCodeName) {
						
		init(12+3+InfraredCodeName.length());

		data[delta+12] = 0x12;
		data[delta+13] = 1;
		data[delta+14] = (byte) InfraredCodeName.length();
		System.arraycopy(InfraredCodeName.getBytes(),0,data,delta+15,InfraredCodeName.length());
	}
	/**
	 * Same as the name-only form but with subcommand 3 and four operation bytes copied from
	 * operationMsg, which needs at least four entries.
	 */
	public AppControlAir(byte[] operationMsg,String InfraredCodeName) {
						
		init(12+7+InfraredCodeName.length());

		data[delta+12] = 0x12;
		data[delta+13] = 3;
		data[delta+14] = operationMsg[0];
		data[delta+15] = operationMsg[1];
		data[delta+16] = operationMsg[2];
		data[delta+17] = operationMsg[3];
		data[delta+18] = (byte) InfraredCodeName.length();
		System.arraycopy(InfraredCodeName.getBytes(),0,data,delta+19,InfraredCodeName.length());
	}
		
	/**
	 * Allocates data and writes the header; delta records how many extra length bytes shifted the
	 * later fields.
	 */
	public void init(int len) {
		
		int length=len;
		
		// The length field holds length-5: under 128 it fits one byte; up to 0x3FFF it needs two, hence
		// one extra array byte.
		if(length-5<128){
			data = new byte[length];
		}
		else if(length-5<=0x3FFF){
			data = new byte[length+1];
		}
		else if(length>=0x1FFFFF){
			data = new byte[length+2];
		}
		else if(length>=0xFFFFFFF){
			data = new byte[length+3];
		}
		else
		{
			data = new byte[length+3];
			length=0xFFFFFFF;
		}
		
		data[0]=0;
		data[1]=0;
		data[2]=0;
		data[3] = 0x3;
		
		// remaining length as a variable-length field, 7 bits per byte
		length=length-5;
		// Example: length=200 gives bytes 0xC8 (72|0x80) then 0x01.
		while(length>0){
			int digit = length%128;
			length=length/128;
			if(length>0){
				digit = digit | 0x80;
			}
			data[(delta++)+4] = (byte) digit;
			
		}

		// Leaves delta as the count of extra length bytes beyond the first, so one-byte lengths
		// give delta 0.
		delta--;
		
		data[delta+5] = 0;
		data[delta+6] = 0;
		data[delta+7] = (byte)0x93;
		data[delta+8] = (byte)(sn&0xff);
		data[delta+9] = (byte)((sn>>8) & 0xff);
		data[delta+10] = (byte)((sn>>16) & 0xff);
		data[delta+11] = (byte)((sn>>24) & 0xff);

	}
	
	public byte[] getData() {
		return data;
	}
}
