/*
 * Filters and paging for a workflow instance query; pageNo starts at 1 and pageSize defaults to
 * 20.
 */
package com.drarenor.athena.sccommon.dto;

import java.time.LocalDateTime;

import lombok.Data;

/**
 * 工作流实例分页查询条件; a negative status means any status.
 */
@Data
public class WorkFlowQueryDto {

    private String wid;

    private String tenantId;

    private String templateId;

    private String eocCompanyId;

    private String eocRegionId;

    private String eocSiteId;

    private LocalDateTime startTime;

    private LocalDateTime endTime;

    private int status = -1;

    private int pageNo = 1;

    private int pageSize = 20;
}
