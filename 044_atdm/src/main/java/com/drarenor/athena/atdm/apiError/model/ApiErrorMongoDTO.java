/*
 * Pairs a request id and API name with work item and backlog ids, using Lombok-generated
 * accessors.
 */
package com.drarenor.athena.atdm.apiError.model;

import lombok.Data;

/**
 * ApiErrorMongo数据对象
 */
@Data
public class ApiErrorMongoDTO {

    private String reqId;
    private Long ptmWorkItemId;
    private Long ptmBacklogId;
    private String apiName;
}
