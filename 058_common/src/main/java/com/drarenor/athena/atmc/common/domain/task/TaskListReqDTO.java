/*
 * Paged task list query: type, query parameter, page number and size, and tenant id.
 */
package com.drarenor.athena.atmc.common.domain.task;

import com.drarenor.athena.atmc.common.domain.ptm.model.PtmMqType;
import lombok.Data;

/**
 * TaskListReqDTO
 */
@Data
public class TaskListReqDTO {
    private String type;
    private String queryParam;
    /**
     * Boxed, so page values stay null when they are not sent.
     */
    private Integer pageNumber;
    private Integer pageSize;
    private String tenantId;
}
