/*
 * Wraps a single event log entry as an event payload.
 */
package com.drarenor.athena.atmc.enentbus;

import com.drarenor.athena.atmc.http.domain.eventlog.EventLogDTO;
import lombok.Data;

/**
 * EventLogEvent
 */
@Data
public class EventLogEvent {
    private EventLogDTO content;
}
