/*
 * Condition config node that can nest further nodes in items, and otherwise holds left and right
 * operands with their value types, a condition type and an operator.
 */
package com.drarenor.athena.datamap.povo.monitorrule;

import com.drarenor.athena.kg.monitorRule.ConditionOperatorTypeEnum;
import com.drarenor.athena.kg.monitorRule.DynamicConditionTypeEnum;
import java.util.List;
import lombok.Data;

@Data
public class DynamicConditionConfigDO {

    private List<DynamicConditionConfigDO> items;

    private DynamicConditionTypeEnum type;

    private ConditionValueTypeEnum rightValueType;

    private ConditionOperatorTypeEnum op;

    private String left;

    private Object right;

    private ConditionValueTypeEnum leftValueType;
}
