/*
 * Base limit settings for plan widgets: rule content, a limit type and three flags, with
 * Lombok-made accessors and equality that skips PlanWidget fields.
 */
package com.drarenor.athena.mechanism.widgets.plan;

import com.drarenor.athena.mechanism.widgets.PlanWidget;
import com.drarenor.athena.mechanism.widgets.config.RuleContent;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;

@Data
@EqualsAndHashCode(callSuper = false)
@ToString
public class LimitPlan extends PlanWidget {

    @Getter
    private RuleContent ruleContent;

    @Getter
    private String limitType;

    /**
     * The flags are Boolean wrappers, so they start false, but a setter call can still make them
     * null.
     */
    @Getter
    private Boolean isRelationScript = false;

    @Getter
    private Boolean isAsync = false;

    @Getter
    @Deprecated //在自动单据中生效
    private Boolean conditionPatch = false;

}
