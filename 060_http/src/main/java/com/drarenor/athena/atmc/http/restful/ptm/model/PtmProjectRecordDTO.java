/*
 * Holds one project record as a Lombok bean. The id is a String, and data and businessUnit are
 * also plain strings, so any structure they carry must be parsed by the caller. The record also
 * keeps a proxy token and a trace id next to its times and names.
 */
package com.drarenor.athena.atmc.http.restful.ptm.model;

import com.alibaba.fastjson.JSONObject;
import lombok.Data;

import java.time.LocalDateTime;
import java.util.Map;

/**
 * PtmProjectRecordDTO
 */
@Data
public class PtmProjectRecordDTO {
    private String processSerialNumber;
    private String projectDefCode;
    private String personInCharge;
    private String personInChargeName;
    private String tenantId;
    private LocalDateTime startTime;
    private LocalDateTime endTime;
    private String projectName;
    private String sourceIds;
    private String proxyToken;
    private LocalDateTime createTime;
    private String traceId;
    private String eocName;
    private String data;
    private String id;
    private String businessUnit;
}
