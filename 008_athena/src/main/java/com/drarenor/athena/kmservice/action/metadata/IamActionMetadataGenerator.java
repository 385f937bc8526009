/*
 * Builds an IAM definition whose url comes from the row's relativeUrl key rather than url; that
 * key must be non-null, or toString throws NullPointerException.
 */
package com.drarenor.athena.kmservice.action.metadata;

import com.drarenor.athena.kmservice.action.execution.model.ActionDefinitionDTO;
import com.drarenor.athena.kmservice.action.execution.model.ActionTypeEnum;
import com.drarenor.athena.kmservice.action.execution.model.IamActionDefinitionDTO;

import java.util.Map;

public class IamActionMetadataGenerator extends ActionMetadataGeneratorBase {
    @Override
    protected ActionDefinitionDTO CreateInstance(Map<String, Object> actionQueryResult) {
        IamActionDefinitionDTO metadataDTO = new IamActionDefinitionDTO();
        metadataDTO.setUrl(actionQueryResult.get("relativeUrl").toString());
        // No method is set, unlike the ATHENA and EOC generators.
        metadataDTO.setType(ActionTypeEnum.IAM);
        return metadataDTO;
    }
}
