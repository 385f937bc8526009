/*
 * Flat Lombok holder for one backlog item that links the work item, project card, backlog, project
 * and task ids with the task definition fields, close state, sub-state, type and times.
 */
package com.drarenor.athena.atmc.infrastructure.pojo.bo.migration;

import com.alibaba.fastjson.JSONObject;
import com.drarenor.athena.atmc.common.domain.ptm.model.PtmMqType;
import lombok.Data;

import java.time.LocalDateTime;
import java.util.List;
import java.util.Map;

/**
 * PtmBacklogItemBO
 */
@Data
public class PtmBacklogItemBO {
    private Long workItemId;
    private Long projectCardId;
    private Long backlogId;
    private Long projectId;
    private Long taskId;
    private String bpmnType;
    private String taskDefPattern;
    private String taskDefCategory;
    private Boolean closed;
    private String taskDefName;
    private String taskDefCode;
    /**
     * Free-form payload keyed by field name; values stay untyped Objects.
     */
    private Map<String, Object> data;
    /**
     * Business unit as string-to-string pairs.
     */
    private Map<String, String> businessUnit;
    private LocalDateTime closedTime;
    private Integer subState;
    private Integer type;
    private String taskName;
    private LocalDateTime createTime;
    private LocalDateTime planEndTime;
}
