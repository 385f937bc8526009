/*
 * Wraps the target basic-data field as API field metadata.
 */
package com.drarenor.athena.mechanism.vo;

import com.drarenor.athena.dto.ApiDataFieldMetadataDTO;
import lombok.Data;

@Data
public class TargetFieldVO {

    private ApiDataFieldMetadataDTO basicDataField;
}
