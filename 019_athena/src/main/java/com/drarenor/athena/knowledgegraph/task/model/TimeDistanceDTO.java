/*
 * Describes a time distance by a type and an interval enum, with its begin and end kept as plain
 * strings.
 */
package com.drarenor.athena.knowledgegraph.task.model;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class TimeDistanceDTO {

    private TimeDistanceTypeEnum type;

    private String timeDistanceBegin;

    private String timeDistanceEnd;

    private TimeDistanceIntervalEnum interval;

}
