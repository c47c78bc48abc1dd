/*
 * Holds the request and result codes passed between screens when one screen starts another for a
 * result. Values repeat across groups; for example, 3 is both TIMINGSTART_REQUESTCODE and
 * CREATESCENE_ADD_REQUESTCODE. A code therefore identifies a reply only within the screen that
 * sent it.
 */
package com.telvira.umthink.params;

public class ValidationDataParams {
	
	// 时间
	public static final Integer TIMINGSTART_REQUESTCODE = 3;
	public static final Integer TIMINGSTART_RESULTCODE = 4;
	
	// 手势
	public static final Integer GESTURESET_REQUESTCODE = 5;
	public static final Integer GESTURESET_RESULTCODE_YES = 11;
	public static final Integer GESTURESET_RESULTCODE_NO = 10;
	
	//icon
	public static final Integer CREATESCENE_IOCN_REQUESTCODE = 1;
	public static final Integer CREATESCENE_ICON_RESULTCODE = 99;
	
	//TRIGGER
	public static final Integer CREATESCENE_TRIGGER_REQUESTCODE = 2;
	public static final Integer CREATESCENE_TRIGGER_RESULTCODE = 98;
	
	//add
	public static final Integer CREATESCENE_ADD_REQUESTCODE = 3;
	public static final Integer CREATESCENE_ADD_RESULTCODE = 97;
	
	//open 
	public static final Integer CREATESCENE_OPEN_REQUESTCODE = 4;
	public static final Integer CREATESCENE_OPEN_RESULTCODE = 96;
	
	
	
	
	
	//场景设置中的 时间限制
	public static final Integer TRIGGER_TIMING_REQUESTCODE = 1;
	public static final Integer TRIGGER_TIMING_RESULTCODE = 99;
	
	/**
	 * SCENEADDDEVICE_OPEN_REQUEST holds 99, the same value as CREATESCENE_ICON_RESULTCODE and
	 * TRIGGER_TIMING_RESULTCODE.
	 */
	public static final Integer SCENEADDDEVICE_OPEN_REQUESTCODE = 1;
	public static final Integer SCENEADDDEVICE_OPEN_REQUEST = 99;
	
}
