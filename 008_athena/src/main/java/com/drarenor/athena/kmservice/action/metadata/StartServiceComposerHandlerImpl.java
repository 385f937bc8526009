/*
 * Handles matches whose label is Neo4jConstants.LABEL_START_SERVICE_COMPOSER_ACTION. Metadata
 * comes from the service-composer generator; execution yields a START_SERVICECOMPOSER DTO with
 * only the action id, leaving locale unset.
 */
package com.drarenor.athena.kmservice.action.metadata;

import com.drarenor.athena.kmservice.action.execution.model.ActionDefinitionDTO;
import com.drarenor.athena.kmservice.action.execution.model.ActionExecutionDTO;
import com.drarenor.athena.kmservice.action.execution.model.ActionTypeEnum;
import com.drarenor.athena.kmservice.action.execution.model.StartServiceComposerActionExecutionDTO;
import com.drarenor.athena.kmservice.common.Neo4jConstants;

import java.util.Map;

import org.springframework.stereotype.Component;

/**
 * 发起服务编排 action 的解析类
 */
@Component
public class StartServiceComposerHandlerImpl implements ActionHandler<Map<String, Object>> {

    @Override
    public ActionDefinitionDTO processMetadata(Map<String, Object> actionMatched) {
        return new StartServiceComposerActionMetadataGenerator().Generate(actionMatched);
    }

    @Override
    public ActionExecutionDTO processExecution(Map<String, Object> actionMatched) {
        StartServiceComposerActionExecutionDTO executionDTO = new StartServiceComposerActionExecutionDTO();
        // A match without actionId throws NullPointerException.
        executionDTO.setActionId(actionMatched.get("actionId").toString());
        executionDTO.setType(ActionTypeEnum.START_SERVICECOMPOSER);
        return executionDTO;
    }

    @Override
    public String getActionLabel() {
        return Neo4jConstants.LABEL_START_SERVICE_COMPOSER_ACTION;
    }
}
