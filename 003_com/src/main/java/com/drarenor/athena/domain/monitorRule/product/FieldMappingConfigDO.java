/*
 * Maps a field name to a column string, with an untyped alias value.
 */
package com.drarenor.athena.domain.monitorRule.product;

import lombok.Data;

@Data
public class FieldMappingConfigDO {

    private String field;

    private Object alias;

    private String column;
}
