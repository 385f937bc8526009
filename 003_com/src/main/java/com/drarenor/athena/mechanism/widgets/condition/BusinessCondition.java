/*
 * A Widget that holds a list of MechanismConditionGroup entries and a deprecated flag that starts
 * as false.
 */
package com.drarenor.athena.mechanism.widgets.condition;

import com.drarenor.athena.mechanism.widgets.Widget;
import com.drarenor.athena.mechanism.widgets.config.MechanismConditionGroup;
import lombok.Data;
import lombok.EqualsAndHashCode;

import java.util.List;

/**
 * equals and hashCode skip Widget's fields and compare only groups and the flag.
 */
@Data
@EqualsAndHashCode(callSuper = false)
public class BusinessCondition extends Widget {

    /**
     * 分組
     */
    private List<MechanismConditionGroup> groups;

    /**
     * 是否啟用條件
     */
    @Deprecated
    private Boolean conditionPatch = false;
}
