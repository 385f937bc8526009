/*
 * Row from selectUserFirstWorkInTimeRange: a performer, one of their work items and its start
 * time.
 */
package com.drarenor.athena.atmc.dao.calendar.entity;

import lombok.Data;

import java.time.LocalDateTime;

/**
 * CalendarTeamMemberWorkItemInTimeRangeDO
 */
@Data
public class CalendarTeamMemberWorkItemInTimeRangeDO {
    private String performerId;
    private Long workItemId;
    private LocalDateTime startTime;


}
