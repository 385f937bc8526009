package com.drarenor.athena.mechanism.widgets.plan;

import com.drarenor.athena.mechanism.common.MechanismVariable;
import com.drarenor.athena.mechanism.widgets.condition.AutoProcessCondition;
import java.util.List;
import lombok.Data;

@Data
public class AutoProcessPlan {

    private Object ruleContent;

    private AutoProcessCondition parentParameter;

    private Boolean isAsync;

    private AutoProcessCondition subParameter;

    private Boolean isRelationScript;

    private Object limitType;

    private List<MechanismVariable> params;

    private Boolean conditionPatch;
}
