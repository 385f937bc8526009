package com.drarenor.athena.atmc.calendar.model;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 待办日历执行记录 Entity
 */
@Data
@Builder
@AllArgsConstructor
@NoArgsConstructor
public class CalendarExecuteLog {
    /**
     * 主键
     */
    private Long id;
    /**
     * 主表id
     */
    private Long backlogId;
    /**
     * 操作人员domainUserId
     */
    private String operatorUserId;
    /**
     * 操作人员名字
     */
    private String operatorUserName;
    /**
     * 操作人员租户id
     */
    private String operatorTenantId;
    /**
     * 任务操作id
     */
    private String actionId;
    /**
     * 操作类型
     */
    private Short actionType;
}
