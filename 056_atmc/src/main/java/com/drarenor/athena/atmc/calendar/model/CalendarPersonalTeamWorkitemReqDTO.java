/*
 * Holds a personal calendar work item query: time range, completion flag, search key, user ids,
 * client id, and paging whose field initializers give page 1, size 50.
 */
package com.drarenor.athena.atmc.calendar.model;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Getter
@Setter
@NoArgsConstructor
@AllArgsConstructor
@Builder
public class CalendarPersonalTeamWorkitemReqDTO  {
    private String startTime;

    private String endTime;

    private Boolean completed;

    private String searchKey;

    private List<String> userIdList;

    private String clientId;

    private Integer pageNum = 1;

    private  Integer pageSize = 50;
}
