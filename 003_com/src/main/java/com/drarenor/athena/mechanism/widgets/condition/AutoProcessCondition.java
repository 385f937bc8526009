package com.drarenor.athena.mechanism.widgets.condition;

import com.drarenor.athena.mechanism.common.MechanismVariable;
import java.util.Collection;
import lombok.Data;

@Data
public class AutoProcessCondition {

    private Collection conditions;

    private MechanismVariable field;
}
