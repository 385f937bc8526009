/*
 * Recursive field descriptor: each entry has a name, type and enum key, and its field list holds
 * child descriptors, so a field tree of any depth fits one type.
 */
package com.drarenor.athena.athena_deployer_service.domain.action;

import java.util.List;

import lombok.Data;
import lombok.experimental.Accessors;

/**
 * ESP api 字段元数据
 */
@Data
@Accessors(chain = true)
public class ApiDataFieldMetadataDTO {

    private String data_name;

    private String data_type;

    private String enum_key;

    private List<ApiDataFieldMetadataDTO> field;
}
