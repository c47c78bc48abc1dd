package com.telvira.umthink.entity.db;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * 本地缓存数据库
 */

public class Database {

    /**
     * Single process-wide instance, created on the first getInstance call.
     */
    private static Database database ;

    private Map<String,Table> tableMap = new HashMap<>();

    private Database(){ }


    /**
     * 双检索方式获取单例
     * @return
     */
    public static Database getInstance(){
        if(database == null){
            synchronized (Database.class){
                if(database == null)
                    database = new Database();
            }
        }
        return database;
    }

    /**
     * 创建一个数据表
     * @param uniqueCode 数据表的唯一键
     * @param table 数据表实体类
     * @return  创建失败 false 创建成功 true
     */
    public boolean createTable(String uniqueCode,Table table){
        // An existing code is never overwritten, so a table must be deleted before it can be
        // replaced.
        if(isExsit(uniqueCode))
            return false;
        tableMap.put(uniqueCode,table);
        return true;
    }

    /**
     * 判断键值为code 的数据表是否存在
     * @param uniqueCode
     * @return 存在true 否则 false
     */
    public boolean isExsit(String uniqueCode){
        // Linear scan comparing keys with equals. Returns false when no key matches.
        Iterator it = tableMap.keySet().iterator();
        while (it.hasNext()){
            String key = (String) it.next();
            if(key.equals(uniqueCode)){
                return true;
            }
        }
        return false;
    }

    /**
     * 删除一个数据表
     * @param uniqueCode
     * @return 删除失败 false 删除成功true
     */
    public boolean deleteTable(String uniqueCode){
        if(isExsit(uniqueCode)){
            tableMap.remove(uniqueCode);
            return true;
        }
        return false;
    }

    /**
     * 根据键值获取数据表
     * @param uniqueCode
     * @return 数据不存在返回 null  存在  返回对应的Table
     */
    public Table getTable(String uniqueCode){
        // Returns null for an unknown code, so callers must check before use.
        if(isExsit(uniqueCode))
            return tableMap.get(uniqueCode);
        return null;
    }
    public Map<String,Table> getAllTables(){
        // Returns the live map, so changes made through it change the database.
        return tableMap;
    }
}
