/*
 * Maps each reviewer type code to the type it is resolved as; getMappingCode performs the lookup.
 */
package com.drarenor.athena.constant.enumconstant;

import lombok.Getter;

/**
 * 审核人类型与映射类型枚举
 */
@Getter
public enum ExecutorTypeEnum {

    // 审核人类型与映射类型
    PERSONNEL("personnel", "user"),
    DUTY("duty", "duty"),
    SUPERIOR("superior", "userSuperior"),
    DIRECTOR("director", "deptDirector"),
    DEFAULT("default","user");

    // 审核人类型
    private final String code;

    // 映射类型
    private final String mappingCode;

    ExecutorTypeEnum(String code, String mappingCode) {
        this.code = code;
        this.mappingCode = mappingCode;
    }

    /**
     * Exact linear match on code: "superior" gives "userSuperior", "personnel" and "default" both
     * give "user", and an unknown or null code gives null.
     */
    public static String getMappingCode(String code) {
        for (ExecutorTypeEnum executorTypeEnum : ExecutorTypeEnum.values()) {
            if (executorTypeEnum.getCode().equals(code)) {
                return executorTypeEnum.getMappingCode();
            }
        }
        return null;
    }

}
