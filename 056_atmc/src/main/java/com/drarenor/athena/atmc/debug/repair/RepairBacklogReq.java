/*
 * Request that names a backlog by id, along with a target tenant and the performer's id and name.
 */
package com.drarenor.athena.atmc.debug.repair;

import com.drarenor.athena.atmc.common.domain.ptm.model.PtmMqOperation;
import lombok.Data;

/**
 * RepairBacklogReq
 */
@Data
public class RepairBacklogReq {
    private Long backlogId;
    private String targetTenantId;
    private String performerId;
    private String performerName;
}
