/*
 * Names the two environments, production and test, as enum constants.
 */
package com.drarenor.athena.agiledataquery.domain.monitorRule.tenant;

public enum ProductTypeEnum {
    //生产环境
    PRODUCTION,

    //测试环境
    TEST
}
