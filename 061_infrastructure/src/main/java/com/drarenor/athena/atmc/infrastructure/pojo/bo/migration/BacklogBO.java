/*
 * Carries one backlog entry as a Lombok bean that can be built through a builder or through
 * no-argument and all-argument constructors. It keeps the theme map task and activity codes, the
 * performer, owner and owner-agent identities, state and read counters, and start and end times.
 * The summary layout appears both as a map and as two strings, and the agent begin and end dates
 * are strings, unlike the LocalDateTime start and end times. Every field is a boxed type or a
 * reference, so each may be null.
 */
package com.drarenor.athena.atmc.infrastructure.pojo.bo.migration;

import com.drarenor.athena.atmc.common.domain.ptm.model.PtmMqOperation;
import com.drarenor.athena.atmc.common.domain.ptm.model.PtmMqType;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.time.LocalDateTime;
import java.util.List;
import java.util.Map;

/**
 * BacklogBO
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class BacklogBO {
    private Long overdueWorkitemId;
    private String name;
    private String tmTaskId;
    private String tmActivityId;
    private String tmPattern;
    private String tmCategory;
    private List<Map<String,Object>> checkItems;
    private String operation;
    private Integer type;
    private Map<String,Object> summaryLayout;
    private List<Map<String,Object>> todoItems;
    private Map<String,Object> error;
    private Long id;
    private String summaryLayoutStr;
    private String historyMessage;
    private String bpmActivityId;
    private String summaryLayoutCacheText;
    private String dataFrom;
    private String ownerUserId;
    private Long workItemId;
    private String proxyToken;
    private Integer state;
    private Integer readCount;
    private String tenantId;
    private LocalDateTime startTime;
    private LocalDateTime endTime;
    private String performerId;
    private String performerName;
    private Boolean isOwner;
    private String tmActivityName;
    private String ownerUserName;
    private String ownerAgentUserId;
    private String ownerAgentUserName;
    private String subName;
    private String agentBeginDate;
    private String agentEndDate;
}
