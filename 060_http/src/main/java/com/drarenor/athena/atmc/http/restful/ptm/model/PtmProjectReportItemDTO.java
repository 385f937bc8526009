/*
 * Pairs one task, by its numeric taskId, name and definition code, with a string id and a process
 * serial number.
 */
package com.drarenor.athena.atmc.http.restful.ptm.model;

import lombok.Data;

/**
 * PtmProjectReportItemDTO
 */
@Data
public class PtmProjectReportItemDTO {
    private Long taskId;
    private String taskName;
    private String id;
    private String processSerialNumber;
    private String taskDefCode;
}
