/*
 * Holds one terminated-task record: user and tenant, the activity and its initiating activity,
 * business-key maps, page rows with a count, the termination time and a comment.
 */
package com.drarenor.athena.atdm.terminateData;

import lombok.Data;

import java.time.LocalDateTime;
import java.util.List;
import java.util.Map;

/**
 * 中断数据沉淀，按租户分集合
 */
@Data
public class TerminateDataDO {

    private String id;

    private String userId;

    private String userName;

    private String tenantId;

    private String activityId;

    private String activityCode;

    private String activityName;

    private String initiateActivityId;

    private String initiateActivityCode;

    private String initiateActivityName;

    private List<Map> bkList;

    private List<Map<String, Object>> pageData;

    /**
     * Stored apart from pageData; nothing in this class keeps the two in step.
     */
    private Integer pageDataSize;

    private LocalDateTime terminateTime;

    private String comment;
}
