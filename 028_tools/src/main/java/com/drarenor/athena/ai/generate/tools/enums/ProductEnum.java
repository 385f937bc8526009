package com.drarenor.athena.ai.generate.tools.enums;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * Products whose metadata a GenerateToolsService can import.
 */
@Getter
@AllArgsConstructor
public enum ProductEnum {
    E10_8("E10_8"),
    E10_8_1("E10_8_1"),
    T100("T100");

    /**
     * Each code equals its constant's name.
     */
    private final String code;
}
