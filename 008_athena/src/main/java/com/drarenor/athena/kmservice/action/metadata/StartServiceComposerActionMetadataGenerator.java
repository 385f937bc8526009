/*
 * Builds a START_SERVICECOMPOSER definition in which both asyncComplete and serviceComposerId are
 * optional, so even an empty row yields a DTO.
 */
package com.drarenor.athena.kmservice.action.metadata;

import com.drarenor.athena.kmservice.action.execution.model.ActionDefinitionDTO;
import com.drarenor.athena.kmservice.action.execution.model.ActionTypeEnum;
import com.drarenor.athena.kmservice.action.execution.model.StartServiceComposerActionDefinitionDTO;

import java.util.Map;

public class StartServiceComposerActionMetadataGenerator extends ActionMetadataGeneratorBase {
    @Override
    protected ActionDefinitionDTO CreateInstance(Map<String, Object> actionQueryResult) {
        StartServiceComposerActionDefinitionDTO metadataDTO = new StartServiceComposerActionDefinitionDTO();
        metadataDTO.setType(ActionTypeEnum.START_SERVICECOMPOSER);
        // asyncComplete is parsed from toString, so "true" in any letter case gives true and any
        // other text gives false; when the key is absent, the field keeps its false default.
        if (null != actionQueryResult.get("asyncComplete")) {
            metadataDTO.setAsyncComplete(Boolean.parseBoolean(actionQueryResult.get("asyncComplete").toString()));
        }
        // serviceComposerId stays null when absent.
        if (null != actionQueryResult.get("serviceComposerId")) {
            metadataDTO.setServiceComposerId(
                    actionQueryResult.get("serviceComposerId").toString());
        }
        return metadataDTO;
    }
}
