/*
 * Two version states, each carrying a lowercase code string exposed through getCode.
 */
package com.drarenor.athena.domain.core.process;

import lombok.AllArgsConstructor;
import lombok.Getter;

@Getter
@AllArgsConstructor
public enum ProcessVersionStatusEnum {
    DESIGN_STATE("draft"),
    RUN_STATE("effect");

    private final String code;
}
