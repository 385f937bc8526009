/*
 * Implements the generic Event by holding an event type, an operator-type string and a non-null
 * content. getAuthoredUser returns null here, so subclasses that carry a user override it.
 */
package com.drarenor.athena.atmc.common.event;

import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.appcore.enentbus.Event;
import com.drarenor.athena.atmc.common.enums.EventTypeEnum;

import org.springframework.util.Assert;

public class AtmcBaseEvent<T> implements Event<T> {
    String operatorType;
    T content;
    EventTypeEnum eventTypeEnum;

    public AtmcBaseEvent(){

    }

    public AtmcBaseEvent(EventTypeEnum eventTypeEnum, String operatorType, T content){
        // Only this constructor checks content. A null value throws IllegalArgumentException with
        // the given message, and the no-arg constructor leaves content null.
        Assert.notNull(content, "data不能为null");
        this.operatorType = operatorType;
        this.content = content;
        this.eventTypeEnum = eventTypeEnum;
    }

    @Override
    public T getContent() {
        return this.content;
    }

    @Override
    public String getOperatorType() {
        return this.operatorType;
    }

    @Override
    public AuthoredUser getAuthoredUser() {
        return null;
    }

    /**
     * Returns null for instances made through the no-arg constructor.
     */
    public EventTypeEnum getMsgType() {
        return this.eventTypeEnum;
    }
}
