/*
 * Holds the activity data that the AtmcService lookups return: task and backlog entries, project
 * data, abnormal records and work items, reapproval info, and flags for history lookup,
 * calendar-team membership and approval rights. Lombok @Data generates its accessors.
 */
package com.drarenor.athena.uibot.support.atmc.domain;

import lombok.Data;

import java.util.List;
import java.util.Map;

@Data
public class ActivityData {
    private List<TaskWithBacklogData> tasks;
    private ProjectData project;

    private Integer type;

    private List<Map> abnormalData;

    private List<BpmActivityWorkitem> abnormalCards;
    private BpmActivityWorkitem reapprovalInfo;

    //  数据来源
    private String dataFrom;
    //是否需要查询历史异常信息
    private Boolean needHistoryInfo;

    //异常id
    private Long abnormalWorkitemId;
    private Integer submitId;
    //判断人员是否在日历组中
    private Boolean calendar;
    //判断人员是否可以审批
    private Boolean hasApprove;
    //返回变量
    private String dataVariableKey;
}
