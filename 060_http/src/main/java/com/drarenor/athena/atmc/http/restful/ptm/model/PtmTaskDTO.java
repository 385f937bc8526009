/*
 * Pairs a task uid with a task code; Lombok @Data generates the accessors, equality and toString.
 */
package com.drarenor.athena.atmc.http.restful.ptm.model;

import lombok.Data;

@Data
public class PtmTaskDTO {
    private String taskUid;
    private String taskCode;
}
