/*
 * Lombok data object for a calendar team, built through its builder or either constructor,
 * carrying admin and owner user ids and names, its member list and its calendar id.
 */
package com.drarenor.athena.atmc.calendar.model;

import com.drarenor.athena.atmc.calendar.model.CalendarTeamMemberDTO;
import com.drarenor.athena.atmc.common.domain.ptm.model.PtmMqOperation;
import com.drarenor.athena.atmc.common.domain.ptm.model.PtmMqType;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.util.List;

/**
 * CalendarTeamDTO
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class CalendarTeamDTO {
    private String adminUserId;
    private String adminUserName;
    private String ownerUserName;
    private String ownerUserId;
    private Long id;
    private String name;
    private List<CalendarTeamMemberDTO> members;
    private String description;
    private Long calendarId;
    /**
     * 0 marks the private team per CalendarUtil; null counts as not private.
     */
    private Integer type;
    private Boolean asDefault;
}
