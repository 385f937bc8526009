/*
 * Describes a due-date distance with four strings: type, start date, count and format; count is a
 * string, not a number.
 */
package com.drarenor.athena.atmc.http.restful.thememap.model;

import com.drarenor.athena.atmc.common.domain.ptm.model.PtmMqType;
import lombok.Data;

/**
 * TmTaskDueDateTimeDistanceDTO
 */
@Data
public class TmTaskDueDateTimeDistanceDTO {
    private String type;
    private String startDate;
    private String count;
    private String format;
}
