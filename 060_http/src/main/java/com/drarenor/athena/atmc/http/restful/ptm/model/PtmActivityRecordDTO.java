/*
 * Holds one activity record as plain fields; Lombok's @Data generates getters, setters, equals,
 * hashCode and toString from every field declared here.
 */
package com.drarenor.athena.atmc.http.restful.ptm.model;

import lombok.Data;

/**
 * PtmActivityRecordDTO
 */
@Data
public class PtmActivityRecordDTO {
    private Long taskId;
    private Long projectId;
    private String bpmActivityUid;
    private String bpmnType;
    private String activityName;
    private String bpmActivityId;
    private String data;
    private String state;
    private String signReason;
    /**
     * id is a String while taskId and projectId are Long, so code must not compare them alike.
     */
    private String id;
    private String subState;
    private String bpmActivityName;
}
