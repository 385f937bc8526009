/*
 * Read-only row pairing a user and role with a task's project, start and end strings, and
 * estimated hours.
 */
package com.drarenor.athena.dtdapp.pojo.dto.zentaoplus;

import lombok.Getter;

@Getter
public class UserTaskEstimatedAndConsumedDto {
    private int userId;
    private String userName;
    private String role;
    private String taskName;
    private String projectName;
    private String started;
    private String ended;
    private double estimate;
}
