/*
 * Lombok data object for one team member, tied to its team by teamId; isOwner is a Boolean, so it
 * may be null as well as true or false.
 */
package com.drarenor.athena.atmc.calendar.model;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * CalendarTeamMemberDTO
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class CalendarTeamMemberDTO {
    private Long sid;
    private String empName;
    private String empId;
    private Long teamId;
    private String userId;
    private String userName;
    private Long id;
    private Boolean isOwner;
}
