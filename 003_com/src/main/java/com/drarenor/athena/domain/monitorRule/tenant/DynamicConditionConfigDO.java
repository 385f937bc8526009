/*
 * Tenant-level condition tree node: items nests further nodes, while op, type and the two
 * ConditionValueTypeEnum fields describe one comparison. Left is always a String, but right is
 * typed as Object, so a right-hand value may be any deserialized shape and must be checked before
 * use.
 */
package com.drarenor.athena.domain.monitorRule.tenant;

import com.drarenor.athena.mechanism.common.MechanismVariable;
import java.util.List;
import lombok.Data;

@Data
public class DynamicConditionConfigDO {

    private ConditionValueTypeEnum rightValueType;

    private ConditionOperatorTypeEnum op;

    private String left;

    private Object right;

    private ConditionValueTypeEnum leftValueType;

    private List<DynamicConditionConfigDO> items;

    private DynamicConditionTypeEnum type;
}
