/*
 * A Lombok @Data holder that extends EventFlowMqDTO with fields for a BPM activity (SQL id, name,
 * plan end time, step-empty flag), its workitems, related users, tenant sid and name, plan,
 * business key, and the isExternal and needCreateTeam flags.
 */
package com.drarenor.athena.atmc.event;

import com.drarenor.athena.atmc.infrastructure.pojo.po.migration.BpmActivityWorkitem;

import java.time.LocalDateTime;
import java.util.List;

import lombok.Data;

@Data
public class EventFlowBacklogGroupDTO extends EventFlowMqDTO{

    private Long bpmActivitySqlId;

    private String tmActivityName;

    private LocalDateTime planEndTime;

    private Boolean isBpmActivityStepEmpty;

    private List<BpmActivityWorkitem> workitemList;

    private List<String> relatedUserList;

    private Integer isExternal;

    private String plan;

    private String tenantSid;

    private String tenantName;

    private String businessKey;

    private Boolean needCreateTeam;

}
