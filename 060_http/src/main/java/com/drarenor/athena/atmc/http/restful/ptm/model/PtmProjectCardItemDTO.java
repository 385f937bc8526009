/*
 * Describes one project card item as a Lombok bean: its names, times and person in charge, the
 * backlog records it holds, a set of counters and three flags. The counters are carried as given
 * and are not checked against the size of the backlogs list.
 */
package com.drarenor.athena.atmc.http.restful.ptm.model;

import lombok.Data;

import java.time.LocalDateTime;
import java.util.List;

/**
 * PtmProjectCardItemDTO
 */
@Data
public class PtmProjectCardItemDTO {
    /**
     * Each entry is a full PtmBacklogRecordDTO; the list may be null or empty.
     */
    private List<PtmBacklogRecordDTO> backlogs;
    private Long id;
    private String projectName;
    private String projectWithName;
    private LocalDateTime startTime;
    private LocalDateTime endTime;
    private LocalDateTime createTime;
    private Integer backlogCount;
    private Integer emergencyProjectCount;
    private Integer projectCount;
    private Integer projectFinishedCount;
    private String personInCharge;
    private String personInChargeName;
    private String projectDefName;
    private String projectDefWithName;
    private String projectDefCode;
    private String projectDefPattern;
    private String engineType;
    /**
     * The reassign, handover and interrupt flags are boxed Boolean, so null is possible alongside
     * true and false.
     */
    private Boolean reassign;
    private Boolean handover;
    private Boolean interrupt;
    private String oldPerformerId;
    private String oldPerformerName;
    private String mergeData;
}
