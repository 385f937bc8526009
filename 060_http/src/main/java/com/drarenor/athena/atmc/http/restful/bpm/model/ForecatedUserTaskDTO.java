package com.drarenor.athena.atmc.http.restful.bpm.model;

import lombok.Data;
import net.sf.json.JSONArray;

/**
 * @desc bpm module response body of forecast user task
 */
@Data
public class ForecatedUserTaskDTO {
    private String activityId;
    private String bpmActivityId;
    private String bpmActivityName;
    private String bpmnType;
    private Integer state;
    /**
     * Kept as a raw JSONArray, so its items have no fixed type.
     */
    private JSONArray workitemList;
}
