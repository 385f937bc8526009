/*
 * Supplies a plain definition typed BMD_GENERAL; the base Generate fills every other field, so
 * this type adds no fields of its own.
 */
package com.drarenor.athena.kmservice.action.metadata;

import com.drarenor.athena.kmservice.action.execution.model.ActionDefinitionDTO;
import com.drarenor.athena.kmservice.action.execution.model.ActionTypeEnum;

import java.util.Map;

public class BmdGeneralActionMetadataGenerator extends ActionMetadataGeneratorBase {
    @Override
    protected ActionDefinitionDTO CreateInstance(Map<String, Object> actionQueryResult) {
        ActionDefinitionDTO metadataDTO = new ActionDefinitionDTO();
        metadataDTO.setType(ActionTypeEnum.BMD_GENERAL);
        return metadataDTO;
    }
}
