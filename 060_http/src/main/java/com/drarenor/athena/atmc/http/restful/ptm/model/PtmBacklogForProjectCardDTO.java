/*
 * Lombok data holder giving one backlog's id, task name, and performer id and name.
 */
package com.drarenor.athena.atmc.http.restful.ptm.model;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@AllArgsConstructor
@NoArgsConstructor
public class PtmBacklogForProjectCardDTO {
    /**
     * Boxed; null when unset.
     */
    private Long backlogId;
    private String taskName;
    private String performerId;
    private String performerName;
}
