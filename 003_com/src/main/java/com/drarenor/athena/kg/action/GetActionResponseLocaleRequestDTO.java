/*
 * Request part of GetActionLocaleResponseDTO: a list of locale field descriptions.
 */
package com.drarenor.athena.kg.action;

import java.util.List;
import lombok.Data;

@Data
public class GetActionResponseLocaleRequestDTO {

    private List<ApiDataFieldLocaleMetadataDTO> parameters;
}
