/*
 * Full task card for the backlog view: backlog, task and activity ids; display names; card config
 * with raw group, order, label and column data; start, end and project times; owner, tenant and
 * app details; and flags named for add-task, reassign, re-execute and recall.
 */
package com.drarenor.athena.atmc.common.domain.backlog;

import com.drarenor.athena.atmc.common.domain.backlog.CardConfigDTO;
import com.drarenor.athena.atmc.common.domain.ptm.model.PtmMqOperation;
import lombok.Data;

import java.time.LocalDateTime;
import java.util.List;
import java.util.Map;

/**
 * TaskCardDTO
 */
@Data
public class TaskCardDTO {
    private Long backlogId;
    private String tmActivityId;
    private String businessMessageSourceMethod;
    private Map<String, List<String>> businessMessage;
    private List<CardConfigDTO> cardConfig;
    /**
     * Group, order, labels and columns use raw types, so the compiler does not check their
     * contents.
     */
    private Map group;
    private List labels;
    private List columns;
    private String tmTaskId;
    private boolean pinning;
    private boolean reAssignAble;
    private LocalDateTime startTime;
    private LocalDateTime endTime;
    private boolean hasAppPermission;
    private String targetTenantId;
    private String tenantId;
    private String ownerUserId;
    /**
     * Boxed, so it can be null, unlike the primitive flags that default to false; Lombok names its
     * getter getIsOwner.
     */
    private Boolean isOwner;
    private Long groupId;
    private boolean overdue;
    private Integer readCount;
    private String withName;
    private String tmActivityWithName;
    private String name;
    private String tmActivityName;
    private Map order;
    private boolean addTask;
    private boolean reassign;
    private boolean reexecute;
    private boolean recall;
    private String approvalStateCode;
    private String appCode;
    private String appName;
    private String oldPerformerId;
    private String oldPerformerName;
    private LocalDateTime createTime;
    private LocalDateTime projectStartTime;
    private LocalDateTime projectEndTime;
}
