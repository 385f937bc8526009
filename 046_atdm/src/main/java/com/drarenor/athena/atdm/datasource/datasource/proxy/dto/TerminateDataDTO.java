/*
 * Holds one interruption's data like the retrieve record, adding codes and names for both nodes
 * and a comment; bkList holds raw maps rather than code strings.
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
public class TerminateDataDTO {

    private String userId;  //操作者id

    private String userName;  //操作者name

    private String tenantId;  //租戶ID

    private String activityId;  //新中断节点ID

    private String activityCode;

    private String activityName;

    private String initiateActivityId;  //中断的发起节点ID

    private String initiateActivityCode;

    private String initiateActivityName;

    private List<Map> bkList;  //业务对象ACode/all

    private List<Map<String, Object>> pageData;

    /**
     * Kept apart from pageData and not checked against its size.
     */
    private Integer pageDataSize;

    private java.time.LocalDateTime terminateTime;

    private String comment;
}
