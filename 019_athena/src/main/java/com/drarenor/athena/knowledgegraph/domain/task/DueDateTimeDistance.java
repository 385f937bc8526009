/*
 * Describes a due-date time distance; every part, including count, is a string.
 */
package com.drarenor.athena.knowledgegraph.domain.task;

import lombok.Data;

@Data
public class DueDateTimeDistance {

    private String type;

    private String startDate;

    private String timeDistanceBegin;

    private String count;

    private String format;
}
