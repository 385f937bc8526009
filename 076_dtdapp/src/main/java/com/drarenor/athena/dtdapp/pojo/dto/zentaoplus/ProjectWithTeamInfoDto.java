/*
 * Flat row pairing a project with one team member: the project's id, name, status and dates, the
 * member's account, name and role, and the estimate and consumed figures. Primitive fields read 0
 * when unset.
 */
package com.drarenor.athena.dtdapp.pojo.dto.zentaoplus;

import lombok.Data;

@Data
public class ProjectWithTeamInfoDto {
    private int projectId;
    private String projectName;
    private String status;
    private String begin;
    private String end;
    private String account;
    private String userName;
    private String role;
    private double estimate;
    private double consumed;
}
