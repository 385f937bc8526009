/*
 * Target kinds numbered 1 to 5 in declaration order; each value is ordinal plus one, for example
 * DEPARTMENT is 4.
 */
package com.drarenor.athena.semc.common.enums;

/**
 * 授权对象类型
 */
public enum BizAuthTypeEnum {

    ORG(1),//组织
    ROLE(2),//角色
    USER(3),//用户
    DEPARTMENT(4),//部门
    EXTERNAL_USER(5);//外部用户

    private final Integer value;

    BizAuthTypeEnum(Integer value) {
        this.value = value;
    }

    public Integer getValue() {
        return value;
    }
}
