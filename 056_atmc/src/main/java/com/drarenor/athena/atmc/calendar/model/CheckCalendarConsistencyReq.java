/*
 * Names the team and the work item whose calendar consistency is checked.
 */
package com.drarenor.athena.atmc.calendar.model;

import lombok.Data;

@Data
public class CheckCalendarConsistencyReq {
    private Long teamId;

    private Long workItemId;
}
