/*
 * Maps a field name to a column, with an untyped alias.
 */
package com.drarenor.athena.agiledataquery.domain.monitorRule.product;

import lombok.Data;

@Data
public class FieldMappingConfigDO {

    private String field;

    private Object alias;

    private String column;
}
