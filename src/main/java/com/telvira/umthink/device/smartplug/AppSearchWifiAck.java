/*
 * Parses a device's UDP search reply into public fields: the constructor passes the packet to
 * resolve, which reads a fixed 8-byte header and then length-prefixed fields whose order depends
 * on the device type. Every byte read goes through byteAt and copyRange, so a short or truncated
 * packet yields zeros and shorter arrays rather than an index exception.
 */
package com.telvira.umthink.device.smartplug;

import com.telvira.umthink.net.udp.UDPData;

import java.util.Arrays;

public class AppSearchWifiAck {
	
 public String IP; //IP
 public int ProtocolVer; //协议版本号
 public int VarLen; //可变包头长度
 public int Flag;   // 标志位
 public int Cmd; //协议命令
 public int DIDLen; //DID字符串长度
 public byte[] DID; //DID字符串
 public int MacAddLen; //MAC地址串长度
 public byte[] MacAdd; //MAC地址串
 public int FirewareVerLen; //固件版本号长度
 public int FirewareVer; // 固件版本号
 public int ProductKeyLen; //产品KEY串长度
 public byte[] ProductKey; //产品KEY串
 
 public AppSearchWifiAck(UDPData data,int DeviceType){
	 resolve(data,DeviceType);
 }
 
 /**
  * Multi-byte numbers are big-endian with each byte unsigned; for example, header bytes 00 00 00
  * 03 give ProtocolVer 3, and a first byte of 0x80 or more makes ProtocolVer negative.
  */
 private void resolve(UDPData data,int DeviceType){
	 
	 byte[] udpData = data.data;
	 this.IP = data.IP;
	 int bytesOfProductKey = 32;
	 
	 //赋值协议版本
     this.ProtocolVer =  byteAt(udpData, 0) << 24 | byteAt(udpData, 1) << 16 | byteAt(udpData, 2) << 8 |
    		 byteAt(udpData, 3);
     
     this.VarLen = byteAt(udpData, 4); //可变包头长度
     this.Flag  =  byteAt(udpData, 5); //标志位
     this.Cmd  =  byteAt(udpData, 6) << 8 | byteAt(udpData, 7);
     
     if(DeviceType != 25){// DID、MAC、固件版本、产品KEY 依次排列
         this.DIDLen = byteAt(udpData, 8) << 8 | byteAt(udpData, 9);
         // Each length is overwritten with the copied array's size, so later offsets follow the
         // bytes actually present; for example, length bytes 00 0C put the DID at 10..21 and the
         // MAC length at 22..23.
         this.DID = copyRange(udpData, 10, DIDLen);
         this.DIDLen = this.DID.length;
         
         this.MacAddLen = byteAt(udpData, 10+DIDLen) << 8 | byteAt(udpData, 11+DIDLen);
         this.MacAdd = copyRange(udpData, 12+DIDLen, MacAddLen);
         this.MacAddLen = this.MacAdd.length;
         
         this.FirewareVerLen = byteAt(udpData, 12+DIDLen+MacAddLen);
         // The version is read as one byte whatever FirewareVerLen says.
         this.FirewareVer = byteAt(udpData, 13+DIDLen+MacAddLen);
         
         this.ProductKeyLen = byteAt(udpData, 14+DIDLen+MacAddLen) << 8 | byteAt(udpData, 15+DIDLen+MacAddLen);
         // The key length is capped at 32 bytes before copying.
         this.ProductKeyLen = this.ProductKeyLen > bytesOfProductKey ? bytesOfProductKey:this.ProductKeyLen ;
         this.ProductKey = copyRange(udpData, 16+DIDLen+MacAddLen, ProductKeyLen);
         this.ProductKeyLen = this.ProductKey.length;
     }else{ // MAC、产品KEY、DID 依次排列
      
         this.MacAddLen = byteAt(udpData, 8) << 8 | byteAt(udpData, 9);
         this.MacAdd = copyRange(udpData, 10, MacAddLen);
         this.MacAddLen = this.MacAdd.length;
         
         this.ProductKeyLen = byteAt(udpData, 10+MacAddLen) << 8 | byteAt(udpData, 11+MacAddLen);
         // The cap also moves the DID offset: a declared key length of 40 still places the DID
         // length at 12+MacAddLen+32.
         this.ProductKeyLen = this.ProductKeyLen > bytesOfProductKey ? bytesOfProductKey:this.ProductKeyLen ;
         this.ProductKey = copyRange(udpData, 12+MacAddLen, ProductKeyLen);
         this.ProductKeyLen = this.ProductKey.length;
         
         this.DIDLen = byteAt(udpData, 12+MacAddLen+ProductKeyLen) << 8 | byteAt(udpData, 13+MacAddLen+ProductKeyLen);
         this.DID = copyRange(udpData, 14+MacAddLen+ProductKeyLen, DIDLen);
         this.DIDLen = this.DID.length;

     }

	 
 }

 /**
  * Returns the byte as 0..255, or 0 when the index is outside the array.
  */
 private static int byteAt(byte[] src, int index){
	 return index >= 0 && index < src.length ? 0xff & src[index] : 0;
 }

 /**
  * Copies at most len bytes from offset, clamped to what remains; an offset at or past the end
  * gives an empty array.
  */
 private static byte[] copyRange(byte[] src, int offset, int len){
	 int available = Math.max(0, Math.min(len, src.length - offset));
	 byte[] out = new byte[available];
	 if(available > 0){
		 System.arraycopy(src, offset, out, 0, available);
	 }
	 return out;
 }

@Override
public String toString() {
	return "AppSearchWifiAck [IP=" + IP + ", ProtocolVer=" + ProtocolVer
			+ ", VarLen=" + VarLen + ", Flag=" + Flag + ", Cmd=" + Cmd
			+ ", DIDLen=" + DIDLen + ", DID=" + Arrays.toString(DID)
			+ ", MacAddLen=" + MacAddLen + ", MacAdd="
			+ Arrays.toString(MacAdd) + ", FirewareVerLen=" + FirewareVerLen
			+ ", FirewareVer=" + FirewareVer + ", ProductKeyLen="
			+ ProductKeyLen + ", ProductKey=" + Arrays.toString(ProductKey)
			+ "]";
}

  
   
 
}
