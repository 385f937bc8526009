/*
 * Builds the ATHENA-typed definition from an action query row, copying its url, method and module
 * values as strings.
 */
package com.drarenor.athena.kmservice.action.metadata;

import com.drarenor.athena.kmservice.action.execution.model.ActionDefinitionDTO;
import com.drarenor.athena.kmservice.action.execution.model.ActionTypeEnum;
import com.drarenor.athena.kmservice.action.execution.model.AthenaActionDefinitionDTO;

import java.util.Map;

public class AthenaActionMetadataGenerator extends ActionMetadataGeneratorBase {
    @Override
    protected ActionDefinitionDTO CreateInstance(Map<String, Object> actionQueryResult) {
        AthenaActionDefinitionDTO metadataDTO = new AthenaActionDefinitionDTO();
        // The url, method and module keys must all hold non-null values, because calling toString
        // on a missing entry throws NullPointerException.
        metadataDTO.setUrl(actionQueryResult.get("url").toString());
        metadataDTO.setMethod(actionQueryResult.get("method").toString());
        metadataDTO.setType(ActionTypeEnum.ATHENA);
        metadataDTO.setModule(actionQueryResult.get("module").toString());
        return metadataDTO;
    }
}
