/*
 * Pairs a snapshot id with a URL; Lombok generates the accessors.
 */
package com.drarenor.athena.adt.agileReport.controller.dto;

import lombok.Data;

/**
 * 快照数据明细的地址
 */
@Data
public class AgileDataDetailUrlDTO {

    private String snapshotId;

    private String url;
}
