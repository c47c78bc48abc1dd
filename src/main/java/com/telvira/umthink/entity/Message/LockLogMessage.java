/*
 * Lock-log event holding a what code and an optional payload obj, left null by the one-argument
 * constructor.
 */
package com.telvira.umthink.entity.Message;

/**
 * 门锁日志的消息实体类
 */

public class LockLogMessage {

    public int what ;
    public Object obj;


    public LockLogMessage(int what) {
        this.what = what;
    }

    public LockLogMessage(int what, Object obj) {
        this.obj = obj;
        this.what = what;
    }
}
