/*
 * Generic event with a what code and an optional Object payload, null when omitted.
 */
package com.telvira.umthink.entity.Message;

public class MyHandlerMessage {
    public int what ;
    public Object obj;


    public MyHandlerMessage(int what, Object obj) {
        this.what = what;
        this.obj = obj;
    }

    public MyHandlerMessage(int what) {
        this.what = what;
    }
}
