/*
 * Reports whether a work item belongs to the team, plus member user ids.
 */
package com.drarenor.athena.atmc.calendar.model;

import java.util.List;

import lombok.Data;

@Data
public class CheckCalendarConsistencyResp {
    private Boolean itemBelongsToTeam;

    private List<String> teamMemberUserIds;
}
