/*
 * Parses a user list reply into UserInfo entries. Byte delta+14 holds the count, and entries
 * follow from delta+15. Each entry is an ID byte, a name-length byte and then that many name
 * bytes.
 */
package com.telvira.umthink.device.lock;

import com.telvira.umthink.entity.UserInfo;
import com.telvira.umthink.tool.MLog;

import java.util.ArrayList;
import java.util.List;

/**
 * 指纹列表回复包
 */
public class AppFingerprintStatusAck {
	public static final String TAG = "指纹列表";
	public int userNum;
	public String did;
	private List<UserInfo> userInfos;

	public List<UserInfo> getUserInfos(){
		return userInfos;
	}

	public AppFingerprintStatusAck(byte[] datas, String did, int delta) {
		this.did = did;
		userInfos = new ArrayList<>();
		userNum = datas[delta + 13 + 1]; //用户数量
		MLog.d(TAG,"delta的值：" + delta);
		MLog.d(TAG,"用户数量：" + userNum);
		int lastLength = 0;
		int startDex = 0;
		// Each start is the previous start plus 2 plus the previous name length. Example: entries
		// (1, 3, "Tom") and (2, 2, "Al") start at delta+15 and delta+20. A count byte of 0x80 or
		// more reads negative, so the loop is skipped.
		for (int i=1; i<=userNum; i++){	//遍历用户列表
			if(i==1){
				startDex = delta+13+2;
				MLog.d(TAG,"第一次起始索引：" + startDex);
			}else {
				startDex += lastLength;
				MLog.d(TAG,"第" + i + "次起始索引");
			}

			int userId = datas[startDex];	//用户列表的用户ID号
			MLog.d(TAG,"用户编号：" + userId);
			int userNameLen = datas[startDex + 1];
			MLog.d(TAG,"用户名长度：" + userNameLen);
			byte[] username = new byte[userNameLen];
			System.arraycopy(datas, startDex + 2, username, 0, userNameLen);
			lastLength = 2 + userNameLen;
			MLog.d(TAG,"lastLength：" + lastLength);
			MLog.d(TAG,"用户名：" + new String(username));
			userInfos.add(new UserInfo(userId,new String(username)));
		}
	}
}
