/*
 * Holds one datagram and its sender IP; getCommand reads bytes 6 and 7 big-endian, so 0x00 0x05
 * gives 5.
 */
package com.telvira.umthink.net.udp;

public class UDPData{
	
	public byte[] data = null;
	public String IP;
	
	public int getCommand() {
		return ((data[6] & 0xFF) << 8) | (data[7] & 0xFF);
	}
}
