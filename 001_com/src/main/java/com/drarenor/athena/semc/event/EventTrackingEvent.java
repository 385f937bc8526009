/*
 * Immutable Spring ApplicationEvent carrying a tenant id and user id to any listeners for this
 * type.
 */
package com.drarenor.athena.semc.event;

import org.springframework.context.ApplicationEvent;

/**
 * 埋点事件：用户的租户与用户 id
 */
public class EventTrackingEvent extends ApplicationEvent {

    private final String tenantId;

    private final String userId;

    public EventTrackingEvent(Object source, String tenantId, String userId) {
        // super(source) records the publisher; ApplicationEvent rejects a null source with
        // IllegalArgumentException.
        super(source);
        this.tenantId = tenantId;
        this.userId = userId;
    }

    public String getTenantId() {
        return tenantId;
    }

    public String getUserId() {
        return userId;
    }
}
