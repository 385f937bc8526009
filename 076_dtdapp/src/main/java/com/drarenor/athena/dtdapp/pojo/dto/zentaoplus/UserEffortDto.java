/*
 * Read-only record of hours a user consumed on one task and project on a given date; getters only.
 */
package com.drarenor.athena.dtdapp.pojo.dto.zentaoplus;

import lombok.Getter;

@Getter
public class UserEffortDto {
    private int userId;
    private String userName;
    private String role;
    private String taskName;
    private int projectId;
    private String projectName;
    private String projectBegin;
    private String projectEnd;
    private String date;
    private double consumed;
}
