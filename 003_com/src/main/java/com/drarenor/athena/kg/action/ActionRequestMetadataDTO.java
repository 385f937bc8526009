/*
 * Request side of action metadata: a list of ApiDataFieldMetadataDTO parameter descriptions.
 */
package com.drarenor.athena.kg.action;

import com.drarenor.athena.dto.ApiDataFieldMetadataDTO;
import java.util.List;
import lombok.Data;

@Data
public class ActionRequestMetadataDTO {

    private List<ApiDataFieldMetadataDTO> parameters;
}
