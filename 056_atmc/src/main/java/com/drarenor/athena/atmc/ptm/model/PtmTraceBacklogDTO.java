/*
 * Holds one trace record: the trace project's id, process serial number, data map and main and sub
 * state, plus the ids and data maps of the source project, task, activity, backlog and work item
 * it came from. Lombok generates the accessors, equality, builder and both constructors, with no
 * validation.
 */
package com.drarenor.athena.atmc.ptm.model;

import java.util.Map;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * The all-args constructor takes the fields in declaration order, so reordering them silently
 * changes positional calls; the builder sets by name and is unaffected.
 */
@Data
@AllArgsConstructor
@Builder
@NoArgsConstructor
public class PtmTraceBacklogDTO{

    /**
     * 追踪信息的ProjectId
     */
    private Long projectId;
    /**
     * 流程序号
     */
    private String processSerialNumber;
    /**
     * 追踪信息的ProjectData
     */
    private Map projectData;
    /**
     * 主状态
     */
    private Integer projectState;
    /**
     * 次要状态
     */
    private Integer projectSubState;
    /**
     * 源projectId
     */
    private Long originalProjectId;
    /**
     * taskId
     */
    private Long originalTaskId;
    /**
     * 源ActivityId
     */
    private Long originalActivityId;
    /**
     * 源BacklogId
     */
    private Long originalBacklogId;
    /**
     * 源WorkItemId
     */    
    private Long originalWorkItemId;
    /**
     * 源TaskData
     */    
    private Map originalTaskData;
    /**
     * 源任务StateData
     */    
    private Map originalTaskStateData;
}
