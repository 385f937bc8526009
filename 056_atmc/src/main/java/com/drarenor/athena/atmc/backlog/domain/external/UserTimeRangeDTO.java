/*
 * Query holding begin and end dates as strings, plus a list of user ids.
 */
package com.drarenor.athena.atmc.backlog.domain.external;

import lombok.Data;

import java.util.List;

/**
 * UserTimeRangeDTO
 */
@Data
public class UserTimeRangeDTO {
    private String beginDate;
    private String endDate;
    private List<String> userIds;
}
