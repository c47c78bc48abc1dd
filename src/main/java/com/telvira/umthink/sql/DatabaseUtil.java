/*
 * Holds device, group and nearby-device records in three named tables of the in-memory Database
 * singleton, keyed by DID or group id. It also caches air-conditioner infrared codes and brand
 * codes in SQLite through MyHelper. init has to run first: it sets the helper that every SQLite
 * method uses and creates the three in-memory tables. Most update methods fetch a record through
 * getDeviceInfo and change its fields; nothing is written back afterwards. The SQLite methods open
 * the database and close it again on each call.
 */
package com.telvira.umthink.sql;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.telvira.umthink.device.DeviceInfo;
import com.telvira.umthink.device.LockInfo;
import com.telvira.umthink.device.lock.AppControlLockAck;
import com.telvira.umthink.device.smartplug.AirBrand;
import com.telvira.umthink.device.smartplug.AirInfraredInfo;
import com.telvira.umthink.device.smartplug.AppGetAlarmQueryStatusAck;
import com.telvira.umthink.device.smartplug.SmartPlugInfo;
import com.telvira.umthink.entity.Group;
import com.telvira.umthink.entity.db.Database;
import com.telvira.umthink.entity.db.Table;
import com.telvira.umthink.tool.MLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DatabaseUtil
{

	/**
	 * All three in-memory tables live in this one shared instance; the helper below serves only
	 * the SQLite cache.
	 */
	private static final Database database = Database.getInstance();
	private static final String T_DEVICE = "t_device";
	private static final String T_GROUP = "t_group";
	private static final String T_DEVICE_LOCAL = "t_device_local";
	/**
	 * Null until init runs; each SQLite method dereferences it.
	 */
	private static MyHelper helper ;
	public static void init(Context mContext){
		helper = new MyHelper(mContext);
		database.createTable(T_DEVICE,new Table());
		database.createTable(T_GROUP,new Table());
		database.createTable(T_DEVICE_LOCAL, new Table());
	}

	public static void insertLocalDevice(DeviceInfo item)
	{
		// Records with a null or blank DID are dropped without notice, so every stored key is a
		// non-blank DID.
		if (!(item.getDID() == null || item.getDID().trim().equals("")))
		{
			database.getTable(T_DEVICE_LOCAL).createColumn(item.getDID(), item);
		}
	}

	public static boolean isExsitLocalDevice(String did)
	{
		return database.getTable(T_DEVICE_LOCAL).isExsit(did);
	}

	public static void deleteAllLocalDevice()
	{
		database.getTable(T_DEVICE_LOCAL).getAllColumns().clear();
	}

	/**
	 * 获取WIFI模块返回的附近设备信息
	 */
	public static List<DeviceInfo> getAllLocalDeviceInfo()
	{
		List<DeviceInfo> list = new ArrayList<DeviceInfo>();
		Map<String, Object> map = database.getTable(T_DEVICE_LOCAL).getAllColumns();
		for (String key : map.keySet()){
			DeviceInfo deviceInfo = (DeviceInfo) map.get(key);
			// Entries with an empty DID are skipped.
			if(!deviceInfo.getDID().equals(""))
			{
				list.add(deviceInfo);
			}
		}
		return list;
	}

	/**
	 * 插入设备信息
	 */
	public static void insertDevice(DeviceInfo item)
	{
		if (!(item.getDID() == null || item.getDID().trim().equals("")))
		{
			database.getTable(T_DEVICE).createColumn(item.getDID(), item);
		}
	}

	/**
	 * 更新设备所在的组号
	 */
	public static void updateDeviceGroup(String DID,String group_id)
	{
		// searchDevice returns null for unknown DIDs and for types other than plug and lock, so
		// such calls change nothing.
		DeviceInfo deviceInfo = searchDevice(DID);
		if(deviceInfo!=null)
		{
			deviceInfo.setDevice_group(group_id);
		}
	}

	/**
	 * 更新所有设备的状态
	 * @param isConnect 是否与mqtt服务器连接
	 */
	public static void updateAllDevice(boolean isConnect)
	{
		// The objects come straight from the table's column map through getAllDeviceInfo, so each
		// stored record with a non-empty DID gets the flag.
		List<DeviceInfo> deviceInfos = getAllDeviceInfo();
		for (DeviceInfo deviceInfo : deviceInfos){
			deviceInfo.setConnect2Mqtt(isConnect);
		}
	}

	/**
	 * 清空所有设备
	 */
	public static void deleteAllDevice()
	{
		database.getTable(T_DEVICE).getAllColumns().clear();
	}


	/**
	 *   更新智能插座信息
	 */
	public static void updateSmartPlugStatus(int open_color, String did)
	{
		// The DID must name a plug: a lock record fails the cast, and an unknown DID changes
		// nothing.
		SmartPlugInfo smartPlugInfo = (SmartPlugInfo) searchDevice(did);
		if(smartPlugInfo!=null)
		{
			smartPlugInfo.setOpen_color(open_color);
			smartPlugInfo.setConnect2Mqtt(true);
		}
	}
	/**
	 *   更新智能插座信息
	 */
	public static void updateSmartPlugStatus(AppGetAlarmQueryStatusAck appGetAlarmQueryStatusAck)
	{
		SmartPlugInfo smartPlugInfo = (SmartPlugInfo) searchDevice(appGetAlarmQueryStatusAck.DID);
		if(smartPlugInfo!=null)
		{
			// onOff is stored as 1 or 0, and the alarm count goes through the same setter the
			// other overload uses for its colour value.
			smartPlugInfo.setOpen_switch(appGetAlarmQueryStatusAck.onOff?1:0);/*开关*/
			smartPlugInfo.setOpen_color(appGetAlarmQueryStatusAck.alarmNumber);/*闹钟个数*/
			smartPlugInfo.setConnect2Mqtt(true);
		}
	}

	/**
	 * 更新智能锁信息
	 */
	public static void updateLockStatus(String DID , AppControlLockAck ack) {
		// The DID must name a lock, or the cast fails; an unknown DID changes nothing.
		LockInfo lockInfo = (LockInfo) searchDevice(DID);
		if(lockInfo != null) {
			lockInfo.setStatus_bluetooth(ack.status_bluetooth);
			lockInfo.setConnect2Mqtt(true);
			lockInfo.setPowerLevel(ack.status_power);
		}
	}

	/**
	 * 将该设备的蓝牙状态设置为连接状态
	 */
	public static void updateLockStatus(String DID) {
		LockInfo lockInfo = (LockInfo) searchDevice(DID);
		if(lockInfo != null) {
			// Marks the lock as connected without an ack, so the power level keeps its old value.
			lockInfo.setStatus_bluetooth(1);
			lockInfo.setConnect2Mqtt(true);
		}
	}

	/**
	 * 删除设备信息
	 */
	public static boolean deleteDevice(String DID)
	{
		return database.getTable(T_DEVICE).deleteColumn(DID);
	}

	// 查询设备是否存在
	public static boolean isExistDevice(String DID)
	{
		return database.getTable(T_DEVICE).isExsit(DID);
	}

	// 查询设备信息
	public static DeviceInfo searchDevice(String DID)
	{
		// Goes through the type filter in getDeviceInfo. A stored device of another type gives
		// null here even though isExistDevice reports true.
		return getDeviceInfo(DID);
	}

	// 获取所有设备信息
	public static List<DeviceInfo> getAllDeviceInfo()
	{
		List<DeviceInfo> list = new ArrayList<DeviceInfo>();
		Map<String, Object> map = database.getTable(T_DEVICE).getAllColumns();
		for (String key : map.keySet()){
			DeviceInfo deviceInfo = (DeviceInfo) map.get(key);
			if(!deviceInfo.getDID().equals(""))
			{
				list.add(deviceInfo);
			}
		}
		return list;
	}

	// 获取所有设备id
	public static List<String> getAllDeviceDid()
	{
		List<String> list = new ArrayList<String>();
		Map<String, Object> map = database.getTable(T_DEVICE).getAllColumns();
		for (String key : map.keySet())
		{
			DeviceInfo deviceInfo = (DeviceInfo) map.get(key);
			if(!deviceInfo.getDID().equals(""))
			{
				list.add(deviceInfo.getDID());
			}
		}
		return list;
	}

	//获取设备总个数
	public static int getDeviceSize()
	{
		// Counts every entry, including any with an empty DID, so it can differ from
		// getAllDeviceInfo().size().
		return database.getTable(T_DEVICE).getAllColumns().size();
	}
	/**
	 * 获取某个组里的所有设备的列表
	 */
	public static List<DeviceInfo> getAllDeviceInfoFromGroup(String groupID, List<Group> allGroup, String userid)
	{
		// Only devices whose userID equals userid are considered. For example, if a device has
		// group "7" and "7" is absent from t_group, a call with groupID "-1" sets its group to
		// "-1" and returns it, while a call with "3" leaves it out. The reassignment stays on the
		// record.
		List<DeviceInfo> list = new ArrayList<DeviceInfo>();
		List<DeviceInfo> allDeviceInfo = getAllDeviceInfo();
		/*如果一个设备的groupID在所有group列表中都找不到，那么将其分配到-1*/
		for (DeviceInfo deviceInfo : allDeviceInfo)
		{
			if(deviceInfo.getUserID()!=null && deviceInfo.getUserID().equals(userid))
			{
				if (isExistGroupId(deviceInfo.getDevice_group()))
				{
					if (deviceInfo.getDevice_group().equals(groupID))
					{
						list.add(deviceInfo);
					}
				}
				else
				{
					deviceInfo.setDevice_group("-1");
					if (groupID.equals("-1"))
					{
						list.add(deviceInfo);
					}
				}
			}
		}
		return list;
	}
	/*根据设备ID获取该设备的所有信息*/
	public static DeviceInfo getDeviceInfo(String DID)
	{
		DeviceInfo deviceInfo = (DeviceInfo)database.getTable(T_DEVICE).getColumn(DID);
		// Only type 1003 (plug) and 1004 (lock) are returned; any other type, or a DID not in the
		// table, yields null.
		if (deviceInfo == null)
		{
			return null;
		}
		switch (deviceInfo.getDeviceType())
		{
			case DeviceInfo.TYPE_SMARTPLUG:
				// The casts only check the runtime type; the same object is returned.
				deviceInfo = (SmartPlugInfo)deviceInfo;
				break;
			case DeviceInfo.TYPE_LOCK:
				deviceInfo = (LockInfo)deviceInfo;
				break;
			default:
				deviceInfo = null;
				break;
		}
		return deviceInfo;
	}

	/**
	 * 根据设备ID修改设备的名字
	 */
	public static boolean updateDeviceName(String DID, String name)
	{
		// The DID must resolve to a plug or lock record, or this throws; when it returns, the
		// result is true.
		DeviceInfo deviceInfo = searchDevice(DID);
		deviceInfo.setDeviceName(name);
		return true;
	}

	/**
	 * 更新智能插座的信息，暂时只更新品牌码和开启方式
	 */
	public static boolean updateSmartPlugInfo(String id, JSONObject jo)
	{
		// The id must name a plug. Names other than the two handled are ignored but still return
		// true, and a missing "name" or "value" key returns false. An OPEN_MODEL value such as "2"
		// is stored as 2, and a non-numeric value throws NumberFormatException out of this method.
		SmartPlugInfo smartPlugInfo = (SmartPlugInfo) getDeviceInfo(id);
		try
		{
			String name = jo.getString("name");
			String value = jo.getString("value");

			if(name.equals("brand_code"))
			{
				smartPlugInfo.setBrandCode(value);
			}
			else if(name.equals("OPEN_MODEL"))
			{
				smartPlugInfo.setOpen_model(Integer.parseInt(value));
			}

			return true;
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		return false;
	}

	public static void updateDeviceUserID(String DID, String userID)
	{
		// The DID must resolve to a plug or lock record, or this throws.
		DeviceInfo deviceInfo = getDeviceInfo(DID);
		deviceInfo.setUserID(userID);
	}

	public static void updatePasscode(String DID, int PasscodeLen,String Passcode)
	{
		// An unknown DID is skipped, but a lock record fails the cast.
		SmartPlugInfo smartPlugInfo = (SmartPlugInfo) getDeviceInfo(DID);
		if(smartPlugInfo!=null)
		{
			smartPlugInfo.setPassCodeLen(PasscodeLen);
			smartPlugInfo.setPassCode(Passcode);
		}
	}

	/* 添加组 */
	public static boolean groupInsert(Group group)
	{
		return database.getTable(T_GROUP).createColumn(group.getGroup_id(), group);
	}

	/* 修改组名 */
	public static boolean groupUpdate(Group group)
	{
		return database.getTable(T_GROUP).updateColumn(group.getGroup_id(), group);
	}

	/**
	 * 删除所有分组
	 */
	public static void deleteAllGroup()
	{
		database.getTable(T_GROUP).getAllColumns().clear();
	}

	/**
	 * 获得所有的组列表
	 * @param userid 用户ID
	 */
	public static List<Group> getAllGroup(String userid)
	{
		List<Group> list = new ArrayList<Group>();
		Map<String, Object> map = database.getTable(T_GROUP).getAllColumns();
		for (String key : map.keySet()){
			Group group = (Group) map.get(key);
			// Only groups whose userid equals the argument are kept.
			if(group.getUserid().equals(userid))
			{
				list.add(group);
			}
		}
		return list;
	}

	/**
	 * 获取group类
	 */
	public static Group getGroup(String groupID)
	{
		// An unknown id falls back to the group stored under "-1".
		if (!database.getTable(T_GROUP).isExsit(groupID))
		{
			groupID = "-1";
		}
		return ((Group) database.getTable(T_GROUP).getColumn(groupID));
	}

	/* 删除组 */
	public static boolean groupDelete(Group group)
	{
		return database.getTable(T_GROUP).deleteColumn(group.getGroup_id());
	}

	/**
	 * 判断这个group列表添加时是否已经存在
	 * @param group_name 需要添加的group_name
	 */
	public static boolean isExistGroupName(String group_name)
	{
		// A linear scan over all groups that compares names exactly with equals.
		Map<String, Object> map = database.getTable(T_GROUP).getAllColumns();
		for (String key : map.keySet())
		{
			Group group = (Group) database.getTable(T_GROUP).getColumn(key);
			if(group.getGroup_name().equals(group_name))
			{
				return true;
			}
		}
		return false;
	}

	/**
	 * 判断这个group列表添加时是否已经存在
	 * @param group_id 需要添加的group_id
	 */
	public static boolean isExistGroupId(String group_id)
	{
		return database.getTable(T_GROUP).isExsit(group_id);
	}

	/**
	 * 将空调数据缓存到数据库
	 */
	public static boolean InsertAirsInformation(String BrandCode,List<AirInfraredInfo> airAllInformations)
	{
		// The brand's old rows are deleted before the new ones are inserted, so the cache for that
		// brand is replaced. Any exception skips setTransactionSuccessful, so endTransaction rolls
		// everything back and the method returns false.
		SQLiteDatabase db = helper.getWritableDatabase();
		boolean ret = true;
		try
		{
			// 先删除该品牌的旧数据
			String sql = "delete from " + MyHelper.T_AIRS + " where BrandCode=?";
			// The delete is part of the transaction, so it rolls back with the inserts.
			db.beginTransaction();
			db.execSQL(sql, new Object[] { String.valueOf(BrandCode) });
			for (AirInfraredInfo airAllInformation : airAllInformations)
			{
				sql = "insert into " + MyHelper.T_AIRS + "(BrandCode,Model,Temp,Swept,AirVolume,InfraredCode)  values(?,?,?,?,?,?)";
				// Numeric fields are bound as text; SQLite's integer affinity on the int columns
				// turns them back into numbers.
				db.execSQL(sql, new String[] { airAllInformation.getBrandCode(), airAllInformation.getModel() + "", airAllInformation.getTemp() + "",
						airAllInformation.getSwept() + "", airAllInformation.getAirVolume() + "", airAllInformation.getInfraredCode(), });
			}
			db.setTransactionSuccessful();
		}
		catch (Exception e)
		{
			ret = false;
			MLog.e("err", "InsertAllAirsInformation failed " + e);
		} finally
		{
			db.endTransaction();
			if (db != null)
			{
				db.close();
			}
		}
		return ret;
	}
	/**
	 * 将空调品牌编码缓存到数据库
	 */
	public static boolean InsertAirBrand(List<AirBrand> AirsBrand)
	{

		SQLiteDatabase db = null;
		boolean ret = true;
		try
		{
			db = helper.getWritableDatabase();
			// All brands are replaced, not merged; the delete is part of the transaction, as in
			// InsertAirsInformation.
			String sql = "delete from " + MyHelper.T_AIRBRAND;
			db.beginTransaction();
			db.execSQL(sql);
			// BrandCode is the primary key of T_AIRBRAND. A list holding the same code twice fails
			// on the second insert, so the whole replacement rolls back, the old brands stay and
			// false is returned.
			for (AirBrand item : AirsBrand)
			{
				sql = "insert into " + MyHelper.T_AIRBRAND + "(BrandCode,ChineseName,DeviceType,BrandEncoding)  values(?,?,?,?)";
				db.execSQL(sql, new String[] { item.getBrandCode(), item.getName(), item.getDeviceType() + "", item.getBrandEncoding() });
			}
			db.setTransactionSuccessful();
		}
		catch (Exception e)
		{
			ret = false;
			MLog.e("err", "InsertAirBrand failed " + e);
		} finally
		{
			db.endTransaction();
			if (db != null)
			{
				db.close();
			}
		}
		return ret;
	}


	/**
	 * 查询符合要求的所有品牌
	 */
	public static List<AirBrand> getAllAirBrand()
	{
		// An empty table gives an empty list.
		SQLiteDatabase db = helper.getReadableDatabase();
		List<AirBrand> list = new ArrayList<AirBrand>();
		String sql = "select * from " + MyHelper.T_AIRBRAND;
		Cursor cursor = db.rawQuery(sql, null);
		cursor.getCount();
		while (cursor.moveToNext())
		{
			AirBrand brand = new AirBrand();
			brand.setBrandCode(cursor.getString(cursor.getColumnIndex("BrandCode")));
			brand.setName(cursor.getString(cursor.getColumnIndex("ChineseName")));
			brand.setDeviceType(cursor.getInt(cursor.getColumnIndex("DeviceType")));
			brand.setBrandEncoding(cursor.getString(cursor.getColumnIndex("BrandEncoding")));
			list.add(brand);
		}
		if (cursor != null)
		{
			cursor.close();
		}
		if (db != null)
		{
			db.close();
		}
		return list;
	}



	/**
	 * 查询符合要求的指定品牌码
	 */
	public static String getSpecialAirBrand(String BrandCode)
	{
		SQLiteDatabase db = helper.getReadableDatabase();
		String resultString = "";
		String sql = "select * from " + MyHelper.T_AIRBRAND + " where BrandCode=?";
		Cursor cursor = db.rawQuery(sql, new String[] { String.valueOf(BrandCode) });
		// BrandCode is the primary key, so at most one row matches; with none, the empty initial
		// value is returned.
		if (cursor.moveToNext())
		{
			resultString = cursor.getString(cursor.getColumnIndex("BrandEncoding"));
		}

		if (cursor != null)
		{
			cursor.close();
		}
		if (db != null)
		{
			db.close();
		}
		return resultString;
	}


	/*
	 * 连接手机数据库,找出符合需求的红外线码
	 */
	public static String getAirInfraredCode(String brandCode, int model, int temp, int swept, int volume)
	{
		SQLiteDatabase db = helper.getReadableDatabase();
		Cursor cursor ;
		// For model above 2, all five columns must match. For model 2 or below, only brand and
		// model are compared: model 1 with temp 26 ignores the temperature and takes the first row
		// for that brand and model. With no match the result is null.
		if(model>2)
		{
			cursor = db.query(MyHelper.T_AIRS, new String[] { "InfraredCode" }, "BrandCode=? and Model=? and Temp=? and Swept=? and AirVolume=?", new String[] {
					brandCode, String.valueOf(model), String.valueOf(temp), String.valueOf(swept), String.valueOf(volume) }, null, null, null);
		}
		else
		{
			cursor = db.query(MyHelper.T_AIRS, new String[] { "InfraredCode" }, "BrandCode=? and Model=?", new String[] { brandCode, String.valueOf(model) }, null, null, null);
		}
		String InfraredCode = null;
		if (cursor.moveToNext())
		{
			InfraredCode = cursor.getString(cursor.getColumnIndex("InfraredCode"));
		}
		cursor.close();
		db.close();
		return InfraredCode;
	}

	/**
	 * 判断品牌以存在
	 */
	public static boolean existAirInfraredCode(String brandCode)
	{
		SQLiteDatabase db = helper.getReadableDatabase();
		// True if at least one infrared row exists for the brand.
		Cursor cursor = db.query(MyHelper.T_AIRS, new String[] { "BrandCode" }, "BrandCode=?", new String[] { brandCode }, null, null, null);
		boolean isEXist = false;
		if (cursor.moveToNext())
		{
			isEXist = true;
		}
		cursor.close();
		db.close();
		return isEXist;
	}

}
