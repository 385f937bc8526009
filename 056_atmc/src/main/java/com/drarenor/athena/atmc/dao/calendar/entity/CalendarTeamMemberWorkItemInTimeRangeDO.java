package com.drarenor.athena.atmc.dao.calendar.entity;

import lombok.Data;

/**
 * CalendarTeamMemberWorkItemInTimeRangeDO
 */
@Data
public class CalendarTeamMemberWorkItemInTimeRangeDO {

}
