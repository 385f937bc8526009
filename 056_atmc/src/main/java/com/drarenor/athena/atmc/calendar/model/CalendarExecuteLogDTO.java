package com.drarenor.athena.atmc.calendar.model;

import java.time.LocalDateTime;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 待办日历执行记录 DTO
 */
@Data
@Builder
@AllArgsConstructor
@NoArgsConstructor
public class CalendarExecuteLogDTO {
    /**
     * 主键
     */
    private Long id;
    /**
     * 主表id
     */
    private Long backlogId;
    /**
     * 操作人员id
     */
    private String operatorUserId;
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
    /**
     * 创建时间
     */
    private LocalDateTime createDate;
    /**
     * 修改时间
     */
    private LocalDateTime modifyDate;
}
