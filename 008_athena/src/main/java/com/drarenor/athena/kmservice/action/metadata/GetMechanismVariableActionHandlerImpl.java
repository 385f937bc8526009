/*
 * Spring component for actions that read a mechanism variable: metadata is delegated to
 * GetMechanismVariableActionMetadataGenerator, and the execution DTO is filled from the matched
 * action map.
 */
package com.drarenor.athena.kmservice.action.metadata;

import com.drarenor.athena.kmservice.action.execution.model.ActionDefinitionDTO;
import com.drarenor.athena.kmservice.action.execution.model.ActionExecutionDTO;
import com.drarenor.athena.kmservice.action.execution.model.ActionTypeEnum;
import com.drarenor.athena.kmservice.action.execution.model.GetMechanismVariableActionExecutionDTO;

import java.util.Map;

import org.springframework.stereotype.Component;

@Component
public class GetMechanismVariableActionHandlerImpl implements ActionHandler<Map<String, Object>> {
    @Override
    public ActionDefinitionDTO processMetadata(Map<String, Object> actionMatched) throws Exception {
        ActionDefinitionDTO definitionDTO = new GetMechanismVariableActionMetadataGenerator().Generate(actionMatched);
        return definitionDTO;
    }

    @Override
    public ActionExecutionDTO processExecution(Map<String, Object> actionMatched) throws Exception {
        GetMechanismVariableActionExecutionDTO executionDTO = new GetMechanismVariableActionExecutionDTO();
        // variableName and actionId must both be present and non-null; a missing key makes
        // toString throw NullPointerException.
        executionDTO.setVariableName(actionMatched.get("variableName").toString());
        executionDTO.setActionId(actionMatched.get("actionId").toString());
        // forEach is fixed to false here, whereas the data event handler derives it from the map's
        // split entry.
        executionDTO.setForEach(false);
        executionDTO.setType(ActionTypeEnum.GET_VAR);
        return executionDTO;
    }

    @Override
    public String getActionLabel() {
        return "GetMechanismVariableAction";
    }
}
