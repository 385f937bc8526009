/*
 * Spring component that handles data-pulling actions given as a map: metadata comes from a new
 * DataPullingActionMetadataGenerator, while the execution DTO is built inline from the map.
 */
package com.drarenor.athena.kmservice.action.metadata;

import com.drarenor.athena.kmservice.action.execution.model.ActionDefinitionDTO;
import com.drarenor.athena.kmservice.action.execution.model.ActionExecutionDTO;
import com.drarenor.athena.kmservice.action.execution.model.ActionTypeEnum;
import com.drarenor.athena.kmservice.action.execution.model.TransformActionExecutionDTO;

import java.util.Map;

import org.springframework.stereotype.Component;

@Component
public class DataPullingActionHandlerImpl implements ActionHandler<Map<String, Object>>{

    @Override
    public ActionDefinitionDTO processMetadata(Map<String, Object> actionMatched) throws Exception {
        // A new generator is created on every call, so no state carries over between calls.
        ActionDefinitionDTO definitionDTO = new DataPullingActionMetadataGenerator().Generate(actionMatched);
        return definitionDTO;
    }

    @Override
    public ActionExecutionDTO processExecution(Map<String, Object> actionMatched) throws Exception {
        // Uses the same transform execution DTO class as the SQL handler, and only the PULL_DATA
        // type tells the two apart; actionId must be present and non-null, or toString throws.
        TransformActionExecutionDTO executionDTO = new TransformActionExecutionDTO();
        executionDTO.setActionId(actionMatched.get("actionId").toString());
        executionDTO.setType(ActionTypeEnum.PULL_DATA);
        return executionDTO;
    }
    @Override
    public String getActionLabel() {
        return "DataPullingAction";
    }
}
