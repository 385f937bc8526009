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
    private String id;
    private String name;
    private String members;
    private String description;
    private String calendarId;
    private String type;
    private boolean asDefault;
}
