/*
 * Event carrying a what code and, from the two-argument constructor, a position; otherwise
 * position stays 0.
 */
package com.telvira.umthink.entity.Message;

public class DialogTimeOutMessage {
    public int what ;
    public int position ;

    public DialogTimeOutMessage(int what) {
        this.what = what;
    }

    public DialogTimeOutMessage(int what, int position) {
        this.what = what;
        this.position = position;
    }
}
