/*
 * Groups a SolvePlan, a Language and an ActivitySet; equals and hashCode compare these three
 * fields.
 */
package com.drarenor.athena.agiledataquery.domain.activity;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

@Data
@ToString
@EqualsAndHashCode(callSuper = false)
public class SolvePlanData {
    private SolvePlan solvePlan;
    private Language language;
    private ActivitySet activitySet;
}
