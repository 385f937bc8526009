package com.drarenor.athena.ania.service.notice.dto;

import lombok.Data;

/**
 * The JSON published on an MQTT topic.
 */
@Data
public class EventMessage {

    private String eventId;

    private String eventType;

    /**
     * Epoch milliseconds are not enforced here; the producer decides what the number means.
     */
    private Long eventTime;

    private String tenantId;

    private String userId;

    /**
     * Untyped, so any payload shape can ride along; readers must know its form from eventType.
     */
    private Object content;
}
