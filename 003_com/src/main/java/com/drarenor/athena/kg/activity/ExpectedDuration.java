/*
 * Holds an expected duration as a type and amount, plus an optional due-date type and rule.
 */
package com.drarenor.athena.kg.activity;

import com.drarenor.athena.domain.definition.times.DueDateRule;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Setter
@Getter
@ToString
@EqualsAndHashCode
public class ExpectedDuration {
    private String type;
    /**
     * This is a primitive int, so it defaults to 0, while dueDateType can be null.
     */
    private int value;
    private Integer dueDateType;
    private DueDateRule dueDateRule;
}
