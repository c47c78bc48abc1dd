/*
 * Serializable group record holding an id, a name and the owning user id. Its getters substitute
 * defaults for null values.
 */
package com.telvira.umthink.entity;

import java.io.Serializable;

/**
 * 分组实体类
 */

public class Group implements Serializable {

    /**
     * "-1" is the default from the no-argument constructor. A null set later also reads back as
     * "-1" through getGroup_id.
     */
    private String group_id = "-1";
    private String group_name;
    private String userid;

    public Group() {

    }

    public Group(String group_id, String group_name, String userid) {
        this.group_id = group_id;
        this.group_name = group_name;
        this.userid = userid;
    }

    public String getGroup_id() {
        return group_id != null ? group_id : "-1";
    }

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public void setGroup_id(String group_id) {
        this.group_id = group_id;
    }

    public String getGroup_name() {
        // A null name reads as the default-group label, so callers never receive null.
        return group_name == null ? "默认分组" : group_name;
    }

    public void setGroup_name(String group_name) {
        this.group_name = group_name;
    }
}
