package com.drarenor.athena.mechanism.widgets.plan;

import com.drarenor.athena.mechanism.widgets.config.MechanismConditionConfig;
import java.util.List;
import lombok.Data;

@Data
public class LimitTaskActionPlan {

    private List<MechanismConditionConfig> conditions;

    private Object type;

    private Object validateType;

    private String actionType;
}
