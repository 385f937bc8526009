/*
 * Lombok data holder wrapping the field-metadata body of one API message.
 */
package com.drarenor.athena.kmservice.action.metadata.model;

import com.drarenor.athena.dto.ApiDataFieldMetadataDTO;
import lombok.Data;

@Data
public class ApiDataMessageDTO {

    private ApiDataFieldMetadataDTO body;
}
