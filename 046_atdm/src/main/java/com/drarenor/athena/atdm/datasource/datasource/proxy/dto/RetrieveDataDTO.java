/*
 * Holds one interruption's data: the operator, the tenant, the new and initiating node IDs,
 * business object codes with their data, and page rows.
 */
package com.drarenor.athena.atdm.datasource.datasource.proxy.dto;

import lombok.Data;

import java.time.LocalDateTime;
import java.util.List;
import java.util.Map;

/**
 * @desc 中断数据对象
 */

@Data
public class RetrieveDataDTO {

    private String userId;  //操作者id

    private String userName;  //操作者name

    private String tenantId;  //租戶ID

    private String activityId;  //新中断节点ID

    private String initiateActivityId;  //中断的发起节点ID

    private List<String> bkList;  //业务对象ACode

    private List<Map<String, Object>> bkDataList;

    private List<Map<String, Object>> pageData;

    /**
     * Set separately from pageData; nothing here ties it to that list's size.
     */
    private Integer pageDataSize;

    private java.time.LocalDateTime terminateTime;
}
