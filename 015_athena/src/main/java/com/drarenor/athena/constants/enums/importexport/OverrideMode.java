/*
 * Maps import codes to the choice of skipping or overriding existing records.
 */
package com.drarenor.athena.constants.enums.importexport;

import lombok.Getter;
import lombok.RequiredArgsConstructor;

/**
 * 导入时已存在记录的处理方式
 */
@Getter
@RequiredArgsConstructor
public enum OverrideMode {

    SKIP("skip"),
    OVERRIDE("override");

    private final String code;

    /**
     * 未知的 code 返回 null
     */
    public static OverrideMode codeOf(String code) {
        for (OverrideMode mode : values()) {
            // Matching is exact and case-sensitive, so "Skip" and null both end with null.
            if (mode.code.equals(code)) {
                return mode;
            }
        }
        return null;
    }
}
