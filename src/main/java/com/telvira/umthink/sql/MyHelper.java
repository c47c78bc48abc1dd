/*
 * Creates the SQLite file that caches air-conditioner infrared codes and brand codes. T_AIRS can
 * hold many rows per brand, each with its own id. T_AIRBRAND holds one row per BrandCode. The
 * schema version is AppVariant.VersionCode, so any change to that value runs onUpgrade, which
 * drops both tables and rebuilds them empty.
 */
package com.telvira.umthink.sql;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Handler;

import com.telvira.umthink.params.AppVariant;
import com.telvira.umthink.tool.MLog;

/**
 * 管理创建数据库
 */
public class MyHelper extends SQLiteOpenHelper
{
	private static String DB_NAME = "umthink.db";
	public static String T_AIRS = "T_AIRS";
	public static String T_AIRBRAND = "T_AIRBRAND";
	/**
	 * The first three constructors share one file name and version.
	 */
	public MyHelper(Context context)
	{
		super(context, DB_NAME, null, AppVariant.VersionCode);
	}

	/**
	 * The tablename argument is not used.
	 */
	public MyHelper(Context context, String tablename)
	{
		super(context, DB_NAME, null, AppVariant.VersionCode);
	}

	/**
	 * The handler argument is not used.
	 */
	public MyHelper(Context context, Handler handler)
	{
		super(context, DB_NAME, null, AppVariant.VersionCode);
	}

	/**
	 * The only constructor that takes a different file name, cursor factory or version.
	 */
	public MyHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version)
	{
		super(context, name, factory, version);
	}

	/**
	 * 在数据库首次创建时自动调用。 在这里，创建需要使用的数据表。
	 */
	@Override
	public void onCreate(SQLiteDatabase db)
	{
		// 创建空调红外表格
		String sql = "Create TABLE IF NOT EXISTS " + T_AIRS + "(id INTEGER PRIMARY KEY AUTOINCREMENT,BrandCode nvarchar(50) NOT NULL,Model int,Temp int,Swept int ,AirVolume int,InfraredCode nvarchar(200));";
		db.execSQL(sql);

		// 创建空调品牌编码表格
		sql = "Create TABLE IF NOT EXISTS " + T_AIRBRAND + "(BrandCode nvarchar(50) PRIMARY KEY NOT NULL,ChineseName nvarchar(50),DeviceType int,BrandEncoding nvarchar(200));";
		db.execSQL(sql);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
		try
		{
			// 删除旧表,重新创建表
			db.execSQL("drop table if exists " + T_AIRS);
			db.execSQL("drop table if exists " + T_AIRBRAND);
			// Rebuilds both tables through onCreate. A failure is only printed, so the upgrade
			// still counts as done.
			onCreate(db);
			MLog.d("MyHelper", "Updata");
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}

}
