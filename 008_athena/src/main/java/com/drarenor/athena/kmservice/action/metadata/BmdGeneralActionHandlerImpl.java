/*
 * Handler that KmActionClient picks for matches labelled BmdGeneralAction. Metadata comes from
 * BmdGeneralActionMetadataGenerator, and execution yields a transform execution DTO typed
 * BMD_GENERAL that carries only the action id.
 */
package com.drarenor.athena.kmservice.action.metadata;

import com.drarenor.athena.kmservice.action.execution.model.ActionDefinitionDTO;
import com.drarenor.athena.kmservice.action.execution.model.ActionExecutionDTO;
import com.drarenor.athena.kmservice.action.execution.model.ActionTypeEnum;
import com.drarenor.athena.kmservice.action.execution.model.TransformActionExecutionDTO;

import java.util.Map;

import org.springframework.stereotype.Component;

/**
 * BMD 通用 action 的解析类
 */
@Component
public class BmdGeneralActionHandlerImpl implements ActionHandler<Map<String,Object>> {

    @Override
    public ActionDefinitionDTO processMetadata(Map<String, Object> actionMatched) {
        return new BmdGeneralActionMetadataGenerator().Generate(actionMatched);
    }

    @Override
    public ActionExecutionDTO processExecution(Map<String, Object> actionMatched) {
        TransformActionExecutionDTO executionDTO = new TransformActionExecutionDTO();
        // A match without actionId throws NullPointerException here.
        executionDTO.setActionId(actionMatched.get("actionId").toString());
        executionDTO.setType(ActionTypeEnum.BMD_GENERAL);
        return executionDTO;
    }

    @Override
    public String getActionLabel() {
        // KmActionClient checks this label against the matched action's label list.
        return "BmdGeneralAction";
    }
}
