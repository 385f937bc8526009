/*
 * Lombok data holder pairing a task code with an activity code.
 */
package com.drarenor.athena.knowledgegraph.service.model;

import lombok.Data;

@Data
public class TaskActivityReq {

    private String taskCode;

    private String activityCode;

}
