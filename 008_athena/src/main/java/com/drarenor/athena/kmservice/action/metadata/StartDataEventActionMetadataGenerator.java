/*
 * Builds a START_DATAEVENT definition that carries the data event id from the query row.
 */
package com.drarenor.athena.kmservice.action.metadata;

import com.drarenor.athena.kmservice.action.execution.model.ActionDefinitionDTO;
import com.drarenor.athena.kmservice.action.execution.model.ActionTypeEnum;
import com.drarenor.athena.kmservice.action.execution.model.StartDataEventActionDefinitionDTO;

import java.util.Map;

public class StartDataEventActionMetadataGenerator extends ActionMetadataGeneratorBase {
    @Override
    protected ActionDefinitionDTO CreateInstance(Map<String, Object> actionQueryResult) {
        StartDataEventActionDefinitionDTO metadataDTO = new StartDataEventActionDefinitionDTO();
        metadataDTO.setType(ActionTypeEnum.START_DATAEVENT);
        // dataEventId is required; a missing or null value makes toString throw
        // NullPointerException, so no definition is returned.
        metadataDTO.setDataEventId(actionQueryResult.get("dataEventId").toString());
        return metadataDTO;
    }
}
