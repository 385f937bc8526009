/*
 * Holds one reassignment record as mutable fields. Lombok generates the setters, equals, hashCode
 * and toString over all ten fields, while the getters are written by hand. Nothing validates or
 * defaults the values, so any field may be null.
 */
package com.drarenor.athena.atmc.http.restful.ptm.model;

import lombok.EqualsAndHashCode;
import lombok.Setter;
import lombok.ToString;

import java.time.LocalDateTime;

/**
 * 任务改派明细数据 DTO
 */
@ToString
@Setter
@EqualsAndHashCode
public class PtmRessignTrace {
    /**
     * Boxed Integer, so an unset category reads as null rather than zero.
     */
    private Integer category;
    private Long sourceId;
    private String operatorId;
    private String operatorName;
    private String fromPerformerId;
    private String fromPerformerName;
    private String toPerformerId;
    private String toPerformerName;
    private String comment;
    /**
     * A LocalDateTime carries no zone or offset.
     */
    private LocalDateTime reassignDate;

    public Integer getCategory() {
        return category;
    }

    public Long getSourceId() {
        return sourceId;
    }

    public String getOperatorId() {
        return operatorId;
    }

    public String getOperatorName() {
        return operatorName;
    }

    public String getFromPerformerId() {
        return fromPerformerId;
    }

    public String getFromPerformerName() {
        return fromPerformerName;
    }

    public String getToPerformerId() {
        return toPerformerId;
    }

    public String getToPerformerName() {
        return toPerformerName;
    }

    public String getComment() {
        return comment;
    }

    public LocalDateTime getReassignDate() {
        return reassignDate;
    }
}
