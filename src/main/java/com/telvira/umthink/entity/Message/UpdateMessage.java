/*
 * Version-update event holding the version string, whether an update exists, and the download url.
 */
package com.telvira.umthink.entity.Message;

/**
 * 版本更新的消息实体类
 */

public class UpdateMessage {

    public String version ;
    public boolean hasUpdate ;
    public String url ;

    public UpdateMessage(String version, boolean hasUpdate, String url) {
        this.version = version;
        this.hasUpdate = hasUpdate;
        this.url = url;
    }
}
