package com.drarenor.athena.atmc.http.restful.ptm.model;

import lombok.Data;

import java.time.LocalDateTime;
import java.util.List;

/**
 * PtmProjectCardItemDTO
 */
@Data
public class PtmProjectCardItemDTO {
    private List<PtmBacklogRecordDTO> backlogs;
    private String id;
    private String projectName;
    private String projectWithName;
    private String startTime;
    private String endTime;
    private String createTime;
    private String backlogCount;
    private String emergencyProjectCount;
    private String projectCount;
    private String projectFinishedCount;
    private String personInCharge;
    private String personInChargeName;
    private String projectDefName;
    private String projectDefWithName;
    private String projectDefCode;
    private String projectDefPattern;
    private String engineType;
    private String reassign;
    private String handover;
    private String interrupt;
    private String oldPerformerId;
    private String oldPerformerName;
    private String mergeData;
}
