/*
 * Mutable response record for one activity or task in a panel, holding its sequence, state,
 * importance, exception flags, timing, subtask counts and related fields. Lombok generates
 * accessors plus an empty constructor and an all-fields constructor.
 */
package com.drarenor.athena.atmc.meta.dto.response;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

import java.time.LocalDateTime;
import java.util.Map;

@Setter
@Getter
@AllArgsConstructor
@NoArgsConstructor
public class TaskPanelActivityRespDTO {

    /**
     * The all-fields constructor takes its parameters in declaration order, so reordering or
     * inserting fields changes that signature and breaks positional callers.
     */
    private String id;

    private String name;

    private String subName;

    /**
     * 序號
     */
    private Integer sequence;

    /**
     * 狀態
     */
    private Integer state;

    /**
     * 關注度
     * 0: 一般
     * 1: 關注
     */
    private Integer importance;

    /**
     * 例外狀況
     */
    private Boolean exception;

    /**
     * 当前活动或者任务存在异常
     */
    private Boolean hasException;

    /**
     * 執行時間
     */
    private LocalDateTime startTime;

    /**
     * 完成時間
     */
    private LocalDateTime planEndTime;

    /**
     * 执行类型
     */
    private Boolean executeType;

    /**
     * 當前活動子任務總數
     */
    private Integer totalCount;

    /**
     * 當前活動子任務完成數
     */
    private Integer finishedCount;

    /**
     * 是否站点已定义动作信息
     */
    private Boolean actionDefined;

    private String tmCategory;

    private String tmPattern;

    private Boolean tmMilestone;

    /**
     * A numeric key, kept apart from the string id above.
     */
    private Long activityId;

    private Boolean overdue;

    /**
     * Values are untyped Objects, so readers must cast each entry themselves.
     */
    private Map<String, Object> changedProject;

    private LocalDateTime actualEndTime;

    private Integer overdueFinishedCount;
}
