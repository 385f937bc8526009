/*
 * Holds request parameters as a list of ApiDataFieldLocaleMetadataDTO field trees.
 */
package com.drarenor.athena.agiledataquery.domain.action;

import java.util.List;
import lombok.Data;

@Data
public class GetActionResponseLocaleRequestDTO {

    private List<ApiDataFieldLocaleMetadataDTO> parameters;
}
