/*
 * Builds a process-start definition, choosing between a service-composition start and a task start
 * from the isServiceComposition flag, then sets the process id and optional async flag on
 * whichever was chosen.
 */
package com.drarenor.athena.kmservice.action.metadata;

import com.drarenor.athena.kmservice.action.execution.model.ActionDefinitionDTO;
import com.drarenor.athena.kmservice.action.execution.model.ActionTypeEnum;
import com.drarenor.athena.kmservice.action.execution.model.StartProcessActionDefinitionDTO;
import com.drarenor.athena.kmservice.action.execution.model.StartTaskActionDefinitionDTO;

import java.util.Map;

import org.springframework.util.ObjectUtils;

public class StartProcessActionMetadataGenerator extends ActionMetadataGeneratorBase {
    @Override
    protected ActionDefinitionDTO CreateInstance(Map<String, Object> actionQueryResult) {
        StartProcessActionDefinitionDTO metadataDTO = new StartProcessActionDefinitionDTO();
        metadataDTO.setType(ActionTypeEnum.START_SC);
        // The DTO stays START_SC only when isServiceComposition is an explicit true; if it is
        // absent or false, a START_TASK DTO that requires taskId takes its place, and that DTO
        // then also receives processId.
        if (!actionQueryResult.containsKey("isServiceComposition") || !(Boolean) actionQueryResult.get("isServiceComposition")) {
            StartTaskActionDefinitionDTO startTaskActionDefinitionDTO = new StartTaskActionDefinitionDTO();
            startTaskActionDefinitionDTO.setTaskId(actionQueryResult.get("taskId").toString());
            startTaskActionDefinitionDTO.setType(ActionTypeEnum.START_TASK);
            metadataDTO = startTaskActionDefinitionDTO;
        }
        metadataDTO.setProcessId(actionQueryResult.get("processId").toString());
        // async is parsed from its string form, so Boolean true and "true" both work; a null or
        // empty value leaves it unset.
        if (!ObjectUtils.isEmpty(actionQueryResult.get("async"))) {
            metadataDTO.setAsync(Boolean.parseBoolean(String.valueOf(actionQueryResult.get("async"))));
        }
        return metadataDTO;
    }
}
