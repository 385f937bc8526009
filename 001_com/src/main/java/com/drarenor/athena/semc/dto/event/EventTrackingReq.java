/*
 * common holds shared key-value data, events lists the event codes and ts is kept as a string.
 */
package com.drarenor.athena.semc.dto.event;

import lombok.Data;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

@Data
public class EventTrackingReq implements Serializable {

    private static final long serialVersionUID = 1L;

    private Map<String, Object> common;

    private List<EventDTO> events;

    private String ts;

    /**
     * The static nested class needs no outer instance.
     */
    @Data
    public static class EventDTO implements Serializable {

        private String eventCode;

    }
}
