/*
 * Carries task query request fields: flags, a pair of planned end date times, and lists of codes,
 * business keys and performer ids.
 */
package com.drarenor.athena.atmc.report.entity;

import lombok.Data;

import java.time.LocalDateTime;
import java.util.List;
import java.util.Map;

@Data
public class QueryTaskRequestDTO {

    /**
     * The Boolean fields are boxed, so each may be null as well as true or false.
     */
    private Boolean finished;

    private LocalDateTime beginPlanEndDate;

    private LocalDateTime endPlanEndDate;

    private Boolean overdue;

    private Boolean approval;

    private List<String> taskCodes;

    private List<String> appCodes;

    private List<Map> businessKeys;

    private List<String> performerIds;

}
