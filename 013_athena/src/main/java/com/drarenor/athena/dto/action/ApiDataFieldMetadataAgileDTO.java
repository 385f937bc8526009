package com.drarenor.athena.dto.action;

import lombok.Data;

/**
 * 映射值
 */
@Data
public class ApiDataFieldMetadataAgileDTO {
}
