/*
 * Spring component for SQL actions: metadata is delegated to SQLActionMetadataGenerator, and
 * execution yields a transform execution DTO typed SQL.
 */
package com.drarenor.athena.kmservice.action.metadata;

import com.drarenor.athena.kmservice.action.execution.model.ActionDefinitionDTO;
import com.drarenor.athena.kmservice.action.execution.model.ActionExecutionDTO;
import com.drarenor.athena.kmservice.action.execution.model.ActionTypeEnum;
import com.drarenor.athena.kmservice.action.execution.model.TransformActionExecutionDTO;

import java.util.Map;

import org.springframework.stereotype.Component;

/**
 * SQL action 的解析类
 */
@Component
public class SQLActionHandlerImpl implements ActionHandler<Map<String,Object>> {

    /**
     * Unlike the other handlers, neither method here declares throws Exception, so the generator
     * call must throw no checked exception.
     */
    @Override
    public ActionDefinitionDTO processMetadata(Map<String, Object> actionMatched) {
        ActionDefinitionDTO definitionDTO = new SQLActionMetadataGenerator().Generate(actionMatched);
        return definitionDTO;
    }

    @Override
    public ActionExecutionDTO processExecution(Map<String, Object> actionMatched) {
        // This is the same DTO class the data-pulling handler uses; the SQL type is what tells
        // them apart, and actionId must be non-null.
        TransformActionExecutionDTO executionDTO = new TransformActionExecutionDTO();
        executionDTO.setActionId(actionMatched.get("actionId").toString());
        executionDTO.setType(ActionTypeEnum.SQL);
        return executionDTO;
    }

    @Override
    public String getActionLabel() {
        return "SQLAction";
    }
}
