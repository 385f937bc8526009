/*
 * Two environment markers, production and test.
 */
package com.drarenor.athena.knowledgegraph.product.model;

/**
 * 环境标识
 */
public enum ProductTypeEnum {
    PRODUCTION,
    TEST
}
