/*
 * Holds one trace entry for a task card with the same shape as PtmProjectCardITraceDTO, plus an
 * Integer directionState. The old and direction performers are each kept as an id and name pair.
 */
package com.drarenor.athena.atmc.http.restful.ptm.model;

import com.drarenor.athena.atmc.common.domain.ptm.model.PtmMqType;
import lombok.Data;

import java.time.LocalDateTime;

/**
 * PtmTaskCardITraceDTO
 */
@Data
public class PtmTaskCardITraceDTO {
    private Long id;
    private Integer type;
    private Integer directionState;
    private String oldPerformerId;
    private String oldPerformerName;
    private String directionPerformerId;
    private String directionPerformerName;
    private LocalDateTime createTime;
}
