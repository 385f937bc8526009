/*
 * Named default parameter whose values field is untyped and accepts any object.
 */
package com.drarenor.athena.domain.monitorRule.product;

import lombok.Data;

@Data
public class DefaultParamConfigDO {

    private Object values;

    private String name;
}
