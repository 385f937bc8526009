/*
 * Rule content that holds only its trigger; ReminderPlan carries one.
 */
package com.drarenor.athena.mechanism.widgets.config;

import lombok.Data;

@Data
public class RuleContent {

    private RuleTrigger trigger;
}
