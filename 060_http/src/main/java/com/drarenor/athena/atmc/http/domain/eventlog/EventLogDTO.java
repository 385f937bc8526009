/*
 * Holds one event log entry as flat string fields, with accessors, a builder, a no-arg constructor
 * and an all-args constructor from Lombok; that constructor takes its arguments in field
 * declaration order.
 */
package com.drarenor.athena.atmc.http.domain.eventlog;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
@Builder
public class EventLogDTO {
    private String level;
    /**
     * Kept as a String, so no date format is enforced here.
     */
    private String createTime;
    private String notifyTarget;
    private String eventContent;
    private String appear;
    private String source;
    private String key;
    private String tenantId;
}
