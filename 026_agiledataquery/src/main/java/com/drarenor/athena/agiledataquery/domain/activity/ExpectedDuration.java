/*
 * Lombok data holder; value is a primitive int that defaults to zero, while dueDateType is an
 * Integer that can stay null.
 */
package com.drarenor.athena.agiledataquery.domain.activity;

import com.drarenor.athena.agiledataquery.domain.definition.times.DueDateRule;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

@Data
@ToString
@EqualsAndHashCode
public class ExpectedDuration {
    private String type;
    private int value;
    private Integer dueDateType;
    private DueDateRule dueDateRule;
}
