/*
 * Carries the parameters for a team query about one to-do owner.
 */
package com.drarenor.athena.atmc.calendar.model;

import lombok.Data;

/**
 * The Boolean flags are boxed, so they stay null when unset.
 */
@Data
public class CalendarTeamQryReqDTO {

    //待办负责人
    private String userId;
    //查询负责人team
    private Boolean onlyOwnerTeam;
    //排除私人团队
    private Boolean excludePrivateTeam;

}
