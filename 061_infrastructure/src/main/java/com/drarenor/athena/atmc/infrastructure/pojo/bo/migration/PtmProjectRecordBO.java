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
    private String id;
    private Long projectCardId;
    private String projectDefCode;
    private String traceId;
    private String data;
    private String personInCharge;
    private String tenantId;
    private String processSerialNumber;
    private String sourceIds;
    private String projectName;
    private String projectDefName;
    private String startTime;
    private String endTime;
    private Integer emergency;
    private String personInChargeName;
    private String engine;
    private String state;
    private Boolean importance;
    private String createTime;
    private String dueDateName;
    private String dueDate;
    private String sourceName;
    private String businessUnit;
    private String createdTime;
}
