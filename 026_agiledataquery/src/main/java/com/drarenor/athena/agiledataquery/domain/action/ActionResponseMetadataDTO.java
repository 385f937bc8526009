/*
 * Holds an action's response as one ApiDataFieldMetadataDTO, which may nest further fields.
 */
package com.drarenor.athena.agiledataquery.domain.action;

import com.drarenor.athena.agiledataquery.domain.definition.actions.ApiDataFieldMetadataDTO;
import lombok.Data;

@Data
public class ActionResponseMetadataDTO {

    private ApiDataFieldMetadataDTO data;
}
