/*
 * Spring component for IAM actions: metadata comes from IamActionMetadataGenerator, and the
 * execution DTO carries the allocation type and action id taken from the matched map.
 */
package com.drarenor.athena.kmservice.action.metadata;

import com.drarenor.athena.kmservice.action.execution.model.ActionDefinitionDTO;
import com.drarenor.athena.kmservice.action.execution.model.ActionExecutionDTO;
import com.drarenor.athena.kmservice.action.execution.model.ActionTypeEnum;
import com.drarenor.athena.kmservice.action.execution.model.IamActionExecutionDTO;

import java.util.Map;

import org.springframework.stereotype.Component;

@Component
public class IamActionHandlerImpl implements ActionHandler<Map<String, Object>> {
    @Override
    public ActionDefinitionDTO processMetadata(Map<String, Object> actionMatched) throws Exception {
        // A new generator is created for every call.
        ActionDefinitionDTO definitionDTO = new IamActionMetadataGenerator().Generate(actionMatched);
        return definitionDTO;
    }

    @Override
    public ActionExecutionDTO processExecution(Map<String, Object> actionMatched) throws Exception {
        IamActionExecutionDTO executionDTO = new IamActionExecutionDTO();
        // allocateType and actionId are both required; if either is missing, toString throws
        // NullPointerException before the DTO is returned.
        executionDTO.setAllocateType(actionMatched.get("allocateType").toString());
        executionDTO.setActionId(actionMatched.get("actionId").toString());
        // The IAM type matches the one the generator sets on the definition.
        executionDTO.setType(ActionTypeEnum.IAM);
        return executionDTO;
    }

    @Override
    public String getActionLabel() {
        return "IamAction";
    }
}
