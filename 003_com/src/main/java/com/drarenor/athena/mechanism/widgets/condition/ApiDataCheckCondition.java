/*
 * A Widget that holds an execution mode string, a RuleContent template and a deprecated flag that
 * starts as false.
 */
package com.drarenor.athena.mechanism.widgets.condition;

import com.drarenor.athena.mechanism.widgets.Widget;
import com.drarenor.athena.mechanism.widgets.config.RuleContent;
import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * With callSuper false, equals and hashCode ignore inherited Widget fields.
 */
@EqualsAndHashCode(callSuper = false)
@Data
public class ApiDataCheckCondition extends Widget {
    /**
     * 執行方式
     */
    private String performerType;

    /**
     * 規則模版
     */
    private RuleContent templateRuleContent;

    /**
     * 是否啟用條件
     */
    @Deprecated
    private Boolean conditionPatch = false;
}
