/*
 * Abstract base for events that carry a serializable content and an event id; getPerformer from
 * IEvent is not implemented here, so each subclass must supply it.
 */
package com.drarenor.athena.bpm.common.event;

import com.drarenor.athena.bpm.common.util.GsonUtils;

import java.io.Serializable;

import org.springframework.util.Assert;

public abstract class EventBase<T extends Serializable> implements IEvent<T> {
    private static final long serialVersionUID = -3600202225649280020L;
    /**
     * 事件流水号
     */
    String eventId;

    /**
     * 数据主体
     */
    T content;

    protected EventBase(T content) {
        // Events built without an id get the literal id "NONE".
        this("NONE", content);
    }
    protected EventBase(String eventId,T content) {
        // Spring's Assert throws IllegalArgumentException here, so an event cannot be constructed
        // with null content.
        Assert.notNull(content, "data 不能为null");
        this.eventId = eventId;
        this.content = content;
    }

    public T getContent() {
        return this.content;
    }

    public String getEventId() {
        return this.eventId;
    }


    @Override
    public String toString() {
        return GsonUtils.toJson(this);
    }
}
