package com.drarenor.athena.mechanism.bo;

import com.drarenor.athena.domain.definition.UserDefinition;
import com.drarenor.athena.mechanism.common.MechanismAbility;
import com.drarenor.athena.mechanism.widgets.ActivityWidget;
import com.drarenor.athena.mechanism.widgets.SourceWidget;
import com.drarenor.athena.mechanism.widgets.assign.AdvancedUserDefinitionWidget;
import java.util.List;
import lombok.Data;

@Data
public class AssignAbilityBo extends MechanismAbility {

    private AdvancedUserDefinitionWidget advancedUserDefinitionWidget;

    private SourceWidget checkSource;

    private List<ActivityWidget> preActivities;

    private UserDefinition assignTo;
}
