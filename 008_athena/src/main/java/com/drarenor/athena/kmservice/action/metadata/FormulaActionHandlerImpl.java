/*
 * Handles formula actions. Metadata goes through FormulaActionMetadataGenerator; execution builds
 * a FORMULA execution DTO holding the action id, the expression and target read under
 * Neo4jConstants keys, and a forEach flag.
 */
package com.drarenor.athena.kmservice.action.metadata;

import com.drarenor.athena.kmservice.action.execution.model.ActionDefinitionDTO;
import com.drarenor.athena.kmservice.action.execution.model.ActionExecutionDTO;
import com.drarenor.athena.kmservice.action.execution.model.ActionTypeEnum;
import com.drarenor.athena.kmservice.action.execution.model.FormulaActionExecutionDTO;
import com.drarenor.athena.kmservice.common.Neo4jConstants;

import java.util.Map;

import org.apache.commons.collections.MapUtils;
import org.springframework.stereotype.Component;

/**
 * 公式计算 action 的解析类
 */
@Component
public class FormulaActionHandlerImpl implements ActionHandler<Map<String, Object>> {

    @Override
    public ActionDefinitionDTO processMetadata(Map<String, Object> actionMatched) {
        return new FormulaActionMetadataGenerator().Generate(actionMatched);
    }

    @Override
    public ActionExecutionDTO processExecution(Map<String, Object> actionMatched) {
        FormulaActionExecutionDTO executionDTO = new FormulaActionExecutionDTO();
        // A match without actionId throws NullPointerException.
        executionDTO.setActionId(actionMatched.get("actionId").toString());
        executionDTO.setExpression(MapUtils.getString(actionMatched, Neo4jConstants.PROPERTY_FORMULA_ACTION_EXPRESSION));
        executionDTO.setTarget(MapUtils.getString(actionMatched, Neo4jConstants.PROPERTY_FORMULA_ACTION_TARGET));
        // The split key sets forEach and defaults to false when absent; a key present with null
        // stays null, and a non-Boolean value throws ClassCastException.
        executionDTO.setForEach((Boolean) actionMatched.getOrDefault("split", false));
        executionDTO.setType(ActionTypeEnum.FORMULA);
        return executionDTO;
    }

    @Override
    public String getActionLabel() {
        // KmActionClient matches this constant against the action's labels.
        return Neo4jConstants.LABEL_FORMULA_ACTION;
    }
}
