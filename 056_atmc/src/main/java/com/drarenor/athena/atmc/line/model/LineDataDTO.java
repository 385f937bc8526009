/*
 * Names a task, its performer id, the backlog id and a target tenant id; Lombok supplies the
 * builder and constructors.
 */
package com.drarenor.athena.atmc.line.model;

import com.drarenor.athena.atmc.common.domain.ptm.model.PtmMqOperation;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * LineDataDTO
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class LineDataDTO {
    private String taskName;
    private String performerId;
    private Long backlogId;
    private String targetTenantId;
}
