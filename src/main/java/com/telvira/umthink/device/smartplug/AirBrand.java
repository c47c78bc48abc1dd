/*
 * Holds one air-conditioner brand record with its code, Chinese name, device type, encoding and
 * sort letters, filled by either constructor or the setters. The display name depends on the
 * app-wide AppVariant.isChinese flag, not on any field of the object.
 */
package com.telvira.umthink.device.smartplug;

import com.telvira.umthink.params.AppVariant;

public class AirBrand {
	private String BrandCode;
	private String ChineseName;
	private int DeviceType;
	private String BrandEncoding;
    private String sortLetters;
    
	public AirBrand() {

	}
	
	public AirBrand(String brandCode, String name, int deviceType, String brandEncoding) {
		this.BrandCode = brandCode;
		this.ChineseName = name;
		this.DeviceType = deviceType;
		this.BrandEncoding = brandEncoding;

	}
	
	/**
	 * 品牌代码
	 */
	public String getBrandCode() {
		return BrandCode;
	}
	/**
	 * 品牌代码
	 */
	public void setBrandCode(String brandCode) {
		this.BrandCode = brandCode;
	}
	/**
	 * 设备类型
	 */
	public int getDeviceType() {
		return DeviceType;
	}

	/**
	 * 设备类型
	 */
	public void setDeviceType(int deviceType) {
		this.DeviceType = deviceType;
	}
	/**
	 * 品牌编码
	 */
	public String getBrandEncoding() {
		return BrandEncoding;
	}

	/**
	 * 品牌编码
	 */
	public void setBrandEncoding(String brandEncoding) {
		this.BrandEncoding = brandEncoding;
	}
	public String getName() {
		// In a non-Chinese variant this returns BrandCode, so setName has no visible effect
		// through getName there.
		return AppVariant.isChinese ? ChineseName : BrandCode;
	}

	public void setName(String name) {
		this.ChineseName = name;
	}
	
	/**
	 * @return the sortLetters
	 */
	public String getSortLetters() {
		return sortLetters;
	}
	/**
	 * @param sortLetters the sortLetters to set
	 */
	public void setSortLetters(String sortLetters) {
		this.sortLetters = sortLetters;
	}
		
}
