/*
 * Builds a GET_VAR definition that holds the variable name and, when one is supplied, an eocLevel.
 */
package com.drarenor.athena.kmservice.action.metadata;

import com.drarenor.athena.kmservice.action.execution.model.ActionDefinitionDTO;
import com.drarenor.athena.kmservice.action.execution.model.ActionTypeEnum;
import com.drarenor.athena.kmservice.action.execution.model.GetMechanismVariableActionDefinitionDTO;

import java.util.Map;

import org.springframework.util.ObjectUtils;

public class GetMechanismVariableActionMetadataGenerator extends ActionMetadataGeneratorBase {
    @Override
    protected ActionDefinitionDTO CreateInstance(Map<String, Object> actionQueryResult) {
        GetMechanismVariableActionDefinitionDTO metadataDTO = new GetMechanismVariableActionDefinitionDTO();
        // variableName is required; a missing key makes toString throw NullPointerException.
        metadataDTO.setVariableName(actionQueryResult.get("variableName").toString());
        metadataDTO.setType(ActionTypeEnum.GET_VAR);
        // eocLevel is optional: a null or empty value, such as an empty string, leaves it unset,
        // while any other value is stringified, so an Integer 2 becomes "2".
        if (!ObjectUtils.isEmpty(actionQueryResult.get("eocLevel"))) {
            metadataDTO.setEocLevel(String.valueOf(actionQueryResult.get("eocLevel")));
        }
        return metadataDTO;
    }
}
