/*
 * Holds one task record as a Lombok bean. Its own id is a String while projectId is a Long;
 * businessUnit is kept as a plain string, and the definition code, pattern and category sit next
 * to the BPM fields.
 */
package com.drarenor.athena.atmc.http.restful.ptm.model;

import com.alibaba.fastjson.JSONObject;
import lombok.Data;

import java.time.LocalDateTime;
import java.util.Map;

/**
 * PtmTaskRecordDTO
 */
@Data
public class PtmTaskRecordDTO {
    private String id;
    private String taskDefCode;
    private String taskDefPattern;
    private String taskDefCategory;
    private String bpmnType;
    private String taskName;
    private LocalDateTime createTime;
    private LocalDateTime planEndTime;
    private String businessUnit;
    private String taskDefName;
    private String proxyToken;
    private String bpmTaskUid;
    private Long projectId;
}
