/*
 * Fixed address kinds, two export then four import, each carrying a distinct Integer code from 1
 * to 6 that is read through getType.
 */
package com.drarenor.athena.athena_deployer_service.enums;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * ABI 报表同步的导出/导入地址类型
 */
@Getter
@AllArgsConstructor
public enum AbiAddressEnum {

    EXPORT_TYPE_TEST(1),
    EXPORT_TYPE_PAAS(2),
    IMPORT_TYPE_DEV(3),
    IMPORT_TYPE_TEST(4),
    IMPORT_TYPE_HUAWEI(5),
    IMPORT_TYPE_AZUREPROD(6);

    private final Integer type;
}
