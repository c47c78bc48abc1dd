/*
 * Lists the numeric response types of the device Wi-Fi setup exchange; 16, 160 and 176 sit apart
 * from the acknowledgement codes 0 to 5.
 */
package com.telvira.umthink.params;

public class SimpleConfigResponse {
	public static final int CfgSuccessACK = 0;

	public static final int DiscoverACK = 1;

	public static final int CfgSuccessACKSendBack = 5;
	
	public static final int AppSearchWifiSuccess = 16;

	public static final int SaveProfACK = 2;

	public static final int DelProfACK = 3;
	
	public static final int RenameDevACK = 4;
	
	public static final int TimeOut = 176;
	
	public static final int TickTime = 160;
}
