/*
 * Builds the EOC-typed definition from an action query row, copying its url and method as strings.
 */
package com.drarenor.athena.kmservice.action.metadata;

import com.drarenor.athena.kmservice.action.execution.model.ActionDefinitionDTO;
import com.drarenor.athena.kmservice.action.execution.model.ActionTypeEnum;
import com.drarenor.athena.kmservice.action.execution.model.EocActionDefinitionDTO;

import java.util.Map;

public class EocActionMetadataGenerator extends ActionMetadataGeneratorBase {
    @Override
    protected ActionDefinitionDTO CreateInstance(Map<String, Object> actionQueryResult) {
        EocActionDefinitionDTO metadataDTO = new EocActionDefinitionDTO();
        // Both url and method must be present and non-null, or toString throws
        // NullPointerException; unlike the ATHENA generator, no module is read.
        metadataDTO.setUrl(actionQueryResult.get("url").toString());
        metadataDTO.setMethod(actionQueryResult.get("method").toString());
        metadataDTO.setType(ActionTypeEnum.EOC);
        return metadataDTO;
    }
}
