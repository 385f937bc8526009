/*
 * Holds one backlog item's ids, task and project names and its performer; Lombok generates
 * accessors, equality and toString.
 */
package com.drarenor.athena.atmc.http.restful.ptm.model;

import lombok.Data;
import lombok.ToString;

@Data
@ToString
public class BacklogItemSimpleInfoDTO {
    private Long backlogId;
    private Long activityId;
    private String taskName;
    private String taskDefName;
    private String projectName;
    private String projectDefName;
    private String performerId;
    private String performerName;
}
