/*
 * Creates a PULL_DATA definition without reading anything from the query row, so any map, even an
 * empty one, yields the same bare DTO.
 */
package com.drarenor.athena.kmservice.action.metadata;

import com.drarenor.athena.kmservice.action.execution.model.ActionDefinitionDTO;
import com.drarenor.athena.kmservice.action.execution.model.ActionTypeEnum;
import com.drarenor.athena.kmservice.action.execution.model.DataPullingActionDefinitionDTO;

import java.util.Map;

public class DataPullingActionMetadataGenerator extends ActionMetadataGeneratorBase {
    @Override
    protected ActionDefinitionDTO CreateInstance(Map<String, Object> actionQueryResult) {
        // All other definition fields stay at their defaults.
        DataPullingActionDefinitionDTO metadataDTO = new DataPullingActionDefinitionDTO();
        metadataDTO.setType(ActionTypeEnum.PULL_DATA);
        return metadataDTO;
    }
}
