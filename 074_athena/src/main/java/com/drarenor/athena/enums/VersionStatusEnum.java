/*
 * Two version states, each carrying the string code draft or effect.
 */
package com.drarenor.athena.enums;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * 数据版本状态：设计态 / 运行态
 */
@Getter
@AllArgsConstructor
public enum VersionStatusEnum {

    DESIGN_STATE("draft"),
    RUN_STATE("effect");

    private final String code;
}
