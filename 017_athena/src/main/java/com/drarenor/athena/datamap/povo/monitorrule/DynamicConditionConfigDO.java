package com.drarenor.athena.datamap.povo.monitorrule;

import com.drarenor.athena.domain.monitorRule.tenant.ConditionValueTypeEnum;
import com.drarenor.athena.mechanism.common.MechanismVariable;
import java.util.List;
import lombok.Data;

@Data
public class DynamicConditionConfigDO {

    private List<DynamicConditionConfigDO> items;

    private String type;

    private ConditionValueTypeEnum rightValueType;

    private String op;

    private String left;

    private MechanismVariable right;

    private ConditionValueTypeEnum leftValueType;
}
