/*
 * Holds the response data as one ApiDataFieldLocaleMetadataDTO root field.
 */
package com.drarenor.athena.agiledataquery.domain.action;

import lombok.Data;

@Data
public class GetActionResponseLocaleResponseDTO {

    private ApiDataFieldLocaleMetadataDTO data;
}
