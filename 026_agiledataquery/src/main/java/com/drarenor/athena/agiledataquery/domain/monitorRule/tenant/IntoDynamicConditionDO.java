/*
 * Holds untyped condition items and the name of a target column.
 */
package com.drarenor.athena.agiledataquery.domain.monitorRule.tenant;

import lombok.Data;

@Data
public class IntoDynamicConditionDO {

    private Object items;

    private String targetColumn;
}
