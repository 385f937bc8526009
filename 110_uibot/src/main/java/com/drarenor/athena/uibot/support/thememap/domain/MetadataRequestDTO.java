/*
 * Wraps the list of parameter field descriptors for a request.
 */
package com.drarenor.athena.uibot.support.thememap.domain;

import java.util.List;

import lombok.Data;

/**
 * 元数据的请求参数
 */
@Data
public class MetadataRequestDTO {
    private List<MetadataFieldDTO> parameters;
}
