/*
 * Lombok data holder pairing a backlog performer with an acting agent, each by id and name.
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
public class PtmAgentPerformerDTO {
    /**
     * Primitive: unset reads 0, not null.
     */
    private long backlogId;
    private Integer performerType;
    private String performerId;
    private String performerName;
    private String agentPerformerId;
    private String agentPerformerName;

}
