/*
 * Response side of action metadata: one ApiDataFieldMetadataDTO describing the returned data.
 */
package com.drarenor.athena.kg.action;

import com.drarenor.athena.dto.ApiDataFieldMetadataDTO;
import lombok.Data;

@Data
public class ActionResponseMetadataDTO {

    private ApiDataFieldMetadataDTO data;
}
