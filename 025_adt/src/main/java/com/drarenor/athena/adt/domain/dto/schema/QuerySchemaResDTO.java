/*
 * Wraps a QuerySchemaDataDTO payload with a status code, a message and a route string.
 */
package com.drarenor.athena.adt.domain.dto.schema;

import lombok.Data;

/**
 * 问题识别(querySchema)结果; route 为路由标识(SchemaDataEnum 的 code)
 */
@Data
public class QuerySchemaResDTO {

    private Integer code;

    private String msg;

    private QuerySchemaDataDTO data;

    private String route;
}
