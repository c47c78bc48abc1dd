package com.telvira.umthink.entity.db;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * One cache table made of named columns that hold arbitrary objects.
 */
public class Table {
    private Map<String,Object> columnMap = new HashMap<>();


    /**
     * 创建一个数据列
     * @param uniqueCode 数据列的唯一键
     * @param object 数据列的具体内容
     * @return true 创建成功
     *          false创建失败
     */
    public boolean createColumn(String uniqueCode, Object object){
        // An existing column is never overwritten, so use updateColumn to replace one.
        if(isExsit(uniqueCode))
            return false;
        columnMap.put(uniqueCode,object);
        return true;
    }

    /**
     * 更新一个数据列
     * @param uniqueCode 数据列的唯一键
     * @param object 数据列的具体内容
     * @return true 更新成功
     */
    public boolean updateColumn(String uniqueCode, Object object){
        // Unlike createColumn, this inserts or overwrites and always returns true.
        columnMap.put(uniqueCode,object);
        return true;
    }


    /**
     * 删除一个数据列
     * @param uniqueCode
     * @return 删除失败 false 删除成功true
     */
    public boolean deleteColumn(String uniqueCode){
        if(isExsit(uniqueCode)){
            columnMap.remove(uniqueCode);
            return true;
        }
        return false;
    }

    /**
     * 判断键值为uniqueCode 的数据列是否存在
     * @param uniqueCode
     * @return 存在true 否则 false
     */
    public boolean isExsit(String uniqueCode){
        Iterator it = columnMap.keySet().iterator();
        while (it.hasNext()){
            String key = (String) it.next();
            if(key.equals(uniqueCode)){
                return true;
            }
        }
        return false;
    }

    /**
     * 根据键值获取数据列
     * @param uniqueCode
     * @return 数据不存在返回 null  存在  返回对应的数据
     */
    public Object getColumn(String uniqueCode){
        // Returns null both for an unknown key and for a column stored as null.
        if(isExsit(uniqueCode))
            return columnMap.get(uniqueCode);
        return null;
    }
    public Map<String,Object> getAllColumns(){
        // Returns the live map, so changes made through it change the table.
        return columnMap;
    }
}
