/*
 * Lombok @Data holder linking a work item to its backlog, activity, template code and string-keyed
 * business-unit map.
 */
package com.drarenor.athena.atmc.http.restful.ptm.model;

import lombok.Data;

import java.util.Map;

@Data
public class PtmTaskWorkItemDTO {
    private Long backlogId;
    private Long id;
    private Long activityId;
    private String taskDefCode;
    private Map<String,String> businessUnit;
}
