/*
 * Holds one task's display, timing and approval fields as a mutable bean with no logic of its own,
 * so callers set and read every value.
 */
package com.drarenor.athena.uibot.domain;

import com.drarenor.athena.uibot.support.atmc.domain.BpmActivityStepDTO;
import com.drarenor.athena.uibot.support.atmc.domain.BpmActivityWorkitem;
import lombok.Data;

import java.time.LocalDateTime;
import java.util.List;
import java.util.Map;

@Data
public class TaskData {
    private LocalDateTime taskStartTime;
    /**
     * Kept as a String while taskStartTime and taskEndTime are LocalDateTime, so callers format or
     * parse it themselves.
     */
    private String taskDueDate;
    private String taskDueDateName;
    private List<Object> taskSourceIds;
    private String taskSourceName;
    private String endTime;
    private String name;
    private String remainTime;
    private String approvalState;
    private Long id;
    /**
     * Boxed Boolean, so null is possible and differs from false.
     */
    private Boolean isEmergency;
    private String title;
    private String description;
    private String subDescription;
    private String subName;
    private LocalDateTime taskEndTime;
    private String taskName;
    private List<BpmActivityStepDTO> steps;
    private String taskSupplier;
    private Map<String, Object> reassign;
    private Integer readCount;
    private String overdueDate;
    private String approvalMessage;
    private String bpmSignReason;
    //扩展栏位
    private Map<String, Object> extendedFields;
    //项目名称
    private String programme;
    //发起员工
    private String initiator;
    //流程流水号
    private String processSerialNumber;
    private String workitemId;
    private LocalDateTime processCreateTime;
    private List<String> eocName;
    private BpmActivityWorkitem approvalInfo;
    private Boolean merge;
    private LocalDateTime planEndTimeMin;
    private LocalDateTime planEndTimeMax;
    /**
     * Typed as Object, so readers must cast it.
     */
    private Object deriveMainTask;
}
