/*
 * Plain Lombok bean that groups codes, task-activity requests, an eocInfo map and a page code.
 */
package com.drarenor.athena.knowledgegraph.service.model;

import lombok.Data;

import java.util.List;
import java.util.Map;

@Data
public class BatchRequest {
    private List<String> codes;

    private List<TaskActivityReq> taskAndActivities;

    private Map<String, Object> eocInfo;

    private String pageCode;
}
