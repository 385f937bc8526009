/*
 * Base for events whose id and content are fixed at construction. The content must be non-null,
 * while eventId may be null.
 */
package com.drarenor.athena.appcore.enentbus;

import org.springframework.util.Assert;

public abstract class EventBase<T> {

    private final String eventId;

    private final T content;

    protected EventBase(String eventId, T content) {
        Assert.notNull(content, "data 不能为null");
        this.eventId = eventId;
        this.content = content;
    }

    public String getEventId() {
        return eventId;
    }

    public T getContent() {
        return content;
    }
}
