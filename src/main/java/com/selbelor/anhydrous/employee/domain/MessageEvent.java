/*
 * Event carried on EventBus; its int type picks the subscriber's switch case, with an optional id.
 */
package com.selbelor.anhydrous.employee.domain;

public class MessageEvent {

    public int type;
    public String id;

    public MessageEvent(int type) {
        this.type = type;
    }

    public MessageEvent(int type, String id) {
        this.type = type;
        this.id = id;
    }
}
