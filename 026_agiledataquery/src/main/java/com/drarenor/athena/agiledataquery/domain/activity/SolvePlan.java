/*
 * Action subclass carrying a plan id, a TaskProblematicData and an ActivitySet; equality compares
 * only these three fields, not inherited Action ones.
 */
package com.drarenor.athena.agiledataquery.domain.activity;

import com.drarenor.athena.agiledataquery.domain.action.Action;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

@Data
@ToString
@EqualsAndHashCode(callSuper = false)
public class SolvePlan extends Action {
    private String planId;
    private TaskProblematicData troubleShoot;
    private ActivitySet instance;
}
