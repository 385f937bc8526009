/*
 * Request data pairing one work item id with untyped dispatch data and a list of raw task maps.
 */
package com.drarenor.athena.atmc.http.restful.ptm.model;

import lombok.Data;

import java.util.List;
import java.util.Map;

/**
 * 请求实体
 */
@Data
public class PtmCheckSupportCrossBkWithdrawReqDTO {
    private String workitemId;
    private Map dispatchData;
    private List<Map> taskList;
}
