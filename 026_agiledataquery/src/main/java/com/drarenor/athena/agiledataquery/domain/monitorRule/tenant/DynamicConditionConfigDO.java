/*
 * A node carries a left/op/right comparison with the value type of each side and a condition type.
 * items nests child conditions of the same type, so conditions form a tree.
 */
package com.drarenor.athena.agiledataquery.domain.monitorRule.tenant;

import java.util.List;
import lombok.Data;

@Data
public class DynamicConditionConfigDO {

    private ConditionValueTypeEnum rightValueType;

    private String op;

    private String left;

    private Object right;

    private ConditionValueTypeEnum leftValueType;

    private List<DynamicConditionConfigDO> items;

    private DynamicConditionTypeEnum type;
}
