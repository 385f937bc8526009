/*
 * A reminder's message text with the rule content that holds its trigger.
 */
package com.drarenor.athena.mechanism.widgets.plan;

import com.drarenor.athena.mechanism.widgets.config.RuleContent;
import lombok.Data;

@Data
public class ReminderPlan {

    private String message;

    private RuleContent ruleContent;
}
