/*
 * Holds an action's request parameters as a list of ApiDataFieldMetadataDTO field descriptions,
 * one per parameter.
 */
package com.drarenor.athena.agiledataquery.domain.action;

import com.drarenor.athena.agiledataquery.domain.definition.actions.ApiDataFieldMetadataDTO;
import java.util.List;
import lombok.Data;

@Data
public class ActionRequestMetadataDTO {

    private List<ApiDataFieldMetadataDTO> parameters;
}
