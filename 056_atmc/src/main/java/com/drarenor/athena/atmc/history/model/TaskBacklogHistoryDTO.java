/*
 * Flat view of one historical task or backlog entry: definition name and code, summary, history
 * and search texts, type and state, start, end, closed and creation times, proxy, old and
 * direction performers, engine type, tenant and proxy token.
 */
package com.drarenor.athena.atmc.history.model;

import com.drarenor.athena.atmc.common.domain.ptm.model.PtmMqType;
import lombok.Data;

import java.time.LocalDateTime;
import java.util.List;
import java.util.Map;

/**
 * TaskBacklogHistoryDTO
 */
@Data
public class TaskBacklogHistoryDTO {
    private String defName;
    private String defCode;
    private String summary;
    private String historyMessage;
    private String searchMessage;
    private LocalDateTime endTime;
    private String name;
    private String backlogTaskName;
    private String type;
    private String state;
    private LocalDateTime closedTime;
    private LocalDateTime startTime;
    private Long id;
    private int sourceState;
    private int directionState;
    private String proxyUserId;
    /**
     * isProxy, sourceState and directionState are primitive ints, so unset values read 0, whereas
     * performerType is a nullable Integer.
     */
    private int isProxy;
    private String dataFrom;
    private Boolean merge;
    /**
     * itemTaskList is a raw List, so its element type is not checked at compile time.
     */
    private List itemTaskList;
    private String engineType;
    private Long taskId;
    private String proxyToken;
    private String tenantId;
    private String oldPerformerId;
    private String oldPerformerName;
    private String directionPerformerId;
    private String directionPerformerName;
    private LocalDateTime createTime;
    /**
     * planEndTimeMin and planEndTimeMax bound a range of planned end times.
     */
    private LocalDateTime planEndTimeMin;
    private LocalDateTime planEndTimeMax;
    private Integer performerType;
    private String proxyUserName;
    /**
     * Additional time values keyed by name, held untyped.
     */
    private Map<String,Object> extraTimeMap;
}
