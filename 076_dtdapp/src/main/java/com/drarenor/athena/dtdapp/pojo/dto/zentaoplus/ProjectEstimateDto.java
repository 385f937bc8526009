/*
 * Read-only holder of a project's planned and actual dates and hours; Lombok generates getters
 * only, no setters.
 */
package com.drarenor.athena.dtdapp.pojo.dto.zentaoplus;

import lombok.Getter;

@Getter
public class ProjectEstimateDto {
    private int projectId;
    private String projectName;
    private String started;
    private String ended;
    private double estimate;
    private String realStarted;
    private String realEnded;
    private double consumed;
}
