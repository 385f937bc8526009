/*
 * Creates the ESP definition with serviceName from the query result and type ESP, before the base
 * Generate adds the shared fields; a missing serviceName stays null.
 */
package com.drarenor.athena.kmservice.action.metadata;

import com.drarenor.athena.kmservice.action.execution.model.ActionDefinitionDTO;
import com.drarenor.athena.kmservice.action.execution.model.ActionTypeEnum;
import com.drarenor.athena.kmservice.action.execution.model.ESPActionDefinitionDTO;

import java.util.Map;

import org.apache.commons.collections.MapUtils;

public class EspActionMetadataGenerator extends ActionMetadataGeneratorBase {
    @Override
    protected ActionDefinitionDTO CreateInstance(Map<String, Object> actionQueryResult) {
        ESPActionDefinitionDTO metadataDTO = new ESPActionDefinitionDTO();
        metadataDTO.setServiceName(MapUtils.getString(actionQueryResult, "serviceName"));
        metadataDTO.setType(ActionTypeEnum.ESP);
        return metadataDTO;
    }
}
