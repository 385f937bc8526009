/*
 * Per-user row of a project team: role, planned and actual dates, and estimated and consumed
 * hours, exposed through getters only.
 */
package com.drarenor.athena.dtdapp.pojo.dto.zentaoplus;

import lombok.Getter;

@Getter
public class ProjectTeamDetailDto {
    private int projectId;
    private String projectName;
    private int userId;
    private String userName;
    private String role;
    private String started;
    private String ended;
    private double estimate;
    private String realStarted;
    private String realEnded;
    private double consumed;
}
