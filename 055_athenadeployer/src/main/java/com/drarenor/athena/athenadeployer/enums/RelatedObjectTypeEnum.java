/*
 * Each constant pairs a lowercase code with a Chinese display name. getName returns that label,
 * while the inherited name() still returns CHARGE or PERFORMER.
 */
package com.drarenor.athena.athenadeployer.enums;

/**
 * 关联对象类型：当责者与执行者
 */
public enum RelatedObjectTypeEnum {
    CHARGE("charge", "当责者"),
    PERFORMER("performer", "执行者");

    private final String code;

    private final String name;

    RelatedObjectTypeEnum(String code, String name) {
        this.code = code;
        this.name = name;
    }

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }
}
