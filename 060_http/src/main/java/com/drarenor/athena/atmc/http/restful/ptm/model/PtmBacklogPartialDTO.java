/*
 * Carries part of a backlog record as plain data; Lombok generates accessors, equality, toString,
 * a builder and both constructors.
 */
package com.drarenor.athena.atmc.http.restful.ptm.model;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
@Builder
public class PtmBacklogPartialDTO {
    private Long id;
    private Long taskId;
    private String performerId;
    private String performerName;
    /**
     * A Boolean wrapper, so it can be null when unset.
     */
    private Boolean closed;
    private String workItemId;
    private Long ptmWorkItemId;
}
