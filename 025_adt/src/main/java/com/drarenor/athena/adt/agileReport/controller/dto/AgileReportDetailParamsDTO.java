/*
 * Snapshot detail query with an app id; page number and size are boxed Integers, so either may be
 * null.
 */
package com.drarenor.athena.adt.agileReport.controller.dto;

import lombok.Data;

/**
 * 快照明细查询: 快照与分页
 */
@Data
public class AgileReportDetailParamsDTO {

    private String snapshotId;

    private String appId;

    private Integer pageNum;

    private Integer pageSize;
}
