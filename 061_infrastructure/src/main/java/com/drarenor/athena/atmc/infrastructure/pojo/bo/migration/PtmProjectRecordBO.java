/*
 * Lombok holder for one project record: its ids, definition code and names, person in charge,
 * tenant, timing, urgency, importance and state, plus a free-form data map.
 */
package com.drarenor.athena.atmc.infrastructure.pojo.bo.migration;

import com.alibaba.fastjson.JSONObject;
import lombok.Data;

import java.time.LocalDateTime;
import java.util.Map;

/**
 * PtmProjectRecordBO
 */
@Data
public class PtmProjectRecordBO {
    private Long id;
    private Long projectCardId;
    private String projectDefCode;
    private String traceId;
    /**
     * Untyped payload map; each value keeps whatever type the source gave.
     */
    private Map<String, Object> data;
    private String personInCharge;
    private String tenantId;
    private String processSerialNumber;
    /**
     * Kept as one String, not as a list of ids.
     */
    private String sourceIds;
    private String projectName;
    private String projectDefName;
    private LocalDateTime startTime;
    private LocalDateTime endTime;
    private Integer emergency;
    private String personInChargeName;
    private String engine;
    private String state;
    private Boolean importance;
    private LocalDateTime createTime;
    private String dueDateName;
    private String dueDate;
    private String sourceName;
    /**
     * Here business unit is a single String, while PtmBacklogItemBO holds it as a map.
     */
    private String businessUnit;
    private LocalDateTime createdTime;
}
