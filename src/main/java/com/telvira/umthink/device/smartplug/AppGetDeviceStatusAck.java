/*
 * Decodes a device status reply into an on/off flag, lightness, and white, red, green and blue
 * levels from 0 to 255. The second constructor does the same and also stores DID, which the first
 * leaves null.
 */
package com.telvira.umthink.device.smartplug;

public class AppGetDeviceStatusAck {
	private int Offset = 0;
    public boolean OnOff;
    public int Lightness;
	public int ColorWhite;
	public int ColorRed;
	public int ColorGreen;
	public int ColorBlue;
	public String DID;
		
	public AppGetDeviceStatusAck(byte [] RevData){
		// A 0x93 frame carries 4 extra bytes before the payload, as the 0x93 builders here put sn
		// at bytes 8-11, so on/off is read from byte 13 instead of byte 9. The array must hold at
		// least 15+Offset bytes.
		if((RevData[7]&0xff)==(0x90|0x3)){
			Offset = 4;
		}
		else{
			Offset = 0;
		}
		if((RevData[9+Offset]&0x1)==1){
			OnOff = true;
		}
		else{
			OnOff = false;
		}

		Lightness = (0xff&(RevData[10+Offset]));
		ColorWhite = (0xff&(RevData[11+Offset]));
		ColorRed = (0xff&(RevData[12+Offset]));
		ColorGreen = (0xff&(RevData[13+Offset]));
		ColorBlue = (0xff&(RevData[14+Offset]));
	}
	public AppGetDeviceStatusAck (byte [] RevData,String DID)
		{
			if((RevData[7]&0xff)==(0x90|0x3)){
				Offset = 4;
			}
			else{
				Offset = 0;
			}
			if((RevData[9+Offset]&0x1)==1){
				OnOff = true;
			}
			else{
				OnOff = false;
			}
	
			Lightness = (0xff&(RevData[10+Offset]));
			ColorWhite = (0xff&(RevData[11+Offset]));
			ColorRed = (0xff&(RevData[12+Offset]));
			ColorGreen = (0xff&(RevData[13+Offset]));
			ColorBlue = (0xff&(RevData[14+Offset]));
			this.DID = DID;
	    }
	
	
	
}
