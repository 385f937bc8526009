/*
 * Holds a request to move one backlog, by id, to a new performer given by id and name, plus a
 * comment.
 */
package com.drarenor.athena.atmc.http.restful.ptm.model;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@AllArgsConstructor
@NoArgsConstructor
@Data
@Builder
public class PtmBacklogReassignRequestDTO {
    private Long backlogId;
    private String newPerformerId;
    private String newPerformerName;
    private String comment;
}
