/*
 * Service event carrying only a public what code.
 */
package com.telvira.umthink.entity.Message;

public class ServiceMessage {
    public int what ;

    public ServiceMessage(int what) {
        this.what = what;
    }
}
