/*
 * Handles matches labelled EspAction. Metadata goes through EspActionMetadataGenerator, while
 * execution builds an ESP execution DTO typed ESP with the action id, serviceName and url taken
 * from the matched map.
 */
package com.drarenor.athena.kmservice.action.metadata;

import com.drarenor.athena.kmservice.action.execution.model.ActionDefinitionDTO;
import com.drarenor.athena.kmservice.action.execution.model.ActionExecutionDTO;
import com.drarenor.athena.kmservice.action.execution.model.ActionTypeEnum;
import com.drarenor.athena.kmservice.action.execution.model.ESPActionExecutionDTO;

import java.util.Map;

import org.apache.commons.collections.MapUtils;
import org.springframework.stereotype.Component;

@Component
public class EspActionHandlerImpl implements ActionHandler<Map<String, Object>> {
    @Override
    public ActionDefinitionDTO processMetadata(Map<String, Object> actionMatched) throws Exception {
        return new EspActionMetadataGenerator().Generate(actionMatched);
    }

    @Override
    public ActionExecutionDTO processExecution(Map<String, Object> actionMatched) throws Exception {
        ESPActionExecutionDTO executionDTO = new ESPActionExecutionDTO();
        // A missing actionId throws NullPointerException, while a missing serviceName or url just
        // leaves null, since MapUtils.getString returns null for absent keys.
        executionDTO.setActionId(actionMatched.get("actionId").toString());
        executionDTO.setType(ActionTypeEnum.ESP);
        // MapUtils.getString turns non-string values into text through toString.
        executionDTO.setServiceName(MapUtils.getString(actionMatched, "serviceName"));
        executionDTO.setUrl(MapUtils.getString(actionMatched, "url"));
        return executionDTO;
    }

    @Override
    public String getActionLabel() {
        return "EspAction";
    }
}
