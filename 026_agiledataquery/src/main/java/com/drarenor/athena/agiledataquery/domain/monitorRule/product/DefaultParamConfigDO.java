/*
 * Pairs a parameter name with default values of any type.
 */
package com.drarenor.athena.agiledataquery.domain.monitorRule.product;

import lombok.Data;

@Data
public class DefaultParamConfigDO {

    private Object values;

    private String name;
}
