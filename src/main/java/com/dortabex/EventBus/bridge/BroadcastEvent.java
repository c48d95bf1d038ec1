/*
 * Immutable EventBus payload: an event name string that subscribers match on, plus data of any
 * type, which may be null.
 */
package com.dortabex.EventBus.bridge;

/**
 * EventBus 事件: 事件名稱與其資料
 */
public class BroadcastEvent<T> {
    private String event;
    private T data;

    public BroadcastEvent(String event, T data) {
        this.event = event;
        this.data = data;
    }

    public String getEvent() {
        return event;
    }

    public T getData() {
        return data;
    }
}
