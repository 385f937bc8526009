/*
 * Pairs a PTM work item id with the API name and its untyped error entries.
 */
package com.drarenor.athena.atmc.devops.model;

import lombok.Data;

import java.util.List;

/**
 * ErrorInfoWorkItemApiDTO
 */
@Data
public class ErrorInfoWorkItemApiDTO {
    private Long ptmWorkItemId;
    private List<Object> errorInfos;
    private String apiName;
}
