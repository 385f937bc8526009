/*
 * Request data naming a work item and a target activity id, with untyped dispatch data.
 */
package com.drarenor.athena.atmc.http.restful.ptm.model;

import lombok.Data;

import java.util.Map;

/**
 * 请求实体
 */
@Data
public class PtmCheckSupportReturnReqDTO {
    private String workitemId;
    private String targetActivityId;
    private Map dispatchData;
}
