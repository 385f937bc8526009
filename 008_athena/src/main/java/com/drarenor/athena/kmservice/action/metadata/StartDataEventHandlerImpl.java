/*
 * Spring component for starting data events: metadata is delegated to
 * StartDataEventActionMetadataGenerator, and the execution DTO records the action id and a forEach
 * flag read from the split entry.
 */
package com.drarenor.athena.kmservice.action.metadata;

import com.drarenor.athena.kmservice.action.execution.model.ActionDefinitionDTO;
import com.drarenor.athena.kmservice.action.execution.model.ActionExecutionDTO;
import com.drarenor.athena.kmservice.action.execution.model.ActionTypeEnum;
import com.drarenor.athena.kmservice.action.execution.model.StartDataEventActionExecutionDTO;

import java.util.Map;

import org.springframework.stereotype.Component;

@Component
public class StartDataEventHandlerImpl implements ActionHandler<Map<String, Object>> {

    @Override
    public ActionDefinitionDTO processMetadata(Map<String, Object> actionMatched) throws Exception {
        // A new generator is created on every call.
        ActionDefinitionDTO definitionDTO = new StartDataEventActionMetadataGenerator().Generate(actionMatched);
        return definitionDTO;
    }

    @Override
    public ActionExecutionDTO processExecution(Map<String, Object> actionMatched) throws Exception {
        StartDataEventActionExecutionDTO executionDTO = new StartDataEventActionExecutionDTO();
        // actionId must be present and non-null.
        executionDTO.setActionId(actionMatched.get("actionId").toString());
        // A missing split key yields false; a value that is present must be a Boolean object
        // because it is cast, so a string "true" throws ClassCastException.
        executionDTO.setForEach((Boolean)actionMatched.getOrDefault("split",false));
        executionDTO.setType(ActionTypeEnum.START_DATAEVENT);
        return executionDTO;
    }

    @Override
    public String getActionLabel() {
        return "StartDataEventAction";
    }
}
