/*
 * Carries one backlog entry as a mutable data record: its receiver, source and handling person,
 * reading and timing figures, its work items, and the state of the flow that drives it. Most times
 * are held as strings, while the planned-end range uses LocalDateTime values.
 */
package com.drarenor.athena.athena_deployer_service.domain.dsl;

import java.time.LocalDateTime;
import java.util.List;
import java.util.Map;

import lombok.Data;

/**
 * Lombok generates getters, setters, equals, hashCode and toString over every field; the primitive
 * closed gets isClosed() and defaults to false, while the Boolean merge may stay null.
 */
@Data
public class BacklogData {

    /**
     * 待办 id
     */
    private Long backlogId;

    /**
     * 待办主旨
     */
    private String backlogName;

    /**
     * 待办接收人 id
     */
    private String performerId;

    /**
     * 待办接收人
     */
    private String performerName;

    /**
     * 来源人 id
     */
    private String prePerformerId;

    /**
     * 来源人
     */
    private String prePerformerName;

    /**
     * 经办人 id
     */
    private String preAgentPerformerId;

    /**
     * 经办人
     */
    private String preAgentPerformerName;

    /**
     * 来源人类型
     */
    private Integer prePerformerType;

    /**
     * 阅读次数
     */
    private Integer readCount;

    /**
     * 开始时间
     */
    private String startTime;

    /**
     * 到期日
     */
    private String planEndTime;

    /**
     * 结束日期
     */
    private String endTime;

    /**
     * 剩余小时
     */
    private String remainTime;

    /**
     * 逾期天数
     */
    private String overdueDate;

    /**
     * backlog下属工作项
     */
    private List<Map<String, Object>> workitemList;

    /**
     * 驱动流程的动作Id
     */
    private String finishedActionId;

    /**
     * 驱动流程是否完成
     */
    private boolean closed;

    /**
     * BPM 人工签核系统签核反馈信息
     */
    private String bpmSignReason;

    /**
     * 项目管理待办 id
     */
    private Long ptmBacklogId;
    /**
     * 项目管理工作项 id
     */
    private Long ptmWorkItemId;

    /**
     * 合并待办标识
     */
    private Boolean merge;

    /**
     * 计划时间范围
     */
    private LocalDateTime planEndTimeMin;
    /**
     * Upper end of the planned time range, paired with planEndTimeMin.
     */
    private LocalDateTime planEndTimeMax;
}
