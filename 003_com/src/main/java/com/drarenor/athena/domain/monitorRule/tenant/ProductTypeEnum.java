/*
 * Two constants, PRODUCTION and TEST, with no fields or methods; ordinal() follows declaration
 * order.
 */
package com.drarenor.athena.domain.monitorRule.tenant;

public enum ProductTypeEnum {
    PRODUCTION,
    TEST;
}
